// Stands in for the platform's message tree, which the host provides and is not in this repository.
package com.brinofen.message;

import java.util.ArrayList;
import java.util.List;

public class HiETF {

	private final String name;

	private String value;

	private final List<HiETF> children = new ArrayList<HiETF>();

	public HiETF(String name) {
		this.name = name;
	}

	public HiETF getChildNode(String name) {
		for (HiETF child : children) {
			if (child.name.equals(name)) {
				return child;
			}
		}
		return null;
	}

	public String getChildValue(String name) {
		HiETF child = getChildNode(name);
		return child == null ? null : child.value;
	}

	public void setChildValue(String name, String value) {
		HiETF child = getChildNode(name);
		if (child == null) {
			child = addNode(name);
		}
		child.value = value;
	}

	public HiETF addNode(String name) {
		HiETF child = new HiETF(name);
		children.add(child);
		return child;
	}

	public HiETF appendNode(String name) {
		return addNode(name);
	}

	public void setGrandChildNode(String path, String value) {
		HiETF node = this;
		String[] names = path.split("\\.");
		for (int i = 0; i < names.length - 1; i++) {
			HiETF child = node.getChildNode(names[i]);
			node = child == null ? node.addNode(names[i]) : child;
		}
		node.setChildValue(names[names.length - 1], value);
	}

	public String getXmlString() {
		StringBuilder xml = new StringBuilder("<").append(name).append(">");
		if (value != null) {
			xml.append(value.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;"));
		}
		for (HiETF child : children) {
			xml.append(child.getXmlString());
		}
		return xml.append("</").append(name).append(">").toString();
	}
}
