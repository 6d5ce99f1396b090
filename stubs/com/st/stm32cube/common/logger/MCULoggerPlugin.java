package com.st.stm32cube.common.logger;

/**
 * Stand-in for the IDE's logger plug-in, which no registry serves: writes to standard error.
 */
public class MCULoggerPlugin {

	public static void logException(String pluginId, Throwable e) {
		System.err.println(pluginId + ": " + e);
	}

}
