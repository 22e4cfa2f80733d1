/*
 * Checks whether debiting the input amounts would drop a paying user's balance below the
 * configured minimum. ChkAcMinBalLmt reads the payer number, account type, real-name flag and up
 * to ten amounts from INP_DAT. It fetches per-slot balances through HiQryAccountBalInfo and the
 * RRCTBLLM limit rows matching the account type and flag, then tests each amount in slot order.
 * Results go back into INP_DAT as MSG_CD, plus MIN_BAL_LMT on a breach. The method returns false
 * only for blank required input, and it sets RRC_OPER to "0" only when no amount breaches its
 * limit.
 */
package com.brinofen.rrc.atc;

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
 * ClassName: HiChkAcMinBalLmt <br/>
 * Function: 账户最低余额风控检查. <br/>
 *
 */
public class HiChkAcMinBalLmt {

    public static boolean ChkAcMinBalLmt(HiMessageContext ctx,
            HiRRCParam params) throws HiException {
        HiMessage mess = ctx.getCurrentMsg();
        HiETF root = mess.getETFBody();
        Logger log = HiLog.getLogger(mess);
        HiETF riskInfo = root.getChildNode("INP_DAT");
        String payUsrNo = riskInfo.getChildValue("PAY_USR_NO");
        // The payer's fields are checked in order: user number, then account type, then real-name
        // flag. The first blank one sets its own code in MSG_CD and returns false before the
        // database is touched.
        if (StringUtils.isBlank(payUsrNo)) {
            log.info(HiRRCMessageCode.PAY_USRNO_ISNULL, "PAY_USR_NO IS NULL");
            riskInfo.setChildValue("MSG_CD", HiRRCMessageCode.PAY_USRNO_ISNULL);
            return false;
        }

        String acTyp = riskInfo.getChildValue("PAY_AC_TYP");
        if (StringUtils.isBlank(acTyp)) {
            log.info(HiRRCMessageCode.PAY_AC_TYP_ISNULL, "PAY_AC_TYP IS NULL");
            riskInfo.setChildValue("MSG_CD", HiRRCMessageCode.PAY_AC_TYP_ISNULL);
            return false;
        }

        String payRealNmFlg = riskInfo.getChildValue("PAY_REAL_NM_FLG");

        if (StringUtils.isBlank(payRealNmFlg)) {
            log.info(HiRRCMessageCode.PAY_REALNM_FLG_ISNULL,
                    "payRealNmFlg is null");
            riskInfo.setChildValue("MSG_CD",
                    HiRRCMessageCode.PAY_REALNM_FLG_ISNULL);
            return false;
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

        // This rejection needs all ten slots to be blank; any single present amount lets the check
        // proceed.
        if ((StringUtils.isBlank(txAmt1)) && (StringUtils.isBlank(txAmt2))
                && (StringUtils.isBlank(txAmt3))
                && (StringUtils.isBlank(txAmt4))
                && (StringUtils.isBlank(txAmt5))
                && (StringUtils.isBlank(txAmt6))
                && (StringUtils.isBlank(txAmt7))
                && (StringUtils.isBlank(txAmt8))
                && (StringUtils.isBlank(txAmt9))
                && (StringUtils.isBlank(txAmt10))) {
            log.info(HiRRCMessageCode.INPUT_AMT_ISNULL, "input amt is null");
            riskInfo.setChildValue("MSG_CD", HiRRCMessageCode.INPUT_AMT_ISNULL);
            return false;
        }

        // capTyp keeps AMT1..AMT10 in ascending order, skipping blank ones.
        ArrayList<String> capTyp = new ArrayList<String>();
        // txAmt maps each present slot constant to its parsed amount. The same constants key the
        // balance map and are compared with the CAP_TYP column of the limit rows.
        Map<String, HiAmt> txAmt = new HashMap<String, HiAmt>();

        if (!StringUtils.isBlank(txAmt1)) {
            capTyp.add(HiRRCConstants.AMT1);
            txAmt.put(HiRRCConstants.AMT1, new HiAmt(txAmt1));
        }

        if (!StringUtils.isBlank(txAmt2)) {
            capTyp.add(HiRRCConstants.AMT2);
            txAmt.put(HiRRCConstants.AMT2, new HiAmt(txAmt2));
        }

        if (!StringUtils.isBlank(txAmt3)) {
            capTyp.add(HiRRCConstants.AMT3);
            txAmt.put(HiRRCConstants.AMT3, new HiAmt(txAmt3));
        }

        if (!StringUtils.isBlank(txAmt4)) {
            capTyp.add(HiRRCConstants.AMT4);
            txAmt.put(HiRRCConstants.AMT4, new HiAmt(txAmt4));
        }

        if (!StringUtils.isBlank(txAmt5)) {
            capTyp.add(HiRRCConstants.AMT5);
            txAmt.put(HiRRCConstants.AMT5, new HiAmt(txAmt5));
        }

        if (!StringUtils.isBlank(txAmt6)) {
            capTyp.add(HiRRCConstants.AMT6);
            txAmt.put(HiRRCConstants.AMT6, new HiAmt(txAmt6));
        }

        if (!StringUtils.isBlank(txAmt7)) {
            capTyp.add(HiRRCConstants.AMT7);
            txAmt.put(HiRRCConstants.AMT7, new HiAmt(txAmt7));
        }

        if (!StringUtils.isBlank(txAmt8)) {
            capTyp.add(HiRRCConstants.AMT8);
            txAmt.put(HiRRCConstants.AMT8, new HiAmt(txAmt8));
        }

        if (!StringUtils.isBlank(txAmt9)) {
            capTyp.add(HiRRCConstants.AMT9);
            txAmt.put(HiRRCConstants.AMT9, new HiAmt(txAmt9));
        }

        if (!StringUtils.isBlank(txAmt10)) {
            capTyp.add(HiRRCConstants.AMT10);
            txAmt.put(HiRRCConstants.AMT10, new HiAmt(txAmt10));
        }

        HiDataBaseUtil dbUtil = ctx.getDataBaseUtil();
        // Balances are keyed by the AMT constants. A null map is tolerated by the loop below.
        HashMap<String, String> capBalMap = HiQryAccountBalInfo
                .QryAccountBalInfo(dbUtil, log, payUsrNo);
        // 获取最低余额限制
        String qryBalAmt = "SELECT * FROM RRCTBLLM WHERE AC_TYP = ? AND REAL_NM_FLG = ?";
        // The limit rows are fetched once for the payer's account type and flag and shared by
        // every amount.
        List<?> balAmt = dbUtil.execQueryBind(qryBalAmt, new String[] {
                acTyp, payRealNmFlg });

        // 与余额比较，若入账后低于该余额限制，则返回风控对应错误码
        for (int i = 0; i < capTyp.size(); i++) {

            // A slot with no balance entry, or a null map, is treated as a zero balance. An amount
            // of 50 then leaves -50, which is below any limit of 0 or more.
            String balStr = "0";
            if ((capBalMap != null) && (capBalMap.get(capTyp.get(i)) != null)) {
                balStr = capBalMap.get(capTyp.get(i));
            }

            // The amount is taken from the balance, and the rest is compared with the limit.
            // Example: balance 120, amount 50 gives 70, which is below a limit of 100 and so is
            // reported.
            HiAmt amt1 = new HiAmt(balStr)
                    .sub(new HiAmt[] { txAmt.get(capTyp.get(i)) });

            Map<String, String> lmtMap = null;
            // The limit row is the one of the amount's capital type, else a '*' row. Amounts
            // with no such row, or rows with a null MIN_BAL_LMT, are not checked.
            for (int j = 0; (balAmt != null) && (j < balAmt.size()); j++) {
                // With several rows of the same CAP_TYP, the last one wins. A '*' row is taken
                // only while nothing is chosen, so the first '*' row is used only when no exact
                // match exists.
                Object lmtCapTyp = ((Map) balAmt.get(j)).get("CAP_TYP");
                if (capTyp.get(i).equals(lmtCapTyp) || ((lmtMap == null) && "*".equals(lmtCapTyp))) {
                    lmtMap = (Map) balAmt.get(j);
                }
            }
            if ((lmtMap != null) && (lmtMap.get("MIN_BAL_LMT") != null)) {
                // The limit is read from the chosen row as stored and parsed into an amount for
                // the comparison.
                HiAmt amt2 = new HiAmt(lmtMap.get("MIN_BAL_LMT"));

                // The comparison is strict, so a rest equal to the limit passes.
                if ((amt1 != null) && (amt1.compareTo(amt2) < 0)) {
                    // The first amount that falls below its limit ends the method, so later slots
                    // go unchecked. MSG_CD and MIN_BAL_LMT refer only to that amount, and RRC_OPER
                    // stays unchanged although true is returned.
                    log.info(HiRRCMessageCode.BAL_OUT_MIN_LMT,
                            "ac min balance over limit");
                    riskInfo.setChildValue("MSG_CD",
                            HiRRCMessageCode.BAL_OUT_MIN_LMT);
                    riskInfo.setChildValue("MIN_BAL_LMT",
                            lmtMap.get("MIN_BAL_LMT"));
                    return true;
                }
            }
        }

        // This is reached only when no amount fell below a limit, which also covers the case where
        // no row or MIN_BAL_LMT value applied to any amount.
        params.setRRC_OPER("0");
        riskInfo.setChildValue("MSG_CD", HiRRCMessageCode.SUCC);
        return true;
    }
}
