/*
 * Holds the shared numeric codes and device name strings that the plugin's device classes compare
 * against, plus a table of device return codes with their Chinese descriptions. DeviceControl
 * picks a device handler by checking whether a name contains certain text, so any name containing
 * "NEWLAND" goes to the Newland handler. For example, NEWLAND_DEVICE_AUDIO and
 * NEWLAND_ME31_DEVICE_BLUETOOTH both go there. Each CODE_xx int is named by the two hex digits of
 * its value, so CODE_F0 is 240, the same code that ERROR_CODES_JSON writes as "F0". That table is
 * a single string with single-quoted keys under body.basicdata, each entry a 'code' and a 'name',
 * so whatever parses it must accept single quotes.
 */
package cn.albeza.android.yfbplugin.device;

/**
 * Holds only static members. Every field except the error table is a compile-time constant, so
 * Java copies its value into the classes that use it, and changing a value here means those
 * classes must be recompiled.
 */
public class DeviceConstants {
	/**
	 * The suffix is the value in hex, so the run skips 05 to 09 and 0D, and CODE_0A is 10 while
	 * CODE_0F is 15.
	 */
	public static final int CODE_00 = 0;
	public static final int CODE_01 = 1;
	public static final int CODE_02 = 2;
	public static final int CODE_03 = 3;
	public static final int CODE_04 = 4;
	public static final int CODE_0A = 10;
	public static final int CODE_0B = 11;
	public static final int CODE_0C = 12;
	public static final int CODE_0E = 14;
	public static final int CODE_0F = 15;
	/**
	 * 21 here is hex, so the value is 33, not twenty-one.
	 */
	public static final int CODE_21 = 33;
	public static final int CODE_40 = 64;
	public static final int CODE_50 = 80;
	public static final int CODE_80 = 128;
	public static final int CODE_E0 = 224;
	/**
	 * 225 is also the value of ITRON_I21_CODE_225, so a switch that uses both as case labels will
	 * not compile because the labels are duplicates.
	 */
	public static final int CODE_E1 = 225;
	/**
	 * Listed after the E codes, out of numeric order; the order of declaration has no effect on
	 * the values.
	 */
	public static final int CODE_20 = 32;
	public static final int CODE_F0 = 240;
	public static final int CODE_F1 = 241;
	public static final int CODE_F2 = 242;
	public static final int CODE_F3 = 243;
	public static final int CODE_F4 = 244;
	public static final int CODE_F5 = 245;
	public static final int CODE_F6 = 246;
	public static final int CODE_F7 = 247;
	public static final int CODE_FC = 252;
	public static final int CODE_FD = 253;
	public static final int CODE_FE = 254;
	public static final int CODE_FF = 255;

	/**
	 * Device and model names are plain strings that callers compare with equals or contains, so
	 * case and exact spelling matter.
	 */
	public static final String YFB = "YFB";
	public static final String AC = "AC";
	public static final String ITRON_DEVICE = "ITRON_DEVICE";
	public static final String ITRON_DEVICE_OLD = "ITRON_DEVICE_OLD";
	public static final String ITRON_DEVICE_AUDIO = "ITRON_DEVICE_AUDIO";
	public static final String ITRON_DEVICE_BLUETOOTH = "ITRON_DEVICE_BLUETOOTH";
	/**
	 * The suffix is hex here too: ITRON_CODE_33 is 0x33, which is 51, while ITRON_CODE_0B is 11,
	 * the same value as CODE_0B.
	 */
	public static final int ITRON_CODE_00 = 0x00;
	public static final int ITRON_CODE_01 = 1;
	public static final int ITRON_CODE_0B = 0x0B;
	public static final int ITRON_CODE_0C = 0x0C;
	public static final int ITRON_CODE_02 = 2;
	public static final int ITRON_CODE_03 = 3;
	public static final int ITRON_CODE_04 = 4;
	public static final int ITRON_CODE_05 = 0x05;
	public static final int ITRON_CODE_33 = 0x33;
	public static final int ITRON_CODE_34 = 0x34;
	public static final int ITRON_CODE_35 = 0x35;
	public static final int ITRON_CODE_36 = 0x36;
	public static final int ITRON_CODE_37 = 0x37;
	public static final int ITRON_CODE_06 = 6;

	/**
	 * None of the three LANDI names contains any text that DeviceControl.connectDevice checks for,
	 * so connecting with one of them opens a dialog but starts no device manager.
	 */
	public static final String LANDI_DEVICE = "LANDI_DEVICE";
	public static final String LANDI_DEVICE_AUDIO = "LANDI_DEVICE_AUDIO";
	public static final String LANDI_DEVICE_BLUETOOTH = "LANDI_DEVICE_BLUETOOTH";
	/**
	 * Six consecutive values, 480 to 485.
	 */
	public static final int LANDI_CODE_480 = 480;
	public static final int LANDI_CODE_481 = 481;
	public static final int LANDI_CODE_482 = 482;
	public static final int LANDI_CODE_483 = 483;
	public static final int LANDI_CODE_484 = 484;
	public static final int LANDI_CODE_485 = 485;

	public static final String MINI_POS = "MiniPOS";
	public static final String YPOS_8 = "YPOS_8";
	public static final String YPOS_9 = "YPOS_9";

	public static final String NEWLAND_DEVICE = "NEWLAND_DEVICE";
	public static final String NEWLAND_DEVICE_AUDIO = "NEWLAND_DEVICE_AUDIO";
	public static final String NEWLAND_DEVICE_BLUETOOTH = "NEWLAND_DEVICE_BLUETOOTH";

	public static final String NEWLAND_ME31_DEVICE = "NEWLAND_ME31_DEVICE";
	public static final String NEWLAND_ME31_DEVICE_AUDIO = "NEWLAND_ME31_DEVICE_AUDIO";
	public static final String NEWLAND_ME31_DEVICE_BLUETOOTH = "NEWLAND_ME31_DEVICE_BLUETOOTH";

	/**
	 * Eight consecutive values, 736 to 743.
	 */
	public static final int NEWLAND_CODE_736 = 736;
	public static final int NEWLAND_CODE_737 = 737;
	public static final int NEWLAND_CODE_738 = 738;
	public static final int NEWLAND_CODE_739 = 739;
	public static final int NEWLAND_CODE_740 = 740;
	public static final int NEWLAND_CODE_741 = 741;
	public static final int NEWLAND_CODE_742 = 742;
	public static final int NEWLAND_CODE_743 = 743;
	/**
	 * Lowercase, unlike most names here; connectDevice matches it with contains, so a device name
	 * must include this exact lowercase text to reach the BBPOS manager.
	 */
	public static final String BBPOS_CJS = "bbpos_cjs";

	/**
	 * The values are 992 to 996, then 998 and 999; no constant here has the value 997.
	 */
	public static final int BBPOS_CJS_CODE_992 = 992;
	public static final int BBPOS_CJS_CODE_993 = 993;
	public static final int BBPOS_CJS_CODE_994 = 994;
	public static final int BBPOS_CJS_CODE_995 = 995;
	public static final int BBPOS_CJS_CODE_996 = 996;
	public static final int BBPOS_CJS_CODE_998 = 998;
	public static final int BBPOS_CJS_CODE_999 = 999;
	public static final String DAY_YU_DEVICE = "DAY_YU_DEVICE";
	/**
	 * YPOS_10 and YPOS_10_NAME hold the same string, so comparing against either gives the same
	 * result.
	 */
	public static final String YPOS_10 = "YPOS_10";
	public static final String YPOS_10_NAME = "YPOS_10";
	/**
	 * Eight consecutive values, 1248 to 1255.
	 */
	public static final int DAY_YU_CODE_1248 = 1248;
	public static final int DAY_YU_CODE_1249 = 1249;
	public static final int DAY_YU_CODE_1250 = 1250;
	public static final int DAY_YU_CODE_1251 = 1251;
	public static final int DAY_YU_CODE_1252 = 1252;
	public static final int DAY_YU_CODE_1253 = 1253;
	public static final int DAY_YU_CODE_1254 = 1254;
	public static final int DAY_YU_CODE_1255 = 1255;
	
	public static final String BBPOS_WISEPAD_DEVICE = "BBPOS_WISEPAD_DEVICE";
	public static final String M368 = "M368";
	public static final String M188 = "M188";
	
	/**
	 * Eight consecutive values, 1504 to 1511.
	 */
	public static final int WISEPAD_CODE_1504 = 1504;
	public static final int WISEPAD_CODE_1505 = 1505;
	public static final int WISEPAD_CODE_1506 = 1506;
	public static final int WISEPAD_CODE_1507 = 1507;
	public static final int WISEPAD_CODE_1508 = 1508;
	public static final int WISEPAD_CODE_1509 = 1509;
	public static final int WISEPAD_CODE_1510 = 1510;
	public static final int WISEPAD_CODE_1511 = 1511;
	
	/**
	 * Mixed case, so it does not contain "ITRON_DEVICE" and no uppercase ITRON name contains it;
	 * the two families never match each other by contains.
	 */
	public static final String ITRON_I21_DEVICE = "itron_I21_DEVICE";
	
	/**
	 * Equal to CODE_E1; ITRON_I21_CODE_226 is the next value up.
	 */
	public static final int ITRON_I21_CODE_225 = 225;
	public static final int ITRON_I21_CODE_226 = 226;
	
	// 设备返回码及其说明（JSON）
	public static String ERROR_CODES_JSON = "{'body':{'basicdata':[{'code':'00','name':'命令执行成功'},"
			+ "{'code':'01','name':'命令执行超时'},"
			+ "{'code':'02','name':'PSAM卡认证失败'},"
			+ "{'code':'03','name':'Psam卡上电失败或者不存在'},"
			+ "{'code':'04','name':'Psam卡操作失败'},"
			+ "{'code':'05','name':'设备打开失败'},"
			+ "{'code':'06','name':'（签到）工作密钥数据有误'},"
			+ "{'code':'07','name':'（签到）工作密钥校验错误'},"
			+ "{'code':'08','name':'（签到）工作密钥更新失败'},"
			+ "{'code':'0A','name':'POS取消操作'},"
			+ "{'code':'0C','name':'终端加密失败'},"
			+ "{'code':'0E','name':'用户按了取消健'},"
			+ "{'code':'0F','name':'Psam卡状态异常'},"
			+ "{'code':'20','name':'不匹配的主命令码'},"
			+ "{'code':'21','name':'不匹配的子命令码'},"
			+ "{'code':'50','name':'获取电池电量失败'},"
			+ "{'code':'80','name':'数据接收正确'},"
			+ "{'code':'E0','name':'重传数据无效'},"
			+ "{'code':'E1','name':'终端设置待机信息失败'},"
			+ "{'code':'EE','name':'数据未能成功发送至打印机'},"
			+ "{'code':'F0','name':'不识别的包头'},"
			+ "{'code':'F1','name':'不识别的主命令码'},"
			+ "{'code':'F2','name':'不识别的子命令码'},"
			+ "{'code':'F3','name':'该版本不支持此指令'},"
			+ "{'code':'F4','name':'随机数长度错误'},"
			+ "{'code':'F5','name':'不支持的部件'},"
			+ "{'code':'F6','name':'不支持的模式'},"
			+ "{'code':'F7','name':'数据域长度错误'},"
			+ "{'code':'FC','name':'数据域内容有误'},"
			+ "{'code':'FD','name':'终端ID错误'},"
			+ "{'code':'FE','name':'MAC_TK校验失败'},"
			+ "{'code':'FF','name':'校验和错误'},"
			+ "{'code':'40','name':'缺少小票打印纸'}," + "{'code':'41','name':'打印机离线'},"
			+ "{'code':'42','name':'没有打印机'}," + "{'code':'43','name':'没有黑标'},"
			+ "{'code':'44','name':'打印机关闭'}," + "{'code':'45','name':'打印机故障'},"
			+ "{'code':'81','name':'磁道读取数据不完整'}]}}";
}
