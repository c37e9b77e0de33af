/*
 * Mutable holder of two public strings that set replaces together.
 */
package com.pos.sdk.bluetooth;

public class KeyValuePair {

    public String key;
	public String value;

	public void set(String key, String value) {
		this.key = key;
		this.value = value;
	}

}
