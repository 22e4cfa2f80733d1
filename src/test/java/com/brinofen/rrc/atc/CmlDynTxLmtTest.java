package com.brinofen.rrc.atc;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.brinofen.rrc.HiRRCMessageCode;
import com.brinofen.rrc.HiRRCTestBase;

import java.util.HashMap;
import java.util.List;

import org.junit.jupiter.api.Test;

class CmlDynTxLmtTest extends HiRRCTestBase {

	private void post(String jrnNo, String lmtAmt, String totSts) throws Exception {
		assertEquals(HiRRCMessageCode.SUCC, value(run("com.brinofen.rrc.atc.CmlDynTxLmt.execute",
				"INP_DAT.USR_NO=U1", "INP_DAT.AC_TYP=100", "INP_DAT.CAP_TYP=1", "INP_DAT.LMT_AMT=" + lmtAmt,
				"INP_DAT.TX_TYP=02", "INP_DAT.JRN_NO=" + jrnNo, "INP_DAT.JRN_SEQ=1", "INP_DAT.TX_DT=20240115",
				"INP_DAT.TX_TM=101010", "INP_DAT.LMT_ID=L1", "INP_DAT.LMT_FLG=1", "INP_DAT.TOT_STS=" + totSts), "MSG_CD"));
	}

	@Test
	void totalAddsAndSubtractsWithOneDetailRowEach() throws Exception {
		post("J1", "500", "0");
		post("J2", "200", "1");
		post("J3", "50", "0");
		assertEquals("350", rows("SELECT LMT_AMT FROM RRCTTXLM WHERE LMT_ID = 'L1'").get(0).get("LMT_AMT"));
		List<HashMap<String, String>> dt = rows("SELECT * FROM RRCTLMDT ORDER BY JRN_NO");
		StringBuilder steps = new StringBuilder();
		for (HashMap<String, String> r : dt) {
			steps.append(r.get("BF_TOT_AMT") + ">" + r.get("AF_TOT_AMT") + ":" + r.get("TOT_AMT") + " ");
		}
		assertEquals("0>500:500 500>300:200 300>350:50 ", steps.toString());
	}
}
