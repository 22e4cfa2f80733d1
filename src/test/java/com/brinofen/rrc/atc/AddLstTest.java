/*
 * Tests the components that add black list and gray list entries, each run in a new message as the
 * runner would. Each test reads MSG_CD from the body, then reads the table to see which rows were
 * written. One argument array is reused with single fields overwritten, to show which missing
 * input is refused and that a refused call writes no row.
 */
package com.brinofen.rrc.atc;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.brinofen.rrc.HiRRCMessageCode;
import com.brinofen.rrc.HiRRCTestBase;

import java.util.HashMap;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.params.ParameterizedTest;
import org.junit.jupiter.params.provider.ValueSource;

class AddLstTest extends HiRRCTestBase {

	@Test
	void addBlackLstTakesNextIdAndNeedsPsnCrpNo() throws Exception {
		// The seeded BLACK_ID 3 sets where the ids continue: the two adds are expected to take 4
		// and then 5.
		sql("INSERT INTO RRCTBLAK(USR_NO, TX_TYP, BLACK_ID, LST_STS) VALUES('U1', '01', 3, '0')");
		String[] args = { "com.brinofen.rrc.atc.AddBlackLst.execute", "INP_DAT.USR_NO=U1", "INP_DAT.TX_TYP=01",
				"INP_DAT.PSN_CRP_FLG=1", "INP_DAT.PSN_CRP_NO=ID1" };
		assertEquals(HiRRCMessageCode.SUCC, value(run(args), "MSG_CD"));
		assertEquals(HiRRCMessageCode.SUCC, value(run(args), "MSG_CD"));
		List<HashMap<String, String>> added = rows(
				"SELECT BLACK_ID, LST_STS, PSN_CRP_NO FROM RRCTBLAK WHERE USR_NO = 'U1' ORDER BY BLACK_ID");
		// Three rows means the seed plus both adds, so adding the same user and type twice is not
		// refused.
		assertEquals(3, added.size());
		assertEquals("4", added.get(1).get("BLACK_ID"));
		assertEquals("5", added.get(2).get("BLACK_ID"));
		assertEquals("0", added.get(2).get("LST_STS"));
		assertEquals("ID1", added.get(2).get("PSN_CRP_NO"));
		// Blanking PSN_CRP_NO gives PSNCRP_NO_ISNULL, and the row count that follows stays at 3.
		args[4] = "INP_DAT.PSN_CRP_NO=";
		assertEquals(HiRRCMessageCode.PSNCRP_NO_ISNULL, value(run(args), "MSG_CD"));
		assertEquals(3, rows("SELECT 1 FROM RRCTBLAK").size());
	}

	@ParameterizedTest
	@ValueSource(strings = { "AddGrayLst", "HiAddGrayLst" })
	void addGrayLstStoresMissingAmountsAsZeroAndNeedsAUser(String atc) throws Exception {
		String[] args = { "com.brinofen.rrc.atc." + atc + ".execute", "INP_DAT.TX_JRN=J1", "INP_DAT.JRN_SEQ=1",
				"INP_DAT.TX_TYP=01", "INP_DAT.TX_AMT2=100", "INP_DAT.TX_CD=T1", "INP_DAT.GRAY_RSN=R1",
				"INP_DAT.TX_DT=20240101", "INP_DAT.OPER=1", "INP_DAT.PAY_USR_NO=U1", "INP_DAT.PAY_AC_TYP=01",
				"INP_DAT.PAY_PSN_CRP_FLG=1", "INP_DAT.PAY_PSN_CRP_NO=ID1" };
		assertEquals(HiRRCMessageCode.SUCC, value(run(args), "MSG_CD"));
		// The filter matches only rows with TX_AMT1 and TX_AMT3 at 0, so one match shows that the
		// amounts not sent were stored as zero.
		List<HashMap<String, String>> gray = rows(
				"SELECT PAY_USR_NO, STL_USR_NO, LST_STS FROM RRCTGRAY WHERE TX_AMT1 = 0 AND TX_AMT2 = 100 AND TX_AMT3 = 0");
		assertEquals(1, gray.size());
		assertEquals("U1", gray.get(0).get("PAY_USR_NO"));
		// The payee user that was not sent is also stored as 0.
		assertEquals("0", gray.get(0).get("STL_USR_NO"));
		assertEquals("0", gray.get(0).get("LST_STS"));
		args[9] = "INP_DAT.PAY_USR_NO=";
		assertEquals(HiRRCMessageCode.USR_NO_ISNULL, value(run(args), "MSG_CD"));
		// Index 9 (the payer user) and index 10 (the payer account type) become payee fields. The
		// payee has no STL_PSN_CRP_FLG, so the refusal moves to PSNCRP_FLG_ISNULL.
		args[9] = "INP_DAT.STL_USR_NO=M1";
		args[10] = "INP_DAT.STL_AC_TYP=800";
		assertEquals(HiRRCMessageCode.PSNCRP_FLG_ISNULL, value(run(args), "MSG_CD"));
		// Only the first, successful run wrote a gray list row.
		assertEquals(1, rows("SELECT 1 FROM RRCTGRAY").size());
	}
}
