/*
 * Checks whether a request's amounts stay within the single-transaction limits configured for it,
 * reading all inputs from the INP_DAT node of the current message. Required fields are checked
 * first, then up to ten numbered amounts are collected with their total, and the limit rows
 * matching account type, transaction type, real-name flag, credit side and limit level are loaded.
 * Each amount and the total are compared with rows keyed by capital type plus business channel,
 * both for all channels and for the request's channel. The first limit breach returns false with
 * MSG_CD set; passing every check sets RRC_OPER to "0" and MSG_CD to the success code.
 */
package com.brinofen.rrc.atc;

import com.brinofen.atc.common.HiATCUtils;
import com.brinofen.atc.common.HiAmt;
import com.brinofen.database.HiDataBaseUtil;
import com.brinofen.exception.HiException;
import com.brinofen.hilog4j.HiLog;
import com.brinofen.hilog4j.Logger;
import com.brinofen.message.HiETF;
import com.brinofen.message.HiMessage;
import com.brinofen.message.HiMessageContext;
import com.brinofen.rrc.HiRRCConstants;
import com.brinofen.rrc.HiRRCMessageCode;
import com.brinofen.rrc.entity.HiRRCParam;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang.StringUtils;

/**
 * 支付业务依据交易条件判断是否超支付单笔限额
 * 
 *
 */
public class HiChkPyeSglLmt {

    /**
     * Returns true when no limit row matches or no limit is breached, and false when an input is
     * missing or a limit is breached; params is written only on the two true paths.
     */
    public static boolean ChkPyeSglLmt(HiMessageContext ctx, HiRRCParam params) throws HiException{

        HiMessage mess = ctx.getCurrentMsg();
        HiETF root = mess.getETFBody();
        Logger log = HiLog.getLogger(mess);

        // A missing INP_DAT is the one failure recorded through HiATCUtils.addMsg on the context,
        // since there is no node to write MSG_CD into.
        HiETF riskInfo = root.getChildNode("INP_DAT");
        if(riskInfo == null){
            log.info("220026", "INP_DAT is null");
            HiATCUtils.addMsg(ctx, "220026");
            return false;
        }

        String stlUsrNo = riskInfo.getChildValue("STL_USR_NO");
        // Only null is rejected here; an empty settlement user number passes, unlike the fields
        // below, which are checked with isBlank.
        if(stlUsrNo == null){
            log.info(HiRRCMessageCode.STL_USRNO_ISNULL, " stl user no is null");
            riskInfo.setChildValue("MSG_CD", HiRRCMessageCode.STL_USRNO_ISNULL);
            return false;
        }
        String acTyp = riskInfo.getChildValue("STL_AC_TYP");
        if(StringUtils.isBlank(acTyp)){
            log.info(HiRRCMessageCode.STL_AC_TYP_ISNULL, "stl ac_typ is null");
            riskInfo.setChildValue("MSG_CD", HiRRCMessageCode.STL_AC_TYP_ISNULL);
            return false;
        }
        String txTyp = riskInfo.getChildValue("TX_TYP");
        if(StringUtils.isBlank(txTyp)){
            log.info(HiRRCMessageCode.TX_TYP_ERR, "tx_typ is null");
            riskInfo.setChildValue("MSG_CD", HiRRCMessageCode.TX_TYP_ERR);
            return false;
        }
        String stlRealNmFlg = riskInfo.getChildValue("STL_REAL_NM_FLG");
        if(StringUtils.isBlank(stlRealNmFlg)){
            log.info(HiRRCMessageCode.STL_REALNM_FLG_ISNULL, "stl_read_nm_flg is null");
            riskInfo.setChildValue("MSG_CD", HiRRCMessageCode.STL_REALNM_FLG_ISNULL);
            return false;
        }
        String busCnl = riskInfo.getChildValue("BUS_CNL");
        if(StringUtils.isBlank(busCnl)){
            log.info(HiRRCMessageCode.BUS_CNL_ISNULL, "bus_cnl is null");
            riskInfo.setChildValue("MSG_CD", HiRRCMessageCode.BUS_CNL_ISNULL);
            return false;
        }

        String lmtLvl = riskInfo.getChildValue("LMT_LVL");
        if(StringUtils.isBlank(lmtLvl)){
            log.info(HiRRCMessageCode.LMT_LVL_ISNULL, "lmt_lvl is null");
            riskInfo.setChildValue("MSG_CD", HiRRCMessageCode.LMT_LVL_ISNULL);
            return false;
        }
        String stlCiNo = null;
        // The customer number is required only when LMT_LVL equals the IS_CI constant, ignoring
        // case; at other levels it is not read.
        if(lmtLvl.equalsIgnoreCase(HiRRCConstants.IS_CI)){
            stlCiNo = riskInfo.getChildValue("STL_CI_NO");
            if(StringUtils.isBlank(stlCiNo)){
                log.info(HiRRCMessageCode.STL_CINO_ISNULL, "stl_ci_no is null");
                riskInfo.setChildValue("MSG_CD", HiRRCMessageCode.STL_CINO_ISNULL);
                return false;
            }
        }
        String txAmt1 = riskInfo.getChildValue("TX_AMT1");
        String txAmt2 = riskInfo.getChildValue("TX_AMT2");
        String txAmt3 = riskInfo.getChildValue("TX_AMT3");
        String txAmt4 = riskInfo.getChildValue("TX_AMT4");
        String txAmt5 = riskInfo.getChildValue("TX_AMT5");
        String txAmt6 = riskInfo.getChildValue("TX_AMT6");
        String txAmt7 = riskInfo.getChildValue("TX_AMT7");
        String txAmt8 = riskInfo.getChildValue("TX_AMT8");
        String txAmt9 = riskInfo.getChildValue("TX_AMT9");
        String txAmt10 = riskInfo.getChildValue("TX_AMT10");

        // At least one of the ten amount slots must be non-blank; any mix of filled and empty
        // slots is accepted otherwise.
        if(StringUtils.isBlank(txAmt1) && StringUtils.isBlank(txAmt2) && StringUtils.isBlank(txAmt3) &&
           StringUtils.isBlank(txAmt4) && StringUtils.isBlank(txAmt5) && StringUtils.isBlank(txAmt6) &&
           StringUtils.isBlank(txAmt7) && StringUtils.isBlank(txAmt8) && StringUtils.isBlank(txAmt9) &&
           StringUtils.isBlank(txAmt10)){
            log.info(HiRRCMessageCode.INPUT_AMT_ISNULL, "input amt is null");
            riskInfo.setChildValue("MSG_CD", HiRRCMessageCode.INPUT_AMT_ISNULL);
            return false;
        }

        // capTyp lists the slot constants of the filled amounts in slot order, and txAmt maps each
        // to its parsed value; for example TX_AMT1=100 and TX_AMT3=50 give capTyp [AMT1, AMT3] and
        // a running total of 150.
        ArrayList<String> capTyp = new ArrayList<String>();
        Map<String, HiAmt> txAmt = new HashMap<String, HiAmt>();
        		HiAmt txAmtTot = new HiAmt(0);
        if(!StringUtils.isBlank(txAmt1)){

        	capTyp.add(HiRRCConstants.AMT1);
            txAmt.put(HiRRCConstants.AMT1, new HiAmt(txAmt1));
            // The total is taken from the value add returns, so the assignment back to txAmtTot is
            // what keeps the sum.
            txAmtTot = txAmtTot.add(new HiAmt(txAmt1));
        }
        if(!StringUtils.isBlank(txAmt2)){
        	capTyp.add(HiRRCConstants.AMT2);
            txAmt.put(HiRRCConstants.AMT2, new HiAmt(txAmt2));
            txAmtTot = txAmtTot.add(new HiAmt(txAmt2));
        }
        if(!StringUtils.isBlank(txAmt3)){
        	capTyp.add(HiRRCConstants.AMT3);
            txAmt.put(HiRRCConstants.AMT3, new HiAmt(txAmt3));
            txAmtTot = txAmtTot.add(new HiAmt(txAmt3));
        }
        if(!StringUtils.isBlank(txAmt4)){
        	capTyp.add(HiRRCConstants.AMT4);
            txAmt.put(HiRRCConstants.AMT4, new HiAmt(txAmt4));
            txAmtTot = txAmtTot.add(new HiAmt(txAmt4));
        }
        if(!StringUtils.isBlank(txAmt5)){
        	capTyp.add(HiRRCConstants.AMT5);
            txAmt.put(HiRRCConstants.AMT5, new HiAmt(txAmt5));
            txAmtTot = txAmtTot.add(new HiAmt(txAmt5));
        }
        if(!StringUtils.isBlank(txAmt6)){
        	capTyp.add(HiRRCConstants.AMT6);
            txAmt.put(HiRRCConstants.AMT6, new HiAmt(txAmt6));
            txAmtTot = txAmtTot.add(new HiAmt(txAmt6));
        }
        if(!StringUtils.isBlank(txAmt7)){
        	capTyp.add(HiRRCConstants.AMT7);
            txAmt.put(HiRRCConstants.AMT7, new HiAmt(txAmt7));
            txAmtTot = txAmtTot.add(new HiAmt(txAmt7));
        }
        if(!StringUtils.isBlank(txAmt8)){
        	capTyp.add(HiRRCConstants.AMT8);
            txAmt.put(HiRRCConstants.AMT8, new HiAmt(txAmt8));
            txAmtTot = txAmtTot.add(new HiAmt(txAmt8));
        }
        if(!StringUtils.isBlank(txAmt9)){
        	capTyp.add(HiRRCConstants.AMT9);
            txAmt.put(HiRRCConstants.AMT9, new HiAmt(txAmt9));
            txAmtTot = txAmtTot.add(new HiAmt(txAmt9));
        }
        if(!StringUtils.isBlank(txAmt10)){
            capTyp.add(HiRRCConstants.AMT10);
            txAmt.put(HiRRCConstants.AMT10, new HiAmt(txAmt10));
            txAmtTot = txAmtTot.add(new HiAmt(txAmt10));
        }

        // The total is stored under ALL_CAP_TYP and appended last, so the loop below also checks
        // it, after every individual slot.
        txAmt.put(HiRRCConstants.ALL_CAP_TYP, txAmtTot);
        capTyp.add(HiRRCConstants.ALL_CAP_TYP);

        HiDataBaseUtil dbUtil = ctx.getDataBaseUtil();

        Map<String, String> dftMaxLmtMap = new HashMap<String, String>();
        Map<String, String> dftMinLmtMap = new HashMap<String, String>();
        String dftCapTyp = null;
        String dftBusCnl = null;

        // The credit side is fixed to 'C' in the query; the four bound values must stay in the
        // same order as the placeholders.
        String qryDftLmt = "SELECT * FROM RRCTPYLM WHERE AC_TYP = ? AND TX_TYP = ? AND REAL_NM_FLG = ? AND DC_PTY_FLG = 'C' AND LMT_LVL = ?";
        log.info("EXEC SQL=" + qryDftLmt + "][" + acTyp + "][" + txTyp + "][" + stlRealNmFlg + "][" + lmtLvl + "]");

        List<?> dftLst = dbUtil.execQueryBind(qryDftLmt, new String[]{acTyp, txTyp, stlRealNmFlg, lmtLvl});
        // With no matching limit rows nothing is configured, so the request passes with the
        // success code.
        if(dftLst.size() == 0){
            params.setRRC_OPER("0");
            riskInfo.setChildValue("MSG_CD", HiRRCMessageCode.SUCC);
            return true;
        }
        // Each row is keyed by CAP_TYP and BUS_CNL joined with no separator; a later row with the
        // same joined key overwrites an earlier one, and a null column becomes the text "null" in
        // the key.
        for(int i = 0;i < dftLst.size();i++){

            dftCapTyp = (String)((Map<?, ?>) dftLst.get(i)).get("CAP_TYP");
            dftBusCnl = (String)((Map<?, ?>) dftLst.get(i)).get("BUS_CNL");
            String maxAmt = (String)((Map<?, ?>) dftLst.get(i)).get("MAX_TX_AMT");
            String minAmt = (String)((Map<?, ?>) dftLst.get(i)).get("MIN_TX_AMT");

            dftMaxLmtMap.put(dftCapTyp + dftBusCnl, maxAmt);
            dftMinLmtMap.put(dftCapTyp + dftBusCnl, minAmt);
        }

        // Both maps are filled from the same rows, so they share keys. A row is checked only when
        // it has a maximum, and against its minimum only when that is set too.
        if(dftMaxLmtMap.get(HiRRCConstants.ALL_CAP_TYP+ HiRRCConstants.ALL_BUS_CNL) != null){
        	// The total is compared with the row for all capital types and all channels; for
        	// example a maximum of 1000 and a total of 1200 give STL_AMT_OUT_HIGH, and a high
        	// result returns before the minimum is looked at.
        	if(txAmt.get(HiRRCConstants.ALL_CAP_TYP).compareTo(new HiAmt(dftMaxLmtMap.get(HiRRCConstants.ALL_CAP_TYP+ HiRRCConstants.ALL_BUS_CNL))) > 0){
                log.info(HiRRCMessageCode.STL_AMT_OUT_HIGH, "*+* single stl amt over high");
                riskInfo.setChildValue("MSG_CD", HiRRCMessageCode.STL_AMT_OUT_HIGH);
                return false;
            }else if (dftMinLmtMap.get(HiRRCConstants.ALL_CAP_TYP+ HiRRCConstants.ALL_BUS_CNL) != null && txAmt.get(HiRRCConstants.ALL_CAP_TYP).compareTo(new HiAmt(dftMinLmtMap.get(HiRRCConstants.ALL_CAP_TYP+ HiRRCConstants.ALL_BUS_CNL))) < 0) {
                log.info(HiRRCMessageCode.STL_AMT_OUT_LOW, "*+* single stl amt over low");
                riskInfo.setChildValue("MSG_CD", HiRRCMessageCode.STL_AMT_OUT_LOW);
                return false;
			}
        }

        // Same check on the total, but against the row for all capital types and the request's own
        // channel.
        if (dftMaxLmtMap.get(HiRRCConstants.ALL_CAP_TYP + busCnl) != null) {

        	if(txAmt.get(HiRRCConstants.ALL_CAP_TYP).compareTo(new HiAmt(dftMaxLmtMap.get(HiRRCConstants.ALL_CAP_TYP+ busCnl))) > 0){
                log.info(HiRRCMessageCode.STL_AMT_OUT_HIGH, "*+a single stl amt over high");
                riskInfo.setChildValue("MSG_CD", HiRRCMessageCode.STL_AMT_OUT_HIGH);
                return false;
            }else if (dftMinLmtMap.get(HiRRCConstants.ALL_CAP_TYP+ busCnl) != null && txAmt.get(HiRRCConstants.ALL_CAP_TYP).compareTo(new HiAmt(dftMinLmtMap.get(HiRRCConstants.ALL_CAP_TYP+ busCnl))) < 0) {
                log.info(HiRRCMessageCode.STL_AMT_OUT_LOW, "*+a single stl amt over low");
                riskInfo.setChildValue("MSG_CD", HiRRCMessageCode.STL_AMT_OUT_LOW);
                return false;
			}
        }

        // Each filled slot, then the total, is checked first against its all-channel row and then
        // against its row for the request's channel, and the first breach returns.
        for(int k = 0;k < capTyp.size();k++){

            String amtMaxStr = dftMaxLmtMap.get(capTyp.get(k) + HiRRCConstants.ALL_BUS_CNL);
            String amtMinStr = dftMinLmtMap.get(capTyp.get(k) + HiRRCConstants.ALL_BUS_CNL);
            // Here the limit applies when either bound is present, and each bound is compared
            // only when it is set.
            if(amtMaxStr != null || amtMinStr != null){
                HiAmt cfgMaxAmt = amtMaxStr == null ? null : new HiAmt(amtMaxStr);
                HiAmt cfgMinAmt = amtMinStr == null ? null : new HiAmt(amtMinStr);
                // This is non-null, because every entry in capTyp was also put into txAmt.
                HiAmt stlTxAmt = txAmt.get(capTyp.get(k));

                //判断交易额是否超过配置的该能维度的最大值
                if(cfgMaxAmt != null && stlTxAmt.compareTo(cfgMaxAmt) > 0){
                    log.info(HiRRCMessageCode.STL_AMT_OUT_HIGH, "a+* single stl amt over high limit");
                    riskInfo.setChildValue("MSG_CD", HiRRCMessageCode.STL_AMT_OUT_HIGH);
                    return false;
                }else if(cfgMinAmt != null && stlTxAmt.compareTo(cfgMinAmt) < 0){//判断交易额是否低于配置的该能维度的最小值
                    log.info(HiRRCMessageCode.STL_AMT_OUT_LOW, "a+* single stl amt over low limit");
                    riskInfo.setChildValue("MSG_CD", HiRRCMessageCode.STL_AMT_OUT_LOW);
                    return false;
                }
            }

            String amtMaxStr1 = dftMaxLmtMap.get(capTyp.get(k) + busCnl);
            String amtMinStr1 = dftMinLmtMap.get(capTyp.get(k) + busCnl);
            // Unlike the all-channel check above, a channel-specific row is applied only when both
            // bounds are set; a row with maximum 500 and no minimum is skipped entirely.
            if(amtMaxStr1 != null && amtMinStr1 != null){
                HiAmt cfgMaxAmt = new HiAmt(amtMaxStr1);
                HiAmt cfgMinAmt = new HiAmt(amtMinStr1);
                HiAmt stlTxAmt = txAmt.get(capTyp.get(k));

                // The maximum is compared first, so an amount above it reports STL_AMT_OUT_HIGH
                // even when the configured minimum is larger than the maximum.
                if(stlTxAmt.compareTo(cfgMaxAmt) > 0){
                    log.info(HiRRCMessageCode.STL_AMT_OUT_HIGH, "a+a single stl amt over high limit");
                    riskInfo.setChildValue("MSG_CD", HiRRCMessageCode.STL_AMT_OUT_HIGH);
                    return false;
                }else if(stlTxAmt.compareTo(cfgMinAmt) < 0){
                    log.info(HiRRCMessageCode.STL_AMT_OUT_LOW, "a+a single stl amt over low limit");
                    riskInfo.setChildValue("MSG_CD", HiRRCMessageCode.STL_AMT_OUT_LOW);
                    return false;
                }
            }
        }

        // Reached only when every applicable row has been checked without a breach, giving the
        // same result as when no rows match.
        params.setRRC_OPER("0");
        riskInfo.setChildValue("MSG_CD", HiRRCMessageCode.SUCC);
        return true;
    }

}
