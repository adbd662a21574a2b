/*
 * Holds the client id and key as public, reassignable static strings.
 */
package com.belreza.an.en4399;

public class Config {

	public static String CLIENT_ID = "YOUR_CLIENT_ID";                                         
	public static String CLIENT_KEY  = "YOUR_CLIENT_KEY"; 

}
