/*
 * Sends an open-door command for one device at a cell on behalf of a phone number, and reads back
 * one result int. sendDoorOpenCommand writes the encrypted request without half-closing and
 * returns the open socket, or returns null without sending when the phone is empty.
 * responseDoorOpen reads the int at byte 60, after the header, and closes the socket.
 */
package com.melmenia.smartsecurity.service;

import android.content.Context;
import android.text.TextUtils;

import java.net.Inet4Address;
import java.net.Socket;
import java.nio.ByteBuffer;

/**
 * 开门关门
 */
public class DoorOpenAndCloseNet {

    public static Socket sendDoorOpenCommand(Context context, String phoneStr, byte[] destDeviceID, int cellId, String ownerName) throws Exception{
        Inet4Address address = (Inet4Address) Inet4Address.getByName("msg-gateway.example");
        Socket tcpSocket = new Socket(address, ServerConfig.DOOR_OPEN_REQUEST_PORT);
        tcpSocket.setKeepAlive(true);
        tcpSocket.setSoTimeout(ServerConfig.SOCKET_TIME_OUT);
        if(phoneStr==null || TextUtils.isEmpty(phoneStr)){
            tcpSocket.close();
            return null;
        }
        long phone = Long.valueOf(phoneStr);

        // A null owner name is sent as an empty string.
        byte[] oldDatas = ServerData.doorOpenRequestData(context, phone, destDeviceID, cellId, ownerName==null?"":ownerName);
        byte[] saveDatas = DataSecurity.encrypt(oldDatas);

        tcpSocket.getOutputStream().write(saveDatas);
        return tcpSocket;
    }

    public static int responseDoorOpen(Socket tcpSocket) throws Exception{
        if(tcpSocket == null || tcpSocket.isClosed() || !tcpSocket.isConnected()){
            throw new Exception("TcpSocket连接错误");
        }
        ByteBuffer bb = SocketResponseData.getResponseBytes(tcpSocket);
        //解析数据
        bb.position(60);
        int result = bb.getInt();
        bb.clear();
        tcpSocket.close();
        return result;
    }

}
