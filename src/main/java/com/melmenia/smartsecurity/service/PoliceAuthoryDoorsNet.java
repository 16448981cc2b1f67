/*
 * Fetches the door points of one cell over TCP in a single call. request sends an encrypted query
 * keyed by cellId, and response decodes a result code followed by a counted list of door records.
 * getPoliceAuthoryDoors closes the socket in a finally block. A non-zero result yields null, while
 * an empty list means the call succeeded with no doors.
 */
package com.melmenia.smartsecurity.service;

import android.content.Context;

import com.melmenia.smartsecurity.bean.PoliceDoorInfo;

import java.io.OutputStream;
import java.net.Inet4Address;
import java.net.Socket;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.List;

/**
 * @Description:(普通门禁获取门禁点列表)
 */
public class PoliceAuthoryDoorsNet {

	/**
	 * 获取小区下的门禁点列表，失败时返回null
	 * 
	 * @param context
	 * @param cellId
	 * @return
	 * @throws Exception
	 */
	public static List<PoliceDoorInfo> getPoliceAuthoryDoors(Context context, int cellId) throws Exception {
		Socket tcpSocket = request(context, cellId);
		try {
			// The socket is closed whether response returns a list, returns null or throws.
			return response(tcpSocket);
		} finally {
			tcpSocket.close();
		}
	}

	private static Socket request(Context context, int cellId) throws Exception {
		Inet4Address address = (Inet4Address) Inet4Address.getByName(ServerConfig.IP_ADDRESS);
		Socket tcpSocket = new Socket(address, ServerConfig.POLICE_AUTHORY_DOOR_PORT);
		tcpSocket.setKeepAlive(true);
		tcpSocket.setSoTimeout(ServerConfig.SOCKET_TIME_OUT_MES);
		// 2、创建输出流对象
		OutputStream outputStream = tcpSocket.getOutputStream();
		// 3、向服务器端发送数据
		byte[] oldDatas = ServerData.authoryDoorRequestData(context, cellId);
		// 数据加密
		byte[] saveDatas = DataSecurity.encrypt(oldDatas);
		// 发送
		outputStream.write(saveDatas);
		outputStream.flush();

		return tcpSocket;
	}

	private static List<PoliceDoorInfo> response(Socket tcpSocket) throws Exception {
		if (tcpSocket == null || tcpSocket.isClosed() || !tcpSocket.isConnected()) {
			throw new Exception("TcpSocket连接已断开 ");
		}

		// 获取响应数据，并进行相应的判断
		ByteBuffer bb = SocketResponseData.getResponseBytes(tcpSocket);

		// 解析该数据
		bb.position(60);

		// Result code at byte 60; 0 means success.
		int result = bb.getInt();

		List<PoliceDoorInfo> doorInfos = null;

		// 如果失败则直接返回空指针
		if (result != 0) {
			// Callers must tell null (failure) apart from an empty list (zero doors).
			return doorInfos;
		}

		// Cell id at byte 64 and count at 68; records start at 72.
		int cellId = bb.getInt();
		int doorCount = bb.getInt();
		// 初始化集合
		doorInfos = new ArrayList<PoliceDoorInfo>();
		// Each record is 52 bytes: a 4-byte type, a 32-byte name and a 16-byte device id. For
		// example, 2 doors read bytes 72-175.
		for (int i = 0; i < doorCount; i++) {
			PoliceDoorInfo doorInfo = new PoliceDoorInfo();
			// Every door is tagged with the cell id from the reply, not the method argument.
			doorInfo.setCellId(cellId);
			doorInfo.setDoorType(bb.getInt());

			byte[] doorName = new byte[32];
			bb.get(doorName);

			String name = new String(doorName).trim();
			doorInfo.setDoorName(name);

			byte[] deviceId = new byte[16];
			// The device id stays as raw bytes and is not turned into text.
			bb.get(deviceId, 0, 16);
			doorInfo.setDeviceId(deviceId);
			doorInfos.add(doorInfo);
		}

		return doorInfos;
	}

}
