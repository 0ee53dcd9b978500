package com.alririo.profit.inapp;

/**
 * Empty class with no fields or methods to call.
 */
public class BillingHelper {
}
