/*
 * Enforces daily settlement-amount limits for the STL_ user of the request in INP_DAT. After
 * validating the request fields, it sums up to ten per-type amounts and loads daily limits from
 * RRCTPYLM, keyed by cap type plus business channel. It then adds the amounts already recorded in
 * RRCTURDY for the same account type, transaction type and day. The combined amounts are compared
 * with limits for all types on all channels, all types on the request channel, each type on all
 * channels and each type on the request channel. Missing input or an exceeded limit sets MSG_CD
 * and returns false; passing sets RRC_OPER to "0" and returns true.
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
import com.brinofen.rrc.entity.HiRRCUrDy;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang.StringUtils;

public class HiChkPyeDayLmt {
	public static boolean ChkPyeDayLmt(HiMessageContext ctx, HiRRCParam params)
			throws HiException {
		HiMessage mess = ctx.getCurrentMsg();
		HiETF root = mess.getETFBody();
		Logger log = HiLog.getLogger(mess);
		HiETF riskInfo = root.getChildNode("INP_DAT");
		// Without INP_DAT there is no node to write MSG_CD into, so the error is reported through
		// HiATCUtils.addMsg instead.
		if (riskInfo == null) {
			log.info("220026", "INP_DAT is null");
			HiATCUtils.addMsg(ctx, "220026", new String[0]);
			return false;
		}
		String usrNo = riskInfo.getChildValue("STL_USR_NO"); // 用户号
		// Unlike the fields below, the user number is rejected only when absent; a blank value
		// passes this check.
		if (usrNo == null) {
			log.info(HiRRCMessageCode.STL_USRNO_ISNULL, " stl user no is null");
			riskInfo.setChildValue("MSG_CD",HiRRCMessageCode.STL_USRNO_ISNULL);
			return false;
		}
		String acTyp = riskInfo.getChildValue("STL_AC_TYP"); // 账户类型
		if (StringUtils.isBlank(acTyp)) {
			log.info(HiRRCMessageCode.STL_AC_TYP_ISNULL, "stl ac_typ is null");
			riskInfo.setChildValue("MSG_CD",HiRRCMessageCode.STL_AC_TYP_ISNULL);
			return false;
		}

		String txTyp = riskInfo.getChildValue("TX_TYP"); // 交易类型
		if (StringUtils.isBlank(txTyp)) {
			log.info(HiRRCMessageCode.TX_TYP_ERR, "tx_typ is null");
			riskInfo.setChildValue("MSG_CD", HiRRCMessageCode.TX_TYP_ERR);
			return false;
		}
		
		String stlRealNmFlg = riskInfo.getChildValue("STL_REAL_NM_FLG"); // 是否实名查询
		if( StringUtils.isBlank(stlRealNmFlg)){
			log.info(HiRRCMessageCode.STL_REALNM_FLG_ISNULL,"stlRealNmFlg is null");
			riskInfo.setChildValue("MSG_CD",HiRRCMessageCode.STL_REALNM_FLG_ISNULL);
			return false;
		}

		String txDt = riskInfo.getChildValue("TX_DT"); // 交易日期
		if (StringUtils.isBlank(txDt)) {
			log.info(HiRRCMessageCode.TX_DT_ISNULL, "tx_dt is null");
			riskInfo.setChildValue("MSG_CD", HiRRCMessageCode.TX_DT_ISNULL);
			return false;
		}
		String busCnl = riskInfo.getChildValue("BUS_CNL");//业务渠道
		if (StringUtils.isBlank(busCnl)) {
			log.info(HiRRCMessageCode.BUS_CNL_ISNULL, "bus_cnl is null");
			riskInfo.setChildValue("MSG_CD",HiRRCMessageCode.BUS_CNL_ISNULL);
			return false;
		}
		String lmtLvl = riskInfo.getChildValue("LMT_LVL");
		if (StringUtils.isBlank(lmtLvl)) {
			log.info(HiRRCMessageCode.LMT_LVL_ISNULL, "lmt_lvl is null");
			riskInfo.setChildValue("MSG_CD", HiRRCMessageCode.LMT_LVL_ISNULL);
			return false;
		}
		String stlCiNo = null;
		// STL_CI_NO is required only when LMT_LVL matches IS_CI, ignoring case.
		if (lmtLvl.equalsIgnoreCase(HiRRCConstants.IS_CI)) {
			stlCiNo = riskInfo.getChildValue("STL_CI_NO");
			if (StringUtils.isBlank(stlCiNo)) {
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
		// At least one of the ten amounts must be present; blank ones are skipped rather than
		// treated as zero.
		if (StringUtils.isBlank(txAmt1) && StringUtils.isBlank(txAmt2)
				&& StringUtils.isBlank(txAmt3) && StringUtils.isBlank(txAmt4)
				&& StringUtils.isBlank(txAmt5) && StringUtils.isBlank(txAmt6)
				&& StringUtils.isBlank(txAmt7) && StringUtils.isBlank(txAmt8)
				&& StringUtils.isBlank(txAmt9) && StringUtils.isBlank(txAmt10)) {
			log.info(HiRRCMessageCode.INPUT_AMT_ISNULL, "input amt is null");
			riskInfo.setChildValue("MSG_CD",HiRRCMessageCode.INPUT_AMT_ISNULL);
			return false;
		}

		// 把每个非空金额写入数组，求总额，将每个金额的值赋给该amtType。
		ArrayList<String> capTyp = new ArrayList<String>();
		Map<String, HiAmt> txAmt = new HashMap<String, HiAmt>();   //本次交易的分账户金额
		Map<String, HiAmt> txAmtAll = new HashMap<String, HiAmt>(); //所有渠道下的分账户金额
		HiAmt txAmtTot = new HiAmt(0);
		// Each present amount adds its AMTn key to capTyp and txAmt and adds to the running total;
		// for example, TX_AMT1 100 and TX_AMT3 50 give capTyp [AMT1, AMT3] and a total of 150.
		if (!StringUtils.isBlank(txAmt1)) {
			capTyp.add(HiRRCConstants.AMT1);
			txAmt.put(HiRRCConstants.AMT1, new HiAmt(txAmt1));
			txAmtTot = txAmtTot.add(new HiAmt(txAmt1));
		}
		if (!StringUtils.isBlank(txAmt2)) {
			capTyp.add(HiRRCConstants.AMT2);
			txAmt.put(HiRRCConstants.AMT2, new HiAmt(txAmt2));
			txAmtTot = txAmtTot.add(new HiAmt(txAmt2));
		}
		if (!StringUtils.isBlank(txAmt3)) {
			capTyp.add(HiRRCConstants.AMT3);
			txAmt.put(HiRRCConstants.AMT3, new HiAmt(txAmt3));
			txAmtTot = txAmtTot.add(new HiAmt(txAmt3));
		}
		if (!StringUtils.isBlank(txAmt4)) {
			capTyp.add(HiRRCConstants.AMT4);
			txAmt.put(HiRRCConstants.AMT4, new HiAmt(txAmt4));
			txAmtTot = txAmtTot.add(new HiAmt(txAmt4));
		}
		if (!StringUtils.isBlank(txAmt5)) {
			capTyp.add(HiRRCConstants.AMT5);
			txAmt.put(HiRRCConstants.AMT5, new HiAmt(txAmt5));
			txAmtTot = txAmtTot.add(new HiAmt(txAmt5));
		}
		if (!StringUtils.isBlank(txAmt6)) {
			capTyp.add(HiRRCConstants.AMT6);
			txAmt.put(HiRRCConstants.AMT6, new HiAmt(txAmt6));
			txAmtTot = txAmtTot.add(new HiAmt(txAmt6));
		}
		if (!StringUtils.isBlank(txAmt7)) {
			capTyp.add(HiRRCConstants.AMT7);
			txAmt.put(HiRRCConstants.AMT7, new HiAmt(txAmt7));
			txAmtTot = txAmtTot.add(new HiAmt(txAmt7));
		}
		if (!StringUtils.isBlank(txAmt8)) {
			capTyp.add(HiRRCConstants.AMT8);
			txAmt.put(HiRRCConstants.AMT8, new HiAmt(txAmt8));
			txAmtTot = txAmtTot.add(new HiAmt(txAmt8));
		}
		if (!StringUtils.isBlank(txAmt9)) {
			capTyp.add(HiRRCConstants.AMT9);
			txAmt.put(HiRRCConstants.AMT9, new HiAmt(txAmt9));
			txAmtTot = txAmtTot.add(new HiAmt(txAmt9));
		}
		if (!StringUtils.isBlank(txAmt10)) {
			capTyp.add(HiRRCConstants.AMT10);
			txAmt.put(HiRRCConstants.AMT10, new HiAmt(txAmt10));
			txAmtTot = txAmtTot.add(new HiAmt(txAmt10));
		}
		// The total is stored under ALL_CAP_TYP so later checks can look it up like any other
		// type. txAmtAll starts with the same entries and later gathers counters from every
		// channel, while txAmt gathers only the request channel's counters.
		txAmt.put(HiRRCConstants.ALL_CAP_TYP, txAmtTot);
		txAmtAll.putAll(txAmt);

		// Appending ALL_CAP_TYP last makes the per-type loop also test the total, after every
		// present AMTn type.
		capTyp.add(HiRRCConstants.ALL_CAP_TYP);

		HiDataBaseUtil dbUtil = ctx.getDataBaseUtil();
		List<?> dftLst; // 默认限额
		List<?> dlyTot; // 用户单日限额计数器
		Map<String, String> dftLmtMap = new HashMap<String, String>(); // 默认限额Map
		// 将默认限额存到Map中
		String dftCapTyp = null; // 默认限额对应的默认账户类型
		String dftBusCnl = null; // 默认限额对应的默认业务渠道
		// 查询默认限额
		String qryDftLmt = "SELECT * FROM RRCTPYLM WHERE AC_TYP = ? AND TX_TYP = ? AND REAL_NM_FLG = ? AND DC_PTY_FLG = 'C' AND LMT_LVL = ?";
		log.info("EXEC SQL=" + qryDftLmt + "][" + acTyp + "][" + txTyp + "]["
				+ stlRealNmFlg + "][" + lmtLvl + "]");
		dftLst = dbUtil.execQueryBind(qryDftLmt, new String[] { acTyp, txTyp,
				stlRealNmFlg, lmtLvl });

		if (dftLst.size() == 0) {
			// 没有找到，表明对应的默认限额未进行设置，不进行单日金额限制检查,直接返回。
			params.setRRC_OPER("0");
			riskInfo.setChildValue("MSG_CD",HiRRCMessageCode.SUCC);
			return true;
		}
		// Keys are CAP_TYP and BUS_CNL concatenated. A later row with the same pair overwrites an
		// earlier one, and a null DLY_AMT behaves like no limit because every check tests the
		// lookup for null.
		for (int i = 0; i < dftLst.size(); i++) {
			dftCapTyp = (String) ((Map<?, ?>) dftLst.get(i)).get("CAP_TYP");
			dftBusCnl = (String) ((Map<?, ?>) dftLst.get(i)).get("BUS_CNL");
			String dlyAmt = (String) ((Map<?, ?>) dftLst.get(i)).get("DLY_AMT");
			dftLmtMap.put(dftCapTyp + dftBusCnl, dlyAmt); // dftLmtMap的key
			// 值为(资产类型+业务渠道),值为单日限额
		}
		String qryDlyAmt = null;
		qryDlyAmt = "SELECT * FROM RRCTURDY WHERE AC_TYP = ? AND USR_NO = ? AND TX_TYP = ? AND TOT_DAY = ?";
		log.info("EXEC SQL=" + qryDlyAmt + "][" + acTyp + "][" + usrNo + "]["
				+ txTyp + "][" + txDt + "]");
		// These are the counters already recorded for this user, account type, transaction type
		// and TOT_DAY equal to TX_DT; this method only reads them and does not update them.
		dlyTot = dbUtil.execQueryBind(qryDlyAmt, new String[] { acTyp, usrNo,
				txTyp, txDt });
        HiAmt allCapAllCnlAmt = new HiAmt(0); //默认的实际交易的所有账户总额
		HiAmt allCapByCnlAmt = new HiAmt(0);   //某个渠道的所有分账户总额
		for (int j = 0; j < dlyTot.size(); j++) { // 处理查询出来的所有结果
			// 把结果赋值给对应的capTyp的amt
			HiRRCUrDy dlyAmtTot = new HiRRCUrDy(); // 查询用户单日限额计数器表
			HiATCUtils
					.MapToObj((Map<?, ?>) dlyTot.get(j), dlyAmtTot);
			// A null DLY_STL_AMT counts as zero.
			String dlyAmt = dlyAmtTot.getDLY_STL_AMT() == null ? "0" // 把查询结果的值转成String
					: dlyAmtTot.getDLY_STL_AMT(); // 查询出的当前金额
			// Every counter row, whatever its type or channel, adds to the all-type all-channel
			// sum, but only when that limit is configured.
			if( dftLmtMap.get(HiRRCConstants.ALL_CAP_TYP + HiRRCConstants.ALL_BUS_CNL) != null){
				allCapAllCnlAmt = allCapAllCnlAmt.add(new HiAmt(dlyAmt));
			}
			// Only rows on the request channel, compared case-insensitively, feed the all-type sum
			// for that channel.
			if( dftLmtMap.get(HiRRCConstants.ALL_CAP_TYP + busCnl) != null && dlyAmtTot.getBUS_CNL().equalsIgnoreCase(busCnl)){
				allCapByCnlAmt = allCapByCnlAmt.add(new HiAmt(dlyAmt));
			}
			HiAmt amtByCapAllCnl = txAmtAll.get(dlyAmtTot.getCAP_TYP());
			// A row's amount is added to txAmtAll only when its type has an all-channel limit and
			// this request carries an amount of that type, so types absent from the request are
			// never summed.
			if( dftLmtMap.get(dlyAmtTot.getCAP_TYP() + HiRRCConstants.ALL_BUS_CNL)!= null && amtByCapAllCnl != null){  
				txAmtAll.put(dlyAmtTot.getCAP_TYP(), amtByCapAllCnl.add(new HiAmt(dlyAmt)));
			}
			// 查询出的渠道与传入渠道一致，且该账户类型有本次交易金额
			if(dlyAmtTot.getBUS_CNL().equalsIgnoreCase(busCnl) && txAmt.get(dlyAmtTot.getCAP_TYP()) != null){
				txAmt.put(dlyAmtTot.getCAP_TYP()
						, txAmt.get(dlyAmtTot.getCAP_TYP())
						.add(new HiAmt(dlyAmt)));
			}
		}
		
		// Example: with an ALL_CAP_TYP plus ALL_BUS_CNL limit of 1000, counter rows of 300 and 200
		// on any channels and a request total of 150 give 650, which passes; only a sum strictly
		// above the limit fails.
		allCapAllCnlAmt=allCapAllCnlAmt.add(txAmt.get(HiRRCConstants.ALL_CAP_TYP));
		// An exceeded limit returns false here. The scopes are tested in a fixed order, so the
		// first one exceeded decides the outcome: all types on all channels, then all types on the
		// request channel, then each type.
		if(dftLmtMap.get(HiRRCConstants.ALL_CAP_TYP + HiRRCConstants.ALL_BUS_CNL)!= null && allCapAllCnlAmt.compareTo(new HiAmt(dftLmtMap.get(HiRRCConstants.ALL_CAP_TYP + HiRRCConstants.ALL_BUS_CNL))) > 0 ){
			log.info(HiRRCMessageCode.DLY_STL_AMT_OUTLMT,"*+*dly stl amt over limit");
			riskInfo.setChildValue("MSG_CD",HiRRCMessageCode.DLY_STL_AMT_OUTLMT);
			return false;
		}
		// This is the same check restricted to the request channel's rows, plus the same request
		// total.
		allCapByCnlAmt =allCapByCnlAmt.add(txAmt.get(HiRRCConstants.ALL_CAP_TYP));
		if(dftLmtMap.get(HiRRCConstants.ALL_CAP_TYP + busCnl) != null && allCapByCnlAmt.compareTo(new HiAmt(dftLmtMap.get(HiRRCConstants.ALL_CAP_TYP + busCnl))) > 0){
			log.info(HiRRCMessageCode.DLY_STL_AMT_OUTLMT,"*+a dly stl amt over limit");
			riskInfo.setChildValue("MSG_CD",HiRRCMessageCode.DLY_STL_AMT_OUTLMT);
			return false;
		}
		
		// Every entry of capTyp has a value in both txAmt and txAmtAll, so the lookups below never
		// return null.
		for(int k = 0;k < capTyp.size();k++){
			String amtStr = dftLmtMap.get(capTyp.get(k) + HiRRCConstants.ALL_BUS_CNL); //根据账户类型和'*'的业务渠道在默认表中取金额限制
			if( amtStr != null){
				HiAmt cfgAmt = new HiAmt(dftLmtMap.get(capTyp.get(k) + HiRRCConstants.ALL_BUS_CNL)); //默认表中的amt限额
				HiAmt txAmta = txAmtAll.get(capTyp.get(k));     //所有渠道下 某个账户类型的交易总额
				if(txAmta.compareTo(cfgAmt)>0){
					log.info(HiRRCMessageCode.DLY_STL_AMT_OUTLMT,"a+* dly stl amt over limit");
					riskInfo.setChildValue("MSG_CD", HiRRCMessageCode.DLY_STL_AMT_OUTLMT); 
					return false;
				}
			}
			// The request-channel limit for the type is compared with txAmt, which holds this
			// request's amount plus only that channel's counters.
			amtStr = dftLmtMap.get(capTyp.get(k)+busCnl);
			if( amtStr != null){
				HiAmt cfgAmt = new HiAmt(dftLmtMap.get(capTyp.get(k)+busCnl));
				HiAmt txAmtb = txAmt.get(capTyp.get(k));
				if(txAmtb.compareTo(cfgAmt)>0){
					log.info(HiRRCMessageCode.DLY_STL_AMT_OUTLMT,"a+a dly stl amt over limit");
					riskInfo.setChildValue("MSG_CD", HiRRCMessageCode.DLY_STL_AMT_OUTLMT);
					return false;
				}
			}		
		}
		
		// Reached only when no configured limit is exceeded, including when no configured key
		// matches the request's types or channel.
		params.setRRC_OPER("0");
		riskInfo.setChildValue("MSG_CD", HiRRCMessageCode.SUCC);
		return true;
	}

}
