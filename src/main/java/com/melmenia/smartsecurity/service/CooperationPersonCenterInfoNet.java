/*
 * Looks up one person's profile at a cell by phone number and builds a UserInformationInfo from
 * the reply. queryPersonCenterInfo sends the encrypted request and half-closes output. The caller
 * then passes the same socket to responsePersonCenterInfo, which reads fixed-width fields after
 * the 60-byte header and closes the socket.
 */
package com.melmenia.smartsecurity.service;

import android.content.Context;

import com.melmenia.smartsecurity.bean.UserInformationInfo;

import java.net.Inet4Address;
import java.net.Socket;
import java.nio.ByteBuffer;

public class CooperationPersonCenterInfoNet {

    public static Socket queryPersonCenterInfo(Context context, int cellId, long queryPhone) throws Exception{

        Inet4Address address = (Inet4Address) Inet4Address.getByName("msg-gateway.example");

        Socket tcpSocket = new Socket(address, ServerConfig.COOPERATION_BASE_PORT);
        tcpSocket.setKeepAlive(true);
        tcpSocket.setSoTimeout(ServerConfig.SOCKET_TIME_OUT);

        byte[] oldDatas = ServerData.cooprationPersonCenterInfoRequestData(context, cellId, queryPhone);
        byte[] saveDatas = DataSecurity.encrypt(oldDatas);

        tcpSocket.getOutputStream().write(saveDatas);
        tcpSocket.shutdownOutput();// 通知服务器端发送完毕

        return tcpSocket;
    }

    public static UserInformationInfo responsePersonCenterInfo(Socket tcpSocket) throws Exception{

        if(tcpSocket == null || tcpSocket.isClosed() || !tcpSocket.isConnected()){
            throw new Exception("TcpSocket连接已断开 ");
        }
        ByteBuffer bb = SocketResponseData.getResponseBytes(tcpSocket);

        bb.position(60);
        UserInformationInfo personCenterInfo = new UserInformationInfo();
        // Body after the header: cell id (4 bytes), phone (8), name (32) and address (64), so
        // parsing ends at byte 168.
        int cellId = bb.getInt();
        personCenterInfo.setCellId(cellId);

        long personPhone = bb.getLong();
        personCenterInfo.setPersonPhone(personPhone);

        byte[] personName = new byte[32];
        bb.get(personName);
        // trim() also drops the NUL bytes that fill unused space, since String.trim removes every
        // char at or below a space; the bytes decode with the platform default charset.
        personCenterInfo.setPersonName(new String(personName, 0, 32).trim());

        byte[] personAddress = new byte[64];
        bb.get(personAddress);
        personCenterInfo.setAddress(new String(personAddress, 0, 64).trim());

        // The image name comes only from the phone, e.g. 12345 gives "12345.png".
        String imageName = personPhone + ".png";
        personCenterInfo.setImageName(imageName);

        bb.clear();
        tcpSocket.close();
        return personCenterInfo;
    }
}
