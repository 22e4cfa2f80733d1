/*
 * Tests GenerateMsg's two entry points. main takes its database and message file from system
 * properties; it is run twice against a named in-memory H2 database, whose PUBTMSG rows are then
 * counted and read. main01 is run over a one-record file in the working folder while standard
 * output is captured.
 */
package com.brinofen.rrc;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;

import org.junit.jupiter.api.Test;

class GenerateMsgTest {

	@Test
	void mainLoadsEveryCodeIntoPubtmsgOnce() throws Exception {
		// Naming the database and setting DB_CLOSE_DELAY=-1 keeps it alive after main's
		// connections close, so the connection opened later here sees the same rows.
		String url = "jdbc:h2:mem:msg;DB_CLOSE_DELAY=-1;MODE=Oracle;INIT=RUNSCRIPT FROM 'classpath:schema.sql'";
		System.setProperty("rrc.db.url", url);
		System.setProperty("rrc.db.user", "sa");
		System.setProperty("rrc.db.password", "");
		System.setProperty("rrc.msg.file", "src/main/java/com/brinofen/rrc/HiRRCMessageCode.java");
		try {
			GenerateMsg.main(new String[0]);
			// The expected count is checked after this second run over the same file, so it shows
			// that reloading adds no rows.
			GenerateMsg.main(new String[0]);
		} finally {
			System.clearProperty("rrc.db.url");
			System.clearProperty("rrc.db.user");
			System.clearProperty("rrc.db.password");
			System.clearProperty("rrc.msg.file");
		}
		try (Connection conn = DriverManager.getConnection(url, "sa", "")) {
			ResultSet rs = conn.createStatement().executeQuery("SELECT COUNT(*) FROM PUBTMSG");
			rs.next();
			// The count is checked after both runs.
			assertEquals(143, rs.getInt(1));
			rs = conn.createStatement().executeQuery("SELECT * FROM PUBTMSG WHERE MSG_CD = 'RRC00000'");
			rs.next();
			// Columns are read by position, so these checks depend on PUBTMSG's column order in
			// schema.sql.
			assertEquals("SUCC", rs.getString(7));
			assertEquals("成功", rs.getString(5));
			assertEquals("成功", rs.getString(9));
		}
	}

	@Test
	void main01PrintsTheRecordsOfTheFileInTheWorkingFolder() throws Exception {
		File file = new File("HiATCMessageCode.java");
		// A @msg comment line followed by a constant forms one record, printed as
		// {code}{text}{name}.
		Files.write(file.toPath(), ("\t/** @msg 已受理 */\n\tpublic static String ACCEPTED = \"ATC00001\";\n")
				.getBytes(StandardCharsets.UTF_8));
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		PrintStream stdout = System.out;
		// A UTF-8 stream is used so that the non-ASCII message text compares exactly.
		System.setOut(new PrintStream(out, true, "UTF-8"));
		try {
			GenerateMsg.main01(new String[0]);
		} finally {
			System.setOut(stdout);
			file.delete();
		}
		// Splitting on \R takes the first line whatever line separator println uses.
		assertEquals("{ATC00001}{已受理}{ACCEPTED}", out.toString("UTF-8").split("\\R")[0]);
	}
}
