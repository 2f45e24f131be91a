/*
 * Static values shared across the app: a package prefix, a preference file name, default screen
 * size and an ad switch.
 */
package com.alsavio.electricalscreen;

public class ActivityStruc {

	public final static String PACK = "com.piyoninc.";
	public static int screenWidth=480, screenHeight=800;
	public static final String PREFERENCE_NAME = PACK + "electricscreen";
	
	public static boolean AD_ON = true;
}
