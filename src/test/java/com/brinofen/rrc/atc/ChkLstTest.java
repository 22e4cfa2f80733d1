/*
 * Tests the white and black list lookup components. entry writes one active row into either list
 * table, so one helper serves both lists. The parameterized tests run the black and white variant
 * of each component pair, with the table, the list name used in OUT_DAT and the field suffix that
 * each variant uses.
 */
package com.brinofen.rrc.atc;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.brinofen.message.HiETF;
import com.brinofen.rrc.HiRRCMessageCode;
import com.brinofen.rrc.HiRRCTestBase;

import java.util.Set;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.params.ParameterizedTest;
import org.junit.jupiter.params.provider.CsvSource;

class ChkLstTest extends HiRRCTestBase {

	private void entry(String table, String usrNo, String txTyp, String inRsn) throws Exception {
		// Every entry has PSN_CRP_FLG 1, PSN_CRP_NO ID1, START_DT 20240102 and LST_STS 0, so a
		// lookup by that ID can find every entry a test writes.
		sql("INSERT INTO " + table + "(USR_NO, TX_TYP, PSN_CRP_FLG, PSN_CRP_NO, IN_DT, IN_RSN, START_DT, END_DT, LST_STS)"
				+ " VALUES('" + usrNo + "', '" + txTyp + "', '1', 'ID1', '20240101', '" + inRsn
				+ "', '20240102', '20241231', '0')");
	}

	@Test
	void chkWhiteLstFindsTypeOrStarEntries() throws Exception {
		entry("RRCTWHIT", "U1", "01", "R1");
		// TX_TYP '*' stands for any type, which is why U2 passes for type 05.
		entry("RRCTWHIT", "U2", "*", "R2");
		String atc = "com.brinofen.rrc.atc.ChkWhiteLst.execute";
		// ChkWhiteLst reports in INP_DAT.MSG_CD, not in the top-level MSG_CD that the other
		// components here use.
		assertEquals(HiRRCMessageCode.SUCC, value(run(atc, "INP_DAT.USR_NO=U1", "INP_DAT.TX_TYP=01"), "INP_DAT.MSG_CD"));
		assertEquals(HiRRCMessageCode.SUCC, value(run(atc, "INP_DAT.USR_NO=U2", "INP_DAT.TX_TYP=05"), "INP_DAT.MSG_CD"));
		assertEquals(HiRRCMessageCode.USR_ISNOT_INWHITE,
				value(run(atc, "INP_DAT.USR_NO=U1", "INP_DAT.TX_TYP=02"), "INP_DAT.MSG_CD"));
		// A blank TX_TYP gives TX_TYP_ERR rather than being treated as no match.
		assertEquals(HiRRCMessageCode.TX_TYP_ERR, value(run(atc, "INP_DAT.USR_NO=U1", "INP_DAT.TX_TYP="), "INP_DAT.MSG_CD"));
	}

	@ParameterizedTest
	@CsvSource({ "ChkSglBlackLst, RRCTBLAK, BLACK, BLK", "ChkSglWhitLst, RRCTWHIT, WHITE, WHT" })
	void sglLstReportsTheEntryForOneType(String atc, String table, String lst, String sfx) throws Exception {
		entry(table, "U1", "01", "R1");
		String cpn = "com.brinofen.rrc.atc." + atc + ".execute";
		HiETF body = run(cpn, "INP_DAT.PSN_CRP_FLG=1", "INP_DAT.PSN_CRP_NO=ID1", "INP_DAT.TX_TYP=01");
		assertEquals(HiRRCMessageCode.SUCC, value(body, "MSG_CD"));
		assertEquals("Y", value(body, "OUT_DAT." + lst + "_STS"));
		assertEquals("R1", value(body, "OUT_DAT.IN_RSN_" + sfx));
		assertEquals("20240102", value(body, "OUT_DAT.START_DT_" + sfx));
		// The same ID has no entry for type 02, so the status is N.
		assertEquals("N", value(run(cpn, "INP_DAT.PSN_CRP_FLG=1", "INP_DAT.PSN_CRP_NO=ID1", "INP_DAT.TX_TYP=02"),
				"OUT_DAT." + lst + "_STS"));
		assertEquals(HiRRCMessageCode.PSNCRP_FLG_ISNULL,
				value(run(cpn, "INP_DAT.PSN_CRP_FLG=", "INP_DAT.PSN_CRP_NO=ID1", "INP_DAT.TX_TYP=01"), "MSG_CD"));
	}

	@ParameterizedTest
	@CsvSource({ "ChkAllBlackLst, RRCTBLAK, BLACK, BLK", "ChkAllWhitLst, RRCTWHIT, WHITE, WHT" })
	void allLstReportsEveryEntryOfAnId(String atc, String table, String lst, String sfx) throws Exception {
		// Both entries share the ID but differ in user and type, and the All components find both
		// by ID alone.
		entry(table, "U1", "01", "R1");
		entry(table, "U2", "02", "R2");
		String cpn = "com.brinofen.rrc.atc." + atc + ".execute";
		HiETF body = run(cpn, "INP_DAT.PSN_CRP_FLG=1", "INP_DAT.PSN_CRP_NO=ID1");
		assertEquals(HiRRCMessageCode.SUCC, value(body, "MSG_CD"));
		assertEquals("Y", value(body, "OUT_DAT." + lst + "_STS"));
		assertEquals("2", value(body, "OUT_DAT." + lst + "_NUM"));
		// The order of _1 and _2 is not fixed, so each entry's type and reason are joined and the
		// results compared as a set.
		assertEquals(Set.of("01R1", "02R2"),
				Set.of(value(body, "OUT_DAT." + lst + "_1.TX_TYP") + value(body, "OUT_DAT." + lst + "_1.IN_RSN_" + sfx),
						value(body, "OUT_DAT." + lst + "_2.TX_TYP") + value(body, "OUT_DAT." + lst + "_2.IN_RSN_" + sfx)));
		assertEquals(HiRRCMessageCode.PSNCRP_NO_ISNULL,
				value(run(cpn, "INP_DAT.PSN_CRP_FLG=1", "INP_DAT.PSN_CRP_NO="), "MSG_CD"));
	}
}
