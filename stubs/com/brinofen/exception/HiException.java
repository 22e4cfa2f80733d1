// Stands in for the platform's exception, which the host provides and is not in this repository.
package com.brinofen.exception;

public class HiException extends Exception {

	private static final long serialVersionUID = 1L;

	public HiException(String code, Throwable cause) {
		super(cause == null ? code : code + ": " + cause, cause);
	}

	public static HiException makeException(String code, Throwable cause) {
		return new HiException(code, cause);
	}
}
