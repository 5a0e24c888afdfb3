/*
 * Holds fixed switches for log output and derives one log level from them; the class cannot be
 * instantiated.
 */
package com.belvinor.ui.widget;

public class Config {

	/** Should log output be shown */
	public static final boolean GD_INFO_LOGS_ENABLED = false;
	public static final boolean GD_ERROR_LOGS_ENABLED = false;
	public static final boolean GD_WARNING_LOGS_ENABLED = false;

	private static final int GD_LOG_LEVEL_NONE = 0;
	private static final int GD_LOG_LEVEL_ERROR = 1;
	private static final int GD_LOG_LEVEL_WARNING = 2;
	private static final int GD_LOG_LEVEL_INFO = 3;

	/**
	 * Error is checked first, so it wins when several switches are on; with all three false, as
	 * here, the level is NONE (0).
	 */
	private static final int GD_LOG_LEVEL = Config.GD_ERROR_LOGS_ENABLED ? Config.GD_LOG_LEVEL_ERROR
			: (Config.GD_WARNING_LOGS_ENABLED ? Config.GD_LOG_LEVEL_WARNING
					: (Config.GD_INFO_LOGS_ENABLED ? Config.GD_LOG_LEVEL_INFO
							: Config.GD_LOG_LEVEL_NONE));

	/**
	 * Hides the constructor.
	 */
	private Config() {
		// do nothing
	}

}
