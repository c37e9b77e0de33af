/*
 * Adapts the card-reader SDK to the plugin. It sends requests through an IRequestPosInteface and
 * receives every result in its ICallBackPosInteface methods, which post UI messages to uiHandler
 * and report to a FileCallbackListener using DeviceConstants codes. init must run first, because
 * it creates the requester and registers this object; open or execute then set the listener that
 * the callbacks use. A card read goes through requestCardSwipe, then onReceiveCardInfo; chip cards
 * detour through emvStart and onReceiveEMVStartResult. Either branch builds resultMap and requests
 * a MAC, and onReceiveMacDataEnc completes that shared map and delivers it.
 */
package cn.albeza.android.yfbplugin.device;

import android.content.Context;
import android.media.AudioManager;
import android.os.Handler;
import android.text.TextUtils;

import com.newland.eptok.ICallBackPosInteface;
import com.newland.eptok.IRequestPosFunction;
import com.newland.eptok.IRequestPosInteface;

import java.util.HashMap;
import java.util.Map;

import cn.albeza.android.yfbplugin.callback.FileCallbackListener;
import cn.albeza.android.yfbplugin.util.AppLogger;
import cn.albeza.android.yfbplugin.util.ByteUtil;
import cn.albeza.android.yfbplugin.util.TimeUtil;

/**
 * 新大陆pos输入请求数据，输出结果
 */
public class NewlandPosDevice implements ICallBackPosInteface {
    /**
     * Public and assignable, so getInstance returns whatever was last stored here.
     */
    public static NewlandPosDevice instance = null;
    /**
     * Never reassigned in this class, so every request that passes it sends 0.
     */
    private int requestCode = 0;
    private Context context;
    private String merchantId;
    private String pendingData = null;
    public static final int DEFAULT_TIMEOUT_MS = 5000;
    private AudioManager audioManager;
    private IRequestPosInteface posRequester;
    /**
     * Set by open or execute and dereferenced without a null check in most result callbacks, so
     * one of those must run before results arrive.
     */
    private FileCallbackListener callback;
    /**
     * Timeout for device info, card code, EMV online processing and MAC requests; opening the
     * device uses DEFAULT_TIMEOUT_MS instead.
     */
    private int timeoutMs = 2000; // 默认超时时间（毫秒）
    private Handler auxHandler; // 辅助 Handler
    private Handler uiHandler;
    private String cardReaderName;
    /**
     * Holds the cardReaderName given to execute and is read when emvStart is called for a chip
     * card.
     */
    private String terminalId;
    /**
     * Rebuilt by onReceiveCardInfo for a magnetic stripe or by onReceiveEMVStartResult for a chip,
     * then completed in onReceiveMacDataEnc.
     */
    private Map<String, String> resultMap;
    /**
     * Set when card data arrives and placed both in the map and in the MAC input, so the two carry
     * the same time.
     */
    private String transTime;



    private int state = 0;
    private String statusText = "";

    private static int sStatus = 1;

    public static int OPEN_TYPE_BASIC = 0;
    public static int OPEN_TYPE_EXTENDED = 1;


    //获取单例
    public static NewlandPosDevice getInstance() {
        if (null == instance) {
            instance = new NewlandPosDevice();
        }
        return instance;
    }

    @Override
    public Context getCurrentContext() {
        return null;
    }
    /**
     * 3.2 获取设备信息(必须)
     * 商户拓展用于获取pos的基本信息做风控处理和卡槽信息。
     */
    public void queryDeviceInfo(int requestCode) {
        // The answer arrives in onReceiveDeviceInfo.
        posRequester.requestDeviceInfo(requestCode, timeoutMs);
    }

    /**
     * 签到请求
     */
    public void requestSignUp(int intTimeOut, int intConnMode,
                                String strOpKey, String strTerminalNo, int intKeyIndex) {
        // The outcome arrives in onReceiveSignUp.
        posRequester.requestPosSignUp(intTimeOut, intConnMode, strOpKey, strTerminalNo, 30);
    }

    /**
     * 4.1 磁道信息处理请求接口
     * 输入根据pos返回的psam卡信息生成的随机数，异步操作
     * EMV模式下会根据具体EMV的流程返回不同的数据如果不支持EMV模式则直通磁道
     */
    public void requestCardSwipe(int intTimeOut, String strTerminalNo,
                                   int intRandomNumLen) {
        //POS随机数，按传入的字节长度产生
        byte[] byPOSRandomNum = null;
        // Secure random bytes of the requested length travel with the swipe request; card data
        // comes back in onReceiveCardInfo.
        byPOSRandomNum = ByteUtils.randomBytes(intRandomNumLen);
        AppLogger.getInstance().log("seimma pos 刷卡随机数：" + byPOSRandomNum);
        //获取磁道信息,根据pos返回的信息生成的随机数生成
        posRequester.requestCardSwiper(intTimeOut, byPOSRandomNum, strTerminalNo, 60);
    }


    /**打开设备
     * @param callback */
    public void open(int openType, String cardReaderName, FileCallbackListener callback) {
        this.callback = callback;
        // Both open types call requestOpenDevice with the same arguments apart from openType, and
        // any other value sends nothing. The result arrives in onReceiveOpenDevice.
        if (openType == OPEN_TYPE_BASIC) {
            posRequester.requestOpenDevice(openType,cardReaderName,DEFAULT_TIMEOUT_MS);
        } else  if (openType == OPEN_TYPE_EXTENDED){
            posRequester.requestOpenDevice(openType,cardReaderName,DEFAULT_TIMEOUT_MS);
        }
    }

    /**
     * 连接底层设备
     */
    public void init(String cardReaderName, Context context, Handler uiHandler, Handler auxHandler, FileCallbackListener callback) {
        // 根据具体驱动实现方式初始化
        this.uiHandler=uiHandler;
        this.auxHandler=auxHandler;
        this.context = context;
        // The requester is created and this object registered only on the first init. Later calls
        // keep it but replace the handlers and context, and every request method dereferences
        // posRequester.
        if (posRequester == null) {
            posRequester = new IRequestPosFunction(context);
            posRequester.setCallBack(this);
        }

    }

    /**
     * 请求PINPAD加密摘要信息
     */
    public void sendMacRequest(final String strClearMac,final String strEncMacRawData, final int intTimeOut) {
        // 原始数据含磁道信息和密码密文，不写入日志
        AppLogger.getInstance().log("md之前数据：");
        // The raw MAC input is digested by MacUtil. The clear value, which in both card flows is
        // the device random number, and the digest are hex text converted to bytes by ByteUtil,
        // and the encrypted result returns in onReceiveMacDataEnc.
        String macString = MacUtil.digest(strEncMacRawData);
        AppLogger.getInstance().log("md之后数据：" + macString);
        byte[] clearMacBytes = ByteUtil.hexToBytes(strClearMac);
        byte[] digestBytes = ByteUtil.hexToBytes(macString);
        posRequester.requestMacDataEnc(clearMacBytes, digestBytes, intTimeOut);
    }

    /**
     * 4.4 打印中文小票接口
     */
    public void printReceipt(String[] strPrintData) {
        String[] str = {"21持卡人签名:\n\n\n商户存根\n- - - - - 由此线撕开 - - - - - \n",
                "22持卡人存根\n- - - - - 由此线撕开 - - - - - -\n",
                "23商户存根\n- - - - - 由此线撕开 - - - - - -\n",
                "11第一联",
                "12第二联",
                "13第三联",
                "00POS签购单",
                "00===============================",
                "00商户名:test",
                "00商户编号:1122334556",
                "00终端编号:8888888",
                "00卡号:622222****3989",
                "00交易类型:消费",
                "00凭证号:0938303",
                "00订单号:88889888",
                "00交易时间:2014-05-05:15:41",
                "00交易金额:99999.89元",
                "00备注:so good"};
        // The caller's lines are sent, and completion is reported in onReceivePrintOver.
        posRequester.requestPrintData(strPrintData, 30);
    }

    /**
     * 关闭设备
     */
    public void close() {
        AppLogger.getInstance().error("--------------------新大陆设备关闭");
        // posRequester is null if init never ran, so close then does nothing.
        if (null != posRequester) {
            posRequester.requestCloseDevice();
        }
    }

    /**
     * 根据requestType，处理不同场景请求
     */
    public void execute(int requestType, String cardReaderName, String[] str, String merchantId, int cardNumLen, int iniPinLen, FileCallbackListener callback) {
        // merchantId later becomes part of the MAC input, and terminalId feeds emvStart when a
        // chip card is detected.
        this.merchantId = merchantId;
        this.callback = callback;
        this.terminalId = cardReaderName;
        // Type 1 queries device info, 2 the card code, 3 starts a swipe with 3 random bytes, 4
        // prints and 5 signs up; any other value does nothing.
        switch (requestType) {
            case 1:
                queryDeviceInfo(requestCode);
                break;
            case 2:
                queryCardCode(requestCode);
                break;
            case 3:
                requestCardSwipe(requestCode, cardReaderName, 3);
                break;
            case 4:
                printReceipt(str);
                break;
            case 5:
                requestSignUp(0, 1, cardReaderName, merchantId, 30);
                break;
            default:
                break;
        }
    }

    /**
     * 获取银行卡芯片编码
     */
    public void queryCardCode(int requestCode){

        // The code arrives in onReceiveCardCode.
        posRequester.requestGetCardCode(requestCode, timeoutMs);
    }

    /**
     * 5.2 ICC转磁道入参
     * 输入需要做转换的原始IC卡数据。
     * 输入请求之后需要等待回调返回磁道数据和Pin密文,如果返回空字符串则说明转换出错。
     */
    public void emvOnlineProcess(String strEmvParam){
        // The result arrives in onReceiveEMVOnlineDataProcessResult, which only logs it.
        posRequester.emvOnlineDataProcess(0, strEmvParam, timeoutMs);
    }

    @Override
    public void onReceiveCardCode(String s) {
        // Forwards the raw string under code 740.
        callback.callBack(DeviceConstants.NEWLAND_CODE_740, s);
    }

    /**
     * 3.2 获取返回设备信息
     *
     * @param strChipCode PSAM卡序列号
     * @param strTmk      密钥密文数据
     */
    @Override
    public void onReceiveDeviceInfo(String strChipCode, String strTmk) {
        AppLogger.getInstance().log(" 3.2 获取返回设备信息 strChipCode:PSAM " + strChipCode + " --- " + strTmk
                + "\nmhandler=" + uiHandler);
        // 取消对话框
        if (uiHandler != null) {
            // Across this class, handler message 2 with "success" signals completion, and message
            // 3 carries an error text.
            uiHandler.sendMessage(uiHandler.obtainMessage(2, "success"));
        }
        callback.callBack(DeviceConstants.NEWLAND_CODE_737, strChipCode);
    }

    @Override
    public void onReceiveEMVOnlineDataProcessResult(String s, String s1) {
        AppLogger.getInstance().log("onReceiveEMVStartResult" + "\narg0=" + s + "\narg1=" + s1);
    }

    @Override
    public void onReceiveEMVStartResult(String strChipCode, String strTerminalNum, String strEncTracks2, String strEncPin, String strRandomNum, String strPAN, String strCardSequence, String resultBytes, String expiryDate) {
        AppLogger.getInstance()
                .log("onReceiveEMVStartResult" + "\nstrChipCode=" + strChipCode
                        + "\nstrTerminalNum=" + strTerminalNum
                        + "\nstrRandomNum=" + strRandomNum + "\nstrPAN=" + ByteUtils.maskCardNo(strPAN)
                        + "\nstrCardSequence=" + strCardSequence + "\nexpiryDate=" + expiryDate);

        // Keeps the first four characters, e.g. "251231" becomes "2512"; missing or shorter values
        // are stored as null.
        if (!TextUtils.isEmpty(expiryDate)
                && expiryDate.length() >= 4) {
            expiryDate = expiryDate.substring(0, 4);
        } else {
            expiryDate = null;
        }
        // A fresh map for each card, so no keys from an earlier transaction remain.
        resultMap=new HashMap<String, String>();
        resultMap.put("Return_CardNo",strPAN);
        resultMap.put("Return_PSAMNo",strChipCode);
        resultMap.put("Return_PSAMPIN",strEncPin);
        resultMap.put("Return_PSAMTrackTwo",strEncTracks2);
        resultMap.put("Return_TerSerialNo",strTerminalNum);
        resultMap.put("Parameter_Random",strRandomNum);

        resultMap.put("Parameter_icMsg",resultBytes);
        resultMap.put("Parameter_seq",strCardSequence);
        resultMap.put("expiryDate",expiryDate);
        // "Yes" here and "No" in the magnetic-stripe branch of onReceiveCardInfo tell the two
        // paths apart.
        resultMap.put("isICcard","Yes");
        transTime = TimeUtil.getCurrentTime();
        resultMap.put("time", transTime);


        // The current time plus four random digits. getCurrentTime is called again here, so this
        // time part can differ from transTime.
        String mbsseqNo = TimeUtil.getCurrentTime() + ByteUtils.randomDigits();
        resultMap.put("mbsSeqNo", mbsseqNo);

        // The MAC input is chip code, encrypted track 2, encrypted PIN, merchantId, transTime and
        // mbsSeqNo, in that order; any change in order changes the digest. The device random
        // number is passed as the clear value.
        String strMacData = strChipCode + strEncTracks2 + strEncPin+merchantId+transTime+mbsseqNo;
        AppLogger.getInstance().log("NEWLAND 获取磁道信息 onReceiveCardInfo");
        AppLogger.getInstance().log("seimma 设备随机数：" + strRandomNum);
        sendMacRequest(strRandomNum,strMacData,timeoutMs);
    }

    /**
     * 4.1 获取磁道/芯片卡信息（必须）
     * 根据机具返回的psam卡号以及随机数生成的信息对磁道信息或者芯片信息进行加密，返回磁道格式或者芯片格式。
     * 标志为空时按磁条卡处理，否则启动EMV流程。
     *
     * @param strCardFlag     卡类型标志
     * @param strChipCode     psam卡号
     * @param strTerminalNum  终端号
     * @param strTrackOne     磁道1数据
     * @param strTrackTwo     磁道2数据
     * @param strTrackThree   磁道3数据
     * @param strEncPin       pin密文
     * @param strRandomNum    随机数
     * @param strPAN          卡号
     * @param expiryDate      有效期
     * @param strAccountName  账户姓名
     */
    @Override
    public void onReceiveCardInfo(String strCardFlag, String strChipCode,
                                  String strTerminalNum, String strTrackOne, String strTrackTwo,
                                  String strTrackThree, String strEncPin, String strRandomNum,
                                  String strPAN, String expiryDate, String strAccountName) {

        String strMsg = "安全芯片序列号：" + strChipCode + "\n"
                + "终端        号:" + strTerminalNum + "\n"
                + "随机        数:" + strRandomNum + "\n" + "卡             号:"
                + ByteUtils.maskCardNo(strPAN) + "\n" + "有效        期:" + expiryDate + "\n"
                + "账户    姓名:" + strAccountName + "\n";
        // An empty flag means a magnetic-stripe read, so the map and MAC are built here. Any other
        // flag starts the EMV flow instead, whose data returns in onReceiveEMVStartResult.
        if (TextUtils.isEmpty(strCardFlag)) {

            transTime = TimeUtil.getCurrentTime();

            resultMap=new HashMap<String, String>();
            resultMap.put("Return_CardNo",strPAN);
            resultMap.put("Return_PSAMNo",strChipCode);
            resultMap.put("Return_PSAMPIN",strEncPin);
            resultMap.put("Return_PSAMTrackOne",strTrackOne);
            resultMap.put("Return_PSAMTrackTwo",strTrackTwo);
            resultMap.put("Return_PSAMTrackThree",strTrackThree);
            resultMap.put("Return_TerSerialNo",strTerminalNum);
            resultMap.put("Parameter_Random",strRandomNum);
            resultMap.put("time", transTime);

            resultMap.put("expiryDate", expiryDate);
            resultMap.put("isICcard", "No");

            String mbsseqNo = TimeUtil.getCurrentTime() + ByteUtils.randomDigits();
            resultMap.put("mbsSeqNo", mbsseqNo);

            // The stripe MAC input has all three tracks in place of the single encrypted track 2
            // used in the chip flow, and is followed by the same merchantId, transTime and
            // mbsSeqNo.
            String strMacData = strChipCode + strTrackOne + strTrackTwo +strTrackThree +strEncPin+merchantId+transTime+mbsseqNo;
            AppLogger.getInstance().log("NEWLAND 获取磁道信息 onReceiveCardInfo strMsg=" + strMsg);
            AppLogger.getInstance().log("seimma 设备随机数：" + strRandomNum);
            sendMacRequest(strRandomNum,strMacData,timeoutMs);
        } else {
            // Passes terminalId from execute along with fixed arguments; this branch leaves
            // resultMap untouched until the EMV result comes back.
            this.posRequester
                    .emvStart(0, 0, terminalId, "0", "20140526", "150510", true,60);
        }
    }


    /**
     * 获取异常信息
     */
    @Override
    public void onReceiveError(String strStatusCode, int intTradeType,
                               String strMsgInfo) {
        AppLogger.getInstance().log("NEWLANDDevice 异常信息 onReceiveError");
        AppLogger.getInstance().log(" strStatusCode " + strStatusCode);
        AppLogger.getInstance().log(" intTradeType " + intTradeType);
        AppLogger.getInstance().log(" strMsgInfo " + strMsgInfo);
        // 取消对话框
        if (uiHandler != null) {
            // The error text goes to the UI as message 3 and to the listener under code 742.
            uiHandler.sendMessage(uiHandler.obtainMessage(3, strMsgInfo));
        }

        callback.callBack(DeviceConstants.NEWLAND_CODE_742, strMsgInfo);
    }

    /**
     * 4.3 获取pinpad摘要加密信息(必须)
     * 输入一个需要进行md5计算的二进制明文和psam卡的随机数,输出摘要加密后对应的信息
     */
    @Override
    public void onReceiveMacDataEnc(String strEncMacData, String strRandomNum) {
        AppLogger.getInstance().log("newland 获取到摘要加密信息 onReceiveMacDataEnc \nstrEncMacData="
                + strEncMacData + "\nstrRandomNum=" + strRandomNum);
        // 取消对话框
        if (uiHandler != null) {
            AppLogger.getInstance().log("newland 获取到摘要加密信息 onReceiveMacDataEnc 关闭对话框");
            uiHandler.sendMessage(uiHandler.obtainMessage(2, "success"));
        }


        // Requires resultMap from a prior card callback. The encrypted digest and a device tag are
        // added, then the whole map goes to the listener under code 738.
        resultMap.put("abstractK",strEncMacData);
        resultMap.put("deviceName","NEWLAND_DEVICE");

        callback.callBack(DeviceConstants.NEWLAND_CODE_738, resultMap);


    }

    /**
     * 2.1 打开设备回调
     *
     * @param blnIsOpenOk 是否打开设备成功
     *
     */
    @Override
    public void onReceiveOpenDevice(boolean blnIsOpenOk) {
        System.out.println("*****************NEWLANDDevice-->onReceiveOpenDevice()*********************");
        System.out.println(" 打开设备成功或失败 " + blnIsOpenOk);
        // Both outcomes use code 736 and differ only in the "success" or "fail" text; on failure
        // the handler also gets message 2.
        if (blnIsOpenOk){
            callback.callBack(DeviceConstants.NEWLAND_CODE_736, "success");
        }else {
            if (uiHandler != null) {
                uiHandler.sendMessage(uiHandler.obtainMessage(2, "success"));
            }
            callback.callBack(DeviceConstants.NEWLAND_CODE_736, "fail");
        }
    }

    /**
     * 打印结束接口
     *
     * @param blnIsPrintOk 是否打印成功
     */
    @Override
    public void onReceivePrintOver(boolean blnIsPrintOk) {
        System.out.println("*****************NEWLANDDevice打印小票-->onReceivePrintOver()*********************");
        System.out.println(" blnIsPrintOk " + blnIsPrintOk);
        // The handler gets message 2 or 3 depending on the outcome, but the listener receives code
        // 741 with "printover" in both cases.
        if (blnIsPrintOk) {
            if (uiHandler != null) {
                uiHandler.sendMessage(uiHandler.obtainMessage(2, "success"));
            }
        }else{
            if (uiHandler != null) {
                uiHandler.sendMessage(uiHandler.obtainMessage(3,"打印小票失败"));
            }
        }
        callback.callBack(DeviceConstants.NEWLAND_CODE_741, "printover");

    }


    /**
     * 2.6 签到流程回调
     *
     * @param blnIsSignUpOk 是否签到成功
     */
    @Override
    public void onReceiveSignUp(boolean blnIsSignUpOk) {
        // Only success reaches the listener (code 739); failure only posts message 3 to the
        // handler.
        if (blnIsSignUpOk) {
            // 取消对话框
            if (uiHandler != null) {
                uiHandler.sendMessage(uiHandler.obtainMessage(2, "success"));
            }

            System.out.println(" 签到成功----------@@@@@@@@@@@@@@@@@");
            callback.callBack(DeviceConstants.NEWLAND_CODE_739, "");
        } else {

             if (uiHandler != null) {
                 uiHandler.sendMessage(uiHandler.obtainMessage(3, "签到失败"));
            }

        }
    }


    /**
     * A thread that sleeps two seconds and then, if built with true, reports sign-up success
     * through the listener with code 739; an interrupt during the sleep skips the report.
     */
    public class SignUpTimer extends Thread {
        private boolean signIn;

        SignUpTimer(boolean signIn) {
            this.signIn = signIn;
        }

        @Override
        public void run() {
            super.run();
            try {
                sleep(2000);
                if(signIn){
                    System.out.println(" 签到成功----------@@@@@@@@@@@@@@@@@");
                    callback.callBack(DeviceConstants.NEWLAND_CODE_739, "");
                }
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
    }



}
