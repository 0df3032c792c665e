/*
 * Declares an empty model type with no fields or methods.
 */
package com.bralerex.model;

public class TicketWithPrice {
}
