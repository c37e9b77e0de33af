/*
 * Serializable holder of string settings for one SDK entry: package name, target, configuration
 * and mobile configuration, plus a default flag. Every field is read and written through plain
 * getters and setters, and the four-argument constructor leaves defaultSDK false.
 */
package com.cylalix.audio.manage;

import java.io.Serializable;

public class SdkBean implements Serializable {

	/**
	 * A fixed id keeps serialized instances readable while the class layout stays compatible.
	 */
	private static final long serialVersionUID = -6439362076767331133L;
	private String  packName;
	private String mobileConfig;
	private String target;
	private String config;
	private boolean defaultSDK = false;
	public SdkBean() {
		super();
	}
	public SdkBean(String packName,String target,String config,String mobileConfig) {
		super();
		this.packName = packName;
		this.target = target;
		this.config = config;
		this.mobileConfig = mobileConfig;
	}
	public String getConfig() {
		return config;
	}
	public String getMobileConfig() {
		return mobileConfig;
	}
	public String getPackName() {
		return packName;
	}
	public String getTarget() {
		return target;
	}
	public boolean isDefaultSDK() {
		return defaultSDK;
	}
	public void setConfig(String config) {
		this.config = config;
	}
	public void setDefaultSDK(boolean defaultSDK) {
		this.defaultSDK = defaultSDK;
	}

	public void setMobileConfig(String mobileConfig) {
		this.mobileConfig = mobileConfig;
	}
	public void setPackName(String packName) {
		this.packName = packName;
	}
	public void setTarget(String target) {
		this.target = target;
	}
}
