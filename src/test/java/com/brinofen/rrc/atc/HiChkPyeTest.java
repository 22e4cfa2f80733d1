/*
 * Drives each payee-side limit rule through ChkRtmRsk with RUL_FLG 1 and the STL_* fields of payee
 * S1. Each test seeds RRCTPYLM limits with DC_PTY_FLG 'C' and RRCTURDY or RRCTURMO history. It
 * then probes the amount at which the rule flips from RRC_OPER 0 with SUCC to RRC_OPER 3 with its
 * own message code. An amount equal to the remaining room passes, and one cent or one count more
 * fails.
 */
package com.brinofen.rrc.atc;

import com.brinofen.message.HiETF;
import com.brinofen.rrc.HiRRCMessageCode;
import com.brinofen.rrc.HiRRCTestBase;

import org.junit.jupiter.api.Test;

/**
 * Payee limits in RRCTPYLM (DC_PTY_FLG 'C') for payee S1, account type A1, transaction type 02,
 * real-name flag 1, user level 1, channel B1.
 */
class HiChkPyeTest extends HiRRCTestBase {

	/**
	 * capTyp and busCnl may be '*' to cover every capital type or channel; col names the single
	 * limit column that is set.
	 */
	private void limit(String capTyp, String busCnl, String col, int value) throws Exception {
		sql("INSERT INTO RRCTPYLM(AC_TYP, TX_TYP, REAL_NM_FLG, DC_PTY_FLG, LMT_LVL, CAP_TYP, BUS_CNL, " + col
				+ ") VALUES('A1', '02', '1', 'C', '1', '" + capTyp + "', '" + busCnl + "', " + value + ")");
	}

	/** Inserts S1's rows for the period into table, each row given as "capTyp, busCnl, value". */
	private void history(String table, String period, String when, String col, String... rows) throws Exception {
		for (String row : rows) {
			// Each row string supplies the CAP_TYP, BUS_CNL and value parts of the VALUES list, so
			// it must hold exactly three comma-separated SQL literals.
			sql("INSERT INTO " + table + "(USR_NO, AC_TYP, TX_TYP, " + period + ", CAP_TYP, BUS_CNL, " + col
					+ ") VALUES('S1', 'A1', '02', '" + when + "', " + row + ")");
		}
	}

	/** Runs the rule (its RRC_OPER is 3) for TX_AMT1 and checks RISK_0's RRC_OPER and MSG_CD. */
	private void expect(String rrcOper, String msgCd, String txAmt1) throws Exception {
		// TX_DT 20240105 matches the TOT_DAY key 20240105 and the TOT_MONTH key 202401 under which
		// the history rows are stored.
		HiETF body = risk("TX_CD=T1", "TX_TYP=02", "RUL_FLG=1", "STL_USR_NO=S1", "STL_AC_TYP=A1", "STL_CI_NO=C1",
				"STL_REAL_NM_FLG=1", "BUS_CNL=B1", "TX_DT=20240105", "AMT_FLG=1", "TX_AMT1=" + txAmt1);
		assertRisk(rrcOper, msgCd, body);
	}

	@Test
	void singleAmount() throws Exception {
		rule("T1", "R1", "HiChkPyeSglLmt.ChkPyeSglLmt", "3", "R1", "1", "1");
		// A maximum of 100 admits exactly 100; 100.01 is one cent over and gives STL_AMT_OUT_HIGH.
		limit("1", "*", "MAX_TX_AMT", 100);
		expect("0", HiRRCMessageCode.SUCC, "100");
		expect("3", HiRRCMessageCode.STL_AMT_OUT_HIGH, "100.01");
	}

	@Test
	void singleAmountOfATypeWithOnlyAMinimum() throws Exception {
		rule("T1", "R1", "HiChkPyeSglLmt.ChkPyeSglLmt", "3", "R1", "1", "1");
		// Only MIN_TX_AMT is set, so the minimum is the only bound in play.
		limit("1", "*", "MIN_TX_AMT", 10);
		expect("0", HiRRCMessageCode.SUCC, "10");
		expect("3", HiRRCMessageCode.STL_AMT_OUT_LOW, "9.99");
	}

	@Test
	void dayAmountAddsTodaysRowsOfAllChannels() throws Exception {
		rule("T1", "R1", "HiChkPyeDayLmt.ChkPyeDayLmt", "3", "R1", "1", "1");
		limit("1", "*", "DLY_AMT", 1000);
		// The rows on B1 and B2 both count, although the payment is on B1. That is 300 + 400 = 700
		// used, leaving 300 of 1000, so 300 passes and 301 fails.
		history("RRCTURDY", "TOT_DAY", "20240105", "DLY_STL_AMT", "'1', 'B1', 300", "'1', 'B2', 400");
		expect("0", HiRRCMessageCode.SUCC, "300");
		expect("3", HiRRCMessageCode.DLY_STL_AMT_OUTLMT, "301");
	}

	@Test
	void dayAmountByChannelAddsEveryRowOfTheType() throws Exception {
		rule("T1", "R1", "HiChkPyeDayLmtByCnl.ChkPyeDayLmtByCnl", "3", "R1", "1", "1");
		// The limit row is bound to channel B1, and both history rows are on B1: 700 used, 300
		// left.
		limit("1", "B1", "DLY_AMT", 1000);
		history("RRCTURDY", "TOT_DAY", "20240105", "DLY_STL_AMT", "'1', 'B1', 300", "'1', 'B1', 400");
		expect("0", HiRRCMessageCode.SUCC, "300");
		expect("3", HiRRCMessageCode.DLY_AMT_OUT_LMT, "301");
	}

	@Test
	void monthAmountAddsTheMonthsRowsOfAllChannels() throws Exception {
		rule("T1", "R1", "HiChkPyeMonLmt.ChkPyeMonLmt", "3", "R1", "1", "1");
		limit("*", "*", "MLY_AMT", 1000);
		// The '*' limit of 1000 sums type 1 on B1 and type 2 on B2: 300 + 400 = 700, leaving 300.
		history("RRCTURMO", "TOT_MONTH", "202401", "MLY_STL_AMT", "'1', 'B1', 300", "'2', 'B2', 400");
		expect("0", HiRRCMessageCode.SUCC, "300");
		expect("3", HiRRCMessageCode.MLY_STL_AMT_OUTLMT, "301");
	}

	@Test
	void dayCountAddsTodaysRows() throws Exception {
		rule("T1", "R1", "HiChkPyeDayTms.ChkPyeDayTms", "3", "R1", "1", "1");
		// The limit column is DLY_PAY_VOL while the history counts DLY_STL_VOL. The earlier 2 + 3
		// = 5 plus this payment makes 6, which a limit of 6 allows.
		limit("*", "*", "DLY_PAY_VOL", 6);
		history("RRCTURDY", "TOT_DAY", "20240105", "DLY_STL_VOL", "'1', 'B1', 2", "'2', 'B2', 3");
		expect("0", HiRRCMessageCode.SUCC, "10");
		// With the limit at 5 the same payment becomes the sixth and fails; the amount of 10 plays
		// no part in the count.
		sql("UPDATE RRCTPYLM SET DLY_PAY_VOL = 5");
		expect("3", HiRRCMessageCode.DLY_STL_VOL_OUTLMT, "10");
	}

	@Test
	void monthCountAddsTheMonthsRows() throws Exception {
		rule("T1", "R1", "HiChkPyeMonTms.ChkPyeMonTms", "3", "R1", "1", "1");
		// Same counting as the day test: 2 + 3 + 1 = 6 against 6, then against 5.
		limit("*", "*", "MLY_PAY_VOL", 6);
		history("RRCTURMO", "TOT_MONTH", "202401", "MLY_STL_VOL", "'1', 'B1', 2", "'2', 'B2', 3");
		expect("0", HiRRCMessageCode.SUCC, "10");
		sql("UPDATE RRCTPYLM SET MLY_PAY_VOL = 5");
		expect("3", HiRRCMessageCode.MLY_STL_VOL_OUTLMT, "10");
	}
}
