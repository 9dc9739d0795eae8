/*
 * Compares two ints by value and is true only when they are equal.
 */
package com.ixrerex.depot.utils;

public class IntegerUtil {
    public static boolean IsEquals(int a, int b) {
        return a == b;
    }
}
