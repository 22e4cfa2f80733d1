package com.brinofen.rrc;

import com.brinofen.database.HiDataBaseUtil;
import com.brinofen.dispatcher.HiATCRunner;
import com.brinofen.message.HiETF;
import com.brinofen.message.HiMessage;
import com.brinofen.message.HiMessageContext;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.Statement;
import java.util.HashMap;
import java.util.List;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;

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

	protected HiMessageContext newContext() {
		return new HiMessageContext(new HiMessage("RRC", "PLTIN0"), new HiDataBaseUtil(conn));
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

	/** The value at a dotted path under the node, such as OUT_DAT.RISK_0.RRC_OPER. */
	protected static String value(HiETF node, String path) {
		String[] names = path.split("\\.");
		for (int i = 0; i < names.length - 1 && node != null; i++) {
			node = node.getChildNode(names[i]);
		}
		return node == null ? null : node.getChildValue(names[names.length - 1]);
	}
}
