package com.jaldaza.device.card;

import static org.junit.Assert.assertEquals;

import android.app.Application;

import cn.albeza.android.yfbplugin.util.HexUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import standin.CardSetting;
import standin.SppCardReader;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class CardResponseParserTest {

	public static final byte[] KEY = HexUtil.hexToBytes("0123456789ABCDEF");
	public static final byte[] REQUEST = HexUtil.hexToBytes("0005020101");

	/** The card number and tracks of a swipe reply, as the parser takes them apart. */
	public static void assertCard(byte[] message) {
		CardResponseParser parser = new CardResponseParser(KEY);
		CardData card = parser.parseMessage(message);
		assertEquals(0, card.statusCode);
		parser.parseResponse(0, card.dataField, card);
		assertEquals(CardSetting.pan(), new String(card.cardNo));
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
		reply[reply.length - 1] ^= 1;
		assertEquals((byte) 0xFE, new CardResponseParser(KEY).parseMessage(reply).statusCode);
	}
}
