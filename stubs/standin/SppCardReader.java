/*
 * Stand-in for the card reader at the far end of the Bluetooth SPP link (com.pos.sdk.bluetooth):
 * it takes 'M' frames (length high byte first, payload, XOR) and answers each with an 'm' frame
 * whose payload is a card reply message, as com.jaldaza.device.card.CardResponseParser reads it,
 * for the card in CardSetting. A test runs it on the streams of Robolectric's Bluetooth socket.
 */
package standin;

import com.jaldaza.device.card.MacUtil;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class SppCardReader implements Runnable {

	private final DataInputStream in;
	private final OutputStream out;
	private final byte[] macKey;

	public SppCardReader(InputStream fromHost, OutputStream toHost, byte[] macKey) {
		this.in = new DataInputStream(fromHost);
		this.out = toHost;
		this.macKey = macKey;
	}

	@Override
	public void run() {
		try {
			while (true) {
				if (in.readUnsignedByte() != 'M') {
					continue;
				}
				byte[] frame = new byte[in.readUnsignedShort() + 4];
				frame[0] = 'M';
				frame[1] = (byte) ((frame.length - 4) >> 8);
				frame[2] = (byte) (frame.length - 4);
				in.readFully(frame, 3, frame.length - 3);
				if (xor(frame, frame.length) != 0) {
					continue;
				}
				byte[] request = new byte[frame.length - 4];
				System.arraycopy(frame, 3, request, 0, request.length);
				byte[] reply = reply(request, macKey);
				byte[] answer = new byte[reply.length + 4];
				answer[0] = 'm';
				answer[1] = (byte) (reply.length >> 8);
				answer[2] = (byte) reply.length;
				System.arraycopy(reply, 0, answer, 3, reply.length);
				answer[answer.length - 1] = xor(answer, answer.length - 1);
				out.write(answer);
				out.flush();
			}
		} catch (Exception e) {
			// the link is gone
		}
	}

	/**
	 * The reply to a request: length (2), type, response code (2), status 0, data length (2), data,
	 * MAC (4, ANSI X9.9 over all after the length). Type and code echo the request's bytes 2 to 4.
	 * The data is a magnetic-stripe read: control flags 30 08 00 00, card type 0, the card number
	 * (ASCII) and the tracks (BCD, '=' as D, track 2, FF, track 3), each after its length byte.
	 */
	public static byte[] reply(byte[] request, byte[] macKey) throws Exception {
		ByteArrayOutputStream data = new ByteArrayOutputStream();
		data.write(new byte[] { 0x30, 0x08, 0x00, 0x00, 0x00 });
		byte[] pan = CardSetting.pan().getBytes();
		data.write(pan.length);
		data.write(pan);
		byte[] track2 = KeyCipher.trackBcd(CardSetting.track2());
		byte[] track3 = KeyCipher.trackBcd(CardSetting.track3());
		data.write(track2.length + 1 + track3.length);
		data.write(track2);
		data.write(0xFF);
		data.write(track3);
		byte[] body = data.toByteArray();

		byte[] msg = new byte[8 + body.length + 4];
		msg[0] = (byte) ((msg.length - 2) >> 8);
		msg[1] = (byte) (msg.length - 2);
		if (request.length >= 5) {
			System.arraycopy(request, 2, msg, 2, 3);
		}
		msg[6] = (byte) (body.length >> 8);
		msg[7] = (byte) body.length;
		System.arraycopy(body, 0, msg, 8, body.length);
		byte[] signed = new byte[msg.length - 6];
		System.arraycopy(msg, 2, signed, 0, signed.length);
		System.arraycopy(MacUtil.calculateMac(signed, macKey), 0, msg, msg.length - 4, 4);
		return msg;
	}

	private static byte xor(byte[] b, int len) {
		byte x = 0;
		for (int i = 0; i < len; i++) {
			x ^= b[i];
		}
		return x;
	}
}
