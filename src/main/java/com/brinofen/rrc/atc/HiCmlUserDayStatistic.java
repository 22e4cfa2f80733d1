/*
 * Adds one transaction to per-user daily totals in the RRCTURDY table, split by capital type.
 * UpdateUserDayStatistic reads the INP_DAT node and checks its required fields. It collects each
 * TX_AMTn slot that holds a positive amount, and negates amount and count for a reversal. TOT_FLG
 * picks the pay side, the settlement side or both. For TX_TYP "01" the collections first go to
 * HiCmlUserDayUnlimte.updUnlimitedStatisitic. updateUserDayTot then inserts or adds to the row for
 * each capital type, and every result is reported through HiATCUtils.addMsg rather than the return
 * value.
 */
package com.brinofen.rrc.atc;

import com.brinofen.atc.common.HiATCUtils;
import com.brinofen.atc.common.HiAmt;
import com.brinofen.database.HiDataBaseUtil;
import com.brinofen.exception.HiException;
import com.brinofen.hilib.HiATLParam;
import com.brinofen.hilog4j.HiLog;
import com.brinofen.hilog4j.Logger;
import com.brinofen.message.HiETF;
import com.brinofen.message.HiMessage;
import com.brinofen.message.HiMessageContext;
import com.brinofen.rrc.HiRRCConstants;
import com.brinofen.rrc.HiRRCMessageCode;
import com.brinofen.rrc.entity.HiRRCUrDy;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang.StringUtils;
import org.apache.commons.lang.math.NumberUtils;

public class HiCmlUserDayStatistic {
    /**
     * Returns 0 on every path; success or failure reaches the caller only as the message code
     * added to ctx. Checks run in a fixed order (INP_DAT, RSV_FLG, TX_DT, TX_TYP, BUS_CNL), and
     * the first missing field ends the call before anything is written.
     */
    public static int UpdateUserDayStatistic(HiATLParam argsMap,
            HiMessageContext ctx) throws HiException {
        HiMessage mess = ctx.getCurrentMsg();
        Logger log = HiLog.getLogger(mess);
        HiETF root = mess.getETFBody();
        HiDataBaseUtil dbUtil = ctx.getDataBaseUtil();
        HiETF inpDat = root.getChildNode("INP_DAT");
        // outDat is used only as an argument to the unlimited statistic call below.
        HiETF outDat = HiATCUtils.getOutputData(ctx);

        if (inpDat == null) {
            log.info(HiRRCMessageCode.STAT_INPUT_ISNULL,
                    "statistic input is null");
            HiATCUtils.addMsg(ctx, HiRRCMessageCode.STAT_INPUT_ISNULL);
            return 0;
        }

        // The party fields are not checked here but inside the loop, per TOT_FLG, so missing party
        // data is only caught when at least one capital type is being recorded.
        String payUsrNo = inpDat.getChildValue("PAY_USR_NO");
        String payAcTyp = inpDat.getChildValue("PAY_AC_TYP");
        String payCiNo = inpDat.getChildValue("PAY_CI_NO");
        String stlUsrNo = inpDat.getChildValue("STL_USR_NO");
        String stlAcTyp = inpDat.getChildValue("STL_AC_TYP");
        String stlCiNo = inpDat.getChildValue("STL_CI_NO");
        String rsvFlg = inpDat.getChildValue("RSV_FLG");
        if (StringUtils.isBlank(rsvFlg)) {
            log.info(HiRRCMessageCode.RSV_FLG_ISNULL, "RSV_FLG is null");
            HiATCUtils.addMsg(ctx, HiRRCMessageCode.RSV_FLG_ISNULL);
            return 0;
        }
        String txAmt1 = inpDat.getChildValue("TX_AMT1");
        String txAmt2 = inpDat.getChildValue("TX_AMT2");
        String txAmt3 = inpDat.getChildValue("TX_AMT3");
        String txAmt4 = inpDat.getChildValue("TX_AMT4");
        String txAmt5 = inpDat.getChildValue("TX_AMT5");
        String txAmt6 = inpDat.getChildValue("TX_AMT6");
        String txAmt7 = inpDat.getChildValue("TX_AMT7");
        String txAmt8 = inpDat.getChildValue("TX_AMT8");
        String txAmt9 = inpDat.getChildValue("TX_AMT9");
        String txAmt10 = inpDat.getChildValue("TX_AMT10");
        // AMT_FLG names the one slot whose count is increased; every other collected slot carries
        // a count of "0".
        String amtFlg = inpDat.getChildValue("AMT_FLG");

        // TOT_FLG chooses the side: "0" pay only, "1" settlement only, "2" both; any other value
        // is rejected inside the loop.
        String totFlg = inpDat.getChildValue("TOT_FLG");
        String txDt = inpDat.getChildValue("TX_DT");

        if (StringUtils.isBlank(txDt)) {
            log.info(HiRRCMessageCode.TX_DT_ISNULL, "TX_DT is null");
            HiATCUtils.addMsg(ctx, HiRRCMessageCode.TX_DT_ISNULL);
            return 0;
        }
        String txTyp = inpDat.getChildValue("TX_TYP");
        if (StringUtils.isBlank(txTyp)) {
            log.info(HiRRCMessageCode.TX_TYP_ERR, "TX_TYP is null");
            HiATCUtils.addMsg(ctx, HiRRCMessageCode.TX_TYP_ERR);
            return 0;
        }
        String busCnl = inpDat.getChildValue("BUS_CNL");
        if (StringUtils.isBlank(busCnl)) {
            log.info(HiRRCMessageCode.BUS_CNL_ISNULL, "BUS_CNL is null");
            HiATCUtils.addMsg(ctx, HiRRCMessageCode.BUS_CNL_ISNULL);
            return 0;
        }
        // capTyp keeps slot keys in order "1" to "10", and both maps use the same keys. The loop
        // below depends on every key in capTyp also being present in the maps.
        ArrayList<String> capTyp = new ArrayList<String>();
        Map<String, String> totAmtMap = new HashMap<String, String>();
        Map<String, String> totVolMap = new HashMap<String, String>();

        // Count delta for the AMT_FLG slot: "1" normally, "-1" when RSV_FLG equals RSV_FLG_C.
        String vol = "1";

        if (HiRRCConstants.RSV_FLG_C.equals(rsvFlg))
            vol = "-" + vol;

        // A slot is collected only when it is non-blank and greater than zero; blank, zero and
        // negative amounts are skipped. Example: TX_AMT1="100.00", TX_AMT2="0", AMT_FLG="1",
        // reversal: capTyp=["1"], totAmtMap={"1":"-100.00"}, totVolMap={"1":"-1"}.
        if (!StringUtils.isBlank(txAmt1)
                && new HiAmt((txAmt1)).compareTo(new HiAmt(0)) > 0) {
            if (HiRRCConstants.RSV_FLG_C.equals(rsvFlg)) {
                // The minus sign is prefixed to the text, so the addition in updateUserDayTot
                // subtracts this amount from the stored total.
                txAmt1 = "-" + txAmt1;
            }
            capTyp.add("1");
            // Because AMT_FLG holds a single value, at most one capital type gains a count per
            // call.
            if("1".equals(amtFlg)){
            	totVolMap.put("1", vol);
            }
            else{
            	totVolMap.put("1", "0");
            }
            totAmtMap.put("1", txAmt1);
        }
        // Slots 2 to 10 repeat the slot 1 rule, each keyed by its own number as a string.
        if (!StringUtils.isBlank(txAmt2)
                && new HiAmt((txAmt2)).compareTo(new HiAmt(0)) > 0) {
            if (HiRRCConstants.RSV_FLG_C.equals(rsvFlg)) {
                txAmt2 = "-" + txAmt2;
            }
            capTyp.add("2");
            if("2".equals(amtFlg)){
            	totVolMap.put("2", vol);
            }
            else{
            	totVolMap.put("2", "0");
            }
            totAmtMap.put("2", txAmt2);
        }
        if (!StringUtils.isBlank(txAmt3)
                && new HiAmt((txAmt3)).compareTo(new HiAmt(0)) > 0) {
            if (HiRRCConstants.RSV_FLG_C.equals(rsvFlg)) {
                txAmt3 = "-" + txAmt3;
            }
            capTyp.add("3");
            if("3".equals(amtFlg)){
            	totVolMap.put("3", vol);
            }
            else{
            	totVolMap.put("3", "0");
            }
            totAmtMap.put("3", txAmt3);
        }

        if (!StringUtils.isBlank(txAmt4)
                && new HiAmt((txAmt4)).compareTo(new HiAmt(0)) > 0) {
            if (HiRRCConstants.RSV_FLG_C.equals(rsvFlg)) {
                txAmt4 = "-" + txAmt4;
            }
            capTyp.add("4");
            if("4".equals(amtFlg)){
            	totVolMap.put("4", vol);
            }
            else{
            	totVolMap.put("4", "0");
            }
            totAmtMap.put("4", txAmt4);
        }

        if (!StringUtils.isBlank(txAmt5)
                && new HiAmt((txAmt5)).compareTo(new HiAmt(0)) > 0) {
            if (HiRRCConstants.RSV_FLG_C.equals(rsvFlg)) {
                txAmt5 = "-" + txAmt5;
            }
            capTyp.add("5");
            if("5".equals(amtFlg)){
            	totVolMap.put("5", vol);
            }
            else{
            	totVolMap.put("5", "0");
            }
            totAmtMap.put("5", txAmt5);
        }

        if (!StringUtils.isBlank(txAmt6)
                && new HiAmt((txAmt6)).compareTo(new HiAmt(0)) > 0) {
            if (HiRRCConstants.RSV_FLG_C.equals(rsvFlg)) {
                txAmt6 = "-" + txAmt6;
            }
            capTyp.add("6");
            if("6".equals(amtFlg)){
            	totVolMap.put("6", vol);
            }
            else{
            	totVolMap.put("6", "0");
            }
            totAmtMap.put("6", txAmt6);
        }

        if (!StringUtils.isBlank(txAmt7)
                && new HiAmt((txAmt7)).compareTo(new HiAmt(0)) > 0) {
            if (HiRRCConstants.RSV_FLG_C.equals(rsvFlg)) {
                txAmt7 = "-" + txAmt7;
            }
            capTyp.add("7");
            if("7".equals(amtFlg)){
            	totVolMap.put("7", vol);
            }
            else{
            	totVolMap.put("7", "0");
            }
            totAmtMap.put("7", txAmt7);
        }

        if (!StringUtils.isBlank(txAmt8)
                && new HiAmt((txAmt8)).compareTo(new HiAmt(0)) > 0) {
            if (HiRRCConstants.RSV_FLG_C.equals(rsvFlg)) {
                txAmt8 = "-" + txAmt8;
            }
            capTyp.add("8");
            if("8".equals(amtFlg)){
            	totVolMap.put("8", vol);
            }
            else{
            	totVolMap.put("8", "0");
            }
            totAmtMap.put("8", txAmt8);
        }

        if (!StringUtils.isBlank(txAmt9)
                && new HiAmt((txAmt9)).compareTo(new HiAmt(0)) > 0) {
            if (HiRRCConstants.RSV_FLG_C.equals(rsvFlg)) {
                txAmt9 = "-" + txAmt9;
            }
            capTyp.add("9");
            if("9".equals(amtFlg)){
            	totVolMap.put("9", vol);
            }
            else{
            	totVolMap.put("9", "0");
            }
            totAmtMap.put("9", txAmt9);
        }

        if (!StringUtils.isBlank(txAmt10)
                && new HiAmt((txAmt10)).compareTo(new HiAmt(0)) > 0) {
            if (HiRRCConstants.RSV_FLG_C.equals(rsvFlg)) {
                txAmt10 = "-" + txAmt10;
            }
            capTyp.add("10");
            if("10".equals(amtFlg)){
            	totVolMap.put("10", vol);
            }
            else{
            	totVolMap.put("10", "0");
            }
            totAmtMap.put("10", txAmt10);
        }

        // Default of a single space stays when TOT_FLG is not "0", "1" or "2". These two values
        // are read only by the unlimited statistic calls.
        String usrNo = " ";
        String acTyp = " ";

        if ("0".equals(totFlg)) {
            usrNo = payUsrNo;
            acTyp = payAcTyp;
        }
        if ("1".equals(totFlg)) {
            usrNo = stlUsrNo;
            acTyp = stlAcTyp;
        }
        // For "2" the pay side goes first; the settlement side is handled by the second unlimited
        // call below.
        if ("2".equals(totFlg)) {
            usrNo = payUsrNo;
            acTyp = payAcTyp;
        }

        // capTyp1 and the two maps1 are copies used only when TOT_FLG is "2": by the
        // settlement-side unlimited call and by the loop for both sides.
        int capTypSize = 0;
        ArrayList<String> capTyp1 = new ArrayList<String>();
        Map<String, String> totAmtMap1 = new HashMap<String, String>();
        Map<String, String> totVolMap1 = new HashMap<String, String>();

        /**
         * 共享额度 START
         */
        if (txTyp.equals("01")) {
            // The list and maps are passed by reference, so the sizes read right after this call
            // reflect whatever the callee did to them.
            HiCmlUserDayUnlimte.updUnlimitedStatisitic(usrNo, acTyp, txTyp,
                    rsvFlg, txDt, busCnl, totFlg, log, dbUtil, ctx, outDat,
                    txAmt1, txAmt2, txAmt3, txAmt4, txAmt5, txAmt6, txAmt7,
                    txAmt8, txAmt9, txAmt10, amtFlg, capTyp, totAmtMap,
                    totVolMap);

            // If the list ends up longer than the amount map, the loop is capped at the map's
            // size. Example: 3 types and 2 amounts gives i = 0 and 1, so only the first two types
            // in list order are recorded.
            capTypSize = capTyp.size();
            if ((capTyp.size() != 0 || capTyp != null)
                    && capTyp.size() > totAmtMap.size()) {

                capTypSize = totAmtMap.size();
            }

            // The first capTypSize entries are copied so the settlement-side call gets its own
            // collections and does not change the ones the pay side used.
            if ("2".equals(totFlg)) {
                for (int i = 0; i < capTypSize; i++) {
                    capTyp1.add(capTyp.get(i));
                    totAmtMap1.put(capTyp.get(i), totAmtMap.get(capTyp.get(i)));
                    totVolMap1.put(capTyp.get(i), totVolMap.get(capTyp.get(i)));
                }
                // The user and account type switch to the settlement side only for the second
                // unlimited call.
                usrNo = stlUsrNo;
                acTyp = stlAcTyp;
                HiCmlUserDayUnlimte.updUnlimitedStatisitic(usrNo, acTyp,
                        txTyp, rsvFlg, txDt, busCnl, totFlg, log, dbUtil, ctx,
                        outDat, txAmt1, txAmt2, txAmt3, txAmt4, txAmt5, txAmt6,
                        txAmt7, txAmt8, txAmt9, txAmt10, amtFlg, capTyp1,
                        totAmtMap1, totVolMap1);
                // The loop bound is recomputed from the copies, with the same cap as above,
                // because the second call may have changed them.
                capTypSize = capTyp1.size();
                if ((capTyp1.size() != 0 || capTyp1 != null)
                        && capTyp1.size() > totAmtMap1.size()) {
                    capTypSize = totAmtMap1.size();
                }
            }
        } else {
            // Outside TX_TYP "01" there is no unlimited call, so the bound is the full list size
            // and the copies match the originals.
            capTypSize = capTyp.size();

            if ("2".equals(totFlg)) {
                for (int i = 0; i < capTypSize; i++) {
                    capTyp1.add(capTyp.get(i));
                    totAmtMap1.put(capTyp.get(i), totAmtMap.get(capTyp.get(i)));
                    totVolMap1.put(capTyp.get(i), totVolMap.get(capTyp.get(i)));
                }
            }
        }
        /**
         * 共享额度 END
         */

        for (int i = 0; i < capTypSize; i++) {

            // 0 only pay side
            if ("0".equals(totFlg)) {
                // If no capital type was collected, the loop does not run and this check never
                // fires, so the call ends with SUCC.
                if (StringUtils.isBlank(payUsrNo)
                        || StringUtils.isBlank(payAcTyp)
                        || StringUtils.isBlank(payCiNo)) {
                    log.info(HiRRCMessageCode.PAY_USRNO_ISNULL,
                            "PAY USER NO AND PAY AC TYP AND PAY CI NO MUST INPUT");
                    HiATCUtils.addMsg(ctx, HiRRCMessageCode.PAY_USRNO_ISNULL);
                    return 0;
                }

                // A new record per capital type. The settlement amount and count are "0", so the
                // update adds nothing to the settlement totals.
                HiRRCUrDy urDyInfo = new HiRRCUrDy();
                urDyInfo.setCAP_TYP(capTyp.get(i));
                urDyInfo.setTX_TYP(txTyp);
                urDyInfo.setBUS_CNL(busCnl);
                urDyInfo.setTOT_DAY(txDt);
                urDyInfo.setCI_NO(payCiNo);
                urDyInfo.setAC_TYP(payAcTyp);
                urDyInfo.setDLY_PAY_AMT(totAmtMap.get(capTyp.get(i)));
                urDyInfo.setDLY_PAY_VOL(totVolMap.get(capTyp.get(i)));
                urDyInfo.setDLY_STL_AMT("0");
                urDyInfo.setDLY_STL_VOL("0");
                urDyInfo.setUSR_NO(payUsrNo);

                log.info("ONLY DAY PAY STATISTIC INFO:" + urDyInfo);
                // A non-null return is a failure message code. The loop stops at once, and rows
                // written for earlier capital types in this loop are not undone here.
                String ret = updateUserDayTot(log, dbUtil, urDyInfo);
                if (ret != null) {
                    HiATCUtils.addMsg(ctx, ret);
                    return 0;
                }

            }
            // 1 only stl side
            else if ("1".equals(totFlg)) {

                // Settlement-only mirrors the pay-only branch, with the amounts placed in the
                // settlement columns.
                if (StringUtils.isBlank(stlUsrNo)
                        || StringUtils.isBlank(stlAcTyp)
                        || StringUtils.isBlank(stlCiNo)) {
                    log.info(HiRRCMessageCode.STL_USRNO_ISNULL,
                            "STL USER NO AND STL AC TYP AND STL CI NO MUST INPUT");
                    HiATCUtils.addMsg(ctx, HiRRCMessageCode.STL_USRNO_ISNULL);
                    return 0;
                }

                HiRRCUrDy urDyInfo = new HiRRCUrDy();
                urDyInfo.setCAP_TYP(capTyp.get(i));
                urDyInfo.setTX_TYP(txTyp);
                urDyInfo.setBUS_CNL(busCnl);
                urDyInfo.setCI_NO(stlCiNo);
                urDyInfo.setTOT_DAY(txDt);
                urDyInfo.setAC_TYP(stlAcTyp);
                urDyInfo.setDLY_STL_AMT(totAmtMap.get(capTyp.get(i)));
                urDyInfo.setDLY_STL_VOL(totVolMap.get(capTyp.get(i)));
                urDyInfo.setDLY_PAY_AMT("0");
                urDyInfo.setDLY_PAY_VOL("0");
                urDyInfo.setUSR_NO(stlUsrNo);

                log.info("ONLY DAY STL STATISTIC INFO:" + urDyInfo);
                String ret = updateUserDayTot(log, dbUtil, urDyInfo);
                if (ret != null) {
                    HiATCUtils.addMsg(ctx, ret);
                    return 0;
                }

            }
            // 2 both pay side and stl side
            else if ("2".equals(totFlg)) {
                // All six party fields are needed. The log uses USR_NO_ISNULL while ctx receives
                // PAY_STL_BOTH_NULL.
                if (StringUtils.isBlank(payUsrNo)
                        || StringUtils.isBlank(payAcTyp)
                        || StringUtils.isBlank(payCiNo)
                        || StringUtils.isBlank(stlUsrNo)
                        || StringUtils.isBlank(stlAcTyp)
                        || StringUtils.isBlank(stlCiNo)) {
                    log.info(HiRRCMessageCode.USR_NO_ISNULL,
                            "BOTH PAY AND STL USER NO AND AC TYP AND CI NO MUST INPUT");
                    HiATCUtils.addMsg(ctx, HiRRCMessageCode.PAY_STL_BOTH_NULL);
                    return 0;
                }

                // One record object serves both writes; every field that differs between the sides
                // is set again before the second write.
                HiRRCUrDy urDyInfo = new HiRRCUrDy();
                // 1: pay side
                urDyInfo.setCAP_TYP(capTyp1.get(i));

                urDyInfo.setTX_TYP(txTyp);
                urDyInfo.setBUS_CNL(busCnl);
                urDyInfo.setCI_NO(payCiNo);
                urDyInfo.setTOT_DAY(txDt);
                urDyInfo.setAC_TYP(payAcTyp);
                urDyInfo.setDLY_PAY_AMT(totAmtMap1.get(capTyp1.get(i)));
                urDyInfo.setDLY_PAY_VOL(totVolMap1.get(capTyp1.get(i)));
                urDyInfo.setDLY_STL_AMT("0");
                urDyInfo.setDLY_STL_VOL("0");
                urDyInfo.setUSR_NO(payUsrNo);

                log.info("BOTH DAY PAY STATISTIC INFO1:" + urDyInfo);
                String ret = updateUserDayTot(log, dbUtil, urDyInfo);
                if (ret != null) {
                    HiATCUtils.addMsg(ctx, ret);
                    return 0;
                }

                // 2: stl side
                urDyInfo.setCAP_TYP(capTyp1.get(i));
                // The settlement write keys on the settlement account type and user, so it lands
                // on a different row from the pay write unless they coincide.
                urDyInfo.setTX_TYP(txTyp);
                urDyInfo.setBUS_CNL(busCnl);
                urDyInfo.setCI_NO(stlCiNo);
                urDyInfo.setTOT_DAY(txDt);
                urDyInfo.setAC_TYP(stlAcTyp);
                urDyInfo.setDLY_STL_AMT(totAmtMap1.get(capTyp1.get(i)));
                urDyInfo.setDLY_STL_VOL(totVolMap1.get(capTyp1.get(i)));
                urDyInfo.setDLY_PAY_AMT("0");
                urDyInfo.setDLY_PAY_VOL("0");
                urDyInfo.setUSR_NO(stlUsrNo);

                log.info("BOTH DAY STL STATISTIC INFO2:" + urDyInfo);
                ret = updateUserDayTot(log, dbUtil, urDyInfo);
                if (ret != null) {
                    HiATCUtils.addMsg(ctx, ret);
                    return 0;
                }

            }
            // error tot flg
            else {
                // An unknown TOT_FLG fails only on the first iteration; with no collected capital
                // types it is never seen and SUCC is reported.
                log.info(HiRRCMessageCode.TOT_FLG_ERR, "tot_flg error");
                HiATCUtils.addMsg(ctx, HiRRCMessageCode.TOT_FLG_ERR);
                return 0;
            }
        }
        // Reached when every write succeeded or there was nothing to write.
        HiATCUtils.addMsg(ctx, HiRRCMessageCode.SUCC);
        return 0;
    }

    /**
     * Read-then-write upsert on the row keyed by account type, user, capital type, transaction
     * type, day and channel. Returns null on success or a failure message code. CI_NO is not part
     * of the key and is stored only on insert.
     */
    private static String updateUserDayTot(Logger log, HiDataBaseUtil dbUtil,
            HiRRCUrDy urDyInfo) throws HiException {
        String msgCod = null;
        // The update sets absolute totals computed in Java rather than incrementing in SQL. TM_SMP
        // comes from the database clock through SYSDATE formatted as text.
        String updDayStat = "UPDATE RRCTURDY SET DLY_PAY_AMT = ?, "
                + "DLY_PAY_VOL = ?, DLY_STL_AMT = ?, DLY_STL_VOL= ?, "
                + "TM_SMP= TO_CHAR(SYSDATE,'YYYYMMDDHH24MISS') "
                + "WHERE AC_TYP = ? AND USR_NO = ? AND CAP_TYP = ? "
                + "AND TX_TYP = ? AND TOT_DAY = ? AND BUS_CNL = ?";
        String addDayStat = "INSERT INTO RRCTURDY(CI_NO,USR_NO,"
                + "AC_TYP,CAP_TYP,TX_TYP,TOT_DAY,BUS_CNL,DLY_PAY_AMT,"
                + "DLY_PAY_VOL,DLY_STL_AMT,DLY_STL_VOL,TM_SMP)"
                + " VALUES(?,?,?,?,?,?,?,?,?,?,?,TO_CHAR(SYSDATE,'YYYYMMDDHH24MISS'))";
        String qryDayStat = "SELECT * FROM RRCTURDY WHERE AC_TYP = ? "
                + "AND USR_NO = ? AND CAP_TYP = ? AND TX_TYP = ? "
                + "AND TOT_DAY = ? AND BUS_CNL = ?";
        log.info("DAY TOT QUERY RRCTURDY: " + qryDayStat + "["
                + urDyInfo.getAC_TYP() + "][" + urDyInfo.getUSR_NO() + "]["
                + urDyInfo.getCAP_TYP() + "][" + urDyInfo.getTX_TYP() + "]["
                + urDyInfo.getTOT_DAY() + "][" + urDyInfo.getBUS_CNL() + "]");
        // Queries on the same six key columns used by the update's WHERE clause, in the same
        // order.
        List<?> lst = dbUtil.execQueryBind(qryDayStat, new String[] {
                urDyInfo.getAC_TYP(), urDyInfo.getUSR_NO(),
                urDyInfo.getCAP_TYP(), urDyInfo.getTX_TYP(),
                urDyInfo.getTOT_DAY(), urDyInfo.getBUS_CNL() });
        // No existing row: the incoming amounts and counts become the starting totals, so a
        // reversal arriving first creates a negative row.
        if (lst.size() == 0) {
            int ret = dbUtil.execUpdateBind(addDayStat, new String[] {
                    urDyInfo.getCI_NO(), urDyInfo.getUSR_NO(),
                    urDyInfo.getAC_TYP(), urDyInfo.getCAP_TYP(),
                    urDyInfo.getTX_TYP(), urDyInfo.getTOT_DAY(),
                    urDyInfo.getBUS_CNL(), urDyInfo.getDLY_PAY_AMT(),
                    urDyInfo.getDLY_PAY_VOL(), urDyInfo.getDLY_STL_AMT(),
                    urDyInfo.getDLY_STL_VOL() });
            // Zero affected rows is treated as failure and reported through the return value, not
            // thrown.
            if (ret == 0) {
                log.info(HiRRCMessageCode.USR_DAY_ADD_FAIL,
                        "insert user day total record fail");
                msgCod = HiRRCMessageCode.USR_DAY_ADD_FAIL;
            }

        } else {
            // Only the first returned row is read, and its columns are cast to String.
            String dlyTotAmtPay = (String) ((Map) lst.get(0)).get("DLY_PAY_AMT");
            String dlyTotVolPay = (String) ((Map) lst.get(0)).get("DLY_PAY_VOL");

            String dlyTotAmtStl = (String) ((Map) lst.get(0)).get("DLY_STL_AMT");
            String dlyTotVolStl = (String) ((Map) lst.get(0)).get("DLY_STL_VOL");

            // Example: stored DLY_PAY_AMT "250.00" with count "3", incoming "-100.00" with "-1",
            // gives totals 150.00 and 2.
            HiAmt totAmtPay = new HiAmt(urDyInfo.getDLY_PAY_AMT())
                    .add(new HiAmt(dlyTotAmtPay));
            // NumberUtils.toInt yields 0 for null or unparseable text, so a missing stored or
            // incoming count adds as zero.
            dlyTotVolPay = String.valueOf(NumberUtils.toInt(dlyTotVolPay)
                    + NumberUtils.toInt(urDyInfo.getDLY_PAY_VOL()));
            HiAmt totAmtStl = new HiAmt(urDyInfo.getDLY_STL_AMT())
                    .add(new HiAmt(dlyTotAmtStl));
            dlyTotVolStl = String.valueOf(NumberUtils.toInt(dlyTotVolStl)
                    + NumberUtils.toInt(urDyInfo.getDLY_STL_VOL()));
            // The totals are written back under the same key values that the query matched.
            int ret = dbUtil.execUpdateBind(updDayStat, new String[] {
                    totAmtPay.toString(), dlyTotVolPay, totAmtStl.toString(),
                    dlyTotVolStl, urDyInfo.getAC_TYP(), urDyInfo.getUSR_NO(),
                    urDyInfo.getCAP_TYP(), urDyInfo.getTX_TYP(),
                    urDyInfo.getTOT_DAY(), urDyInfo.getBUS_CNL() });

            // Zero updated rows means no row matched the key at update time, and the failure code
            // is returned.
            if (ret == 0) {
                log.info(HiRRCMessageCode.USR_DAY_UPD_FAIL,
                        "update user day total record fail");
                msgCod = HiRRCMessageCode.USR_DAY_UPD_FAIL;
            }
        }
        return msgCod;
    }

}
