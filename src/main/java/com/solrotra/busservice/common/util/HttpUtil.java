/*
 * Declares an empty HTTP utility class with no members yet.
 */
package com.solrotra.busservice.common.util;

public class HttpUtil {
}
