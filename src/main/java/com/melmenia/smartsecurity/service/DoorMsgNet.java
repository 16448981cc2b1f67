/*
 * Fetches the doors a phone number may use, and the cells they belong to, as a DoorMessage.
 * requestDoorMsg encrypts and writes the request, then half-closes output; it returns null without
 * sending if the phone is empty. responseDoorMsg parses the header, a result, a reserved int and a
 * door count, then one fixed-size record per door, and closes the socket.
 */
package com.melmenia.smartsecurity.service;

import android.content.Context;
import android.text.TextUtils;

import com.melmenia.smartsecurity.bean.CellInfo;
import com.melmenia.smartsecurity.bean.DoorInfo;
import com.melmenia.smartsecurity.bean.DoorMessage;

import java.io.BufferedOutputStream;
import java.net.Inet4Address;
import java.net.Socket;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.List;

/**
 * 门和小区信息
 */

public class DoorMsgNet {

    public static Socket requestDoorMsg(Context context, String phoneStr) throws Exception {
        Inet4Address address = (Inet4Address) Inet4Address.getByName("msg-gateway.example");

        Socket tcpSocket = new Socket(address, ServerConfig.DOOR_MESSAGE_CHECK_PORT);
        tcpSocket.setKeepAlive(true);
        tcpSocket.setSoTimeout(ServerConfig.SOCKET_TIME_OUT);

        BufferedOutputStream bos = new BufferedOutputStream(tcpSocket.getOutputStream());
        if(phoneStr==null || TextUtils.isEmpty(phoneStr)){
            tcpSocket.close();
            return null;
        }
        long phone = Long.valueOf(phoneStr);

        byte[] oldDatas = ServerData.doorMsgRequestData(context, phone, ServerData.APP_SERVER_DOOR_INFO_REQUEST);
        byte[] saveDatas = DataSecurity.encrypt(oldDatas);

        bos.write(saveDatas);
        bos.flush();
        tcpSocket.shutdownOutput();// 通知服务器端发送完毕

        return tcpSocket;
    }

    public static DoorMessage responseDoorMsg(Socket tcpSocket) throws Exception{

        if(tcpSocket == null || tcpSocket.isClosed() || !tcpSocket.isConnected()){
            throw new Exception("TcpSocket连接出错");
        }
        ByteBuffer bb = SocketResponseData.getResponseBytes(tcpSocket);
        //解析数据
        DoorMessage message = new DoorMessage();
        message.setHeaderMessage(HeaderMessageNet.getHeaderMessage(bb));

        message.setResult(bb.getInt());
        message.setReserved(bb.getInt());
        // num comes straight from the reply; each door takes 128 bytes, and a buffer holding fewer
        // makes get throw BufferUnderflowException.
        int num = bb.getInt();
        message.setNum(num);

        List<DoorInfo> doors = new ArrayList<>();
        List<CellInfo> cellList = new ArrayList<>();
        // cellInfo is a pending entry reused across doors: each door overwrites its name and owner
        // type, and it is added only when a door's cell id differs from the id it holds.
        CellInfo cellInfo = new CellInfo();
        for(int i=0; i<num; i++){
            DoorInfo doorInfo = new DoorInfo();
            doorInfo.setDoorImageType(bb.getInt());

            // Record layout: image type 4, cell name 48, door name 32, device id 16, valid time
            // 20, owner type 2, reserved 2, cell id 4, giving 128 bytes.
            byte[] cellBuf = new byte[48];
            bb.get(cellBuf);
            cellInfo.setCellName(new String(cellBuf, 0, 48).trim());

            byte[] doorNamebuf = new byte[32];
            bb.get(doorNamebuf);
            doorInfo.setAucDoorName(new String(doorNamebuf, 0, 32).trim());

            byte[] deviceIdBuf = new byte[16];
            bb.get(deviceIdBuf);
            doorInfo.setAucDeviceID(deviceIdBuf);

            byte[] valideTimeChars = new byte[20];
            bb.get(valideTimeChars);
            doorInfo.setDoorvalidTime(valideTimeChars);

            cellInfo.setOwnertype(bb.getShort());
            bb.getShort();//预留
            int cellId = bb.getInt();
            doorInfo.setCellID(cellId);

            // Doors in cells 5, 5, 7 add one entry for the first 5 and one for 7, if the pending
            // entry starts with another id. Doors must arrive grouped by cell, or a cell that
            // reappears is listed again.
            if(cellInfo.getCellId() != cellId){
                cellInfo.setCellId(cellId);
                cellInfo.setOwnerValidDate(new String(valideTimeChars).trim());
                cellList.add(cellInfo);
                cellInfo = new CellInfo();
                cellInfo.setCellId(cellId);
            }
            doors.add(doorInfo);
        }
        message.setDoorInfos(doors);
        message.setCellInfos(cellList);

        bb.clear();
        tcpSocket.close();

        return message;
    }
}
