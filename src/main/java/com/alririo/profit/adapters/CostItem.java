/*
 * Pairs a name with a numeric value; both fields are package-private.
 */
package com.alririo.profit.adapters;

public class CostItem {
	String name;
	double value;

	public CostItem(String name, double value) {
		this.name = name;
		this.value = value;
	}
}
