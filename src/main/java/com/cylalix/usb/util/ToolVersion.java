/*
 * Holds the tool's version label as a public string constant.
 */
package com.cylalix.usb.util;

public class ToolVersion {

	public static final String TOOL_VERSION = "V1.00.00.R4156";

}
