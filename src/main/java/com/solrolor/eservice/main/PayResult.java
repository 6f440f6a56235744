/*
 * Splits a raw payment result on ';' and keeps the values of resultStatus and result. Each value
 * is taken from between "key={" and the last '}' of its segment. Empty or null input leaves both
 * fields null.
 */
package com.solrolor.eservice.main;

import android.text.TextUtils;

/**
 * 支付宝支付结果：解析 resultStatus={9000};memo={...};result={...}
 */
public class PayResult {

	private String resultStatus;
	private String result;

	public PayResult(String rawResult) {
		if (TextUtils.isEmpty(rawResult))
			return;
		for (String resultParam : rawResult.split(";")) {
			if (resultParam.startsWith("resultStatus")) {
				resultStatus = gatValue(resultParam, "resultStatus");
			}
			if (resultParam.startsWith("result")) {
				result = gatValue(resultParam, "result");
			}
		}
	}

	/**
	 * Returns the text between the "key={" prefix and the last '}'. It returns null when the
	 * segment does not begin with that prefix or has no '}' after it. For example,
	 * "resultStatus={9000}" with key resultStatus gives "9000", and "resultStatus={}" gives "".
	 */
	private String gatValue(String content, String key) {
		String prefix = key + "={";
		int start = content.indexOf(prefix);
		int end = content.lastIndexOf("}");
		if (start != 0 || end < prefix.length()) {
			return null;
		}
		return content.substring(prefix.length(), end);
	}

	public String getResultStatus() {
		return resultStatus;
	}

	public String getResult() {
		return result;
	}
}
