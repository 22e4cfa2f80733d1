// Stands in for the platform's argument helpers, which the host provides and are not in this
// repository.
package com.brinofen.atc.common;

import com.brinofen.exception.HiException;
import com.brinofen.hilib.HiATLParam;
import com.brinofen.message.HiETF;

public class HiArgUtils {

	public static String getString(HiETF node, String name) {
		return node.getChildValue(name);
	}

	public static String getStringNotNull(HiETF node, String name) throws HiException {
		return notNull(name, node.getChildValue(name));
	}

	public static String getStringNotNull(HiATLParam args, String name) throws HiException {
		return notNull(name, args.get(name));
	}

	private static String notNull(String name, String value) throws HiException {
		if (value == null || value.trim().length() == 0) {
			throw new HiException(name + " IS NULL", null);
		}
		return value;
	}
}
