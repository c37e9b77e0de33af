/*
 * Stand-in support, not product code: the card that every stand-in reader in stubs/ reads.
 * A run chooses the card with -Dstandin.card=<properties file> (default stubs/card.properties);
 * a test may also set one with use(Properties).
 */
package standin;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

public final class CardSetting {

    private static Properties chosen;

    private CardSetting() {
    }

    /** Puts a card in front of the stand-in readers; null goes back to the file setting. */
    public static synchronized void use(Properties card) {
        chosen = card;
    }

    private static synchronized Properties card() {
        if (chosen == null) {
            Properties p = new Properties();
            try (InputStream in = new FileInputStream(
                    System.getProperty("standin.card", "stubs/card.properties"))) {
                p.load(in);
            } catch (IOException e) {
                throw new IllegalStateException("no card setting: " + e.getMessage(), e);
            }
            chosen = p;
        }
        return chosen;
    }

    public static String get(String key) {
        return card().getProperty(key, "").trim();
    }

    /** Card number. */
    public static String pan() {
        return get("pan");
    }

    /** Expiry as YYMM. */
    public static String expiry() {
        return get("expiry");
    }

    /** Track 2 as the reader gives it, e.g. 6222020200112233445=30121010000012345678. */
    public static String track2() {
        return get("track2");
    }

    public static String track3() {
        return get("track3");
    }

    public static String holder() {
        return get("holder");
    }

    public static String pin() {
        return get("pin");
    }

    /** Serial (KSN) of the stand-in reader. */
    public static String serial() {
        return get("serial");
    }

    /** A chip card's EMV data as hex TLV; empty for a magnetic-stripe card. */
    public static String icc() {
        return get("icc");
    }

    public static boolean isChip() {
        return !icc().isEmpty();
    }
}
