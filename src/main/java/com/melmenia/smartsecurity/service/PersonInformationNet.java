/*
 * Fetches one person's profile over TCP in two calls on the same socket. queryPersonCenterInfo
 * connects to the configured server, sends an encrypted request and closes only the sending side.
 * It returns the open socket, which the caller must then pass to responsePersonCenterInfo. That
 * method reads the reply, decodes fixed-width fields from byte 60 onward and closes the socket.
 */
package com.melmenia.smartsecurity.service;

import android.content.Context;

import com.melmenia.smartsecurity.bean.PersonCenterInfo;

import java.net.Inet4Address;
import java.net.Socket;
import java.nio.ByteBuffer;

public class PersonInformationNet {

	/**
	 * 查询个人中心信息
	 * 
	 * @param context
	 * @param queryPhoneStr
	 * @return
	 * @throws Exception
	 */
	public static Socket queryPersonCenterInfo(Context context, String queryPhoneStr) throws Exception {
		// 1、 创建Socket
		Inet4Address address = (Inet4Address) Inet4Address.getByName(ServerConfig.IP_ADDRESS);
		// Connects to port 10002, the same port used for the cell and door lookups.
		Socket tcpSocket = new Socket(address, ServerConfig.PERSON_BASE_PORT);
		// 长连接
		tcpSocket.setKeepAlive(true);
		// Reads from this socket give up after 10000 ms (10 seconds) with a timeout exception.
		tcpSocket.setSoTimeout(ServerConfig.SOCKET_TIME_OUT);

		// 创建请求数据包
		byte[] oldDatas = ServerData.reqPersonCenterInfoData(context, Long.valueOf(queryPhoneStr));
		// 数据加密
		byte[] saveDatas = DataSecurity.encrypt(oldDatas);
		// 发送
		tcpSocket.getOutputStream().write(saveDatas);

		// Half-closes the connection so the server sees the end of the request, while the socket
		// can still read the reply.
		tcpSocket.shutdownOutput();
		// The caller now owns the open socket and must hand it to responsePersonCenterInfo.
		return tcpSocket;
	}

	/**
	 * 解析个人中心信息响应包，数据部分从第60字节开始
	 * 
	 * @param tcpSocket
	 * @return
	 * @throws Exception
	 */
	public static PersonCenterInfo responsePersonCenterInfo(Socket tcpSocket) throws Exception {
		if (tcpSocket == null || tcpSocket.isClosed() || !tcpSocket.isConnected()) {
			throw new Exception("TcpSocket连接已断开 ");
		}
		// 获取响应数据，并进行相应的判断
		ByteBuffer bb = SocketResponseData.getResponseBytes(tcpSocket);

		// 解析该数据
		bb.position(60);

		PersonCenterInfo personCenterInfo = new PersonCenterInfo();
		// Layout from byte 60: an 8-byte phone, a 32-byte name at 68, a 4-byte owner type at 100,
		// a 48-byte address at 104 and a 16-byte badge at 152, ending at byte 168.
		long personPhone = bb.getLong();
		personCenterInfo.setPersonPhone(personPhone);
		byte[] personName = new byte[32];
		bb.get(personName);
		// Uses the platform default charset; trim strips padding characters up to U+0020, NUL
		// bytes included.
		personCenterInfo.setPersonName(new String(personName).trim());
		int ownType = bb.getInt();
		personCenterInfo.setOwnerType(ownType);
		byte[] personAddress = new byte[48];
		bb.get(personAddress);
		personCenterInfo.setWorkAddress(new String(personAddress).trim());
		byte[] personBadge = new byte[16];
		bb.get(personBadge);
		personCenterInfo.setBadge(new String(personBadge).trim());

		// clear only resets position and limit; it does not erase the bytes.
		bb.clear();
		tcpSocket.close();
		return personCenterInfo;
	}

}
