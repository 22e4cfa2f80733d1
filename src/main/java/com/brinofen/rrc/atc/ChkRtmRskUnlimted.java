/*
 * Lowers up to ten caller-supplied amounts by what the user has already accumulated in RRCTUNLM
 * for one account type, one amount per capital type "1" through "10". The query sums TOT_AMT per
 * CAP_TYP. For each row, the matching txAmtN parameter has that sum subtracted, the result is
 * floored at zero and written to the TX_AMTn field of outDat. Null parameters, capital types with
 * no rows and capital types outside "1" to "10" leave their output field untouched. An
 * SQLException is rethrown as an HiException with code "220205"; otherwise SUCC is added and 0
 * returned.
 */
package com.brinofen.rrc.atc;

import com.brinofen.atc.common.HiATCUtils;
import com.brinofen.atc.common.HiAmt;
import com.brinofen.database.HiDataBaseUtil;
import com.brinofen.exception.HiException;
import com.brinofen.hilog4j.Logger;
import com.brinofen.message.HiETF;
import com.brinofen.message.HiMessageContext;
import com.brinofen.rrc.HiRRCMessageCode;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

public class ChkRtmRskUnlimted {
	public static int updMonUnlimitedStatisitic(String usrNo, String acTyp,
			String txTyp, Logger log, HiDataBaseUtil dbUtil,
			HiMessageContext ctx, String txAmt1, String txAmt2,String txAmt3,String txAmt4,
			String txAmt5,String txAmt6, String txAmt7,String txAmt8,String txAmt9,String txAmt10,HiETF outDat)
			throws HiException {
		// Grouping by CAP_TYP yields at most one row per capital type, so each amount is reduced
		// once by its type's whole total.
		String sqlUnlm = "SELECT SUM(TOT_AMT) AS TOT_AMT,CAP_TYP FROM RRCTUNLM "
				+ "WHERE USR_NO = ? AND AC_TYP = ? GROUP BY CAP_TYP";
		// The bound values are put into the log text, and the string is only built when info
		// logging is on.
		if (log.isInfoEnabled()) {
			log.info("Execute SQL:[" + sqlUnlm + "][" + usrNo + "][" + acTyp
					+ "]");
		}
		PreparedStatement stmt = null;
		Connection conn = ctx.getDataBaseUtil().getConnection();
		try {
			stmt = conn.prepareStatement(sqlUnlm);
			stmt.setString(1, usrNo);
			stmt.setString(2, acTyp);		
			ResultSet rs = stmt.executeQuery();
			// These start as a single space, but every row read overwrites them, so they only ever
			// hold the current row's values.
			String totAmt = " ";
			String capTyp = " ";
			while (null != rs && rs.next()) {
				totAmt = rs.getString("TOT_AMT");
				capTyp = rs.getString("CAP_TYP");							
				if (capTyp.equals("1")) {					
					if (txAmt1 != null) {						
						// Example: txAmt1 "500.00" with a summed TOT_AMT of "320.00" leaves 180.00
						// as TX_AMT1. A total of "600.00" gives -100.00, which is not above zero,
						// so "0" is written instead.
						HiAmt subAmt = new HiAmt(txAmt1).sub(new HiAmt(totAmt)); 
						if(subAmt.compareTo(new HiAmt(0)) <= 0){
							txAmt1 = "0" ;
						}else{
							txAmt1 = subAmt.toString();
						}
						outDat.setChildValue("TX_AMT1", txAmt1);    					
					}
				}else if (capTyp.equals("2")) {					
					if (txAmt2 != null) {						
						HiAmt subAmt = new HiAmt(txAmt2).sub(new HiAmt(totAmt)); 
						if(subAmt.compareTo(new HiAmt(0)) <= 0){
							txAmt2 = "0" ;
						}else{
							txAmt2 = subAmt.toString();
						}
						outDat.setChildValue("TX_AMT2", txAmt2);    								
					}
				}else if (capTyp.equals("3")) {					
					if (txAmt3 != null) {						
						HiAmt subAmt = new HiAmt(txAmt3).sub(new HiAmt(totAmt)); 
						if(subAmt.compareTo(new HiAmt(0)) <= 0){
							txAmt3 = "0" ;
						}else{
							txAmt3 = subAmt.toString();
						}
						outDat.setChildValue("TX_AMT3", txAmt3);    								
					}
				}else if (capTyp.equals("4")) {					
					if (txAmt4 != null) {						
						HiAmt subAmt = new HiAmt(txAmt4).sub(new HiAmt(totAmt)); 
						if(subAmt.compareTo(new HiAmt(0)) <= 0){
							txAmt4 = "0" ;
						}else{
							txAmt4 = subAmt.toString();
						}
						outDat.setChildValue("TX_AMT4", txAmt4);    								
					}
				}else if (capTyp.equals("5")) {					
					if (txAmt5 != null) {						
						HiAmt subAmt = new HiAmt(txAmt5).sub(new HiAmt(totAmt)); 
						if(subAmt.compareTo(new HiAmt(0)) <= 0){
							txAmt5 = "0" ;
						}else{
							txAmt5 = subAmt.toString();
						}
						outDat.setChildValue("TX_AMT5", txAmt5);    								
					}
				}else if (capTyp.equals("6")) {					
					if (txAmt6 != null) {						
						HiAmt subAmt = new HiAmt(txAmt6).sub(new HiAmt(totAmt)); 
						if(subAmt.compareTo(new HiAmt(0)) <= 0){
							txAmt6 = "0" ;
						}else{
							txAmt6 = subAmt.toString();
						}
						outDat.setChildValue("TX_AMT6", txAmt6);    								
					}
				}else if (capTyp.equals("7")) {					
					if (txAmt7 != null) {						
						HiAmt subAmt = new HiAmt(txAmt7).sub(new HiAmt(totAmt)); 
						if(subAmt.compareTo(new HiAmt(0)) <= 0){
							txAmt7 = "0" ;
						}else{
							txAmt7 = subAmt.toString();
						}
						outDat.setChildValue("TX_AMT7", txAmt7);    								
					}
				}else if (capTyp.equals("8")) {					
					if (txAmt8 != null) {						
						HiAmt subAmt = new HiAmt(txAmt8).sub(new HiAmt(totAmt)); 
						if(subAmt.compareTo(new HiAmt(0)) <= 0){
							txAmt8 = "0" ;
						}else{
							txAmt8 = subAmt.toString();
						}
						outDat.setChildValue("TX_AMT8", txAmt8);    								
					}
				}else if (capTyp.equals("9")) {					
					if (txAmt9 != null) {						
						HiAmt subAmt = new HiAmt(txAmt9).sub(new HiAmt(totAmt)); 
						if(subAmt.compareTo(new HiAmt(0)) <= 0){
							txAmt9 = "0" ;
						}else{
							txAmt9 = subAmt.toString();
						}
						outDat.setChildValue("TX_AMT9", txAmt9);    								
					}
				}else if (capTyp.equals("10")) {					
					if (txAmt10 != null) {						
						HiAmt subAmt = new HiAmt(txAmt10).sub(new HiAmt(totAmt)); 
						if(subAmt.compareTo(new HiAmt(0)) <= 0){
							txAmt10 = "0" ;
						}else{
							txAmt10 = subAmt.toString();
						}
						outDat.setChildValue("TX_AMT10", txAmt10);    								
					}
				}
			}
		} catch (SQLException e) {
			throw HiException.makeException("220205", e);
		} finally {
			// Closing the statement also closes its result set, on every way out.
			ctx.getDataBaseUtil().close(stmt);
		}
		HiATCUtils.addMsg(ctx, HiRRCMessageCode.SUCC);
		return 0;
	}
}
