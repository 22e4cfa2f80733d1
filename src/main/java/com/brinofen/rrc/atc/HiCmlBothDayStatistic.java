/*
 * Keeps a running per-day total of amount and transaction count for one payer/settlement pairing,
 * taken from the INP_DAT node of the current message. Up to three amount fields are summed. One
 * row is then either created with a count of 1 or updated by adding the sum and raising its count
 * by one; the row is keyed by payer and settlement user, their account types, transaction type,
 * day and channel. The outcome is signalled only by the message code added to the context, since 0
 * is returned on every path, failures included.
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

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang.StringUtils;
import org.apache.commons.lang.math.NumberUtils;

/**
 * 交易双边日统计
 */
public class HiCmlBothDayStatistic {
    /**
     * Callers must read the added message code, not the return value, to tell SUCC from
     * STAT_INPUT_ISNULL, BOTH_DAY_ADD_FAIL or BOTH_DAY_UPD_FAIL.
     */
    public int UpdateBothDayStatistic(HiATLParam argsMap, HiMessageContext ctx) throws HiException {
        HiMessage mess = ctx.getCurrentMsg();
        Logger log = HiLog.getLogger(mess);
        HiETF   root = mess.getETFBody();
        HiDataBaseUtil dbUtil = ctx.getDataBaseUtil();
        HiETF inpDat = root.getChildNode("INP_DAT");
        HiATCUtils.getOutputData(ctx);

        // Without an INP_DAT node nothing is written and only the input-null code is recorded.
        if (inpDat == null) {
            log.info(HiRRCMessageCode.STAT_INPUT_ISNULL, "statistic input is null");
            HiATCUtils.addMsg(ctx, HiRRCMessageCode.STAT_INPUT_ISNULL);
            return 0;
        }

        String payUsrNo = HiArgUtils.getStringNotNull(inpDat, "PAY_USR_NO");
        String stlUsrNo = HiArgUtils.getStringNotNull(inpDat, "STL_USR_NO");
        String payAcTyp = HiArgUtils.getStringNotNull(inpDat, "PAY_AC_TYP");
        String stlAcTyp = HiArgUtils.getStringNotNull(inpDat, "STL_AC_TYP");
        String busCnl = HiArgUtils.getStringNotNull(inpDat, "BUS_CNL");
        String txAmt1 = inpDat.getChildValue("TX_AMT1");
        String txAmt2 = inpDat.getChildValue("TX_AMT2");
        String txAmt3 = inpDat.getChildValue("TX_AMT3");
        HiAmt totAmt = new HiAmt(0);
        Map<String, String> txAmtMap = new HashMap<String, String>();
        List<String> capLst = new ArrayList<String>();
        // Blank or absent amounts are skipped rather than parsed. With TX_AMT1 = 10, TX_AMT2 blank
        // and TX_AMT3 = 5 the total is 15. If all three are blank the total stays 0, yet the count
        // still rises by one.
        if (!StringUtils.isBlank(txAmt1)) {
            txAmtMap.put("1", txAmt1);
            totAmt = totAmt.add(new HiAmt(txAmt1));
            capLst.add("1");
        }
        if (!StringUtils.isBlank(txAmt2)) {
            txAmtMap.put("2", txAmt2);
            totAmt = totAmt.add(new HiAmt(txAmt2));
            capLst.add("2");
        }
        if (!StringUtils.isBlank(txAmt3)) {
            txAmtMap.put("3", txAmt3);
            totAmt = totAmt.add(new HiAmt(txAmt3));
            capLst.add("3");
        }
        String txDt = HiArgUtils.getStringNotNull(inpDat, "TX_DT");
        String txTyp = HiArgUtils.getStringNotNull(inpDat, "TX_TYP");
        String qryDlyTot = "select * from rrcttxdy where pay_usr_no = ? and pay_ac_typ = ? and stl_usr_no = ? and stl_ac_typ = ? and tx_typ = ? and tot_day = ? and bus_cnl = ? ";
        // These seven bind values, in this order, form the row key. The insert and the update
        // below use the same set, so they act on the row looked up here. Only the first returned
        // row is used.
        List<?> lst = dbUtil.execQueryBind(qryDlyTot, new String[]{payUsrNo, payAcTyp, stlUsrNo, stlAcTyp, txTyp, txDt, busCnl});
        if (0 == lst.size()) {
	            // The positional insert relies on the table's column order: the seven key values,
	            // then the amount total, a starting count of "1", and the current database time as
	            // timestamp.
	            String addDlyTot = "INSERT INTO RRCTTXDY VALUES(?,?,?,?,?,?,?,?,?,TO_CHAR(SYSDATE, 'YYYYMMDDHH24MISS'))";
	            int ret = dbUtil.execUpdateBind(addDlyTot, new String[]{payUsrNo, payAcTyp, stlUsrNo, stlAcTyp, txTyp, txDt, busCnl, totAmt.toString(), "1"});
	            // An affected-row count of 0 is treated as failure and returns before the success
	            // code is added.
	            if(0 == ret) {
	                log.info(HiRRCMessageCode.BOTH_DAY_ADD_FAIL, "insert both side day total record fail");
	                HiATCUtils.addMsg(ctx, HiRRCMessageCode.BOTH_DAY_ADD_FAIL);
	                return 0;
	            }
        } else {
            String dlyAmt = (String)((Map<?, ?>)lst.get(0)).get("DLY_TOT_AMT");
            String dlyVol = (String)((Map<?, ?>)lst.get(0)).get("DLY_TOT_VOL");
            // Existing totals are accumulated: a stored DLY_TOT_AMT of 100 plus this call's 15
            // writes 115, and a DLY_TOT_VOL of "4" becomes "5".
            totAmt = totAmt.add(new HiAmt(dlyAmt));
            // NumberUtils.toInt yields 0 for a null or non-numeric stored count, so such a count
            // is rewritten as 1.
            dlyVol = String.valueOf(NumberUtils.toInt(dlyVol) + 1);
            String updDlyTot = "UPDATE RRCTTXDY SET DLY_TOT_AMT = ?, DLY_TOT_VOL = ?, TM_SMP = TO_CHAR(SYSDATE, 'YYYYMMDDHH24MISS') WHERE PAY_USR_NO = ? AND PAY_AC_TYP = ? AND STL_USR_NO = ? AND STL_AC_TYP = ? AND TX_TYP = ? AND " +
                                        "TOT_DAY = ? AND BUS_CNL = ?";
            int ret = dbUtil.execUpdateBind(updDlyTot, new String[]{totAmt.toString(), dlyVol, payUsrNo, payAcTyp, stlUsrNo, stlAcTyp, txTyp, txDt, busCnl});
            if(0 == ret) {
                log.info(HiRRCMessageCode.BOTH_DAY_UPD_FAIL, "update both side day total record fail");
                HiATCUtils.addMsg(ctx, HiRRCMessageCode.BOTH_DAY_UPD_FAIL);
                return 0;
            }
        }
        HiATCUtils.addMsg(ctx, HiRRCMessageCode.SUCC);
        return 0;
    }
}
