package com.cylalix.pSamCardLib;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class TLVParserTest {

    private final TLVParser parser = new TLVParser(new byte[] { 1, 2, 5 });

    @Test
    public void givesTheTagsPresentInOrderAndSkipsOtherBytes() {
        // a byte that is no tag, entry 2, another stray byte, an empty entry 1, entry 5, and the
        // trailing 0 that RequestPos leaves after the data
        TLV[] tlvs = parser.getTLVs(new byte[] { 0x7F, 2, 2, (byte) 0xAB, 1, 0x33, 1, 0, 5, 1, 0x11, 0 });
        assertEquals(3, tlvs.length);
        assertArrayEquals(new byte[] { (byte) 0xAB, 1 }, tlvs[0].getData());
        assertArrayEquals(new byte[0], tlvs[1].getData());
        assertArrayEquals(new byte[] { 0x11 }, tlvs[2].getData());
    }

    @Test
    public void leavesOutAnEntryCutShort() {
        assertEquals(1, parser.getTLVs(new byte[] { 1, 1, 0x22, 2, 5, 0x33 }).length);
        assertEquals(0, parser.getTLVs(new byte[] { 5 }).length);
    }
}
