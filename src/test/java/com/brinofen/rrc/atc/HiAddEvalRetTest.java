/*
 * Checks the two steps that run after a ChkRtmRsk risk check. HiAddEvalRet writes one RRCTEVAL row
 * per transaction journal and answers SUCC, and it does so whether or not the body holds an
 * OUT_DAT. RRCChkAfterProc emits a ROUTE line aimed at the OBJSVR server, with TX_CD as the
 * service code. The first test shares one context between the check and the evaluation step; the
 * second captures the printed route on its own.
 */
package com.brinofen.rrc.atc;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.brinofen.message.HiETF;
import com.brinofen.message.HiMessageContext;
import com.brinofen.rrc.HiRRCMessageCode;
import com.brinofen.rrc.HiRRCTestBase;

import java.util.HashMap;
import java.util.List;

import org.junit.jupiter.api.Test;

/** What runs after ChkRtmRsk: HiAddEvalRet in the same message, and RRCChkAfterProc. */
class HiAddEvalRetTest extends HiRRCTestBase {

	@Test
	void hitRuleIsStoredWithItsOutDatOrWithoutOne() throws Exception {
		// White-list rule with RRC_OPER 5; no RRCTWHIT row is inserted for U1, so the check hits
		// with USR_ISNOT_INWHITE.
		rule("T1", "R1", "HiChkWhiteLst.ChkWhiteLst", "5", "W", "1", "0");
		// One context serves both calls, so HiAddEvalRet sees the result ChkRtmRsk left in the
		// message.
		HiMessageContext ctx = newContext();
		call(ctx, "com.brinofen.rrc.atc.ChkRtmRsk.execute", "INP_DAT.TX_CD=T1", "INP_DAT.TX_TYP=02",
				"INP_DAT.TX_DT=20260101", "INP_DAT.TX_AMT1=100", "INP_DAT.RUL_FLG=0", "INP_DAT.PAY_USR_NO=U1",
				"INP_DAT.TX_JRN=J1");
		HiETF body = call(ctx, "com.brinofen.rrc.atc.HiAddEvalRet.execute");
		assertEquals(HiRRCMessageCode.SUCC, value(body, "INP_DAT.MSG_CD"));
		List<HashMap<String, String>> eval = rows("SELECT * FROM RRCTEVAL");
		assertEquals(1, eval.size());
		assertEquals("J1", eval.get(0).get("TX_JRN"));
		assertEquals("5", eval.get(0).get("RRC_OPER"));
		assertEquals(HiRRCMessageCode.USR_ISNOT_INWHITE, eval.get(0).get("MSG_CD"));
		// RISK_DETAIL must equal the body's OUT_DAT subtree rendered as XML text.
		assertEquals(body.getChildNode("OUT_DAT").getXmlString(), eval.get(0).get("RISK_DETAIL"));
		// A body with no OUT_DAT is stored too.
		body = run("com.brinofen.rrc.atc.HiAddEvalRet.execute", "INP_DAT.RRC_OPER_TOT=5", "INP_DAT.PAY_USR_NO=U1",
				"INP_DAT.TX_TYP=02", "INP_DAT.TX_JRN=J2");
		// Here no check ran first, so the operation total comes in directly as RRC_OPER_TOT.
		assertEquals(HiRRCMessageCode.SUCC, value(body, "INP_DAT.MSG_CD"));
		assertEquals(1, rows("SELECT * FROM RRCTEVAL WHERE TX_JRN = 'J2'").size());
	}

	@Test
	void afterProcRoutesTheBodyToObjsvrAndTxCd() throws Throwable {
		String routed = printed(() -> run("com.brinofen.rrc.atc.RRCChkAfterProc.execute", "OBJSVR=ORRCPUB2",
				"TX_CD=0031311", "INP_DAT.TX_JRN=J1"));
		// PLTIN0 is fixed, while SDT follows OBJSVR and STC follows TX_CD.
		assertTrue(routed.startsWith("ROUTE HEAD{SDT=ORRCPUB2, TYP=PLTIN0, STC=0031311"), routed);
		assertTrue(routed.contains("<TX_JRN>J1</TX_JRN>"), routed);
	}
}
