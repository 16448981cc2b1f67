/*
 * Fetches door-open records for a device at a cell from a begin time, from a reply that may span
 * several packets. getDoorOpenRecode sends one encrypted request. response then reads packets
 * until one whose flag int at byte 60 is 1, drops packets flagged -1, and cuts each kept packet
 * into 32-byte records. The socket is closed in a finally block, and reads use SOCKET_TIME_OUT_MES
 * rather than SOCKET_TIME_OUT.
 */
package com.melmenia.smartsecurity.service;

import android.content.Context;

import com.melmenia.smartsecurity.bean.OpenDoorRecodeInfo;

import java.io.OutputStream;
import java.net.Inet4Address;
import java.net.Socket;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.List;

/**
 * 开门记录
 */

public class OpenDoorPointRecodeNet {

    public static List<OpenDoorRecodeInfo> getDoorOpenRecode(Context context, int cellId, int beginTime, byte[] deviceId) throws Exception {
        Socket socket = request(context, cellId, beginTime, deviceId);
        try {
            return response(socket);
        } finally {
            socket.close();
        }
    }

    private static Socket request(Context context, int cellId, int beginTime, byte[] deviceId) throws Exception{
        Inet4Address address = (Inet4Address) Inet4Address.getByName("msg-gateway.example");
        Socket tcpSocket = new Socket(address, ServerConfig.POLICE_DOOR_OPEN_POINT_PORT);
        tcpSocket.setKeepAlive(true);
        tcpSocket.setSoTimeout(ServerConfig.SOCKET_TIME_OUT_MES);

        OutputStream is = tcpSocket.getOutputStream();
        byte[] oldDatas = ServerData.doorOpenPointRecodeRequestData(context, cellId, beginTime, deviceId);
        byte[] saveDatas = DataSecurity.encrypt(oldDatas);
        is.write(saveDatas);
        is.flush();

        return tcpSocket;
    }

    private static List<OpenDoorRecodeInfo> response(Socket tcpSocket) throws Exception{
        if(tcpSocket == null || tcpSocket.isClosed() || !tcpSocket.isConnected()){
            throw new Exception("TcpSocket连接已断开 ");
        }
        List<ByteBuffer> bbs = new ArrayList<ByteBuffer>();
        int iTransEndPackage;
        // The loop blocks until a packet flagged 1 arrives; continue jumps to the while test, so a
        // -1 packet is skipped and reading goes on.
        do{
            ByteBuffer bb = SocketResponseData.getResponseBytes(tcpSocket);
            bb.position(60);
            iTransEndPackage = bb.getInt();
            if(iTransEndPackage == -1){//解析到错误
                continue;
            }
            bbs.add(bb);
        }while(iTransEndPackage != 1);

        List<OpenDoorRecodeInfo> doorRecodeInfos;
        if(bbs.isEmpty()){
            doorRecodeInfos = null;
        }else{
            doorRecodeInfos = new ArrayList<OpenDoorRecodeInfo>();
            for(int index=0; index<bbs.size(); index++){
                ByteBuffer bb = bbs.get(index);

                // After the flag the position is 64, so remaining counts bytes from 64 to the
                // limit; e.g. a limit of 256 gives 192 - 64 = 128, so 4 records. A negative
                // lessLen gives num of zero or less, so nothing is read.
                int lessLen = bb.remaining() - 64;//末尾64字节不解析
                // 32是一组完整的信息长度,num是这一包数据中包含了多少个完整的信息
                int num = lessLen / 32;
                for(int i=0; i<num; i++){
                    // Each record is a 16-byte device id, an 8-byte phone and an 8-byte time.
                    OpenDoorRecodeInfo doorRecodeInfo = new OpenDoorRecodeInfo();
                    byte[] buf = new byte[16];
                    bb.get(buf);
                    doorRecodeInfo.setDeviceId(buf);
                    doorRecodeInfo.setPhoneNum(bb.getLong());
                    long time = bb.getLong();
                    doorRecodeInfo.setTime(time);
                    doorRecodeInfos.add(doorRecodeInfo);
                }
            }
        }

        return doorRecodeInfos;
    }

}
