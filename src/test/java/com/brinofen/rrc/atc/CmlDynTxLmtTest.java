/*
 * Tests CmlDynTxLmt, which keeps a running total per LMT_ID in RRCTTXLM and writes a detail row
 * per posting to RRCTLMDT. post runs it for user U1 with fixed fields, varying only the journal
 * number, the amount and TOT_STS, on the base connection or on a given one. The second test uses
 * two connections to one named database to check that postings in overlapping transactions both
 * reach the total.
 */
package com.brinofen.rrc.atc;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.brinofen.database.HiDataBaseUtil;
import com.brinofen.message.HiMessage;
import com.brinofen.message.HiMessageContext;
import com.brinofen.rrc.HiRRCMessageCode;
import com.brinofen.rrc.HiRRCTestBase;

import java.sql.Connection;
import java.sql.DriverManager;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

import org.junit.jupiter.api.Test;

class CmlDynTxLmtTest extends HiRRCTestBase {

	private void post(String jrnNo, String lmtAmt, String totSts) throws Exception {
		post(conn, jrnNo, lmtAmt, totSts);
	}

	private void post(Connection c, String jrnNo, String lmtAmt, String totSts) throws Exception {
		// The context is built on the given connection rather than through newContext, so the
		// component's statements run in that connection's transaction.
		HiMessageContext ctx = new HiMessageContext(new HiMessage("RRC", "PLTIN0"), new HiDataBaseUtil(c));
		assertEquals(HiRRCMessageCode.SUCC, value(call(ctx, "com.brinofen.rrc.atc.CmlDynTxLmt.execute",
				"INP_DAT.USR_NO=U1", "INP_DAT.AC_TYP=100", "INP_DAT.CAP_TYP=1", "INP_DAT.LMT_AMT=" + lmtAmt,
				"INP_DAT.TX_TYP=02", "INP_DAT.JRN_NO=" + jrnNo, "INP_DAT.JRN_SEQ=1", "INP_DAT.TX_DT=20240115",
				"INP_DAT.TX_TM=101010", "INP_DAT.LMT_ID=L1", "INP_DAT.LMT_FLG=1", "INP_DAT.TOT_STS=" + totSts), "MSG_CD"));
	}

	@Test
	void totalAddsAndSubtractsWithOneDetailRowEach() throws Exception {
		// TOT_STS 0 adds, 1 subtracts and 2 leaves the total alone: 500, 500 - 200 = 300, 300 + 50
		// = 350, then 350 again. Each detail row records before>after:amount.
		post("J1", "500", "0");
		post("J2", "200", "1");
		post("J3", "50", "0");
		post("J4", "70", "2");
		assertEquals("350", rows("SELECT LMT_AMT FROM RRCTTXLM WHERE LMT_ID = 'L1'").get(0).get("LMT_AMT"));
		List<HashMap<String, String>> dt = rows("SELECT * FROM RRCTLMDT ORDER BY JRN_NO");
		StringBuilder steps = new StringBuilder();
		for (HashMap<String, String> r : dt) {
			steps.append(r.get("BF_TOT_AMT") + ">" + r.get("AF_TOT_AMT") + ":" + r.get("TOT_AMT") + " ");
		}
		assertEquals("0>500:500 500>300:200 300>350:50 350>350:70 ", steps.toString());
	}

	/** A second transaction waits for the first one's total instead of overwriting it. */
	@Test
	void concurrentPostsBothReachTheTotal() throws Exception {
		// LOCK_TIMEOUT of 10000 ms lets c2 wait for c1's row lock instead of failing at once.
		String url = "jdbc:h2:mem:dyn;MODE=Oracle;LOCK_TIMEOUT=10000;INIT=RUNSCRIPT FROM 'classpath:schema.sql'";
		Connection c1 = DriverManager.getConnection(url);
		Connection c2 = DriverManager.getConnection(url);
		// With autocommit off, c1 holds its lock from posting J2 until the commit below.
		c1.setAutoCommit(false);
		c2.setAutoCommit(false);
		ExecutorService other = Executors.newSingleThreadExecutor();
		try {
			post(c1, "J1", "500", "0");
			c1.commit();
			post(c1, "J2", "200", "0");
			Future<?> second = other.submit(() -> {
				post(c2, "J3", "100", "0");
				c2.commit();
				return null;
			});
			HiDataBaseUtil db1 = new HiDataBaseUtil(c1);
			// Polls until H2 reports a blocked session or the second posting ends, so the commit
			// happens while c2 is waiting.
			while (!second.isDone() && db1.execQueryBind("SELECT 1 FROM INFORMATION_SCHEMA.SESSIONS WHERE BLOCKER_ID IS NOT NULL").isEmpty()) {
				Thread.sleep(10);
			}
			c1.commit();
			second.get();
			// 500 + 200 + 100 = 800 only if c2 read the total after c1 committed J2.
			assertEquals("800", db1.execQueryBind("SELECT LMT_AMT FROM RRCTTXLM").get(0).get("LMT_AMT"));
		} finally {
			other.shutdownNow();
			c2.close();
			c1.close();
		}
	}
}
