/*
 * Stand-in for the YPOS_10 (DayYu) Bluetooth card reader, at the far end of the RFCOMM socket:
 * it reads the CCID blocks that com.cylalix.bluetoothsdk sends and answers the F0 commands of
 * RequestPos and PSamCardApi in CCID data blocks, with the card, PIN and serial of CardSetting.
 * Work keys loaded with F0 A5 encrypt the PIN block and make the MAC.
 */
package standin;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class DayYuReader extends Thread {

    private static final int SW_OK = 0x9000;

    private final InputStream in;
    private final OutputStream out;
    private volatile boolean running = true;
    private volatile boolean answering = true;
    private volatile boolean pinTimedOut;
    /** Work keys by the P1 of F0 A5: 2 track (TDK), 3 PIN, 4 MAC. */
    private final byte[][] keys = new byte[5][];

    /** Reads the phone's blocks from fromPhone and answers on toPhone. */
    public DayYuReader(InputStream fromPhone, OutputStream toPhone) {
        this.in = fromPhone;
        this.out = toPhone;
        setDaemon(true);
    }

    /** A reader that hears but does not answer. */
    public void setAnswering(boolean answering) {
        this.answering = answering;
    }

    /** A cardholder who lets PIN entry time out: F0 F1 answers 80 04. */
    public void setPinTimedOut(boolean pinTimedOut) {
        this.pinTimedOut = pinTimedOut;
    }

    public void shutdown() {
        running = false;
        interrupt();
        try {
            out.close();
        } catch (IOException e) {
            // already gone
        }
    }

    @Override
    public void run() {
        byte[] head = new byte[10];
        while (readFully(head)) {
            byte[] data = new byte[CcidReader.length(head)];
            if (!readFully(data)) {
                return;
            }
            if (!answering) {
                continue;
            }
            try {
                if (head[0] == 0x72) { // abort: slot status
                    out.write(CcidReader.block(0x81, head, new byte[0]));
                } else if (head[0] == 0x6F) {
                    out.write(CcidReader.block(0x80, head, answer(data)));
                }
                out.flush();
            } catch (IOException e) {
                return;
            }
        }
    }

    /** Blocks until b is full; false once shut down or the phone closed its end. */
    private boolean readFully(byte[] b) {
        int off = 0;
        while (off < b.length) {
            try {
                int n = in.read(b, off, b.length - off);
                if (n < 0) {
                    return false;
                }
                off += n;
            } catch (IOException e) {
                // a pipe whose last writer thread ended: wait for the next one
                if (!running) {
                    return false;
                }
                try {
                    Thread.sleep(5);
                } catch (InterruptedException ie) {
                    return false;
                }
            }
        }
        return true;
    }

    byte[] answer(byte[] apdu) {
        if (apdu.length < 5 || apdu[0] != (byte) 0xF0) {
            return sw(0x6E00);
        }
        int p1 = apdu[2] & 0xFF;
        int bodyAt = (apdu[4] == 0 && apdu.length > 7) ? 7 : 5;
        byte[] body = new byte[apdu.length - bodyAt];
        System.arraycopy(apdu, bodyAt, body, 0, body.length);
        try {
            switch (apdu[1] & 0xFF) {
            case 0xB0: // p1 0: serial; p1 1: merchant (15) and terminal (8) number
                String serial = CardSetting.serial();
                if (p1 == 0) {
                    return withSw(ReaderOutput.bytes(serial), SW_OK);
                }
                String digits = "000000000000000" + serial;
                return withSw((digits.substring(digits.length() - 15) + digits.substring(digits.length() - 8)).getBytes(), SW_OK);
            case 0xA5: // work key: 16 key bytes and a 4-byte check value
                if (body.length != 20 || p1 < 2 || p1 > 4) {
                    return sw(0x6700);
                }
                keys[p1] = new byte[16];
                System.arraycopy(body, 0, keys[p1], 0, 16);
                return sw(SW_OK);
            case 0xF0: // start a transaction: amount, time, mode, 0x64, the phone's random
                return startTransaction(body);
            case 0xF1: // PIN entry: the PIN block under the PIN key; none typed gives 90 00 alone
                if (keys[3] == null) {
                    return sw(0x6985);
                }
                if (pinTimedOut) {
                    return sw(0x8004);
                }
                String pin = CardSetting.pin();
                if (pin.isEmpty()) {
                    return sw(SW_OK);
                }
                return withSw(KeyCipher.encrypt(keys[3], KeyCipher.pinBlock(pin, CardSetting.pan())), SW_OK);
            case 0xA6: // MAC: last block of 3DES-CBC over the zero-padded data
                if (keys[4] == null) {
                    return sw(0x6985);
                }
                byte[] mac = new byte[8];
                for (int i = 0; i < body.length; i += 8) {
                    for (int j = 0; j < 8 && i + j < body.length; j++) {
                        mac[j] ^= body[i + j];
                    }
                    mac = KeyCipher.encrypt(keys[4], mac);
                }
                return withSw(mac, SW_OK);
            case 0xD4: // end of transaction
            case 0xBF: // stop
                return sw(SW_OK);
            default:
                return sw(0x6D00);
            }
        } catch (IllegalArgumentException e) {
            return sw(0x6F00);
        }
    }

    /** Card type (0 stripe, 1 chip), then the entries RequestPos reads by position. */
    private byte[] startTransaction(byte[] body) {
        String random = ReaderOutput.random(8);
        if (body.length > 14) {
            byte[] given = new byte[body.length - 14];
            System.arraycopy(body, 14, given, 0, given.length);
            random = ReaderOutput.hex(given);
        }
        String pan = ReaderOutput.track(CardSetting.pan());
        String track2 = CardSetting.track2();
        List<String> entries = new ArrayList<String>();
        if (CardSetting.isChip()) {
            String seq = ReaderOutput.cardSequence();
            entries.addAll(Arrays.asList(seq.isEmpty() ? "00" : seq, pan, CardSetting.icc(),
                    ReaderOutput.track(track2), random));
            return withSw(ReaderOutput.bytes("01" + tlvs(entries)), SW_OK);
        }
        int sep = track2.indexOf('=');
        entries.add(pan);
        entries.add(ReaderOutput.track(track2));
        if (!CardSetting.track3().isEmpty()) {
            entries.add(ReaderOutput.track(CardSetting.track3()));
        }
        entries.add(CardSetting.expiry());
        entries.add(ReaderOutput.track(sep < 0 ? "" : track2.substring(sep + 5, Math.min(sep + 8, track2.length()))));
        entries.add(random);
        return withSw(ReaderOutput.bytes("00" + tlvs(entries)), SW_OK);
    }

    /** Entries tagged 1, 2, ... with one-byte lengths. */
    private static String tlvs(List<String> values) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < values.size(); i++) {
            sb.append(String.format("%02X%02X", i + 1, values.get(i).length() / 2)).append(values.get(i));
        }
        return sb.toString();
    }

    private static byte[] sw(int sw) {
        return withSw(new byte[0], sw);
    }

    private static byte[] withSw(byte[] data, int sw) {
        byte[] r = new byte[data.length + 2];
        System.arraycopy(data, 0, r, 0, data.length);
        r[data.length] = (byte) (sw >> 8);
        r[data.length + 1] = (byte) sw;
        return r;
    }
}
