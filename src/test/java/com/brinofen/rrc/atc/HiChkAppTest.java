package com.brinofen.rrc.atc;

import com.brinofen.message.HiETF;
import com.brinofen.rrc.HiRRCMessageCode;
import com.brinofen.rrc.HiRRCTestBase;

import org.junit.jupiter.api.Test;

/** Approval limits in RRCTAPLM for user U1, account type A1, transaction type 02, user level 1. */
class HiChkAppTest extends HiRRCTestBase {

	private void limit(String capTyp, String col, int value) throws Exception {
		sql("INSERT INTO RRCTAPLM(AC_TYP, TX_TYP, LMT_LVL, CAP_TYP, " + col + ") VALUES('A1', '02', '1', '" + capTyp
				+ "', " + value + ")");
	}

	/** Inserts U1's rows for the period into table, each row given as "capTyp, value". */
	private void history(String table, String period, String when, String col, String... rows) throws Exception {
		for (String row : rows) {
			sql("INSERT INTO " + table + "(USR_NO, AC_TYP, TX_TYP, " + period + ", CAP_TYP, " + col
					+ ") VALUES('U1', 'A1', '02', '" + when + "', " + row + ")");
		}
	}

	/** Runs the rule (its RRC_OPER is 3) for TX_AMT1 and checks RISK_0's RRC_OPER and MSG_CD. */
	private void expect(String rrcOper, String msgCd, String txAmt1) throws Exception {
		HiETF body = risk("TX_CD=T1", "TX_TYP=02", "RUL_FLG=0", "PAY_USR_NO=U1", "PAY_AC_TYP=A1", "PAY_CI_NO=C1",
				"TX_DT=20240105", "AMT_FLG=1", "TX_AMT1=" + txAmt1);
		assertRisk(rrcOper, msgCd, body);
	}

	@Test
	void singleAmount() throws Exception {
		rule("T1", "R1", "HiChkAppSglLmt.ChkAppSglLmt", "3", "R1", "1", "0");
		limit("1", "MAX_TX_AMT", 100);
		expect("0", HiRRCMessageCode.SUCC, "100");
		expect("3", HiRRCMessageCode.APPROVE_MAXAMT_OUT_LMT, "100.01");
	}

	@Test
	void dayAmountAddsTodaysRows() throws Exception {
		rule("T1", "R1", "HiChkAppDayLmt.ChkAppDayLmt", "3", "R1", "1", "0");
		limit("1", "DLY_AMT", 1000);
		history("RRCTURDY", "TOT_DAY", "20240105", "DLY_PAY_AMT", "'1', 400", "'1', 500");
		expect("0", HiRRCMessageCode.SUCC, "100");
		expect("3", HiRRCMessageCode.APPROVE_DLYAMT_OUT_LMT, "101");
	}

	@Test
	void monthAmountAddsTheMonthsRows() throws Exception {
		rule("T1", "R1", "HiChkAppMonLmt.ChkAppMonLmt", "3", "R1", "1", "0");
		limit("*", "MLY_AMT", 1000);
		history("RRCTURMO", "TOT_MONTH", "202401", "MLY_PAY_AMT", "'1', 400", "'2', 500");
		expect("0", HiRRCMessageCode.SUCC, "100");
		expect("3", HiRRCMessageCode.APPROVE_MLYAMT_OUT_LMT, "101");
	}

	@Test
	void dayCountAddsTodaysRowsPerTypeAndInTotal() throws Exception {
		counts("HiChkAppDayTms.ChkAppDayTms", "RRCTURDY", "TOT_DAY", "20240105", "DLY_PAY_VOL",
				HiRRCMessageCode.APPROVE_DLYVOL_OUT_LMT);
	}

	@Test
	void monthCountAddsTheMonthsRowsPerTypeAndInTotal() throws Exception {
		counts("HiChkAppMonTms.ChkAppMonTms", "RRCTURMO", "TOT_MONTH", "202401", "MLY_PAY_VOL",
				HiRRCMessageCode.APPROVE_MLYVOL_OUT_LMT);
	}

	/**
	 * Type 1 rows of 2 and 3 and a type 2 row of 4: with this approval, type 1 counts 6 and all
	 * types 10. Each is checked against its own limit.
	 */
	private void counts(String cpn, String table, String period, String when, String col, String msgCd)
			throws Exception {
		rule("T1", "R1", cpn, "3", "R1", "1", "0");
		history(table, period, when, col, "'1', 2", "'1', 3", "'2', 4");
		limit("1", col, 6);
		limit("*", col, 10);
		expect("0", HiRRCMessageCode.SUCC, "10");
		sql("UPDATE RRCTAPLM SET " + col + " = 9 WHERE CAP_TYP = '*'");
		expect("3", msgCd, "10");
		sql("UPDATE RRCTAPLM SET " + col + " = CASE CAP_TYP WHEN '1' THEN 5 ELSE 10 END");
		expect("3", msgCd, "10");
	}
}
