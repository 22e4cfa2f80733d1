/*
 * Checks the RRCTCONT run counters of payer U1 (TOT_PAY) and payee M1 (TOT_STL). A post of the
 * same TX_TYP as before raises that type's count by one. A post of another type sets the earlier
 * type to 0 and starts the new type at 1. The WDC variant reads two consumption types and an
 * amount limit from RRCTCTLM; a type-12 post of 50 under the 1000 limit starts its own count
 * without clearing type 01.
 */
package com.brinofen.rrc.atc;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.brinofen.rrc.HiRRCTestBase;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;

import org.junit.jupiter.api.Test;

/** The RRCTCONT run counters of HiCmlContStatistc and HiCmlWDCContStatistc. */
class HiCmlContStatistcTest extends HiRRCTestBase {

	private void post(String atc, String txTyp) throws Exception {
		// TOT_FLG 2, amount 50 and both parties are the same in every post; only the type changes.
		run("com.brinofen.rrc.atc." + atc, "INP_DAT.TOT_FLG=2", "INP_DAT.TX_TYP=" + txTyp, "INP_DAT.TX_AMT1=50",
				"INP_DAT.PAY_USR_NO=U1", "INP_DAT.PAY_AC_TYP=100", "INP_DAT.PAY_CI_NO=CI1",
				"INP_DAT.STL_USR_NO=M1", "INP_DAT.STL_AC_TYP=800", "INP_DAT.STL_CI_NO=CI9");
	}

	/** "TX_TYP=count ..." of the user's TOT_PAY or TOT_STL, by type. */
	private String counts(String usrNo, String col) throws Exception {
		StringBuilder s = new StringBuilder();
		// Ordering by TX_TYP keeps the joined string stable for the equality checks.
		for (HashMap<String, String> r : rows("SELECT * FROM RRCTCONT WHERE USR_NO = ? ORDER BY TX_TYP", usrNo)) {
			s.append(r.get("TX_TYP") + "=" + r.get(col) + " ");
		}
		return s.toString().trim();
	}

	@Test
	void sameTypeCountsOnAndAnotherResets() throws Exception {
		post("HiCmlContStatistc.UpdateContinusStat", "02");
		post("HiCmlContStatistc.UpdateContinusStat", "02");
		assertEquals("02=2", counts("U1", "TOT_PAY"));
		post("HiCmlContStatistc.UpdateContinusStat", "03");
		assertEquals("02=0 03=1", counts("U1", "TOT_PAY"));
		assertEquals("02=0 03=1", counts("M1", "TOT_STL"));
		// The payer's row takes its CI_NO from PAY_CI_NO.
		assertEquals("CI1", rows("SELECT CI_NO FROM RRCTCONT WHERE USR_NO = 'U1'").get(0).get("CI_NO"));
	}

	@Test
	void withdrawCashCountSurvivesConsumptionBelowTheLimit() throws Exception {
		sql("INSERT INTO RRCTCTLM(PARM_ID, PARM_VAL) VALUES('CSM_TYP1', '11')",
				"INSERT INTO RRCTCTLM(PARM_ID, PARM_VAL) VALUES('CSM_TYP2', '12')",
				"INSERT INTO RRCTCTLM(PARM_ID, PARM_VAL) VALUES('WDC_PAY_LMT_AMT', '1000')");
		String atc = "HiCmlWDCContStatistc.UpdateContinusStatistic";
		post(atc, "11");
		post(atc, "11");
		assertEquals("11=2", counts("U1", "TOT_PAY"));
		post(atc, "01");
		post(atc, "01");
		assertEquals("01=2 11=0", counts("U1", "TOT_PAY"));
		assertEquals("01=2 11=0", counts("M1", "TOT_STL"));
		post(atc, "12");
		assertEquals("01=2 11=0 12=1", counts("U1", "TOT_PAY"));
		String today = new SimpleDateFormat("yyyyMMdd").format(new Date());
		for (HashMap<String, String> r : rows("SELECT * FROM RRCTCONT")) {
			// TM_SMP starts with the run's own date from the clock; no input date is sent.
			assertEquals(today, r.get("TM_SMP").substring(0, 8));
		}
	}
}
