/*
 * Does money arithmetic on decimal strings through BigDecimal and returns plain strings, never
 * exponent notation.
 */
package com.solrolor.eservice.utils;

import java.math.BigDecimal;
import java.math.RoundingMode;

/**
 * 金额的精确运算（以字符串传入和返回，避免double的误差）
 */
public class Arith {

	/** 除法默认保留的小数位 */
	private static final int DIV_SCALE = 2;

	private Arith() {
	}

	/**
	 * Null, blank or the literal text "null" count as zero; any other non-numeric text makes the
	 * BigDecimal constructor throw NumberFormatException.
	 */
	private static BigDecimal of(String v) {
		if (v == null || v.trim().length() == 0 || "null".equals(v))
			return BigDecimal.ZERO;
		return new BigDecimal(v.trim());
	}

	public static String add(String v1, String v2) {
		return of(v1).add(of(v2)).toPlainString();
	}

	public static String sub(String v1, String v2) {
		return of(v1).subtract(of(v2)).toPlainString();
	}

	public static String mul(String v1, String v2) {
		return of(v1).multiply(of(v2)).toPlainString();
	}

	public static String div(String v1, String v2) {
		// The quotient is rounded half up to two places, so div("10", "3") gives "3.33"; a zero
		// divisor makes divide throw ArithmeticException.
		return of(v1).divide(of(v2), DIV_SCALE, RoundingMode.HALF_UP).toPlainString();
	}

	/**
	 * 保留两位小数，如 "1.2" 得 "1.20"
	 */
	public static String get2Decimal(String v) {
		return of(v).setScale(2, RoundingMode.HALF_UP).toPlainString();
	}
}
