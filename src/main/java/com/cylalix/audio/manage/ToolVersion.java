/*
 * Holds one constant version label string for the tool.
 */
package com.cylalix.audio.manage;

public class ToolVersion {
	public static final String TOOL_VERSION = "V1.00.00.R3808";
}
