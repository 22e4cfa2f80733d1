// Stands in for the platform's logger, which the host provides and is not in this repository. Log
// lines go to standard error.
package com.brinofen.hilog4j;

public class Logger {

	private final String name;

	Logger(String name) {
		this.name = name;
	}

	public void info(String text) {
		write("INFO", text);
	}

	public void info(String code, String text) {
		write("INFO", "[" + code + "] " + text);
	}

	public void info(Object text, Throwable t) {
		write("INFO", String.valueOf(text));
		t.printStackTrace();
	}

	public void error(String code, String text) {
		write("ERROR", "[" + code + "] " + text);
	}

	public void error(Object text, Throwable t) {
		write("ERROR", String.valueOf(text));
		t.printStackTrace();
	}

	public boolean isInfoEnabled() {
		return true;
	}

	public boolean isInfo2Enabled() {
		return true;
	}

	public boolean isDebugEnabled() {
		return false;
	}

	private void write(String level, String text) {
		System.err.println(level + " " + name + " " + text);
	}
}
