/*
 * Sends a phone number and a verification code to the gateway on port 10002 and reads back one
 * integer result. requestCheckValidity writes the encrypted request, half-closes the output and
 * returns the open socket. The caller must pass that socket to responseCheckValidity, which reads
 * the reply and closes the socket.
 */
package com.melmenia.smartsecurity.service;

import android.content.Context;

import java.io.BufferedOutputStream;
import java.net.Inet4Address;
import java.net.Socket;
import java.nio.ByteBuffer;

public class CheckVerifyNet {

    public static Socket requestCheckValidity(Context context, String phoneStr, int uiVerifyCode) throws Exception{
        Inet4Address address = (Inet4Address) Inet4Address.getByName("msg-gateway.example");
        Socket tcpSocket = new Socket(address, 10002);
        tcpSocket.setKeepAlive(true);
        tcpSocket.setSoTimeout(ServerConfig.SOCKET_TIME_OUT);

        //把请求数据写到服务器
        BufferedOutputStream bos = new BufferedOutputStream(tcpSocket.getOutputStream());

        byte[] oldDatas = ServerData.checkVerifyRequestData(context, phoneStr, uiVerifyCode);
        byte[] saveDatas = DataSecurity.encrypt(oldDatas);

        bos.write(saveDatas);
        bos.flush();
        tcpSocket.shutdownOutput();// 通知服务器端发送完毕
        return tcpSocket;
    }

    public static Integer responseCheckValidity(Socket tcpSocket) throws Exception{
        if(tcpSocket == null || tcpSocket.isClosed() || !tcpSocket.isConnected()){
            throw new Exception("TcpSocket连接错误");
        }
        ByteBuffer bb = SocketResponseData.getResponseBytes(tcpSocket);
        //解析数据
        HeaderMessageNet.getHeaderMessage(bb);
        // getHeaderMessage is called only to move past the 60-byte header; its result is dropped,
        // and the int that follows is the result.
        int result = bb.getInt();
        bb.clear();
        tcpSocket.close();
        return result;
    }

}
