/*
 * The single static method reads a user's summed TOT_AMT per CAP_TYP from RRCTUNLM and matches
 * each group to one of ten amount arguments by the CAP_TYP values "1" to "10". It then writes an
 * adjusted total back. Under RSV_FLG_N it draws the matching amount down against the stored total.
 * Under RSV_FLG_C it looks up the month's row in RRCTURMO and moves part or all of the amount back
 * into the total. Results reach the caller through capTypList, totAmtMap and totVolMap, keyed by
 * the same type strings, and the outcome is signalled by a message code added to ctx.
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

/* 累计无限额客户支付统计
 * */
public class HiCmlUserMonUnlimte {

    /**
     * Handles each CAP_TYP group from the grouped query in result order: it runs the flag-selected
     * branch, then the UPDATE, before reading the next group. The txAmtN and amtFlg parameters are
     * only reassigned locally, so the caller sees the adjusted per-type amounts only through
     * totAmtMap. Because GROUP BY yields each CAP_TYP once, each type's block runs at most once
     * per call, and a later put never overwrites an earlier one for the same key. Both return
     * statements return 0.
     */
    public static int updMonUnlimitedStatisitic(
            String usrNo, String acTyp, String txTyp, String rsvFlg, String txDt,
            String busCnl, String totFlg, Logger log, HiDataBaseUtil dbUtil,
            HiMessageContext ctx, HiETF outDat, String txAmt1,
            String txAmt2,String txAmt3, String txAmt4, String txAmt5, 
            String txAmt6,String txAmt7, String txAmt8, String txAmt9,String txAmt10,
            String amtFlg,ArrayList<String> capTypList,Map<String,String> totAmtMap,
            Map<String,String> totVolMap)throws HiException{
    	 // Sums every RRCTUNLM row for the user and account type into one total per CAP_TYP; the
    	 // UPDATE below uses the same key columns plus CAP_TYP.
    	 String sqlUnlm = "SELECT SUM(TOT_AMT) AS TOT_AMT,CAP_TYP " +
  			"FROM RRCTUNLM " +
  			"WHERE USR_NO = ? AND AC_TYP = ? GROUP BY CAP_TYP";
    	     

         if (log.isInfoEnabled()) {
             log.info("Execute SQL:[" + sqlUnlm + "][" + usrNo + "][" + acTyp + "]");
         }
         
         // Declared outside the try so the finally block can reach the statement.
         PreparedStatement stmt = null;
     	ResultSet rs = null;
         try {
         	// This read uses the connection from ctx's database util, while the RRCTURMO query and
         	// the UPDATE go through the dbUtil argument.
         	Connection conn =ctx.getDataBaseUtil().getConnection();
 			stmt = conn.prepareStatement(sqlUnlm);
 			stmt.setString(1,usrNo);
 			stmt.setString(2,acTyp);
 			rs= stmt.executeQuery();
 			// Placeholders only; each pass of the loop replaces totAmt and capTyp from the current
 			// row before they are used.
 			String totAmt =" ";
			String capTyp = " ";
 			// Volume recorded for a type whose amount exceeded the stored total under RSV_FLG_N.
 			String vol = "1";
 	        // One pass per CAP_TYP group; with no rows the body never runs, nothing is updated and
 	        // SUCC is still added.
 	        while (rs!=null && rs.next()){
 	        	// TOT_AMT here is the SUM column, read as a string and parsed by HiAmt wherever it
 	        	// is used.
 	        	totAmt= rs.getString("TOT_AMT");
 	        	capTyp = rs.getString("CAP_TYP");
 	
 		        
 		        // Draw-down: the matching type's amount is charged against the group total, and
 		        // only the part the total cannot cover is reported back.
 		        if(rsvFlg.equals(HiRRCConstants.RSV_FLG_N)){
 		        	// Example: totAmt 500 and txAmt1 200 give subAmt -300, so totAmt becomes 300,
 		        	// txAmt1 "0" and the volume "0". With totAmt 100 and txAmt1 250, subAmt is
 		        	// 150, so txAmt1 becomes 150, totAmt "0" and the volume "1".
 		        	if(capTyp.equals("1")&&txAmt1 !=null){
 		        		HiAmt subAmt = new HiAmt(txAmt1).sub(new HiAmt(totAmt));
 		        		// Equality counts as covered: an amount exactly equal to the total leaves
 		        		// totAmt at zero and reports no excess.
 		        		if(subAmt.compareTo(new HiAmt(0))<=0){
 		        			totAmt = new HiAmt(totAmt).sub( new HiAmt(txAmt1)).toString();
 		        			txAmt1 ="0";
 		        			amtFlg ="0";
 		        		}else{
 		        			txAmt1 = new HiAmt(txAmt1).sub( new HiAmt(totAmt)).toString();
 		        			totAmt ="0";
 		        			amtFlg ="1";
 		        		}		 
 		        		// Appended, not set, so the list keeps the order in which the CAP_TYP
 		        		// groups came back.
 		        		capTypList.add("1");
 		        		// amtFlg equals the type code only when the else branch ran, so the volume
 		        		// marks whether any excess remained.
 		        		if("1".equals(amtFlg)){
 		        			totVolMap.put("1", vol);
 		        		}else{
 		        			totVolMap.put("1", "0");
 		        		}
 		        		// Stores the remaining excess, or "0" when the total covered the whole
 		        		// amount.
 		        		totAmtMap.put("1", txAmt1);
 		        	}
 		        	
 		        	// Types "2" to "10" repeat the type "1" logic, each with its own amount
 		        	// argument, key string and amtFlg value on excess.
 		        	if(capTyp.equals("2")&&txAmt2 !=null){
 		        		HiAmt subAmt = new HiAmt(txAmt2).sub(new HiAmt(totAmt));
 		        		if(subAmt.compareTo(new HiAmt(0))<=0){
 		        			totAmt = new HiAmt(totAmt).sub( new HiAmt(txAmt2)).toString();
 		        			txAmt2 ="0";
 		        			amtFlg ="0";
 		        		}else{
 		        			txAmt2 = new HiAmt(txAmt2).sub( new HiAmt(totAmt)).toString();
 		        			totAmt ="0";
 		        			amtFlg ="2";
 		        		}		  
 		        		capTypList.add("2");
 		        		if("2".equals(amtFlg)){
 		        			totVolMap.put("2", vol);
 		        		}else{
 		        			totVolMap.put("2", "0");
 		        		}
 		        		totAmtMap.put("2", txAmt2);
 		        	}
 		        	
 		        	if(capTyp.equals("3")&&txAmt3 !=null){
 		        		HiAmt subAmt = new HiAmt(txAmt3).sub(new HiAmt(totAmt));
 		        		if(subAmt.compareTo(new HiAmt(0))<=0){
 		        			totAmt = new HiAmt(totAmt).sub( new HiAmt(txAmt3)).toString();
 		        			txAmt3 ="0";
 		        			amtFlg ="0";
 		        		}else{
 		        			txAmt3 = new HiAmt(txAmt3).sub( new HiAmt(totAmt)).toString();
 		        			totAmt ="0";
 		        			amtFlg ="3";
 		        		}		    
 		        		capTypList.add("3");
 		        		if("3".equals(amtFlg)){
 		        			totVolMap.put("3", vol);
 		        		}else{
 		        			totVolMap.put("3", "0");
 		        		}
 		        		totAmtMap.put("3", txAmt3);
 		        	}
 		        	
 		        	if(capTyp.equals("4")&&txAmt4 !=null){
 		        		HiAmt subAmt = new HiAmt(txAmt4).sub(new HiAmt(totAmt));
 		        		if(subAmt.compareTo(new HiAmt(0))<=0){
 		        			totAmt = new HiAmt(totAmt).sub( new HiAmt(txAmt4)).toString();
 		        			txAmt4 ="0";
 		        			amtFlg ="0";
 		        		}else{
 		        			txAmt4 = new HiAmt(txAmt4).sub( new HiAmt(totAmt)).toString();
 		        			totAmt ="0";
 		        			amtFlg ="4";
 		        		}		  
 		        		capTypList.add("4");
 		        		if("4".equals(amtFlg)){
 		        			totVolMap.put("4", vol);
 		        		}else{
 		        			totVolMap.put("4", "0");
 		        		}
 		        		totAmtMap.put("4", txAmt4);
 		        	}
 		        	
 		        	if(capTyp.equals("5")&&txAmt5 !=null){
 		        		HiAmt subAmt = new HiAmt(txAmt5).sub(new HiAmt(totAmt));
 		        		if(subAmt.compareTo(new HiAmt(0))<=0){
 		        			totAmt = new HiAmt(totAmt).sub( new HiAmt(txAmt5)).toString();
 		        			txAmt5 ="0";
 		        			amtFlg ="0";
 		        		}else{
 		        			txAmt5 = new HiAmt(txAmt5).sub( new HiAmt(totAmt)).toString();
 		        			totAmt ="0";
 		        			amtFlg ="5";
 		        		}		 
 		        		capTypList.add("5");
 		        		if("5".equals(amtFlg)){
 		        			totVolMap.put("5", vol);
 		        		}else{
 		        			totVolMap.put("5", "0");
 		        		}
 		        		totAmtMap.put("5", txAmt5);
 		        	}
 		        	
 		        	if(capTyp.equals("6")&&txAmt6 !=null){
 		        		HiAmt subAmt = new HiAmt(txAmt6).sub(new HiAmt(totAmt));
 		        		if(subAmt.compareTo(new HiAmt(0))<=0){
 		        			totAmt = new HiAmt(totAmt).sub( new HiAmt(txAmt6)).toString();
 		        			txAmt6 ="0";
 		        			amtFlg ="0";
 		        		}else{
 		        			txAmt6 = new HiAmt(txAmt6).sub( new HiAmt(totAmt)).toString();
 		        			totAmt ="0";
 		        			amtFlg ="6";
 		        		}	 		
 		        		capTypList.add("6");
 		        		if("6".equals(amtFlg)){
 		        			totVolMap.put("6", vol);
 		        		}else{
 		        			totVolMap.put("6", "0");
 		        		}
 		        		totAmtMap.put("6", txAmt6);
 		        	}
 		        	
 		        	if(capTyp.equals("7")&&txAmt7 !=null){
 		        		HiAmt subAmt = new HiAmt(txAmt7).sub(new HiAmt(totAmt));
 		        		if(subAmt.compareTo(new HiAmt(0))<=0){
 		        			totAmt = new HiAmt(totAmt).sub( new HiAmt(txAmt7)).toString();
 		        			txAmt7 ="0";
 		        			amtFlg ="0";
 		        		}else{
 		        			txAmt7 = new HiAmt(txAmt7).sub( new HiAmt(totAmt)).toString();
 		        			totAmt ="0";
 		        			amtFlg ="7";
 		        		}		   
 		        		capTypList.add("7");
 		        		if("7".equals(amtFlg)){
 		        			totVolMap.put("7", vol);
 		        		}else{
 		        			totVolMap.put("7", "0");
 		        		}
 		        		totAmtMap.put("7", txAmt7);
 		        	}
 		        	
 		        	if(capTyp.equals("8")&&txAmt8 !=null){
 		        		HiAmt subAmt = new HiAmt(txAmt8).sub(new HiAmt(totAmt));
 		        		if(subAmt.compareTo(new HiAmt(0))<=0){
 		        			totAmt = new HiAmt(totAmt).sub( new HiAmt(txAmt8)).toString();
 		        			txAmt8 ="0";
 		        			amtFlg ="0";
 		        		}else{
 		        			txAmt8 = new HiAmt(txAmt8).sub( new HiAmt(totAmt)).toString();
 		        			totAmt ="0";
 		        			amtFlg ="8";
 		        		}		 
 		        		capTypList.add("8");
 		        		if("8".equals(amtFlg)){
 		        			totVolMap.put("8", vol);
 		        		}else{
 		        			totVolMap.put("8", "0");
 		        		}
 		        		totAmtMap.put("8", txAmt8);
 		        	}
 		        	
 		        	if(capTyp.equals("9")&&txAmt9 !=null){
 		        		HiAmt subAmt = new HiAmt(txAmt9).sub(new HiAmt(totAmt));
 		        		if(subAmt.compareTo(new HiAmt(0))<=0){
 		        			totAmt = new HiAmt(totAmt).sub( new HiAmt(txAmt9)).toString();
 		        			txAmt9 ="0";
 		        			amtFlg ="0";
 		        		}else{
 		        			txAmt9 = new HiAmt(txAmt9).sub( new HiAmt(totAmt)).toString();
 		        			totAmt ="0";
 		        			amtFlg ="9";
 		        		}		  
 		        		capTypList.add("9");
 		        		if("9".equals(amtFlg)){
 		        			totVolMap.put("9", vol);
 		        		}else{
 		        			totVolMap.put("9", "0");
 		        		}
 		        		totAmtMap.put("9", txAmt9);
 		        	}
 		        	
 		        	// "10" is compared as a whole string, so it never matches the type "1" block
 		        	// and vice versa.
 		        	if(capTyp.equals("10")&&txAmt10 !=null){
 		        		HiAmt subAmt = new HiAmt(txAmt10).sub(new HiAmt(totAmt));
 		        		if(subAmt.compareTo(new HiAmt(0))<=0){
 		        			totAmt = new HiAmt(totAmt).sub( new HiAmt(txAmt10)).toString();
 		        			txAmt10 ="0";
 		        			amtFlg ="0";
 		        		}else{
 		        			txAmt10 = new HiAmt(txAmt10).sub( new HiAmt(totAmt)).toString();
 		        			totAmt ="0";
 		        			amtFlg ="10";
 		        		}		    
 		        		capTypList.add("10");
 		        		if("10".equals(amtFlg)){
 		        			totVolMap.put("10", vol);
 		        		}else{
 		        			totVolMap.put("10", "0");
 		        		}
 		        		totAmtMap.put("10", txAmt10);
 		        	}
 		        }
 		        
 		        // Runs only when rsvFlg equals RSV_FLG_C, tested separately from RSV_FLG_N; a flag
 		        // matching neither leaves totAmt as read, and the UPDATE writes the same sum back.
 		        if(rsvFlg.equals(HiRRCConstants.RSV_FLG_C)){
 		        	// Fetches the month row for this user, account type and current CAP_TYP, also
 		        	// keyed by TX_TYP, BUS_CNL and TOT_MONTH.
 		        	String sqlUrmo = "SELECT * FROM RRCTURMO "
 		        		+ "WHERE USR_NO = ? "
 		        		+ "AND AC_TYP = ? "
 		        		+ "AND CAP_TYP = ? "
 		        		+ "AND TX_TYP = ? "
 		        		+ "AND BUS_CNL = ? "
 		        		+ "AND TOT_MONTH = ? ";
 		        	if (log.isInfoEnabled()) {
 		        		log.info("Execute SQL:[" + sqlUrmo + "][" + usrNo + "]["
 		        				+ acTyp + "][" + capTyp + "][" + txTyp + "]"
 		        				+ "[" + busCnl + "][" + txDt + "]");
 		        	}
 		        	// Binds follow the placeholder order; txDt is matched against TOT_MONTH.
 		        	List urmoList = dbUtil.execQueryBind(sqlUrmo, 
 		        			new String[]{usrNo,acTyp,capTyp,txTyp,busCnl,txDt});
 		        	
 		        	// With no month row, the matching amount is simply subtracted from the total
 		        	// and no collection entries are made. Example: totAmt 300 and txAmt3 -120 give
 		        	// a new total of 420.
 		        	if(urmoList.size()==0 || urmoList == null){
 		        		if(capTyp.equals("1")&&txAmt1 !=null){
 		        			totAmt = new HiAmt(totAmt).sub( new HiAmt(txAmt1)).toString();
 		        		}
 		        		if(capTyp.equals("2")&&txAmt2 !=null){
 		        			totAmt = new HiAmt(totAmt).sub( new HiAmt(txAmt2)).toString();
 		        		}
 		        		if(capTyp.equals("3")&&txAmt3 !=null){
 		        			totAmt = new HiAmt(totAmt).sub( new HiAmt(txAmt3)).toString();
 		        		}
 		        		if(capTyp.equals("4")&&txAmt4 !=null){
 		        			totAmt = new HiAmt(totAmt).sub( new HiAmt(txAmt4)).toString();
 		        		}
 		        		if(capTyp.equals("5")&&txAmt5 !=null){
 		        			totAmt = new HiAmt(totAmt).sub( new HiAmt(txAmt5)).toString();
 		        		}
 		        		if(capTyp.equals("6")&&txAmt6 !=null){
 		        			totAmt = new HiAmt(totAmt).sub( new HiAmt(txAmt6)).toString();
 		        		}
 		        		if(capTyp.equals("7")&&txAmt7 !=null){
 		        			totAmt = new HiAmt(totAmt).sub( new HiAmt(txAmt7)).toString();
 		        		}
 		        		if(capTyp.equals("8")&&txAmt8 !=null){
 		        			totAmt = new HiAmt(totAmt).sub( new HiAmt(txAmt8)).toString();
 		        		}
 		        		if(capTyp.equals("9")&&txAmt9 !=null){
 		        			totAmt = new HiAmt(totAmt).sub( new HiAmt(txAmt9)).toString();
 		        		}
 		        		if(capTyp.equals("10")&&txAmt10 !=null){
 		        			totAmt = new HiAmt(totAmt).sub( new HiAmt(txAmt10)).toString();
 		        		}
 		        	}else{
 		        		// These zeros stay in force when totFlg is none of "0", "1" or "2".
 		        		String txAmt = "0";
 		        		String txVol = "0";
 		        		// Only the first matching row is read; any further rows are ignored.
 		        		HashMap urmoMap = (HashMap)urmoList.get(0);
 		        		String mlyPayAmt = (String)urmoMap.get( "MLY_PAY_AMT" );
 		        		String mlyStlAmt = (String)urmoMap.get( "MLY_STL_AMT" );
 		        		String mlyPayVol = (String)urmoMap.get( "MLY_PAY_VOL" );
 		        		String mlyStlVol = (String)urmoMap.get( "MLY_STL_VOL" );
 		        		
 		        		// totFlg "0" and "2" both select the MLY_PAY columns, while "1" selects
 		        		// the MLY_STL columns.
 		        		if("0".equals(totFlg)){
 		        			txAmt = mlyPayAmt;
 		        			txVol = mlyPayVol;
 		        		}
 		        		if("1".equals(totFlg)){
 		        			txAmt = mlyStlAmt;
 		        			txVol = mlyStlVol;
 		        		}
 		        		if("2".equals(totFlg)){
 		        			txAmt = mlyPayAmt;
 		        			txVol = mlyPayVol;
 		        		}
 		        		// Logs the month amount and volume chosen above before they are applied.
 		        		if (log.isInfoEnabled()) {
 		        			log.info("Execute SQL:[" + txAmt + "]"
 		        					+ "[" + txVol + "]");
 		        		}
 		        		// subAmt is -(txAmt1 + txAmt). Example: txAmt1 -300 with a month amount of
 		        		// 100 gives subAmt 200, so totAmt grows by 200, txAmt1 becomes -100 and
 		        		// the volume is minus the month volume. With txAmt1 -50, subAmt is -50, so
 		        		// totAmt is kept, txAmt1 stays -50 and the volume is "-1".
 		        		if(capTyp.equals("1")&&txAmt1 !=null){
 		        			HiAmt subAmt = new HiAmt(0).sub( new HiAmt(txAmt1)).sub(new HiAmt(txAmt));
 		        			// Not positive means txAmt1 plus the month amount is at least zero;
 		        			// the amount is then reported unchanged.
 		        			if(subAmt.compareTo(new HiAmt(0))<=0){
 		        				amtFlg ="1";
 		        			}else{
 		        				totAmt = new HiAmt(totAmt).add( subAmt).toString();
 		        				// The reported amount becomes the negative of the month amount;
 		        				// the rest of txAmt1, negated, was added to totAmt on the line
 		        				// above.
 		        				txAmt1 = new HiAmt(0).sub(new HiAmt(txAmt)).toString();
 		        				amtFlg ="0";
 		        			}	
 		        			capTypList.add("1");
 		        			if("1".equals(amtFlg)){
 		        				totVolMap.put("1", "-1");
 		        			}else{
 		        				// Integer.parseInt throws NumberFormatException if the month
 		        				// volume is not a plain integer string; that is not a
 		        				// SQLException, so the handler below does not wrap it.
 		        				totVolMap.put("1", Integer.toString(0-Integer.parseInt(txVol)));
 		        			}	        			
 		        			totAmtMap.put("1", txAmt1);
 		            	}
 		        		
 		        		// Types "2" to "10" follow the same pattern, each with its own amount
 		        		// argument and key string.
 		        		if(capTyp.equals("2")&&txAmt2 !=null){
 		        			HiAmt subAmt = new HiAmt(0).sub( new HiAmt(txAmt2)).sub(new HiAmt(txAmt));
 		        			if(subAmt.compareTo(new HiAmt(0))<=0){
 		        				amtFlg ="2";
 		        			}else{
 		        				totAmt = new HiAmt(totAmt).add( subAmt).toString();
 		        				txAmt2 = new HiAmt(0).sub(new HiAmt(txAmt)).toString();
 		        				amtFlg ="0";
 		        			}	 
 		        			capTypList.add("2");
 		        			if("2".equals(amtFlg)){
 		        				totVolMap.put("2", "-1");
 		        			}else{
 		        				totVolMap.put("2", Integer.toString(0-Integer.parseInt(txVol)));
 		        			}
 		             		totAmtMap.put("2", txAmt2);
 		            	}
 		        		
 		        		if(capTyp.equals("3")&&txAmt3 !=null){
 		        			HiAmt subAmt = new HiAmt(0).sub( new HiAmt(txAmt3)).sub(new HiAmt(txAmt));
 		        			if(subAmt.compareTo(new HiAmt(0))<=0){
 		        				amtFlg ="3";
 		        			}else{
 		        				totAmt = new HiAmt(totAmt).add( subAmt).toString();
 		        				txAmt3 = new HiAmt(0).sub(new HiAmt(txAmt)).toString();
 		        				amtFlg ="0";
 		        			}		  
 		        			capTypList.add("3");
 		        			if("3".equals(amtFlg)){
 		        				totVolMap.put("3", "-1");
 		        			}else{
 		        				totVolMap.put("3", Integer.toString(0-Integer.parseInt(txVol)));
 		        			}
 		        			totAmtMap.put("3", txAmt3);
 		            	}
 		        		
 		        		if(capTyp.equals("4")&&txAmt4 !=null){
 		        			HiAmt subAmt = new HiAmt(0).sub( new HiAmt(txAmt4)).sub(new HiAmt(txAmt));
 		        			if(subAmt.compareTo(new HiAmt(0))<=0){
 		        				amtFlg ="4";
 		        			}else{
 		        				totAmt = new HiAmt(totAmt).add( subAmt).toString();
 		        				txAmt4 = new HiAmt(0).sub(new HiAmt(txAmt)).toString();
 		        				amtFlg ="0";
 		        			}		
 		        			capTypList.add("4");
 		        			if("4".equals(amtFlg)){
 		        				totVolMap.put("4", "-1");
 		        			}else{
 		        				totVolMap.put("4", Integer.toString(0-Integer.parseInt(txVol)));
 		        			}
 		        			totAmtMap.put("4", txAmt4);
 		            	}
 		        		
 		        		if(capTyp.equals("5")&&txAmt5 !=null){
 		        			HiAmt subAmt = new HiAmt(0).sub( new HiAmt(txAmt5)).sub(new HiAmt(txAmt));
 		        			if(subAmt.compareTo(new HiAmt(0))<=0){
 		        				amtFlg ="5";
 		        			}else{
 		        				totAmt = new HiAmt(totAmt).add( subAmt).toString();
 		        				txAmt5 = new HiAmt(0).sub(new HiAmt(txAmt)).toString();
 		        				amtFlg ="0";
 		        			}
 		        			capTypList.add("5");
 		        			if("5".equals(amtFlg)){
 		        				totVolMap.put("5", "-1");
 		        			}else{
 		        				totVolMap.put("5", Integer.toString(0-Integer.parseInt(txVol)));
 		        			}
 		        			totAmtMap.put("5", txAmt5);
 		            	}
 		        		
 		        		if(capTyp.equals("6")&&txAmt6 !=null){
 		        			HiAmt subAmt = new HiAmt(0).sub( new HiAmt(txAmt6)).sub(new HiAmt(txAmt));
 		        			if(subAmt.compareTo(new HiAmt(0))<=0){
 		        				amtFlg ="6";
 		        			}else{
 		        				totAmt = new HiAmt(totAmt).add( subAmt).toString();
 		        				txAmt6 = new HiAmt(0).sub(new HiAmt(txAmt)).toString();
 		        				amtFlg ="0";
 		        			}		
 		        			capTypList.add("6");
 		        			if("6".equals(amtFlg)){
 		        				totVolMap.put("6", "-1");
 		        			}else{
 		        				totVolMap.put("6", Integer.toString(0-Integer.parseInt(txVol)));
 		        			}
	 	        			totAmtMap.put("6", txAmt6);
 		            	}
 		        		
 		        		if(capTyp.equals("7")&&txAmt7 !=null){
 		        			HiAmt subAmt = new HiAmt(0).sub( new HiAmt(txAmt7)).sub(new HiAmt(txAmt));
 		        			if(subAmt.compareTo(new HiAmt(0))<=0){
 		        				amtFlg ="7";
 		        			}else{
 		        				totAmt = new HiAmt(totAmt).add( subAmt).toString();
 		        				txAmt7 = new HiAmt(0).sub(new HiAmt(txAmt)).toString();
 		        				amtFlg ="0";
 		        			}	
 		        			capTypList.add("7");
 		        			if("7".equals(amtFlg)){
 		        				totVolMap.put("7", "-1");
 		        			}else{
 		        				totVolMap.put("7", Integer.toString(0-Integer.parseInt(txVol)));
 		        			}
 		        			totAmtMap.put("7", txAmt7);
 		            	}
 		        		
 		        		if(capTyp.equals("8")&&txAmt8 !=null){
 		        			HiAmt subAmt = new HiAmt(0).sub( new HiAmt(txAmt8)).sub(new HiAmt(txAmt));
 		        			if(subAmt.compareTo(new HiAmt(0))<=0){
 		        				amtFlg ="8";
 		        			}else{
 		        				totAmt = new HiAmt(totAmt).add( subAmt).toString();
 		        				txAmt8 = new HiAmt(0).sub( new HiAmt(txAmt)).toString();
 		        				amtFlg ="0";
 		        			}	
 		        			capTypList.add("8");
 		        			if("8".equals(amtFlg)){
 		        				totVolMap.put("8", "-1");
 		        			}else{
 		        				totVolMap.put("8", Integer.toString(0-Integer.parseInt(txVol)));
 		        			}
 		        			totAmtMap.put("8", txAmt8);
 		            	}
 		        		
 		        		if(capTyp.equals("9")&&txAmt9 !=null){
 		        			HiAmt subAmt = new HiAmt(0).sub( new HiAmt(txAmt9)).sub(new HiAmt(txAmt));
 		        			if(subAmt.compareTo(new HiAmt(0))<=0){
 		        				amtFlg ="9";
 		        			}else{
 		        				totAmt = new HiAmt(totAmt).add( subAmt).toString();
 		        				txAmt9 = new HiAmt(0).sub( new HiAmt(txAmt)).toString();
 		        				amtFlg ="0";
 		        			}	
 		        			capTypList.add("9");
 		        			if("9".equals(amtFlg)){
 		        				totVolMap.put("9", "-1");
 		        			}else{
 		        				totVolMap.put("9", Integer.toString(0-Integer.parseInt(txVol)));
 		        			}
 		        			totAmtMap.put("9", txAmt9);
 		            	}
 		        		
 		        		if(capTyp.equals("10")&&txAmt10 !=null){
 		        			HiAmt subAmt = new HiAmt(0).sub( new HiAmt(txAmt10)).sub(new HiAmt(txAmt));
 		        			if(subAmt.compareTo(new HiAmt(0))<=0){
 		        				amtFlg ="10";
 		        			}else{
 		        				totAmt = new HiAmt(totAmt).add( subAmt).toString();
 		        				txAmt10 = new HiAmt(0).sub( new HiAmt(txAmt)).toString();
 		        				amtFlg ="0";
 		        			}	
 		        			capTypList.add("10");
 		        			if("10".equals(amtFlg)){
 		        				totVolMap.put("10", "-1");
 		        			}else{
 		        				totVolMap.put("10", Integer.toString(0-Integer.parseInt(txVol)));
 		        			}
 		        			totAmtMap.put("10", txAmt10);
 		            	}
 		        	}
 		        }	
 			
            // Runs once per group, inside the loop, after whichever branch ran; every RRCTUNLM row
            // with this user, account type and CAP_TYP receives the same new TOT_AMT.
            String updUnlm = "UPDATE RRCTUNLM "+
         			"SET TOT_AMT = ? "+
         			"WHERE USR_NO = ? "+
         			"AND AC_TYP = ? "+
         			"AND CAP_TYP = ?";
         if (log.isInfoEnabled()) {
             log.info("Execute SQL:[" + updUnlm + "][" + totAmt.toString() + "]" +
             		"[" + usrNo + "][" + acTyp + "][" + capTyp + "]");
         }
         // Bind order matches the placeholders: the new total first, then the three key columns.
         int ret = dbUtil.execUpdateBind(updUnlm, 
         		new String[] {totAmt.toString(), usrNo, acTyp, capTyp});
         // A count of zero means no row matched the key.
         if (ret <= 0) {
             log.info(HiRRCMessageCode.INSERT_RRCTUNLM_ERROR, 
                     "INSERT RRCTUNLM RESULT ERROR");
             HiATCUtils.addMsg(ctx, HiRRCMessageCode.INSERT_RRCTUNLM_ERROR);
             // Returns at once, so groups not yet reached are skipped. Updates of earlier groups
             // and entries already put into the caller's collections remain, because this method
             // issues no rollback.
             return 0;
         }
 	        }
 	        
 		} catch (SQLException e) {
 			// Wraps the failure with code "220205". Other exception types pass through unchanged.
 			throw HiException.makeException("220205",e);
 		} finally {
 			// Closes the statement used by the grouped query, on both the normal and the exception
 			// path.
 			ctx.getDataBaseUtil().close(stmt);
 		}
      	
       // Reached only when every group's UPDATE touched at least one row, or when the query
       // returned no groups.
       HiATCUtils.addMsg(ctx, HiRRCMessageCode.SUCC);      
         
         // The same 0 is returned on the failure path above, so callers must check the message
         // code in ctx to tell success from failure.
         return 0;
    }
      
         
    
}
