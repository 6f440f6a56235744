/*
 * Declares an empty helper class with no members yet.
 */
package com.solrotra.busservice.common.helper;

public class StringHelper {
}
