/*
 * Tests ChkBlackLst against one active RRCTBLAK row. The listed user with that TX_TYP gets
 * USR_ALREADY_INBLACK, another user gets SUCC and a blank user gets USR_NO_ISNULL, each read from
 * MSG_CD at the top of the body.
 */
package com.brinofen.rrc.atc;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.brinofen.rrc.HiRRCMessageCode;
import com.brinofen.rrc.HiRRCTestBase;

import org.junit.jupiter.api.Test;

class ChkBlackLstTest extends HiRRCTestBase {

	@Test
	void listedUserIsInBlackAndOthersPass() throws Exception {
		sql("INSERT INTO RRCTBLAK(USR_NO, TX_TYP, BLACK_ID, LST_STS) VALUES('U1', '01', 1, '0')");
		String atc = "com.brinofen.rrc.atc.ChkBlackLst.execute";
		assertEquals(HiRRCMessageCode.USR_ALREADY_INBLACK,
				value(run(atc, "INP_DAT.USR_NO=U1", "INP_DAT.TX_TYP=01"), "MSG_CD"));
		assertEquals(HiRRCMessageCode.SUCC, value(run(atc, "INP_DAT.USR_NO=U2", "INP_DAT.TX_TYP=01"), "MSG_CD"));
		assertEquals(HiRRCMessageCode.USR_NO_ISNULL, value(run(atc, "INP_DAT.USR_NO=", "INP_DAT.TX_TYP=01"), "MSG_CD"));
	}
}
