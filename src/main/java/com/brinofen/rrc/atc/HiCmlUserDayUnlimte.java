/*
 * Offsets one transaction's per-capital-type amounts against a user's summed unlimited quota and
 * reports, per capital type, how much of the amount is left over and a count adjustment. The
 * single static method sums TOT_AMT from RRCTUNLM per CAP_TYP for the user and account type, then
 * handles each grouped row in one of two ways. The normal branch (rsvFlg equal to RSV_FLG_N)
 * subtracts the amount from the quota. The reversal branch (RSV_FLG_C) first reads the day's
 * totals from RRCTURDY and derives negative adjustments. Results reach the caller only through the
 * capTypList, totAmtMap and totVolMap arguments, which must be mutable, and a success message is
 * added to ctx once all rows are processed.
 */
package com.brinofen.rrc.atc;

import com.brinofen.atc.common.HiATCUtils;
import com.brinofen.atc.common.HiAmt;
import com.brinofen.database.HiDataBaseUtil;
import com.brinofen.exception.HiException;
import com.brinofen.hilog4j.Logger;
import com.brinofen.message.HiETF;
import com.brinofen.message.HiMessageContext;
import com.brinofen.rrc.HiRRCConstants;
import com.brinofen.rrc.HiRRCMessageCode;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Holds one static helper and no instance state, so callers use it without creating an object.
 */
public class HiCmlUserDayUnlimte {

	/**
	 * txAmt1 to txAmt10 belong to capital types "1" to "10", and a null amount makes that type's
	 * row do nothing. Reassigning the txAmt and amtFlg parameters only changes local copies. Every
	 * branch sets amtFlg before reading it, so its incoming value never affects the outcome.
	 * totFlg is only read on the reversal path, where it chooses the daily totals.
	 */
	public static int updUnlimitedStatisitic(String usrNo, String acTyp,
			String txTyp, String rsvFlg, String txDt, String busCnl,
			String totFlg, Logger log, HiDataBaseUtil dbUtil,
			HiMessageContext ctx, HiETF outDat, String txAmt1, String txAmt2,
			String txAmt3, String txAmt4, String txAmt5, String txAmt6,
			String txAmt7, String txAmt8, String txAmt9, String txAmt10,
			String amtFlg, ArrayList<String> capTypList,
			Map<String, String> totAmtMap,
			Map<String, String> totVolMap) throws HiException {

		// GROUP BY returns at most one row per CAP_TYP, so each capital-type key is written at
		// most once per call by the loop below.
		String sqlUnlm = "SELECT SUM(TOT_AMT) AS TOT_AMT,CAP_TYP FROM RRCTUNLM WHERE USR_NO = ? AND AC_TYP = ? GROUP BY CAP_TYP";
		if (log.isInfoEnabled()) {
			log.info("Execute SQL:[" + sqlUnlm + "][" + usrNo + "][" + acTyp
					+ "]");

		}
		PreparedStatement stmt = null;
		try {
			// This query uses the context's database utility, while the daily-total query further
			// down goes through the dbUtil argument instead.
			Connection conn = ctx.getDataBaseUtil().getConnection();
			stmt = conn.prepareStatement(sqlUnlm);
			
			// Bind order must match the placeholders: USR_NO first, then AC_TYP.
			stmt.setString(1, usrNo);
			stmt.setString(2, acTyp);
			ResultSet rs = stmt.executeQuery();

			// totAmt and capTyp are overwritten from each row before use, so these blank starting
			// values are never read as amounts.
			String totAmt = " ";
			String capTyp = " ";
			// Count recorded for a capital type when the transaction amount is larger than the
			// summed quota; a fully covered amount records "0" instead.
			String vol = "1";

			// CAP_TYP is compared with equals on a value read from the row, so each row is
			// expected to carry a non-null capital type.
			while (rs != null && rs.next()) {

				totAmt = rs.getString("TOT_AMT");
				capTyp = rs.getString("CAP_TYP");
				// rsvFlg must be non-null; a row whose rsvFlg matches neither RSV_FLG_N nor
				// RSV_FLG_C is read and ignored.
				if (rsvFlg.equals(HiRRCConstants.RSV_FLG_N)) {

					if (capTyp.equals("1")) {//无限累计额度
						if (txAmt1 != null) {//判断不为空
							// subAmt is the part of the amount above the quota. Example: txAmt1
							// "300" with totAmt "1000" gives -700, so the quota covers it; txAmt1
							// "1500" gives 500, which overflows.
							HiAmt subAmt = new HiAmt(txAmt1).sub(new HiAmt(
									totAmt));
							// Zero or below means the quota covers the whole amount. Example 300
							// against 1000: totAmt becomes 700, txAmt1 becomes "0", amtFlg "0".
							// Otherwise, for 1500, txAmt1 becomes "500", totAmt "0" and amtFlg
							// "1".
							if (subAmt.compareTo(new HiAmt(0)) <= 0) {
								totAmt = new HiAmt(totAmt).sub(
										new HiAmt(txAmt1)).toString();
								txAmt1 = "0";//交易金额 完全消耗该笔累计金额
								amtFlg = "0";//本笔交易累计金额不受限制标识
							} else {
								txAmt1 = new HiAmt(txAmt1).sub(
										new HiAmt(totAmt)).toString();
								totAmt = "0";//交易金额 未完全消耗该笔累计金额
								amtFlg = "1";//本笔交易累计资金账户累计金额 受限于有限额度的规则
							}
							// The type is listed whether or not it overflowed, so the list names
							// every type that had both a quota row and an amount.
							capTypList.add("1");
							// amtFlg equals the type code only in the overflow case, so the 1500
							// example stores count "1" and the 300 example stores "0".
							if ("1".equals(amtFlg)) {
								totVolMap.put("1",vol);
							}else
								totVolMap.put("1","0");
							// Stores the amount left over after the quota: "500" in the overflow
							// example, "0" when fully covered.
							totAmtMap.put("1", txAmt1);
						}
					}

					// Types "2" to "10" follow the same steps as type "1", using their own txAmt
					// parameter and their own code as both list entry and map key.
					if (capTyp.equals("2")) {// 无限累计额度
						if (txAmt2 != null) {
							HiAmt subAmt = new HiAmt(txAmt2).sub(new HiAmt(
									totAmt));
							if (subAmt.compareTo(new HiAmt(0)) <= 0) {
								totAmt = new HiAmt(totAmt).sub(
										new HiAmt(txAmt2)).toString();
								txAmt2 = "0";//交易金额 完全消耗该笔累计金额
								amtFlg = "0";//本笔交易累计金额不受限制标识
							} else {
								txAmt2 = new HiAmt(txAmt2).sub(
										new HiAmt(totAmt)).toString();
								totAmt = "0";//交易金额 未完全消耗该笔累计金额
								amtFlg = "2";//本笔交易累计资金账户累计金额 受限于有限额度的规则
							}
							capTypList.add("2");
							if ("2".equals(amtFlg)) {
								totVolMap.put("2",vol);
							}else
								totVolMap.put("2","0");
							totAmtMap.put("2", txAmt2);
						}
					}

					if (capTyp.equals("3")) {// 无限累计额度
						if (txAmt3 != null) {
							HiAmt subAmt = new HiAmt(txAmt3).sub(new HiAmt(
									totAmt));
							if (subAmt.compareTo(new HiAmt(0)) <= 0) {
								totAmt = new HiAmt(totAmt).sub(
										new HiAmt(txAmt3)).toString();
								txAmt3 = "0";//交易金额 完全消耗该笔累计金额
								amtFlg = "0";//本笔交易累计金额不受限制标识
							} else {
								txAmt3 = new HiAmt(txAmt3).sub(
										new HiAmt(totAmt)).toString();
								totAmt = "0";//交易金额 未完全消耗该笔累计金额
								amtFlg = "3";//本笔交易累计资金账户累计金额 受限于有限额度的规则
							}
							capTypList.add("3");
							if ("3".equals(amtFlg)) {
								totVolMap.put("3",vol);
							}else
								totVolMap.put("3","0");
							totAmtMap.put("3", txAmt3);
						}
					}

					if (capTyp.equals("4")) {// 无限累计额度
						if (txAmt4 != null) {
							HiAmt subAmt = new HiAmt(txAmt4).sub(new HiAmt(
									totAmt));
							if (subAmt.compareTo(new HiAmt(0)) <= 0) {
								totAmt = new HiAmt(totAmt).sub(
										new HiAmt(txAmt4)).toString();
								txAmt4 = "0";//交易金额 完全消耗该笔累计金额
								amtFlg = "0";//本笔交易累计金额不受限制标识
							} else {
								txAmt4 = new HiAmt(txAmt4).sub(
										new HiAmt(totAmt)).toString();
								totAmt = "0";//交易金额 未完全消耗该笔累计金额
								amtFlg = "4";//本笔交易累计资金账户累计金额 受限于有限额度的规则
							}
							capTypList.add("4");
							if ("4".equals(amtFlg)) {
								totVolMap.put("4",vol);
							}else
								totVolMap.put("4","0");
							totAmtMap.put("4", txAmt4);
						}
					}

					if (capTyp.equals("5")) {// 无限累计额度
						if (txAmt5 != null) {
							HiAmt subAmt = new HiAmt(txAmt5).sub(new HiAmt(
									totAmt));
							if (subAmt.compareTo(new HiAmt(0)) <= 0) {
								totAmt = new HiAmt(totAmt).sub(
										new HiAmt(txAmt5)).toString();
								txAmt5 = "0";//交易金额 完全消耗该笔累计金额
								amtFlg = "0";//本笔交易累计金额不受限制标识
							} else {
								txAmt5 = new HiAmt(txAmt5).sub(
										new HiAmt(totAmt)).toString();
								totAmt = "0";//交易金额 未完全消耗该笔累计金额
								amtFlg = "5";//本笔交易累计资金账户累计金额 受限于有限额度的规则
							}
							capTypList.add("5");
							if ("5".equals(amtFlg)) {
								totVolMap.put("5",vol);
							}else
								totVolMap.put("5","0");
							totAmtMap.put("5", txAmt5);
						}
					}

					if (capTyp.equals("6")) {// 无限累计额度
						if (txAmt6 != null) {
							HiAmt subAmt = new HiAmt(txAmt6).sub(new HiAmt(
									totAmt));
							if (subAmt.compareTo(new HiAmt(0)) <= 0) {
								totAmt = new HiAmt(totAmt).sub(
										new HiAmt(txAmt6)).toString();
								txAmt6 = "0";//交易金额 完全消耗该笔累计金额
								amtFlg = "0";//本笔交易累计金额不受限制标识
							} else {
								txAmt6 = new HiAmt(txAmt6).sub(
										new HiAmt(totAmt)).toString();
								totAmt = "0";//交易金额 未完全消耗该笔累计金额
								amtFlg = "6";//本笔交易累计资金账户累计金额 受限于有限额度的规则
							}
							capTypList.add("6");
							if ("6".equals(amtFlg)) {
								totVolMap.put("6",vol);
							}else
								totVolMap.put("6","0");
							totAmtMap.put("6", txAmt6);
						}
					}

					if (capTyp.equals("7")) {// 无限累计额度
						if (txAmt7 != null) {
							HiAmt subAmt = new HiAmt(txAmt7).sub(new HiAmt(
									totAmt));
							if (subAmt.compareTo(new HiAmt(0)) <= 0) {
								totAmt = new HiAmt(totAmt).sub(
										new HiAmt(txAmt7)).toString();
								txAmt7 = "0";//交易金额 完全消耗该笔累计金额
								amtFlg = "0";//本笔交易累计金额不受限制标识
							} else {
								txAmt7 = new HiAmt(txAmt7).sub(
										new HiAmt(totAmt)).toString();
								totAmt = "0";//交易金额 未完全消耗该笔累计金额
								amtFlg = "7";//本笔交易累计资金账户累计金额 受限于有限额度的规则
							}
							capTypList.add("7");
							if ("7".equals(amtFlg)) {
								totVolMap.put("7",vol);
							}else
								totVolMap.put("7","0");
							totAmtMap.put("7", txAmt7);
						}
					}

					if (capTyp.equals("8")) {// 无限累计额度
						if (txAmt8 != null) {
							HiAmt subAmt = new HiAmt(txAmt8).sub(new HiAmt(
									totAmt));
							if (subAmt.compareTo(new HiAmt(0)) <= 0) {
								totAmt = new HiAmt(totAmt).sub(
										new HiAmt(txAmt8)).toString();
								txAmt8 = "0";//交易金额 完全消耗该笔累计金额
								amtFlg = "0";//本笔交易累计金额不受限制标识
							} else {
								txAmt8 = new HiAmt(txAmt8).sub(
										new HiAmt(totAmt)).toString();
								totAmt = "0";//交易金额 未完全消耗该笔累计金额
								amtFlg = "8";//本笔交易累计资金账户累计金额 受限于有限额度的规则
							}
							capTypList.add("8");
							if ("8".equals(amtFlg)) {
								totVolMap.put("8",vol);
							}else
								totVolMap.put("8","0");
							totAmtMap.put("8", txAmt8);
						}
					}
					
					// Here amtFlg is set to "9" on overflow, which is the value the count check
					// below compares against.
					if (capTyp.equals("9")) {//无限累计额度
						if (txAmt9 != null) {
							HiAmt subAmt = new HiAmt(txAmt9).sub(new HiAmt(totAmt));
							if (subAmt.compareTo(new HiAmt(0)) <= 0) {
								totAmt = new HiAmt(totAmt).sub(new HiAmt(txAmt9)).toString();
								txAmt9 = "0";//交易金额 完全消耗该笔累计金额
								amtFlg = "0";//本笔交易累计金额不受限制标识
							} else {
								txAmt9 = new HiAmt(txAmt9).sub(new HiAmt(totAmt)).toString();
								totAmt = "0";//交易金额 未完全消耗该笔累计金额
								amtFlg = "9";//本笔交易累计资金账户累计金额 受限于有限额度的规则
							}
							capTypList.add("9");
							if("9".equals(amtFlg)){
								totVolMap.put("9",vol);
							}else
								totVolMap.put("9","0");
							totAmtMap.put("9", txAmt9);
						}
					}
					
					// Type "10" is a two-character code, and equals compares the whole string, so
					// a row with "1" never enters this block.
					if (capTyp.equals("10")) {//无限累计额度
						if (txAmt10 != null) {
							HiAmt subAmt = new HiAmt(txAmt10).sub(new HiAmt(totAmt));
							if (subAmt.compareTo(new HiAmt(0)) <= 0) {
								totAmt = new HiAmt(totAmt).sub(new HiAmt(txAmt10)).toString();
								txAmt10 = "0";//交易金额 完全消耗该笔累计金额
								amtFlg = "0";//本笔交易累计金额不受限制标识
							} else {
								txAmt10 = new HiAmt(txAmt10).sub(new HiAmt(totAmt)).toString();
								totAmt = "0";//交易金额 未完全消耗该笔累计金额
								amtFlg = "10";//本笔交易累计资金账户累计金额 受限于有限额度的规则
							}
							capTypList.add("10");
							if("10".equals(amtFlg)){
								totVolMap.put("10",vol);
							}else 
								totVolMap.put("10","0");
							totAmtMap.put("10", txAmt10);
						}
					}	
					
					

				}
				//冲正处理
				if (rsvFlg.equals(HiRRCConstants.RSV_FLG_C)) {
					// Six placeholders bound in order usrNo, acTyp, capTyp, txTyp, busCnl, txDt;
					// txDt is matched against TOT_DAY, so lookups are per user, account, capital
					// type, transaction type, channel and day.
					String sqlUrdy = "SELECT * FROM RRCTURDY WHERE USR_NO = ? AND AC_TYP = ? AND CAP_TYP = ? AND TX_TYP = ? AND BUS_CNL = ? AND TOT_DAY = ? ";
					if (log.isInfoEnabled()) {
						log.info("Execute SQL:[" + sqlUrdy + "][" + usrNo
								+ "][" + acTyp + "][" + capTyp + "][" + txTyp
								+ "]" + "[" + busCnl + "][" + txDt + "]");

					}

					// The array passed here must keep the same order as the placeholders in
					// sqlUrdy, or values bind to the wrong columns.
					List urdyList = dbUtil.execQueryBind(sqlUrdy, new String[] {
							usrNo, acTyp, capTyp, txTyp, busCnl, txDt });

					// Only the first matching row is used below; any further rows are ignored.
					if(urdyList.size() != 0 && urdyList != null){
						 
						// Both start as "0", so a totFlg other than "0", "1" or "2" reverses a
						// zero amount and a zero count.
						String txAmt = "0";//金额
						String txVol = "0";//笔数
						
						//退货金额  \ 退货笔数 \结算金额\结算笔数
						HashMap urdyMap = (HashMap)urdyList.get(0);
						String dlyPayAmt = (String) urdyMap.get("DLY_PAY_AMT");
						String dlyStlAmt = (String) urdyMap.get("DLY_STL_AMT");
						String dlyPayVol = (String) urdyMap.get("DLY_PAY_VOL");
						String dlyStlVol = (String) urdyMap.get("DLY_STL_VOL");

						// totFlg "0" and "2" both pick the payment totals, while "1" picks the
						// settlement totals.
						if("0".equals(totFlg)){
							txAmt = dlyPayAmt;
							txVol = dlyPayVol;
						}
						if("1".equals(totFlg)){
							txAmt = dlyStlAmt;
							txVol = dlyStlVol;
						}
						if("2".equals(totFlg)){
							txAmt = dlyPayAmt;
							txVol = dlyPayVol;
						}
						
						if (log.isInfoEnabled()) {
							log.info("Execute SQL:[" + txAmt + "]"
									+ "[" + txVol + "]");
						}
						
						if (capTyp.equals("1")) {//无限累计额度
							if (txAmt1 != null) {//判断不为空
								// subAmt is -(txAmt1 + txAmt). Example: txAmt1 "200" with daily
								// txAmt "50" gives -250; only when the sum is negative, e.g.
								// txAmt1 "-300" and txAmt "100", is it positive (200).
								HiAmt subAmt = (new HiAmt(0).sub(new HiAmt(
										txAmt1)).sub(new HiAmt(txAmt)));//负的同账户交易金额 减去退货金额
								// For -250, amtFlg becomes "1" and txAmt1 stays "200". For 200,
								// totAmt rises by 200, txAmt1 becomes "-100" (the negated daily
								// amount) and amtFlg "0".
								if (subAmt.compareTo(new HiAmt(0)) <= 0) {
									amtFlg = "1";//本笔交易累计金额受限于有限额度的规则，不能退货清0
								} else {
									totAmt = new HiAmt(totAmt).add(
												subAmt).toString();//负的同账户交易金额 减去退货金额是大于0的金额，退货规则成立可以退货置0
									txAmt1 = new HiAmt(0).sub( new HiAmt(txAmt)).toString();
									amtFlg = "0";//本笔交易累计金额不受限制标识
								}
								capTypList.add("1");
								// "-1" marks the case where nothing was reversed. Otherwise the
								// daily count is negated, e.g. txVol "3" stores "-3". txVol must
								// parse as an int, or Integer.parseInt throws
								// NumberFormatException, which this method does not catch.
								if ("1".equals(amtFlg)) {
									totVolMap.put("1", "-1");//不能退货清零，置于-1
								}else
									totVolMap.put("1",Integer.toString(0-Integer.parseInt(txVol)));//笔数取负的交易笔数
								// Holds the original amount when nothing was reversed, or the
								// negated daily amount when the reversal applied.
								totAmtMap.put("1", txAmt1);//需要冲正的金额
							}
						}	
						
						
						// Types "2" to "10" repeat the type "1" reversal steps with their own
						// amount, code and map keys.
						if (capTyp.equals("2")) {//无限累计额度
							if (txAmt2 != null) {//判断不为空
								HiAmt subAmt = (new HiAmt(0).sub(new HiAmt(
										txAmt2)).sub(new HiAmt(txAmt)));//负的同账户交易金额 减去退货金额
								if (subAmt.compareTo(new HiAmt(0)) <= 0) {//不大于0
									amtFlg = "2";//本笔交易累计金额受限于有限额度的规则，不能退货清0
								} else {
									totAmt = new HiAmt(totAmt).add(
											subAmt).toString();//负的同账户交易金额 减去退货金额是大于0的金额，退货规则成立可以退货置0
									txAmt2= new HiAmt(0).sub( new HiAmt(txAmt)).toString();
									amtFlg = "0";//本笔交易累计金额不受限制
								}
								capTypList.add("2");
								if ("2".equals(amtFlg)) {//不能退货清零，设置为-1
									totVolMap.put("2", "-1");
								}else
									totVolMap.put("2",Integer.toString(0-Integer.parseInt(txVol)));//笔数取负的交易笔数
								totAmtMap.put("2", txAmt2);
							}
						}
						
						if (capTyp.equals("3")) {//无限累计额度
							if (txAmt3 != null) {//判断不为空
								HiAmt subAmt = (new HiAmt(0).sub(new HiAmt(
										txAmt3)).sub(new HiAmt(txAmt)));
								if (subAmt.compareTo(new HiAmt(0)) <= 0) {//不大于0
									amtFlg = "3";//本笔交易累计金额受限于有限额度的规则，不能退货清0
								} else {
									totAmt = new HiAmt(totAmt).add(
											subAmt).toString();//subAmt加上原累计金额 得到新的累计金额
									txAmt3= new HiAmt(0).sub( new HiAmt(txAmt)).toString();
									amtFlg = "0";//本笔交易累计金额不受限制标识
								}
								capTypList.add("3");
								if ("3".equals(amtFlg)) {
									totVolMap.put("3", "-1");
								}else
									totVolMap.put("3",Integer.toString(0-Integer.parseInt(txVol)));//笔数取负的交易笔数
								totAmtMap.put("3", txAmt3);
							}
						}
						
						if (capTyp.equals("4")) {//无限累计额度
							if (txAmt4 != null) {//判断不为空
								HiAmt subAmt = (new HiAmt(0).sub(new HiAmt(
										txAmt4)).sub(new HiAmt(txAmt)));
								if (subAmt.compareTo(new HiAmt(0)) <= 0) {//不大于0
									amtFlg = "4";//本笔交易累计金额受限于有限额度的规则，不能退货清0
								} else {
									    totAmt = new HiAmt(totAmt).add(
												subAmt).toString();//负的同账户交易金额 减去退货金额是大于0的金额，退货规则成立可以退货置0
									txAmt4= new HiAmt(0).sub( new HiAmt(txAmt)).toString();
									    amtFlg = "0";//本笔交易累计金额不受限制
								}
								capTypList.add("4");
								if ("4".equals(amtFlg)) {
									totVolMap.put("4", "-1");
								}else
									totVolMap.put("4",Integer.toString(0-Integer.parseInt(txVol)));
								totAmtMap.put("4", txAmt4);
							}
						}
						
						if (capTyp.equals("5")) {//无限累计额度
							if (txAmt5 != null) {//判断不为空
								HiAmt subAmt = (new HiAmt(0).sub(new HiAmt(
										txAmt5)).sub(new HiAmt(txAmt)));
								if (subAmt.compareTo(new HiAmt(0)) <= 0) {//不大于0
									amtFlg = "5";//本笔交易累计金额受限于有限额度的规则，不能退货清0
								} else {
									totAmt = new HiAmt(totAmt).add(
											subAmt).toString();//负的同账户交易金额 减去退货金额是大于0的金额，退货规则成立可以退货置0
									txAmt5= new HiAmt(0).sub( new HiAmt(txAmt)).toString();
									amtFlg = "0";//本笔交易累计金额不受限制
								}
								capTypList.add("5");
								if ("5".equals(amtFlg)) {
									totVolMap.put("5", "-1");
								}else
									totVolMap.put("5",Integer.toString(0-Integer.parseInt(txVol)));//笔数取负的交易笔数
								totAmtMap.put("5", txAmt5);
							}
						}
						
						if (capTyp.equals("6")) {//无限累计额度
							if (txAmt6 != null) {//判断不为空
								HiAmt subAmt = (new HiAmt(0).sub(new HiAmt(
										txAmt6)).sub(new HiAmt(txAmt)));
								if (subAmt.compareTo(new HiAmt(0)) <= 0) {//不大于0
									amtFlg = "6";//本笔交易累计金额受限于有限额度的规则，不能退货清0
								} else {
									totAmt = new HiAmt(totAmt).add(
											subAmt).toString();//负的同账户交易金额 减去退货金额是大于0的金额，退货规则成立可以退货置0
									txAmt6= new HiAmt(0).sub( new HiAmt(txAmt)).toString();
									amtFlg = "0";//本笔交易累计金额不受限制
								}
								capTypList.add("6");
								if ("6".equals(amtFlg)) {
									totVolMap.put("6", "-1");
								}else
									totVolMap.put("6",Integer.toString(0-Integer.parseInt(txVol)));//笔数取负的交易笔数
								totAmtMap.put("6", txAmt6);
							}
						}
						
						if (capTyp.equals("7")) {//无限累计额度
							if (txAmt7 != null) {//判断不为空
								HiAmt subAmt = (new HiAmt(0).sub(new HiAmt(
										txAmt7)).sub(new HiAmt(txAmt)));
								if (subAmt.compareTo(new HiAmt(0)) <= 0) {//不大于0
									amtFlg = "7";//本笔交易累计金额受限于有限额度的规则，不能退货清0
								} else {
									totAmt = new HiAmt(totAmt).add(
											subAmt).toString();//负的同账户交易金额 减去退货金额是大于0的金额，退货规则成立可以退货置0
									txAmt7= new HiAmt(0).sub( new HiAmt(txAmt)).toString();
									amtFlg = "0";//本笔交易累计金额不受限制
								}
								capTypList.add("7");
								if ("7".equals(amtFlg)) {
									totVolMap.put("7", "-1");
								}else
									totVolMap.put("7",Integer.toString(0-Integer.parseInt(txVol)));
								totAmtMap.put("7", txAmt7);
							}
						}
						
						if (capTyp.equals("8")) {//无限累计额度
							if (txAmt8 != null) {//判断不为空
								HiAmt subAmt = (new HiAmt(0).sub(new HiAmt(
										txAmt8)).sub(new HiAmt(txAmt)));
								if (subAmt.compareTo(new HiAmt(0)) <= 0) {//不大于0
									amtFlg = "8";//本笔交易累计金额受限于有限额度的规则，不能退货清0
								} else {
									totAmt = new HiAmt(totAmt).add(
											subAmt).toString();//负的同账户交易金额 减去退货金额是大于0的金额，退货规则成立可以退货置0
									txAmt8= new HiAmt(0).sub( new HiAmt(txAmt)).toString();
									amtFlg = "0";//本笔交易累计金额不受限制
								}
								capTypList.add("8");
								if ("8".equals(amtFlg)) {
									totVolMap.put("8", "-1");
								}else
									totVolMap.put("8",Integer.toString(0-Integer.parseInt(txVol)));
								totAmtMap.put("8", txAmt8);
							}
						} 
						
						
						if (capTyp.equals("9")) {//无限累计额度
							if (txAmt9 != null) {//判断不为空
								HiAmt subAmt = (new HiAmt(0).sub(new HiAmt(
										txAmt9)).sub(new HiAmt(txAmt)));
								if (subAmt.compareTo(new HiAmt(0)) <= 0) {//不大于0
									amtFlg = "9";//本笔交易累计金额受限于有限额度的规则，不能退货清0
								} else {
									totAmt = new HiAmt(totAmt).add(
											subAmt).toString();//负的同账户交易金额 减去退货金额是大于0的金额，退货规则成立可以退货置0
									txAmt9= new HiAmt(0).sub( new HiAmt(txAmt)).toString();
									amtFlg = "0";//本笔交易累计金额不受限制
								}
								capTypList.add("9");
								if ("9".equals(amtFlg)) {
									totVolMap.put("9", "-1");
								}else
									totVolMap.put("9",Integer.toString(0-Integer.parseInt(txVol)));
								totAmtMap.put("9", txAmt9);
							}
						}
						
						
						if (capTyp.equals("10")) {//无限累计额度
							if (txAmt10 != null) {//判断不为空
								HiAmt subAmt = (new HiAmt(0).sub(new HiAmt(
										txAmt10)).sub(new HiAmt(txAmt)));
								if (subAmt.compareTo(new HiAmt(0)) <= 0) {//不大于0
									amtFlg = "10";//本笔交易累计金额受限于有限额度的规则，不能退货清0
								} else {
									totAmt = new HiAmt(totAmt).add(
											subAmt).toString();//负的同账户交易金额 减去退货金额是大于0的金额，退货规则成立可以退货置0
									txAmt10= new HiAmt(0).sub( new HiAmt(txAmt)).toString();
									amtFlg = "0";//本笔交易累计金额不受限制
								}
								capTypList.add("10");
								if ("10".equals(amtFlg)) {
									totVolMap.put("10", "-1");
								}else
									totVolMap.put("10",Integer.toString(0-Integer.parseInt(txVol)));
								totAmtMap.put("10", txAmt10);
							}
						} 
						
					}else
					{
						
						// With no daily row, only the local totAmt is reduced. Nothing is added to
						// capTypList, totAmtMap or totVolMap, so the caller finds no entry for
						// that type.
						if (capTyp.equals("1")) {//无限累计额度
							if (txAmt1 != null) {//判断不为空
									totAmt = new HiAmt(totAmt).sub(
											new HiAmt(txAmt1)).toString();
							}
						}
							
						if (capTyp.equals("2")) {// 无限累计额度
								if (txAmt2 != null) {
										totAmt = new HiAmt(totAmt).sub(
												new HiAmt(txAmt2)).toString();
							}
						}
						
						
						if (capTyp.equals("3")) {// 无限累计额度
						    if (txAmt3 != null) {
							    	totAmt = new HiAmt(totAmt).sub(
													new HiAmt(txAmt3)).toString();
								}
						}
						
						
						if (capTyp.equals("4")) {// 无限累计额度
							if (txAmt4 != null) {
							        totAmt = new HiAmt(totAmt).sub(
												new HiAmt(txAmt4)).toString();
							 }
						}
						
						
						if (capTyp.equals("5")) {// 无限累计额度
										if (txAmt5 != null) {
												totAmt = new HiAmt(totAmt).sub(
														new HiAmt(txAmt5)).toString();
											}
									}
						
						if (capTyp.equals("6")) {// 无限累计额度
								if (txAmt6 != null) {
										totAmt = new HiAmt(totAmt).sub(
												new HiAmt(txAmt6)).toString();
							}
						}
						
						if (capTyp.equals("7")) {// 无限累计额度
							if (txAmt7 != null) {
									totAmt = new HiAmt(totAmt).sub(
											new HiAmt(txAmt7)).toString();
				}
			}
						
						if (capTyp.equals("8")) {// 无限累计额度
							if (txAmt8 != null) {
									totAmt = new HiAmt(totAmt).sub(
											new HiAmt(txAmt8)).toString();
				}
			}
						
						
						if (capTyp.equals("9")) {//无限累计额度
							if (txAmt9 != null) {
								totAmt = new HiAmt(totAmt).sub(new HiAmt(txAmt9)).toString();				
				}
			}
						
						if (capTyp.equals("10")) {//无限累计额度
							if (txAmt10 != null) {
								totAmt = new HiAmt(totAmt).sub(
										new HiAmt(txAmt10)).toString();
				}
			}
					
					}
				}
			}
			
		} catch (SQLException e) {
			// The SQLException is rethrown as HiException code 220205.
			throw HiException.makeException("220205", e);
		} finally {
			// Runs on success and on failure, so the statement is closed even when the
			// SQLException path rethrows.
			ctx.getDataBaseUtil().close(stmt);
		}
		
		// Reached only when no exception escaped, after every grouped row has been handled.
		HiATCUtils.addMsg(ctx, HiRRCMessageCode.SUCC, new String[] {});
		// Always 0; callers read the outcome from the list and the two maps, not from this value.
		return 0;
	}


	
	
}
