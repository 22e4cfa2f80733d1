/*
 * Enforces monthly transaction-count limits for the paying side of a payment. The method reads
 * request fields under INP_DAT and stops with a MSG_CD code when a required field is blank. It
 * then loads the configured monthly count limits for the account type, transaction type, real-name
 * flag and limit level, and sums this month's stored counts per user or per customer. One is added
 * for the current transaction, and four kinds of total are compared with the limits: all levels
 * across all channels, all levels on the current channel, and each amount level across all
 * channels or on the current channel. It returns true, with RRC_OPER set to "0" and a success
 * code, when no limit is configured or none is exceeded, and false with a code otherwise.
 */
package com.brinofen.rrc.atc;

import com.brinofen.atc.common.HiATCUtils;
import com.brinofen.atc.common.HiArgUtils;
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
import com.brinofen.rrc.entity.HiRRCUrMo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang.StringUtils;
import org.apache.commons.lang.math.NumberUtils;

/**
 * 按月检查付款方交易笔数限额
 */
public class HiChkPyrMonTms
{
    /**
     * Returns false at the first failed check and true otherwise. Every outcome writes MSG_CD into
     * the INP_DAT node except a missing node, which instead adds message 220026 to the context.
     */
    public static boolean ChkPyrMonTms(HiMessageContext ctx, HiRRCParam params)
            throws HiException
    {
            
        
        HiMessage mess = ctx.getCurrentMsg();
        HiETF root = mess.getETFBody();
        Logger log = HiLog.getLogger(mess);
        
        // All inputs and the result code live under this child node, so nothing can be checked or
        // reported through MSG_CD without it.
        HiETF riskInfo = root.getChildNode("INP_DAT");
        
        if (riskInfo == null) 
        {
            log.info("220026", "INP_DAT is null");
            HiATCUtils.addMsg(ctx, "220026", new String[0]);
            return false;
        }

        /*获取输入参数*/
        String usrNo  = riskInfo.getChildValue("PAY_USR_NO"); //付款会员号
        // Each blank required field ends the check at once with its own code, so only the first
        // missing field is reported.
        if (StringUtils.isBlank(usrNo))
        {
            log.info(HiRRCMessageCode.PAY_USRNO_ISNULL, " pay user no is null");
            riskInfo.setChildValue("MSG_CD", HiRRCMessageCode.PAY_USRNO_ISNULL);
            return false;          
        }
        String acTyp  = HiArgUtils.getStringNotNull(riskInfo, "PAY_AC_TYP");  //付款方账户类型
        String txTyp  = riskInfo.getChildValue("TX_TYP"); //交易类型
        if (StringUtils.isBlank(txTyp))
        {
            log.info(HiRRCMessageCode.TX_TYP_ERR, "tx_typ is null");
            riskInfo.setChildValue("MSG_CD", HiRRCMessageCode.TX_TYP_ERR);
            return false;
        }
        String txDt  = riskInfo.getChildValue("TX_DT"); //交易日期
        if (StringUtils.isBlank(txDt))
        {
            log.info(HiRRCMessageCode.TX_DT_ISNULL, "tx_dt is null");
            riskInfo.setChildValue("MSG_CD", HiRRCMessageCode.TX_DT_ISNULL);
            return false;
        }       
        // The first six characters of TX_DT form the month key matched against TOT_MONTH in the
        // monthly totals; a TX_DT shorter than six characters throws
        // StringIndexOutOfBoundsException here.
        String txMo  = txDt.substring(0, 6);
        
        String payRealNmFlg = riskInfo.getChildValue("PAY_REAL_NM_FLG"); //付款方实名标志
        if (StringUtils.isBlank(payRealNmFlg))
        {
            log.info(HiRRCMessageCode.PAY_REALNM_FLG_ISNULL, "pay_read_nm_flg is null");
            riskInfo.setChildValue("MSG_CD", HiRRCMessageCode.PAY_REALNM_FLG_ISNULL);
            return false;
        }
        String busCnl = riskInfo.getChildValue("BUS_CNL"); //业务渠道       
        if (StringUtils.isBlank(busCnl))
        {
            log.info(HiRRCMessageCode.BUS_CNL_ISNULL, "bus_cnl is null");
            riskInfo.setChildValue("MSG_CD", HiRRCMessageCode.BUS_CNL_ISNULL);
            return false;
        }
        
        String amtFlg  = riskInfo.getChildValue("AMT_FLG");  //金额范围标志
        if (StringUtils.isBlank(amtFlg))
        {
            log.info(HiRRCMessageCode.AMT_FLG_ISNULL, "amt_flg is null");
            riskInfo.setChildValue("MSG_CD", HiRRCMessageCode.AMT_FLG_ISNULL);
            return false;
        }

        String lmtLvl = riskInfo.getChildValue("LMT_LVL"); //风险限额级别 
        if (StringUtils.isBlank(lmtLvl))
        {
            log.info(HiRRCMessageCode.LMT_LVL_ISNULL, "lmt_lvl is null");
            riskInfo.setChildValue("MSG_CD", HiRRCMessageCode.LMT_LVL_ISNULL);
            return false;
        }
        
        String payCiNo = riskInfo.getChildValue("PAY_CI_NO");  //付款客户号 
        if (StringUtils.isBlank(payCiNo))
        {
            log.info(HiRRCMessageCode.PAY_CINO_ISNULL, "pay_ci_no is null");
            riskInfo.setChildValue("MSG_CD", HiRRCMessageCode.PAY_CINO_ISNULL);
            return false;
        }
        
        /*各级别交易金额*/
        String txAmt1  = riskInfo.getChildValue("TX_AMT1");
        // Below, only whether each TX_AMTn is blank matters; the amounts themselves are never
        // parsed.
        String txAmt2  = riskInfo.getChildValue("TX_AMT2");
        String txAmt3  = riskInfo.getChildValue("TX_AMT3");
        String txAmt4  = riskInfo.getChildValue("TX_AMT4");
        String txAmt5  = riskInfo.getChildValue("TX_AMT5");
        String txAmt6  = riskInfo.getChildValue("TX_AMT6");
        String txAmt7  = riskInfo.getChildValue("TX_AMT7");
        String txAmt8  = riskInfo.getChildValue("TX_AMT8");
        String txAmt9  = riskInfo.getChildValue("TX_AMT9");
        String txAmt10 = riskInfo.getChildValue("TX_AMT10");

        // At least one amount level must be present, otherwise no level exists to count the
        // transaction against.
        if (StringUtils.isBlank(txAmt1) && StringUtils.isBlank(txAmt2) 
         && StringUtils.isBlank(txAmt3) && StringUtils.isBlank(txAmt4)
         && StringUtils.isBlank(txAmt5) && StringUtils.isBlank(txAmt6)
         && StringUtils.isBlank(txAmt7) && StringUtils.isBlank(txAmt8)
         && StringUtils.isBlank(txAmt9) && StringUtils.isBlank(txAmt10))
        {
            log.info(HiRRCMessageCode.INPUT_AMT_ISNULL, "input amt is null");
            riskInfo.setChildValue("MSG_CD", HiRRCMessageCode.INPUT_AMT_ISNULL);
            return false;                   
        }
        
        /*查询相应交易的月累计汇总*/      
        ArrayList<String> capTyp = new ArrayList<String>();   /*amt level types*/
        // txVol holds per-level counts on the current channel and txVolAll the same counts across
        // all channels. Both start at 1 for the level named by AMT_FLG and at 0 for every other
        // present level, so only the matching level counts the current transaction. For example,
        // with TX_AMT1 and TX_AMT3 present and AMT_FLG equal to AMT3, txVol starts as AMT1=0 and
        // AMT3=1.
        Map<String, Integer> txVol = new HashMap<String, Integer>();     /*txn volume on current channel*/  
        Map<String, Integer> txVolAll = new HashMap<String, Integer>();  /*mly pay volume*/      
        
        if (!StringUtils.isBlank(txAmt1))
        {
            capTyp.add(HiRRCConstants.AMT1);
            if (HiRRCConstants.AMT1.equals(amtFlg))
            {
                txVol.put(HiRRCConstants.AMT1, 1);
            }
            else
            {
                txVol.put(HiRRCConstants.AMT1, 0); 
            }
        }
        
        if (!StringUtils.isBlank(txAmt2))
        {
            capTyp.add(HiRRCConstants.AMT2);
            if (HiRRCConstants.AMT2.equals(amtFlg))
            {
                txVol.put(HiRRCConstants.AMT2, 1);
            }
            else
            {
                txVol.put(HiRRCConstants.AMT2, 0);                
            }
        }
        
        if (!StringUtils.isBlank(txAmt3))
        {
            capTyp.add(HiRRCConstants.AMT3);
            if (HiRRCConstants.AMT3.equals(amtFlg))
            {
                txVol.put(HiRRCConstants.AMT3, 1);
            }
            else            
            {
                txVol.put(HiRRCConstants.AMT3, 0);                
            }
        }

        if (!StringUtils.isBlank(txAmt4))
        {
            capTyp.add(HiRRCConstants.AMT4);
            if (HiRRCConstants.AMT4.equals(amtFlg))
            {
                txVol.put(HiRRCConstants.AMT4, 1);
            }
            else
            {
                txVol.put(HiRRCConstants.AMT4, 0); 
            }
        }
        
        if (!StringUtils.isBlank(txAmt5))
        {
            capTyp.add(HiRRCConstants.AMT5);
            if (HiRRCConstants.AMT5.equals(amtFlg))
            {
                txVol.put(HiRRCConstants.AMT5, 1);
            }
            else
            {
                txVol.put(HiRRCConstants.AMT5, 0);                
            }
        }
        
        if (!StringUtils.isBlank(txAmt6))
        {
            capTyp.add(HiRRCConstants.AMT6);
            if (HiRRCConstants.AMT6.equals(amtFlg))
            {
                txVol.put(HiRRCConstants.AMT6, 1);
            }
            else            
            {
                txVol.put(HiRRCConstants.AMT6, 0);                
            }
        }

        if (!StringUtils.isBlank(txAmt7))
        {
            capTyp.add(HiRRCConstants.AMT7);
            if (HiRRCConstants.AMT7.equals(amtFlg))
            {
                txVol.put(HiRRCConstants.AMT7, 1);
            }
            else
            {
                txVol.put(HiRRCConstants.AMT7, 0); 
            }
        }
        
        if (!StringUtils.isBlank(txAmt8))
        {
            capTyp.add(HiRRCConstants.AMT8);
            if (HiRRCConstants.AMT8.equals(amtFlg))
            {
                txVol.put(HiRRCConstants.AMT8, 1);
            }
            else
            {
                txVol.put(HiRRCConstants.AMT8, 0);                
            }
        }
        
        if (!StringUtils.isBlank(txAmt9))
        {
            capTyp.add(HiRRCConstants.AMT9);
            if (HiRRCConstants.AMT9.equals(amtFlg))
            {
                txVol.put(HiRRCConstants.AMT9, 1);
            }
            else            
            {
                txVol.put(HiRRCConstants.AMT9, 0);                
            }
        }
        
        if (!StringUtils.isBlank(txAmt10))
        {
            capTyp.add(HiRRCConstants.AMT10);
            if (HiRRCConstants.AMT10.equals(amtFlg))
            {
                txVol.put(HiRRCConstants.AMT10, 1);
            }
            else            
            {
                txVol.put(HiRRCConstants.AMT10, 0);                
            }
        }
        
        // This entry carries the current transaction's count of 1, which is added later to the two
        // all-level totals.
        txVol.put(HiRRCConstants.ALL_CAP_TYP, 1);  //作为一个标志,当前交易次数 
        // The copy is taken after every level and the ALL_CAP_TYP entry are in txVol, so both maps
        // start with the same keys and values but are updated separately afterwards.
        txVolAll.putAll(txVol);   
        
        HiDataBaseUtil dbUtil = ctx.getDataBaseUtil();
        String qryDftLmt = null;
        Map<String, String> dftLmtMap = new HashMap<String, String>();
        String dftCapTyp = null;
        String dftBusCnl = null;
        // Only debit-side ('D') limits for the given level are loaded. Each row gives a
        // MLY_PAY_VOL limit for one amount level and channel pair, where either part may be the
        // all-levels or all-channels marker.
        qryDftLmt = "SELECT * FROM RRCTPYLM WHERE AC_TYP = ? AND TX_TYP = ? AND REAL_NM_FLG = ? AND DC_PTY_FLG = 'D' AND LMT_LVL = ?";
        log.info("EXEC SQL=" + qryDftLmt + "][" + acTyp + "][" + txTyp + "][" + payRealNmFlg + "][" + lmtLvl + "]");
        List<?> dftLst = dbUtil.execQueryBind(
                qryDftLmt,
                new String[] { acTyp, txTyp, payRealNmFlg,lmtLvl });
        
        // With no limit configured the transaction passes without reading any monthly totals.
        if (dftLst.size() == 0)
        {
            /*未配置限额，无需处理*/
            params.setRRC_OPER("0");
            riskInfo.setChildValue("MSG_CD", HiRRCMessageCode.SUCC);
            return true;
        }
        
        for (int i = 0; i < dftLst.size(); i++)
        {
            dftCapTyp = ((Map<String, String>)dftLst.get(i)).get("CAP_TYP");
            dftBusCnl = ((Map<String, String>)dftLst.get(i)).get("BUS_CNL");    
            String mlyPayVol = ((Map<String, String>)dftLst.get(i)).get("MLY_PAY_VOL");  
            // Limits are keyed by CAP_TYP followed by BUS_CNL; a later row with the same pair
            // overwrites an earlier one. A blank or non-numeric MLY_PAY_VOL later reads as 0
            // through NumberUtils.toInt, so any count of one or more exceeds it.
            dftLmtMap.put(dftCapTyp + dftBusCnl, mlyPayVol);
        }
        
        String qryMlyAmt = null;
        List<?> mlyTot = null;
        
        // The limit level decides whether history is summed per user number and account type or
        // per customer number across account types. For any other level no query runs, mlyTot
        // stays null and only the current transaction is counted.
        if (HiRRCConstants.IS_USER.equalsIgnoreCase(lmtLvl))
        {
            qryMlyAmt = "SELECT * FROM RRCTURMO WHERE USR_NO = ? AND AC_TYP = ?  AND TX_TYP = ? AND TOT_MONTH = ? ";
            log.info("EXEC SQL=" + qryMlyAmt + "][" 
                    + acTyp + "][" + usrNo + "][" + txTyp + "][" + txMo + "]");
            mlyTot = dbUtil.execQueryBind(
                    qryMlyAmt,
                    new String[] { usrNo, acTyp, txTyp,txMo });       
        }
        else if (HiRRCConstants.IS_CI.equalsIgnoreCase(lmtLvl))
        {
            qryMlyAmt = "SELECT * FROM RRCTURMO WHERE CI_NO = ? AND TX_TYP = ? AND TOT_MONTH = ? ";
            log.info("EXEC SQL=" + qryMlyAmt + "][" 
                    + payCiNo + "][" + txTyp + "][" + txMo + "]");
            mlyTot = dbUtil.execQueryBind(
                    qryMlyAmt,
                    new String[] { payCiNo, txTyp, txMo });                   
        }
        
        // Each running total collects history only when its matching all-levels limit exists,
        // since otherwise it is never compared.
        int allCapAllCnlVol = 0;
        int allCapByCnlVol = 0;
        if (mlyTot != null)
        for (int j = 0; j < mlyTot.size(); j++)
        {
            /*月累计交易笔数*/
            HiRRCUrMo mlyVolTot = new HiRRCUrMo(); 
            HiATCUtils.MapToObj((Map)mlyTot.get(j), mlyVolTot);  
            // A row with a null monthly count contributes 0.
            String mlyVol = mlyVolTot.getMLY_PAY_VOL() == null ? "0" : mlyVolTot.getMLY_PAY_VOL();  
            
            /*所有金额级别、所有渠道的笔数合计*/
            if (dftLmtMap.get(HiRRCConstants.ALL_CAP_TYP +  HiRRCConstants.ALL_BUS_CNL) != null)
            {
                // Every returned row, whatever its level or channel, adds to the all-levels,
                // all-channels total.
                allCapAllCnlVol += NumberUtils.toInt(mlyVol);
            }
            
            /*所有金额级别下当前渠道的笔数合计*/
            if (dftLmtMap.get(HiRRCConstants.ALL_CAP_TYP +  busCnl) != null
                 && mlyVolTot.getBUS_CNL().equalsIgnoreCase(busCnl))
            {
                // Rows from other channels are skipped; channel names are compared ignoring case.
                allCapByCnlVol += NumberUtils.toInt(mlyVol);
            }

            /*某金额级别下所有渠道的笔数合计*/
            if (dftLmtMap.get(mlyVolTot.getCAP_TYP() +  HiRRCConstants.ALL_BUS_CNL) != null
            && txVolAll.get(mlyVolTot.getCAP_TYP()) != null)
            {
                // A level's all-channel total grows only for keys already in txVolAll that also
                // have an all-channels limit; rows for any other level are ignored.
                txVolAll.put(
                    mlyVolTot.getCAP_TYP(), 
                    txVolAll.get(mlyVolTot.getCAP_TYP()) 
                    + NumberUtils.toInt(mlyVol));                         
            } 
            
            /*某金额级别下当前渠道的笔数合计*/
            if (mlyVolTot.getBUS_CNL().equalsIgnoreCase(busCnl) 
                && txVol.get(mlyVolTot.getCAP_TYP()) != null)
            {
                // Unlike the all-channel total, this per-channel sum does not depend on a limit
                // existing; the limit is checked later in the level loop.
                txVol.put(
                        mlyVolTot.getCAP_TYP(), 
                        txVol.get(mlyVolTot.getCAP_TYP()) 
                        + NumberUtils.toInt(mlyVol));                         
            }            
        }   
        
        /*加上本次的笔数*/
        allCapAllCnlVol += txVol.get(HiRRCConstants.ALL_CAP_TYP).intValue();
        // The check is strictly greater than, so a total equal to the limit still passes. With a
        // limit of 5 and 4 earlier transactions this month the total is 5 and passes; with 5
        // earlier it is 6 and is rejected.
        if (dftLmtMap.get(HiRRCConstants.ALL_CAP_TYP +  HiRRCConstants.ALL_BUS_CNL) != null
                && allCapAllCnlVol > NumberUtils.toInt(dftLmtMap.get(HiRRCConstants.ALL_CAP_TYP + HiRRCConstants.ALL_BUS_CNL)))
        {
            log.info(HiRRCMessageCode.MLY_PAMT_VOL_OUTLMT, "*+* mly pay amt over limit");
            riskInfo.setChildValue("MSG_CD", HiRRCMessageCode.MLY_PAMT_VOL_OUTLMT);
            return false;

        }
   
        // The current transaction is added to the channel total only after the all-channel check,
        // and this check is reached only when that one passed.
        allCapByCnlVol += txVol.get(HiRRCConstants.ALL_CAP_TYP).intValue(); 
        if (dftLmtMap.get(HiRRCConstants.ALL_CAP_TYP +  busCnl) != null
            && allCapByCnlVol > NumberUtils.toInt(dftLmtMap.get(HiRRCConstants.ALL_CAP_TYP +  busCnl)))
        {
            log.info(HiRRCMessageCode.MLY_PAMT_VOL_OUTLMT, "*+a mly pay amt over limit");
            riskInfo.setChildValue("MSG_CD", HiRRCMessageCode.MLY_PAMT_VOL_OUTLMT);
            return false;             
        }
    
       
        // Each present amount level is checked against its all-channels limit first, then its
        // current-channel limit. A level other than AMT_FLG carries no current count, so it fails
        // only when its stored history alone already exceeds the limit.
        for (int k = 0; k < capTyp.size(); k++)
        {
            String amtStr = dftLmtMap.get(capTyp.get(k) + HiRRCConstants.ALL_BUS_CNL);
            if (amtStr != null)
            {
                int cfgAmt = NumberUtils.toInt(amtStr);
                int txVola = txVolAll.get(capTyp.get(k)).intValue();
                if (txVola > cfgAmt)
                {
                    log.info(HiRRCMessageCode.MLY_PAMT_VOL_OUTLMT, "a+* mly pay amt over limit");
                    riskInfo.setChildValue("MSG_CD", HiRRCMessageCode.MLY_PAMT_VOL_OUTLMT);
                    return false;   
                }              
            }
            
            // The key is always in txVol, because capTyp and txVol were filled from the same
            // present levels, so the lookup below cannot return null.
            String amtStr1 = dftLmtMap.get(capTyp.get(k) + busCnl);
            if (amtStr1 != null)
            {
                int cfgAmt1 = NumberUtils.toInt(amtStr1);
                int txVolb = txVol.get(capTyp.get(k)).intValue();
                if (txVolb > cfgAmt1)
                {
                    log.info(HiRRCMessageCode.MLY_PAMT_VOL_OUTLMT, "a+a mly pay amt over limit");
                    riskInfo.setChildValue("MSG_CD", HiRRCMessageCode.MLY_PAMT_VOL_OUTLMT);
                    return false;   
                }              
            }            
        }
               
        // Reached only when every configured limit holds, and it reports the same result as the
        // no-limit case.
        params.setRRC_OPER("0");
        riskInfo.setChildValue("MSG_CD", HiRRCMessageCode.SUCC);
        return true;
    }
}
