/*
 * Checks three query components against seeded tables: each test inserts rows, calls a component
 * by class and method name with NAME=value inputs, and reads the returned body by dotted path.
 */
package com.brinofen.rrc.atc;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;

import com.brinofen.exception.HiException;
import com.brinofen.message.HiETF;
import com.brinofen.rrc.HiRRCTestBase;

import org.junit.jupiter.api.Test;

/** The other queries: the merchant's day amount, evaluation records and the rule list. */
class QryRecTest extends HiRRCTestBase {

	@Test
	void mercDayTxAmtSumsTheDaysSettlementAndNeedsTxDt() throws Exception {
		String cols = "INSERT INTO RRCTURDY(USR_NO, TOT_DAY, DLY_STL_AMT) VALUES";
		sql(cols + "('U1', '20240105', 100)", cols + "('U1', '20240105', 50.5)", cols + "('U1', '20240106', 7)",
				cols + "('U2', '20240105', 9)");
		String atc = "com.brinofen.rrc.atc.QryMercDayTxAmt.execute";
		// Only U1's rows dated 20240105 count, 100 + 50.5 = 150.5; the 20240106 row and U2's row
		// are excluded.
		assertEquals("150.5", value(run(atc, "INP_DAT.USR_NO=U1", "INP_DAT.TX_DT=20240105"), "OUT_DAT.MERC_DAY_AMT"));
		// A user without rows gives 0, not a missing value.
		assertEquals("0", value(run(atc, "INP_DAT.USR_NO=U3", "INP_DAT.TX_DT=20240105"), "OUT_DAT.MERC_DAY_AMT"));
		assertThrows(HiException.class, () -> run(atc, "INP_DAT.USR_NO=U1", "INP_DAT.TX_DT="));
	}

	@Test
	void rskRetListsTheJournalsUnderTheGroupName() throws Exception {
		String cols = "INSERT INTO RRCTEVAL(TX_JRN, RRC_OPER, RISK_DETAIL) VALUES";
		sql(cols + "('J1', 1, 'd1')", cols + "('J2', 2, 'd2')", cols + "('J3', 3, 'd3')");
		// Only J1 and J3 are asked for, so J2 is skipped; results are numbered from 1 under the
		// GrpNam name in the order asked.
		HiETF body = run("com.brinofen.rrc.atc.QryRskRet.execute", "GrpNam=EVAL", "INP_DAT.TX_JRN_NUM=2",
				"INP_DAT.TX_JRN_1=J1", "INP_DAT.TX_JRN_2=J3");
		assertEquals("2", value(body, "OUT_DAT.EVAL_NUM"));
		assertEquals("J1", value(body, "OUT_DAT.EVAL_1.TX_JRN"));
		assertEquals("3", value(body, "OUT_DAT.EVAL_2.RRC_OPER"));
		assertEquals("d3", value(body, "OUT_DAT.EVAL_2.RISK_DETAIL"));
	}

	@Test
	void queryAllRulesListsEveryRuleByTypeAtTheRoot() throws Exception {
		sql("INSERT INTO RRCTRULE(RUL_ID, CPN_NM, RUL_TYP) VALUES('R2', 'b', '2')",
				"INSERT INTO RRCTRULE(RUL_ID, CPN_NM, RUL_TYP) VALUES('R1', 'a', '1')");
		// R2 is inserted first yet comes back second, so the list is ordered by rule type; records
		// sit at the body root, not under OUT_DAT.
		HiETF body = run("com.brinofen.rrc.atc.HiQueryAllRules.QueryAllRules");
		assertEquals("2", value(body, "REC_NUM"));
		assertEquals("R1", value(body, "REC_1.RUL_ID"));
		assertEquals("b", value(body, "REC_2.CPN_NM"));
		assertNull(value(body, "REC_3.RUL_ID"));
	}
}
