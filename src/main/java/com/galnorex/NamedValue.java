/*
 * Pairs a string name with an int value, both public.
 */
package com.galnorex;

public class NamedValue{
	public String name;
	public int value;
	
	public NamedValue(String name,int value){
		this.name=name;
		this.value=value;
	}
}
