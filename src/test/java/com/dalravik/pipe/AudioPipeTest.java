/*
 * Checks AudioPipe under Robolectric's shadow audio classes. Recorded bytes must reach the sink
 * given to setSink, and bytes passed to playAudio must reach the shadow AudioTrack. A pipe built
 * with "1" as the first ReaderConfig value must hold back its sink until something is played, and
 * its recording thread must end on endRecording. With bass boost on, each playAudio call must swap
 * in a new BassBoost and leave the old one unusable. Each test installs its own shadow record
 * source or listener before it builds the pipe.
 */
package com.dalravik.pipe;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.media.audiofx.BassBoost;

import com.dalravik.config.ReaderConfig;
import com.dalravik.io.AudioEndpoint;

import java.io.ByteArrayOutputStream;
import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.shadows.ShadowAudioTrack;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class AudioPipeTest {

	/**
	 * Installs a process-wide ShadowAudioRecord source that fills each read with its index within
	 * that read, cast to byte. A 300-byte read gives 0..127, then -128..-1, then 0..43. Every read
	 * starts again at 0, so a test can rebuild the expected bytes from the length alone.
	 */
	private static void recordCountingSamples() {
		ShadowAudioRecord.setSource(new ShadowAudioRecord.AudioRecordSource() {
			@Override
			public int readInByteArray(byte[] audioData, int offsetInBytes, int sizeInBytes, boolean isBlocking) {
				for (int i = 0; i < sizeInBytes; i++) {
					audioData[offsetInBytes + i] = (byte) i;
				}
				// Reporting sizeInBytes makes every read count as a full read.
				return sizeInBytes;
			}
		});
	}

	@Test
	public void handsRecordedSamplesToItsSinkAndPlaysWhatItIsGiven() throws Exception {
		recordCountingSamples();
		final ByteArrayOutputStream played = new ByteArrayOutputStream();
		ShadowAudioTrack.addAudioDataListener((track, audioData, format) -> played.write(audioData, 0, audioData.length));

		// The first ReaderConfig value is "0" here, and the pipe records at once; the second test
		// puts "1" there and the pipe waits for playback.
		AudioPipe pipe = new AudioPipe(new AudioEndpoint(16000), new AudioEndpoint(16000), new ReaderConfig("0", "0"));
		final byte[][] recorded = new byte[1][];
		final CountDownLatch heard = new CountDownLatch(1);
		pipe.setSink(data -> {
			// Only the first buffer is kept and counted, and later calls from the recording thread
			// are ignored. The clone keeps the bytes even if the passed array is later
			// overwritten.
			if (recorded[0] == null) {
				recorded[0] = data.clone();
				heard.countDown();
			}
		});
		pipe.beginRecording(true);
		// The 5 s bound turns a pipe that never delivers into a failed test instead of a hang.
		assertTrue(heard.await(5, TimeUnit.SECONDS));
		pipe.endRecording();
		// The expected length is taken from the delivered buffer, so the check holds for any read
		// size, as long as the buffer lines up with one read from offset 0.
		byte[] expected = new byte[recorded[0].length];
		for (int i = 0; i < expected.length; i++) {
			expected[i] = (byte) i;
		}
		assertArrayEquals(expected, recorded[0]);

		byte[] tone = { 1, 2, 3, 4, 5, 6 };
		pipe.beginPlayback(false);
		pipe.playAudio(tone, tone.length);
		pipe.endPlayback();
		// copyOf drops anything played after the tone and pads with zeros if fewer bytes were
		// played, so a short write still fails.
		assertArrayEquals(tone, Arrays.copyOf(played.toByteArray(), tone.length));
	}

	@Test
	public void aCaptureAfterPlayPipeRecordsOncePlayedAndItsThreadEndsOnEndRecording() throws Exception {
		recordCountingSamples();
		AudioPipe pipe = new AudioPipe(new AudioEndpoint(16000), new AudioEndpoint(16000), new ReaderConfig("1", "0"));
		final CountDownLatch heard = new CountDownLatch(1);
		pipe.setSink(data -> heard.countDown());
		pipe.beginRecording(false);
		// After 200 ms with nothing played, the latch must still stand at 1, meaning the sink was
		// never called.
		Thread.sleep(200);
		assertEquals(1, heard.getCount());

		byte[] tone = { 1, 2, 3, 4 };
		pipe.beginPlayback(false);
		pipe.playAudio(tone, tone.length);
		assertTrue(heard.await(5, TimeUnit.SECONDS));

		pipe.endRecording();
		// The private field is read by reflection, so renaming recordThread breaks this test.
		Field field = AudioPipe.class.getDeclaredField("recordThread");
		field.setAccessible(true);
		Thread recording = (Thread) field.get(pipe);
		// The bounded join lets a thread that keeps running fail the isAlive check rather than
		// hang the test.
		recording.join(5000);
		assertFalse(recording.isAlive());
	}

	@Test
	public void aBassBoostedPipeReleasesTheEffectOfTheMessageBefore() throws Exception {
		AudioPipe pipe = new AudioPipe(new AudioEndpoint(16000), new AudioEndpoint(16000), new ReaderConfig("0", "0"));
		byte[] tone = { 1, 2, 3, 4 };
		pipe.beginPlayback(true);
		pipe.playAudio(tone, tone.length);
		BassBoost first = pipe.bassBoost;
		pipe.playAudio(tone, tone.length);
		assertNotSame(first, pipe.bassBoost);
		// A released AudioEffect throws IllegalStateException from getEnabled, so this shows the
		// second playAudio released the first effect.
		assertThrows(IllegalStateException.class, () -> first.getEnabled());
		assertTrue(pipe.bassBoost.getEnabled());
		pipe.endPlayback();
	}
}
