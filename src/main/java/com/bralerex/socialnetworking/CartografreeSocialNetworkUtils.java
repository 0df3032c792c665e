/*
 * Declares an empty public class with no fields or methods.
 */
package com.bralerex.socialnetworking;

public class CartografreeSocialNetworkUtils {
}
