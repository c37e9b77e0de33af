package com.b.a.prefs;

import cn.albeza.android.yfbplugin.util.AppLogger;

/**
 * The plug-in's logger under the name the reader libraries ask for it.
 */
public class Logger extends AppLogger {

	private static final Logger LOGGER = new Logger();

	public static Logger getLogger(Class<?> cls) {
		return LOGGER;
	}
}
