/*
 * Stand-in for the Newland audio swipe reader SDK's device class (com.newland.b.a_2) behind
 * com.elvodex.reader.SwipeReader: a plain reader that, when started, reports a swipe of the card in
 * standin.CardSetting (its track 2 as ASCII) to the listener. Only the members SwipeReader calls.
 */
package com.newland.b;

import android.content.Context;

import com.elvodex.reader.SwipeReader.ReaderListener;
import com.elvodex.reader.SwipeReader.ReaderState;

import standin.CardSetting;

public abstract class a_2 {

	/** The reader on the audio jack, reporting to listener. */
	public static a_2 a(Context context, final ReaderListener listener) {
		return new a_2() {
			private ReaderState state = ReaderState.STATE_IDLE;

			/** Release. */
			public void a() {
				state = ReaderState.STATE_IDLE;
			}

			/** Playback volume. */
			public void a(int volume) {
			}

			/** Ready to read. */
			public void a(boolean isReady) {
				if (isReady) {
					listener.onReady();
				}
			}

			/** Data sent to the reader, which takes it. */
			public boolean a(byte[] readerData) {
				return true;
			}

			/** Starts a read: the swipe of the set card. */
			public boolean b() {
				state = ReaderState.STATE_RECORDING;
				listener.onStart();
				byte[] track2 = CardSetting.track2().getBytes();
				state = ReaderState.STATE_DECODING;
				listener.onData(track2, 0);
				state = ReaderState.STATE_IDLE;
				listener.onDone();
				return true;
			}

			public ReaderState c() {
				return state;
			}

			/** Stop. */
			public void d() {
				state = ReaderState.STATE_IDLE;
				listener.onStop();
			}

			/** Reset. */
			public void e() {
				state = ReaderState.STATE_IDLE;
				listener.onReset();
			}

			/** Running. */
			public boolean f() {
				return state != ReaderState.STATE_IDLE;
			}
		};
	}

	public abstract void a();

	public abstract void a(int volume);

	public abstract void a(boolean isReady);

	public abstract boolean a(byte[] readerData);

	public abstract boolean b();

	public abstract ReaderState c();

	public abstract void d();

	public abstract void e();

	public abstract boolean f();
}
