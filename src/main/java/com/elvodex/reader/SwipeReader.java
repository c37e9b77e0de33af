/*
 * Wraps an instance of its superclass, obtained from that class's static factory with the context
 * and listener, and forwards each overridden method to it. When the delegate is null, the void
 * methods do nothing, the boolean ones return false and c() returns STATE_IDLE. a() forwards and
 * then drops the delegate, so every later call takes those fallbacks. The nested enums carry
 * numeric codes, and the listener interface lists the events handed to the factory.
 */
package com.elvodex.reader;

import android.content.Context;

public final class SwipeReader extends com.newland.b.a_2 {
	
	/**
	 * Set once in the constructor and cleared only by a().
	 */
	private com.newland.b.a_2 delegate = null;

	/**
	 * Codes run 1 to 4 in declaration order; getCode returns them.
	 */
	public enum ReaderState {

		STATE_IDLE(1),
		
		STATE_WAITING_FOR_DEVICE(2),
		
		STATE_RECORDING(3),
		
		STATE_DECODING(4);

		private int code;

		ReaderState(int code) {
			this.code = code;
		}

		public int getCode() {
			return this.code;
		}
	}
	
	/**
	 * Codes run 1 to 4; code 4 is the catch-all.
	 */
	public enum DecodeError{
		

		DECODE_SWIPE_FAIL(1 /*读卡失败*/),
		
		DECODE_CRC_ERROR(2),

		DECODE_COMM_ERROR(3),
		
		DECODE_UNKNOWN_ERROR(4) /*未知错误*/;
		
		private int code;

		DecodeError(int code) {
			this.code = code;
		}

		public int getCode() {
			return this.code;
		}
		
	}
	
	/**
	 * Passed straight to the factory; this class never calls these methods itself.
	 */
	public interface ReaderListener{
		
		public void onError(DecodeError error);

		public void onStart();

		public void onData(byte[] data, int offset);

		public void onMessage(int messageKey, String message);

		public void onStop();

		public void onDone();

		public void onReset();

		public void onReady();

		public void onCancel();

		public void onProgress(int progress);

	}

	public SwipeReader(Context context, ReaderListener listener){
		delegate = com.newland.b.a_2.a(context, listener);
	}
	
	@Override
	public void a() {
		if(delegate != null)
			delegate.a();
		// After this, the wrapper cannot be revived; a new SwipeReader is needed.
		delegate = null;
	}

	@Override
	public void a(int volume) {
		if(delegate != null)
			delegate.a(volume);
	}

	@Override
	public void a(boolean isReady) {
		if(delegate != null)
			delegate.a(isReady);
	}

	@Override
	public boolean a(byte[] readerData) {
		return delegate != null ? delegate.a(readerData) : false;
	}

	@Override
	public boolean b() {
		return delegate != null ? delegate.b() : false;
	}

	@Override
	public ReaderState c() {
		// STATE_IDLE is reported once the delegate has been dropped.
		return delegate != null ? delegate.c() : ReaderState.STATE_IDLE;
	}

	@Override
	public void d() {
		if(delegate != null)
			delegate.d();
	}

	@Override
	public void e() {
		if(delegate != null)
			delegate.e();
	}

	@Override
	public boolean f() {
		return delegate != null ? delegate.f() : false;
	}
}
