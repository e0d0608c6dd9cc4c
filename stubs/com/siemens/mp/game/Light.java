package com.siemens.mp.game;

/**
 * Stand-in for the Siemens handset's backlight API (com.siemens.mp.game.Light), which no
 * registry serves. There is no backlight here, so the call does nothing.
 */
public class Light {
	public static void setLightOn() {
	}
}
