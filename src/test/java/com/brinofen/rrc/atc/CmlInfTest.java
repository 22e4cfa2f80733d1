/*
 * Tests CmlInf and the day and month statistic components it runs. These cover postings to
 * RRCTURDY and RRCTURMO, reversals, postings for both payer and payee, and the unlimited total in
 * RRCTUNLM. users seeds U1 and M1 with CI numbers before each test, post runs a method with the
 * common fields, and tot turns the user's single row into a short string for comparison.
 */
package com.brinofen.rrc.atc;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.brinofen.message.HiETF;
import com.brinofen.rrc.HiRRCMessageCode;
import com.brinofen.rrc.HiRRCTestBase;

import java.util.HashMap;
import java.util.List;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/** CmlInf with the user day and month statistics (and their RRCTUNLM parts) it runs. */
class CmlInfTest extends HiRRCTestBase {

	@BeforeEach
	void users() throws Exception {
		// U1 is in URMTPINF and M1 in URMTMINF; the tests expect their CI numbers to be looked up
		// when PAY_CI_NO is not sent.
		sql("INSERT INTO URMTPINF(USR_NO, CI_NO) VALUES('U1', 'CI1')",
				"INSERT INTO URMTMINF(USR_NO, CI_NO) VALUES('M1', 'CI9')");
	}

	/** Runs CmlInf.method (or Class.method) for a TX_AMT1 of the payer U1 (person) on 2024-01-15, with more INP_DAT fields. */
	private HiETF post(String method, String... fields) throws Exception {
		String[] common = { "TX_DT=20240115", "BUS_CNL=01", "AMT_FLG=1", "PAY_USR_NO=U1", "PAY_AC_TYP=100" };
		String[] args = new String[common.length + fields.length + 1];
		// A method name with no dot is taken as a CmlInf method; a name with a dot is taken as
		// Class.method.
		args[0] = "com.brinofen.rrc.atc." + (method.indexOf('.') < 0 ? "CmlInf." : "") + method;
		for (int i = 1; i < args.length; i++) {
			// Positions 1 to common.length take the common fields, and the remaining positions
			// take the test's fields.
			args[i] = "INP_DAT." + (i <= common.length ? common[i - 1] : fields[i - 1 - common.length]);
		}
		return run(args);
	}

	/** "CI_NO pay amount/count stl amount/count" of the user's one row in RRCTURDY or RRCTURMO. */
	private String tot(String table, String usrNo) throws Exception {
		List<HashMap<String, String>> r = rows("SELECT * FROM " + table + " WHERE USR_NO = ?", usrNo);
		// Exactly one row is required, so repeated postings must update the user's row rather than
		// add one.
		assertEquals(1, r.size());
		// The day table's columns start with DLY_ and the month table's with MLY_.
		String p = table.equals("RRCTURDY") ? "DLY_" : "MLY_";
		HashMap<String, String> m = r.get(0);
		return m.get("CI_NO") + " " + m.get(p + "PAY_AMT") + "/" + m.get(p + "PAY_VOL") + " " + m.get(p + "STL_AMT")
				+ "/" + m.get(p + "STL_VOL");
	}

	private String unlimited(String usrNo) throws Exception {
		return rows("SELECT TOT_AMT FROM RRCTUNLM WHERE USR_NO = ?", usrNo).get(0).get("TOT_AMT");
	}

	@Test
	void normalAddsAndReversalTakesBackWithTheLookedUpCiNo() throws Exception {
		// Two normal (N) postings of 100 give 200/2; the reversal (C) then takes back 100 and one
		// count, leaving 100/1.
		post("execute", "RSV_FLG=N", "TOT_FLG=0", "TX_TYP=02", "TX_AMT1=100");
		post("execute", "RSV_FLG=N", "TOT_FLG=0", "TX_TYP=02", "TX_AMT1=100");
		assertEquals("CI1 200/2 0/0", tot("RRCTURDY", "U1"));
		HiETF body = post("execute", "RSV_FLG=C", "TOT_FLG=0", "TX_TYP=02", "TX_AMT1=100");
		assertEquals("CI1", value(body, "INP_DAT.PAY_CI_NO"));
		assertEquals(HiRRCMessageCode.SUCC, value(body, "MSG_CD"));
		assertEquals("CI1 100/1 0/0", tot("RRCTURDY", "U1"));
		assertEquals("CI1 100/1 0/0", tot("RRCTURMO", "U1"));
		// The month key 202401 comes from TX_DT 20240115.
		assertEquals("202401", rows("SELECT TOT_MONTH FROM RRCTURMO").get(0).get("TOT_MONTH"));
	}

	@Test
	void bothSidesPostPayerAndPayeeWithTheirOwnCiNo() throws Exception {
		for (int i = 0; i < 2; i++) {
			// TOT_FLG 2 posts the payer to the pay columns and the payee to the stl columns, each
			// under its own CI number.
			post("execute", "RSV_FLG=N", "TOT_FLG=2", "TX_TYP=02", "TX_AMT1=50", "STL_USR_NO=M1", "STL_AC_TYP=800");
		}
		for (String table : new String[] { "RRCTURDY", "RRCTURMO" }) {
			assertEquals("CI1 100/2 0/0", tot(table, "U1"));
			assertEquals("CI9 0/0 100/2", tot(table, "M1"));
		}
	}

	@Test
	void unlimitedTotalAbsorbsAmountsUntilUsedUp() throws Exception {
		// The first 60 is wholly absorbed, leaving 40 and zero statistics. Of the second 60, 40 is
		// absorbed and 20 is posted with a count of 1, leaving 0.
		sql("INSERT INTO RRCTUNLM(USR_NO, AC_TYP, CAP_TYP, TOT_AMT) VALUES('U1', '100', '1', 100)");
		post("execute", "RSV_FLG=N", "TOT_FLG=0", "TX_TYP=01", "TX_AMT1=60");
		assertEquals("CI1 0/0 0/0", tot("RRCTURDY", "U1"));
		assertEquals("40", unlimited("U1"));
		post("execute", "RSV_FLG=N", "TOT_FLG=0", "TX_TYP=01", "TX_AMT1=60");
		assertEquals("CI1 20/1 0/0", tot("RRCTURDY", "U1"));
		assertEquals("CI1 20/1 0/0", tot("RRCTURMO", "U1"));
		assertEquals("0", unlimited("U1"));
		assertStatementsClosed();
	}

	@Test
	void payeeReversalGivesBackItsUnlimitedTotalInTheMonth() throws Exception {
		sql("INSERT INTO RRCTUNLM(USR_NO, AC_TYP, CAP_TYP, TOT_AMT) VALUES('M1', '800', '1', 100)");
		// Paying M1 30 takes its unlimited total from 100 to 70; the reversal restores 100 and
		// leaves its statistics at zero.
		post("execute", "RSV_FLG=N", "TOT_FLG=2", "TX_TYP=01", "TX_AMT1=30", "STL_USR_NO=M1", "STL_AC_TYP=800");
		assertEquals("70", unlimited("M1"));
		post("execute", "RSV_FLG=C", "TOT_FLG=2", "TX_TYP=01", "TX_AMT1=30", "STL_USR_NO=M1", "STL_AC_TYP=800");
		assertEquals("100", unlimited("M1"));
		assertEquals("CI9 0/0 0/0", tot("RRCTURDY", "M1"));
		assertEquals("CI9 0/0 0/0", tot("RRCTURMO", "M1"));
	}

	@Test
	void blankFlagsAreReportedByDayAndMonth() throws Exception {
		// The day and month components are called directly with PAY_CI_NO. A missing RSV_FLG gives
		// RSV_FLG_ISNULL and a missing TOT_FLG gives TOT_FLG_ERR.
		for (String stat : new String[] { "HiCmlUserDayStatistic.UpdateUserDayStatistic",
				"HiCmlUserMonStatistic.UpdateUserMonthStatistic" }) {
			assertEquals(HiRRCMessageCode.RSV_FLG_ISNULL,
					value(post(stat, "TOT_FLG=0", "TX_TYP=02", "TX_AMT1=100", "PAY_CI_NO=CI1"), "MSG_CD"));
			assertEquals(HiRRCMessageCode.TOT_FLG_ERR,
					value(post(stat, "RSV_FLG=N", "TX_TYP=01", "TX_AMT1=100", "PAY_CI_NO=CI1"), "MSG_CD"));
		}
		// Neither refusal wrote a day or month row.
		assertEquals(0, rows("SELECT * FROM RRCTURDY").size() + rows("SELECT * FROM RRCTURMO").size());
	}

	@Test
	void updateUserStatisticUpdatesDayAndMonth() throws Exception {
		for (int i = 0; i < 2; i++) {
			// UpdateUserStatistic posts to both day and month, so two postings of 100 give 200/2
			// in each table.
			post("UpdateUserStatistic", "RSV_FLG=N", "TOT_FLG=0", "TX_TYP=02", "TX_AMT1=100", "PAY_CI_NO=CI1");
		}
		assertEquals("CI1 200/2 0/0", tot("RRCTURDY", "U1"));
		assertEquals("CI1 200/2 0/0", tot("RRCTURMO", "U1"));
	}
}
