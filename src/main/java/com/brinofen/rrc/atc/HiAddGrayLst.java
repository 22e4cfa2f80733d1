/*
 * Adds one gray-list entry. It validates the fields under INP_DAT in a fixed order, fills defaults
 * for the optional ones, and inserts a single RRCTGRAY row with LST_STS '0'. The first missing
 * field stops the run: it is logged, its message code is added to the context, and the same code
 * goes into INP_DAT's MSG_CD. Success writes SUCC the same way, and execute returns 0 on every
 * path. Pay and settlement parties follow the same rules: a party without a user number is stored
 * as "0" with blank details, and at least one party must be present.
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

public class HiAddGrayLst {
    public static int execute(HiATLParam argsMap, HiMessageContext ctx)
        throws HiException {
        HiMessage mess = ctx.getCurrentMsg();
        HiETF root = mess.getETFBody();
        Logger log = HiLog.getLogger(mess);

        HiETF grayInfo = root.getChildNode("INP_DAT");
        // A missing INP_DAT node leaves nowhere to store MSG_CD, so only the log entry and context
        // code 220026 report it.
        if (grayInfo == null) {
        	log.info("220026", "INP_DAT is null");
        	
        	HiATCUtils.addMsg(ctx, "220026",new String[0]);
            return 0;
        }
        
        String txJrn = grayInfo.getChildValue("TX_JRN");// 交易流水号
        // Only null is rejected for TX_JRN and TX_TYP, so an empty string passes and is inserted;
        // JRN_SEQ, by contrast, must be non-blank.
        if (txJrn == null) {
            log.info(HiRRCMessageCode.TX_JRNNO_ISNULL, "tx jrnNo is null");
            HiATCUtils.addMsg(ctx,HiRRCMessageCode.TX_JRNNO_ISNULL,new String[0]);
            grayInfo.setChildValue("MSG_CD", HiRRCMessageCode.TX_JRNNO_ISNULL);
            return 0;
        }
        String txSeq = grayInfo.getChildValue("JRN_SEQ");
        if (StringUtils.isBlank(txSeq)) {
        	log.info(HiRRCMessageCode.TX_SEQ_ISNULL,"JRN_SEQ is null");
        	HiATCUtils.addMsg(ctx,HiRRCMessageCode.TX_SEQ_ISNULL,new String[0]);
        	grayInfo.setChildValue("MSG_CD",HiRRCMessageCode.TX_SEQ_ISNULL);
            return 0;
        }
        String txTyp = grayInfo.getChildValue("TX_TYP");// 交易类型
        if (txTyp == null) {
        	log.info(HiRRCMessageCode.TX_TYP_ERR, "tx type is null");
        	HiATCUtils.addMsg(ctx, HiRRCMessageCode.TX_TYP_ERR,new String[0]);
        	grayInfo.setChildValue("MSG_CD", HiRRCMessageCode.TX_TYP_ERR);
            return 0;
        }
        
        String payUsrNo = grayInfo.getChildValue("PAY_USR_NO");
		String payAcTyp = grayInfo.getChildValue("PAY_AC_TYP");
		String payPsnCrpFlg = grayInfo.getChildValue("PAY_PSN_CRP_FLG");
		String payPsnCrpNo = grayInfo.getChildValue("PAY_PSN_CRP_NO");
		String payNam  = grayInfo.getChildValue("PAY_NAM");
		// Names are optional for both parties and default to one space.
		if(StringUtils.isBlank(payNam))
			payNam = " ";
		// A blank PAY_USR_NO means no pay party, and its account type and PSN_CRP fields are
		// overwritten with one space even if supplied. With a user number, PAY_AC_TYP,
		// PAY_PSN_CRP_FLG and PAY_PSN_CRP_NO all become mandatory.
		if(StringUtils.isBlank(payUsrNo)) {
			payUsrNo = "0";
			payAcTyp = " ";
			payPsnCrpFlg = " ";
			payPsnCrpNo = " ";
		} else {
			if(StringUtils.isBlank(payAcTyp)) {
				log.info(HiRRCMessageCode.PAY_AC_TYP_ISNULL,"PAY_AC_TYP is null");
				HiATCUtils.addMsg(ctx,HiRRCMessageCode.PAY_AC_TYP_ISNULL,new String[0]);
				grayInfo.setChildValue("MSG_CD",HiRRCMessageCode.PAY_AC_TYP_ISNULL);
				return 0;
			}
			
			if(StringUtils.isBlank(payPsnCrpFlg)){
				log.info(HiRRCMessageCode.PSNCRP_FLG_ISNULL,"PAY_PSN_CRP_FLG is null");
				HiATCUtils.addMsg(ctx,HiRRCMessageCode.PSNCRP_FLG_ISNULL,new String[0]);
				grayInfo.setChildValue("MSG_CD",HiRRCMessageCode.PSNCRP_FLG_ISNULL);
				return 0;
			}
			
			if(StringUtils.isBlank(payPsnCrpNo)){
				log.info(HiRRCMessageCode.PSNCRP_NO_ISNULL,"PAY_PSN_CRP_NO is null");
				HiATCUtils.addMsg(ctx,HiRRCMessageCode.PSNCRP_NO_ISNULL,new String[0]);
				grayInfo.setChildValue("MSG_CD",HiRRCMessageCode.PSNCRP_NO_ISNULL);
				return 0;
			}
		}
		
		String stlUsrNo = grayInfo.getChildValue("STL_USR_NO");
		String stlAcTyp = grayInfo.getChildValue("STL_AC_TYP");
		String stlPsnCrpFlg = grayInfo.getChildValue("STL_PSN_CRP_FLG");
		String stlPsnCrpNo = grayInfo.getChildValue("STL_PSN_CRP_NO");
		String stlNam = grayInfo.getChildValue("STL_NAM");
		if(StringUtils.isBlank(stlNam))
			stlNam = " ";
		
		// The settlement side follows the same rule as the pay side, with its own STL_ fields.
		if(StringUtils.isBlank(stlUsrNo)) {
			stlUsrNo = "0";
			stlAcTyp = " ";
			stlPsnCrpFlg = " ";
			stlPsnCrpNo = " ";
		} else {
			if(StringUtils.isBlank(stlAcTyp)) {
				log.info(HiRRCMessageCode.STL_AC_TYP_ISNULL,"STL_AC_TYP is null");
				HiATCUtils.addMsg(ctx,HiRRCMessageCode.STL_AC_TYP_ISNULL,new String[0]);
				grayInfo.setChildValue("MSG_CD",HiRRCMessageCode.STL_AC_TYP_ISNULL);
				return 0;
			}
			// Both sides share PSNCRP_FLG_ISNULL and PSNCRP_NO_ISNULL, so only the log text tells
			// which side failed.
			if(StringUtils.isBlank(stlPsnCrpFlg)){
				log.info(HiRRCMessageCode.PSNCRP_FLG_ISNULL,"STL_PSN_CRP_FLG is null");
				HiATCUtils.addMsg(ctx,HiRRCMessageCode.PSNCRP_FLG_ISNULL,new String[0]);
				grayInfo.setChildValue("MSG_CD",HiRRCMessageCode.PSNCRP_FLG_ISNULL);
				return 0;
			}
			
			if(StringUtils.isBlank(stlPsnCrpNo)){
				log.info(HiRRCMessageCode.PSNCRP_NO_ISNULL,"STL_PSN_CRP_NO is null");
				HiATCUtils.addMsg(ctx,HiRRCMessageCode.PSNCRP_NO_ISNULL,new String[0]);
				grayInfo.setChildValue("MSG_CD",HiRRCMessageCode.PSNCRP_NO_ISNULL);
				return 0;
			}
		}
		
		// Both tests compare with "0", so a literal user number "0" must still pass that side's
		// detail checks above, yet counts as absent here. Example: PAY_USR_NO "0" with full pay
		// details and a blank STL_USR_NO ends with USR_NO_ISNULL.
		if("0".equals(payUsrNo) && "0".equals(stlUsrNo)) {
			log.info(HiRRCMessageCode.USR_NO_ISNULL,"both pay and stl user no is null");
			HiATCUtils.addMsg(ctx,HiRRCMessageCode.USR_NO_ISNULL,new String[0]);
			grayInfo.setChildValue("MSG_CD",HiRRCMessageCode.USR_NO_ISNULL);
			return 0;
		}
		
		String txAmt1	= grayInfo.getChildValue("TX_AMT1");	// 交易金额1
		String txAmt2	= grayInfo.getChildValue("TX_AMT2");	// 交易金额2
		String txAmt3	= grayInfo.getChildValue("TX_AMT3");	// 交易金额3
		String txAmt4	= grayInfo.getChildValue("TX_AMT4");	// 交易金额4
		String txAmt5	= grayInfo.getChildValue("TX_AMT5");	// 交易金额5
		String txAmt6	= grayInfo.getChildValue("TX_AMT6");	// 交易金额6
		String txAmt7	= grayInfo.getChildValue("TX_AMT7");	// 交易金额7
		String txAmt8	= grayInfo.getChildValue("TX_AMT8");	// 交易金额8
		String txAmt9	= grayInfo.getChildValue("TX_AMT9");	// 交易金额9
		String txAmt10	= grayInfo.getChildValue("TX_AMT10");	// 交易金额10

		// Only null amounts become "0.00"; a present but empty amount is bound unchanged.
		String amt1Gray = (txAmt1 == null) ? "0.00" : txAmt1;
		String amt2Gray = (txAmt2 == null) ? "0.00" : txAmt2;
		String amt3Gray = (txAmt3 == null) ? "0.00" : txAmt3;
		String amt4Gray = (txAmt4 == null) ? "0.00" : txAmt4;
		String amt5Gray = (txAmt5 == null) ? "0.00" : txAmt5;
		String amt6Gray = (txAmt6 == null) ? "0.00" : txAmt6;
		String amt7Gray = (txAmt7 == null) ? "0.00" : txAmt7;
		String amt8Gray = (txAmt8 == null) ? "0.00" : txAmt8;
		String amt9Gray = (txAmt9 == null) ? "0.00" : txAmt9;
		String amt10Gray = (txAmt10 == null) ? "0.00" : txAmt10;
		
		// At least one of the ten amounts must be non-blank. Example: TX_AMT3 "12.50" alone
		// passes, and the nine absent amounts are stored as "0.00".
		if(StringUtils.isBlank(txAmt1) && StringUtils.isBlank(txAmt2) && StringUtils.isBlank(txAmt3) && 
				StringUtils.isBlank(txAmt4) && StringUtils.isBlank(txAmt5) && StringUtils.isBlank(txAmt6) && 
				        StringUtils.isBlank(txAmt7) && StringUtils.isBlank(txAmt8) && StringUtils.isBlank(txAmt9) && StringUtils.isBlank(txAmt10)) {
			log.info(HiRRCMessageCode.INPUT_AMT_ISNULL,"all the tx_amt is null");
			HiATCUtils.addMsg(ctx,HiRRCMessageCode.INPUT_AMT_ISNULL,new String[0]);
			grayInfo.setChildValue("MSG_CD",HiRRCMessageCode.INPUT_AMT_ISNULL);
			return 0;
		}
		
		String txCd		= grayInfo.getChildValue("TX_CD");	// 交易码
		if(StringUtils.isBlank(txCd)) {
			log.info(HiRRCMessageCode.TX_CD_ISNULL,"tx_cd is null");
			HiATCUtils.addMsg(ctx,HiRRCMessageCode.TX_CD_ISNULL,new String[0]);
			grayInfo.setChildValue("MSG_CD",HiRRCMessageCode.TX_CD_ISNULL);
			return 0;
		}
		// RRC_SUB_CD defaults to "000" and TYPE to one space, so neither can block the insert.
		String rrcSubCd = grayInfo.getChildValue("RRC_SUB_CD"); // 风险子类
		if(StringUtils.isBlank(rrcSubCd)) {
			rrcSubCd = "000";
		}
		String type = grayInfo.getChildValue("TYPE");	// 灰名单主子类
		if(StringUtils.isBlank(type)) {
			type = " ";
		}
		
		// GRAY_RSN, TX_DT and OPER are mandatory and are checked in that order after TX_CD;
		// OPR_ID, read between them, is optional.
		String grayRsn = grayInfo.getChildValue("GRAY_RSN");// 灰名单原因
		if(StringUtils.isBlank(grayRsn)) {
			log.info(HiRRCMessageCode.GRAY_RSN_ISNULL,"GRAY_RSN is null");
			HiATCUtils.addMsg(ctx,HiRRCMessageCode.GRAY_RSN_ISNULL,new String[0]);
			grayInfo.setChildValue("MSG_CD",HiRRCMessageCode.GRAY_RSN_ISNULL);
			return 0;
		} 
		String txDt	= grayInfo.getChildValue("TX_DT");// 工作日期
		if(StringUtils.isBlank(txDt)) {
			log.info(HiRRCMessageCode.TX_DT_ISNULL,"tx_dt is null");
			HiATCUtils.addMsg(ctx,HiRRCMessageCode.TX_DT_ISNULL,new String[0]);
			grayInfo.setChildValue("MSG_CD",HiRRCMessageCode.TX_DT_ISNULL);
			return 0;
		}
		
		String oprId	= grayInfo.getChildValue("OPR_ID");// 操作员号
		if(StringUtils.isBlank(oprId)) 
			oprId = " ";
		
		String oper	= grayInfo.getChildValue("OPER");// 授权标记
		if(StringUtils.isBlank(oper)){
			log.info(HiRRCMessageCode.GRAY_OPER_ISNULL,"gray oper is null");
			HiATCUtils.addMsg(ctx, HiRRCMessageCode.GRAY_OPER_ISNULL, new String[0]);
			grayInfo.setChildValue("MSG_CD", HiRRCMessageCode.GRAY_OPER_ISNULL);
			return 0;
		}
		
		// IN_DT falls back to TX_DT only when absent, and a present but blank value is kept; the
		// fallback relies on TX_DT having been validated above.
		String inDt = grayInfo.getChildValue("IN_DT");
		if(inDt == null) {
			inDt = txDt;
		}
		
		HiDataBaseUtil dbUtil = ctx.getDataBaseUtil();
		
		// The 31 placeholders take the 31 array values below in column order. LST_STS is always
		// inserted as '0' and TM_SMP comes from SYSDATE. Adding a column means editing the column
		// list, the placeholders and the array together.
		String updUsrGray = "INSERT INTO RRCTGRAY(TX_JRN,JRN_SEQ,TX_TYP,PAY_USR_NO,PAY_AC_TYP,PAY_PSN_CRP_FLG,  PAY_PSN_CRP_NO,PAY_NAM,"
			+" STL_USR_NO,STL_AC_TYP,STL_PSN_CRP_FLG,  STL_PSN_CRP_NO,STL_NAM,"
			+" TX_AMT1,TX_AMT2,TX_AMT3,TX_AMT4, TX_AMT5,TX_AMT6,TX_AMT7,TX_AMT8,TX_AMT9,TX_AMT10,TX_CD,RRC_SUB_CD,TYPE,GRAY_RSN,"
			+"TX_DT,LST_STS,OPR_ID,OPER,IN_DT,TM_SMP) VALUES(?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,'0',?,?,?,TO_CHAR(SYSDATE,'YYYYMMDDHH24MISS'))";
		
		// The logged values follow the bind array's order, so a failed insert can be matched to
		// its input field by field.
		log.info("EXEC SQL:"+ updUsrGray+"]["+txJrn+"]["+txSeq+"]["+txTyp+"]["+payUsrNo+"]["+payAcTyp+"]["+payPsnCrpFlg+"]["+payPsnCrpNo+"]["+payNam+"]["+stlUsrNo+"]["+stlAcTyp+"]["+stlPsnCrpFlg+"]["+stlPsnCrpNo+"]["+stlNam+"]["+amt1Gray+"]["+amt2Gray+"]["+amt3Gray+"]["+amt4Gray+"]["+amt5Gray+"]["+amt6Gray+"]["+amt7Gray+"]["+amt8Gray+"]["+amt9Gray+"]["+amt10Gray+"]["+txCd+"]["+rrcSubCd+"]["+type+"]["+grayRsn+"]["+txDt+"]["+oprId+"]["+oper+"]["+inDt+"]");
		
		try {
			int ret = dbUtil.execUpdateBind(updUsrGray,new String[]{txJrn,txSeq,txTyp,payUsrNo,payAcTyp,payPsnCrpFlg,payPsnCrpNo,payNam,stlUsrNo,stlAcTyp,stlPsnCrpFlg,stlPsnCrpNo,stlNam,amt1Gray,amt2Gray,amt3Gray,amt4Gray,amt5Gray,amt6Gray,amt7Gray,amt8Gray,amt9Gray,amt10Gray,txCd,rrcSubCd,type,grayRsn,txDt,oprId,oper,inDt});
			// A zero update count and a HiException both end with ADD_GRAYLST_ERR; only the
			// exception path logs the exception itself.
			if(ret == 0) {
				log.info(HiRRCMessageCode.ADD_GRAYLST_ERR,"add graylist fail");
				HiATCUtils.addMsg(ctx,HiRRCMessageCode.ADD_GRAYLST_ERR,new String[0]);
				grayInfo.setChildValue("MSG_CD",HiRRCMessageCode.ADD_GRAYLST_ERR);
				return 0;
			}
		} catch (HiException e) {
			log.info(e, e);
			HiATCUtils.addMsg(ctx,HiRRCMessageCode.ADD_GRAYLST_ERR,new String[0]);
			grayInfo.setChildValue("MSG_CD",HiRRCMessageCode.ADD_GRAYLST_ERR);
			return 0;
		}
		
		// SUCC is written only after the row has been inserted, so any earlier return leaves an
		// error code in MSG_CD.
		grayInfo.setChildValue("MSG_CD",HiRRCMessageCode.SUCC);
		HiATCUtils.addMsg(ctx,HiRRCMessageCode.SUCC,new String[0]);
        return 0;
    }


}
