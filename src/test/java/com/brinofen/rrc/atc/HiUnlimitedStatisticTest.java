/*
 * Posts add (A) and subtract (S) requests to HiUnlimitedStatistic for user U1 and checks the
 * running RRCTUNLM total it returns in OUT_DAT.AMT.
 */
package com.brinofen.rrc.atc;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.brinofen.message.HiETF;
import com.brinofen.rrc.HiRRCTestBase;

import java.util.HashMap;

import org.junit.jupiter.api.Test;

class HiUnlimitedStatisticTest extends HiRRCTestBase {

	private HiETF post(String funCd, String txAmt) throws Exception {
		return run("com.brinofen.rrc.atc.HiUnlimitedStatistic.execute", "GWA.AC_DT=20240115", "INP_DAT.USR_NO=U1",
				"INP_DAT.AC_TYP=100", "INP_DAT.CAP_TYP=1", "INP_DAT.TX_TYP=01", "INP_DAT.FUN_CD=" + funCd,
				"INP_DAT.TX_AMT=" + txAmt);
	}

	@Test
	void addStartsAndRaisesTheTotalAndSubtractLowersIt() throws Exception {
		assertEquals("100", value(post("A", "100"), "OUT_DAT.AMT"));
		assertEquals("150", value(post("A", "50"), "OUT_DAT.AMT"));
		// 100, then 100 + 50 = 150, then 150 - 30 = 120.
		assertEquals("120", value(post("S", "30"), "OUT_DAT.AMT"));
		HashMap<String, String> r = rows("SELECT * FROM RRCTUNLM WHERE USR_NO = 'U1'").get(0);
		// The stored row takes GWA.AC_DT as EFF_DT and 99991231 as EXP_DT.
		assertEquals("120 20240115 99991231", r.get("TOT_AMT") + " " + r.get("EFF_DT") + " " + r.get("EXP_DT"));
	}
}
