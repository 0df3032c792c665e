/*
 * Declares an empty public class with no fields or methods.
 */
package com.bralerex.utils;

public class CartografreeGCMUtils {
}
