/*
 * Drives a card reader through the WisePad controller library: it connects over Bluetooth, reads
 * device info and runs a card read that ends in an encrypted card-and-PIN result. Callers take the
 * singleton and call init first, which creates the controller with its listener. They then call
 * open to connect and execute to start an operation; both of these store the FileCallbackListener
 * that later events report through. Device events arrive on the inner listener, which posts text
 * to the status and display Handlers and calls the callback with a code and either a message or a
 * result map. A card read runs from checkCard to onReturnCheckCardResult, then into PIN entry for
 * a magnetic card or the EMV request steps for a chip card. Those callbacks share resultMap,
 * amount and iccInProgress until a PIN or transaction result delivers the map.
 */
package cn.albeza.android.yfbplugin.device;

import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.os.Handler;
import android.text.TextUtils;
import android.widget.Toast;

import cn.albeza.android.yfbplugin.R;
import cn.albeza.android.yfbplugin.callback.FileCallbackListener;
import cn.albeza.android.yfbplugin.util.AppLogger;
import cn.albeza.android.yfbplugin.util.PrefsUtil;
import cn.albeza.android.yfbplugin.util.TimeUtil;

import com.bbpos.wisepad.WisePadController;
import com.bbpos.wisepad.WisePadController.BatteryStatus;
import com.bbpos.wisepad.WisePadController.CheckCardMode;
import com.bbpos.wisepad.WisePadController.CheckCardResult;
import com.bbpos.wisepad.WisePadController.DisplayText;
import com.bbpos.wisepad.WisePadController.EmvOption;
import com.bbpos.wisepad.WisePadController.Error;
import com.bbpos.wisepad.WisePadController.PhoneEntryResult;
import com.bbpos.wisepad.WisePadController.PinEntryResult;
import com.bbpos.wisepad.WisePadController.PinEntrySource;
import com.bbpos.wisepad.WisePadController.PrinterResult;
import com.bbpos.wisepad.WisePadController.StartEmvResult;
import com.bbpos.wisepad.WisePadController.TerminalSettingStatus;
import com.bbpos.wisepad.WisePadController.TransactionResult;
import com.bbpos.wisepad.WisePadController.TransactionType;
import com.bbpos.wisepad.WisePadController.WisePadControllerListener;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;

/**
 * WisePad 刷卡器管理类
 */
public class WisePadManager {

    public final static int timeoutMs = 5000;
    /**
     * Created once by init and used by every operation and most listener callbacks; open and the
     * card read call it without a null check, so init must run before them.
     */
    private WisePadController padController;
    private WisePadEventListener listener;
    public static WisePadManager instance;
    /**
     * Result of the current card read. Each magnetic read and each chip online step replaces it
     * with a new map; the PIN and transaction results add entries and pass this same map to the
     * callback.
     */
    private Map<String, String> resultMap;//返回结果数据集合
    /**
     * Receives message what=3 with an error text, or what=2 with "success". Every post is guarded
     * by a null check, so status messages are optional while the callback still runs.
     */
    private Handler statusHandler;//状态handler
    /**
     * Receives what=2 prompt texts, such as insert or swipe requests and the reading message;
     * posts are skipped when it is null.
     */
    private Handler displayHandler;//界面显示handler
    private String transactionKey;//密钥
    /**
     * Set by both open and execute, and the later call wins. Listener callbacks call it without a
     * null check, so one of those two must run before device events arrive.
     */
    private FileCallbackListener callback;//回调接口
    /**
     * Set by init. The card read uses it for the toast and the stored device keys, and the
     * listener uses it for the string resources in onError, onReturnBatchData and
     * onReturnTransactionResult.
     */
    private Context context;
    private String timestamp;//返回的时间戳
    private String lastError = null;
    /**
     * Amount from the last execute call; it is read again in onRequestSetAmount when the chip flow
     * asks for the amount.
     */
    private String amount;
    private String pendingValue;
    /**
     * Set true when a chip card is detected and false after a magnetic read;
     * onReturnPinEntryResult reads it to decide whether a bypassed PIN delivers the result.
     */
    private boolean iccInProgress;//是否为IC卡
    private String statusText = "";
    private int delayMs = 2000;
    private static int retryCount = 1;
    private int operationArg = 0;
    private int altOperand = 0;

    /**
     * 单例获取实例
     */
    public static WisePadManager getInstance() {
        // The first call creates the manager and later calls return that same object, so the
        // controller, handlers and callback stored on it are shared by every caller.
        if (instance == null) {
            instance = new WisePadManager();
        }
        return instance;
    }

    /*蓝牙工作方式：空闲 v2 v4*/
    public static int idleMode = 0;
    /**
     * Mode values that open compares deviceMode against: btV2Mode starts a classic Bluetooth link
     * and btV4Mode connects a Bluetooth Smart link, while idleMode or any other value leaves the
     * link untouched.
     */
    public static int btV2Mode = 2;
    public static int btV4Mode = 4;

    /**
     * 蓝牙连接
     *
     * @param deviceMode
     * @param device
     */
    public void open(int deviceMode, BluetoothDevice device, FileCallbackListener callbackListener) {
        // Stored before connecting so that onBTv2Connected or onBTv4Connected can report the 1504
        // success code through it.
        this.callback = callbackListener;
        // Nothing is returned here. The connection outcome arrives later as a listener event, or
        // as onError with a start failure or an already-started error.
        if (deviceMode == idleMode) {
            // 空闲模式不做处理
        } else if (deviceMode == btV2Mode) {
            padController.startBTv2(device);
        } else if (deviceMode == btV4Mode) {
            padController.connectBTv4(device);
        }
    }

    /**
     * 方法分发执行
     *
     * @param serviceNeedDo 要做的操作
     * @param amount
     * @param jsMethodArray
     * @param key
     */
    public void execute(int serviceNeedDo, String amount, String[] jsMethodArray, String key, int i, int timeout, FileCallbackListener callbackListener) {
        // Key, callback and amount are stored before dispatch so the listener events of the
        // started operation can use them; the amount is read again in onRequestSetAmount.
        this.transactionKey = key;
        this.callback = callbackListener;
        this.amount = amount;
        // Codes 1 to 5 each choose an operation. Any other code only updates the stored fields and
        // starts nothing on the device.
        switch (serviceNeedDo) {
            case 1://查询设备信息
                // operationArg is never assigned in this class, so 0 is passed in each case that
                // uses it.
                queryDeviceInfo(operationArg);
                break;
            case 2:
                handleIntCommand(operationArg);
                break;
            case 3://刷卡
                // Starts a card read. Its outcome reaches onReturnCheckCardResult and, after the
                // PIN or EMV steps, the callback with code 1506 on success or 1510 on failure.
                checkCardWithKeys(operationArg, amount, 3);
                break;
            case 4://字符串数组处理
                handleStrings(jsMethodArray);
                break;
            case 5://交易处理
                transact(0, 1, amount, key, 30);
                break;
            default:
                break;
        }
    }

    /**
     * Asks the device for its info; the reply arrives in onReturnDeviceInfo, which reports the
     * card serial number with code 1505. If init has not run, the request is skipped and no
     * callback follows.
     */
    private void queryDeviceInfo(int index) {
        if (null != padController) {
            padController.getDeviceInfo();
        }
    }

    private void handleIntCommand(int mode) {
    }

    /**
     * Splits the stored device key string into three encrypted keys and starts checkCard with them
     * and the amount. The result comes back only through the listener.
     */
    private void checkCardWithKeys(int dukpt, String amount, int bytesKsn) {
        Hashtable<String, Object> checkCardParams = new Hashtable<String, Object>();
        String deviceKeyVal = PrefsUtil.getInstance().getString("device_file", context, "device_key");
        // The stored value must be exactly 144 characters, three keys of 48 each. A missing or
        // wrong-length value only shows a toast, so no read starts and no callback reaches the
        // caller.
        if (TextUtils.isEmpty(deviceKeyVal) || deviceKeyVal.length() != 144) {
            Toast.makeText(context, "操作失败，请重新连接设备.", Toast.LENGTH_LONG).show();
        } else {
            // Worked split of a 144-character value: characters 0 to 47 give the PIN key, 48 to 95
            // the MAC key, and 96 to 143 the data key, so each key is 48 long.
            String encPinKey = deviceKeyVal.substring(0, 48);
            String encMacKey = deviceKeyVal.substring(48, 96);
            String encDataKey = deviceKeyVal.substring(96);
            // Given the length check above, each of these three prints 48.
            System.out.println(encPinKey.length());
            System.out.println(encMacKey.length());
            System.out.println(encDataKey.length());
            checkCardParams.put("encPinKey", deviceKeyVal.substring(0, 48));
            checkCardParams.put("encMacKey", deviceKeyVal.substring(48, 96));
            checkCardParams.put("encDataKey", deviceKeyVal.substring(96));
            // The amount goes to the device together with the keys; the EMV path asks for it again
            // later through onRequestSetAmount.
            checkCardParams.put("amount", amount);
            // Returns at once. The device reports its wait mode through onWaitingForCard and the
            // read outcome through onReturnCheckCardResult.
            padController.checkCard(checkCardParams);
        }

    }

    private void handleStrings(String[] methodArr) {
    }

    private void transact(int index, int emvOption, String amount, String key, int timeoutSec) {
    }

    /**
     * 初始化sdk
     *
     * @param statusHandler
     * @param displayHandler
     * @param fileCallbackListener
     */
    public void init(final String deviceName, final Context context, final Handler statusHandler, final Handler displayHandler, final FileCallbackListener fileCallbackListener) {
        // Handlers and context are replaced on every call, so messages go to the handlers passed
        // most recently.
        this.statusHandler = statusHandler;
        this.displayHandler = displayHandler;
        this.context = context;
        // The controller and listener are made only on the first call. Later calls keep the
        // controller that was created with the first context.
        if (null == padController) {
            listener = new WisePadEventListener();
            padController = WisePadController.getInstance(context, listener);
        }
    }

    public void close() {
        if (padController != null) {
            // The stop call is chosen from the link the controller reports as current, and any
            // other mode leaves the link alone. The stored callback and handlers stay set after
            // closing.
            WisePadController.ConnectionMode connectionMode = padController.getConnectionMode();
            if (connectionMode == WisePadController.ConnectionMode.BLUETOOTH_2) { // Bluetooth 2.0
                padController.stopBTv2();
            } else if (connectionMode == WisePadController.ConnectionMode.BLUETOOTH_4) { // Bluetooth Smart/4.0
                padController.disconnectBTv4();
            } else if (connectionMode == WisePadController.ConnectionMode.AUDIO) { // Audio
                padController.stopAudio();
            }
        }
    }

    /**
     * 事件监听
     */
    class WisePadEventListener implements WisePadControllerListener {

        /**
         * Controller events arrive on these methods. Many are empty or only log; the ones that
         * report use the handlers and the stored callback, so init and then open or execute must
         * have run.
         */
        @Override
        public void onAudioDeviceNotFound() {

        }

        @Override
        public void onBTv2Connected(BluetoothDevice device) {
            // Reports a finished classic Bluetooth connection with the same 1504 success code used
            // for Bluetooth Smart.
            callback.callBack(DeviceConstants.WISEPAD_CODE_1504, "success");
        }

        @Override
        public void onBTv2Detected() {
            AppLogger.getInstance().log("onBTv2Detected ");
        }

        @Override
        public void onBTv2DeviceListRefresh(List<BluetoothDevice> arg0) {

        }

        @Override
        public void onBTv2DeviceNotFound() {

        }

        @Override
        public void onBTv2Disconnected() {
            AppLogger.getInstance().log("onBTv2Disconnected ");
        }

        @Override
        public void onBTv2ScanStopped() {
            AppLogger.getInstance().log("onBTv2ScanStopped ");
        }

        @Override
        public void onBTv2ScanTimeout() {
            AppLogger.getInstance().log("onBTv2ScanTimeout ");
        }

        @Override
        public void onBTv4Connected() {
            // Sends the same 1504 code as the classic Bluetooth case, so the caller cannot tell
            // the two links apart by the code.
            callback.callBack(DeviceConstants.WISEPAD_CODE_1504, "success");
        }

        @Override
        public void onBTv4DeviceListRefresh(List<BluetoothDevice> arg0) {

        }

        @Override
        public void onBTv4Disconnected() {
            AppLogger.getInstance().log("onBTv4Disconnected ");
        }

        @Override
        public void onBTv4ScanStopped() {
            AppLogger.getInstance().log("onBTv4ScanStopped ");
        }

        @Override
        public void onBTv4ScanTimeout() {
            AppLogger.getInstance().log("onBTv4ScanTimeout ");
        }

        @Override
        public void onBatteryLow(BatteryStatus batteryStatus) {
            //电量不足
            if (batteryStatus == BatteryStatus.LOW) {
                // Only LOW and CRITICALLY_LOW report; any other battery status is ignored. Both
                // send what=3 and the 1510 code, which is the same code the errors use.
                if (statusHandler != null)
                    statusHandler.sendMessage(statusHandler.obtainMessage(3, "设备电量不足，请及时充电"));
                callback.callBack(DeviceConstants.WISEPAD_CODE_1510, "设备电量不足，请及时充电");
            } else if (batteryStatus == BatteryStatus.CRITICALLY_LOW) {
                //电量严重不足
                if (statusHandler != null)
                    statusHandler.sendMessage(statusHandler.obtainMessage(3, "设备电量严重不足"));
                callback.callBack(DeviceConstants.WISEPAD_CODE_1510, "设备电量严重不足");
            }
        }

        @Override
        public void onDevicePlugged() {

        }

        @Override
        public void onDeviceUnplugged() {

        }

        @Override
        public void onError(Error errorState) {
            // This default text is kept for any Error value not matched below, so an unlisted
            // error still gets reported.
            String errorMsg = "设备错误";
            // Each matched Error only picks its localized string resource. The chain has no other
            // side effect, and a value matched by none keeps the default text.
            if (errorState == Error.CMD_NOT_AVAILABLE) {
                errorMsg = context.getResources().getString(R.string.command_not_available);
            } else if (errorState == Error.TIMEOUT) {
                errorMsg = context.getResources().getString(R.string.device_no_response);
            } else if (errorState == Error.DEVICE_RESET) {
                errorMsg = context.getResources().getString(R.string.device_reset);
            } else if (errorState == Error.UNKNOWN) {
                errorMsg = context.getResources().getString(R.string.unknown_error);
            } else if (errorState == Error.DEVICE_BUSY) {
                errorMsg = context.getResources().getString(R.string.device_busy);
            } else if (errorState == Error.INPUT_OUT_OF_RANGE) {
                errorMsg = context.getResources().getString(R.string.out_of_range);
            } else if (errorState == Error.INPUT_INVALID_FORMAT) {
                errorMsg = context.getResources().getString(R.string.invalid_format);
            } else if (errorState == Error.INPUT_ZERO_VALUES) {
                errorMsg = context.getResources().getString(R.string.zero_values);
            } else if (errorState == Error.INPUT_INVALID) {
                errorMsg = context.getResources().getString(R.string.input_invalid);
            } else if (errorState == Error.CASHBACK_NOT_SUPPORTED) {
                errorMsg = context.getResources().getString(R.string.cashback_not_supported);
            } else if (errorState == Error.CRC_ERROR) {
                errorMsg = context.getResources().getString(R.string.crc_error);
            } else if (errorState == Error.COMM_ERROR) {
                errorMsg = context.getResources().getString(R.string.comm_error);
            } else if (errorState == Error.FAIL_TO_START_BTV2) {
                errorMsg = context.getResources().getString(R.string.fail_to_start_bluetooth_v2);
            } else if (errorState == Error.FAIL_TO_START_BTV4) {
                errorMsg = context.getResources().getString(R.string.fail_to_start_bluetooth_v4);
            } else if (errorState == Error.FAIL_TO_START_AUDIO) {
                errorMsg = context.getResources().getString(R.string.fail_to_start_audio);
            } else if (errorState == Error.INVALID_FUNCTION_IN_CURRENT_MODE) {
                errorMsg = context.getResources().getString(R.string.invalid_function);
            } else if (errorState == Error.COMM_LINK_UNINITIALIZED) {
                errorMsg = context.getResources().getString(R.string.comm_link_uninitialized);
            } else if (errorState == Error.BTV2_ALREADY_STARTED) {
                errorMsg = context.getResources().getString(R.string.bluetooth_2_already_started);
            } else if (errorState == Error.BTV4_ALREADY_STARTED) {
                errorMsg = context.getResources().getString(R.string.bluetooth_4_already_started);
            } else if (errorState == Error.BTV4_NOT_SUPPORTED) {
                errorMsg = context.getResources().getString(R.string.bluetooth_4_not_supported);
            }
            // Every error, matched or not, ends with a what=3 status message and the 1510 failure
            // code carrying the chosen text.
            if (statusHandler != null)
                statusHandler.sendMessage(statusHandler.obtainMessage(3, errorMsg));
            callback.callBack(DeviceConstants.WISEPAD_CODE_1510, errorMsg);
        }

        @Override
        public void onPrinterOperationEnd() {

        }

        @Override
        public void onRequestAdviceProcess(String advice) {
            AppLogger.getInstance().log(" onRequestAdviceProcess ");
        }

        @Override
        public void onRequestCheckServerConnectivity() {
            AppLogger.getInstance().log("  >>>>>>>>>>>>>>>>>>>>>onRequestCheckServerConnectivity ");
        }

        @Override
        public void onRequestClearDisplay() {
        }

        @Override
        public void onRequestDisplayText(DisplayText displayText) {
            // Whatever text the device asks to show, the display gets the same fixed reading
            // message; the requested text only goes to the log.
            if (displayHandler != null)
                displayHandler.sendMessage(displayHandler.obtainMessage(2, "读取中..."));
            AppLogger.getInstance().log("onRequestDisplayText displayText=" + displayText.toString());
        }

        @Override
        public void onRequestFinalConfirm() {
            // Confirms at once with true, so the device goes on without asking the user.
            padController.sendFinalConfirmResult(true);
        }

        @Override
        public void onRequestInsertCard() {
            AppLogger.getInstance().log(" onRequestInsertCard ");
        }

        @Override
        public void onRequestOnlineProcess(String tlv) {
            // Decodes the online-request TLV into a table of tags to values. Only the sorted tag
            // names, not their values, go into the log text.
            Hashtable<String, String> decodeData = WisePadController.decodeTlv(tlv);
            Object[] set = decodeData.keySet().toArray();
            Arrays.sort(set);
            String content = "";
            for (Object key : set) {
                String value = decodeData.get(key);
                content += key + "\n";
            }
            AppLogger.getInstance().log("ICcard交易完成 onRequestOnlineProcess content=" + content);
            // The fixed response string is sent back before the fields are read; the map below is
            // built from the local decoded table.
            padController.sendOnlineProcessResult("8A023030");
            String Return_PSAMTrackTwo = decodeData.get("encTrack2Eq");
            String encPan = decodeData.get("encPAN");
            String randomNumber = decodeData.get("encTrack2EqRandomNumber");
            String icMsg = decodeData.get("encOnlineMessage");
            // Tag 5F34 gets one leading zero when present, and an absent tag gives an empty
            // string. For example, "1" becomes "01" and the length-two check below makes it "001",
            // while "01" becomes "001" and stays that way. An absent tag stays empty because its
            // length is 0.
            String seq = decodeData.get("5F34") == null ? "" : "0" + decodeData.get("5F34");
            String deviceName = decodeData.get("99");
            String maskedPan = decodeData.get("maskedPAN");
            // onlineMessageKsn must be present and at least 16 characters long, or this line
            // throws. Its first 16 characters are used as both the PSAM number and the terminal
            // serial number.
            String Return_TerSerialNo = decodeData.get("onlineMessageKsn").substring(0, 16);
            // A new map replaces any earlier result. Unlike the magnetic path it has no time
            // entry, and it is not delivered here; the PIN or transaction result callbacks add to
            // it and send it.
            resultMap = new HashMap<>();
            resultMap.put("Return_CardNo", maskedPan);
            resultMap.put("Return_PSAMNo", Return_TerSerialNo);
            resultMap.put("Return_PSAMTrackTwo", Return_PSAMTrackTwo);
            resultMap.put("Return_TerSerialNo", Return_TerSerialNo);
            resultMap.put("Parameter_Random", randomNumber);
            resultMap.put("Parameter_icMsg", icMsg);
            if (seq.length() == 2)
                seq = "0" + seq;
            resultMap.put("Parameter_seq", seq);
            // This chip path stores "Yes", while the magnetic branches store "No", so the receiver
            // can tell which path filled the map.
            resultMap.put("isICcard", "Yes");
        }

        @Override
        public void onRequestPinEntry(PinEntrySource pinEntrySource) {
            AppLogger.getInstance().log("  >>>>>>>>>>>>>>>>>>>>>onRequestPinEntry ");
            // A PIN requested from the phone is cancelled after showing a wait message, so no
            // phone PIN is taken. A keypad request gets no call here.
            if (pinEntrySource.equals(PinEntrySource.PHONE) == true) {
                if (displayHandler != null)
                    displayHandler.sendMessage(displayHandler.obtainMessage(2, "马上就好.."));
                padController.cancelPinEntry();
            } else if (pinEntrySource.equals(PinEntrySource.KEYPAD) == true) {

            }
        }

        @Override
        public void onRequestPrinterData(int index, boolean isEnd) {
        }

        @Override
        public void onRequestReferProcess(String referenceNo) {
            AppLogger.getInstance().log("onRequestReferProcess pan=" + referenceNo);
        }

        @Override
        public void onRequestSelectApplication(ArrayList<String> appList) {
            AppLogger.getInstance().log("  >>>>>>>>>>>>>>>>>>>>>onRequestSelectApplication ");
        }

        @Override
        public void onRequestSetAmount() {
            // Sends the amount stored by execute with no cashback, currency code 156 and a goods
            // transaction. If execute never set an amount, null is passed.
            String cashbackAmount = "";
            String currencyCode = "156";
            TransactionType transactionType = TransactionType.GOODS;
            padController.setAmount(WisePadManager.this.amount, cashbackAmount, currencyCode, transactionType, null);
        }

        @Override
        public void onRequestTerminalTime() {
            // Formats the current time as yyMMddHHmmss, which is twelve digits with a two-digit
            // year, in the device's default time zone.
            String terminalTime = new SimpleDateFormat("yyMMddHHmmss").format(Calendar.getInstance().getTime());
            padController.sendTerminalTime(terminalTime);
        }

        @Override
        public void onRequestVerifyID(String verifyIDReportString) {
            AppLogger.getInstance().log(" >>>>>>>>>>>>>>>>>>>>> onRequestVerifyID ");
        }

        @Override
        public void onReturnAmount(Hashtable<String, String> result) {

        }

        @Override
        public void onReturnAmountConfirmResult(boolean isSuccess) {
            AppLogger.getInstance().log(" onReturnAmountConfirmResult isSuccess=" + isSuccess);
        }

        @Override
        public void onReturnBatchData(String tlv) {
            // Logs the sorted tag names of the batch TLV under the batch label; nothing from it is
            // sent to the handlers or the callback.
            String content = context.getResources().getString(R.string.batch_data) + "\n";
            Hashtable<String, String> decodeData = WisePadController.decodeTlv(tlv);
            Object[] set = decodeData.keySet().toArray();
            Arrays.sort(set);
            for (Object key : set) {
                String value = decodeData.get(key);
                content += key + "\n";
            }
            AppLogger.getInstance().log("ICcard交易完成 onReturnBatchData content=" + content);
            String Return_PSAMTrackTwo = decodeData.get("encTrack2Eq");
            String encPan = decodeData.get("encPAN");
            String randomNumber = decodeData.get("encTrack2EqRandomNumber");
            String icMsg = decodeData.get("encBatchMessage");
            String seq = decodeData.get("5F34") == null ? "" : "0" + decodeData.get("5F34");
            String deviceName = decodeData.get("99");
            String maskedPan = decodeData.get("maskedPAN");
            // batchKsn must be present and at least 16 characters long, or this line throws.
            String Return_TerSerialNo = decodeData.get("batchKsn").substring(0, 16);
        }

        @Override
        public void onReturnCancelCheckCardResult(boolean isSuccess) {
            AppLogger.getInstance().log("onReturnCancelCheckCardResult isSuccess=" + isSuccess);
            // Reports the cancel text with code 1510 whether isSuccess is true or false.
            if (statusHandler != null)
                statusHandler.sendMessage(statusHandler.obtainMessage(3, "用户取消操作"));
            callback.callBack(DeviceConstants.WISEPAD_CODE_1510, "用户取消操作");
        }

        @Override
        public void onReturnCheckCardResult(CheckCardResult checkCardResult, Hashtable<String, String> decodeData) {
            // Each outcome does one of three things: it reports a failure text (what=3 and code
            // 1510), starts the next device step, or only logs. TAP_CARD_DETECTED and any value
            // not listed report nothing.
            if (checkCardResult == CheckCardResult.NONE) {
                if (statusHandler != null)
                    statusHandler.sendMessage(statusHandler.obtainMessage(3, "未检测到卡"));
                callback.callBack(DeviceConstants.WISEPAD_CODE_1510, "未检测到卡");
            } else if (checkCardResult == CheckCardResult.ICC) {
                // Marks the chip path, then starts EMV with the START option and swipe-or-insert
                // mode. The device then asks for the amount, the time and online processing
                // through the request callbacks.
                iccInProgress = true;
                Hashtable<String, Object> emvParam = new Hashtable<String, Object>();
                emvParam.put("emvOption", EmvOption.START);
                emvParam.put("checkCardMode", CheckCardMode.SWIPE_OR_INSERT);
                padController.startEmv(emvParam);
            } else if (checkCardResult == CheckCardResult.NOT_ICC) {
                if (statusHandler != null)
                    statusHandler.sendMessage(statusHandler.obtainMessage(3, "不是正确的IC卡"));
                callback.callBack(DeviceConstants.WISEPAD_CODE_1510, "不是正确的IC卡");
            } else if (checkCardResult == CheckCardResult.BAD_SWIPE) {
                if (statusHandler != null)
                    statusHandler.sendMessage(statusHandler.obtainMessage(3, "刷卡不良好"));
                callback.callBack(DeviceConstants.WISEPAD_CODE_1510, "刷卡不良好");
            } else if (checkCardResult == CheckCardResult.MCR) {
                // Marks the magnetic path, so that a bypassed PIN still delivers the result.
                iccInProgress = false;
                String formatID = decodeData.get("formatID");
                String maskedPAN = decodeData.get("maskedPAN");
                String pan = decodeData.get("PAN");
                String expiryDate = decodeData.get("expiryDate");
                String cardholderName = decodeData.get("cardholderName");
                String ksn = decodeData.get("ksn");
                String serviceCode = decodeData.get("serviceCode");
                String track1Length = decodeData.get("track1Length");
                String track2Length = decodeData.get("track2Length");
                String track3Length = decodeData.get("track3Length");
                String encTracks = decodeData.get("encTracks");
                String encTrack1 = decodeData.get("encTrack1");
                String encTrack2 = decodeData.get("encTrack2");
                String encTrack3 = decodeData.get("encTrack3");
                String track1Status = decodeData.get("track1Status");
                String track2Status = decodeData.get("track2Status");
                String track3Status = decodeData.get("track3Status");
                String partialTrack = decodeData.get("partialTrack");
                String productType = decodeData.get("productType");
                String finalMessage = decodeData.get("finalMessage");
                String randomNumber = decodeData.get("randomNumber");
                String encWorkingKey = decodeData.get("encWorkingKey");

                // Builds a fresh map per read: the full PAN, the same ksn as PSAM number and
                // terminal serial, the three encrypted tracks, the random number, the read time,
                // and isICcard set to "No". Keys missing from decodeData are stored as null.
                resultMap = new HashMap<>();
                timestamp = TimeUtil.getCurrentTime();
                resultMap.put("Return_CardNo", pan);
                resultMap.put("Return_PSAMNo", ksn);
                resultMap.put("Return_PSAMTrackOne", encTrack1);
                resultMap.put("Return_PSAMTrackTwo", encTrack2);
                resultMap.put("Return_PSAMTrackThree", encTrack3);
                resultMap.put("Return_TerSerialNo", ksn);
                resultMap.put("Parameter_Random", randomNumber);
                resultMap.put("time", timestamp);
                resultMap.put("isICcard", "No");
                String mag1 = "";
                // The log text shows the masked PAN, while the full PAN goes only into the map.
                mag1 += "刷卡返回的数据 " + formatID + "\n";
                mag1 += " 卡号:" + maskedPAN + "\n";
                mag1 += " ksn" + ksn + "\n";
                mag1 += "service_code  " + serviceCode + "\n";
                mag1 += " track_1_length " + track1Length + "\n";
                mag1 += "track_2_length " + track2Length + "\n";
                mag1 += "track_3_length " + track3Length + "\n";
                mag1 += "track_1_status " + track1Status + "\n";
                mag1 += "track_2_status " + track2Status + "\n";
                mag1 += "track_3_status " + track3Status + "\n";
                mag1 += "partial_track " + partialTrack + "\n";
                mag1 += "product_type " + productType + "\n";
                mag1 += "final_message " + finalMessage + "\n";
                mag1 += "random_number " + randomNumber + "\n";
                mag1 += "encrypted_working_key " + encWorkingKey + "\n";
                AppLogger.getInstance().log(mag1);
                Hashtable<String, Object> pinParams = new Hashtable<String, Object>();
                // 60 * 2 gives a 120-second PIN timeout. The map built above is completed and
                // delivered in onReturnPinEntryResult.
                int pinEntryTimeoutSeconds = 60 * 2; // 秒
                pinParams.put("pinEntryTimeout", pinEntryTimeoutSeconds);
                padController.startPinEntry(pinParams);
            } else if (checkCardResult == CheckCardResult.NO_RESPONSE) {
                if (statusHandler != null)
                    statusHandler.sendMessage(statusHandler.obtainMessage(3, "刷卡或插卡不正常\n请重试"));
                callback.callBack(DeviceConstants.WISEPAD_CODE_1510, "刷卡或插卡不正常\n请重试");
            } else if (checkCardResult == CheckCardResult.TRACK2_ONLY) {
                // Handled exactly like MCR, with the same fields, map keys, log layout and PIN
                // entry, so a change to one branch should be made to both.
                iccInProgress = false;
                String formatID = decodeData.get("formatID");// formatID
                String maskedPAN = decodeData.get("maskedPAN");// maskedPAN
                String pan = decodeData.get("PAN");// PAN
                String expiryDate = decodeData.get("expiryDate");// expiryDate
                String cardholderName = decodeData.get("cardholderName");// cardholderName
                String ksn = decodeData.get("ksn");// ksn
                String serviceCode = decodeData.get("serviceCode");// serviceCode
                String track1Length = decodeData.get("track1Length");// track1Length
                String track2Length = decodeData.get("track2Length");// track2Length
                String track3Length = decodeData.get("track3Length");// track3Length
                String encTracks = decodeData.get("encTracks");// encTracks
                String encTrack1 = decodeData.get("encTrack1");// encTrack1
                String encTrack2 = decodeData.get("encTrack2"); // encTrack2
                String encTrack3 = decodeData.get("encTrack3");// encTrack3
                String track1Status = decodeData.get("track1Status");// track1Status
                String track2Status = decodeData.get("track2Status");// track2Status
                String track3Status = decodeData.get("track3Status");// track3Status
                String partialTrack = decodeData.get("partialTrack");// partialTrack
                String productType = decodeData.get("productType");// productType
                String finalMessage = decodeData.get("finalMessage");// finalMessage
                String randomNumber = decodeData.get("randomNumber");// randomNumber
                String encWorkingKey = decodeData.get("encWorkingKey");// encWorkingKey
                resultMap = new HashMap<>();
                timestamp = TimeUtil.getCurrentTime();
                resultMap.put("Return_CardNo", pan);
                resultMap.put("Return_PSAMNo", ksn);
                resultMap.put("Return_PSAMTrackOne", encTrack1);
                resultMap.put("Return_PSAMTrackTwo", encTrack2);
                resultMap.put("Return_PSAMTrackThree", encTrack3);
                resultMap.put("Return_TerSerialNo", ksn);
                resultMap.put("Parameter_Random", randomNumber);
                resultMap.put("time", timestamp);
                resultMap.put("isICcard", "No");
                String track2Only = "";
                track2Only += "刷卡返回的数据 " + formatID + "\n";
                track2Only += " 卡号:" + maskedPAN + "\n";
                track2Only += " ksn" + ksn + "\n";
                track2Only += "service_code  " + serviceCode + "\n";
                track2Only += " track_1_length " + track1Length + "\n";
                track2Only += "track_2_length " + track2Length + "\n";
                track2Only += "track_3_length " + track3Length + "\n";
                track2Only += "track_1_status " + track1Status + "\n";
                track2Only += "track_2_status " + track2Status + "\n";
                track2Only += "track_3_status " + track3Status + "\n";
                track2Only += "partial_track " + partialTrack + "\n";
                track2Only += "product_type " + productType + "\n";
                track2Only += "final_message " + finalMessage + "\n";
                track2Only += "random_number " + randomNumber + "\n";
                track2Only += "encrypted_working_key " + encWorkingKey + "\n";
                AppLogger.getInstance().log(track2Only);
                Hashtable<String, Object> pinParams = new Hashtable<String, Object>();
                int pinEntryTimeoutSeconds = 60 * 2; // 秒
                pinParams.put("pinEntryTimeout", pinEntryTimeoutSeconds);
                padController.startPinEntry(pinParams);
            } else if (checkCardResult == CheckCardResult.USE_ICC_CARD) {
                if (statusHandler != null)
                    statusHandler.sendMessage(statusHandler.obtainMessage(3, "请使用IC卡"));
                callback.callBack(DeviceConstants.WISEPAD_CODE_1510, "请使用IC卡");
            } else if (checkCardResult == CheckCardResult.TAP_CARD_DETECTED) {
                AppLogger.getInstance().log("检测到拍卡");
            }
        }

        @Override
        public void onReturnDeviceInfo(Hashtable<String, String> data) {
            String isSupportedTrack1 = data.get("isSupportedTrack1"); // ("Y" or "N")
            String isSupportedTrack2 = data.get("isSupportedTrack2"); // ("Y" or "N")
            String isSupportedTrack3 = data.get("isSupportedTrack3"); // ("Y" or "N")
            String bootloaderVersion = data.get("bootloaderVersion");
            String firmwareVersion = data.get("firmwareVersion");
            String isUsbConnected = data.get("isUsbConnected"); // ("Y" or "N")
            String isCharging = data.get("isCharging"); // ("Y" or "N")
            String batteryLevel = data.get("batteryLevel");
            String batteryPercentage = data.get("batteryPercentage");
            String hardwareVersion = data.get("hardwareVersion");
            String productID = data.get("productId");
            String pinKsn = data.get("pinKsn");
            String emvKsn = data.get("emvKsn");
            String trackksn = data.get("trackKsn");
            String csn = data.get("csn");
            // Keeps at most the first 16 characters: a 20-character csn is cut to 16, and a
            // 12-character one is kept whole. A missing csn throws here before anything is
            // reported.
            if (csn.length() > 16)
                csn = csn.substring(0, 16);
            String vendorID = data.get("vendorID");
            String terminalSettingVersion = data.get("terminalSettingVersion");
            String deviceSettingVersion = data.get("deviceSettingVersion");
            String formatID = data.get("formatID");
            AppLogger.getInstance().log(" 3.2 获取返回设备信息 csn " + csn + " --- \nbatteryLevel=" + batteryLevel);
            // Reports success with what=2 and delivers only the csn, possibly shortened, with code
            // 1505. Of the other fields, only the battery level reaches the log.
            if (statusHandler != null)
                statusHandler.sendMessage(statusHandler.obtainMessage(2, "success"));
            callback.callBack(DeviceConstants.WISEPAD_CODE_1505, csn);
        }

        @Override
        public void onReturnDisableInputAmountResult(boolean isSuccess) {

        }

        @Override
        public void onReturnEmvCardBalance(boolean isSuccess, String result) {

        }

        @Override
        public void onReturnEmvCardDataResult(boolean isSuccess, String emvCardData) {

        }

        @Override
        public void onReturnEmvCardNumber(String result) {

        }

        @Override
        public void onReturnEmvLoadLog(String[] result) {

        }

        @Override
        public void onReturnEmvTransactionLog(String[] result) {

        }

        @Override
        public void onReturnEnableInputAmountResult(boolean isSuccess) {

        }

        @Override
        public void onReturnEncryptDataResult(boolean isSuccess, Hashtable<String, String> encryptedData) {

        }

        @Override
        public void onReturnInjectSessionKeyResult(boolean isSuccess) {
            AppLogger.getInstance().log(" >>>>>>>>>>>>>>>>>>>>>onReturnInjectSessionKeyResult ");
        }

        @Override
        public void onReturnMagStripeCardNumber(CheckCardResult magStripeCardNumberCheckCardResult, String result) {

        }

        @Override
        public void onReturnPhoneNumber(PhoneEntryResult result, String phoneNumber) {

        }

        @Override
        public void onReturnPinEntryResult(PinEntryResult pinEntryResult, Hashtable<String, String> decodeData) {
            // The encrypted PIN block and random number are what reach the map; ksn and the result
            // go only to the log.
            String epb = decodeData.get("epb");// encrypted pin block
            String ksn = decodeData.get("ksn");// ksn
            String randomNumber = decodeData.get("randomNumber");// randomNumber
            String encWorkingKey = decodeData.get("encWorkingKey");// encWorkingKey
            AppLogger.getInstance().log("onReturnPinEntryResult content=" + "randomNumber=" + randomNumber + "ksn---> " + ksn + " encWorkingKey --> " + "pinEntryResult---> " + pinEntryResult);
            // Adds the PIN fields to the map left by the earlier card read, so resultMap must
            // already exist. ENTERED also sets deviceName before delivering the map with code
            // 1506.
            if (pinEntryResult == PinEntryResult.ENTERED) {
                resultMap.put("Return_PSAMPIN", epb);
                resultMap.put("Parameter_Pin_Random", randomNumber);
                if (statusHandler != null)
                    statusHandler.sendMessage(statusHandler.obtainMessage(2, "success"));
                resultMap.put("deviceName", "BBPOS_WISEPAD_DEVICE");
                callback.callBack(DeviceConstants.WISEPAD_CODE_1506, resultMap);
            } else if (pinEntryResult == PinEntryResult.BYPASS) {
                // On a bypass, only the magnetic path delivers now, and without a deviceName
                // entry. On the chip path nothing is sent here, and the outcome is left to the
                // transaction result.
                if (!iccInProgress) {
                    resultMap.put("Return_PSAMPIN", epb);
                    resultMap.put("Parameter_Pin_Random", randomNumber);
                    if (statusHandler != null)
                        statusHandler.sendMessage(statusHandler.obtainMessage(2, "success"));
                    callback.callBack(DeviceConstants.WISEPAD_CODE_1506, resultMap);
                }
            } else if (pinEntryResult == PinEntryResult.CANCEL) {
                // Cancel, timeout, key error, no PIN and any other result each send a what=3 text
                // and code 1510, and resultMap is left unchanged.
                if (statusHandler != null)
                    statusHandler.sendMessage(statusHandler.obtainMessage(3, "取消密码"));
                callback.callBack(DeviceConstants.WISEPAD_CODE_1510, "取消密码");
            } else if (pinEntryResult == PinEntryResult.TIMEOUT) {
                if (statusHandler != null)
                    statusHandler.sendMessage(statusHandler.obtainMessage(3, "输入密码超时"));
                callback.callBack(DeviceConstants.WISEPAD_CODE_1510, "输入密码超时");
            } else if (pinEntryResult == PinEntryResult.KEY_ERROR) {
                if (statusHandler != null)
                    statusHandler.sendMessage(statusHandler.obtainMessage(3, "输入错误"));
                callback.callBack(DeviceConstants.WISEPAD_CODE_1510, "输入错误");
            } else if (pinEntryResult == PinEntryResult.NO_PIN) {
                if (statusHandler != null)
                    statusHandler.sendMessage(statusHandler.obtainMessage(3, "无密码"));
                callback.callBack(DeviceConstants.WISEPAD_CODE_1510, "无密码");
            } else {
                AppLogger.getInstance().log("onReturnPinEntryResult else 操作");
                if (statusHandler != null)
                    statusHandler.sendMessage(statusHandler.obtainMessage(3, "异常操作"));
                callback.callBack(DeviceConstants.WISEPAD_CODE_1510, "异常操作");
            }
        }

        @Override
        public void onReturnPrinterResult(PrinterResult printerResult) {

        }

        @Override
        public void onReturnReadTerminalSettingResult(TerminalSettingStatus terminalSettingStatus, String result) {

        }

        @Override
        public void onReturnReversalData(String tlv) {
            AppLogger.getInstance().log(" onReturnReversalData ");
        }

        @Override
        public void onReturnStartEmvResult(StartEmvResult startEmvResult, String ksn) {
            // Only logs the result and the ksn; a failed start sends no status message or callback
            // from here.
            if (startEmvResult == StartEmvResult.SUCCESS) {
                AppLogger.getInstance().log("onReturnStartEmvResult if ksn=" + ksn);
            } else {
                AppLogger.getInstance().log("onReturnStartEmvResult else ksn=" + ksn);
            }
        }

        @Override
        public void onReturnTransactionLog(String tlv) {
            AppLogger.getInstance().log(" onReturnTransactionLog ");
        }

        @Override
        public void onReturnTransactionResult(TransactionResult transactionResult) {
            // This overload only logs; the overload with the decoded data is the one that reports
            // to the caller.
            AppLogger.getInstance().log(" onReturnTransactionResult ");
        }

        @Override
        public void onReturnTransactionResult(TransactionResult transactionResult, Hashtable<String, String> decodeData) {
            AppLogger.getInstance().log("onReturnTransactionResult TransactionResult transactionResult, Hashtable<String, String> data");
            String errorMsg = "";
            // Approval adds deviceName and delivers with code 1506 the map most recently built,
            // normally by onRequestOnlineProcess, so resultMap must already exist.
            if (transactionResult == TransactionResult.APPROVED) {
                if (statusHandler != null)
                    statusHandler.sendMessage(statusHandler.obtainMessage(2, "success"));
                resultMap.put("deviceName", "BBPOS_WISEPAD_DEVICE");
                callback.callBack(DeviceConstants.WISEPAD_CODE_1506, resultMap);
            } else {
                // Each listed result appends its resource text to the empty errorMsg. An unlisted
                // result leaves it empty, and code 1510 is then sent with an empty message.
                if (transactionResult == TransactionResult.TERMINATED) {
                    errorMsg += context.getString(R.string.transaction_terminated);
                } else if (transactionResult == TransactionResult.DECLINED) {
                    errorMsg += context.getString(R.string.transaction_declined);
                } else if (transactionResult == TransactionResult.CANCEL) {
                    errorMsg += context.getString(R.string.transaction_cancel);
                } else if (transactionResult == TransactionResult.CAPK_FAIL) {
                    errorMsg += context.getString(R.string.transaction_capk_fail);
                } else if (transactionResult == TransactionResult.NOT_ICC) {
                    errorMsg += context.getString(R.string.transaction_not_icc);
                } else if (transactionResult == TransactionResult.SELECT_APP_FAIL) {
                    errorMsg += context.getString(R.string.transaction_app_fail);
                } else if (transactionResult == TransactionResult.DEVICE_ERROR) {
                    errorMsg += context.getString(R.string.transaction_device_error);
                } else if (transactionResult == TransactionResult.APPLICATION_BLOCKED) {
                    errorMsg += context.getString(R.string.transaction_application_blocked);
                } else if (transactionResult == TransactionResult.ICC_CARD_REMOVED) {
                    errorMsg += context.getString(R.string.transaction_icc_card_removed);
                } else if (transactionResult == TransactionResult.CARD_BLOCKED) {
                    errorMsg += context.getString(R.string.transaction_card_blocked);
                } else if (transactionResult == TransactionResult.CARD_NOT_SUPPORTED) {
                    errorMsg += context.getString(R.string.transaction_card_not_supported);
                } else if (transactionResult == TransactionResult.CONDITION_NOT_SATISFIED) {
                    errorMsg += context.getString(R.string.transaction_condition_not_satisfied);
                } else if (transactionResult == TransactionResult.INVALID_ICC_DATA) {
                    errorMsg += context.getString(R.string.transaction_invalid_icc_data);
                } else if (transactionResult == TransactionResult.MISSING_MANDATORY_DATA) {
                    errorMsg += context.getString(R.string.transaction_missing_mandatory_data);
                } else if (transactionResult == TransactionResult.NO_EMV_APPS) {
                    errorMsg += context.getString(R.string.transaction_no_emv_apps);
                }
                if (statusHandler != null)
                    statusHandler.sendMessage(statusHandler.obtainMessage(3, errorMsg));
                callback.callBack(DeviceConstants.WISEPAD_CODE_1510, errorMsg);
                String receiptData = decodeData.get("receiptData");
                if (receiptData != null) {
                }
            }
        }

        @Override
        public void onReturnUpdateTerminalSettingResult(TerminalSettingStatus terminalSettingStatus) {

        }

        @Override
        public void onReturnViposBatchExchangeApduResult(Hashtable<Integer, String> batchData) {
            Object[] set = batchData.keySet().toArray();
            Arrays.sort(set);
        }

        @Override
        public void onReturnViposExchangeApduResult(String result) {

        }

        @Override
        public void onWaitingForCard(CheckCardMode checkCardMode) {
            // Maps the device's wait mode to a what=2 prompt on the display handler; any other
            // mode posts nothing.
            switch (checkCardMode) {
                case INSERT:
                    if (displayHandler != null)
                        displayHandler.sendMessage(displayHandler.obtainMessage(2, "请插卡.."));
                    break;
                case SWIPE:
                    if (displayHandler != null)
                        displayHandler.sendMessage(displayHandler.obtainMessage(2, "请刷卡.."));
                    break;
                case SWIPE_OR_INSERT:
                    if (displayHandler != null)
                        displayHandler.sendMessage(displayHandler.obtainMessage(2, "请插卡或刷卡.."));
                    break;
                default:
                    break;
            }
        }
    }
}
