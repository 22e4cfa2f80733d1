// Stands in for the platform's transaction context, which the host provides and is not in this
// repository.
package com.brinofen.message;

import com.brinofen.database.HiDataBaseUtil;

public class HiMessageContext {

	private final HiMessage currentMsg;

	private final HiDataBaseUtil dataBaseUtil;

	private final HiETF gwa = new HiETF("GWA");

	public HiMessageContext(HiMessage currentMsg, HiDataBaseUtil dataBaseUtil) {
		this.currentMsg = currentMsg;
		this.dataBaseUtil = dataBaseUtil;
	}

	public HiMessage getCurrentMsg() {
		return currentMsg;
	}

	public HiDataBaseUtil getDataBaseUtil() {
		return dataBaseUtil;
	}

	public HiETF getGWA() {
		return gwa;
	}
}
