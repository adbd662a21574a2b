/*
 * Static, mutable size values for the floating icon, menu, share and close buttons; any code may
 * change them.
 */
package com.welvaren.sdk.assistant;

public class ConfigUI {

	public static float floatIconHeight = 50f;
	public static float btnMenuHeight = 44f;
	public static float btnShareWidth = 56f;
	public static float bthShareHeight = 56f;
	public static float btnCloseWidth = 48f;
	public static float btnCloseHeight = 48f;

}
