/*
 * Declares callbacks for connection up, connection down and key-value messages.
 */
package com.pos.sdk.bluetooth;

public abstract interface ConnectionListener {

    public abstract void onConnected();

    public abstract void onDisconnected();

    public abstract void onMessage(KeyValuePair msg);

}
