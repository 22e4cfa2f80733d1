// Stands in for the platform's ATC argument list, which the host provides and is not in this
// repository.
package com.brinofen.hilib;

import java.util.HashMap;

public class HiATLParam extends HashMap<String, String> {

	private static final long serialVersionUID = 1L;
}
