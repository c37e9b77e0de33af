/*
 * Builds SwipeReader instances on the Robolectric application and expects b() to return true, with
 * the listener having heard exactly CardSetting.track2() as text. After a() on one reader, c()
 * must report STATE_IDLE, and a second reader built earlier must still succeed. The expected text
 * follows whatever card standin.CardSetting holds.
 */
package com.elvodex.reader;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import standin.CardSetting;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class SwipeReaderTest {

	/**
	 * Each call makes a new reader whose listener appends data bytes from offset onward, plus
	 * "error " for each onError, into heard. All other callbacks are ignored, so an error shows up
	 * as extra text and breaks the equality checks.
	 */
	private static SwipeReader reader(final StringBuilder heard) {
		return new SwipeReader(RuntimeEnvironment.getApplication(), new SwipeReader.ReaderListener() {
			public void onError(SwipeReader.DecodeError error) {
				heard.append("error ");
			}

			public void onStart() {
			}

			public void onData(byte[] data, int offset) {
				// Bytes before offset are skipped, and the rest are decoded with the platform
				// default charset.
				heard.append(new String(data, offset, data.length - offset));
			}

			public void onMessage(int messageKey, String message) {
			}

			public void onStop() {
			}

			public void onDone() {
			}

			public void onReset() {
			}

			public void onReady() {
			}

			public void onCancel() {
			}

			public void onProgress(int progress) {
			}
		});
	}

	@Test
	public void aSwipeReachesTheListenerWithTheCard() {
		final StringBuilder heard = new StringBuilder();
		SwipeReader reader = reader(heard);
		assertTrue(reader.b());
		assertEquals(CardSetting.track2(), heard.toString());
	}

	@Test
	public void aReleasedReaderIsIdleAndLeavesAnotherReading() {
		StringBuilder heardFirst = new StringBuilder();
		StringBuilder heardSecond = new StringBuilder();
		SwipeReader first = reader(heardFirst);
		SwipeReader second = reader(heardSecond);
		assertTrue(first.b());
		assertEquals(CardSetting.track2(), heardFirst.toString());
		// The second reader was built before a() ran on the first, so this checks that a() leaves
		// other readers working.
		first.a();
		assertEquals(SwipeReader.ReaderState.STATE_IDLE, first.c());
		assertTrue(second.b());
		assertEquals(CardSetting.track2(), heardSecond.toString());
	}
}
