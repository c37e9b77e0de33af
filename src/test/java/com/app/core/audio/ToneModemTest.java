/*
 * Tests the audio modem piece by piece. Encoder output is turned back into 16-bit samples and the
 * frequency of each bit slot is measured. FrameDecoder is fed a preamble-led frame with an XOR
 * checksum, and is later checked for holding a partial frame past its read timeout. ByteQueue is
 * checked for dropping cleared data.
 */
package com.app.core.audio;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.app.Application;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ToneModemTest {

	/** The frequency of a pure tone around sample i: s[i-1] + s[i+1] = 2 cos(step) s[i]. */
	private static double frequencyAt(short[] s, int from, int to, int sampleRate) {
		// The window's largest-magnitude sample is used because the recurrence divides by s[i],
		// and a sample near a zero crossing would make the ratio unstable.
		int i = from + 1;
		for (int j = from + 1; j < to - 1; j++) {
			if (Math.abs(s[j]) > Math.abs(s[i])) {
				i = j;
			}
		}
		// For a 2000 Hz tone at 48000 Hz, each sample advances the phase by 2π/24. acos of the
		// ratio returns that step, and step × 48000 / 2π gives back 2000.
		return Math.acos((s[i - 1] + s[i + 1]) / (2.0 * s[i])) * sampleRate / (2 * Math.PI);
	}

	@Test
	public void aByteBecomesStartDataAndStopBitsAtTheConfiguredFrequencies() {
		int rate = 48000, baud = 1000, one = 2000, zero = 4000;
		EncodedBuffer eb = new ToneEncoder(new ToneConfig(rate, baud, one, zero), false, 0).encode(new byte[] { (byte) 0xA5 });
		// The encoder writes little-endian 16-bit PCM and position counts bytes, so half of it is
		// the number of samples.
		short[] samples = new short[eb.position / 2];
		for (int i = 0; i < samples.length; i++) {
			samples[i] = (short) ((eb.data[2 * i] & 0xFF) | (eb.data[2 * i + 1] << 8));
		}
		int[] bits = { 0, 1, 0, 1, 0, 0, 1, 0, 1, 1 }; // start, A5 low bit first, stop
		// At 48000 Hz and 1000 baud, each bit lasts 48 samples.
		int perBit = rate / baud;
		for (int b = 0; b < bits.length; b++) {
			// A 20 Hz tolerance absorbs the rounding of 16-bit samples.
			assertEquals("bit " + b, bits[b] == 1 ? one : zero, frequencyAt(samples, b * perBit, (b + 1) * perBit, rate), 20);
		}
	}

	private static byte[] feed(int xorFlip) {
		// Six 0x55 preamble bytes come first, then the 'M' marker, the bytes 0x00 0x03, the three
		// payload bytes, and a checksum slot that starts at zero.
		byte[] frame = { 0x55, 0x55, 0x55, 0x55, 0x55, 0x55, 'M', 0x00, 0x03, 0x01, 0x02, 0x03, 0 };
		// The checksum is the XOR of every byte from 'M' through the last payload byte. The
		// preamble is left out of it.
		for (int i = 6; i < frame.length - 1; i++) {
			frame[frame.length - 1] ^= frame[i];
		}
		// A xorFlip of 1 changes one bit of the checksum, so the frame no longer matches.
		frame[frame.length - 1] ^= xorFlip;
		FrameDecoder decoder = new FrameDecoder(true);
		decoder.feedRange(frame, 0, frame.length);
		decoder.setRunning(false);
		// drain returns just the payload of a valid frame, or null when the checksum fails.
		return decoder.drain();
	}

	@Test
	public void aFrameAfterItsPreambleComesBackWhole() {
		assertArrayEquals(new byte[] { 0x01, 0x02, 0x03 }, feed(0));
	}

	@Test
	public void aFrameWithABadXorIsRefused() {
		assertNull(feed(1));
	}

	@Test
	public void clearedQueueReadsOnlyWhatComesAfter() {
		// Bytes enqueued before clear are gone, so readInto returns a count of 1 and only the byte
		// added afterwards.
		ByteQueue queue = new ByteQueue();
		queue.enqueue(new byte[] { 1, 2 });
		queue.clear();
		queue.enqueue(new byte[] { 3 });
		byte[] out = new byte[4];
		assertEquals(1, queue.readInto(out));
		assertEquals(3, out[0]);
	}

	@Test
	public void theTimeoutWaitsWhileAFrameIsBeingFed() throws Exception {
		// The frame stops after its first payload byte, so it is never complete.
		byte[] start = { 0x55, 0x55, 0x55, 0x55, 0x55, 0x55, 'M', 0x00, 0x03, 0x01 };
		FrameDecoder decoder = new FrameDecoder(true);
		// While the test holds decoder.counter's monitor, any decoder code that synchronizes on
		// that object has to wait.
		synchronized (decoder.counter) {
			decoder.feedRange(start, 0, start.length);
			Thread.sleep(FrameDecoder.READ_TIMEOUT_MS + 500);
			// Even after the read timeout has passed, the count still holds the four bytes from
			// 'M' onward.
			assertEquals(4, decoder.getCount());
		}
		decoder.setRunning(false);
	}
}
