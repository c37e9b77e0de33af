/*
 * Round-trip tests of Base64Utils and FileCodec, with java.util.Base64 as the reference. The first
 * test requires plain file encoding to match the basic encoder, with no line breaks, and requires
 * FileCodec to rebuild a file under a subdirectory that does not exist yet. The second test checks
 * wrapped stream encoding against the MIME encoder, a charset round trip, a trailing CRLF, and the
 * rejection of malformed text.
 */
package cn.albeza.android.yfbplugin.codec;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.file.Files;
import java.util.Base64;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class Base64Test {

    @Rule
    public TemporaryFolder dir = new TemporaryFolder();

    private final byte[] data = new byte[1000];

    {
        for (int i = 0; i < data.length; i++) {
            // 7 shares no factor with 256, so the first 256 bytes already take every byte value.
            // 1000 = 333*3 + 1, so the encoding ends in "==" and is 1336 characters long.
            data[i] = (byte) (i * 7);
        }
    }

    @Test
    public void aFileEncodesAsRfc4648AndDecodesBack() throws Exception {
        File plain = dir.newFile();
        File coded = dir.newFile();
        File back = dir.newFile();
        Files.write(plain.toPath(), data);
        Base64Utils.encodeFile(plain, coded);
        assertEquals(Base64.getEncoder().encodeToString(data), new String(Files.readAllBytes(coded.toPath()), "ASCII"));
        Base64Utils.decodeFile(coded, back);
        assertArrayEquals(data, Files.readAllBytes(back.toPath()));

        // sub does not exist under the temporary root, so this passes only if decodeToFile creates
        // the parent directory.
        String path = dir.getRoot() + "/sub/copy.bin";
        FileCodec.decodeToFile(path, FileCodec.encodeFileToString(plain.getPath()));
        assertArrayEquals(data, FileCodec.readFileBytes(path));
    }

    @Test
    public void aStreamWithLineBreaksDecodesBackAndBadTextIsRefused() throws Exception {
        ByteArrayOutputStream coded = new ByteArrayOutputStream();
        Base64Utils.encodeStreamWithLineLength(new ByteArrayInputStream(data), coded, 76);
        // The MIME encoder writes CRLF after every 76 characters and no separator at the end: 1336
        // characters make 17 full lines and a final line of 44.
        assertEquals(Base64.getMimeEncoder().encodeToString(data), coded.toString("ASCII"));
        ByteArrayOutputStream back = new ByteArrayOutputStream();
        Base64Utils.decodeStream(new ByteArrayInputStream(coded.toByteArray()), back);
        assertArrayEquals(data, back.toByteArray());
        assertEquals("héllo", Base64Utils.decodeWithCharset(Base64Utils.encodeWithCharset("héllo", "UTF-8"), "UTF-8"));
        assertArrayEquals("A".getBytes(), Base64Utils.decode("QQ==\r\n".getBytes()));

        // Each input is malformed in its own way: a character outside the alphabet, a length that
        // is not a multiple of 4, and data after the padding. Only a RuntimeException is caught,
        // so the AssertionError thrown on success still fails the test.
        for (String bad : new String[] {"QUJD*REVG", "QUJ", "QQ==QUJD"}) {
            try {
                Base64Utils.decode(bad.getBytes());
                throw new AssertionError(bad + " was decoded");
            } catch (RuntimeException expected) {
            }
        }
    }
}
