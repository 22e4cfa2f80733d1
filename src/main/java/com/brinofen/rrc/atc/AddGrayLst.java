/*
 * Inserts one graylist row into RRCTGRAY describing a transaction between a paying party and a
 * settling party, taken from the INP_DAT node of the current message. Fields are validated in a
 * fixed order, and the first failure ends the call with its own message code. Optional fields get
 * placeholder values so that every column is bound. Unlike the blacklist insert, no existing rows
 * are read first. Every return gives 0, with success or failure reported only through
 * HiATCUtils.addMsg.
 */
package com.brinofen.rrc.atc;

import com.brinofen.atc.common.HiATCUtils;
import com.brinofen.database.HiDataBaseUtil;
import com.brinofen.exception.HiException;
import com.brinofen.hilib.HiATLParam;
import com.brinofen.hilog4j.HiLog;
import com.brinofen.hilog4j.Logger;
import com.brinofen.message.HiETF;
import com.brinofen.message.HiMessage;
import com.brinofen.message.HiMessageContext;
import com.brinofen.rrc.HiRRCMessageCode;

import org.apache.commons.lang.StringUtils;

/*
 * 源系统名: RRC
 * 子系统名: RRC服务
 * 模块名: 新增灰名单
 */

public class AddGrayLst {
	public static int execute(HiATLParam argsMap, HiMessageContext ctx)
			throws HiException {
		HiMessage mess = ctx.getCurrentMsg();
		HiETF root = mess.getETFBody();
		Logger log = HiLog.getLogger(mess);

		HiETF grayInfo = root.getChildNode("INP_DAT");

		HiATCUtils.getOutputData(ctx);

		if (grayInfo == null) {
			log.info("220026", "INP_DAT is null");
			HiATCUtils.addMsg(ctx, "220026", new String[] {});
			return 0;
		}

		// TX_JRN and TX_TYP are rejected only when the element is absent, so an empty or blank
		// value passes; JRN_SEQ, by contrast, must be non-blank.
		String txJrn = grayInfo.getChildValue("TX_JRN");
		if (txJrn == null) {
			log.info(HiRRCMessageCode.TX_JRNNO_ISNULL, "tx jrnNo is null");
			HiATCUtils.addMsg(ctx, HiRRCMessageCode.TX_JRNNO_ISNULL,
					new String[] {});
			return 0;
		}

		String txSeq = grayInfo.getChildValue("JRN_SEQ");
		if (StringUtils.isBlank(txSeq)) {
			log.info(HiRRCMessageCode.TX_SEQ_ISNULL, "JRN_SEQ is null");
			HiATCUtils.addMsg(ctx, HiRRCMessageCode.TX_SEQ_ISNULL,
					new String[] {});
			return 0;
		}

		String txTyp = grayInfo.getChildValue("TX_TYP");
		if (txTyp == null) {
			log.info(HiRRCMessageCode.TX_TYP_ERR, "tx type is null");
			HiATCUtils.addMsg(ctx, HiRRCMessageCode.TX_TYP_ERR, new String[] {});
			return 0;
		}

		String payUsrNo = grayInfo.getChildValue("PAY_USR_NO");
		String payAcTyp = grayInfo.getChildValue("PAY_AC_TYP");
		String payPsnCrpFlg = grayInfo.getChildValue("PAY_PSN_CRP_FLG");
		String payPsnCrpNo = grayInfo.getChildValue("PAY_PSN_CRP_NO");
		String payNam = grayInfo.getChildValue("PAY_NAM");
		if (StringUtils.isBlank(payNam)) {
			payNam = " ";
		}

		// A paying party without a user number is stored with user number 0 and spaces for its
		// account type, flag and number, and those fields are not checked. A party that does have
		// a user number must also supply account type, person/company flag and number.
		if (StringUtils.isBlank(payUsrNo)) {
			payUsrNo = "0";
			payAcTyp = " ";
			payPsnCrpFlg = " ";
			payPsnCrpNo = " ";
		} else {
			if (StringUtils.isBlank(payAcTyp)) {
				log.info(HiRRCMessageCode.PAY_AC_TYP_ISNULL,
						"PAY_AC_TYP is null");
				HiATCUtils.addMsg(ctx, HiRRCMessageCode.PAY_AC_TYP_ISNULL,
						new String[] {});
				return 0;
			}
			if (StringUtils.isBlank(payPsnCrpFlg)) {
				log.info(HiRRCMessageCode.PSNCRP_FLG_ISNULL,
						"PAY_PSN_CRP_FLG is null");
				HiATCUtils.addMsg(ctx, HiRRCMessageCode.PSNCRP_FLG_ISNULL,
						new String[] {});
				return 0;
			}
			if (StringUtils.isBlank(payPsnCrpNo)) {
				log.info(HiRRCMessageCode.PSNCRP_NO_ISNULL,
						"PAY_PSN_CRP_NO is null");
				HiATCUtils.addMsg(ctx, HiRRCMessageCode.PSNCRP_NO_ISNULL,
						new String[] {});
				return 0;
			}
		}

		String stlUsrNo = grayInfo.getChildValue("STL_USR_NO");
		String stlAcTyp = grayInfo.getChildValue("STL_AC_TYP");
		String stlPsnCrpFlg = grayInfo.getChildValue("STL_PSN_CRP_FLG");
		String stlPsnCrpNo = grayInfo.getChildValue("STL_PSN_CRP_NO");
		String stlNam = grayInfo.getChildValue("STL_NAM");
		if (StringUtils.isBlank(stlNam)) {
			stlNam = " ";
		}
		// The settling party follows the same rule as the paying party. It has its own
		// account-type error code but shares the flag and number codes.
		if (StringUtils.isBlank(stlUsrNo)) {
			stlUsrNo = "0";
			stlAcTyp = " ";
			stlPsnCrpFlg = " ";
			stlPsnCrpNo = " ";
		}else{
			if (StringUtils.isBlank(stlAcTyp)) {
				log.info(HiRRCMessageCode.STL_AC_TYP_ISNULL,
						"STL_AC_TYP is null");
				HiATCUtils.addMsg(ctx, HiRRCMessageCode.STL_AC_TYP_ISNULL,
						new String[] {});
				return 0;
			}
			if (StringUtils.isBlank(stlPsnCrpFlg)) {
				log.info(HiRRCMessageCode.PSNCRP_FLG_ISNULL,
						"STL_PSN_CRP_FLG is null");
				HiATCUtils.addMsg(ctx, HiRRCMessageCode.PSNCRP_FLG_ISNULL,
						new String[] {});
				return 0;
			}
			if (StringUtils.isBlank(stlPsnCrpNo)) {
				log.info(HiRRCMessageCode.PSNCRP_NO_ISNULL,
						"STL_PSN_CRP_NO is null");
				HiATCUtils.addMsg(ctx, HiRRCMessageCode.PSNCRP_NO_ISNULL,
						new String[] {});
				return 0;
			}
		}
		
		// At least one party must be present. Because an absent party becomes 0, a supplied user
		// number of literally 0 also counts as absent here.
		if("0".equals(payUsrNo) && "0".equals(stlUsrNo)){
			log.info(HiRRCMessageCode.USR_NO_ISNULL,
					"both pay and stl user no is null");
			HiATCUtils.addMsg(ctx, HiRRCMessageCode.USR_NO_ISNULL,
					new String[] {});
			return 0;
		}

		String txAmt1 = grayInfo.getChildValue("TX_AMT1");
		String txAmt2 = grayInfo.getChildValue("TX_AMT2");
		String txAmt3 = grayInfo.getChildValue("TX_AMT3");
		// At least one of the three amounts is required, and blank ones become 0; for example,
		// supplying only TX_AMT2 = 100 stores 0, 100, 0.
		if (StringUtils.isBlank(txAmt1) && StringUtils.isBlank(txAmt2)
				&& StringUtils.isBlank(txAmt3)) {
			log.info(HiRRCMessageCode.INPUT_AMT_ISNULL, "input amt is null");
			HiATCUtils.addMsg(ctx, HiRRCMessageCode.INPUT_AMT_ISNULL,
					new String[] {});
			return 0;
		}
		if (StringUtils.isBlank(txAmt1)) {
			txAmt1 = "0";
		}
		if (StringUtils.isBlank(txAmt2)) {
			txAmt2 = "0";
		}
		if (StringUtils.isBlank(txAmt3)) {
			txAmt3 = "0";
		}

		String txCd = grayInfo.getChildValue("TX_CD");
		if (StringUtils.isBlank(txCd)) {
			log.info(HiRRCMessageCode.TX_CD_ISNULL, "tx_cd is null");
			HiATCUtils.addMsg(ctx, HiRRCMessageCode.TX_CD_ISNULL,
					new String[] {});
			return 0;
		}

		// RRC_SUB_CD defaults to 000 and TYPE to a space, while TX_CD, GRAY_RSN, TX_DT and OPER
		// are required.
		String rrcSubCd = grayInfo.getChildValue("RRC_SUB_CD");
		if (StringUtils.isBlank(rrcSubCd)) {
			rrcSubCd = "000";
		}

		String type = grayInfo.getChildValue("TYPE");
		if (StringUtils.isBlank(type)) {
			type = " ";
		}

		String grayRsn = grayInfo.getChildValue("GRAY_RSN");
		if (StringUtils.isBlank(grayRsn)) {
			log.info(HiRRCMessageCode.GRAY_RSN_ISNULL, "GRAY_RSN is null");
			HiATCUtils.addMsg(ctx, HiRRCMessageCode.GRAY_RSN_ISNULL,
					new String[] {});
			return 0;
		}

		String txDt = grayInfo.getChildValue("TX_DT");
		if (StringUtils.isBlank(txDt)) {
			log.info(HiRRCMessageCode.TX_DT_ISNULL, "tx_dt is null");
			HiATCUtils.addMsg(ctx, HiRRCMessageCode.TX_DT_ISNULL,
					new String[] {});
			return 0;
		}

		String oprId = grayInfo.getChildValue("OPR_ID");
		if (StringUtils.isBlank(oprId)) {
			oprId = " ";
		}

		String oper = grayInfo.getChildValue("OPER");
		if (StringUtils.isBlank(oper)) {
			log.info(HiRRCMessageCode.GRAY_OPER_ISNULL, "gray oper is null");
			HiATCUtils.addMsg(ctx, HiRRCMessageCode.GRAY_OPER_ISNULL,
					new String[] {});
			return 0;
		}

		// IN_DT falls back to TX_DT only when the element is absent; a present but blank IN_DT is
		// stored as given.
		String inDt = grayInfo.getChildValue("IN_DT");
		if (inDt == null) {
			inDt = txDt;
		}
		
		HiDataBaseUtil dbUtil = ctx.getDataBaseUtil();

		/**
		 * 将用户拉入灰名单
		 */

		String updUsrGray = "INSERT INTO RRCTGRAY(TX_JRN,JRN_SEQ,TX_TYP,"
				+ "PAY_USR_NO,PAY_AC_TYP,PAY_PSN_CRP_FLG, PAY_PSN_CRP_NO,PAY_NAM, "
				+ "STL_USR_NO,STL_AC_TYP,STL_PSN_CRP_FLG,  STL_PSN_CRP_NO,STL_NAM, "
				+ "TX_AMT1,TX_AMT2,TX_AMT3,TX_CD,RRC_SUB_CD,"
				+ "TYPE,GRAY_RSN,TX_DT,LST_STS,"
				+ "OPR_ID,OPER,IN_DT,TM_SMP) "
				+ "VALUES(?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,'0',?,?,?,TO_CHAR(SYSDATE,'YYYYMMDDHH24MISS'))";

		log.info("EXEC SQL:" + updUsrGray + "][" + txJrn + "][" + txSeq + "]["
				+ txTyp + "][" + payUsrNo + "][" + payAcTyp + "][" + payPsnCrpFlg + "]["
				+ payPsnCrpNo+ "][" + payNam+ "][" + stlUsrNo + "][" + stlAcTyp + "]["
				+ stlPsnCrpFlg+ "][" + stlPsnCrpNo+ "][" + stlNam
				+ "][" + txAmt1 + "]["
				+ txAmt2 + "][" + txAmt3
				+ "][" + txCd + "]["
				+ rrcSubCd + "][" + type
				+ "][" + grayRsn + "]["
				+ txDt + "][" + oprId 
				+ "][" + oper + "][" + inDt+ "]");

		try {
			// The 24 bound values must stay in column order. LST_STS is a literal '0' placed
			// between TX_DT and OPR_ID, and TM_SMP is filled by the database, so neither has a
			// bind slot.
			int ret = dbUtil.execUpdateBind(updUsrGray, new String[] { txJrn,
					txSeq, txTyp, payUsrNo, payAcTyp, payPsnCrpFlg,
					payPsnCrpNo, payNam, stlUsrNo, stlAcTyp, stlPsnCrpFlg, stlPsnCrpNo,
					stlNam, txAmt1, txAmt2, txAmt3,txCd,rrcSubCd,type,grayRsn,
					txDt,oprId,oper,inDt });
			// A zero update count is reported with the same code as a database exception.
			if (ret == 0) {
				log.info(HiRRCMessageCode.ADD_GRAYLST_ERR,
						"add graylist fail");
				HiATCUtils.addMsg(ctx, HiRRCMessageCode.ADD_GRAYLST_ERR,
						new String[] {});
				return 0;
			}
		} catch (HiException e) {
			log.error(e, e);
			HiATCUtils.addMsg(ctx, HiRRCMessageCode.ADD_GRAYLST_ERR,
					new String[] {});
			return 0;
		}

		HiATCUtils.addMsg(ctx, HiRRCMessageCode.SUCC, new String[] {});
		return 0;
	}
}
