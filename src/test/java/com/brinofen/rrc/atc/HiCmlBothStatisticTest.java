/*
 * Posts payments from payer U1 to payee M1 through the payer-payee day and month statistic steps,
 * then reads back RRCTTXDY and RRCTTXMO. Each post carries TX_AMT1 10 and TX_AMT3 5. The totals
 * show both amounts are added, so two posts give 30 and a count of 2.
 */
package com.brinofen.rrc.atc;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.brinofen.rrc.HiRRCMessageCode;
import com.brinofen.rrc.HiRRCTestBase;

import java.util.HashMap;

import org.junit.jupiter.api.Test;

/** The payer-payee day (RRCTTXDY) and month (RRCTTXMO) totals. */
class HiCmlBothStatisticTest extends HiRRCTestBase {

	private void post(String atc) throws Exception {
		post(atc, "01");
	}

	private void post(String atc, String busCnl) throws Exception {
		// Each post must answer SUCC in MSG_CD, so a failed update stops the test here rather than
		// at the totals.
		assertEquals(HiRRCMessageCode.SUCC, value(run("com.brinofen.rrc.atc." + atc, "INP_DAT.PAY_USR_NO=U1",
				"INP_DAT.PAY_AC_TYP=100", "INP_DAT.STL_USR_NO=M1", "INP_DAT.STL_AC_TYP=800", "INP_DAT.BUS_CNL=" + busCnl,
				"INP_DAT.TX_DT=20240115", "INP_DAT.TX_TYP=02", "INP_DAT.TX_AMT1=10", "INP_DAT.TX_AMT3=5"), "MSG_CD"));
	}

	@Test
	void dayTotalAddsEveryAmount() throws Exception {
		post("HiCmlBothDayStatistic.UpdateBothDayStatistic");
		post("HiCmlBothDayStatistic.UpdateBothDayStatistic");
		HashMap<String, String> r = rows("SELECT * FROM RRCTTXDY WHERE PAY_USR_NO = 'U1' AND STL_USR_NO = 'M1'").get(0);
		assertEquals("30/2", r.get("DLY_TOT_AMT") + "/" + r.get("DLY_TOT_VOL"));
	}

	@Test
	void dayTotalsOfTwoChannelsStayApart() throws Exception {
		post("HiCmlBothDayStatistic.UpdateBothDayStatistic", "01");
		post("HiCmlBothDayStatistic.UpdateBothDayStatistic", "02");
		// The channel keeps rows apart: 01 posted twice gives 30/2, and 02 posted once gives 15/1.
		post("HiCmlBothDayStatistic.UpdateBothDayStatistic", "01");
		StringBuilder totals = new StringBuilder();
		for (HashMap<String, String> r : rows("SELECT * FROM RRCTTXDY ORDER BY BUS_CNL")) {
			totals.append(r.get("BUS_CNL") + ":" + r.get("DLY_TOT_AMT") + "/" + r.get("DLY_TOT_VOL") + " ");
		}
		assertEquals("01:30/2 02:15/1 ", totals.toString());
	}

	@Test
	void monthTotalAddsEveryAmount() throws Exception {
		post("HiCmlBothMonStatistic.UpdateBothMonthStatistic");
		post("HiCmlBothMonStatistic.UpdateBothMonthStatistic");
		// TX_DT 20240115 is totalled under the month 202401.
		HashMap<String, String> r = rows("SELECT * FROM RRCTTXMO WHERE TOT_MONTH = '202401'").get(0);
		assertEquals("30/2", r.get("MLY_TOT_AMT") + "/" + r.get("MLY_TOT_VOL"));
	}
}
