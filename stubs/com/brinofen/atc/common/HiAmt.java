// Stands in for the platform's amount type, which the host provides and is not in this repository.
package com.brinofen.atc.common;

import java.math.BigDecimal;

public class HiAmt implements Comparable<HiAmt> {

	private final BigDecimal value;

	public HiAmt(String value) {
		this.value = value == null || value.trim().length() == 0 ? BigDecimal.ZERO : new BigDecimal(value.trim());
	}

	public HiAmt(int value) {
		this.value = BigDecimal.valueOf(value);
	}

	private HiAmt(BigDecimal value) {
		this.value = value;
	}

	public HiAmt add(HiAmt... amts) {
		BigDecimal sum = value;
		for (HiAmt amt : amts) {
			sum = sum.add(amt.value);
		}
		return new HiAmt(sum);
	}

	public HiAmt sub(HiAmt... amts) {
		BigDecimal diff = value;
		for (HiAmt amt : amts) {
			diff = diff.subtract(amt.value);
		}
		return new HiAmt(diff);
	}

	public HiAmt min(HiAmt... amts) {
		HiAmt min = this;
		for (HiAmt amt : amts) {
			if (amt.compareTo(min) < 0) {
				min = amt;
			}
		}
		return min;
	}

	public int compareTo(HiAmt other) {
		return value.compareTo(other.value);
	}

	public String toString() {
		return value.toPlainString();
	}
}
