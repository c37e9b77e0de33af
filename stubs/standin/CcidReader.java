/*
 * Stand-in for the USB CCID card reader behind com.cylalix.usbsdk.USBApi, with the card in
 * CardSetting in its slot. answer reads one bulk-out message from the host and returns the
 * reader's bulk-in reply; a test carries both over Robolectric's USB shadows.
 * Power on gives the ATR 3B 0n with the card's serial as its historical bytes; an APDU
 * (XfrBlock) READ RECORD (INS B2) gives the record 70 L 57 L with track 2 (BCD, '=' as D) and 9000,
 * any other APDU 9000; SetParameters echoes its parameters; anything else gets the slot status.
 */
package standin;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;

public class CcidReader {

	public static byte[] answer(InputStream fromHost) throws IOException {
		DataInputStream in = new DataInputStream(fromHost);
		byte[] header = new byte[10];
		in.readFully(header);
		int len = length(header);
		byte[] data = new byte[len];
		in.readFully(data);

		int type = 0x81; // RDR_to_PC_SlotStatus
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		if (header[0] == 0x62) { // PC_to_RDR_IccPowerOn
			type = 0x80;
			byte[] serial = KeyCipher.trackBcd(CardSetting.serial());
			out.write(0x3B);
			out.write(serial.length);
			out.write(serial);
		} else if (header[0] == 0x6F) { // PC_to_RDR_XfrBlock
			type = 0x80;
			if (len >= 4 && data[1] == (byte) 0xB2) {
				byte[] track2 = KeyCipher.trackBcd(CardSetting.track2());
				out.write(0x70);
				out.write(track2.length + 2);
				out.write(0x57);
				out.write(track2.length);
				out.write(track2);
			}
			out.write(0x90);
			out.write(0x00);
		} else if (header[0] == 0x61) { // PC_to_RDR_SetParameters
			type = 0x82;
			out.write(data);
		}
		return block(type, header, out.toByteArray());
	}

	/** The data length in a CCID header, low byte first. */
	static int length(byte[] header) {
		return (header[1] & 0xFF) | (header[2] & 0xFF) << 8 | (header[3] & 0xFF) << 16 | (header[4] & 0xFF) << 24;
	}

	/** A bulk-in message of the given type with body, for the request's slot and sequence. */
	static byte[] block(int type, byte[] request, byte[] body) {
		byte[] reply = new byte[10 + body.length];
		reply[0] = (byte) type;
		reply[1] = (byte) body.length;
		reply[2] = (byte) (body.length >> 8);
		reply[5] = request[5];
		reply[6] = request[6];
		System.arraycopy(body, 0, reply, 10, body.length);
		return reply;
	}
}
