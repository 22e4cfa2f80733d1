/*
 * Tests ChkRtmRsk as a whole: the list checks it makes before its rules, how it combines several
 * rule results into one operator and reason, and what it routes. pay runs it for one payer with
 * the fixed TX fields and then the extra fields. A repeated name among the extra fields, such as
 * TX_TYP=01 or TX_CD=, is expected to take over from the fixed field.
 */
package com.brinofen.rrc.atc;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.brinofen.message.HiETF;
import com.brinofen.rrc.HiRRCMessageCode;
import com.brinofen.rrc.HiRRCTestBase;

import org.junit.jupiter.api.Test;

class ChkRtmRskTest extends HiRRCTestBase {

	private static final String[] TX = { "TX_CD=T1", "TX_TYP=02", "TX_DT=20260101", "TX_AMT1=100", "RUL_FLG=0" };

	private HiETF pay(String payUsrNo, String... more) throws Exception {
		String[] fields = new String[TX.length + 1 + more.length];
		System.arraycopy(TX, 0, fields, 0, TX.length);
		fields[TX.length] = "PAY_USR_NO=" + payUsrNo;
		System.arraycopy(more, 0, fields, TX.length + 1, more.length);
		return risk(fields);
	}

	@Test
	void blackAndWhiteListedPayersSkipTheRules() throws Exception {
		rule("T1", "R1", "HiChkWhiteLst.ChkWhiteLst", "5", "W", "1", "0");
		// B1 is black listed for any type ('*') and W1 is white listed for type 02.
		sql("INSERT INTO RRCTBLAK(USR_NO, TX_TYP, LST_STS) VALUES('B1', '*', '0')",
				"INSERT INTO RRCTWHIT(USR_NO, TX_TYP, LST_STS) VALUES('W1', '02', '0')");
		HiETF black = pay("B1");
		// A black listed payer ends with OPERATOR 9; a white listed one ends with 0, SUCC and no
		// RISK_0, because no rule ran.
		assertEquals("9", value(black, "OUT_DAT.OPERATOR"));
		assertEquals(HiRRCMessageCode.PAYUSR_ALREADY_INBLACK, value(black, "MSG_CD"));
		HiETF white = pay("W1");
		assertEquals("0", value(white, "OUT_DAT.OPERATOR"));
		assertEquals(HiRRCMessageCode.SUCC, value(white, "MSG_CD"));
		assertNull(value(white, "OUT_DAT.RISK_0.RUL_ID"));
	}

	@Test
	void operatorIsTheLargestHitAndTheHitIsRouted() throws Throwable {
		// R1 passes for the unlisted U1 with 0, while the two white list rules report their
		// RRC_OPER of 3 and 5. OPERATOR takes the largest, 5, with R3's reason W5, and RUL_NUM
		// counts all three rules.
		rule("T1", "R1", "HiChkBlackLst.ChkBlackLstIn", "8", "B", "1", "0");
		rule("T1", "R2", "HiChkWhiteLst.ChkWhiteLst", "3", "W3", "1", "0");
		rule("T1", "R3", "HiChkWhiteLst.ChkWhiteLst", "5", "W5", "1", "0");
		HiETF[] body = new HiETF[1];
		// The body is kept in an array because the lambda cannot assign a local variable.
		String routed = printed(() -> body[0] = pay("U1"));
		assertEquals("0", value(body[0], "OUT_DAT.RISK_0.RRC_OPER"));
		assertEquals("5", value(body[0], "OUT_DAT.RISK_1.RRC_OPER"));
		assertEquals("5", value(body[0], "OUT_DAT.OPERATOR"));
		assertEquals("W5", value(body[0], "OUT_DAT.RRC_RSN"));
		assertEquals("3", value(body[0], "OUT_DAT.RUL_NUM"));
		assertTrue(routed.contains("SDT=ORRCPUB1, TYP=PLTIN0, STC=0031310"), routed);
		assertTrue(routed.contains("<OPERATOR>5</OPERATOR>"), routed);
	}

	@Test
	void aRuleWithNoIdOrNoDefinitionIsSkippedAndTheEarlierHitStands() throws Throwable {
		rule("T1", "R1", "HiChkWhiteLst.ChkWhiteLst", "5", "W5", "1", "0");
		// R9 has no RRCTRULE row and the second row has no RUL_ID; the run still ends with R1's
		// result and routes it.
		sql("INSERT INTO RRCTRURC(RRC_TYP, RUL_ID, RRC_OPER, RUL_FLG) VALUES('TT1', 'R9', 4, '0')",
				"INSERT INTO RRCTRURC(RRC_TYP, RUL_ID, RRC_OPER, RUL_FLG) VALUES('TT1', NULL, 3, '0')");
		HiETF[] body = new HiETF[1];
		String routed = printed(() -> body[0] = pay("U1"));
		assertEquals("5", value(body[0], "OUT_DAT.OPERATOR"));
		assertEquals("W5", value(body[0], "OUT_DAT.RRC_RSN"));
		assertTrue(routed.contains("SDT=ORRCPUB1"), routed);
	}

	@Test
	void consumptionAmountsLoseTheUnlimitedTotalCiNoIsFilledAndStatementsAreClosed() throws Exception {
		// U1 has 30 left in its unlimited total for account type 100 and capital type 1, and CI1
		// in URMTPINF.
		sql("INSERT INTO RRCTUNLM(USR_NO, AC_TYP, CAP_TYP, TOT_AMT) VALUES('U1', '100', '1', 30)",
				"INSERT INTO URMTPINF(USR_NO, CI_NO) VALUES('U1', 'CI1')");
		HiETF body = pay("U1", "TX_TYP=01", "PAY_AC_TYP=100");
		// 100 - 30 = 70 is written back as TX_AMT1, and the CI number is looked up for the payer.
		assertEquals("70", value(body, "INP_DAT.TX_AMT1"));
		assertEquals("CI1", value(body, "INP_DAT.PAY_CI_NO"));
		assertEquals(HiRRCMessageCode.SUCC, value(body, "MSG_CD"));
		// Every statement prepared through the spied connection must be closed.
		assertStatementsClosed();
	}

	@Test
	void emptyTxCdIsRefused() throws Exception {
		// TX_CD= comes after the fixed TX_CD=T1 and blanks it, giving TX_CD_ISNULL.
		assertEquals(HiRRCMessageCode.TX_CD_ISNULL, value(pay("U1", "TX_CD="), "MSG_CD"));
	}
}
