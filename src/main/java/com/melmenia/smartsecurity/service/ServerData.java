/*
 * Builds the byte arrays for requests to the server. Each public method gets a HeaderMessage from
 * constructRequestHeader and writes its fields into a fresh ByteBuffer in the fixed 60-byte order.
 * It then appends a body specific to the message, goes back to offset 16 and overwrites the length
 * placeholder with the number of bytes written after the first 16. The result is the buffer's
 * whole backing array, so any capacity left past the body stays in it as trailing zero bytes.
 * Calls share no state; each allocates its own buffer and header.
 */
package com.melmenia.smartsecurity.service;

import android.content.Context;

import com.melmenia.smartsecurity.bean.DoorInfo;
import com.melmenia.smartsecurity.bean.HeaderMessage;
import com.melmenia.smartsecurity.helper.ApplicationMessage;

import java.nio.ByteBuffer;
import java.util.Date;
import java.util.List;

/**
 * 与服务器的Socket通信消息处理，封装请求的报文
 *
 */
public class ServerData {

    /**
     * Each constant is passed as messageID to constructRequestHeader and written into the header's
     * 2-byte message ID field; the comments name the request each one stands for.
     */
    public static final short APP_SERVER_VERIFY_CODE_REQUEST =           0x4108;//手机获取校验码
    public static final short APP_SERVER_DOOR_INFO_REQUEST =             0x4100;
    public static final short APP_SERVER_DOOR_ONLINE_REQUEST =           0x4104;
    public static final short APP_SERVER_DOOR_OPEN_REQUEST =             0x4200;

    public static final short APP_SERVER_SCORE_QUERY_REQ =               0x501A;//查询合作积分及等级请求

    public static final short APP_SERVER_PHONE_VERIFY_REQ =              0x5108;//手机校验
    public static final short APP_SERVER_PHONE_VERIFY_RECORD_REQ =       0x5106;//记录校验码

    public static final short POLICEAPP_SERVER_AUTHORY_CELLS_REQ =       0x5100;//授权时获取风区列表
    public static final short POLICEAPP_SERVER_AUTHORY_DOORS_REQ =       0x5102;//授权时获取设备列表
    public static final short POLICEAPP_SERVER_OPENDOOR_SECTION_RECORD_REQ = 0x5104;  //查询时间段的开门记录
    public static final short POLICEAPP_SERVER_DOOR_CAPACITY_REQ =       0x510C;//查询设置能力

    public static final short POLICEAPP_SERVER_OPENDOOR_POINT_RECORD_REQ = 0x510E; //查询时间点的开门记录
    public static final short APP_SERVER_OWN_INF_QUERY_REQ =             0x510A;//查询自身信息及等级请求

    /**
     * Builds the common request header shared by every message; the caller writes its fields in a
     * fixed order totalling 60 bytes: 16 cryptograph, 2 length, 2 version, 2 message ID, 2
     * reserved, 16 source, 16 destination, 4 reserved.
     */
    private static HeaderMessage constructRequestHeader(Context mContext, short messageID){
        HeaderMessage msg = new HeaderMessage();
        // Sixteen single-byte characters fill the 16-byte cryptograph block that opens every
        // message, and the length field written later leaves out these 16 bytes.
        byte[] crypt = "AAAAAAAAAAAAAAAA".getBytes();//经过加密后的报文内容
        msg.setCryptograph(crypt);

        // This value is only a placeholder: every builder writes it and then overwrites the same
        // two bytes with the length it computes once the body is written.
        msg.setLength((short) 60);
        String version = null;
        try {
            // The version name with its dots removed becomes the protocol version, e.g. "1.2.3"
            // gives "123" and Short.valueOf gives 123. The parse below is outside the try, so a
            // name whose digits exceed 32767 or that has other characters throws
            // NumberFormatException to the caller.
            version = ApplicationMessage.getVersionName(mContext).replaceAll("\\.", "");
        } catch (Exception e2) {
            e2.printStackTrace();
            // Returning null means the builders, which call getCryptograph on the result with no
            // check, fail there with a NullPointerException.
            return null;
        }
        msg.setVer(Short.valueOf(version));//协议版本号
        msg.setMessageID(messageID);
        msg.setReserved1((short)0);
        msg.setReserved2(0);

        // The source device ID is 16 zero bytes; both GUID arrays must stay 16 bytes because the
        // header layout is fixed at 60 bytes.
        byte[] guidSource = {0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0};//本机GUID，全部置0
        msg.setSourceDeviceID(guidSource);
        // The default destination is twelve 0xFF bytes followed by four zero bytes;
        // doorOpenRequestData and policeDeviceStateRequestData replace it with the caller's device
        // ID.
        byte[] guidDest = {-1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, 0, 0, 0, 0};//需要操作的硬件端的guid。由前端处理并指定。
        msg.setDestDeviceID(guidDest);

        return msg;
    }

    /**
     * 获取手机验证请求
     */
    public static byte[] phoneValidRequestData(Context mContext, String uiPhone){
        // Body is the phone number as an 8-byte long plus 4 reserved bytes, so 72 of the 80 bytes
        // are used. Long.valueOf runs before the header is built and throws NumberFormatException
        // for input such as a number containing spaces or dashes.
        ByteBuffer b = ByteBuffer.allocate(80);//根据实际情况适当调整
        long phoneNum = Long.valueOf(uiPhone);
        HeaderMessage msg = constructRequestHeader(mContext, APP_SERVER_VERIFY_CODE_REQUEST);
        b.put(msg.getCryptograph());
        b.putShort(msg.getLength());//长度稍后回填
        b.putShort(msg.getVer());
        b.putShort(msg.getMessageID());
        b.putShort(msg.getReserved1());
        b.put(msg.getSourceDeviceID());
        b.put(msg.getDestDeviceID());
        b.putInt(msg.getReserved2());
        b.putLong(phoneNum);
        b.putInt(0);  //reserve
        // The length field counts every byte after the 16-byte leading block, so it is the write
        // position minus 16; e.g. header 60 + phone 8 + reserve 4 = 72, giving 56.
        short pos = (short)(b.position() - 16);
        b.position(16);
        b.putShort(pos);//设置长度
        // rewind doesn't change what array() returns: the full 80-byte backing array, with 8 zero
        // bytes after the body.
        b.rewind();
        return b.array();
    }

    /**
     * 查询授权风区信息请求数据
     */
    public static byte[] authoryCellRequestData(Context mContext,  String uiPhone) {
        // Body is phone (8), current time (4) and two reserved ints (8): 60 + 20 = 80 fills the
        // buffer exactly, and the length field becomes 64.
        ByteBuffer b = ByteBuffer.allocate(80);//根据实际情况适当调整
        long phoneNum = Long.valueOf(uiPhone);
        HeaderMessage msg = constructRequestHeader(mContext, POLICEAPP_SERVER_AUTHORY_CELLS_REQ);
        b.put(msg.getCryptograph());
        b.putShort(msg.getLength());//长度稍后回填
        b.putShort(msg.getVer());
        b.putShort(msg.getMessageID());
        b.putShort(msg.getReserved1());
        b.put(msg.getSourceDeviceID());
        b.put(msg.getDestDeviceID());
        b.putInt(msg.getReserved2());
        b.putLong(phoneNum);
        Date date = new Date();
        // Milliseconds divided by 1000 gives Unix seconds, cast to a signed 32-bit int.
        int uiNow = (int)(date.getTime()/1000);
        b.putInt(uiNow);
        b.putInt(0);  //reserved
        b.putInt(0);  //reserved
        short pos = (short)(b.position() - 16);
        b.position(16);
        b.putShort(pos);//设置长度
        b.rewind();
        return b.array();
    }

    /**
     * 查询授权门禁信息数据
     */
    public static byte[] authoryDoorRequestData(Context mContext, int uicellID){
        // The 4-byte cell ID after the 60-byte header fills all 64 bytes; the length field becomes
        // 48.
        ByteBuffer b = ByteBuffer.allocate(64);//根据实际情况适当调整
        HeaderMessage msg = constructRequestHeader(mContext, POLICEAPP_SERVER_AUTHORY_DOORS_REQ);
        b.put(msg.getCryptograph());
        b.putShort(msg.getLength());//长度稍后回填
        b.putShort(msg.getVer());
        b.putShort(msg.getMessageID());
        b.putShort(msg.getReserved1());
        b.put(msg.getSourceDeviceID());
        b.put(msg.getDestDeviceID());
        b.putInt(msg.getReserved2());
        b.putInt(uicellID);
        short pos = (short)(b.position() - 16);
        b.position(16);
        b.putShort(pos);//设置长度
        b.rewind();
        return b.array();
    }

    /**
     * 查询开门区间记录
     */
    public static byte[] doorOpenSectionRecodeRequestData(Context mContext, int uiCellID, int startTime, int endTime, byte[] deviceID){
        // Body is cell ID, start time and end time (4 bytes each), then the device ID; with a
        // 16-byte ID, 88 of 96 bytes are used and the length is 72.
        ByteBuffer b = ByteBuffer.allocate(96);//根据实际情况适当调整
        HeaderMessage msg = constructRequestHeader(mContext, POLICEAPP_SERVER_OPENDOOR_SECTION_RECORD_REQ);
        b.put(msg.getCryptograph());
        b.putShort(msg.getLength());//长度稍后回填
        b.putShort(msg.getVer());
        b.putShort(msg.getMessageID());
        b.putShort(msg.getReserved1());
        b.put(msg.getSourceDeviceID());
        b.put(msg.getDestDeviceID());
        b.putInt(msg.getReserved2());
        b.putInt(uiCellID);
        b.putInt(startTime);
        b.putInt(endTime);
        // The device ID is copied at its full length; 60 header + 12 + 16 fits in 96, and a longer
        // array can overflow the buffer.
        b.put(deviceID);
        short pos = (short)(b.position() - 16);
        b.position(16);
        b.putShort(pos);//设置长度
        b.rewind();
        return b.array();
    }

    /**
     * 查询开门定点记录
     */
    public static byte[] doorOpenPointRecodeRequestData(Context mContext, int uiCellID, int unixTime,  byte[] deviceID){
        // Same layout as the section request but with one time value: 60 + 4 + 4 + 16 = 84 of 96
        // bytes for a 16-byte device ID, so the length is 68.
        ByteBuffer b = ByteBuffer.allocate(96);//根据实际情况适当调整
        HeaderMessage msg = constructRequestHeader(mContext, POLICEAPP_SERVER_OPENDOOR_POINT_RECORD_REQ);
        b.put(msg.getCryptograph());
        b.putShort(msg.getLength());//长度稍后回填
        b.putShort(msg.getVer());
        b.putShort(msg.getMessageID());
        b.putShort(msg.getReserved1());
        b.put(msg.getSourceDeviceID());
        b.put(msg.getDestDeviceID());
        b.putInt(msg.getReserved2());

        b.putInt(uiCellID);
        b.putInt(unixTime);
        b.put(deviceID);
        short pos = (short)(b.position() - 16);
        b.position(16);
        b.putShort(pos);//设置长度
        b.rewind();
        return b.array();
    }

    /**
     * 记录校验码请求数据
     */
    public static byte[] recodeVerifyRequestData(Context mContext, String phoneStr, int uiVerifyCode){
        // Body is phone (8) plus verification code (4): 72 of 80 bytes, length 56.
        // checkVerifyRequestData writes the identical layout and differs only in the message ID.
        ByteBuffer b = ByteBuffer.allocate(80);//根据实际情况适当调整
        long phoneNum = Long.valueOf(phoneStr);
        HeaderMessage msg = constructRequestHeader(mContext, APP_SERVER_PHONE_VERIFY_RECORD_REQ);
        b.put(msg.getCryptograph());
        b.putShort(msg.getLength());//长度稍后回填
        b.putShort(msg.getVer());
        b.putShort(msg.getMessageID());
        b.putShort(msg.getReserved1());
        b.put(msg.getSourceDeviceID());
        b.put(msg.getDestDeviceID());
        b.putInt(msg.getReserved2());
        b.putLong(phoneNum);
        b.putInt(uiVerifyCode);
        short pos = (short)(b.position() - 16);
        b.position(16);
        b.putShort(pos);//设置长度
        b.rewind();
        return b.array();
    }

    /**
     * 手机校验请求数据
     */
    public static byte[] checkVerifyRequestData(Context mContext, String phoneStr, int uiVerifyCode){
        ByteBuffer b = ByteBuffer.allocate(80);//根据实际情况适当调整
        long phoneNum = Long.valueOf(phoneStr);
        HeaderMessage msg = constructRequestHeader(mContext, APP_SERVER_PHONE_VERIFY_REQ);
        b.put(msg.getCryptograph());
        b.putShort(msg.getLength());//长度稍后回填
        b.putShort(msg.getVer());
        b.putShort(msg.getMessageID());
        b.putShort(msg.getReserved1());
        b.put(msg.getSourceDeviceID());
        b.put(msg.getDestDeviceID());
        b.putInt(msg.getReserved2());
        b.putLong(phoneNum);
        b.putInt(uiVerifyCode);
        short pos = (short)(b.position() - 16);
        b.position(16);
        b.putShort(pos);//设置长度
        b.rewind();
        return b.array();
    }

    /**
     * 门禁信息请求数据，消息ID由调用方指定
     */
    public static byte[] doorMsgRequestData(Context mContext, long uiPhone, short uiMessageID){
        // The caller chooses the message ID, and the body is phone, current Unix seconds and a
        // reserved int: 60 + 16 = 76 of 80 bytes, length 60.
        ByteBuffer b = ByteBuffer.allocate(80);//根据实际情况适当调整
        HeaderMessage msg = constructRequestHeader(mContext, uiMessageID);
        b.put(msg.getCryptograph());
        b.putShort(msg.getLength());//长度稍后回填
        b.putShort(msg.getVer());
        b.putShort(msg.getMessageID());
        b.putShort(msg.getReserved1());
        b.put(msg.getSourceDeviceID());
        b.put(msg.getDestDeviceID());
        b.putInt(msg.getReserved2());
        b.putLong(uiPhone);
        Date date = new Date();
        int uiNow = (int)(date.getTime()/1000);
        b.putInt(uiNow);
        b.putInt(0);  //reserved
        short pos = (short)(b.position() - 16);
        b.position(16);
        b.putShort(pos);//设置长度
        b.rewind();
        return b.array();
    }

    /**
     * 开门请求数据
     */
    public static byte[] doorOpenRequestData(Context mContext, long uiPhone, byte[] auiDeviceID, int cellID, String userName){
        // 60 header + 8 phone + 4 time + 4 cell + 32 name + 4 reserve = 112, which fills the buffer;
        // a name longer than 32 bytes makes the final putInt throw BufferOverflowException.
        ByteBuffer b = ByteBuffer.allocate(112);
        HeaderMessage msg = constructRequestHeader(mContext, APP_SERVER_DOOR_OPEN_REQUEST);
        // The caller's device ID replaces the header destination, so it should be 16 bytes to keep
        // the header at 60.
        msg.setDestDeviceID(auiDeviceID);
        b.put(msg.getCryptograph());
        b.putShort(msg.getLength());//长度稍后回填
        b.putShort(msg.getVer());
        b.putShort(msg.getMessageID());
        b.putShort(msg.getReserved1());
        b.put(msg.getSourceDeviceID());
        b.put(msg.getDestDeviceID());
        b.putInt(msg.getReserved2());
        b.putLong(uiPhone);
        Date date = new Date();
        int uiNow = (int)(date.getTime()/1000);
        b.putInt(uiNow);  //本地时间戳
        b.putInt(cellID); //风区id
        // Trimmed name bytes come from the platform default charset (UTF-8 on Android), so a
        // non-ASCII character takes several bytes; a null userName throws here.
        byte[] usersrc = userName.trim().getBytes();
        b.put(usersrc, 0, usersrc.length);
        // Shorter names are padded with zero bytes so the name field is always 32 bytes, e.g. a
        // 5-byte name gets 27 zeros; an exactly 32-byte name needs no padding.
        if(usersrc.length < 32){
            int len = 32 - usersrc.length;
            usersrc = new byte[len];
            b.put(usersrc);
        }
        b.putInt(0);   //reserve
        // With a 32-byte name field the position is 112, so the length written is 96.
        short pos = (short)(b.position() - 16);
        b.position(16);
        b.putShort(pos);//设置长度
        b.rewind();
        return b.array();
    }

    /**
     * 设备状态查询请求数据
     */
    public static byte[] policeDeviceStateRequestData(Context mContext, int cellid, long phone, byte[] auiDeviceID){
        // As in doorOpenRequestData, the caller's device ID replaces the default destination. The
        // body is phone (8), cell ID (4) and a reserved int: 76 of 80 bytes, length 60.
        ByteBuffer b = ByteBuffer.allocate(80);//根据实际情况适当调整
        HeaderMessage msg = constructRequestHeader(mContext, POLICEAPP_SERVER_DOOR_CAPACITY_REQ);
        msg.setDestDeviceID(auiDeviceID);
        b.put(msg.getCryptograph());
        b.putShort(msg.getLength());//长度稍后回填
        b.putShort(msg.getVer());
        b.putShort(msg.getMessageID());
        b.putShort(msg.getReserved1());
        b.put(msg.getSourceDeviceID());
        b.put(msg.getDestDeviceID());
        b.putInt(msg.getReserved2());
        b.putLong(phone);
        b.putInt(cellid);
        b.putInt(0);  //reserved
        short pos = (short)(b.position() - 16);
        b.position(16);
        b.putShort(pos);//设置长度
        b.rewind();
        return b.array();
    }

    /**
     * 多门禁状态查询请求数据
     */
    public static byte[] doorsStatusRequestData(Context mContext, List<DoorInfo> dilist){

        // The 64 bytes are the 60-byte header and the 4-byte count; each device ID takes 16 more.
        ByteBuffer b = ByteBuffer.allocate(dilist.size() * 16 + 64);//每个设备ID占16字节，报文头64字节
        // Every getAucDeviceID array must be 16 bytes for the allocation to fit: with three doors
        // the buffer is 112 bytes and the length written is 96. An empty list gives 64 bytes with
        // a count of 0 and a length of 48.
        HeaderMessage msg = constructRequestHeader(mContext, APP_SERVER_DOOR_ONLINE_REQUEST);
        b.put(msg.getCryptograph());
        b.putShort(msg.getLength());//长度稍后回填
        b.putShort(msg.getVer());
        b.putShort(msg.getMessageID());
        b.putShort(msg.getReserved1());
        b.put(msg.getSourceDeviceID());
        b.put(msg.getDestDeviceID());
        b.putInt(msg.getReserved2());

        int size = dilist.size();
        // The count goes in before the IDs so the receiver knows how many 16-byte entries follow.
        b.putInt(size);

        for (int i = 0; i < size; i++){
            b.put(dilist.get(i).getAucDeviceID());
        }

        short pos = (short)(b.position() - 16);
        b.position(16);
        b.putShort(pos);//设置长度
        b.rewind();
        return b.array();
    }

    /**
     * 请求个人中心信息数据
     */
    public static byte[] reqPersonCenterInfoData(Context mContext, long queryPhone){
        // Phone (8) plus three zero ints (12) after the header fills all 80 bytes; the length
        // becomes 64.
        ByteBuffer b = ByteBuffer.allocate(80);
        HeaderMessage msg = constructRequestHeader(mContext, APP_SERVER_OWN_INF_QUERY_REQ);
        b.put(msg.getCryptograph());
        b.putShort(msg.getLength());//长度稍后回填
        b.putShort(msg.getVer());
        b.putShort(msg.getMessageID());
        b.putShort(msg.getReserved1());
        b.put(msg.getSourceDeviceID());
        b.put(msg.getDestDeviceID());
        b.putInt(msg.getReserved2());
        b.putLong(queryPhone);
        b.putInt(0);
        b.putInt(0);
        b.putInt(0);
        short pos = (short)(b.position() - 16);
        b.position(16);
        b.putShort(pos);//设置长度
        b.rewind();
        return b.array();
    }

    /**
     * 请求合作信息数据
     */
    public static byte[] cooprationPersonCenterInfoRequestData(Context mContext, int activeCell, long queryPhone){
        // Unlike the other requests, the cell ID comes before the phone number here: 60 + 4 + 8 =
        // 72 of 80 bytes, length 56.
        ByteBuffer b = ByteBuffer.allocate(80);

        HeaderMessage msg = constructRequestHeader(mContext, APP_SERVER_SCORE_QUERY_REQ);
        b.put(msg.getCryptograph());
        b.putShort(msg.getLength());//长度稍后回填
        b.putShort(msg.getVer());
        b.putShort(msg.getMessageID());
        b.putShort(msg.getReserved1());
        b.put(msg.getSourceDeviceID());
        b.put(msg.getDestDeviceID());
        b.putInt(msg.getReserved2());
        b.putInt(activeCell);
        b.putLong(queryPhone);
        short pos = (short)(b.position() - 16);
        b.position(16);
        b.putShort(pos);//设置长度
        b.rewind();
        return b.array();
    }

}
