/*
 * Checks a phone number in two calls on one socket. requestPhoneValidity sends an encrypted
 * request to port 10010 and returns the open socket. responsePhoneValidity then reads the reply,
 * decodes a header through HeaderMessageNet and three ints, and closes the socket.
 */
package com.melmenia.smartsecurity.service;

import android.content.Context;

import com.melmenia.smartsecurity.bean.PhoneValidationResponse;

import java.io.OutputStream;
import java.net.Inet4Address;
import java.net.Socket;
import java.nio.ByteBuffer;

/**
 * @Description:(实现手机号的验证)
 */
public class PhoneValideNet {

	public static Socket requestPhoneValidity(Context context, String phoneStr) throws Exception {
		// 1、 创建Socket
		Inet4Address address = (Inet4Address) Inet4Address.getByName(ServerConfig.IP_ADDRESS);
		Socket tcpSocket = new Socket(address, ServerConfig.PHONE_INVALIDE_PORT);
		tcpSocket.setKeepAlive(true);
		// Read timeout of 10000*12 = 120000 ms, two minutes rather than the 10 seconds used for
		// profile queries.
		tcpSocket.setSoTimeout(ServerConfig.SOCKET_TIME_OUT_MES);

		// 2、创建输出流对象
		OutputStream outputStream = tcpSocket.getOutputStream();

		// 3、向服务器端发送数据
		byte[] oldDatas = ServerData.phoneValidRequestData(context, phoneStr);
		// 数据加密
		byte[] saveDatas = DataSecurity.encrypt(oldDatas);
		// 发送
		outputStream.write(saveDatas);
		// The request is only flushed, not shut down, so the connection stays open in both
		// directions until the response method shuts it.
		outputStream.flush();

		return tcpSocket;
	}

	public static PhoneValidationResponse responsePhoneValidity(Socket tcpSocket) throws Exception {
		if (tcpSocket == null || tcpSocket.isClosed() || !tcpSocket.isConnected()) {
			throw new Exception("TcpSocket连接已断开 ");
		}
		// 获取响应数据，并进行相应的判断
		ByteBuffer bb = SocketResponseData.getResponseBytes(tcpSocket);
		
		PhoneValidationResponse phoneValidationResponse = new PhoneValidationResponse();
		// HeaderMessage
		phoneValidationResponse.setHeaderMessage(HeaderMessageNet.getHeaderMessage(bb));
		// result;
		int result = bb.getInt();
		// The three 4-byte ints follow directly after the header. Their offsets therefore depend
		// on how many bytes getHeaderMessage consumed.
		phoneValidationResponse.setResult(result);
		// iverifyNum
		int iverifyNum = bb.getInt();
		phoneValidationResponse.setIverifyNum(iverifyNum);
		// reserved
		int reserved = bb.getInt();
		phoneValidationResponse.setReserved(reserved);
		
		// 释放资源
		bb.clear();
		// Both directions are shut down before close, ending the exchange begun by
		// requestPhoneValidity.
		tcpSocket.shutdownOutput();
		tcpSocket.shutdownInput();
		tcpSocket.close();

		return phoneValidationResponse;
	}
}
