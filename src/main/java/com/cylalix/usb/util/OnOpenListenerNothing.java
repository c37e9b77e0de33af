/*
 * Implements every OnOpenListener callback as an empty body, for use where a listener is required
 * but no reaction to any event is wanted.
 */
package com.cylalix.usb.util;

public class OnOpenListenerNothing implements OnOpenListener {

	@Override
	public void onOpened() {

	}

	@Override
	public void onError(String msg) {

	}

	@Override
	public void onClosed() {

	}

	@Override
	public void onNotFoundCard() {

	}

	@Override
	public void onDetached() {

	}

	@Override
	public void onNotPower() {

	}

	@Override
	public void onNotConnected() {

	}

	@Override
	public void onDenied() {

	}

}
