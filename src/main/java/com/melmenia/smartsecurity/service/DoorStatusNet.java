/*
 * Asks the gateway for the status of a list of doors and returns it as a DoorStatus.
 * requestDoorStatus encodes the whole list into one encrypted request and returns the socket still
 * open. responseDoorStatus parses the header, a device count and one entry per device, then closes
 * the socket.
 */
package com.melmenia.smartsecurity.service;

import android.content.Context;

import com.melmenia.smartsecurity.bean.DoorInfo;
import com.melmenia.smartsecurity.bean.DoorStatus;
import com.melmenia.smartsecurity.bean.StatusInfo;

import java.net.Inet4Address;
import java.net.Socket;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.List;

/**
 * 门状态
 */

public class DoorStatusNet {

    public static Socket requestDoorStatus(Context context, List<DoorInfo> doors) throws Exception{
        Inet4Address address = (Inet4Address) Inet4Address.getByName("msg-gateway.example");
        Socket tcpSocket = new Socket(address, ServerConfig.DOOR_ONLINE_REQUEST_PORT);
        tcpSocket.setKeepAlive(true);
        tcpSocket.setSoTimeout(ServerConfig.SOCKET_TIME_OUT);

        byte[] oldDatas = ServerData.doorsStatusRequestData(context, doors);
        byte[] saveDatas = DataSecurity.encrypt(oldDatas);

        tcpSocket.getOutputStream().write(saveDatas);

        return tcpSocket;
    }

    public static DoorStatus responseDoorStatus(Socket tcpSocket) throws Exception {

        if(tcpSocket == null || tcpSocket.isClosed() || !tcpSocket.isConnected()){
            throw new Exception("TcpSocket连接已断开 ");
        }
        ByteBuffer bb = SocketResponseData.getResponseBytes(tcpSocket);

        DoorStatus status = new DoorStatus();
        status.setHeaderMessage(HeaderMessageNet.getHeaderMessage(bb));
        // Each entry is a 16-byte device id plus a 4-byte status, so a count of 3 reads 60 + 4 +
        // 3*20 = 124 bytes in all. A count larger than the data makes get throw
        // BufferUnderflowException.
        int devNum = bb.getInt();
        status.setDevNum(devNum);

        List<StatusInfo> doorList = new ArrayList<StatusInfo>();
        for(int i=0; i<devNum; i++){
            StatusInfo info = new StatusInfo();
            byte[] buf = new byte[16];
            bb.get(buf);
            info.setDeviceId(buf);
            info.setStatus(bb.getInt());
            doorList.add(info);
        }
        status.setDoorStatusList(doorList);
        bb.clear();
        tcpSocket.close();
        return status;
    }
}
