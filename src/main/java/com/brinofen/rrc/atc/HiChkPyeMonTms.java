/*
 * Checks a user's monthly transaction count against configured limits before a transaction
 * proceeds. The single static method reads its inputs from the INP_DAT node of the current message
 * and stops at the first missing required field. It then loads limit rows from RRCTPYLM and the
 * user's stored monthly counts from RRCTURMO for the month taken from TX_DT. The result is tested
 * against four kinds of limit: all amount types on all channels, all types on the current channel,
 * each present amount type on all channels, and each present type on the current channel. It
 * returns true or false, and on every path after INP_DAT is found it writes a result code to
 * MSG_CD.
 */
package com.brinofen.rrc.atc;

import com.brinofen.atc.common.HiATCUtils;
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
 * Stateless holder for the check; everything it needs comes from the message context and the
 * parameter object.
 */
public class HiChkPyeMonTms {

	
	//检查用户月累计交易量
	public static boolean ChkPyeMonTms(HiMessageContext ctx,HiRRCParam params) throws HiException{
		
		
		HiMessage mess = ctx.getCurrentMsg();
		HiETF root = mess.getETFBody();
		Logger log = HiLog.getLogger(mess);
		
		// Without INP_DAT there is no node to hold MSG_CD, so the code is reported through addMsg
		// instead.
		HiETF riskInfo = root.getChildNode("INP_DAT");
		if (riskInfo == null) {
			log.info("220026", "INP_DAT is null");
			HiATCUtils.addMsg(ctx, "220026");
			return false;
		}
		
		//用户编号
		String usrNo = riskInfo.getChildValue("STL_USR_NO");
		// User number and account type are checked only for null, so an empty value passes here,
		// while the later fields are rejected when blank.
		if(usrNo==null){
			log.info(HiRRCMessageCode.STL_USRNO_ISNULL," stl user no is null");
			riskInfo.setChildValue("MSG_CD", HiRRCMessageCode.STL_USRNO_ISNULL);
			return false;
		} 
		//账户类型
		String acTyp = riskInfo.getChildValue("STL_AC_TYP");
		if(acTyp==null){
			log.info(HiRRCMessageCode.STL_AC_TYP_ISNULL," stl ac typ is null");
			riskInfo.setChildValue("MSG_CD", HiRRCMessageCode.STL_AC_TYP_ISNULL);
			return false;
		}
		//交易类型
		String txTyp = riskInfo.getChildValue("TX_TYP");
		if(StringUtils.isBlank(txTyp)){
			log.info(HiRRCMessageCode.TX_TYP_ERR,"tx_typ is null");
			riskInfo.setChildValue("MSG_CD", HiRRCMessageCode.TX_TYP_ERR);
			return false;
		} 
		
		//交易日期
		String txDt = riskInfo.getChildValue("TX_DT");
		if(StringUtils.isBlank(txDt)){
			log.info(HiRRCMessageCode.TX_DT_ISNULL,"tx_dt is null");
			riskInfo.setChildValue("MSG_CD",HiRRCMessageCode.TX_DT_ISNULL);
			return false;
		}
		// The first six characters of TX_DT become the month key matched against TOT_MONTH. A
		// TX_DT shorter than six characters throws StringIndexOutOfBoundsException here.
		String txMo = txDt.substring(0,6);
		
		String stlRealNmFlg = riskInfo.getChildValue("STL_REAL_NM_FLG");
		if(StringUtils.isBlank(stlRealNmFlg)){
			log.info(HiRRCMessageCode.STL_REALNM_FLG_ISNULL,"stlRealNmFlg is null");
			riskInfo.setChildValue("MSG_CD",HiRRCMessageCode.STL_REALNM_FLG_ISNULL);
			return false;
		}
		//业务渠道
		String busCnl = riskInfo.getChildValue("BUS_CNL");
		if(StringUtils.isBlank(busCnl)){
			log.info(HiRRCMessageCode.BUS_CNL_ISNULL,"bus_cnl is null");
			riskInfo.setChildValue("MSG_CD",HiRRCMessageCode.BUS_CNL_ISNULL);
			return false;
		}
		//计数标志
		String amtFlg = riskInfo.getChildValue("AMT_FLG");
		if(StringUtils.isBlank(amtFlg)){
			log.info(HiRRCMessageCode.AMT_FLG_ISNULL,"amt_flg is null");
			riskInfo.setChildValue("MSG_CD",HiRRCMessageCode.AMT_FLG_ISNULL);
			return false;
		}
		//特殊限制级别
		String lmtLvl = riskInfo.getChildValue("LMT_LVL");
		if(StringUtils.isBlank(lmtLvl)){
			log.info(HiRRCMessageCode.LMT_LVL_ISNULL,"lmt_lvl is null");
			riskInfo.setChildValue("MSG_CD",HiRRCMessageCode.LMT_LVL_ISNULL);
			return false;
		}
		
		String stlCiNo = null;
		// STL_CI_NO is required only when LMT_LVL matches IS_CI, ignoring case.
		if(lmtLvl.equalsIgnoreCase(HiRRCConstants.IS_CI)){
			//结算客户编号
			stlCiNo = riskInfo.getChildValue("STL_CI_NO");
			if(StringUtils.isBlank(stlCiNo)){
				log.info(HiRRCMessageCode.STL_CINO_ISNULL,"stl_ci_no is null");
				riskInfo.setChildValue("MSG_CD",HiRRCMessageCode.STL_CINO_ISNULL);
				return false;
			}
		}
		
		//金额1...10
		//本次交易金额
		String txAmt1 = riskInfo.getChildValue("TX_AMT1");
		String txAmt2 = riskInfo.getChildValue("TX_AMT2");
		String txAmt3 = riskInfo.getChildValue("TX_AMT3");
		String txAmt4 = riskInfo.getChildValue("TX_AMT4");
		String txAmt5 = riskInfo.getChildValue("TX_AMT5");
		String txAmt6 = riskInfo.getChildValue("TX_AMT6");
		String txAmt7 = riskInfo.getChildValue("TX_AMT7");
		String txAmt8 = riskInfo.getChildValue("TX_AMT8");
		String txAmt9 = riskInfo.getChildValue("TX_AMT9");
		String txAmt10= riskInfo.getChildValue("TX_AMT10");
		// At least one of the ten amount fields must be non-blank, or there is no amount type to
		// check.
		if( (StringUtils.isBlank(txAmt1))&&(StringUtils.isBlank(txAmt2))&&
				(StringUtils.isBlank(txAmt3))&&(StringUtils.isBlank(txAmt4))&&(StringUtils.isBlank(txAmt5))&&(StringUtils.isBlank(txAmt6))&&
				(StringUtils.isBlank(txAmt7))&&(StringUtils.isBlank(txAmt8))&&(StringUtils.isBlank(txAmt9))&&(StringUtils.isBlank(txAmt10)))
		{
			log.info(HiRRCMessageCode.INPUT_AMT_ISNULL,"input amt is null");
			riskInfo.setChildValue("MSG_CD",HiRRCMessageCode.INPUT_AMT_ISNULL);
			return false;
		}
		
		//存储此次交易的金额类型
		ArrayList<String> capTyp = new ArrayList<String>();
		
		// txVol holds counts per amount type for the current channel, and txVolAll holds counts
		// per type across all channels. Both start with this transaction's own contribution.
		Map<String,Integer> txVol = new HashMap<String,Integer>();
		Map<String,Integer> txVolAll = new HashMap<String,Integer>();
		
		// Each non-blank amount adds its type to capTyp. Only the type equal to AMT_FLG counts
		// this transaction as 1, and the other present types start at 0. For example, TX_AMT1 and
		// TX_AMT3 present with AMT_FLG equal to AMT3 give {AMT1:0, AMT3:1}.
		if(!StringUtils.isBlank(txAmt1))
		{
			capTyp.add(HiRRCConstants.AMT1);
			if(HiRRCConstants.AMT1.equals(amtFlg)){
				txVol.put(HiRRCConstants.AMT1, 1);
			}
			else{
				txVol.put(HiRRCConstants.AMT1, 0);
			}
			
		}
		if(!StringUtils.isBlank(txAmt2))
		{
			capTyp.add(HiRRCConstants.AMT2);
			if(HiRRCConstants.AMT2.equals(amtFlg)){
				txVol.put(HiRRCConstants.AMT2, 1);
			}
			else{
				txVol.put(HiRRCConstants.AMT2, 0);
			}
		}
		if(!StringUtils.isBlank(txAmt3))
		{
			capTyp.add(HiRRCConstants.AMT3);
			if(HiRRCConstants.AMT3.equals(amtFlg)){
				txVol.put(HiRRCConstants.AMT3, 1);
			}
			else{
				txVol.put(HiRRCConstants.AMT3, 0);
			}
		}
		if(!StringUtils.isBlank(txAmt4))
		{
			capTyp.add(HiRRCConstants.AMT4);
			if(HiRRCConstants.AMT4.equals(amtFlg)){
				txVol.put(HiRRCConstants.AMT4, 1);
			}
			else{
				txVol.put(HiRRCConstants.AMT4, 0);
			}
		}
		if(!StringUtils.isBlank(txAmt5))
		{
			capTyp.add(HiRRCConstants.AMT5);
			if(HiRRCConstants.AMT5.equals(amtFlg)){
				txVol.put(HiRRCConstants.AMT5, 1);
			}
			else{
				txVol.put(HiRRCConstants.AMT5, 0);
			}
		}
		if(!StringUtils.isBlank(txAmt6))
		{
			capTyp.add(HiRRCConstants.AMT6);
			if(HiRRCConstants.AMT6.equals(amtFlg)){
				txVol.put(HiRRCConstants.AMT6, 1);
			}
			else{
				txVol.put(HiRRCConstants.AMT6, 0);
			}
		}
		if(!StringUtils.isBlank(txAmt7))
		{
			capTyp.add(HiRRCConstants.AMT7);
			if(HiRRCConstants.AMT7.equals(amtFlg)){
				txVol.put(HiRRCConstants.AMT7, 1);
			}
			else{
				txVol.put(HiRRCConstants.AMT7, 0);
			}
		}
		if(!StringUtils.isBlank(txAmt8))
		{
			capTyp.add(HiRRCConstants.AMT8);
			if(HiRRCConstants.AMT8.equals(amtFlg)){
				txVol.put(HiRRCConstants.AMT8, 1);
			}
			else{
				txVol.put(HiRRCConstants.AMT8, 0);
			}
		}
		if(!StringUtils.isBlank(txAmt9))
		{
			capTyp.add(HiRRCConstants.AMT9);
			if(HiRRCConstants.AMT9.equals(amtFlg)){
				txVol.put(HiRRCConstants.AMT9, 1);
			}
			else{
				txVol.put(HiRRCConstants.AMT9, 0);
			}
		}
		if(!StringUtils.isBlank(txAmt10))
		{
			capTyp.add(HiRRCConstants.AMT10);
			if(HiRRCConstants.AMT10.equals(amtFlg)){
				txVol.put(HiRRCConstants.AMT10, 1);
			}
			else{
				txVol.put(HiRRCConstants.AMT10, 0);
			}
		}			
		
		// The ALL_CAP_TYP entry is set to 1 so that this transaction counts once toward the
		// all-type totals, whatever AMT_FLG names. The copy is made afterwards so that both maps
		// start with the same values.
		txVol.put(HiRRCConstants.ALL_CAP_TYP, 1);
		txVolAll.putAll(txVol);
		
		HiDataBaseUtil dbUtil = ctx.getDataBaseUtil();
		
			Map<String,String> dftLmtMap = new HashMap<String,String>();
			String dftCapTyp = null;
			String dftBusCnl = null;
			// Only rows with DC_PTY_FLG 'C' are read as limits.
			String qryDftLmt = "SELECT * FROM RRCTPYLM WHERE AC_TYP = ? "+
								"AND TX_TYP = ? AND REAL_NM_FLG = ? " +
								"AND DC_PTY_FLG = 'C' AND LMT_LVL = ?";
			log.info("EXEC SQL=" + qryDftLmt + "][" + acTyp+ "][" + 
				txTyp + "][" + stlRealNmFlg + "][" + lmtLvl + "]");
			List<?> dftLst = dbUtil.execQueryBind(qryDftLmt, new String[]{
					acTyp, txTyp, stlRealNmFlg, lmtLvl});
			// With no limit rows for this account type, transaction type, real-name flag and
			// level, the check passes.
			if(dftLst.size()==0){			
				// 无此用户在本交易上的配置信息，不作处理
				params.setRRC_OPER("0");
				riskInfo.setChildValue("MSG_CD",HiRRCMessageCode.SUCC);
				return true;
			}else{
			// Limits are keyed by CAP_TYP concatenated with BUS_CNL. When two rows produce the
			// same key, the later row's MLY_PAY_VOL replaces the earlier one.
			for(int i =0;i<dftLst.size();i++){
				dftCapTyp = (String)((Map<?,?>)dftLst.get(i)).get("CAP_TYP");
				dftBusCnl = (String)((Map<?,?>)dftLst.get(i)).get("BUS_CNL");
				String mlyStlVol = (String)((Map<?,?>)dftLst.get(i)).get("MLY_PAY_VOL");
				//获取金额类型 和业务渠道 对应的月交易量
				//CAP_BUS 字段  = CAP_TYP + BUS_CNL
				dftLmtMap.put(dftCapTyp+dftBusCnl, mlyStlVol);
			}
			
			
			String qryMlyAmt = null;
			List<?> mlyTot = null;
				qryMlyAmt =	"SELECT * FROM RRCTURMO WHERE AC_TYP = ? "+
							"AND USR_NO = ? AND TX_TYP = ? " +
							"AND TOT_MONTH = ?";

				log.info("EXEC SQL=" + qryMlyAmt + "][" + acTyp + "][" + 
					usrNo + "][" + txTyp + "][" + txMo + "]");
				// The monthly rows cover every channel and amount type for this user, so the loop
				// below splits them by channel and type.
				mlyTot = dbUtil.execQueryBind(qryMlyAmt, 
						new String[]{acTyp, usrNo, txTyp, txMo});
			
			
			//按照所有业务渠道
			int allCapAllCnlVol = 0;
			//按照业务渠道
			int allCapByCnlVol = 0;
			// A null MLY_STL_VOL counts as 0, and NumberUtils.toInt also gives 0 for text that is
			// not a number. A row whose BUS_CNL is null throws NullPointerException at the channel
			// comparisons.
			for (int j = 0; j < mlyTot.size(); j++) {
				HiRRCUrMo mlyVolTot = new HiRRCUrMo();
				HiATCUtils.MapToObj((Map)mlyTot.get(j), mlyVolTot);
				
				String mlyVol = mlyVolTot.getMLY_STL_VOL() ==null?"0":mlyVolTot.getMLY_STL_VOL();
				//此用户对all_cap_typ+all_bus_cnl的限制不为空
				if (dftLmtMap.get(HiRRCConstants.ALL_CAP_TYP+
						HiRRCConstants.ALL_BUS_CNL) != null) {
					// Stored counts are summed only when the matching limit exists; otherwise the
					// counter stays 0 and its check below is skipped.
					allCapAllCnlVol += NumberUtils.toInt(mlyVol);
				}
				//此用户对all_cap_typ+bus_cnl的限制不为空
				if (dftLmtMap.get(HiRRCConstants.ALL_CAP_TYP+busCnl) != null&&
						(mlyVolTot.getBUS_CNL().equalsIgnoreCase(busCnl))) {
					allCapByCnlVol += NumberUtils.toInt(mlyVol);
				}
				//此用户对 cap_typ + all_bus_cnl的限制不为空
				if (dftLmtMap.get(mlyVolTot.getCAP_TYP()+HiRRCConstants.ALL_BUS_CNL) 
						!= null&&txVolAll.get(mlyVolTot.getCAP_TYP())!=null) {
					// Only amount types present in this transaction have a txVolAll entry, so
					// stored counts for other types are ignored.
					txVolAll.put(mlyVolTot.getCAP_TYP(),
							txVolAll.get(mlyVolTot.getCAP_TYP())+NumberUtils.toInt(mlyVol));
				}
				//累计交易量
				if ((mlyVolTot.getBUS_CNL().equalsIgnoreCase(busCnl))&&
						(txVol.get(mlyVolTot.getCAP_TYP())!=null)) {
					// Rows on the current channel, compared without case, add to the per-type
					// count for this channel. A row whose CAP_TYP equals ALL_CAP_TYP also raises
					// the ALL_CAP_TYP entry read just below.
					txVol.put(mlyVolTot.getCAP_TYP(),
						(txVol.get(mlyVolTot.getCAP_TYP()) + NumberUtils.toInt(mlyVol)));
				}
			}
			
			//如果all_cap_typ+all_bus_cnl不为空，则其用户的月累计交易量不能超出也配置值
			allCapAllCnlVol+=txVol.get(HiRRCConstants.ALL_CAP_TYP);
			// The limit is exceeded only when the total is strictly greater. For example, stored
			// counts of 10 plus this transaction's 1 give 11, which fails against a limit of 10;
			// stored counts of 9 give 10, which passes.
			if (dftLmtMap.get(HiRRCConstants.ALL_CAP_TYP+
					HiRRCConstants.ALL_BUS_CNL) != null&&
					allCapAllCnlVol > 
					NumberUtils.toInt(dftLmtMap.get(HiRRCConstants.ALL_CAP_TYP+
				HiRRCConstants.ALL_BUS_CNL))) {//设置其错误码和错误信息
				log.info(HiRRCMessageCode.MLY_STL_VOL_OUTLMT,
						"*+* mly stl amt over limit");
			
				riskInfo.setChildValue("MSG_CD",HiRRCMessageCode.MLY_STL_VOL_OUTLMT);
				return false;
			}			
			//此用户对all_cap_typ+bus_cnl的限制不为空时，其用户本月在本次交易渠道的累计月交易量
			//不能超过配置值
			allCapByCnlVol += txVol.get(HiRRCConstants.ALL_CAP_TYP); 
			// The same strict comparison applies, counting only stored rows on the current
			// channel.
			if (dftLmtMap.get(HiRRCConstants.ALL_CAP_TYP+busCnl) != null&&
					allCapByCnlVol > 
					NumberUtils.toInt(dftLmtMap.get(HiRRCConstants.ALL_CAP_TYP+busCnl))) {
				//设置错误码和错误信息
				log.info(HiRRCMessageCode.MLY_STL_VOL_OUTLMT,
						"*+a mly stl amt over limit");
				riskInfo.setChildValue("MSG_CD",HiRRCMessageCode.MLY_STL_VOL_OUTLMT);
				return false;
				}
			
			//判断在此次用户交易的金额类型是否超过限额
			for(int k=0;k<capTyp.size();k++){
				//当此用户在capby_type+all_bus_cnl时，且交易的额度超过配置值
				if(dftLmtMap.get(capTyp.get(k)+HiRRCConstants.ALL_BUS_CNL)!=null){
					int cfgAmt = NumberUtils.toInt(dftLmtMap.get(capTyp.get(k)+HiRRCConstants.ALL_BUS_CNL));
					// Unboxing here cannot meet a null, because every entry in capTyp was put into
					// both maps. A type that is not AMT_FLG starts at 0, so stored counts of 5
					// against a limit of 5 pass.
					int txVola = txVolAll.get(capTyp.get(k));
					if(txVola>cfgAmt){
						//设置错误码和错误信息
						log.info(HiRRCMessageCode.MLY_STL_VOL_OUTLMT,
								"a+* mly stl amt over limit");
						riskInfo.setChildValue("MSG_CD",HiRRCMessageCode.MLY_STL_VOL_OUTLMT);
						return false;
					}
				}
				//当此用户在capby_type+本次交易的渠道时，且交易的额度超过配置值
				if(dftLmtMap.get(capTyp.get(k)+busCnl)!=null){
					int cfgAmt = NumberUtils.toInt(dftLmtMap.get(capTyp.get(k)+busCnl));
					int txVolb = txVol.get(capTyp.get(k));
					if(txVolb>cfgAmt){
						//设置错误码和错误信息
						log.info(HiRRCMessageCode.MLY_STL_VOL_OUTLMT,
								"a+a mly stl amt over limit");
						riskInfo.setChildValue("MSG_CD",HiRRCMessageCode.MLY_STL_VOL_OUTLMT);
						return false;
					}
				}			
			}
	
			
		}
		
    	// Reached only when every configured limit holds.
    	params.setRRC_OPER("0");
		riskInfo.setChildValue("MSG_CD",HiRRCMessageCode.SUCC);
    	
		return true;
		
	}
	

}
