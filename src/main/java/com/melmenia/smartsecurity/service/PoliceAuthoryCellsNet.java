/*
 * Lists the cells linked to a phone number in one blocking call. request connects, sends an
 * encrypted query and returns the socket. response decodes a counted list of fixed-size records.
 * getPoliceAuthoryCells joins the two steps and closes the socket when parsing ends.
 */
package com.melmenia.smartsecurity.service;

import android.content.Context;

import com.melmenia.smartsecurity.bean.PoliceCellInfo;

import java.io.OutputStream;
import java.net.Inet4Address;
import java.net.Socket;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.List;

/**
 * @Description:(获取普通门禁的小区列表)
 */
public class PoliceAuthoryCellsNet {

	/**
	 * 获取驻区小区列表
	 * 
	 * @param context
	 * @param phoneStr
	 * @return
	 * @throws Exception
	 */
	public static List<PoliceCellInfo> getPoliceAuthoryCells(Context context, String phoneStr) throws Exception {
		// 创建TCP请求并发送，返回Socket
		Socket tcpSocket = request(context, phoneStr);
		// 解析Response 
		try {
			// The finally block closes the socket even when parsing throws. If request itself
			// throws, there is no socket to close.
			return response(tcpSocket);
		} finally {
			tcpSocket.close();
		}
	}

	private static Socket request(Context context, String phoneStr) throws Exception {
		Inet4Address address = (Inet4Address) Inet4Address.getByName(ServerConfig.IP_ADDRESS);
		Socket tcpSocket = new Socket(address, ServerConfig.POLICE_AUTHORY_CELL_PORT);
		tcpSocket.setKeepAlive(true);
		// Two-minute read timeout (120000 ms).
		tcpSocket.setSoTimeout(ServerConfig.SOCKET_TIME_OUT_MES);
		// 2、创建输出流对象
		OutputStream outputStream = tcpSocket.getOutputStream();
		// 3、向服务器端发送数据
		byte[] oldDatas = ServerData.authoryCellRequestData(context, phoneStr);
		// 数据加密
		byte[] saveDatas = DataSecurity.encrypt(oldDatas);
		// 发送
		outputStream.write(saveDatas);
		outputStream.flush();
		return tcpSocket;
	}

	private static List<PoliceCellInfo> response(Socket tcpSocket) throws Exception {
		if (tcpSocket == null || tcpSocket.isClosed() || !tcpSocket.isConnected()) {
			throw new Exception("TcpSocket连接已断开 ");
		}

		// 获取响应数据，并进行相应的判断
		ByteBuffer bb = SocketResponseData.getResponseBytes(tcpSocket);
		// 解析该数据
		bb.position(60);
		// 跳过未使用的8字节字段
		bb.getLong();
		// The count sits at bytes 68-71, after the 8-byte field skipped at 60.
		int cellCount = bb.getInt();
		// One buffer serves every record; each pass fully overwrites it before its String is
		// built.
		byte[] cellName = new byte[48];
		List<PoliceCellInfo> policeCells = new ArrayList<PoliceCellInfo>();
		// Each record is 52 bytes, a 48-byte name and a 4-byte id. For example, a count of 3 reads
		// bytes 72-227. A count of zero or less gives an empty list.
		for (int i = 0; i < cellCount; i++) {
			bb.get(cellName);
			String name = new String(cellName).trim();
			int cellId = bb.getInt();
			PoliceCellInfo cellInfo = new PoliceCellInfo(name, cellId);
			policeCells.add(cellInfo);
		}
		return policeCells;
	}
}
