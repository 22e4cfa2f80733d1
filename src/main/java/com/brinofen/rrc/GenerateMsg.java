/*
 * Reads a Java source file of message-code constants and inserts one row per constant into the
 * PUBTMSG table over JDBC. parseLine gathers a record from a "@msg" comment line and the public
 * field line that follows it. preProcLine first trims each line and collapses runs of spaces so
 * that a fixed offset finds the field name. Incomplete records are printed to stderr and skipped.
 * A record with every part null ends the loop, and all inserts are committed once at the end.
 */
package com.brinofen.rrc;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class GenerateMsg {
    
    /**
     * Auto-commit is off, so rows are saved only by the commit after the loop. A failing insert is
     * logged, and the loop goes on to the next record.
     */
    public static void main(String[] args) throws Exception {
        Class.forName("oracle.jdbc.OracleDriver");
        Connection conn = DriverManager.getConnection(System.getProperty("rrc.db.url", "jdbc:oracle:thin:@203.0.113.10:1521:dccb"),
                System.getProperty("rrc.db.user", "payadm"), System.getProperty("rrc.db.password", "<db_password>"));
        conn.setAutoCommit(false);
        BufferedReader br = new BufferedReader(new FileReader(System.getProperty("rrc.msg.file", "C:\\HiIDE\\workspace\\motion\\hirrc\\src\\main\\com\\hisun\\rrc\\HiRRCMessageCode.java")));
        PreparedStatement stmt = conn.prepareStatement("insert into PUBTMSG values(?,?,?,?,?,?,?,?,?,?,?,?)");
        SimpleDateFormat sf = new SimpleDateFormat("yyyyMMddHHmmss");
        Date dt = new Date();
        // The timestamp is taken once, so every row gets the same value in column 12.
        String ts = sf.format(dt);
        while(true) {
            HiMsgInf msg = parseLine(br);
            // A field with no "@msg" line before it has a null info, so it is reported and
            // skipped. Only an all-null record, returned once input is exhausted, stops the loop.
            if(msg.isEmpty()) {
                if(msg.isNull())
                    break;
                System.err.println("error:{" + msg.code + "},{" + msg.codeName + "},{" + msg.info + "}");
                continue;
            }
            stmt.setString(1, msg.code);
            stmt.setString(2, "E");
            stmt.setString(3, "0");
            stmt.setString(4, "0");
            // Columns 5 and 9 both get the "@msg" text.
            stmt.setString(5, msg.info);
            stmt.setString(6, "0");
            stmt.setString(7, msg.codeName);
            stmt.setString(8, " ");
            stmt.setString(9, msg.info);
            stmt.setString(10, " ");
            stmt.setString(11, " ");
            stmt.setString(12, ts);
            try {
                stmt.executeUpdate();
            } catch(SQLException e) {
                System.err.println("error:{" + msg.code + "},{" + msg.codeName + "},{" + msg.info + "}, " + e);
            }
        }
        conn.commit();
    }

	public static void main01(String[] args) throws Exception {
        BufferedReader br = new BufferedReader(new FileReader("HiATCMessageCode.java"));
        while(true) {
            HiMsgInf msg = parseLine(br);
            if(msg.isEmpty()) {
                System.out.println("{" + msg.code + "},{" + msg.codeName + "},{" + msg.info + "}");
                if(msg.isNull())
                    break;
            }
            System.out.println("{" + msg.code + "}{" + msg.info + "}{" + msg.codeName + "}");
        }
    }

    public static HiMsgInf parseLine(BufferedReader br) throws IOException {
        HiMsgInf msgInf = new HiMsgInf();
        String line = null;
        while((line = br.readLine())!=null) {
            line = preProcLine(line);
            if(line == "")
                continue;
            int idx;
            idx = line.indexOf("@msg");
            if(idx != -1) {
                msgInf.info = line.substring(idx + 4).replaceFirst("\\*/.*", "").trim();
            }
            idx = line.indexOf("public ");
            if(idx == -1) {
                continue;
            }
            int idx2;
            // Lines without "=", such as the class declaration, are skipped.
            idx2 = line.indexOf("=");
            if(idx2 == -1)
                continue;
            // skip "public static String " (21 chars) to reach the field name
            msgInf.codeName = line.substring(idx+21, idx2).trim();
            // Example: public static String SUCC = "RRC00000"; gives codeName SUCC and code
            // RRC00000 once quotes and semicolons are stripped.
            msgInf.code = line.substring(idx2+1).trim();
            msgInf.code = msgInf.code.replace(";", "");
            msgInf.code = msgInf.code.replace("\"", "");
            break;
        }
        return msgInf;
    }

    /**
     * Collapsing runs of spaces to one turns "public  static   String" into "public static
     * String", so the fixed offset in parseLine fits.
     */
    public static String preProcLine(String line) {
        line = line.trim();
        StringBuffer buf = new StringBuffer();
        for(int i = 0; i < line.length(); i++) {
            if(buf.length()==0) {
                buf.append(line.charAt(i));
                continue;
            }
            if(line.charAt(i) == ' ' && buf.charAt(buf.length()-1) == ' ')
                continue;
            buf.append(line.charAt(i));
        }
        return buf.toString();
    }

}
