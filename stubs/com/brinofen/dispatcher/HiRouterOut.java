// Stands in for the platform's router to other servers, which can't be had: it prints the message
// it is given instead of sending it.
package com.brinofen.dispatcher;

import com.brinofen.message.HiMessage;

public class HiRouterOut {

	public static void asyncProcess(HiMessage mess) {
		System.out.println("ROUTE " + mess);
	}
}
