/*
 * Checks CardResponseParser against replies built by standin.SppCardReader with the 8-byte KEY. A
 * reply to REQUEST must parse to status 0 and to CardSetting's card number and tracks. A reply
 * with its last byte altered must get status 0xFE. The log must show only the masked card number
 * and neither track. Card data ending right after the terminal serial must still parse. KEY,
 * REQUEST and assertCard are public so BluetoothServiceTest can reuse them.
 */
package com.jaldaza.device.card;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import cn.albeza.android.yfbplugin.device.ByteUtils;
import cn.albeza.android.yfbplugin.util.HexUtil;

import java.io.ByteArrayOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLog;

import standin.CardSetting;
import standin.KeyCipher;
import standin.SppCardReader;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class CardResponseParserTest {

	public static final byte[] KEY = HexUtil.hexToBytes("0123456789ABCDEF");
	public static final byte[] REQUEST = HexUtil.hexToBytes("0005020101");

	/** The card number and tracks of a swipe reply, as the parser takes them apart. */
	public static void assertCard(byte[] message) {
		// parseMessage gives the status and the data field. parseResponse then reads that field
		// from offset 0 into the same CardData, which is where cardNo and the tracks are checked.
		CardResponseParser parser = new CardResponseParser(KEY);
		CardData card = parser.parseMessage(message);
		assertEquals(0, card.statusCode);
		parser.parseResponse(0, card.dataField, card);
		assertEquals(CardSetting.pan(), new String(card.cardNo));
		// Tracks are compared as hex of their BCD bytes, with '=' written as nibble D. Track 3
		// gets an F pad when its length is odd: "99=123" is expected as "99D123", and "99=1234" as
		// "99D1234F".
		assertEquals(CardSetting.track2().replace('=', 'D'), HexUtil.toHexString(card.track2, 0, card.track2.length));
		String track3 = CardSetting.track3().replace('=', 'D');
		assertEquals(track3.length() % 2 == 0 ? track3 : track3 + "F", HexUtil.toHexString(card.track3, 0, card.track3.length));
	}

	@Test
	public void replyWithRightMacParsesToCardNumberAndTracks() throws Exception {
		assertCard(SppCardReader.reply(REQUEST, KEY));
	}

	@Test
	public void replyWithWrongMacIsRefused() throws Exception {
		byte[] reply = SppCardReader.reply(REQUEST, KEY);
		// The test treats the last byte as part of the MAC. Flipping its low bit must make
		// parseMessage report status (byte) 0xFE.
		reply[reply.length - 1] ^= 1;
		assertEquals((byte) 0xFE, new CardResponseParser(KEY).parseMessage(reply).statusCode);
	}

	@Test
	public void cardNumberIsLoggedMaskedAndTracksNotAtAll() throws Exception {
		// Clearing first means only log lines from this test are searched.
		ShadowLog.clear();
		assertCard(SppCardReader.reply(REQUEST, KEY));

		// a reply carrying the card number both enciphered and plain
		ByteArrayOutputStream data = new ByteArrayOutputStream();
		data.write(new byte[] { 0x30, 0x08, 0x40, 0x00, 0x00, 0x01, 0x08, 1, 2, 3, 4, 5, 6, 7, 8 });
		byte[] pan = CardSetting.pan().getBytes();
		// Each field is a one-byte length followed by its bytes. ByteArrayOutputStream.write(int)
		// keeps only the low 8 bits, so a length above 255 would wrap.
		data.write(pan.length);
		data.write(pan);
		byte[] track2 = KeyCipher.trackBcd(CardSetting.track2());
		data.write(track2.length);
		data.write(track2);
		CardData card = new CardResponseParser(KEY).parseResponse(0, data.toByteArray(), new CardData());
		assertEquals(CardSetting.pan(), new String(card.cardNo));

		String logged = "";
		for (ShadowLog.LogItem item : ShadowLog.getLogs()) {
			// Upper-casing each message lets hex logged in lower case match the upper-case hex
			// searched for below. Passing logged as the assertion message prints the whole log on
			// failure.
			logged += item.msg.toUpperCase() + "\n";
		}
		// The masked card number must appear, while the plain number, its hex and the track-2 BCD
		// hex must not.
		assertTrue(logged, logged.contains(ByteUtils.maskCardNo(CardSetting.pan())));
		assertFalse(logged, logged.contains(CardSetting.pan()));
		assertFalse(logged, logged.contains(HexUtil.toHexString(pan, 0, pan.length).toUpperCase()));
		assertFalse(logged, logged.contains(HexUtil.toHexString(track2, 0, track2.length).toUpperCase()));
	}

	@Test
	public void cardDataEndingAfterTheTerminalSerialParses() {
		byte[] serial = HexUtil.hexToBytes("38383030313230353030");
		// The last field is the length byte 0A (ten) followed by the ten serial bytes, with
		// nothing after it, so the parser must stop exactly at the end of the array.
		byte[] data = HexUtil.hexToBytes("080411223344" + "0455667788" + "080102030405060708" + "0A38383030313230353030");
		CardData card = new CardResponseParser(KEY).parseCardData(0, data, new CardData());
		assertArrayEquals(serial, card.terminalSn);
	}
}
