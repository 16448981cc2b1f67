/*
 * Builds a 64-byte header by hand and checks that HeaderMessageNet.getHeaderMessage takes the
 * cryptograph, source id and destination id each from its own 16-byte block.
 */
package com.melmenia.smartsecurity.service;

import com.melmenia.smartsecurity.bean.HeaderMessage;

import org.junit.Test;

import java.nio.ByteBuffer;
import java.util.Arrays;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

public class HeaderMessageNetTest {

    private static byte[] filled(int value) {
        byte[] bytes = new byte[16];
        Arrays.fill(bytes, (byte) value);
        return bytes;
    }

    @Test
    public void eachIdOfAHeaderKeepsItsOwnBytes() {
        ByteBuffer bb = ByteBuffer.allocate(64);
        // Layout: 16 bytes, then four shorts (the length at byte 16 and the message id at byte
        // 20), two 16-byte ids, and two ints. Filling the blocks with 1, 2 and 3 makes any mix-up
        // between blocks show.
        bb.put(filled(1)).putShort((short) 48).putShort((short) 100).putShort((short) 0x4108).putShort((short) 0)
                .put(filled(2)).put(filled(3)).putInt(0).putInt(7);
        bb.flip();
        HeaderMessage header = HeaderMessageNet.getHeaderMessage(bb);
        assertArrayEquals(filled(1), header.getCryptograph());
        assertArrayEquals(filled(2), header.getSourceDeviceID());
        assertArrayEquals(filled(3), header.getDestDeviceID());
        // Reading 7 here shows that the parser used exactly 60 bytes (16 + 8 + 32 + 4).
        assertEquals(7, bb.getInt());
    }
}
