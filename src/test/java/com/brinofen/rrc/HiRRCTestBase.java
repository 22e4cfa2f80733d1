package com.brinofen.rrc;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.brinofen.database.HiDataBaseUtil;
import com.brinofen.dispatcher.HiATCRunner;
import com.brinofen.message.HiETF;
import com.brinofen.message.HiMessage;
import com.brinofen.message.HiMessageContext;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Proxy;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.function.Executable;

/**
 * Gives each test an in-memory H2 database with schema.sql, and calls components the way the
 * runner does.
 */
public abstract class HiRRCTestBase {

	protected Connection conn;

	@BeforeEach
	void openDatabase() throws Exception {
		conn = DriverManager.getConnection("jdbc:h2:mem:;MODE=Oracle;INIT=RUNSCRIPT FROM 'classpath:schema.sql'");
	}

	@AfterEach
	void closeDatabase() throws Exception {
		conn.close();
	}

	/** Every statement that the components prepare through newContext's connection. */
	protected final List<Statement> prepared = new ArrayList<Statement>();

	protected HiMessageContext newContext() {
		Connection spy = (Connection) Proxy.newProxyInstance(getClass().getClassLoader(),
				new Class<?>[] { Connection.class }, (proxy, method, args) -> {
					try {
						Object result = method.invoke(conn, args);
						if (result instanceof Statement) {
							prepared.add((Statement) result);
						}
						return result;
					} catch (InvocationTargetException e) {
						throw e.getCause();
					}
				});
		return new HiMessageContext(new HiMessage("RRC", "PLTIN0"), new HiDataBaseUtil(spy));
	}

	/** Checks that some statements were prepared and every one of them is closed. */
	protected void assertStatementsClosed() throws Exception {
		assertTrue(!prepared.isEmpty());
		for (Statement stmt : prepared) {
			assertTrue(stmt.isClosed());
		}
	}

	/** Runs one component in a new message, as the runner does, and returns the body. */
	protected HiETF run(String... args) throws Exception {
		return call(newContext(), args);
	}

	protected HiETF call(HiMessageContext ctx, String... args) throws Exception {
		HiATCRunner.run(ctx, args);
		return ctx.getCurrentMsg().getETFBody();
	}

	protected void sql(String... statements) throws Exception {
		Statement stmt = conn.createStatement();
		for (String statement : statements) {
			stmt.execute(statement);
		}
		stmt.close();
	}

	protected List<HashMap<String, String>> rows(String sql, String... args) throws Exception {
		return new HiDataBaseUtil(conn).execQueryBind(sql, args);
	}

	/**
	 * Loads one rule row for ChkRtmRsk: TX_CD with sub-code 000 gives rule type "T" + TX_CD, whose
	 * rule rulId calls the CPN com.brinofen.rrc.atc.cpn ("Class.method").
	 */
	protected void rule(String txCd, String rulId, String cpn, String rrcOper, String rrcRsn, String lmtLvl,
			String rulFlg) throws Exception {
		String rrcTyp = "T" + txCd;
		if (rows("SELECT 'Y' FROM RRCTTPRL WHERE TX_CD = ?", txCd).isEmpty()) {
			sql("INSERT INTO RRCTTPRL(TX_CD, RRC_SUB_CD, RRC_TYP) VALUES('" + txCd + "', '000', '" + rrcTyp + "')");
		}
		sql("INSERT INTO RRCTRURC(RRC_TYP, RUL_ID, RRC_OPER, RRC_RSN, LMT_LVL, RUL_FLG) VALUES('" + rrcTyp + "', '"
				+ rulId + "', " + rrcOper + ", '" + rrcRsn + "', '" + lmtLvl + "', '" + rulFlg + "')",
				"INSERT INTO RRCTRULE(RUL_ID, CPN_NM, RUL_TYP, RUL_DESC, RSK_FCT) VALUES('" + rulId
						+ "', 'com.brinofen.rrc.atc." + cpn + "', '1', '" + cpn + "', '1')");
	}

	/** Runs ChkRtmRsk in a new message with the given INP_DAT fields, such as "TX_CD=T1". */
	protected HiETF risk(String... fields) throws Exception {
		String[] args = new String[fields.length + 1];
		args[0] = "com.brinofen.rrc.atc.ChkRtmRsk.execute";
		for (int i = 0; i < fields.length; i++) {
			args[i + 1] = "INP_DAT." + fields[i];
		}
		return run(args);
	}

	/** Checks the first rule's result in OUT_DAT: RISK_0.RRC_OPER and RISK_0.MSG_CD. */
	protected static void assertRisk(String rrcOper, String msgCd, HiETF body) {
		assertEquals(rrcOper, value(body, "OUT_DAT.RISK_0.RRC_OPER"));
		assertEquals(msgCd, value(body, "OUT_DAT.RISK_0.MSG_CD"));
	}

	/** The value at a dotted path under the node, such as OUT_DAT.RISK_0.RRC_OPER. */
	protected static String value(HiETF node, String path) {
		String[] names = path.split("\\.");
		for (int i = 0; i < names.length - 1 && node != null; i++) {
			node = node.getChildNode(names[i]);
		}
		return node == null ? null : node.getChildValue(names[names.length - 1]);
	}

	/** What the code prints to standard output, where HiRouterOut prints what it routes. */
	protected static String printed(Executable code) throws Throwable {
		PrintStream out = System.out;
		ByteArrayOutputStream printed = new ByteArrayOutputStream();
		System.setOut(new PrintStream(printed, true));
		try {
			code.execute();
		} finally {
			System.setOut(out);
		}
		return printed.toString();
	}
}
