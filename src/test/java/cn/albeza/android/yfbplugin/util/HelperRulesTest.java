/*
 * Checks static payment helpers against values worked out by hand. Each test calls a helper with
 * fixed input and compares the result with a known literal, a regex shape, or a decryption with a
 * freshly generated key. No state is shared between tests, so they can run in any order, and the
 * Robolectric runner only supplies the Android classes the helpers load.
 */
package cn.albeza.android.yfbplugin.util;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import cn.albeza.android.yfbplugin.codec.Base64Utils;
import cn.albeza.android.yfbplugin.codec.EncryptUtil;
import cn.albeza.android.yfbplugin.device.ByteUtils;
import cn.albeza.android.yfbplugin.device.MacUtil;

import java.security.KeyPair;
import java.security.KeyPairGenerator;

import javax.crypto.Cipher;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** The rules payment rests on: MAC, RSA, card, ID and phone checks, amounts, dates, hex. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class HelperRulesTest {

    @Test
    public void macIsTheHexMd5OfTheData() {
        // The expected value is the MD5 digest of "abc", written as 32 lowercase hex digits with
        // no separators.
        assertEquals("900150983cd24fb0d6963f7d28e17f72", MacUtil.computeMac("abc"));
    }

    @Test
    public void rsaEncryptsUnderTheGivenX509KeyAndTheFixedOne() throws Exception {
        // A fresh 1024-bit pair per run means the assertion can only pass if encrypt really used
        // the key it was given.
        KeyPairGenerator gen = KeyPairGenerator.getInstance("RSA");
        gen.initialize(1024);
        KeyPair pair = gen.generateKeyPair();
        // encrypt takes the public key as Base64 text of its X.509 encoding, which is what
        // getEncoded returns for an RSA public key.
        String key = new String(Base64Utils.encode(pair.getPublic().getEncoded(), 64), "ASCII");
        String secret = EncryptUtil.encrypt("123456", key);
        // Decrypting with PKCS#1 v1.5 padding and the private key shows that encrypt used that
        // padding and returned the ciphertext as Base64.
        Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
        cipher.init(Cipher.DECRYPT_MODE, pair.getPrivate());
        assertEquals("123456", new String(cipher.doFinal(Base64Utils.decode(secret.getBytes())), "UTF-8"));
        // 117 characters is the largest chunk a 1024-bit key takes, as quick pay sends it.
        assertEquals(128, Base64Utils.decode(EncryptUtil.encrypt(new String(new char[117]).replace('\0', 'a')).getBytes()).length);
    }

    @Test
    public void idCardBankCardAndPhoneChecks() {
        CardNoFormatter f = CardNoFormatter.getInstance();
        // isInvalidIdCard returns true for a bad number. The 18-digit form with an X check
        // character and the 15-digit form both pass. Changing only the check character to 1, or
        // the first two digits to 99, makes the number fail, and so does the empty string.
        assertFalse(f.isInvalidIdCard("11010519491231002X"));
        assertFalse(f.isInvalidIdCard("110105491231002"));
        assertTrue(f.isInvalidIdCard("110105194912310021"));
        assertTrue(f.isInvalidIdCard("99010519491231002X"));
        assertTrue(f.isInvalidIdCard(""));

        // 4111111111111111 passes while 4111111111111112, which differs only in its last digit,
        // fails, so the final digit is checked against the others. The 14-digit number and the one
        // containing a space are refused as well.
        assertTrue(CardNoFormatter.isBankCardNo("4111111111111111"));
        assertFalse(CardNoFormatter.isBankCardNo("4111111111111112"));
        assertFalse(CardNoFormatter.isBankCardNo("41111111111111"));
        assertFalse(CardNoFormatter.isBankCardNo("4111 11111111111"));

        // An 11-digit number starting 13 is accepted, and the same number starting 12 is refused.
        assertTrue(CardNoFormatter.isMobileNo("13800138000"));
        assertFalse(CardNoFormatter.isMobileNo("12800138000"));
    }

    @Test
    public void amountsAreAddedConvertedAndFormatted() throws Exception {
        // The sum keeps no trailing zero: 1.5 + 2 gives "3.5". Any input that does not parse turns
        // the whole result into "0.00".
        assertEquals("3.5", AmountUtil.addAmounts("1.5", "2"));
        assertEquals("0.00", AmountUtil.addAmounts("x", "2"));
        // The long is read in cents, so 123456789 becomes 1,234,567.89.
        assertEquals("1,234,567.89", AmountUtil.formatThousands(123456789L));
        assertEquals("12.34", AmountUtil.formatAmount(AmountUtil.parseAmount("12.34")));
        // A fractional value is cut down to its whole part, 2.5 giving 2, yet a value with three
        // decimals gives 0.
        assertEquals(2, AmountUtil.toInt("2.5"));
        assertEquals(0, AmountUtil.toInt("1.234"));
        // "12." is padded to two decimals and sent as the ASCII digits of the value in cents,
        // 1200. An amount with more than two decimals yields null.
        assertArrayEquals("1200".getBytes(), ByteUtils.amountToAsciiBytes("12."));
        assertNull(ByteUtils.amountToAsciiBytes("1.234"));
    }

    @Test
    public void datesAreFormatted() {
        // The compact stamp is exactly 14 digits, date and time run together. The display form has
        // three spaces between the date and the time.
        assertTrue(DateUtil.getTimestampCompact().matches("\\d{14}"));
        assertTrue(DateUtil.getDateTimeDisplay().matches("\\d{4}-\\d{2}-\\d{2}   \\d{2}:\\d{2}:\\d{2}"));
    }

    @Test
    public void hexKeepsEveryNibble() {
        // Each hex digit expands to four bits, leading zeros included, so 0F gives 00001111.
        // hexToBytes accepts upper- and lowercase digits alike.
        assertEquals("00001111", HexUtil.hexToBinary("0F"));
        assertArrayEquals(new byte[] {0x0A, (byte) 0xFF}, HexUtil.hexToBytes("0aFF"));
    }
}
