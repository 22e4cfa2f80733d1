/*
 * Seeds limit, balance and history rows, then runs QryChargableAmtLmt (OLD) and
 * TestMODQryChargable (MOD) on the same request for U1 of customer CI1. It checks how much may
 * still be charged. The user-level test expects both components to give matching answers. The
 * MOD-only test sums the settlement of every user under CI1.
 */
package com.brinofen.rrc.atc;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.brinofen.message.HiETF;
import com.brinofen.rrc.HiRRCMessageCode;
import com.brinofen.rrc.HiRRCTestBase;

import org.junit.jupiter.api.Test;

/** QryChargableAmtLmt and TestMODQryChargable: how much a user or a customer's users may still charge. */
class QryChargableTest extends HiRRCTestBase {

	private static final String OLD = "com.brinofen.rrc.atc.QryChargableAmtLmt.execute";

	private static final String MOD = "com.brinofen.rrc.atc.TestMODQryChargable.execute";

	private static final String PYLM = "INSERT INTO RRCTPYLM(AC_TYP, CAP_TYP, TX_TYP, REAL_NM_FLG, BUS_CNL, LMT_LVL, DC_PTY_FLG, MAX_TX_AMT, DLY_AMT, DLY_PAY_VOL, MLY_AMT, MLY_PAY_VOL) VALUES";

	private static final String URDY = "INSERT INTO RRCTURDY(CI_NO, USR_NO, AC_TYP, CAP_TYP, TX_TYP, TOT_DAY, BUS_CNL, DLY_PAY_AMT, DLY_PAY_VOL, DLY_STL_AMT, DLY_STL_VOL) VALUES";

	private static final String URMO = "INSERT INTO RRCTURMO(CI_NO, USR_NO, AC_TYP, CAP_TYP, TX_TYP, TOT_MONTH, BUS_CNL, MLY_PAY_AMT, MLY_PAY_VOL, MLY_STL_AMT, MLY_STL_VOL) VALUES";

	private HiETF charge(String atc, String... more) throws Exception {
		String[] args = { atc, "INP_DAT.USR_NO=U1", "INP_DAT.CI_NO=CI1", "INP_DAT.AC_TYP=A1", "INP_DAT.CAP_TYP=C1",
				"INP_DAT.TX_CD=T1", "INP_DAT.TX_TYP=01", "INP_DAT.REAL_NM_FLG=Y", "INP_DAT.TX_DT=20240105",
				"INP_DAT.BUS_CNL=WEB" };
		String[] all = new String[args.length + more.length];
		System.arraycopy(args, 0, all, 0, args.length);
		// Extra fields follow the fixed ones, and the last test's BUS_CNL_ISNULL result shows that
		// a later empty BUS_CNL is the one used.
		System.arraycopy(more, 0, all, args.length, more.length);
		return run(all);
	}

	@Test
	void userLevelTakesTheLeastOfDayMonthBalanceAndSingleLimits() throws Exception {
		rule("T1", "R1", "HiChkPyrDayLmt.execute", "1", "RSN", "1", "1");
		// The expected 550 is the day room 800 - (100 + 150). The other bounds are wider: month
		// 2500 - 1000 = 1500, balance 600, single 1000.
		sql(PYLM + "('A1', '*', '01', 'Y', 'WEB', '1', 'D', 1000, 800, 10, 3000, 100)",
				PYLM + "('A1', 'C1', '01', 'Y', '*', '1', 'D', 2000, 900, 10, 2500, 100)",
				"INSERT INTO RRCTBLLM(AC_TYP, CAP_TYP, REAL_NM_FLG, MAX_BAL_LMT) VALUES('A1', 'C1', 'Y', 5000)",
				"INSERT INTO ACMTACIN(USR_NO, AC_NO, AC_STS) VALUES('U1', 'AC1', '0')",
				"INSERT INTO ACMTACBL(AC_NO, CAP_TYP, CUR_AC_BAL) VALUES('AC1', 'C1', 600)",
				URDY + "('CI1', 'U1', 'A1', 'C1', '01', '20240105', 'WEB', 100, 1, 0, 0)",
				URDY + "('CI1', 'U1', 'A1', 'C1', '01', '20240105', 'WEB', 150, 1, 0, 0)",
				URMO + "('CI1', 'U1', 'A1', 'C1', '01', '202401', 'WEB', 1000, 5, 0, 0)");
		for (String atc : new String[] { OLD, MOD }) {
			HiETF body = charge(atc);
			assertEquals("550", value(body, "OUT_DAT.CHARGE_AMT"), atc);
			assertEquals("0", value(body, "OUT_DAT.CHARGE_AMT_FLG"), atc);
			assertEquals("250", value(body, "OUT_DAT.DLY_TOT_AMT"), atc);
			assertEquals("1000", value(body, "OUT_DAT.MLY_TOT_AMT"), atc);
			assertEquals("600", value(body, "OUT_DAT.AC_BAL"), atc);
		}
		// At 300 the balance becomes the smallest bound, so 300 comes back.
		sql("UPDATE ACMTACBL SET CUR_AC_BAL = 300", "UPDATE RRCTPYLM SET MAX_TX_AMT = NULL WHERE CAP_TYP = '*'");
		assertEquals("300", value(charge(OLD), "OUT_DAT.CHARGE_AMT"));
		assertEquals("300", value(charge(MOD), "OUT_DAT.CHARGE_AMT"));
		// Month usage becomes 1000 + 1600 = 2600, past the 2500 limit, and the answer is 0, not
		// negative.
		sql(URMO + "('CI1', 'U1', 'A1', 'C1', '01', '202401', 'WEB', 1600, 1, 0, 0)");
		assertEquals("0", value(charge(OLD), "OUT_DAT.CHARGE_AMT"));
		assertEquals("0", value(charge(MOD), "OUT_DAT.CHARGE_AMT"));
	}

	@Test
	void modCustomerLevelSumsTheSettlementOfAllTheCustomersUsers() throws Exception {
		rule("T1", "R1", "HiChkPyrDayLmt.execute", "1", "RSN", "0", "1");
		// Level 0 with a C row: today's settlement is 100 + 200 = 300 against 800, so 500 remains;
		// the month has 3000 - 1200 = 1800.
		sql(PYLM + "('A1', 'C1', '01', 'Y', 'WEB', '0', 'C', 1000, 800, 10, 3000, 100)",
				URDY + "('CI1', 'U1', 'A1', 'C1', '01', '20240105', 'WEB', 0, 0, 100, 1)",
				URDY + "('CI1', 'U2', 'A1', 'C1', '01', '20240105', 'WEB', 0, 0, 200, 1)",
				URMO + "('CI1', 'U1', 'A1', 'C1', '01', '202401', 'WEB', 0, 0, 500, 1)",
				URMO + "('CI1', 'U2', 'A1', 'C1', '01', '202401', 'WEB', 0, 0, 700, 1)");
		HiETF body = charge(MOD);
		assertEquals("500", value(body, "OUT_DAT.CHARGE_AMT"));
		assertEquals("2", value(body, "OUT_DAT.USR_NUM"));
		assertEquals("700", value(body, "OUT_DAT.USER_1.MLY_LMT_AMT"));
		// U3's 600 brings today's settlement to 900, over 800, so nothing may be charged.
		sql(URDY + "('CI1', 'U3', 'A1', 'C1', '01', '20240105', 'WEB', 0, 0, 600, 1)",
				URMO + "('CI1', 'U3', 'A1', 'C1', '01', '202401', 'WEB', 0, 0, 1, 1)");
		assertEquals("0", value(charge(MOD), "OUT_DAT.CHARGE_AMT"));
	}

	@Test
	void anEmptyBusCnlIsReportedInInpDat() throws Exception {
		// A missing channel is reported in INP_DAT.MSG_CD instead of being thrown.
		assertEquals(HiRRCMessageCode.BUS_CNL_ISNULL, value(charge(OLD, "INP_DAT.BUS_CNL="), "INP_DAT.MSG_CD"));
	}
}
