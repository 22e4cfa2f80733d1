/*
 * Calls the static lookup helpers directly, passing a HiDataBaseUtil over the test connection
 * after seeding rows. The pay and settlement limit lookups prefer a user's own row (RRCTURPY or
 * RRCTURAR) to the RRCTPYLM default of the matching side: D for pay, C for settlement. The "All"
 * variants add limits across transaction types. The other helpers read credit levels, user type,
 * customer number, balances and approval limits.
 */
package com.brinofen.rrc.atc;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import com.brinofen.atc.common.HiAmt;
import com.brinofen.database.HiDataBaseUtil;
import com.brinofen.hilog4j.HiLog;
import com.brinofen.hilog4j.Logger;
import com.brinofen.rrc.HiRRCTestBase;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import org.junit.jupiter.api.Test;

/** The limit and user-information lookups that other components call directly. */
class HiQueryLimitTest extends HiRRCTestBase {

	/**
	 * Capital types asked for; the NULL type 3 row in the settlement test is outside this list and
	 * leaves results unchanged.
	 */
	private static final ArrayList<String> CAP_TYP = new ArrayList<String>(Arrays.asList("1", "2"));

	private HiDataBaseUtil db() {
		return new HiDataBaseUtil(conn);
	}

	/** Loads an RRCTPYLM default row for account type 100, real-name flag 1, channel 01. */
	private void dflt(String dcPtyFlg, String capTyp, String txTyp, String dlyAmt) throws Exception {
		// Every default row has real-name flag 1 and channel 01, the values the lookups below
		// pass.
		sql("INSERT INTO RRCTPYLM(AC_TYP, CAP_TYP, TX_TYP, REAL_NM_FLG, DC_PTY_FLG, BUS_CNL, DLY_AMT) VALUES('100', '"
				+ capTyp + "', '" + txTyp + "', '1', '" + dcPtyFlg + "', '01', " + dlyAmt + ")");
	}

	private void user(String table, String capTyp, String txTyp, String dlyAmt) throws Exception {
		sql("INSERT INTO " + table + "(AC_TYP, USR_NO, CAP_TYP, TX_TYP, DLY_AMT) VALUES('100', 'U1', '" + capTyp
				+ "', '" + txTyp + "', " + dlyAmt + ")");
	}

	private static Map<String, String> amounts(Map<String, HiAmt> lmt) {
		// HiAmt values are turned into strings with toString so the result can be compared with a
		// Map.of of strings.
		Map<String, String> out = new HashMap<String, String>();
		for (Map.Entry<String, HiAmt> entry : lmt.entrySet()) {
			out.put(entry.getKey(), entry.getValue().toString());
		}
		return out;
	}

	@Test
	void payLimitTakesUserRowsBeforeDefaults() throws Exception {
		user("RRCTURPY", "1", "02", "500");
		dflt("D", "1", "02", "9000");
		dflt("D", "2", "02", "2000");
		// Type 1 takes U1's own 500 instead of the default 9000. Type 2 has no user row, so the D
		// default 2000 applies and the C row of 7 is not used.
		dflt("C", "2", "02", "7");
		assertEquals(Map.of("1", "500", "2", "2000"),
				HiQueryPayLimit.QueryPayLimit("U1", CAP_TYP, "100", "02", "1", db(), "dly_amt", "01"));
	}

	@Test
	void allPayLimitSumsTransactionTypesSkippingOverriddenDefaults() throws Exception {
		user("RRCTURPY", "1", "02", "100");
		user("RRCTURPY", "1", "03", "50");
		dflt("D", "1", "02", "999");
		// 100 for 02 + 50 for 03 + the default 20 for 04 = 170; the 999 default for 02 is skipped
		// because U1 has a 02 row.
		dflt("D", "1", "04", "20");
		assertEquals(Map.of("1", "170"),
				amounts(HiQueryPayLimit.QueryAllPayLimit("U1", CAP_TYP, "100", "1", db(), "dly_amt", "01")));
	}

	@Test
	void stlLimitTakesUserRowsBeforeCreditDefaults() throws Exception {
		user("RRCTURAR", "1", "02", "500");
		dflt("C", "1", "02", "9000");
		dflt("C", "2", "02", "2000");
		// Settlement mirror: U1's 500 for type 1, then the C default 2000 for type 2; the D row of
		// 7 is not used.
		dflt("D", "2", "02", "7");
		assertEquals(Map.of("1", "500", "2", "2000"),
				HiQueryStlLimit.QueryStlLimit("U1", CAP_TYP, "100", "1", "02", db(), "dly_amt"));
	}

	@Test
	void allStlLimitSumsUserRowsPerCapitalType() throws Exception {
		user("RRCTURAR", "1", "02", "100");
		user("RRCTURAR", "1", "03", "50");
		user("RRCTURAR", "2", "02", "30");
		assertEquals(Map.of("1", "150", "2", "30"),
				amounts(HiQueryStlLimit.QueryAllStlLimit("U1", "100", CAP_TYP, db(), "DLY_AMT")));
		user("RRCTURAR", "3", "02", "NULL");
		assertEquals(Map.of("1", "150", "2", "30"),
				amounts(HiQueryStlLimit.QueryAllStlLimit("U1", "100", CAP_TYP, db(), "dly_amt")));
	}

	@Test
	void everageLimitReadsUserRows() throws Exception {
		sql("INSERT INTO RRCTURST(USR_NO, TX_TYP, CAP_TYP, DLY_AMT) VALUES('U1', '02', '1', 300)",
				"INSERT INTO RRCTURST(USR_NO, TX_TYP, CAP_TYP, DLY_AMT) VALUES('U1', '03', '2', 400)");
		// Only the TX_TYP 02 row is returned, keyed by its capital type.
		assertEquals(Map.of("1", "300"), HiQueryEverageLimit.QueryEverageLimit("U1", "02", db(), "dly_amt"));
	}

	@Test
	void merchantStlCreditLevel() throws Exception {
		sql("INSERT INTO URMTMINF(USR_NO, CRED_LVL) VALUES('M1', '00002')");
		assertEquals("00002", HiQueryUrmInfo.QueryMercStlCredLvl(db(), "M1", null));
	}

	@Test
	void userPayCreditLevel() throws Exception {
		sql("INSERT INTO URMTPINF(USR_NO, PAY_CRED_LVL) VALUES('P1', '3')");
		assertEquals("3", HiQueryUrmInfo.QueryUserPayCredLvl(db(), "P1", null));
	}

	@Test
	void userTypeIsPersonOrMerchantClass() throws Exception {
		sql("INSERT INTO URMTPINF(USR_NO, PSN_CRP_FLG) VALUES('P1', '0')",
				"INSERT INTO URMTPINF(USR_NO, PSN_CRP_FLG) VALUES('M1', '1')",
				"INSERT INTO URMTMINF(USR_NO, MERC_CLS) VALUES('M1', '12')");
		assertEquals("1000", HiQueryUrmInfo.QueryUserType(db(), "P1", null));
		// P1, with PSN_CRP_FLG 0, gives "1000"; M1, with flag 1, gives "800" followed by its
		// MERC_CLS 12.
		assertEquals("80012", HiQueryUrmInfo.QueryUserType(db(), "M1", null));
	}

	@Test
	void merchantTradeClass() throws Exception {
		sql("INSERT INTO URMTMINF(USR_NO, MERC_TRD_CLS) VALUES('M1', '5812')");
		assertEquals("5812", HiQueryUrmInfo.QueryMercTradCls(db(), "M1", null));
	}

	@Test
	void ciNoFromPersonOrMerchantTable() throws Exception {
		sql("INSERT INTO URMTPINF(USR_NO, CI_NO) VALUES('U1', 'C1')", "INSERT INTO URMTMINF(USR_NO, CI_NO) VALUES('U1', 'C8')");
		Logger log = HiLog.getLogger(null);
		assertEquals("C1", HiQryCiNoFromUrm.QryCiNoFromUrm("100", "U1", db(), log));
		assertEquals("C8", HiQryCiNoFromUrm.QryCiNoFromUrm("800", "U1", db(), log));
		// Account type 100 reads URMTPINF (C1), 800 reads URMTMINF (C8), and 200 gives null.
		assertNull(HiQryCiNoFromUrm.QryCiNoFromUrm("200", "U1", db(), log));
	}

	@Test
	void accountBalancesByCapitalTypeUnlessClosed() throws Exception {
		sql("INSERT INTO ACMTACIN(USR_NO, AC_NO, AC_STS) VALUES('U1', 'A1', '0')",
				"INSERT INTO ACMTACIN(USR_NO, AC_NO, AC_STS) VALUES('U2', 'A2', '1')",
				"INSERT INTO ACMTACBL(AC_NO, CAP_TYP, CUR_AC_BAL) VALUES('A1', '1', 50)",
				"INSERT INTO ACMTACBL(AC_NO, CAP_TYP, CUR_AC_BAL) VALUES('A1', '2', 7.5)",
				"INSERT INTO ACMTACBL(AC_NO, CAP_TYP, CUR_AC_BAL) VALUES('A2', '1', 9)");
		Logger log = HiLog.getLogger(null);
		assertEquals(Map.of("1", "50", "2", "7.5"), HiQryAccountBalInfo.QryAccountBalInfo(db(), log, "U1"));
		// U1's account A1 with AC_STS 0 gives one balance per capital type; U2's only account has
		// AC_STS 1, and the call returns null.
		assertNull(HiQryAccountBalInfo.QryAccountBalInfo(db(), log, "U2"));
	}

	@Test
	void approveLimitRowsByCapitalType() throws Exception {
		sql("INSERT INTO RRCTAPLM(AC_TYP, TX_TYP, LMT_LVL, CAP_TYP, DLY_AMT) VALUES('100', '02', '1', '1', 300)",
				"INSERT INTO RRCTAPLM(AC_TYP, TX_TYP, LMT_LVL, CAP_TYP, DLY_AMT) VALUES('100', '02', '1', '*', 900)",
				"INSERT INTO RRCTAPLM(AC_TYP, TX_TYP, LMT_LVL, CAP_TYP, DLY_AMT) VALUES('100', '02', '0', '1', 1)");
		Map<String, Map<String, String>> lmt = HiQueryApproveLmt.QueryApproveLmt(db(), "100", "02", "1",
				HiLog.getLogger(null));
		// Only the two LMT_LVL 1 rows come back, keyed by CAP_TYP including '*'; the level 0 row
		// is left out.
		assertEquals(2, lmt.size());
		assertEquals("300", lmt.get("1").get("DLY_AMT"));
		assertEquals("900", lmt.get("*").get("DLY_AMT"));
	}
}
