package com.cylalix.bluetooth.manage;

/**
 * A reader link: T is init's result, V the context, D the device and extra arguments.
 */
public interface BlueToothManageInterface<T, V, D> {

	T init(V context, D... args);

	boolean connect(D device);

	boolean disConnect();

	boolean cancel();

	/** Sends length bytes of sendBuf and puts the reply into val; its length, or below 1. */
	int transCommand(byte[] sendBuf, int length, byte[] val, long timeout);

	/** {method name, target, Object[] arguments, Class[] parameter types}. */
	Object callMethod(Object[] args);
}
