// Stands in for the platform host: it loads a component by name and calls it for one transaction.
// Usage: <full class name>.<method> [NAME=value ...]. A NAME with a dot is a path in the message
// body, GWA.NAME goes to the GWA node, and a NAME without a dot is an ATC argument.
package com.brinofen.dispatcher;

import com.brinofen.database.HiDataBaseUtil;
import com.brinofen.hilib.HiATLParam;
import com.brinofen.message.HiMessage;
import com.brinofen.message.HiMessageContext;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.sql.Connection;
import java.sql.DriverManager;

public class HiATCRunner {

	public static final String DEFAULT_URL = "jdbc:h2:./rrc;MODE=Oracle;INIT=RUNSCRIPT FROM 'classpath:schema.sql'";

	public static void main(String[] args) throws Exception {
		Connection conn = DriverManager.getConnection(System.getProperty("rrc.db.url", DEFAULT_URL),
				System.getProperty("rrc.db.user", "sa"), System.getProperty("rrc.db.password", ""));
		conn.setAutoCommit(false);
		HiMessageContext ctx = new HiMessageContext(new HiMessage("RRC", "PLTIN0"), new HiDataBaseUtil(conn));
		Object ret = run(ctx, args);
		conn.commit();
		conn.close();
		System.out.println(ret);
		System.out.println(ctx.getCurrentMsg().getETFBody().getXmlString());
	}

	public static Object run(HiMessageContext ctx, String... args) throws Exception {
		HiATLParam argsMap = new HiATLParam();
		for (int i = 1; i < args.length; i++) {
			int eq = args[i].indexOf('=');
			String name = args[i].substring(0, eq);
			String value = args[i].substring(eq + 1);
			if (name.startsWith("GWA.")) {
				ctx.getGWA().setChildValue(name.substring(4), value);
			} else if (name.indexOf('.') != -1) {
				ctx.getCurrentMsg().getETFBody().setGrandChildNode(name, value);
			} else {
				argsMap.put(name, value);
			}
		}
		int dot = args[0].lastIndexOf('.');
		Class<?> cls = Class.forName(args[0].substring(0, dot));
		Method method = cls.getMethod(args[0].substring(dot + 1), HiATLParam.class, HiMessageContext.class);
		Object target = Modifier.isStatic(method.getModifiers()) ? null : cls.getDeclaredConstructor().newInstance();
		try {
			return method.invoke(target, argsMap, ctx);
		} catch (InvocationTargetException e) {
			throw (Exception) e.getCause();
		}
	}
}
