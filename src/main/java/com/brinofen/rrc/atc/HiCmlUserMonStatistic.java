/*
 * Accumulates per-user monthly amount and volume totals into the RRCTURMO table from the INP_DAT
 * node of the current message. UpdateUserMonthStatistic validates the input and turns each
 * positive TX_AMT1 to TX_AMT10 slot into a capital-type key with a signed amount and volume. For
 * TX_TYP "01" it also passes these keys to HiCmlUserMonUnlimte.updMonUnlimitedStatisitic for each
 * side being counted. It then calls updateUserMonTot once per key for the payer side, the settle
 * side or both, as TOT_FLG selects. updateUserMonTot inserts a new row or adds to the existing
 * one. Results reach the caller as message codes on the context, because every return path of the
 * entry method returns 0.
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
import com.brinofen.rrc.entity.HiRRCUrMo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang.StringUtils;
import org.apache.commons.lang.math.NumberUtils;

public class HiCmlUserMonStatistic {
    /**
     * Entry point taking the message context; the int result carries no outcome, so callers must
     * read the message code added through HiATCUtils.addMsg (or MSG_CD when INP_DAT is absent) to
     * tell success from each failure.
     */
    public static int UpdateUserMonthStatistic(HiATLParam argsMap, HiMessageContext ctx) throws HiException {
        HiMessage mess = ctx.getCurrentMsg();
        Logger log = HiLog.getLogger(mess);
        HiETF root = mess.getETFBody();
        HiDataBaseUtil dbUtil = ctx.getDataBaseUtil();
        // The output node is fetched before validation because the missing-input path reports
        // through MSG_CD on it rather than through addMsg; the same node is later handed to the
        // unlimited-statistic calls.
        HiETF inpDat = null, outDat = HiATCUtils.getOutputData(ctx);
        inpDat = root.getChildNode("INP_DAT");
        if (inpDat == null) {
            log.info(HiRRCMessageCode.STAT_INPUT_ISNULL, "statistic input is null");
            outDat.setChildValue("MSG_CD", HiRRCMessageCode.STAT_INPUT_ISNULL);
            return 0;
        }

        final String payUsrNo = inpDat.getChildValue("PAY_USR_NO");
        final String stlUsrNo = inpDat.getChildValue("STL_USR_NO");
        final String payAcTyp = inpDat.getChildValue("PAY_AC_TYP");
        final String stlAcTyp = inpDat.getChildValue("STL_AC_TYP");
        final String payCiNo = inpDat.getChildValue("PAY_CI_NO");
        final String stlCiNo = inpDat.getChildValue("STL_CI_NO");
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

        // AMT_FLG names the single slot whose key is counted with a volume; TOT_FLG chooses payer
        // ("0"), settle ("1") or both ("2"); RSV_FLG marks a reversal when it equals RSV_FLG_C.
        final String amtFlg = inpDat.getChildValue("AMT_FLG");
        final String totFlg = inpDat.getChildValue("TOT_FLG");
        final String rsvFlg = inpDat.getChildValue("RSV_FLG");

        // RSV_FLG is checked before any slot is processed because it decides the sign of every
        // amount and volume below.
        if (StringUtils.isBlank(rsvFlg)) {
            log.info(HiRRCMessageCode.RSV_FLG_ISNULL, "RSV_FLG is null");
            HiATCUtils.addMsg(ctx, HiRRCMessageCode.RSV_FLG_ISNULL, new String[0]);
            return 0;
        }

        ArrayList<String> capTyp = new ArrayList<String>();
        Map<String, String> totAmtMap = new HashMap<String, String>();
        Map<String, String> totVolMap = new HashMap<String, String>();
        // The volume is kept as a string of "1" or "-1" so it can be bound straight into the SQL
        // or summed later through NumberUtils.toInt.
        String vol = "1";

        if (HiRRCConstants.RSV_FLG_C.equals(rsvFlg))
            vol = "-" + vol;

        // Slot 1 counts only when non-blank and greater than zero, so zero or negative inputs add
        // no key. A qualifying amount is prefixed with "-" on a reversal: TX_AMT1 "50" with
        // RSV_FLG_C gives key "1", amount "-50" and volume "-1" when AMT_FLG is "1", otherwise
        // volume "0". Slots 2 to 10 repeat this with their own key.
        if ((!StringUtils.isBlank(txAmt1)) && (new HiAmt(txAmt1).compareTo(new HiAmt(0)) > 0)) {
            if (HiRRCConstants.RSV_FLG_C.equals(rsvFlg))
                txAmt1 = "-" + txAmt1;

            capTyp.add("1");
            // Only the slot named by AMT_FLG gets a transaction volume; every other qualifying
            // slot adds its amount with volume "0", so one transaction raises the count under a
            // single capital type.
            if ("1".equals(amtFlg)) {
                totVolMap.put("1", vol);
            } else {
                totVolMap.put("1", "0");
            }
            totAmtMap.put("1", txAmt1);
        }

        // Keys are appended in slot order, so capTyp lists qualifying slots in ascending order.
        if ((!StringUtils.isBlank(txAmt2)) && (new HiAmt(txAmt2).compareTo(new HiAmt(0)) > 0)) {
            if (HiRRCConstants.RSV_FLG_C.equals(rsvFlg))
                txAmt2 = "-" + txAmt2;

            capTyp.add("2");
            if ("2".equals(amtFlg)) {
                totVolMap.put("2", vol);
            } else {
                totVolMap.put("2", "0");
            }
            totAmtMap.put("2", txAmt2);
        }

        if ((!StringUtils.isBlank(txAmt3)) && (new HiAmt(txAmt3).compareTo(new HiAmt(0)) > 0)) {
            if (HiRRCConstants.RSV_FLG_C.equals(rsvFlg))
                txAmt3 = "-" + txAmt3;

            capTyp.add("3");
            if ("3".equals(amtFlg)) {
                totVolMap.put("3", vol);
            } else {
                totVolMap.put("3", "0");
            }
            totAmtMap.put("3", txAmt3);
        }

        if ((!StringUtils.isBlank(txAmt4)) && (new HiAmt(txAmt4).compareTo(new HiAmt(0)) > 0)) {
            if (HiRRCConstants.RSV_FLG_C.equals(rsvFlg))
                txAmt4 = "-" + txAmt4;

            capTyp.add("4");
            if ("4".equals(amtFlg)) {
                totVolMap.put("4", vol);
            } else {
                totVolMap.put("4", "0");
            }
            totAmtMap.put("4", txAmt4);
        }

        if ((!StringUtils.isBlank(txAmt5)) && (new HiAmt(txAmt5).compareTo(new HiAmt(0)) > 0)) {
            if (HiRRCConstants.RSV_FLG_C.equals(rsvFlg))
                txAmt5 = "-" + txAmt5;

            capTyp.add("5");
            if ("5".equals(amtFlg)) {
                totVolMap.put("5", vol);
            } else {
                totVolMap.put("5", "0");
            }
            totAmtMap.put("5", txAmt5);
        }

        if ((!StringUtils.isBlank(txAmt6)) && (new HiAmt(txAmt6).compareTo(new HiAmt(0)) > 0)) {
            if (HiRRCConstants.RSV_FLG_C.equals(rsvFlg))
                txAmt6 = "-" + txAmt6;

            capTyp.add("6");
            if ("6".equals(amtFlg)) {
                totVolMap.put("6", vol);
            } else {
                totVolMap.put("6", "0");
            }
            totAmtMap.put("6", txAmt6);
        }

        if ((!StringUtils.isBlank(txAmt7)) && (new HiAmt(txAmt7).compareTo(new HiAmt(0)) > 0)) {
            if (HiRRCConstants.RSV_FLG_C.equals(rsvFlg))
                txAmt7 = "-" + txAmt7;

            capTyp.add("7");
            if ("7".equals(amtFlg)) {
                totVolMap.put("7", vol);
            } else {
                totVolMap.put("7", "0");
            }
            totAmtMap.put("7", txAmt7);
        }

        if ((!StringUtils.isBlank(txAmt8)) && (new HiAmt(txAmt8).compareTo(new HiAmt(0)) > 0)) {
            if (HiRRCConstants.RSV_FLG_C.equals(rsvFlg))
                txAmt8 = "-" + txAmt8;

            capTyp.add("8");
            if ("8".equals(amtFlg)) {
                totVolMap.put("8", vol);
            } else {
                totVolMap.put("8", "0");
            }
            totAmtMap.put("8", txAmt8);
        }

        if ((!StringUtils.isBlank(txAmt9)) && (new HiAmt(txAmt9).compareTo(new HiAmt(0)) > 0)) {
            if (HiRRCConstants.RSV_FLG_C.equals(rsvFlg))
                txAmt9 = "-" + txAmt9;

            capTyp.add("9");
            if ("9".equals(amtFlg)) {
                totVolMap.put("9", vol);
            } else {
                totVolMap.put("9", "0");
            }
            totAmtMap.put("9", txAmt9);
        }

        // Slot 10 uses the two-character key "10", which AMT_FLG must match exactly to receive the
        // volume.
        if ((!StringUtils.isBlank(txAmt10)) && (new HiAmt(txAmt10).compareTo(new HiAmt(0)) > 0)) {
            if (HiRRCConstants.RSV_FLG_C.equals(rsvFlg))
                txAmt10 = "-" + txAmt10;

            capTyp.add("10");
            if ("10".equals(amtFlg)) {
                totVolMap.put("10", vol);
            } else {
                totVolMap.put("10", "0");
            }
            totAmtMap.put("10", txAmt10);
        }

        // The date, type and channel checks come after amount parsing, but each can still end the
        // call before any table row is written.
        String txDt = inpDat.getChildValue("TX_DT");
        if (StringUtils.isBlank(txDt)) {
            log.info(HiRRCMessageCode.TX_DT_ISNULL, "TX_DT is null");
            HiATCUtils.addMsg(ctx, HiRRCMessageCode.TX_DT_ISNULL, new String[0]);
            return 0;
        }
        // The statistics month is the first six characters of TX_DT, e.g. YYYYMM from a YYYYMMDD
        // value; a TX_DT shorter than six characters throws StringIndexOutOfBoundsException here.
        String txMth = txDt.substring(0, 6);

        String txTyp = inpDat.getChildValue("TX_TYP");
        if (StringUtils.isBlank(txTyp)) {
            log.info(HiRRCMessageCode.TX_TYP_ERR, "TX_TYP is null");
            HiATCUtils.addMsg(ctx, HiRRCMessageCode.TX_TYP_ERR, new String[0]);
            return 0;
        }

        String busCnl = inpDat.getChildValue("BUS_CNL");
        if (StringUtils.isBlank(busCnl)) {
            log.info(HiRRCMessageCode.BUS_CNL_ISNULL, "BUS_CNL is null");
            HiATCUtils.addMsg(ctx, HiRRCMessageCode.BUS_CNL_ISNULL, new String[0]);
            return 0;
        }

        int capTypSize = 0;
        ArrayList<String> capTyp1 = new ArrayList<String>();
        Map<String, String> totAmtMap1 = new HashMap<String, String>();
        Map<String, String> totVolMap1 = new HashMap<String, String>();
        // Single-space defaults are what the unlimited-statistic call receives when TOT_FLG is
        // none of "0", "1" or "2".
        String usrNo = " ";
        String acTyp = " ";
        // Only TX_TYP "01" updates the unlimited statistics; the first call uses the payer for
        // TOT_FLG "0" or "2" and the settle user for "1".
        if (txTyp.equals("01")) {
            if ("0".equals(totFlg)) {
                usrNo = payUsrNo;
                acTyp = payAcTyp;
            }
            if ("1".equals(totFlg)) {
                usrNo = stlUsrNo;
                acTyp = stlAcTyp;
            }
            if ("2".equals(totFlg)) {
                usrNo = payUsrNo;
                acTyp = payAcTyp;
            }
            HiCmlUserMonUnlimte.updMonUnlimitedStatisitic(usrNo, acTyp,
                txTyp, rsvFlg, txMth, busCnl, totFlg, log, dbUtil, ctx,
                outDat, txAmt1, txAmt2, txAmt3, txAmt4, txAmt5, txAmt6, txAmt7, txAmt8, txAmt9, txAmt10, amtFlg,
                capTyp, totAmtMap, totVolMap);
            // The loop count starts at the list size and is lowered to the map size if the list
            // holds more keys than the map has amounts; an empty list leaves it at zero.
            capTypSize = capTyp.size();
            if (capTyp.size() == 0 || capTyp == null) {
            } else {
                if (capTyp.size() > totAmtMap.size()) {
                    capTypSize = totAmtMap.size();
                }
            }
            // For TOT_FLG "2" the first capTypSize keys and their amounts and volumes are copied
            // into separate collections, which feed both the settle-side unlimited call and the
            // both-sides branch of the loop below.
            if ("2".equals(totFlg)) {
                for (int i = 0; i < capTypSize; i++) {
                    capTyp1.add(capTyp.get(i));
                    totAmtMap1.put(capTyp.get(i), totAmtMap
                        .get(capTyp.get(i)));
                    totVolMap1.put(capTyp.get(i), totVolMap
                        .get(capTyp.get(i)));

                }
                // The second call repeats the update for the settle user and account type with the
                // copied collections.
                usrNo = stlUsrNo;
                acTyp = stlAcTyp;
                HiCmlUserMonUnlimte.updMonUnlimitedStatisitic(usrNo, acTyp,
                    txTyp, rsvFlg, txMth, busCnl, totFlg, log, dbUtil, ctx,
                    outDat, txAmt1, txAmt2, txAmt3, txAmt4, txAmt5, txAmt6, txAmt7, txAmt8, txAmt9, txAmt10, amtFlg,
                    capTyp1, totAmtMap1, totVolMap1);
                // The loop count is recomputed from the copies in the same way, so the both-sides
                // loop runs over what the settle-side call left in capTyp1.
                capTypSize = capTyp1.size();
                if (capTyp1.size() == 0 || capTyp1 == null) {
                } else {
                    if (capTyp1.size() > totAmtMap1.size()) {
                        capTypSize = totAmtMap1.size();
                    }
                }

            }

        } else {
            // For other transaction types no unlimited statistic is touched, yet TOT_FLG "2" still
            // needs the copies because the loop's both-sides branch reads only from capTyp1 and
            // its maps.
            capTypSize = capTyp.size();
            if ("2".equals(totFlg)) {
                for (int i = 0; i < capTypSize; i++) {
                    capTyp1.add(capTyp.get(i));
                    totAmtMap1.put(capTyp.get(i), totAmtMap
                        .get(capTyp.get(i)));
                    totVolMap1.put(capTyp.get(i), totVolMap
                        .get(capTyp.get(i)));
                }
            }

        }

        // One pass per capital type. With no qualifying amounts the body never runs, so no user
        // checks or TOT_FLG check happen, nothing is written and SUCC is added. An early return
        // leaves rows written by earlier passes as they are.
        for (int i = 0; i < capTypSize; i++) {
            // Payer-only total: the identity checks sit inside the loop, so missing payer fields
            // are reported only when at least one key exists.
            if ("0".equals(totFlg)) {
                if (StringUtils.isBlank(payUsrNo)
                    || StringUtils.isBlank(payAcTyp)
                    || StringUtils.isBlank(payCiNo)) {
                    log.info(HiRRCMessageCode.PAY_USRNO_ISNULL,
                        "pay user no or ac_typ or ci_no is null");
                    HiATCUtils.addMsg(ctx, HiRRCMessageCode.PAY_USRNO_ISNULL,
                        new String[0]);
                    return 0;
                }
                HiRRCUrMo urMoInfo = new HiRRCUrMo();
                urMoInfo.setUSR_NO(payUsrNo);
                urMoInfo.setCI_NO(payCiNo);
                urMoInfo.setCAP_TYP(capTyp.get(i));
                urMoInfo.setTOT_MONTH(txMth);
                urMoInfo.setTX_TYP(txTyp);
                urMoInfo.setAC_TYP(payAcTyp);
                urMoInfo.setBUS_CNL(busCnl);
                // The payer amount and volume come from the original maps; the settle fields are
                // set to "0" so adding them to an existing row leaves its settle totals unchanged.
                urMoInfo.setMLY_PAY_AMT(totAmtMap.get(capTyp.get(i)));
                urMoInfo.setMLY_PAY_VOL(totVolMap.get(capTyp.get(i)));
                urMoInfo.setMLY_STL_AMT("0");
                urMoInfo.setMLY_STL_VOL("0");
                log.info("ONLY MONTH PAY STATISTIC INFO:" + urMoInfo);
                String ret = updateUserMonTot(log, dbUtil, urMoInfo);
                if (ret != null) {
                    HiATCUtils.addMsg(ctx, ret, new String[0]);
                    return 0;
                }
            } else if ("1".equals(totFlg)) {
                if (StringUtils.isBlank(stlUsrNo)
                    || StringUtils.isBlank(stlAcTyp)
                    || StringUtils.isBlank(stlCiNo)) {
                    log.info(HiRRCMessageCode.STL_USRNO_ISNULL,
                        "stl user no or ac typ or ci no is null");
                    HiATCUtils.addMsg(ctx, HiRRCMessageCode.STL_USRNO_ISNULL,
                        new String[0]);
                    return 0;
                }
                HiRRCUrMo urMoInfo = new HiRRCUrMo();
                urMoInfo.setUSR_NO(stlUsrNo);
                urMoInfo.setCI_NO(stlCiNo);
                urMoInfo.setCAP_TYP(capTyp.get(i));
                urMoInfo.setBUS_CNL(busCnl);
                urMoInfo.setTOT_MONTH(txMth);
                urMoInfo.setTX_TYP(txTyp);
                urMoInfo.setAC_TYP(stlAcTyp);
                urMoInfo.setMLY_STL_AMT(totAmtMap.get(capTyp.get(i)));
                urMoInfo.setMLY_STL_VOL(totVolMap.get(capTyp.get(i)));
                urMoInfo.setMLY_PAY_AMT("0");
                urMoInfo.setMLY_PAY_VOL("0");
                log.info("ONLY MONTH STL STATISTIC INFO:" + urMoInfo);
                String ret = updateUserMonTot(log, dbUtil, urMoInfo);
                if (ret != null) {
                    HiATCUtils.addMsg(ctx, ret, new String[0]);
                    return 0;
                }
            } else if ("2".equals(totFlg)) {
                if (StringUtils.isBlank(stlUsrNo)
                    || StringUtils.isBlank(stlAcTyp)
                    || StringUtils.isBlank(stlCiNo)) {
                    log.info(HiRRCMessageCode.STL_USRNO_ISNULL,
                        "stl user no is null");
                    HiATCUtils.addMsg(ctx, HiRRCMessageCode.STL_USRNO_ISNULL,
                        new String[0]);
                    return 0;
                }

                if (StringUtils.isBlank(payUsrNo)
                    || StringUtils.isBlank(payAcTyp)
                    || StringUtils.isBlank(payCiNo)) {
                    log.info(HiRRCMessageCode.PAY_USRNO_ISNULL,
                        "pay user no or ac_typ or ci_no is null");
                    HiATCUtils.addMsg(ctx, HiRRCMessageCode.PAY_USRNO_ISNULL,
                        new String[0]);
                    return 0;
                }

                // The payer row here reads from capTyp1 and the copied maps rather than the
                // originals.
                HiRRCUrMo urMoInfo = new HiRRCUrMo();
                urMoInfo.setUSR_NO(payUsrNo);
                urMoInfo.setCI_NO(payCiNo);
                urMoInfo.setCAP_TYP(capTyp1.get(i));
                urMoInfo.setBUS_CNL(busCnl);
                urMoInfo.setTOT_MONTH(txMth);
                urMoInfo.setTX_TYP(txTyp);
                urMoInfo.setAC_TYP(payAcTyp);
                urMoInfo.setMLY_PAY_AMT(totAmtMap1.get(capTyp1.get(i)));
                urMoInfo.setMLY_PAY_VOL(totVolMap1.get(capTyp1.get(i)));
                urMoInfo.setMLY_STL_AMT("0");
                urMoInfo.setMLY_STL_VOL("0");
                log.info("BOTH MONTH PAY STATISTIC INFO1:" + urMoInfo);
                String ret = updateUserMonTot(log, dbUtil, urMoInfo);
                if (ret != null) {
                    HiATCUtils.addMsg(ctx, ret, new String[0]);
                    return 0;
                }

                // The same object is reused for the settle row; every field the query, insert and
                // update read is overwritten and the pay fields are set to "0", so the payer
                // amounts do not carry over.
                urMoInfo.setUSR_NO(stlUsrNo);
                urMoInfo.setCI_NO(stlCiNo);
                urMoInfo.setCAP_TYP(capTyp1.get(i));
                urMoInfo.setBUS_CNL(busCnl);
                urMoInfo.setTOT_MONTH(txMth);
                urMoInfo.setTX_TYP(txTyp);
                urMoInfo.setAC_TYP(stlAcTyp);
                urMoInfo.setMLY_STL_AMT(totAmtMap1.get(capTyp1.get(i)));
                urMoInfo.setMLY_STL_VOL(totVolMap1.get(capTyp1.get(i)));
                urMoInfo.setMLY_PAY_AMT("0");
                urMoInfo.setMLY_PAY_VOL("0");
                log.info("BOTH MONTH STL STATISTIC INFO2:" + urMoInfo);
                // A failure on the settle row returns after the payer row for the same key has
                // already been written.
                ret = updateUserMonTot(log, dbUtil, urMoInfo);
                if (ret != null) {
                    HiATCUtils.addMsg(ctx, ret, new String[0]);
                    return 0;
                }
            } else {
                // An unknown TOT_FLG is reported on the first pass, before any row for this call
                // is written.
                log.info(HiRRCMessageCode.TOT_FLG_ERR, "tot_flg error");
                HiATCUtils.addMsg(ctx, HiRRCMessageCode.TOT_FLG_ERR,
                    new String[0]);
                return 0;
            }
        }

        // Reached only after every key has been written without a failure code.
        HiATCUtils.addMsg(ctx, HiRRCMessageCode.SUCC, new String[0]);
        return 0;
    }

    /**
     * Adds one record's pay and settle amounts and volumes to the matching monthly row, creating
     * it if absent. Returns null on success, otherwise the message code to report.
     */
    private static String updateUserMonTot(Logger log,
        HiDataBaseUtil dbUtil, HiRRCUrMo urMoInfo) throws HiException {
        String msgCod = null;

        // Overwrites the four totals and refreshes TM_SMP with the database time formatted as
        // YYYYMMDDHH24MISS; the six WHERE columns match the lookup key, and CI_NO is not updated.
        final String updMlyStat = "UPDATE RRCTURMO " +
                "SET MLY_PAY_AMT = ?, MLY_PAY_VOL = ?," +
                "MLY_STL_AMT = ?, MLY_STL_VOL = ?," +
                "TM_SMP=TO_CHAR(SYSDATE,'YYYYMMDDHH24MISS')" +
                "            WHERE USR_NO = ? AND AC_TYP = ? AND CAP_TYP = ? AND TX_TYP = ? AND TOT_MONTH = ? AND BUS_CNL = ? ";

        // A new row takes the incoming amounts and volumes as its starting totals, with CI_NO
        // recorded from the record.
        final String addMlyStat =
                "INSERT INTO RRCTURMO(CI_NO,USR_NO,AC_TYP,CAP_TYP,TX_TYP,TOT_MONTH,BUS_CNL,MLY_PAY_AMT,MLY_PAY_VOL,MLY_STL_AMT,MLY_STL_VOL,TM_SMP) VALUES(?,?,?,?,?,?,?,?,?,?,?,TO_CHAR(SYSDATE,'YYYYMMDDHH24MISS'))";

        // The lookup key is user, account type, capital type, transaction type, month and channel,
        // the same six columns the update uses.
        final String qryMlyStat =
                "SELECT * FROM RRCTURMO WHERE USR_NO = ? AND AC_TYP = ? AND CAP_TYP = ? AND TX_TYP = ? AND TOT_MONTH = ? AND BUS_CNL = ?";

        int ret = 0;
        List<?> lst = dbUtil.execQueryBind(qryMlyStat, new String[] {urMoInfo.getUSR_NO(), urMoInfo.getAC_TYP(),
                urMoInfo.getCAP_TYP(), urMoInfo.getTX_TYP(), urMoInfo.getTOT_MONTH(), urMoInfo.getBUS_CNL() });
        // No existing row means the incoming values, including negative reversal values, are
        // inserted as they are.
        if (lst.size() == 0) {
            log.info("sql: " + addMlyStat + ", " + urMoInfo.getMLY_PAY_AMT() + ", " + urMoInfo.getMLY_STL_AMT());
            ret = dbUtil.execUpdateBind(addMlyStat, new String[] { urMoInfo.getCI_NO(), urMoInfo.getUSR_NO(),
                    urMoInfo.getAC_TYP(), urMoInfo.getCAP_TYP(), urMoInfo.getTX_TYP(), urMoInfo.getTOT_MONTH(),
                    urMoInfo.getBUS_CNL(), urMoInfo.getMLY_PAY_AMT(), urMoInfo.getMLY_PAY_VOL(),
                    urMoInfo.getMLY_STL_AMT(), urMoInfo.getMLY_STL_VOL() });
            // Zero affected rows from the insert is treated as a failure and mapped to
            // USR_MON_ADD_FAIL.
            if (ret == 0) {
                log.info(HiRRCMessageCode.USR_MON_ADD_FAIL, "insert user month total record fail");
                msgCod = HiRRCMessageCode.USR_MON_ADD_FAIL;
            }
        } else {
            // Only the first returned row is read; the stored pay amount is added to the incoming
            // one with HiAmt arithmetic. For example, stored 100 plus incoming -20 from a reversal
            // gives 80.
            String mlyTotAmtPay = (String) ((Map<?,?>) lst.get(0)).get("MLY_PAY_AMT");
            String mlyTotVolPay = (String) ((Map<?,?>) lst.get(0)).get("MLY_PAY_VOL");
            HiAmt totAmtPay = new HiAmt(urMoInfo.getMLY_PAY_AMT()).add(new HiAmt(mlyTotAmtPay));
            // NumberUtils.toInt yields 0 for null or non-numeric text, so an empty stored volume
            // counts as zero. Stored "3" plus incoming "-1" gives "2".
            mlyTotVolPay =
                    String.valueOf(NumberUtils.toInt(mlyTotVolPay) + NumberUtils.toInt(urMoInfo.getMLY_PAY_VOL()));

            String mlyTotAmtStl = (String) ((Map<?,?>) lst.get(0)).get("MLY_STL_AMT");
            String mlyTotVolStl = (String) ((Map<?,?>) lst.get(0)).get("MLY_STL_VOL");
            // Settle totals are summed the same way; the side whose incoming fields are "0" keeps
            // its stored amount and volume.
            HiAmt totAmtStl = new HiAmt(urMoInfo.getMLY_STL_AMT()).add(new HiAmt(mlyTotAmtStl));
            mlyTotVolStl =
                    String.valueOf(NumberUtils.toInt(mlyTotVolStl) + NumberUtils.toInt(urMoInfo.getMLY_STL_VOL()));

            log.info("sql: " + updMlyStat + ", " + totAmtPay.toString() + ", " + mlyTotVolPay + ", "
                    + totAmtStl.toString() + ", " + mlyTotVolStl);
            // Bind order must follow the placeholders: four new totals first, then the six key
            // columns in WHERE-clause order.
            ret = dbUtil.execUpdateBind(
                updMlyStat,
                new String[] {
                    totAmtPay.toString(), // pay amt
                    mlyTotVolPay,         // pay vol
                    totAmtStl.toString(), // stl amt
                    mlyTotVolStl,         // stl vol
                    urMoInfo.getUSR_NO(),
                    urMoInfo.getAC_TYP(),
                    urMoInfo.getCAP_TYP(),
                    urMoInfo.getTX_TYP(),
                    urMoInfo.getTOT_MONTH(),
                    urMoInfo.getBUS_CNL()
                });

            // Zero updated rows, such as when the row vanished after the lookup, is mapped to
            // USR_MON_UPD_FAIL.
            if (ret == 0) {
                log.info(HiRRCMessageCode.USR_MON_UPD_FAIL, "update user month total record fail");
                msgCod = HiRRCMessageCode.USR_MON_UPD_FAIL;
            }
        }
        // null signals success; the caller adds any returned code to the context and stops
        // processing.
        return msgCod;
    }
}
