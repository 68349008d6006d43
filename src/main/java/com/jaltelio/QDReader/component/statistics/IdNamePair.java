/*
 * Mutable pair of an int id and a name, held in public fields.
 */
package com.jaltelio.QDReader.component.statistics;

public class IdNamePair {
	public int id;
	public String name;
	
	public IdNamePair() {
	}
	
	public IdNamePair(int id, String name) {
		this.id = id;
		this.name = name;
	}
}
