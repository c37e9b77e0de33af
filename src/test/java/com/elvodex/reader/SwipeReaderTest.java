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

	@Test
	public void aSwipeReachesTheListenerWithTheCard() {
		final StringBuilder heard = new StringBuilder();
		SwipeReader reader = new SwipeReader(RuntimeEnvironment.getApplication(), new SwipeReader.ReaderListener() {
			public void onError(SwipeReader.DecodeError error) {
				heard.append("error ");
			}

			public void onStart() {
			}

			public void onData(byte[] data, int offset) {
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
		assertTrue(reader.b());
		assertEquals(CardSetting.track2(), heard.toString());
	}
}
