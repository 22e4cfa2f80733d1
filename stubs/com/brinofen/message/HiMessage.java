// Stands in for the platform's message, which the host provides and is not in this repository.
package com.brinofen.message;

import java.util.LinkedHashMap;
import java.util.Map;

public class HiMessage {

	private final Map<String, Object> head = new LinkedHashMap<String, Object>();

	private HiETF body = new HiETF("ROOT");

	public HiMessage(String server, String type) {
		head.put("SDT", server);
		head.put("TYP", type);
	}

	public HiETF getETFBody() {
		return body;
	}

	public void setBody(HiETF body) {
		this.body = body;
	}

	public void setHeadItem(String name, Object value) {
		head.put(name, value);
	}

	public String getHeadItem(String name) {
		Object value = head.get(name);
		return value == null ? null : value.toString();
	}

	public Object getObjectHeadItem(String name) {
		return head.get(name);
	}

	public String toString() {
		return "HEAD" + head + " BODY" + body.getXmlString();
	}
}
