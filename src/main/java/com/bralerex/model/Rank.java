/*
 * Declares a class with no fields or methods, so instances carry no state.
 */
package com.bralerex.model;

public class Rank {
}
