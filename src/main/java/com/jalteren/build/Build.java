package com.jalteren.build;

/**
 *	Constants that are dependant on the specific build needs(Debug, QA, Staging, Production)<br/>
 *
 */
public class Build {

	/************************************************************************/
	/* Customer version specific parameters									*/
	/************************************************************************/

	public static final String APSALAR_KEY = "YOUR_APSALAR_KEY";
	/**
	 * Static final String and primitive constants are inlined into every class that reads them, so
	 * changing one here needs a rebuild of those classes too.
	 */
	public static final String APSALAR_SECRET = "YOUR_APSALAR_SECRET";
	public static final String FLURRY_KEY = "YOUR_FLURRY_KEY";
	public static final String GA_KEY = "UA-00000000-0";
	public static final String MOSI_APP_NAME = "YOUR_MOSI_APP_NAME";
	/**
	 * BETA is a compile-time constant, so any check on it is fixed when the reading class
	 * compiles.
	 */
	public static final boolean BETA = false;
	
	/************************************************************************/
	/* Common build parameters												*/
	/************************************************************************/

	/**
	 * Time bomb set to last day of software life.<br>
	 * (YYYY-MM-DD)
	 */
	public static final String TIMEBOMB = "2016-04-21";

	/**
	 * The project number (aka sender id) assigned by the Google API console for GCM registration
	 */
	public static final String SENDER_ID = "YOUR_GCM_SENDER_ID";
	
	/**
	 * Flag to indicate if camera feeds are to be displayed from Mos-i or VideoLogic
	 */
	public static final boolean CAMERAS_USE_MOSI = true;
	
	/**
	 * Flag to make app always Premium from the start
	 */
	public static boolean ALWAYS_PREMIUM = false;

}
