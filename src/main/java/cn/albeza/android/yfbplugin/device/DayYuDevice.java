/*
 * Drives a card payment terminal through an SDK request object and relays the terminal's
 * asynchronous answers to a FileCallbackListener under DAY_YU_CODE_* result codes. The object is a
 * lazily created singleton, and init must run first because it is the only place the request
 * object is created and this singleton registered as its callback. The usual order is open, then
 * execute for one operation. After a card read, the magnetic stripe or chip callback fills
 * resultMap and asks the terminal to encrypt a digest of the read data. onReceiveMacDataEnc then
 * completes that same map and delivers it, so resultMap, tradeNo, timestamp and callback are
 * shared across these calls.
 */
package cn.albeza.android.yfbplugin.device;

import android.content.Context;
import android.media.AudioManager;
import android.os.Handler;

import cn.albeza.android.yfbplugin.callback.FileCallbackListener;
import cn.albeza.android.yfbplugin.util.AmountUtil;
import cn.albeza.android.yfbplugin.util.AppLogger;
import cn.albeza.android.yfbplugin.util.ByteUtil;
import cn.albeza.android.yfbplugin.util.TimeUtil;
import cn.albeza.android.yfbplugin.util.ToastUtil;

import com.cylalix.yifubao.api.ICallBackPosInteface;
import com.cylalix.yifubao.api.IRequestPosInteface;
import com.cylalix.yifubao.api.impl.RequestPos;

import java.util.HashMap;
import java.util.Map;

/**
 * 天喻pos
 *
 */
public class DayYuDevice implements ICallBackPosInteface {
    /**
     * Fixed connect timeout passed by open; the separate timeout field below is used for the other
     * terminal requests.
     */
    private static int mode = 1;
    public static final int TIMEOUT_MS = 3000;
    private Handler handler;
    private Handler progressHandler;
    private IRequestPosInteface requestPos;
    /**
     * Built anew by each card-read callback and finished by onReceiveMacDataEnc, which assumes a
     * read callback has already created it.
     */
    private Map<String, String> resultMap;
    private AudioManager audioManager;
    // 天喻pos 可选参数
    private String tradeNo, message = "", deviceId, extraData = null, timestamp, amount;
    /**
     * slot stays 0, so execute always addresses the same slot; timeout is the value passed to
     * device info, card code, MAC and EMV online requests.
     */
    private int timeout = 3000, slot = 0, flag = 0;
    /**
     * Replaced by both open and execute, so answers go to the listener given by the most recent of
     * those calls.
     */
    private FileCallbackListener callback;
    private Context context;

    public static DayYuDevice instance;

    /**
     * Creates the object on the first call and returns that same object afterwards; init registers
     * this instance as the SDK callback.
     */
    public static DayYuDevice getInstance() {
        if (instance == null)
            instance = new DayYuDevice();
        return instance;
    }

    public static int TYPE_DEFAULT = 0;// 默认自动搜索连接
    public static int TYPE_SELECTED = 1;// 设备被选择

    // 1.获取设备信息
    public void requestDeviceInfo(int slot) {
        requestPos.requestDeviceInfo(slot, timeout);
    }

    // 签到
    public void signUp(int intCmdType, int intTimeOut, String strRandomNum, String strOrderID, int slot) {
        requestPos.requestPosSignUp(intCmdType, intTimeOut, strRandomNum, strOrderID, slot);
    }

    // 刷卡
    public void checkCard(int intMethod, String strCashAmount, int intMessageLength, int intTimeOut) {
        // The random bytes are generated from the requested length, and execute asks for 3.
        final byte[] bytes = ByteUtils.randomBytes(intMessageLength);
        AppLogger.getInstance().log("seimma pos 刷卡随机数：" + bytes);
        System.out.println("获取当前金额格式前---------------- " + strCashAmount);
        final String strAmount = AmountUtil.formatAmount(strCashAmount);
        System.out.println("获取当前金额格式后---------------- " + strAmount);
        // Keeps the current time string minus its first two characters, as the date argument for
        // the terminal.
        final String date = TimeUtil.getCurrentTime().substring(2);
        System.out.println("获取当前时间格式---------------- " + date);
        // The card request runs on a new thread, so this method returns at once and the result
        // arrives through onReceiveCardInfo or onReceiveEMVStartResult.
        Thread th = new Thread() {
            @Override
            public void run() {
                requestPos.checkCard(intTimeOut, bytes, strAmount, date, intMethod);
            }
        };
        th.start();
    }

    // 2.打开天喻设备(type 0 默认自动搜索连接1 设备被选择)
    public void open(int type, String conCode, FileCallbackListener callback) {
        this.callback = callback;
        // The default type connects on the caller's thread without checking conCode, while a
        // selected device needs a non-empty code and connects on a new thread; any other type does
        // nothing.
        if (type == TYPE_DEFAULT) {
            this.requestPos.requestOpenDevice(1, conCode, TIMEOUT_MS);
        } else if (type == TYPE_SELECTED) {
            if (null != conCode && conCode.length() > 0) {
                Thread th = new Thread() {
                    @Override
                    public void run() {
                        requestPos.requestOpenDevice(1, conCode, TIMEOUT_MS);
                    }
                };
                th.start();

            } else {
                // With no code, only an error is logged and onReceiveOpenDevice never fires, so
                // the listener gets no answer.
                AppLogger.getInstance().e("请先扫描选择设备后再连接");
            }
        }
    }

    /**
     * 3. 启动交易
     *
     * @param operation    操作类型
     * @param strCashAmout 交易金额
     * @param receiptLines 小票数据
     * @param strOrderNo   订单号
     */
    public void execute(final int operation, String strCashAmout, String[] receiptLines, String strOrderNo,
                                 int strRandomNum, int intTimeout, int intMethod, FileCallbackListener fileCallbackListener) {
        // tradeNo is kept because the later card callbacks fold it into the data sent for
        // encryption.
        tradeNo = strOrderNo;
        this.callback = fileCallbackListener;
        amount = strCashAmout;
        switch (operation) {
            case 1:// device
                requestDeviceInfo(slot);
                break;
            case 2:// 读取卡号
                requestCardCode(slot);
                break;
            case 3:
                // Amounts longer than twelve characters are refused with a toast and nothing is
                // sent; for example, "1234567890123" has 13 characters and stops here. A null
                // amount would fail at this length check.
                if (strCashAmout.length() > 12) {
                    ToastUtil.show(context, "金额过大");
                    break;
                }
                // 刷卡
                checkCard(intMethod, strCashAmout, 3, intTimeout);
                break;
            case 4:// 打印
                printReceipt(receiptLines);
                break;
            case 5:// 签到
                // For sign-up, the amount argument is passed on as the random number and the order
                // number as the order id.
                signUp(0, 1, strCashAmout, strOrderNo, 3000);
                break;
        }
    }

    /**
     * 10. 设备联机操作
     *
     * @param strOnlineData 联机数据
     */
    public void processEmvOnline(String strOnlineData) {
        this.requestPos.emvOnlineDataProcess(0, strOnlineData, this.timeout);
    }


    /**
     * 初始化设备接口
     */
    public void init(String deviceName, Context context, Handler handler, Handler progressHandler,
                     FileCallbackListener callback) {
        this.handler = handler;
        this.progressHandler = progressHandler;
        this.context = context;
        // Repeated init calls keep the first request object, so only the handlers and context are
        // refreshed.
        if (requestPos == null) {
            requestPos = new RequestPos(this.context);
            requestPos.setCallBack(instance);
        }
    }

    /**
     * 11.摘要加密
     */
    public void requestMac(String randomNum, String encryData, int timeout) {
        AppLogger.getInstance().log("md之前数据长度：" + encryData.length());
        // The concatenated read data is reduced to a digest first, and the terminal encrypts the
        // digest bytes together with the random number it supplied; the result returns in
        // onReceiveMacDataEnc.
        String digest = MacUtil.digest(encryData);
        AppLogger.getInstance().log("md之后数据：" + digest);
        byte[] randomBytes = ByteUtil.toBytes(randomNum);
        byte[] digestBytes = ByteUtil.toBytes(digest);
        requestPos.requestMacDataEnc(randomBytes, digestBytes, timeout);
    }

    // 18.小票打印
    public void printReceipt(String[] lineData) {
        String[] reStrings = new String[]{
                "21持卡人签名:\n" + "\n\n\n商户存根\n- - - - - 由此线撕开 - - - - - \n",

                "22持卡人存根\n- - - - - 由此线撕开 - - - - - -\n",

                "23商户存根\n- - - - - 由此线撕开 - - - - - -\n",
                "11第一联", "12第二联", "13第三联",
                "00POS签购单", "00===============================", "00商户名:test",
                "00商户编号:1122334556", "00终端编号:8888888", "00卡号:622222****3989",
                "00交易类型:消费", "00凭证号:0938303", "00订单号:88889888",
                "00交易时间:2014-05-05:15:41", "00交易金额:99999.89元", "00备注:so good", };
        // Only the caller's lines are sent to the printer, with 30 as the last argument.
        requestPos.requestPrintData(lineData, 30);
    }

    /**
     * 16.关闭设备
     */
    public void close() {
        AppLogger.getInstance().e("--------------------天喻设备关闭");
        Thread th = new Thread() {
            @Override
            public void run() {
                // If init never ran, the close request is skipped and only the log line appears.
                if (requestPos != null) {
                    requestPos.requestCloseDevice();
                }
            }
        };
        th.start();

    }

    // 获取卡号代码
    public void requestCardCode(int slot) {
        requestPos.requestGetCardCode(slot, timeout);
    }

    @Override
    public void onReceiveCardCode(String strCode) {
        // 读取卡号代码
        callback.callBack(DeviceConstants.DAY_YU_CODE_1252, strCode);
    }

    // 刷磁条
    @Override
    public void onReceiveCardInfo(String status, String psamNo, String terminalSerialNo, String track1,
                                  String track2, String track3, String strEncPIN, String strRandomNum, String strCardNum,
                                  String cardDueDate, String extraInfo) {
        // Magnetic stripe path: the map records the stripe data and marks the card as not IC, and
        // these keys are what the listener reads after the MAC step.
        resultMap = new HashMap<String, String>();
        timestamp = TimeUtil.getCurrentTime();
        resultMap.put("Return_CardNo", strCardNum);
        resultMap.put("Return_PSAMNo", psamNo);
        resultMap.put("Return_PSAMPIN", strEncPIN);
        resultMap.put("Return_PSAMTrackOne", track1);
        resultMap.put("Return_PSAMTrackTwo", track2);
        resultMap.put("Return_PSAMTrackThree", track3);
        resultMap.put("Return_TerSerialNo", terminalSerialNo);
        resultMap.put("Parameter_Random", strRandomNum);
        resultMap.put("expiryDate", cardDueDate);
        resultMap.put("time", timestamp);
        resultMap.put("isICcard", "No");

        // Appending the current time and random digits makes the digested string differ on every
        // read, even for the same card and order.
        String random = TimeUtil.getCurrentTime() + ByteUtils.randomDigits();
        // The order of the concatenation sets the digest, so changing it changes the value the
        // terminal encrypts.
        String encryData = psamNo + track1 + track2 + track3 + strEncPIN + tradeNo + timestamp + random;
        AppLogger.getInstance().log("DAY_YU 获取磁道信息 onReceiveCardInfo");
        AppLogger.getInstance().log("seimma 设备随机数：" + strRandomNum);
        requestMac(strRandomNum, encryData, timeout);
    }

    // 设备信息
    @Override
    public void onReceiveDeviceInfo(String strChipCode, String strDeviceInfo) {
        AppLogger.getInstance().log(" 3.2 获取返回设备信息 strChipCode:PSAM " + strChipCode + " --- " + strDeviceInfo
                + "\nmhandler=" + handler);
        if (handler != null) {
            // Message what 2 carries a success text to the UI handler, and what 3 is used below
            // for failures.
            handler.sendMessage(handler.obtainMessage(2, "success"));
        }
        callback.callBack(DeviceConstants.DAY_YU_CODE_1249, strChipCode);
    }

    // 打开设备
    @Override
    public void onReceiveOpenDevice(boolean blnIsOpenOk) {
        System.out.println("*****************DayYuDevice-->onReceiveOpenDevice()*********************");
        System.out.println(" 打开设备成功或失败 " + blnIsOpenOk);
        if (handler != null) {
            handler.sendMessage(handler.obtainMessage(2, "success"));
        }
        // The listener always receives code 1248, with "success" or "fail" as the payload.
        if (blnIsOpenOk) {
            callback.callBack(DeviceConstants.DAY_YU_CODE_1248, "success");
        } else {
            callback.callBack(DeviceConstants.DAY_YU_CODE_1248, "fail");
        }
    }

    // emv交互
    @Override
    public void onReceiveEMVStartResult(String strChipCode, String strTerminalNum, String strEncTrack2,
                                        String strEncPin, String strRandomNum, String strCardNum, String strCardSerailNum,
                                        String strIcData) {
        AppLogger.getInstance().log("onReceiveEMVStartResult\n" + "strChipCode=" + strChipCode + "\n" + "strTerminalNum="
                + strTerminalNum + "\n" + "strRandomNum=" + strRandomNum + "\n" + "strCardSequence="
                + strCardSerailNum);
        // Chip card path: the same keys as the stripe path are used where possible, plus IC data
        // and the card sequence, with isICcard set to Yes.
        resultMap = new HashMap<String, String>();
        resultMap.put("Return_CardNo", strCardNum);
        resultMap.put("Return_PSAMNo", strChipCode);
        resultMap.put("Return_PSAMPIN", strEncPin);
        resultMap.put("Return_PSAMTrackTwo", strEncTrack2);
        resultMap.put("Return_TerSerialNo", strTerminalNum);
        resultMap.put("Parameter_Random", strRandomNum);
        resultMap.put("Parameter_icMsg", strIcData);
        String cardSequence = strCardSerailNum;
        // A two-character sequence is padded to three, so "01" becomes "001"; any other length is
        // kept as received.
        if (strCardSerailNum.length() == 2) {
            cardSequence = "0" + strCardSerailNum;
        }
        resultMap.put("Parameter_seq", cardSequence);
        resultMap.put("isICcard", "Yes");
        timestamp = TimeUtil.getCurrentTime();
        resultMap.put("time", timestamp);

        if (handler != null) {
            handler.sendMessage(handler.obtainMessage(2, "success"));
        }
        String random = TimeUtil.getCurrentTime() + ByteUtils.randomDigits();
        // Unlike the stripe path, only the chip code, encrypted track 2 and PIN are combined with
        // the order, time and random suffix.
        String encryData = strChipCode + strEncTrack2 + strEncPin + tradeNo + timestamp + random;
        AppLogger.getInstance().log("DAY_YU 获取磁道信息 onReceiveCardInfo");
        AppLogger.getInstance().log("seimma 设备随机数：" + strRandomNum);
        requestMac(strRandomNum, encryData, timeout);
    }

    // 联机交互
    @Override
    public void onReceiveEMVOnlineDataProcessResult(String strStatusCode, String strAuthorResponseInfo) {
        StringBuffer sb = new StringBuffer();
        sb.append("预留接口，暂未实现");
    }

    // 加密返回值
    @Override
    public void onReceiveMacDataEnc(String strEncMacData, String strRandomNum) {
        AppLogger.getInstance().log("DAY_YU 获取到摘要加密信息 onReceiveMacDataEnc \n" + "strEncMacData=" + strEncMacData
                + "\n" + "strRandomNum=" + strRandomNum);
        if (handler != null) {
            handler.sendMessage(handler.obtainMessage(2, "success"));
        }
        // Completes the map left by the card-read callback with the encrypted digest and device
        // name, then hands the whole map to the listener as code 1250.
        resultMap.put("abstractK", strEncMacData);
        resultMap.put("deviceName", "DAY_YU_DEVICE");
        callback.callBack(DeviceConstants.DAY_YU_CODE_1250, resultMap);
    }

    @Override
    public void onReceiveSignUp(boolean blnIsSuccess) {
        // Only success reaches the listener, with code 1251; a failure just posts what 3 to the
        // handler, so a caller with no handler hears nothing.
        if (blnIsSuccess) {
            if (handler != null) {
                handler.sendMessage(handler.obtainMessage(2, "success"));
            }
            System.out.println(" 签到成功(更新秘钥成功!)----------@@@@@@@@@@@@@@@@@");
            callback.callBack(DeviceConstants.DAY_YU_CODE_1251, "");
        } else {
            if (handler != null) {
                handler.sendMessage(handler.obtainMessage(3, "签到失败"));
                System.out.println(" 签到失败(更新秘钥失败!)----------@@@@@@@@@@@@@@@@@");
            }
        }

    }

    @Override
    public void onReceivePrintOver(boolean blnIsPrintOk) {
        System.out.println("*****************DAY_YUDevice打印小票-->onReceivePrintOver()*********************");
        System.out.println(" blnIsPrintOk " + blnIsPrintOk);
        // The handler always receives what 2 with this text, and the listener gets "printover"
        // with code 1253 whatever blnIsPrintOk says.
        if (handler != null) {
            handler.sendMessage(handler.obtainMessage(2, "设备不支持打印！"));
        }
        callback.callBack(DeviceConstants.DAY_YU_CODE_1253, "printover");
    }

    @Override
    public void onReceiveError(String statusCode, int cmd, String info) {
        AppLogger.getInstance().log("DAY_YUDevice 异常信息 onReceiveError");
        AppLogger.getInstance().log(" strStatusCode " + statusCode);
        AppLogger.getInstance().log(" intTradeType " + cmd);
        AppLogger.getInstance().log(" strMsgInfo " + info);
        if (handler != null) {
            handler.sendMessage(handler.obtainMessage(3, info));
        }

        // Every terminal error reaches the listener as code 1254 with the SDK's info text, after
        // the handler gets it as what 3.
        callback.callBack(DeviceConstants.DAY_YU_CODE_1254, info);
    }

    /**
     * 接收密钥更新参数返回结果
     */
    @Override
    public void onReceiveUpdateParam(boolean updateResult) {
        StringBuffer sb = new StringBuffer();
        if (updateResult) {
            sb.append("更新AID/公钥参数成功");
        } else {
            sb.append("更新AID/公钥参数失败");
        }
    }

    /**
     * Reports sign-up success to the listener after a two-second pause on its own thread.
     */
    public class SignUpThread extends Thread {
        private boolean signSuccess;

        SignUpThread(boolean signSuccess) {
            this.signSuccess = signSuccess;
        }

        @Override
        public void run() {
            super.run();
            try {
                // If the sleep is interrupted, the stack trace is printed and the success report
                // is skipped.
                Thread.sleep(2000);
                if (signSuccess) {
                    System.out.println(" 签到成功----------@@@@@@@@@@@@@@@@@");
                    callback.callBack(DeviceConstants.DAY_YU_CODE_1251, "");
                }
            } catch (InterruptedException e) {

                e.printStackTrace();
            }
        }
    }
}
