/*
 * Follows the same pattern at monthly granularity. It sums up to three INP_DAT amounts and folds
 * them into one row per payer user, settlement user, transaction type and month, inserting the row
 * with count 1 or adding to its amount and raising its count. Account types and channel are not
 * part of this key, so transactions that differ only in those share one monthly row. The outcome
 * is reported through the message code added to the context, and 0 is returned on every path.
 */
package com.brinofen.rrc.atc;

import com.brinofen.atc.common.HiATCUtils;
import com.brinofen.atc.common.HiAmt;
import com.brinofen.atc.common.HiArgUtils;
import com.brinofen.database.HiDataBaseUtil;
import com.brinofen.exception.HiException;
import com.brinofen.hilib.HiATLParam;
import com.brinofen.hilog4j.HiLog;
import com.brinofen.hilog4j.Logger;
import com.brinofen.message.HiETF;
import com.brinofen.message.HiMessage;
import com.brinofen.message.HiMessageContext;
import com.brinofen.rrc.HiRRCMessageCode;

import java.util.List;
import java.util.Map;

import org.apache.commons.lang.StringUtils;
import org.apache.commons.lang.math.NumberUtils;

public class HiCmlBothMonStatistic {
    /**
     * As with the daily update, callers read the added code (STAT_INPUT_ISNULL, BOTH_MON_ADD_FAIL,
     * BOTH_MON_UPD_FAIL or SUCC), never the return value.
     */
    public int UpdateBothMonthStatistic(HiATLParam argsMap, HiMessageContext ctx) throws HiException {
        HiMessage mess = ctx.getCurrentMsg();
        Logger log = HiLog.getLogger(mess);
        HiETF   root = mess.getETFBody();
        HiDataBaseUtil dbUtil = ctx.getDataBaseUtil();
        HiETF inpDat = root.getChildNode("INP_DAT");
        HiATCUtils.getOutputData(ctx);

        if (inpDat == null) {
            log.info(HiRRCMessageCode.STAT_INPUT_ISNULL, "statistic input is null");
            HiATCUtils.addMsg(ctx, HiRRCMessageCode.STAT_INPUT_ISNULL);
            return 0;
        }
        String payUsrNo = HiArgUtils.getStringNotNull(inpDat, "PAY_USR_NO");
        String stlUsrNo = HiArgUtils.getStringNotNull(inpDat, "STL_USR_NO");
        String txAmt1 = inpDat.getChildValue("TX_AMT1");
        String txAmt2 = inpDat.getChildValue("TX_AMT2");
        String txAmt3 = inpDat.getChildValue("TX_AMT3");
        HiAmt totAmt = new HiAmt(0);
        // Blank amounts contribute nothing, and a call with all three blank still counts as one
        // transaction with amount 0.
        if (!StringUtils.isBlank(txAmt1)) {
            totAmt = totAmt.add(new HiAmt(txAmt1));
        }
        if (!StringUtils.isBlank(txAmt2)) {
            totAmt = totAmt.add(new HiAmt(txAmt2));
        }
        if (!StringUtils.isBlank(txAmt3)) {
            totAmt = totAmt.add(new HiAmt(txAmt3));
        }

        String txDt = HiArgUtils.getStringNotNull(inpDat, "TX_DT");
        // The month is the first six characters of TX_DT, so a YYYYMMDD value yields YYYYMM. A
        // TX_DT shorter than six characters makes substring throw StringIndexOutOfBoundsException.
        String txMth = txDt.substring(0,6);
        String txTyp = HiArgUtils.getStringNotNull(inpDat, "TX_TYP");

        String qryMlyTot = "SELECT * FROM RRCTTXMO WHERE PAY_USR_NO = ? AND STL_USR_NO = ? AND TX_TYP = ? AND TOT_MONTH = ?";
        // Four keys select the row, and the update's WHERE clause repeats them in the same roles
        // so it changes the row read here. Only the first result is used.
        List<?> lst = dbUtil.execQueryBind(qryMlyTot, new String[]{payUsrNo, stlUsrNo, txTyp, txMth});

        if (0 == lst.size()) {
            // Positional insert in table column order: the four key values, the amount total, a
            // starting count of "1", then the current database time as timestamp.
            String addMlyTot = "INSERT INTO RRCTTXMO VALUES(?,?,?,?,?,?,TO_CHAR(SYSDATE, 'YYYYMMDDHH24MISS'))";
            int ret = dbUtil.execUpdateBind(addMlyTot, new String[]{payUsrNo, stlUsrNo, txTyp, txMth, totAmt.toString(),"1"});
            if (0 == ret) {
                log.info(HiRRCMessageCode.BOTH_MON_ADD_FAIL, "insert both side month total record fail");
                HiATCUtils.addMsg(ctx, HiRRCMessageCode.BOTH_MON_ADD_FAIL);
                return 0;
            }
        } else {
            String mlyAmt = (String)((Map<?, ?>)lst.get(0)).get("MLY_TOT_AMT");
            String mlyVol = (String)((Map<?, ?>)lst.get(0)).get("MLY_TOT_VOL");
            // Adds the stored MLY_TOT_AMT to this call's total. A stored count that is null or
            // non-numeric becomes 0 under NumberUtils.toInt and is therefore rewritten as 1.
            totAmt = totAmt.add(new HiAmt(mlyAmt));
            mlyVol = String.valueOf(NumberUtils.toInt(mlyVol) + 1);
            String updMlyTot = "UPDATE RRCTTXMO SET MLY_TOT_AMT = ?, MLY_TOT_VOL = ?, TM_SMP = TO_CHAR(SYSDATE, 'YYYYMMDDHH24MISS') WHERE PAY_USR_NO = ? AND STL_USR_NO = ? AND TX_TYP = ? AND " +
                                                        "TOT_MONTH = ?";
            int ret = dbUtil.execUpdateBind(updMlyTot, new String[]{totAmt.toString(), mlyVol, payUsrNo, stlUsrNo, txTyp, txMth});
            // Zero rows affected counts as failure and returns before SUCC is recorded.
            if (0 == ret) {
                log.info(HiRRCMessageCode.BOTH_MON_UPD_FAIL, "update both side month total record fail");
                HiATCUtils.addMsg(ctx, HiRRCMessageCode.BOTH_MON_UPD_FAIL);
                return 0;
            }
        }
        HiATCUtils.addMsg(ctx, HiRRCMessageCode.SUCC);
        return 0;
    }

}
