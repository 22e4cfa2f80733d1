/*
 * Runs the limit query components QryAccountAmtLmt, QryCfgLmt, QryDynTxLmt, QryStaticLmt and
 * QryUserTxSts, then reads what they write into OUT_DAT or INP_DAT. Most tests pair a matching
 * request with one that finds a different row or none. When nothing is found, the code becomes a
 * "limit is null" message code rather than SUCC. An empty AC_TYP raises HiException.
 */
package com.brinofen.rrc.atc;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;

import com.brinofen.exception.HiException;
import com.brinofen.message.HiETF;
import com.brinofen.rrc.HiRRCMessageCode;
import com.brinofen.rrc.HiRRCTestBase;

import org.junit.jupiter.api.Test;

/** The limit queries. */
class QryLmtTest extends HiRRCTestBase {

	private static final String ATC = "com.brinofen.rrc.atc.";

	@Test
	void accountAmtLmtReadsTheBalanceLimitsAndNeedsAcTyp() throws Exception {
		sql("INSERT INTO RRCTBLLM(AC_TYP, CAP_TYP, REAL_NM_FLG, MAX_BAL_LMT, MIN_BAL_LMT) VALUES('A1', 'C1', 'Y', 5000, 10)");
		String atc = ATC + "QryAccountAmtLmt.execute";
		HiETF body = run(atc, "INP_DAT.AC_TYP=A1", "INP_DAT.CAP_TYP=C1", "INP_DAT.REAL_NM_FLG=Y");
		assertEquals("5000", value(body, "OUT_DAT.MAX_BAL_LMT"));
		assertEquals("10", value(body, "OUT_DAT.MIN_BAL_LMT"));
		assertEquals(HiRRCMessageCode.SUCC, value(body, "INP_DAT.MSG_CD"));
		// No row exists for real-name flag N, so MAX_BAL_LMT reads 0 and MSG_CD is BAL_LMT_ISNULL.
		body = run(atc, "INP_DAT.AC_TYP=A1", "INP_DAT.CAP_TYP=C1", "INP_DAT.REAL_NM_FLG=N");
		assertEquals("0", value(body, "OUT_DAT.MAX_BAL_LMT"));
		assertEquals(HiRRCMessageCode.BAL_LMT_ISNULL, value(body, "INP_DAT.MSG_CD"));
		// An empty AC_TYP is rejected by throwing HiException rather than by a message code.
		assertThrows(HiException.class, () -> run(atc, "INP_DAT.AC_TYP=", "INP_DAT.CAP_TYP=C1", "INP_DAT.REAL_NM_FLG=Y"));
	}

	@Test
	void cfgLmtFillsPayFromDAndSettlementFromCWithWildcards() throws Exception {
		String cols = "INSERT INTO RRCTPYLM(AC_TYP, CAP_TYP, TX_TYP, REAL_NM_FLG, BUS_CNL, DC_PTY_FLG, MAX_TX_AMT, MIN_TX_AMT, DLY_AMT, DLY_PAY_VOL, MLY_AMT, MLY_PAY_VOL) VALUES";
		// Pay fields must come from the D row with CAP_TYP '*'. Settlement fields must come from
		// the C row with BUS_CNL '*'. The 02 row of 9s must not be picked.
		sql(cols + "('A1', '*', '01', 'Y', 'WEB', 'D', 1000, 1, 5000, 10, 20000, 100)",
				cols + "('A1', 'C1', '01', 'Y', '*', 'C', 2000, 2, 6000, 20, 30000, 200)",
				cols + "('A1', 'C1', '02', 'Y', 'WEB', 'D', 9, 9, 9, 9, 9, 9)");
		String atc = ATC + "QryCfgLmt.execute";
		HiETF body = run(atc, "INP_DAT.AC_TYP=A1", "INP_DAT.CAP_TYP=C1", "INP_DAT.TX_TYP=01", "INP_DAT.REAL_NM_FLG=Y",
				"INP_DAT.BUS_CNL=WEB");
		assertEquals("1000", value(body, "OUT_DAT.MAX_PAY_AMT"));
		assertEquals("100", value(body, "OUT_DAT.MLY_PAY_VOL"));
		assertEquals("2", value(body, "OUT_DAT.MIN_STL_AMT"));
		assertEquals("6000", value(body, "OUT_DAT.DLY_STL_AMT"));
		assertEquals(HiRRCMessageCode.SUCC, value(body, "MSG_CD"));
		// TX_TYP 03 matches no D row, giving PAY_LMT_ISNULL.
		body = run(atc, "INP_DAT.AC_TYP=A1", "INP_DAT.CAP_TYP=C1", "INP_DAT.TX_TYP=03", "INP_DAT.REAL_NM_FLG=Y",
				"INP_DAT.BUS_CNL=WEB");
		assertEquals(HiRRCMessageCode.PAY_LMT_ISNULL, value(body, "MSG_CD"));
	}

	@Test
	void userDefPayLmtReadsTheUsersPayRow() throws Exception {
		String cols = "INSERT INTO RRCTURPY(AC_TYP, USR_NO, CAP_TYP, TX_TYP, MAX_TX_AMT, DLY_AMT, DLY_PAY_VOL, MLY_AMT, MLY_PAY_VOL) VALUES";
		// The second row differs only in TX_TYP, so a match must check it.
		sql(cols + "('A1', 'U1', 'C1', '01', 100, 500, 5, 2000, 50)", cols + "('A1', 'U1', 'C1', '02', 9, 9, 9, 9, 9)");
		userDefLmt("QryUserDefPayLmt", "PAY");
	}

	@Test
	void userDefStlLmtReadsTheUsersSettlementRow() throws Exception {
		String cols = "INSERT INTO RRCTURAR(AC_TYP, USR_NO, CAP_TYP, TX_TYP, MAX_TX_AMT, DLY_AMT, DLY_PAY_VOL, MLY_AMT, MLY_PAY_VOL) VALUES";
		// The second row differs only in CAP_TYP.
		sql(cols + "('A1', 'U1', 'C1', '01', 100, 500, 5, 2000, 50)", cols + "('A1', 'U1', 'C2', '01', 9, 9, 9, 9, 9)");
		userDefLmt("QryUserDefStlLmt", "STL");
	}

	/**
	 * Both user-defined queries fill OUT_DAT fields named by side, and the table's DLY_PAY_VOL
	 * feeds DLY_<side>_VOL. U2 has no row, which leaves the fields absent and gives PAY_LMT_ISNULL
	 * even for the settlement query.
	 */
	private void userDefLmt(String method, String side) throws Exception {
		String atc = ATC + "QryCfgLmt." + method;
		HiETF body = run(atc, "INP_DAT.USR_NO=U1", "INP_DAT.AC_TYP=A1", "INP_DAT.CAP_TYP=C1", "INP_DAT.TX_TYP=01");
		assertEquals("100", value(body, "OUT_DAT.MAX_" + side + "_AMT"));
		assertEquals("500", value(body, "OUT_DAT.DLY_" + side + "_AMT"));
		assertEquals("5", value(body, "OUT_DAT.DLY_" + side + "_VOL"));
		assertEquals("2000", value(body, "OUT_DAT.MLY_" + side + "_AMT"));
		assertEquals("50", value(body, "OUT_DAT.MLY_" + side + "_VOL"));
		assertEquals(HiRRCMessageCode.SUCC, value(body, "MSG_CD"));
		body = run(atc, "INP_DAT.USR_NO=U2", "INP_DAT.AC_TYP=A1", "INP_DAT.CAP_TYP=C1", "INP_DAT.TX_TYP=01");
		assertNull(value(body, "OUT_DAT.MAX_" + side + "_AMT"));
		assertEquals(HiRRCMessageCode.PAY_LMT_ISNULL, value(body, "MSG_CD"));
	}

	@Test
	void dynTxLmtListsTheUsersLimitsUnderInpDat() throws Exception {
		String cols = "INSERT INTO RRCTTXLM(LMT_ID, USR_NO, CAP_TYP, LMT_AMT) VALUES";
		// U1 has two rows and U2 has one; without CAP_TYP both of U1's rows are listed, L1 first.
		sql(cols + "('L1', 'U1', 'C1', 100)", cols + "('L2', 'U1', 'C2', 200)", cols + "('L3', 'U2', 'C1', 300)");
		String atc = ATC + "QryDynTxLmt.execute";
		HiETF body = run(atc, "INP_DAT.USR_NO=U1");
		assertEquals("2", value(body, "INP_DAT.DYNLMT_NUM"));
		assertEquals("L1", value(body, "INP_DAT.DYNLMT_1.LMT_ID"));
		assertEquals("200", value(body, "INP_DAT.DYNLMT_2.LMT_AMT"));
		// CAP_TYP C2 narrows the list to one row, which is numbered DYNLMT_1.
		body = run(atc, "INP_DAT.USR_NO=U1", "INP_DAT.CAP_TYP=C2");
		assertEquals("1", value(body, "INP_DAT.DYNLMT_NUM"));
		assertEquals("L2", value(body, "INP_DAT.DYNLMT_1.LMT_ID"));
	}

	@Test
	void staticLmtListsUserRowsThenDefaultsTheyDoNotCover() throws Exception {
		// U1's own C1 row (100) is listed instead of the C1 default (900). The C2 default (800)
		// follows, and there is no third entry.
		sql("INSERT INTO RRCTURPY(AC_TYP, USR_NO, CAP_TYP, RRC_TYP, MAX_TX_AMT) VALUES('A1', 'U1', 'C1', 'R1', 100)",
				"INSERT INTO RRCTPYLM(AC_TYP, CAP_TYP, RRC_TYP, MAX_TX_AMT) VALUES('A1', 'C1', 'R1', 900)",
				"INSERT INTO RRCTPYLM(AC_TYP, CAP_TYP, RRC_TYP, MAX_TX_AMT) VALUES('A1', 'C2', 'R1', 800)");
		HiETF body = run(ATC + "QryStaticLmt.execute", "INP_DAT.USR_NO=U1", "INP_DAT.AC_TYP=A1", "GrpNam=LMT");
		assertEquals("100", value(body, "OUT_DAT.LMT_1.MAX_TX_AMT"));
		assertEquals("800", value(body, "OUT_DAT.LMT_2.MAX_TX_AMT"));
		assertNull(value(body, "OUT_DAT.LMT_3.MAX_TX_AMT"));
	}

	@Test
	void userTxStsFlagsMaxAndMinChecksAndWhiteList() throws Exception {
		sql("INSERT INTO RRCTWHIT(USR_NO, TX_TYP, LST_STS) VALUES('U1', '*', '0')",
				"INSERT INTO RRCTBLLM(AC_TYP, CAP_TYP, REAL_NM_FLG, MAX_BAL_LMT, MIN_BAL_LMT) VALUES('A1', '2', 'Y', 5000, 10)");
		String atc = ATC + "QryUserTxSts.execute";
		HiETF body = run(atc, "INP_DAT.USR_NO=U1", "INP_DAT.TX_TYP=01", "INP_DAT.CAP_TYP=2", "INP_DAT.AC_TYP=A1",
				"INP_DAT.REAL_NM_FLG=Y", "INP_DAT.IS_CHK_MIN_BAL=0");
		assertEquals("101", value(body, "OUT_DAT.RRC_USER_STS"));
		assertEquals("5000", value(body, "OUT_DAT.MAX_BAL_LMT"));
		assertEquals(HiRRCMessageCode.SUCC, value(body, "INP_DAT.MSG_CD"));
		body = run(atc, "INP_DAT.USR_NO=U2", "INP_DAT.TX_TYP=01", "INP_DAT.CAP_TYP=1", "INP_DAT.AC_TYP=A1",
				"INP_DAT.REAL_NM_FLG=Y");
		// U1, with a white-list row and a matching balance-limit row, gets 101. U2, with neither
		// and no IS_CHK_MIN_BAL, gets 010.
		assertEquals("010", value(body, "OUT_DAT.RRC_USER_STS"));
	}
}
