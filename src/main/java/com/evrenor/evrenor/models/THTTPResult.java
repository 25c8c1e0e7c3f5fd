/*
 * Holds an HTTP status code and response text; 200 means success.
 */
package com.evrenor.evrenor.models;

public class THTTPResult {
	
	public static final int SUCCESS_CODE = 200;
	
	public int    code;
	public String description;

}
