/*
 * Tests single rule checks inside ChkRtmRsk. Each test registers one rule R1 for transaction code
 * T1 that calls a check component with RRC_OPER 5. check then runs ChkRtmRsk with fixed
 * transaction fields plus the test's own, and asserts the operator and message code of the first
 * rule result, RISK_0. In most tests a pass reports operator 0 with SUCC and a hit reports the
 * rule's 5. The sql calls before each check seed the list, count or limit rows the component
 * reads.
 */
package com.brinofen.rrc.atc;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.brinofen.message.HiETF;
import com.brinofen.message.HiMessageContext;
import com.brinofen.rrc.HiRRCMessageCode;
import com.brinofen.rrc.HiRRCTestBase;
import com.brinofen.rrc.entity.HiRRCParam;

import org.junit.jupiter.api.Test;

/** The list, counter, password and balance rule checks, each as the one rule R1 of ChkRtmRsk. */
class ChkRtmRskRulesTest extends HiRRCTestBase {

	/** Runs ChkRtmRsk with rule R1 and checks that rule's RRC_OPER and MSG_CD. */
	private HiETF check(String rrcOper, String msgCd, String... fields) throws Exception {
		// The four fixed fields come first, and the test's fields follow them to add the payer or
		// payee and the amounts.
		String[] all = new String[fields.length + 4];
		all[0] = "TX_CD=T1";
		all[1] = "TX_TYP=02";
		all[2] = "TX_DT=20260101";
		all[3] = "RUL_FLG=0";
		System.arraycopy(fields, 0, all, 4, fields.length);
		// risk prefixes each field with INP_DAT.
		HiETF body = risk(all);
		assertRisk(rrcOper, msgCd, body);
		return body;
	}

	private void rule(String cpn) throws Exception {
		// R1 has RRC_OPER 5, reason R, limit level 1 and rule flag 0.
		rule("T1", "R1", cpn, "5", "R", "1", "0");
	}

	@Test
	void blackList() throws Exception {
		rule("HiChkBlackLst.ChkBlackLstIn");
		// An unlisted payer passes with operator 0.
		check("0", HiRRCMessageCode.SUCC, "PAY_USR_NO=U1", "TX_AMT1=1");
		// ChkRtmRsk stops a listed payer before its rules, so the hit is called as ChkRtmRsk calls it.
		sql("INSERT INTO RRCTBLAK(USR_NO, TX_TYP, LST_STS) VALUES('B1', '02', '0')");
		// ChkBlackLstIn is called directly with params carrying RRC_OPER 5. On a hit it returns
		// true, keeps that operator and writes USR_ALREADY_INBLACK to INP_DAT.MSG_CD.
		HiMessageContext ctx = newContext();
		ctx.getCurrentMsg().getETFBody().setGrandChildNode("INP_DAT.PAY_USR_NO", "B1");
		ctx.getCurrentMsg().getETFBody().setGrandChildNode("INP_DAT.TX_TYP", "02");
		HiRRCParam params = new HiRRCParam();
		params.setRRC_OPER("5");
		assertTrue(HiChkBlackLst.ChkBlackLstIn(ctx, params));
		assertEquals("5", params.getRRC_OPER());
		assertEquals(HiRRCMessageCode.USR_ALREADY_INBLACK,
				value(ctx.getCurrentMsg().getETFBody(), "INP_DAT.MSG_CD"));
	}

	@Test
	void whiteListKeepsRrcOperAndZeroesTheRiskFactorOfAListedPayer() throws Exception {
		rule("HiChkWhiteLst.ChkWhiteLst");
		// RRC_TYP '*' matches any TX_TYP in the rule, but not in ChkRtmRsk's own white list check.
		sql("INSERT INTO RRCTWHIT(USR_NO, TX_TYP, RRC_TYP, LST_STS) VALUES('W1', '09', '*', '0')");
		// W1 gets USR_IS_INWHITE and risk factor 0, even though its TX_TYP 09 differs from the
		// transaction's 02. Unlisted U1 gets USR_ISNOT_INWHITE and keeps the rule's RSK_FCT 1, and
		// both report operator 5.
		assertEquals("0", value(check("5", HiRRCMessageCode.USR_IS_INWHITE, "PAY_USR_NO=W1", "TX_AMT1=1"),
				"OUT_DAT.RISK_0.RSK_FCT"));
		assertEquals("1", value(check("5", HiRRCMessageCode.USR_ISNOT_INWHITE, "PAY_USR_NO=U1", "TX_AMT1=1"),
				"OUT_DAT.RISK_0.RSK_FCT"));
	}

	@Test
	void consecutiveTransactions() throws Exception {
		rule("HiChkCtnTxTms.ChkCtnTxTms");
		// U1 has a count of 2 and U2 a count of 3 for account type 100 and transaction type 02.
		sql("INSERT INTO RRCTCONT(USR_NO, AC_TYP, TX_TYP, TOT_PAY) VALUES('U1', '100', '02', 2)",
				"INSERT INTO RRCTCONT(USR_NO, AC_TYP, TX_TYP, TOT_PAY) VALUES('U2', '100', '02', 3)");
		// With no WITHDW_MAX_CNT row there is no limit.
		check("0", HiRRCMessageCode.SUCC, "PAY_USR_NO=U2", "PAY_AC_TYP=100", "TX_AMT1=1");
		sql("INSERT INTO RRCTCTLM(PARM_ID, PARM_VAL) VALUES('WITHDW_MAX_CNT', '3')");
		// With the limit at 3, U1's 2 passes and U2's 3 hits, the same count that passed when
		// there was no limit row.
		check("0", HiRRCMessageCode.SUCC, "PAY_USR_NO=U1", "PAY_AC_TYP=100", "TX_AMT1=1");
		check("5", HiRRCMessageCode.CONT_PAY_VOL_OUTLMT, "PAY_USR_NO=U2", "PAY_AC_TYP=100", "TX_AMT1=1");
	}

	@Test
	void passwordFreeAmount() throws Exception {
		rule("HiChkRmsPwdLmt.ChkRmsPwdLmt");
		// The password-free limit of 200 applies to account type 100, channel 01, real-name flag 1
		// and capital type 1.
		sql("INSERT INTO RRCTPSWD(AC_TYP, BUS_CNL, REAL_NM_FLG, CAP_TYP, PSWD_MIN_AMT)"
				+ " VALUES('100', '01', '1', '1', 200)");
		// An amount of 200, equal to the limit, passes; the following 300 hits.
		check("0", HiRRCMessageCode.SUCC, "PAY_USR_NO=U1", "PAY_AC_TYP=100", "PAY_REAL_NM_FLG=1", "BUS_CNL=01",
				"TX_AMT1=200");
		check("5", HiRRCMessageCode.PSWD_AMT_OUT_LMT, "PAY_USR_NO=U1", "PAY_AC_TYP=100", "PAY_REAL_NM_FLG=1",
				"BUS_CNL=01", "TX_AMT1=300");
	}

	@Test
	void subAccountMaximumBalance() throws Exception {
		rule("HiChkSubAcMaxBalLmt.ChkSubAcMaxBalLmt");
		sql("INSERT INTO RRCTBLLM(AC_TYP, CAP_TYP, REAL_NM_FLG, MAX_BAL_LMT) VALUES('200', '1', '1', 800)");
		// This check reads TX_AMT_TOT: 800, equal to the maximum, passes, and 1000 hits.
		check("0", HiRRCMessageCode.SUCC, "STL_USR_NO=S1", "STL_AC_TYP=200", "STL_REAL_NM_FLG=1", "TX_AMT_TOT=800");
		check("5", HiRRCMessageCode.BAL_OUT_MAX_LMT, "STL_USR_NO=S1", "STL_AC_TYP=200", "STL_REAL_NM_FLG=1",
				"TX_AMT_TOT=1000");
	}

	@Test
	void accountMaximumBalanceCountsTheCurrentBalanceOfItsCapitalType() throws Exception {
		rule("HiChkAcMaxBalLmt.ChkAcMaxBalLmt");
		// S1's account A1 holds 800 in capital type 1, whose maximum is 1000.
		sql("INSERT INTO ACMTACIN(USR_NO, AC_NO, AC_STS) VALUES('S1', 'A1', '0')",
				"INSERT INTO ACMTACBL(AC_NO, CAP_TYP, CUR_AC_BAL) VALUES('A1', '1', 800)",
				"INSERT INTO RRCTBLLM(AC_TYP, CAP_TYP, REAL_NM_FLG, MAX_BAL_LMT) VALUES('200', '1', '1', 1000)");
		// 800 + 200 = 1000 reaches the maximum and passes; 800 + 300 = 1100 in the next check
		// hits.
		check("0", HiRRCMessageCode.SUCC, "STL_USR_NO=S1", "STL_AC_TYP=200", "STL_REAL_NM_FLG=1", "TX_AMT1=200");
		check("5", HiRRCMessageCode.BAL_OUT_MAX_LMT, "STL_USR_NO=S1", "STL_AC_TYP=200", "STL_REAL_NM_FLG=1",
				"TX_AMT1=300");
		// TX_AMT3 is held to the CAP_TYP 3 row, not to the second row.
		sql("INSERT INTO RRCTBLLM(AC_TYP, CAP_TYP, REAL_NM_FLG, MAX_BAL_LMT) VALUES('200', '2', '1', 1000)",
				"INSERT INTO RRCTBLLM(AC_TYP, CAP_TYP, REAL_NM_FLG, MAX_BAL_LMT) VALUES('200', '3', '1', 500)");
		// TX_AMT1 1 leaves type 1 at 801 of 1000, so the hit comes from TX_AMT3 600 against type
		// 3's maximum of 500; type 2 would have allowed 1000.
		check("5", HiRRCMessageCode.BAL_OUT_MAX_LMT, "STL_USR_NO=S1", "STL_AC_TYP=200", "STL_REAL_NM_FLG=1",
				"TX_AMT1=1", "TX_AMT3=600");
	}

	@Test
	void accountMinimumBalanceTakesTheAmountFromTheBalanceOfItsCapitalType() throws Exception {
		rule("HiChkAcMinBalLmt.ChkAcMinBalLmt");
		// U1's account A2 holds 120 in capital type 1 and 150 in type 3. Types 1 and 3 have a
		// minimum of 100, so TX_AMT3 100 would leave 150 - 100 = 50, under the type 3 minimum.
		sql("INSERT INTO ACMTACIN(USR_NO, AC_NO, AC_STS) VALUES('U1', 'A2', '0')",
				"INSERT INTO ACMTACBL(AC_NO, CAP_TYP, CUR_AC_BAL) VALUES('A2', '1', 120)",
				"INSERT INTO ACMTACBL(AC_NO, CAP_TYP, CUR_AC_BAL) VALUES('A2', '3', 150)",
				"INSERT INTO RRCTBLLM(AC_TYP, CAP_TYP, REAL_NM_FLG, MIN_BAL_LMT) VALUES('100', '1', '1', 100)",
				"INSERT INTO RRCTBLLM(AC_TYP, CAP_TYP, REAL_NM_FLG, MIN_BAL_LMT) VALUES('100', '2', '1', 0)",
				"INSERT INTO RRCTBLLM(AC_TYP, CAP_TYP, REAL_NM_FLG, MIN_BAL_LMT) VALUES('100', '3', '1', 100)");
		// 120 - 20 = 100 stays at the minimum and passes; 120 - 50 = 70 in the next check falls
		// below it and hits.
		check("0", HiRRCMessageCode.SUCC, "PAY_USR_NO=U1", "PAY_AC_TYP=100", "PAY_REAL_NM_FLG=1", "TX_AMT1=20");
		check("5", HiRRCMessageCode.BAL_OUT_MIN_LMT, "PAY_USR_NO=U1", "PAY_AC_TYP=100", "PAY_REAL_NM_FLG=1",
				"TX_AMT1=50");
		// TX_AMT3 is held to the CAP_TYP 3 row, not to the second row.
		check("5", HiRRCMessageCode.BAL_OUT_MIN_LMT, "PAY_USR_NO=U1", "PAY_AC_TYP=100", "PAY_REAL_NM_FLG=1",
				"TX_AMT1=20", "TX_AMT3=100");
	}
}
