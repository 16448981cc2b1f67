/*
 * Asks the gateway over one TCP connection whether a device at a cell has a flag set, and turns
 * the reply into a boolean. The public method opens and writes the request through request, reads
 * one reply through response, and closes the socket in a finally block. ServerData builds the
 * request body and DataSecurity encrypts it before it is written.
 */
package com.melmenia.smartsecurity.service;

import android.content.Context;
import android.text.TextUtils;

import java.net.Inet4Address;
import java.net.Socket;
import java.nio.ByteBuffer;

public class CheckDeviceStateNet {

    /**
     * Only bit 0x02 of the result decides the answer: a result of 3 gives 3 & 2 = 2, so true, and
     * a result of 1 gives false. A null socket from request makes response throw, and the finally
     * block then skips close.
     */
    public static boolean getPoliceAuthoryDoors(Context context, int cellId, String phoneStr, byte[] deviceId) throws Exception{
        Socket socket = request(context, cellId, phoneStr, deviceId);
        try {
            int result = response(socket);
            return (result & 0x02) != 0;
        } finally {
            if (socket != null) {
                socket.close();
            }
        }
    }

    private static Socket request(Context context, int cellId, String phoneStr, byte[] deviceId) throws Exception {
        Inet4Address address = (Inet4Address) Inet4Address.getByName("msg-gateway.example");

        Socket tcpSocket = new Socket(address, ServerConfig.DEVICE_HAS_CAMERA_REQUEST_PORT);
        tcpSocket.setKeepAlive(true);
        tcpSocket.setSoTimeout(ServerConfig.SOCKET_TIME_OUT);

        // An empty or null phone closes the connection and returns null without sending anything.
        if(phoneStr==null || TextUtils.isEmpty(phoneStr)){
            tcpSocket.close();
            return null;
        }
        long phone = Long.valueOf(phoneStr);
        byte[] oldDatas = ServerData.policeDeviceStateRequestData(context, cellId, phone, deviceId);
        byte[] saveDatas = DataSecurity.encrypt(oldDatas);
        tcpSocket.getOutputStream().write(saveDatas);
        return tcpSocket;
    }

    private static int response(Socket tcpSocket) throws Exception {

        if(tcpSocket == null || tcpSocket.isClosed() || !tcpSocket.isConnected()){
            throw new Exception("TcpSocket连接错误");
        }
        ByteBuffer bb = SocketResponseData.getResponseBytes(tcpSocket);
        //解析数据
        bb.position(60);
        // The first 60 bytes are the reply header (16+2+2+2+2+16+16+4, as HeaderMessageNet reads
        // it), so the result int starts at byte 60.
        int result = bb.getInt();

        bb.clear();
        tcpSocket.close();
        return result;
    }

}
