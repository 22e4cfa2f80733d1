// Stands in for the platform's ATC helpers, which the host provides and are not in this repository.
package com.brinofen.atc.common;

import com.brinofen.hilib.HiATLParam;
import com.brinofen.message.HiETF;
import com.brinofen.message.HiMessageContext;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Map;

public class HiATCUtils {

	public static HiETF getOutputData(HiMessageContext ctx) {
		HiETF root = ctx.getCurrentMsg().getETFBody();
		HiETF outDat = root.getChildNode("OUT_DAT");
		return outDat == null ? root.addNode("OUT_DAT") : outDat;
	}

	public static HiETF getInputData(HiATLParam argsMap, HiMessageContext ctx) {
		return ctx.getCurrentMsg().getETFBody().getChildNode("INP_DAT");
	}

	public static HiETF getGWA(HiMessageContext ctx) {
		return ctx.getGWA();
	}

	public static void addMsg(HiMessageContext ctx, String code, String... args) {
		ctx.getCurrentMsg().getETFBody().setChildValue("MSG_CD", code);
	}

	public static void MapToObj(Map<?, ?> map, Object obj) {
		for (Map.Entry<?, ?> entry : map.entrySet()) {
			try {
				Method setter = obj.getClass().getMethod("set" + entry.getKey(), String.class);
				setter.invoke(obj, (String) entry.getValue());
			} catch (NoSuchMethodException e) {
				// a key without a setter is skipped
			} catch (IllegalAccessException e) {
				throw new IllegalStateException(e);
			} catch (InvocationTargetException e) {
				throw new IllegalStateException(e.getCause());
			}
		}
	}
}
