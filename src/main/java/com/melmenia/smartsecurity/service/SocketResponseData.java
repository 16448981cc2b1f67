/*
 * Reads one response from a socket and returns it decrypted in a ByteBuffer. It first reads
 * exactly 64 bytes and decrypts a copy only to parse the header length through HeaderMessageNet.
 * It then reads the rest of the body in 16-byte blocks and decrypts the raw header and body again
 * as one array.
 */
package com.melmenia.smartsecurity.service;

import com.melmenia.smartsecurity.bean.HeaderMessage;

import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.net.Socket;
import java.nio.ByteBuffer;

/**
 * socket返回信息处理，若是加密的则解密，最后得到所需要的数据
 */

public class SocketResponseData {
    /**
     * 获取解析后的数据用于操作
     */
    public static ByteBuffer getResponseBytes(Socket tcpSocket) throws Exception {
        InputStream inputStream = tcpSocket.getInputStream();
        byte[] buf64 = new byte[64];
        int headLen = 0;
        while (headLen < 64) {
            int temp = inputStream.read(buf64, headLen, 64 - headLen);
            if (temp == -1) {
                throw new EOFException();
            }
            headLen += temp;
        }

        ByteBuffer bb64 = ByteBuffer.allocate(64);
        // The decrypted copy serves only to parse the length; responseBuf receives the still
        // encrypted buf64, which is decrypted again together with the body.
        byte[] decrypt64 = DataSecurity.decrypt(buf64);
        bb64.put(decrypt64);
        bb64.flip();
        HeaderMessage headMessage = HeaderMessageNet.getHeaderMessage(bb64);
        bb64.clear();

        int messageLen = headMessage.getLength();
        // The length field counts bytes after the first 16, so bytes left past 64 are length - 48;
        // e.g. length 72 leaves 24.
        int availabeLen = messageLen - 64 + 16;//若是存在消息体，则至少为16长度
        if (availabeLen < 0) {
            throw new IOException("invalid message length: " + messageLen);
        }

        // 开辟多余的空间，避免报文有冗余
        ByteBuffer responseBuf = ByteBuffer.allocate(160 + availabeLen - availabeLen % 16);
        responseBuf.put(buf64);
        if(availabeLen != 0){
            byte[] buf = new byte[16];
            while (availabeLen > 0) {
                int len = inputStream.read(buf);
                if (len == -1)
                    throw new EOFException();
                if (len < buf.length) {
                    //判断接收是否完整
                    if(availabeLen - len <= 0){
                        responseBuf.put(buf, 0, len);
                        break;
                    }else{
                        int sum = buf.length - len;
                        int startPos = len;
                        while(sum > 0 ){
                            len = inputStream.read(buf, startPos, sum);
                            if(len == -1){
                                throw new EOFException();
                            }
                            sum = sum - len;
                            startPos = startPos + len;
                        }
                        responseBuf.put(buf);
                    }
                } else {
                    responseBuf.put(buf);
                }
                availabeLen -= buf.length;
            }
            // dst holds what was received plus 64 bytes of the unused, zero-filled capacity.
            byte[] dst = new byte[responseBuf.position() + 64];
            responseBuf.rewind();
            int i;
            for (i = 0; i < dst.length; i++) {
                if (responseBuf.hasRemaining()) {
                    dst[i] = responseBuf.get();
                }
            }
            responseBuf.clear();

            byte[] ed = DataSecurity.decrypt(dst);
            responseBuf.put(ed);
            responseBuf.flip();
        }else{
            // With no body, the whole 160-byte array is decrypted: the 64 raw header bytes and 96
            // zeros.
            byte[] raw = responseBuf.array();
            responseBuf.clear();
            byte[] ed = DataSecurity.decrypt(raw);
            responseBuf.put(ed);
            responseBuf.flip();
        }

        return responseBuf;
    }
}
