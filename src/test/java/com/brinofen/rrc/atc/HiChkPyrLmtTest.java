/*
 * Runs each payer limit rule through ChkRtmRsk for payer U1 of customer C1. Each test seeds one
 * debit-side ('D') RRCTPYLM row, plus RRCTURDY or RRCTURMO history rows that differ only in
 * USR_NO. The other users' rows show what each rule adds up. With LMT_LVL 1, only U1's own history
 * counts; with level 0, every row of customer C1 counts. Each test checks both sides of the
 * boundary.
 */
package com.brinofen.rrc.atc;

import com.brinofen.message.HiETF;
import com.brinofen.rrc.HiRRCMessageCode;
import com.brinofen.rrc.HiRRCTestBase;

import org.junit.jupiter.api.Test;

/** The payer limit rule checks, each called by ChkRtmRsk through its rule row. */
class HiChkPyrLmtTest extends HiRRCTestBase {

	/** Loads the rule (RRC_OPER 3) and an RRCTPYLM payer row for all types and channels. */
	private void limit(String cpn, String lmtLvl, String column, String value) throws Exception {
		// Every rule here has RRC_OPER 3 and reason RSN1; lmtLvl is passed through to the rule row
		// as well as to the limit row.
		rule("T1", "R1", cpn, "3", "RSN1", lmtLvl, "0");
		// MIN_TX_AMT 1 keeps a low bound below every amount used. MERC_LVL 00002 matches the
		// credit level the Ext test gives merchant M1.
		sql("INSERT INTO RRCTPYLM(AC_TYP, CAP_TYP, TX_TYP, REAL_NM_FLG, DC_PTY_FLG, LMT_LVL, BUS_CNL, MERC_LVL, "
				+ "MIN_TX_AMT, " + column + ") VALUES('100', '*', '02', '1', 'D', '" + lmtLvl + "', '*', '00002', 1, "
				+ value + ")");
	}

	/** Runs ChkRtmRsk for payer U1 (customer C1) paying amt on 2024-01-15. */
	private HiETF pay(String amt) throws Exception {
		// STL_USR_NO M1 is the merchant whose URMTMINF credit level the Ext rule reads.
		return risk("TX_CD=T1", "TX_TYP=02", "RUL_FLG=0", "TX_DT=20240115", "PAY_USR_NO=U1", "PAY_AC_TYP=100",
				"PAY_CI_NO=C1", "PAY_REAL_NM_FLG=1", "BUS_CNL=01", "AMT_FLG=1", "STL_USR_NO=M1", "TX_AMT1=" + amt);
	}

	private void history(String table, String usrNo, String column, String value) throws Exception {
		boolean day = table.equals("RRCTURDY");
		// Every history row belongs to customer C1, capital type 1, channel 01 and the payment's
		// day or month; only usrNo and the one column vary.
		sql("INSERT INTO " + table + "(CI_NO, USR_NO, AC_TYP, CAP_TYP, TX_TYP, " + (day ? "TOT_DAY" : "TOT_MONTH")
				+ ", BUS_CNL, " + column + ") VALUES('C1', '" + usrNo + "', '100', '1', '02', '"
				+ (day ? "20240115" : "202401") + "', '01', " + value + ")");
	}

	@Test
	void singleAmountOverMaximumFails() throws Exception {
		limit("HiChkPyrSglLmt.ChkPyrSglLmt", "1", "MAX_TX_AMT", "1000");
		// 1000 equals the maximum and passes; 1000.01 is one cent over.
		assertRisk("0", HiRRCMessageCode.SUCC, pay("1000"));
		assertRisk("3", HiRRCMessageCode.PAY_AMT_OUT_HIGH, pay("1000.01"));
	}

	@Test
	void singleAmountWithOnlyAMinimumChecksTheMinimum() throws Exception {
		// A NULL maximum, with MIN_TX_AMT raised to 10 on the next line, leaves only the minimum:
		// 10 passes and 9.99 gives PAY_AMT_OUT_LOW.
		limit("HiChkPyrSglLmt.ChkPyrSglLmt", "1", "MAX_TX_AMT", "NULL");
		sql("UPDATE RRCTPYLM SET MIN_TX_AMT = 10");
		assertRisk("0", HiRRCMessageCode.SUCC, pay("10"));
		assertRisk("3", HiRRCMessageCode.PAY_AMT_OUT_LOW, pay("9.99"));
	}

	@Test
	void singleAmountUsesMerchantCreditLevel() throws Exception {
		// M1's credit level 00002 equals the row's MERC_LVL, so the Ext variant finds the same
		// 1000 maximum.
		sql("INSERT INTO URMTMINF(USR_NO, CRED_LVL) VALUES('M1', '00002')");
		limit("HiChkPyrSglLmtExt.ChkPyrSglLmtExt", "1", "MAX_TX_AMT", "1000");
		assertRisk("0", HiRRCMessageCode.SUCC, pay("1000"));
		assertRisk("3", HiRRCMessageCode.PAY_AMT_OUT_HIGH, pay("1000.01"));
	}

	@Test
	void dayAmountSumsUserHistory() throws Exception {
		limit("HiChkPyrDayLmt.ChkPyrDayLmt", "1", "DLY_AMT", "1000");
		history("RRCTURDY", "U1", "DLY_PAY_AMT", "400");
		history("RRCTURDY", "U1", "DLY_PAY_AMT", "300");
		// U1 has 400 + 300 = 700 used, leaving 300. If U2's 900 were added nothing would be left,
		// so the passing 300 shows it is not.
		history("RRCTURDY", "U2", "DLY_PAY_AMT", "900");
		assertRisk("0", HiRRCMessageCode.SUCC, pay("300"));
		assertRisk("3", HiRRCMessageCode.DLY_AMT_OUT_LMT, pay("300.01"));
	}

	@Test
	void dayCountSumsCustomerHistory() throws Exception {
		// Level 0: U1's 2 plus U2's 2 is 4, and this payment makes 5, equal to the limit. U3's row
		// then adds a sixth.
		limit("HiChkPyrDayTms.ChkPyrDayTms", "0", "DLY_PAY_VOL", "5");
		history("RRCTURDY", "U1", "DLY_PAY_VOL", "2");
		history("RRCTURDY", "U2", "DLY_PAY_VOL", "2");
		assertRisk("0", HiRRCMessageCode.SUCC, pay("10"));
		history("RRCTURDY", "U3", "DLY_PAY_VOL", "1");
		assertRisk("3", HiRRCMessageCode.DLY_PAY_VOL_OUTLMT, pay("10"));
	}

	@Test
	void monthAmountSumsCustomerHistory() throws Exception {
		// Level 0 sums both users: 600 + 300 = 900, leaving 100.
		limit("HiChkPyrMonLmt.ChkPyrMonLmt", "0", "MLY_AMT", "1000");
		history("RRCTURMO", "U1", "MLY_PAY_AMT", "600");
		history("RRCTURMO", "U2", "MLY_PAY_AMT", "300");
		assertRisk("0", HiRRCMessageCode.SUCC, pay("100"));
		assertRisk("3", HiRRCMessageCode.MLY_PAY_AMT_OUTLMT, pay("100.01"));
	}

	@Test
	void monthAmountAtAnotherLevelChecksThisPayment() throws Exception {
		// No history rows exist, so only the payment itself is measured against 1000.
		limit("HiChkPyrMonLmt.ChkPyrMonLmt", "2", "MLY_AMT", "1000");
		assertRisk("0", HiRRCMessageCode.SUCC, pay("1000"));
		assertRisk("3", HiRRCMessageCode.MLY_PAY_AMT_OUTLMT, pay("1000.01"));
	}

	@Test
	void monthCountSumsUserHistory() throws Exception {
		limit("HiChkPyrMonTms.ChkPyrMonTms", "1", "MLY_PAY_VOL", "5");
		history("RRCTURMO", "U1", "MLY_PAY_VOL", "2");
		history("RRCTURMO", "U1", "MLY_PAY_VOL", "2");
		// U1's 2 + 2 plus this payment is 5, and U2's 9 is not counted; the extra U1 row makes 6.
		history("RRCTURMO", "U2", "MLY_PAY_VOL", "9");
		assertRisk("0", HiRRCMessageCode.SUCC, pay("10"));
		history("RRCTURMO", "U1", "MLY_PAY_VOL", "1");
		assertRisk("3", HiRRCMessageCode.MLY_PAMT_VOL_OUTLMT, pay("10"));
	}

	@Test
	void userDefinedMonthAmountSumsHistory() throws Exception {
		rule("T1", "R1", "HiChkUsrDefPyrMonLmt.ChkUsrDefPyrMonLmt", "3", "RSN1", "1", "0");
		// No RRCTPYLM row is inserted, so the 1000 comes from U1's RRCTURPY row. 600 + 300 = 900
		// leaves 100, and a breach gives APPROVE_MLYAMT_OUT_LMT.
		sql("INSERT INTO RRCTURPY(AC_TYP, USR_NO, CAP_TYP, TX_TYP, MLY_AMT) VALUES('100', 'U1', '1', '02', 1000)");
		history("RRCTURMO", "U1", "MLY_PAY_AMT", "600");
		history("RRCTURMO", "U1", "MLY_PAY_AMT", "300");
		assertRisk("0", HiRRCMessageCode.SUCC, pay("100"));
		assertRisk("3", HiRRCMessageCode.APPROVE_MLYAMT_OUT_LMT, pay("100.01"));
	}
}
