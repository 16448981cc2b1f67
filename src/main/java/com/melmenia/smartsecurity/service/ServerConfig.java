package com.melmenia.smartsecurity.service;

/**
 * 进行服务器相关配置的类
 */
public class ServerConfig {
	// 服务器地址
	public static final String IP_ADDRESS = "gateway.example";

	// socket超时时间，10秒
	public static final int SOCKET_TIME_OUT = 10000;
	// 长时间等待时的超时时间，2分钟
	public static final int SOCKET_TIME_OUT_MES = 10000*12;

	// ------------------------以下是各端口--------------------------------

	// 个人中心端口
	public static final int PERSON_BASE_PORT = 10002;
	// 权限单元端口
	public static final int COOPERATION_BASE_PORT = 20000;
	// 设备端口（设备是否拍照）
	public static final int DEVICE_HAS_CAMERA_REQUEST_PORT = 10002;

	// 警员门禁权限 ---- 小区获取
	public static final int POLICE_AUTHORY_CELL_PORT = 10002;

	// 警员门禁权限 ---- 门禁获取
	public static final int POLICE_AUTHORY_DOOR_PORT = 10002;

	// 在线检测端口
	public static final int DOOR_ONLINE_REQUEST_PORT = 10000;
	// 门禁开启请求端口
	public static final int DOOR_OPEN_REQUEST_PORT = 10000;
	//门禁检测的端口
	public static final int DOOR_MESSAGE_CHECK_PORT = 10000;

	// 门禁点开门记录
	public static final int POLICE_DOOR_OPEN_RECODE_PORT = 10002;
	// 门禁打开点申请
	public static final int POLICE_DOOR_OPEN_POINT_PORT = 10002;
	// 门禁打开点验证
	public static final int RECODE_VERIFY_PORT = 10002;

	// 手机号验证登录端口
	public static final int PHONE_INVALIDE_PORT = 10010;

	// ----------------------------------------------------------
	// 更新信息的地址
	public static final String UPDATE_URL = "https://updates.example/AppUpdate.xml";
}
