/*
 * Reads the 60-byte message header that begins each reply: a 16-byte block, four shorts, two
 * 16-byte device ids and an int (16+8+32+4). It reads from the buffer's current position and
 * leaves the buffer just past the header, where callers read the body.
 */
package com.melmenia.smartsecurity.service;

import com.melmenia.smartsecurity.bean.HeaderMessage;

import java.nio.ByteBuffer;

/**
 * 各种消息头
 */

public class HeaderMessageNet {

    public static HeaderMessage getHeaderMessage(ByteBuffer bb) {
        HeaderMessage headerMessage = new HeaderMessage();
        //消息头
        byte[] buffer = new byte[16];
        bb.get(buffer, 0, 16);

        headerMessage.setCryptograph(buffer);
        headerMessage.setLength(bb.getShort());
        headerMessage.setVer(bb.getShort());
        headerMessage.setMessageID(bb.getShort());
        headerMessage.setReserved1(bb.getShort());

        buffer = new byte[16];
        bb.get(buffer);
        headerMessage.setSourceDeviceID(buffer);

        buffer = new byte[16];
        bb.get(buffer);
        headerMessage.setDestDeviceID(buffer);

        headerMessage.setReserved2(bb.getInt());
        return headerMessage;
    }

}
