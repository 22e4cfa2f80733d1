// Stands in for the platform's database access, which the host provides and is not in this
// repository. It works over one JDBC connection.
package com.brinofen.database;

import com.brinofen.exception.HiException;

import java.math.BigDecimal;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class HiDataBaseUtil {

	private final Connection conn;

	public HiDataBaseUtil(Connection conn) {
		this.conn = conn;
	}

	public Connection getConnection() {
		return conn;
	}

	public void close(Statement stmt) {
		try {
			if (stmt != null) {
				stmt.close();
			}
		} catch (SQLException e) {
			// nothing is left to release
		}
	}

	public List<HashMap<String, String>> execQueryBind(String sql) throws HiException {
		return execQueryBind(sql, new String[0]);
	}

	public List<HashMap<String, String>> execQueryBind(String sql, List<?> args) throws HiException {
		return execQueryBind(sql, args.toArray(new String[0]));
	}

	public List<HashMap<String, String>> execQueryBind(String sql, String... args) throws HiException {
		PreparedStatement stmt = null;
		try {
			stmt = prepare(sql, args);
			ResultSet rs = stmt.executeQuery();
			ResultSetMetaData meta = rs.getMetaData();
			List<HashMap<String, String>> rows = new ArrayList<HashMap<String, String>>();
			while (rs.next()) {
				HashMap<String, String> row = new HashMap<String, String>();
				for (int i = 1; i <= meta.getColumnCount(); i++) {
					Object value = rs.getObject(i);
					row.put(meta.getColumnLabel(i).toUpperCase(),
							value instanceof BigDecimal ? ((BigDecimal) value).toPlainString() : rs.getString(i));
				}
				rows.add(row);
			}
			return rows;
		} catch (SQLException e) {
			throw HiException.makeException(sql, e);
		} finally {
			close(stmt);
		}
	}

	public int execUpdateBind(String sql, List<?> args) throws HiException {
		return execUpdateBind(sql, args.toArray(new String[0]));
	}

	public int execUpdateBind(String sql, String... args) throws HiException {
		PreparedStatement stmt = null;
		try {
			stmt = prepare(sql, args);
			return stmt.executeUpdate();
		} catch (SQLException e) {
			throw HiException.makeException(sql, e);
		} finally {
			close(stmt);
		}
	}

	private PreparedStatement prepare(String sql, String[] args) throws SQLException {
		PreparedStatement stmt = conn.prepareStatement(sql);
		for (int i = 0; i < args.length; i++) {
			stmt.setString(i + 1, args[i]);
		}
		return stmt;
	}
}
