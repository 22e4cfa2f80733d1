// Stands in for the platform's log factory, which the host provides and is not in this repository.
package com.brinofen.hilog4j;

import com.brinofen.message.HiMessage;

public class HiLog {

	public static Logger getLogger(HiMessage mess) {
		return new Logger(mess == null ? "-" : String.valueOf(mess.getHeadItem("STC")));
	}
}
