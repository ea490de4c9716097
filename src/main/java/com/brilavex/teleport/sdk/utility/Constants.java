package com.brilavex.teleport.sdk.utility;

/**
 * Configuration values for the SDK.
 *
 */
public class Constants {

	/**
	 * Host for server connection.
	 */
	public static final String HOST = "stage.cdn.service.example";

	/**
	 * Default host for server connection.
	 */
	public static final String DEFAULT_HOST = "cdn.service.example";

	/**
	 * Stage host for server connection.
	 */
	public static final String STAGE_HOST = "stage.cdn.service.example";

	/**
	 * Flag to turn on and off debugging mode
	 */
	public static final boolean DEBUG = true;

	/**
	 * Number of milliseconds within a second.
	 */
	public static final int MILLISEC_IN_SEC = 1000;

	/**
	 * Flag for setting whether we run in stage mode
	 */
	public static final boolean STAGE_MODE = true;

	public static final String ENCODING = "UTF-8";

	/**
	 * Flag to indicate whether to remove the module or not when as moduleDuration is reached.
	 * Setting this flag to <b>true</b> will enable the removal of the module.
	 */
	public static final boolean REMOVE_MODULE_ON_EXCEED_DURATION = false;

}
