/*
 * Runs a real-time risk check on the transaction held in the INP_DAT node of the current message
 * and reports the verdict through the output data node and the messages added to the context.
 * After the required fields are checked, each party present is looked up in the black list and,
 * depending on RUL_FLG, in the white list. For TX_TYP "01" it updates monitoring statistics, then
 * fills missing CI_NO values. It then loads the rule type and its rules, and calls each rule's CPN
 * method by reflection with one shared HiRRCParam. It writes per-rule RISK_i nodes and the largest
 * RRC_OPER, and forwards the body asynchronously to ORRCPUB1 when that maximum is positive; every
 * return statement gives 0.
 */
package com.brinofen.rrc.atc;

import com.brinofen.atc.common.HiATCUtils;
import com.brinofen.database.HiDataBaseUtil;
import com.brinofen.dispatcher.HiRouterOut;
import com.brinofen.exception.HiException;
import com.brinofen.hilib.HiATLParam;
import com.brinofen.hilog4j.HiLog;
import com.brinofen.hilog4j.Logger;
import com.brinofen.message.HiETF;
import com.brinofen.message.HiMessage;
import com.brinofen.message.HiMessageContext;
import com.brinofen.rrc.HiRRCConstants;
import com.brinofen.rrc.HiRRCMessageCode;
import com.brinofen.rrc.entity.HiRRCParam;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang.StringUtils;
import org.apache.commons.lang.math.NumberUtils;

/**
 * 实时风险检查：黑白名单检查、消费监控统计、按风险规则调用CPN计算风险结果。
 */
public class ChkRtmRsk {

    /**
     * The int result carries no verdict, since every return gives 0; callers read the outcome from
     * the message codes added through HiATCUtils.addMsg and from the OPERATOR, RISK_i and total
     * nodes in the output data.
     */
    @SuppressWarnings({ "unchecked", "rawtypes" })
    public static int execute(HiATLParam argsMap, HiMessageContext ctx) throws HiException {

        HiMessage mess = ctx.getCurrentMsg();
        HiETF root = mess.getETFBody();
        Logger log = HiLog.getLogger(mess);

        // EVEL is appended before any check can return, so the body has it on every path,
        // including the body forwarded to ORRCPUB1 at the end.
        root.appendNode("EVEL");
        HiETF riskInfo = root.getChildNode("INP_DAT");
        // outDat is the single sink for results and also the channel through which
        // updMonUnlimitedStatisitic hands recomputed amounts back.
        HiETF outDat = HiATCUtils.getOutputData(ctx); 

        // Without INP_DAT nothing else can run; the check ends with RTM_INPUT_ISNULL and sets no
        // OPERATOR node.
        if (riskInfo == null) {
            log.info(HiRRCMessageCode.RTM_INPUT_ISNULL, "INP_DAT IS NULL");
            HiATCUtils.addMsg(ctx, HiRRCMessageCode.RTM_INPUT_ISNULL, new String[0]);
            return 0;
        }

        String payUsrNo = riskInfo.getChildValue("PAY_USR_NO");
        String stlUsrNo = riskInfo.getChildValue("STL_USR_NO");
        // Only one party is required; later black, white and statistics steps each skip a party
        // whose user number is blank.
        if (StringUtils.isBlank(payUsrNo) && StringUtils.isBlank(stlUsrNo)) {
            HiATCUtils.addMsg(ctx, HiRRCMessageCode.USR_NO_ISNULL, new String[0]);
            log.info(HiRRCMessageCode.USR_NO_ISNULL, "PAY_USR_NO OR STL_USR_NO MUST INPUT");
            return 0;
        }

        String txTyp = riskInfo.getChildValue("TX_TYP");
        if (StringUtils.isBlank(txTyp)) {
            HiATCUtils.addMsg(ctx, HiRRCMessageCode.TX_TYP_ERR, new String[0]);
            log.info(HiRRCMessageCode.TX_TYP_ERR, "TX_TYP IS NULL");
            return 0;
        }
        String txCd = riskInfo.getChildValue("TX_CD");
        if (StringUtils.isBlank(txCd)) {
            HiATCUtils.addMsg(ctx, HiRRCMessageCode.TX_CD_ISNULL, new String[0]);
            log.info(HiRRCMessageCode.TX_CD_ISNULL, "TX_CD IS NULL");
            return 0;
        }
        // A blank sub code falls back to "000" so the RRCTTPRL lookup below always has both keys.
        String rrcSubCd = riskInfo.getChildValue("RRC_SUB_CD");
        if (StringUtils.isBlank(rrcSubCd)) {
            rrcSubCd = "000";
        }
        // RUL_FLG decides which parties take part in the white-list and statistics steps:
        // PAY_CHECK_ONLY, STL_CHECK_ONLY or BOTH_CHECK. A value matching none of them still gets
        // the black-list check but skips both of those steps.
        String rulFlg = riskInfo.getChildValue("RUL_FLG");
        if (StringUtils.isBlank(rulFlg)) {
            log.info(HiRRCMessageCode.RUL_FLG_ISNULL, "RUL_FLG is null");
            HiATCUtils.addMsg(ctx, HiRRCMessageCode.RUL_FLG_ISNULL, new String[0]);
            return 0;
        }

        // One database handle serves every query here and is passed on to the statistics and URM
        // helpers.
        HiDataBaseUtil dbUtil = ctx.getDataBaseUtil();

        // 检查黑名单表 RRCTBLAK：付款方或收款方在黑名单中且有效时直接返回
        log.info("######BEGIN SELECT BLACK TIME = " + System.currentTimeMillis());
        // 查询黑名单
        String qryBlackLst = "SELECT 'Y' FROM RRCTBLAK WHERE USR_NO = ? AND (TX_TYP = ? OR TX_TYP = '*') AND LST_STS = '0'";

        //查询付款方黑名单信息   
        if (!StringUtils.isBlank(payUsrNo)) {
            // A row matches when LST_STS is '0' and TX_TYP is either the given type or the
            // wildcard '*'. Any match sets OPERATOR to IN_BLACK_OPER and stops. The payer is
            // checked first, so when both parties are listed only the payer's code is reported.
            log.info("EXEC SQL BLACK PAY=" + qryBlackLst + "][" + payUsrNo + "][" + txTyp + "]");
            List<?> lst = dbUtil.execQueryBind(qryBlackLst, new String[] { payUsrNo, txTyp });
            if (lst.size() > 0) {
                log.info(HiRRCMessageCode.PAYUSR_ALREADY_INBLACK, "PAY_USR_NO [" + payUsrNo + "] IS IN BLACK LIST");
                outDat.setChildValue("OPERATOR", HiRRCConstants.IN_BLACK_OPER);
                HiATCUtils.addMsg(ctx, HiRRCMessageCode.PAYUSR_ALREADY_INBLACK, new String[0]);
                return 0;
            }
        }
        //查询收款方黑名单信息   
        if (!StringUtils.isBlank(stlUsrNo)) {
            // Same black-list test for the payee; it only runs when the payer was blank or not
            // listed.
            log.info("EXEC SQL BLACK STL=" + qryBlackLst + "][" + stlUsrNo + "][" + txTyp + "]");
            List<?> lst = dbUtil.execQueryBind(qryBlackLst, new String[] { stlUsrNo, txTyp });
            if (lst.size() > 0) {
                log.info(HiRRCMessageCode.STLUSR_ALREADY_INBLACK, "STL_USR_NO [" + stlUsrNo + "] IS IN BLACK LIST");
                outDat.setChildValue("OPERATOR", HiRRCConstants.IN_BLACK_OPER);
                HiATCUtils.addMsg(ctx, HiRRCMessageCode.STLUSR_ALREADY_INBLACK, new String[0]);
                return 0;
            }
        }

        //白名单：付款方、收款方是否在白名单中  
        //查询白名单信息   
        String qryWhiteLst = "SELECT 'Y' FROM RRCTWHIT WHERE USR_NO = ? AND (TX_TYP = ? OR TX_TYP = '*') AND LST_STS = '0'";
        // These flags record that a party is white-listed under BOTH_CHECK; besides the test
        // below, the rule loop reads them to skip rules that target only that party.
        boolean payChk = false;
        boolean stlChk = false;
        if (!StringUtils.isBlank(payUsrNo)
                && (HiRRCConstants.PAY_CHECK_ONLY.equals(rulFlg) || HiRRCConstants.BOTH_CHECK.equals(rulFlg))) {//查看付款方是否在白名单
            log.info("EXEC SQL WHITE PAY=" + qryWhiteLst + "][" + payUsrNo + "][" + txTyp + "]");
            List<?> lst = dbUtil.execQueryBind(qryWhiteLst, new String[] { payUsrNo, txTyp });
            
            // Under PAY_CHECK_ONLY a listed payer ends the check with OPERATOR "0". Under
            // BOTH_CHECK the payer is only marked, because the payee must be listed too before the
            // rules can be skipped.
            if (lst.size() > 0) //如果付款方在白名单中,检查规则标志,如果规则标志只校验付款方，则不在检查风险规则表了，直接返回成功
            {
                if (HiRRCConstants.PAY_CHECK_ONLY.equals(rulFlg)) {
                    log.info(HiRRCMessageCode.SUCC, "PAY USER IS IN WHITE LIST");
                    outDat.setChildValue("OPERATOR", "0");
                    HiATCUtils.addMsg(ctx, HiRRCMessageCode.SUCC, new String[0]);
                    return 0;
                } else if (HiRRCConstants.BOTH_CHECK.equals(rulFlg)) {
                    payChk = true;
                }
            }
        }
        // Mirror of the payer step for the payee, entered only for STL_CHECK_ONLY or BOTH_CHECK.
        if (!StringUtils.isBlank(stlUsrNo)
                && (HiRRCConstants.STL_CHECK_ONLY.equals(rulFlg) || HiRRCConstants.BOTH_CHECK.equals(rulFlg))) {//查看收款方是否在白名单
            log.info("EXEC SQL WHITE STL=" + qryWhiteLst + "][" + stlUsrNo + "][" + txTyp + "]");
            List<?> lst = dbUtil.execQueryBind(qryWhiteLst, new String[] { stlUsrNo, txTyp });
            if (lst.size() > 0) {
                if (HiRRCConstants.STL_CHECK_ONLY.equals(rulFlg)) {
                    log.info(HiRRCMessageCode.SUCC, "stl user is in white list");
                    outDat.setChildValue("OPERATOR", "0");
                    HiATCUtils.addMsg(ctx, HiRRCMessageCode.SUCC, new String[0]);
                    return 0;
                } else if (HiRRCConstants.BOTH_CHECK.equals(rulFlg)) {
                    stlChk = true;
                }
            }
        }
        // Both flags can only be true under BOTH_CHECK. If only one party is listed, the flow
        // continues and the rule loop uses the single flag.
        if (payChk && stlChk) {
            log.info(HiRRCMessageCode.SUCC, "BOTH PAY AND STL USERS ARE IN WHITE LIST");
            outDat.setChildValue("OPERATOR", "0");
            HiATCUtils.addMsg(ctx, HiRRCMessageCode.SUCC, new String[0]);
            return 0;
        }

        log.info("######END SELECT BLACK TIME = " + System.currentTimeMillis());

        // TX_DT is only required once the list checks have passed, so a black-listed or
        // white-listed party is reported even when TX_DT is missing.
        String txDt = riskInfo.getChildValue("TX_DT");
        if (StringUtils.isBlank(txDt)) {
            log.info(HiRRCMessageCode.TX_DT_ISNULL, "TX_DT IS NULL");
            HiATCUtils.addMsg(ctx, HiRRCMessageCode.TX_DT_ISNULL, new String[0]);
            return 0;
        }

        // Any of these ten slots and the total may be blank; the test after the statistics step
        // requires at least one non-blank value.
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
        String txAmtTot = riskInfo.getChildValue("TX_AMT_TOT");

        // 消费交易：更新消费监控统计，并以统计后的金额替换输入金额
        if (txTyp.equals("01")) {
            String payAcTyp = riskInfo.getChildValue("PAY_AC_TYP");
            String stlAcTyp = riskInfo.getChildValue("STL_AC_TYP");

            // 付款方
            if (!StringUtils.isBlank(payUsrNo)
                    && (HiRRCConstants.PAY_CHECK_ONLY.equals(rulFlg) || HiRRCConstants.BOTH_CHECK.equals(rulFlg))) {
                // The current local amounts are passed in, and the method returns nothing; its
                // results are read back from outDat below.
                ChkRtmRskUnlimted.updMonUnlimitedStatisitic(payUsrNo, payAcTyp, txTyp, log, dbUtil, ctx,
                        txAmt1, txAmt2, txAmt3, txAmt4, txAmt5, txAmt6, txAmt7, txAmt8, txAmt9, txAmt10, outDat);
                // A null check keeps the input amount for any slot that has no value in outDat.
                if (outDat.getChildValue("TX_AMT1") != null) {
                    txAmt1 = outDat.getChildValue("TX_AMT1");
                    riskInfo.setChildValue("TX_AMT1", outDat.getChildValue("TX_AMT1"));
                }
                if (outDat.getChildValue("TX_AMT2") != null) {
                    txAmt2 = outDat.getChildValue("TX_AMT2");
                    riskInfo.setChildValue("TX_AMT2", outDat.getChildValue("TX_AMT2"));
                }
                if (outDat.getChildValue("TX_AMT3") != null) {
                    txAmt3 = outDat.getChildValue("TX_AMT3");
                    riskInfo.setChildValue("TX_AMT3", outDat.getChildValue("TX_AMT3"));
                }
                if (outDat.getChildValue("TX_AMT4") != null) {
                    txAmt4 = outDat.getChildValue("TX_AMT4");
                    riskInfo.setChildValue("TX_AMT4", outDat.getChildValue("TX_AMT4"));
                }
                if (outDat.getChildValue("TX_AMT5") != null) {
                    txAmt5 = outDat.getChildValue("TX_AMT5");
                    riskInfo.setChildValue("TX_AMT5", outDat.getChildValue("TX_AMT5"));
                }
                if (outDat.getChildValue("TX_AMT6") != null) {
                    txAmt6 = outDat.getChildValue("TX_AMT6");
                    riskInfo.setChildValue("TX_AMT6", txAmt6);
                }
                if (outDat.getChildValue("TX_AMT7") != null) {
                    txAmt7 = outDat.getChildValue("TX_AMT7");
                    riskInfo.setChildValue("TX_AMT7", outDat.getChildValue("TX_AMT7"));
                }
                if (outDat.getChildValue("TX_AMT8") != null) {
                    txAmt8 = outDat.getChildValue("TX_AMT8");
                    riskInfo.setChildValue("TX_AMT8", outDat.getChildValue("TX_AMT8"));
                }
                if (outDat.getChildValue("TX_AMT9") != null) {
                    txAmt9 = outDat.getChildValue("TX_AMT9");
                    riskInfo.setChildValue("TX_AMT9", outDat.getChildValue("TX_AMT9"));
                }
                if (outDat.getChildValue("TX_AMT10") != null) {
                    txAmt10 = outDat.getChildValue("TX_AMT10");
                    riskInfo.setChildValue("TX_AMT10", outDat.getChildValue("TX_AMT10"));
                }
            }

            // 收款方
            if (!StringUtils.isBlank(stlUsrNo)
                    && (HiRRCConstants.STL_CHECK_ONLY.equals(rulFlg) || HiRRCConstants.BOTH_CHECK.equals(rulFlg))) {
                // The payee call runs after the payer call and receives any amounts the payer call
                // replaced. A slot the payee call leaves untouched in outDat still holds the
                // payer's value and is copied again.
                ChkRtmRskUnlimted.updMonUnlimitedStatisitic(stlUsrNo, stlAcTyp, txTyp, log, dbUtil, ctx,
                        txAmt1, txAmt2, txAmt3, txAmt4, txAmt5, txAmt6, txAmt7, txAmt8, txAmt9, txAmt10, outDat);
                if (outDat.getChildValue("TX_AMT1") != null) {
                    txAmt1 = outDat.getChildValue("TX_AMT1");
                    riskInfo.setChildValue("TX_AMT1", outDat.getChildValue("TX_AMT1"));
                }
                if (outDat.getChildValue("TX_AMT2") != null) {
                    txAmt2 = outDat.getChildValue("TX_AMT2");
                    riskInfo.setChildValue("TX_AMT2", outDat.getChildValue("TX_AMT2"));
                }
                if (outDat.getChildValue("TX_AMT3") != null) {
                    txAmt3 = outDat.getChildValue("TX_AMT3");
                    riskInfo.setChildValue("TX_AMT3", outDat.getChildValue("TX_AMT3"));
                }
                if (outDat.getChildValue("TX_AMT4") != null) {
                    txAmt4 = outDat.getChildValue("TX_AMT4");
                    riskInfo.setChildValue("TX_AMT4", outDat.getChildValue("TX_AMT4"));
                }
                if (outDat.getChildValue("TX_AMT5") != null) {
                    txAmt5 = outDat.getChildValue("TX_AMT5");
                    riskInfo.setChildValue("TX_AMT5", outDat.getChildValue("TX_AMT5"));
                }
                if (outDat.getChildValue("TX_AMT6") != null) {
                    txAmt6 = outDat.getChildValue("TX_AMT6");
                    riskInfo.setChildValue("TX_AMT6", outDat.getChildValue("TX_AMT6"));
                }
                if (outDat.getChildValue("TX_AMT7") != null) {
                    txAmt7 = outDat.getChildValue("TX_AMT7");
                    riskInfo.setChildValue("TX_AMT7", outDat.getChildValue("TX_AMT7"));
                }
                if (outDat.getChildValue("TX_AMT8") != null) {
                    txAmt8 = outDat.getChildValue("TX_AMT8");
                    riskInfo.setChildValue("TX_AMT8", outDat.getChildValue("TX_AMT8"));
                }
                if (outDat.getChildValue("TX_AMT9") != null) {
                    txAmt9 = outDat.getChildValue("TX_AMT9");
                    riskInfo.setChildValue("TX_AMT9", outDat.getChildValue("TX_AMT9"));
                }
                if (outDat.getChildValue("TX_AMT10") != null) {
                    txAmt10 = outDat.getChildValue("TX_AMT10");
                    riskInfo.setChildValue("TX_AMT10", outDat.getChildValue("TX_AMT10"));
                }
            }
        }

        // All eleven amounts are tested after the statistics step, so an amount supplied only
        // through outDat satisfies the rule; if all are blank the check ends with
        // INPUT_AMT_ISNULL.
        if (StringUtils.isBlank(txAmt1) && StringUtils.isBlank(txAmt2) && StringUtils.isBlank(txAmt3)
                && StringUtils.isBlank(txAmt4) && StringUtils.isBlank(txAmt5) && StringUtils.isBlank(txAmt6)
                && StringUtils.isBlank(txAmt7) && StringUtils.isBlank(txAmt8) && StringUtils.isBlank(txAmt9)
                && StringUtils.isBlank(txAmt10) && StringUtils.isBlank(txAmtTot)) {
            log.info(HiRRCMessageCode.INPUT_AMT_ISNULL, "ALL THE TX_AMT IS NULL");
            HiATCUtils.addMsg(ctx, HiRRCMessageCode.INPUT_AMT_ISNULL, new String[0]);
            return 0;
        }

        /* 如果付款方的ci_no为空, 根据usr_no, ac_typ到URM中取ci_no */
        payUsrNo = riskInfo.getChildValue("PAY_USR_NO");
        // The payer fields are re-read from INP_DAT, the node the CPN methods will see.
        String payAcTyp = riskInfo.getChildValue("PAY_AC_TYP");
        String payCiNo = riskInfo.getChildValue("PAY_CI_NO");

        // The URM lookup runs only when CI_NO is blank and both user number and account type are
        // given. A null result is stored as "0", so INP_DAT then holds a non-blank PAY_CI_NO.
        if (StringUtils.isBlank(payCiNo)) {
            if (!StringUtils.isBlank(payUsrNo) && !StringUtils.isBlank(payAcTyp)) {
                //根据用户号和账户类型到URM中去查CI_NO，查出后可能返回为空
                payCiNo = HiQryCiNoFromUrm.QryCiNoFromUrm(payAcTyp, payUsrNo, dbUtil, log);
                if (payCiNo == null) {
                    payCiNo = "0";
                }
                riskInfo.setChildValue("PAY_CI_NO", payCiNo);
            }
        }

        // These defaults only change the local variables; INP_DAT keeps the blank values.
        if (StringUtils.isBlank(payUsrNo)) {
            payUsrNo = "0";
        }

        if (StringUtils.isBlank(payAcTyp)) {
            payAcTyp = " ";
        }

        //如果收款方的ci_no为空, 根据usr_no, ac_typ到URM中取ci_no, 取到则填充ci_no.
        stlUsrNo = riskInfo.getChildValue("STL_USR_NO");
        String stlAcTyp = riskInfo.getChildValue("STL_AC_TYP");
        String stlCiNo = riskInfo.getChildValue("STL_CI_NO");
        
        log.info("######END AMT COMPUTE TIME = " + System.currentTimeMillis());

        // Same CI_NO fill for the payee, with the same "0" default for a null lookup.
        if (StringUtils.isBlank(stlCiNo)) {
            if (!StringUtils.isBlank(stlUsrNo) && !StringUtils.isBlank(stlAcTyp)) {
                log.info("######BEGIN QUERY CINO TIME = " + System.currentTimeMillis());
                stlCiNo = HiQryCiNoFromUrm.QryCiNoFromUrm(stlAcTyp, stlUsrNo, dbUtil, log);
                if (stlCiNo == null) {
                    stlCiNo = "0";
                }
                riskInfo.setChildValue("STL_CI_NO", stlCiNo);
            }
        }

        // As for the payer, the default user number and account type stay local.
        if (StringUtils.isBlank(stlUsrNo)) {
            stlUsrNo = "0";
        }

        if (StringUtils.isBlank(stlAcTyp)) {
            stlAcTyp = " ";
        }

        log.info("######END QUERY CINO TIME = " + System.currentTimeMillis());

        // RRCTTPRL maps TX_CD and RRC_SUB_CD to a rule type. When no row matches, the check ends
        // with SUCC, and this method sets no OPERATOR node on that path.
        String qryRrcTyp = "SELECT * FROM RRCTTPRL WHERE TX_CD = ? AND RRC_SUB_CD = ?";
        // 根据交易代码和子交易代码获取风险规则类型。
        List<?> rrcTypLst = dbUtil.execQueryBind(qryRrcTyp, new String[] { txCd, rrcSubCd });
        if (rrcTypLst.size() == 0) {
            HiATCUtils.addMsg(ctx, HiRRCMessageCode.SUCC, new String[0]);
            return 0;
        }

        // If several rows match, only the first row's RRC_TYP is used.
        String rrcTyp = (String) ((Map<?, ?>) rrcTypLst.get(0)).get("RRC_TYP");
        String txJrn = riskInfo.getChildValue("TX_JRN"); //交易流水

        // A single parameter object is filled and passed to every CPN call in the loop, so each
        // rule reuses the same instance.
        HiRRCParam params = new HiRRCParam();

        // 根据风险规则类型获取风险规则。
        String qryRule = "SELECT * FROM RRCTRURC WHERE RRC_TYP = ? ORDER BY RRC_OPER DESC";
        // Rules come sorted by RRC_OPER descending. An empty rule set also ends with SUCC and no
        // OPERATOR node.
        List<?> rules = dbUtil.execQueryBind(qryRule, new String[] { rrcTyp });
        if (rules.size() == 0) {
            HiATCUtils.addMsg(ctx, HiRRCMessageCode.SUCC, new String[0]);
            return 0;
        }

        Method method = null;
        int rskLvlTot = 0;
        // rrcOperTot keeps the largest result and starts at 0, so zero or negative results never
        // raise it. rrcRsnTot only changes on a strictly greater result, so in a tie the earlier
        // rule's reason code is kept.
        int rrcOperTot = 0;
        String rrcRsnTot = " "; // 总的风险原因码，取rrcOper最大的风险规则对应的原因码
        // These flags make each white-list skip branch set OPERATOR at most once, however many
        // matching rules follow.
        boolean payRet = true;
        boolean stlRet = true;

        // The index i names the RISK_i output nodes; rules that are skipped leave gaps in that
        // numbering.
        for (int i = 0; i < rules.size(); i++) {

            log.info("#######BEGIN RULES LOOP [" + i + "] TIME = " + System.currentTimeMillis());

            String ruleId = (String) ((HashMap<?, ?>) rules.get(i)).get("RUL_ID"); //规则编号 
            // LMT_LVL is written into INP_DAT before the call, so the CPN method sees the current
            // rule's level; a blank value becomes IS_USER.
            String lmtLvl = (String) ((Map<?, ?>) rules.get(i)).get("LMT_LVL"); //监控规则级别，为空时取默认值：1
            if (StringUtils.isBlank(lmtLvl)) {
                lmtLvl = HiRRCConstants.IS_USER;
            }
            riskInfo.setChildValue("LMT_LVL", lmtLvl);
            String ruleFlg = (String) ((Map<?, ?>) rules.get(i)).get("RUL_FLG"); // 风险规则标志

            // When a party is white-listed under BOTH_CHECK, rules whose RUL_FLG targets only that
            // party are not evaluated and produce no RISK_i nodes. The OPERATOR "0" set here is
            // overwritten by the final total after the loop.
            if (payChk && HiRRCConstants.PAY_CHECK_ONLY.equals(ruleFlg)) {
                if (payRet) {
                    log.info(HiRRCMessageCode.SUCC, "PAY USER IS IN WHITE LIST");
                    outDat.setChildValue("OPERATOR", "0"); // 规则运算结果为0
                    HiATCUtils.addMsg(ctx, HiRRCMessageCode.SUCC, new String[0]);
                    payRet = false;
                }
            } else if (stlChk && HiRRCConstants.STL_CHECK_ONLY.equals(ruleFlg)) {
                if (stlRet) {
                    log.info(HiRRCMessageCode.SUCC, "STL USER IS IN WHITE LIST");
                    outDat.setChildValue("OPERATOR", "0"); // 规则运算结果为0
                    stlRet = false;
                }
            } else {
                // NumberUtils.toInt yields 0 for a null or non-numeric value. This value from the
                // rule row is replaced after the CPN call by the one held in params.
                int rrcOper = NumberUtils.toInt((String) ((Map<?, ?>) rules.get(i)).get("RRC_OPER")); // 风险运算结果。运算结果为0表示成功，其余运算结果为失败，且运算结果最大的值为该笔风险的最终运算结果。
                // 根据风险规则编号获取风险规则定义（向CPN传递的参数）。

                if (StringUtils.isBlank(ruleId)) {
                    HiATCUtils.addMsg(ctx, HiRRCMessageCode.SUCC, new String[0]);
                    continue;
                }
                String qryCpn = "SELECT * FROM RRCTRULE WHERE RUL_ID  = ?";
                List<?> cpn = dbUtil.execQueryBind(qryCpn, new String[] { ruleId });
                if (cpn.size() == 0) {
                    HiATCUtils.addMsg(ctx, HiRRCMessageCode.SUCC, new String[0]);
                    continue;
                }
                // The rule definition is copied first and the RRCTRURC rule row second, so for a
                // field present in both maps the rule row's value is applied last.
                HiATCUtils.MapToObj((Map) cpn.get(0), params);
                HiATCUtils.MapToObj((Map) rules.get(i), params);


                Class<?>[] cls = new Class[] { HiMessageContext.class, HiRRCParam.class };
                Object[] obj = new Object[] { ctx, params };
                // 调用计算。CPN_NM 为 "类名.方法名"
                try {
                    // CPN_NM is split at its last dot: "a.b.Chk.run" gives class "a.b.Chk" and
                    // method "run". With no dot, substring(0, -1) throws
                    // StringIndexOutOfBoundsException, and a null name throws
                    // NullPointerException; the generic catch below handles both.
                    int end = params.getCPN_NM().lastIndexOf(".");
                    String classNm = params.getCPN_NM().substring(0, end);
                    String methodNm = params.getCPN_NM().substring(end + 1, params.getCPN_NM().length());

                    log.info("#######BEGIN REFLECT TIME = " + System.currentTimeMillis());
                    Class<?> classTyp = Class.forName(classNm);
                    // getMethod finds only a public method taking exactly (HiMessageContext,
                    // HiRRCParam). The Class object is passed as the receiver, which Method.invoke
                    // ignores for a static method.
                    method = classTyp.getMethod(methodNm, cls);
                    log.info("CALL CPN=[" + classTyp + "][" + method + "]");
                    Object ret = method.invoke(classTyp, obj);
                    log.info("#######END REFLECT TIME = " + System.currentTimeMillis());
                    // Any result other than Boolean true is logged as a failure, and the MSG_CD
                    // found in INP_DAT after the call is stored under RISK_i.
                    if (!ret.equals(true)) {
                        log.info(HiRRCMessageCode.INVOKE_CPN_ERR, "CALL CPN[" + classNm + "] FAIL");
                        // 将规则运算结果报文编号存入接口文件的某个节点。
                        outDat.setGrandChildNode("RISK_" + i + ".MSG_CD", riskInfo.getChildValue("MSG_CD"));
                    }
                } catch (ClassNotFoundException e) {
                    // A failed lookup or call is logged and adds INVOKE_CPN_ERR, but the rule is
                    // still scored below from whatever RRC_OPER params holds, and the loop
                    // continues.
                    log.info(e, e);
                    HiATCUtils.addMsg(ctx, HiRRCMessageCode.INVOKE_CPN_ERR, new String[0]);
                } catch (SecurityException e) {
                    log.info(e, e);
                    HiATCUtils.addMsg(ctx, HiRRCMessageCode.INVOKE_CPN_ERR, new String[0]);
                } catch (NoSuchMethodException e) {
                    log.info(e, e);
                    HiATCUtils.addMsg(ctx, HiRRCMessageCode.INVOKE_CPN_ERR, new String[0]);
                } catch (IllegalArgumentException e) {
                    log.info(e, e);
                    HiATCUtils.addMsg(ctx, HiRRCMessageCode.INVOKE_CPN_ERR, new String[0]);
                } catch (IllegalAccessException e) {
                    log.info(e, e);
                    HiATCUtils.addMsg(ctx, HiRRCMessageCode.INVOKE_CPN_ERR, new String[0]);
                } catch (InvocationTargetException e) {
                    log.info(e, e);
                    // InvocationTargetException wraps whatever the CPN method itself threw;
                    // getCause and getTargetException both return that inner exception.
                    log.info("Exception cause=" + e.getCause()); //定向异常的原因 
                    log.info("Exception=" + e.getTargetException()); //目标异常 
                    log.info("Message=" + e.getMessage());
                    HiATCUtils.addMsg(ctx, HiRRCMessageCode.INVOKE_CPN_ERR, new String[0]);
                } catch (Exception e) {
                    log.info(e, e);
                    HiATCUtils.addMsg(ctx, HiRRCMessageCode.INVOKE_CPN_ERR, new String[0]);
                }

                String rrcRsn = " "; // 风险原因码 ,根据每个规则计算所得的rrcOper结果值决定取哪个rrcRsn值，rrcOper=0时，rrcRsn值为‘ ‘
                // The rule's result is read from params after the call. For example, results 0, 2,
                // 5, 5 over four rules move rrcOperTot 0 to 2 to 5, and rrcRsnTot ends as the
                // third rule's RRC_RSN.
                rrcOper = NumberUtils.toInt(params.getRRC_OPER());
                if (rrcOper > rrcOperTot) {
                    rrcOperTot = rrcOper;
                    rrcRsnTot = (String) ((Map<?, ?>) rules.get(i)).get("RRC_RSN");
                }

                // 获取风险控制原因码
                if (rrcOper > 0) {
                    rrcRsn = (String) ((Map<?, ?>) rules.get(i)).get("RRC_RSN");
                }
                // 将规则运算结果报文编号存入接口文件的某个节点。
                outDat.setGrandChildNode("RISK_" + i + ".RUL_ID", ruleId);
                outDat.setGrandChildNode("RISK_" + i + ".RUL_DESC", params.getRUL_DESC());
                outDat.setGrandChildNode("RISK_" + i + ".RUL_TYP", params.getRUL_TYP());
                outDat.setGrandChildNode("RISK_" + i + ".RSK_FCT", params.getRSK_FCT());
                outDat.setGrandChildNode("RISK_" + i + ".MSG_CD", riskInfo.getChildValue("MSG_CD"));
                outDat.setGrandChildNode("RISK_" + i + ".RRC_OPER", String.valueOf(rrcOper));
                outDat.setGrandChildNode("RISK_" + i + ".RRC_RSN", rrcRsn); // 每个风险规则对应的风险原因码
            }
        }

        //计算风险控制结果。如果风险控制结果>0，异步发送到ORRCPUB1
        outDat.setChildValue("RUL_NUM", String.valueOf(rules.size())); // 总共有多少个规则

        // RUL_NUM counts every rule row, skipped ones included. OPERATOR becomes the maximum
        // result and overwrites any "0" set in the loop; RSK_LVL_TOT is reported as it stands.
        outDat.setChildValue("OPERATOR", String.valueOf(rrcOperTot)); // 各个风险规则计算所得的rrcOper的最大值
        outDat.setChildValue("TX_JRN", txJrn); // 交易流水
        outDat.setChildValue("TX_TYP", txTyp); // 交易类型
        outDat.setChildValue("RUL_FLG", rulFlg); // 规则标志
        outDat.setChildValue("RSK_LVL_TOT", String.valueOf(rskLvlTot)); // 监控总风险等级
        outDat.setChildValue("RRC_RSN", rrcRsnTot); // 总的风险原因码

        // 将运算结果存入输入数据节点中。
        riskInfo.setChildValue("RRC_OPER_TOT", String.valueOf(rrcOperTot)); // 各个风险规则计算所得的rrcOper的最大值, 不累加
        // The totals are also stored in INP_DAT, which sits under root, so they travel with the
        // body forwarded below.
        riskInfo.setChildValue("RSK_LVL_TOT", String.valueOf(rskLvlTot)); // 监控总风险等级
        riskInfo.setChildValue("RUL_NUM", String.valueOf(rules.size())); // 总共有多少个规则

        log.info("#######BEGIN RESULT TIME = " + System.currentTimeMillis());
        // A positive total sends the whole body to ORRCPUB1 with transaction code 0031310, copying
        // the STF, STM and ETM header items from the incoming message. asyncProcess does not wait
        // for the result.
        if (rrcOperTot > 0) {
            String objSvr = "ORRCPUB1";
            String afterTxCd = "0031310";
            HiMessage newMess = new HiMessage(objSvr, "PLTIN0");
            newMess.setBody(root);
            newMess.setHeadItem("STC", afterTxCd);
            newMess.setHeadItem("SDT", objSvr);
            newMess.setHeadItem("STF", mess.getHeadItem("STF"));
            newMess.setHeadItem("ECT", "text/etf");
            newMess.setHeadItem("STM", mess.getObjectHeadItem("STM"));
            newMess.setHeadItem("ETM", mess.getObjectHeadItem("ETM"));
            newMess.setHeadItem("SCH", "rq");
            newMess.setHeadItem("NTF", "1");
            // The message is only rendered into a log string when that log level is enabled.
            if (log.isInfo2Enabled()) {
                log.info("NewMess[" + newMess + "]");
            }
            HiRouterOut.asyncProcess(newMess);
        }

        log.info("#######END RESULT TIME = " + System.currentTimeMillis());
        // SUCC is added even when rules fail or calls error out; the risk outcome itself is
        // carried by OPERATOR and the RISK_i nodes.
        HiATCUtils.addMsg(ctx, HiRRCMessageCode.SUCC, new String[0]); //返回成功
        return 0;
    }
}
