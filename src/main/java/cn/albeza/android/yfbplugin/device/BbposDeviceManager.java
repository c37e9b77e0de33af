/*
 * Drives an audio-jack card reader through the library's EmvSwipeController and turns its
 * asynchronous events into handler messages and callbacks. One shared manager object holds the
 * controller, handlers, callback and result map, so callers bind them with bindCallbacks before
 * starting anything. startGetKsn, startSwipe and startAutoConfig each run initDevice, which starts
 * audio and reloads settings saved by an earlier auto configuration, and then start a thread that
 * waits two seconds before issuing one reader command. SwipeEventListener receives the reader's
 * answers. It reports progress text to uiHandler, success (message 2), errors (message 3) and the
 * csn (message 6) to resultHandler, and passes the csn (code 993) or the filled resultMap (code
 * 994) to resultCallback. release stops audio and drops the controller, so the next start builds
 * it again.
 */
package cn.albeza.android.yfbplugin.device;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Environment;
import android.os.Handler;
import android.text.TextUtils;

import cn.albeza.android.yfbplugin.callback.FileCallbackListener;
import cn.albeza.android.yfbplugin.util.AppLogger;
import cn.albeza.android.yfbplugin.util.DeviceInfoUtil;
import cn.albeza.android.yfbplugin.util.TimeUtil;
import cn.albeza.android.yfbplugin.util.ToastUtil;

import com.bbpos.emvswipe.CAPK;
import com.bbpos.emvswipe.EmvSwipeController;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;

public class BbposDeviceManager {
    /**
     * Created on the first getInstance call; every later call returns this same object, so the
     * controller, handlers and resultMap are shared by all callers.
     */
    private static BbposDeviceManager instance = null;
    public static final String YXB_CODE = "yxb";
    public static final String CJS_CODE = "cjs";

    public static BbposDeviceManager getInstance() {
        if (instance == null) {
            instance = new BbposDeviceManager();
        }
        return instance;
    }

    /**
     * Assigned by initDevice and set to null by release; the delayed thread and the listener
     * callbacks issue their reader commands through it.
     */
    EmvSwipeController swipeController;
    private String deviceId;
    private Context hostContext;
    private Context appContext;
    /**
     * A new listener is built on each initDevice and handed to EmvSwipeController.getInstance
     * together with the context.
     */
    SwipeEventListener swipeListener;
    /**
     * Receives progress text as message 2 and the init failure text as message 4.
     * onWaitingForCard, onRequestSetAmount, onRequestPinEntry, onRequestOnlineProcess and the ICC
     * branch use it without a null check, so bindCallbacks must have set it before a swipe starts.
     */
    private Handler uiHandler;
    /**
     * Receives message 2 with "success", message 3 with a readable error text, and message 6 with
     * a 16-character csn; every use in the listener checks it for null first.
     */
    private Handler resultHandler;
    /**
     * Replaced by a new map on each start and again inside the delayed thread. The card paths fill
     * it, and the same map object is then handed to resultCallback with code 994.
     */
    private HashMap<String, String> resultMap;
    /**
     * Gets code 993 with the first 16 characters of csn from onReturnKsn, or code 994 with
     * resultMap from the magnetic-stripe and batch-data paths. Those calls are not null-checked,
     * so it has to be bound before results arrive.
     */
    private FileCallbackListener resultCallback;
    /**
     * Written by the magnetic-stripe path; transTime is also rewritten by onReturnBatchData, so it
     * holds the time of the most recent card result.
     */
    private String cardKsn, transTime, encTracks;
    /**
     * Set to false when initDevice fails and back to true when it succeeds. While false, the
     * delayed action does nothing.
     */
    private boolean ready = true;
    /**
     * Created and shown by startAutoConfig, moved forward by onAutoConfigProgressUpdate, dismissed
     * and cleared when auto configuration completes or fails, and cleared by its cancel button.
     */
    private ProgressDialog progressDialog;

    /**
     * Runs in two independent stages. The first starts the controller and records the outcome in
     * ready. The second applies saved settings and runs even when the first failed, so its
     * failures are only logged.
     */
    public void initDevice(Context context) {
        // For the brand matched here, media volume is raised to the maximum before audio starts.
        if (DeviceInfoUtil.getBrand().equals("Xiaomi")) {
            DeviceControl.maximizeMediaVolume(context);
        }
        try {
            swipeListener = new SwipeEventListener();
            // Each call passes the newly built listener, so events go to the listener from the
            // most recent initDevice.
            swipeController = EmvSwipeController.getInstance(context, swipeListener);
            swipeController.startAudio();
            // Success restores ready, letting the pending delayed action run even after an earlier
            // failed init.
            ready = true;
        } catch (Exception e) {
            // With ready false, the DelayedActionThread started right after this call skips its
            // command, and the failure is shown through uiHandler and a toast.
            ready = false;
            if (uiHandler != null) {
                uiHandler.sendMessage(uiHandler.obtainMessage(4, "初始化设备失败，请关闭其他录音程序"));
            }
            if (progressDialog != null && progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
            ToastUtil.show(context, "初始化设备失败，请关闭其他录音程序");
        }
        // 加载已保存的自动配置结果
        try {
            // Same folder and file name that onAutoConfigCompleted writes, so settings saved by an
            // auto configuration are applied at every later init.
            String SDcardpath = Environment.getExternalStorageDirectory().getAbsolutePath()
                    + "/Android/data/com.bbpos.emvswipe.ui/";
            FileInputStream fis = new FileInputStream(SDcardpath + "settings.txt");
            // The buffer is sized from available() and filled by a single read; the bytes are
            // decoded with the platform default charset.
            byte[] buffer = new byte[fis.available()];
            fis.read(buffer);
            fis.close();
            AppLogger.getInstance().error("BBPos  setConfig;=" + new String(buffer));
            // An empty file leaves the controller's settings as they are. A missing file, or a
            // null controller after a failed first stage, throws and ends in the log line below.
            if (!TextUtils.isEmpty(new String(buffer))) {
                swipeController.setAutoConfig(new String(buffer));
            }
        } catch (Exception e) {
            AppLogger.getInstance().error("cjsInitDev setConfig 异常");
        }


    }

    /**
     * Result arrives in onReturnKsn about two seconds after initDevice, once the delayed thread
     * calls getKsn.
     */
    public void startGetKsn(Context context, Handler handler) {
        resultMap = new HashMap<String, String>();
        initDevice(context);
        DelayedActionThread delayedActionThread = new DelayedActionThread("ksn");
        delayedActionThread.start();
    }

    /**
     * Stores the handlers, host context and callback that the listener reports to. It must run
     * before any start method, since several listener methods use uiHandler and resultCallback
     * directly.
     */
    public void bindCallbacks(String deviceId, Context context, Handler resultHandler, Handler uiHandler,
                              FileCallbackListener resultCallback) {
        this.resultHandler = resultHandler;
        this.uiHandler = uiHandler;
        this.hostContext = context;
        this.resultCallback = resultCallback;
    }

    /**
     * Stops audio, resets the controller and drops it. Each start method runs initDevice again,
     * which gets a controller and restarts audio.
     */
    public void release() {
        if (swipeController != null) {
            swipeController.stopAudio();
            swipeController.resetEmvSwipeController();
            swipeController = null;
        }

    }

    /**
     * Starts a card read: after the two-second delay the thread calls checkCard, and the outcome
     * comes back through onReturnCheckCardResult.
     */
    public void startSwipe(Context context) {
        resultMap = new HashMap<String, String>();
        initDevice(context);
        DelayedActionThread delayedActionThread = new DelayedActionThread("swiper");
        delayedActionThread.start();
    }

    /**
     * Carries one action name ("ksn", "swiper" or "autoconfig") and runs the matching controller
     * command once after a fixed wait.
     */
    class DelayedActionThread extends Thread {
        String action = "";

        public DelayedActionThread(String action) {
            this.action = action;
        }

        @Override
        public void run() {
            super.run();
            try {
                // Waits 2000 ms between startAudio in initDevice and the first reader command. An
                // interrupt only prints the stack trace, and the command still runs.
                sleep(2 * 1000);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            // ready is read after the wait, so a failed initDevice stops the command. An action
            // name that is not one of the three also does nothing.
            if (action.equals("ksn") && ready) {
                // Cleared again right before the command, so values from an earlier read cannot
                // mix into this result.
                resultMap = new HashMap<String, String>();
                swipeController.getKsn();
                AppLogger.getInstance().error("BBPos   cjsGetKSN;");
            } else if (action.equals("swiper") && ready) {
                AppLogger.getInstance().error("BBPos  swiper;");
                resultMap = new HashMap<String, String>();
                final Hashtable<String, String> checkCardParams = new Hashtable<String, String>();
                checkCardParams.put("checkCardTimeout", "120");
                swipeController.checkCard();
            } else if (action.equals("autoconfig") && ready) {
                AppLogger.getInstance().error("BBPos  autoconfig;");

                // Progress comes back through onAutoConfigProgressUpdate, and the outcome through
                // onAutoConfigCompleted or onAutoConfigError.
                swipeController.startAutoConfig();
            }
        }
    }

    /**
     * 刷卡器SDK事件回调
     */
    class SwipeEventListener implements EmvSwipeController.EmvSwipeControllerListener {

        @Override
        public void onWaitingForCard(EmvSwipeController.CheckCardMode checkCardMode) {
            // Prompts the user to swipe or insert the card as progress message 2.
            uiHandler.sendMessage(uiHandler.obtainMessage(2, "请刷卡或插卡.."));
        }

        @Override
        public void onReturnPowerOnIccResult(boolean b, String ksnString, String atrString, int i) {

        }

        @Override
        public void onReturnPowerOffIccResult(boolean b) {

        }

        @Override
        public void onReturnApduResult(boolean b, String apduResult, int il) {

        }

        @Override
        public void onReturnPowerOnNfcResult(boolean b, String ksnString, int i) {

        }

        @Override
        public void onReturnPowerOffNfcResult(boolean b) {

        }

        @Override
        public void onReturnNfcDataResult(EmvSwipeController.NfcDataExchangeStatus nfcDataExchangeStatus, String s, int i) {

        }

        @Override
        public void onReturnViposExchangeApduResult(String s) {

        }

        @Override
        public void onReturnViposBatchExchangeApduResult(Hashtable<Integer, String> hashtable) {

        }

        @Override
        public void onRequestSelectApplication(ArrayList<String> arrayList) {

        }

        @Override
        public void onRequestSetAmount() {
            AppLogger.getInstance().error("--------------------onRequestSetAmount--------------------");

            // Answers the amount request with fixed values: amount "10", no cashback, currency
            // code "156" and a goods transaction. Nothing here comes from the caller.
            String amount = "10";
            String cashbackAmount = "";
            String currencyCode = "156";
            EmvSwipeController.TransactionType transactionType = EmvSwipeController.TransactionType.GOODS;

            swipeController.setAmount(amount, cashbackAmount, currencyCode, transactionType);
            uiHandler.sendMessage(uiHandler.obtainMessage(2, "正在读取中.."));
        }

        @Override
        public void onRequestPinEntry() {
            AppLogger.getInstance().error("--------------------onRequestPinEntry--------------------");
            // Answers the PIN request with the fixed string shown; no user input is collected.
            swipeController.sendPinEntryResult("000000");
            uiHandler.sendMessage(uiHandler.obtainMessage(2, "读取中.."));

        }

        @Override
        public void onRequestOnlineProcess(String tlv) {
            AppLogger.getInstance().error("--------------------onRequestOnlineProcess--------------------");
            // Replies to the online-process request with the fixed response string shown; no
            // network call is made here.
            swipeController.sendOnlineProcessResult("8A023030");
            uiHandler.sendMessage(uiHandler.obtainMessage(2, "马上就好.."));
        }

        @Override
        public void onRequestTerminalTime() {

        }

        @Override
        @Deprecated
        public void onRequestReferProcess(String msgCenter) {

        }

        @Override
        public void onRequestCheckServerConnectivity() {

        }

        @Override
        @Deprecated
        public void onRequestAdviceProcess(String tlv) {

        }

        @Override
        public void onRequestFinalConfirm() {
            AppLogger.getInstance().info("onRequestFinalConfirm");
            // The final confirmation is accepted automatically.
            swipeController.sendFinalConfirmResult(true);
        }

        @Override
        public void onReturnKsn(final Hashtable<String, String> info) {
            // Each value falls back to "" when its key is absent, so the length checks below never
            // meet null.
            String pinKSN = "";
            if (info.get("pinKsn") != null) {
                pinKSN = info.get("pinKsn");
            }
            String trackKsn = "";
            if (info.get("trackKsn") != null) {
                trackKsn = info.get("trackKsn");
            }
            String emvKsn = "";
            if (info.get("emvKsn") != null) {
                emvKsn = info.get("emvKsn");
            }

            String uid = "";
            if (info.get("uid") != null) {
                uid = info.get("uid");
            }
            String csn = "";
            if (info.get("csn") != null) {
                csn = info.get("csn");
            }
            // Message 6 goes out whenever emvKsn is non-empty and csn holds at least 16 characters,
            // even if the length check below then fails; only the first 16 characters of csn are
            // sent.
            if (resultHandler != null && !TextUtils.isEmpty(emvKsn) && csn.length() >= 16) {
                resultHandler.sendMessage(resultHandler.obtainMessage(6, csn.substring(0, 16)));
            }

            // Success (message 2 plus callback 993) needs an emvKsn of exactly 32 characters and a
            // csn of at least 16. Anything else, or a missing value, reports message 3. With no
            // resultHandler bound, nothing is sent and the callback is skipped.
            if (resultHandler != null && !TextUtils.isEmpty(emvKsn) && emvKsn.length() == 32 && csn.length() >= 16) {
                // For example, a 20-character emvKsn with an 18-character csn first sends message
                // 6 with csn's first 16 characters, then message 3 because only the 32-character
                // check failed.
                resultHandler.sendMessage(resultHandler.obtainMessage(2, "success"));
                resultCallback.callBack(DeviceConstants.BBPOS_CJS_CODE_993, csn.substring(0, 16));
            } else {
                if (resultHandler != null) {
                    resultHandler.sendMessage(resultHandler.obtainMessage(3, "获取设备编号错误"));
                }
            }
            return;
        }

        @Override
        public void onReturnReversalData(String tlv) {

        }

        @Override
        public void onReturnCheckCardResult(EmvSwipeController.CheckCardResult checkCardResult,
                                            Hashtable<String, String> decodeData) {
            // Only ICC and MCR go further; every other outcome ends as message 3 with its own
            // text. NONE carries the timeout text.
            if (checkCardResult == EmvSwipeController.CheckCardResult.NONE) {
                if (resultHandler != null) {
                    resultHandler.sendMessage(resultHandler.obtainMessage(3, "刷卡或插卡已超时"));
                }
            } else if (checkCardResult == EmvSwipeController.CheckCardResult.ICC) {
                // Chip card: the EMV transaction starts, and the request callbacks above answer
                // its prompts automatically.
                uiHandler.sendMessage(uiHandler.obtainMessage(2, "正在识别.."));
                swipeController.startEmv(EmvSwipeController.EmvOption.START);
            } else if (checkCardResult == EmvSwipeController.CheckCardResult.NOT_ICC) {
                if (resultHandler != null) {
                    resultHandler.sendMessage(resultHandler.obtainMessage(3, "不是正确的IC卡"));
                }
            } else if (checkCardResult == EmvSwipeController.CheckCardResult.BAD_SWIPE) {
                if (resultHandler != null) {
                    resultHandler.sendMessage(resultHandler.obtainMessage(3, "刷卡不良好"));
                }
            } else if (checkCardResult == EmvSwipeController.CheckCardResult.MCR) {
                // Magnetic-stripe success: many fields are read from decodeData, but only those
                // put into resultMap below reach the caller.
                String formatID = decodeData.get("formatID");
                String maskedPAN = decodeData.get("maskedPAN");
                String PAN = decodeData.get("PAN");
                String expiryDate = decodeData.get("expiryDate");
                String cardholderName = decodeData.get("cardholderName");
                String ksnNib = decodeData.get("ksn");
                String serviceCode = decodeData.get("serviceCode");
                String track1Length = decodeData.get("track1Length");
                String track2Length = decodeData.get("track2Length");
                String track3Length = decodeData.get("track3Length");
                String encTracks = decodeData.get("encTracks");
                String encTrack1 = decodeData.get("encTrack1");
                String encTrack2 = decodeData.get("encTrack2");
                String encTrack3 = decodeData.get("encTrack3");
                String partialTrack = decodeData.get("partialTrack");
                String trackEncoding = decodeData.get("trackEncoding");
                String finalMessage = decodeData.get("finalMessage");
                String trackRandomNumber = decodeData.get("randomNumber");

                transTime = TimeUtil.now();
                // The log masks encTracks and shows at most the first 16 characters of the ksn.
                StringBuffer sb = new StringBuffer().append("formatID:" + formatID + "\n")
                        .append("ksn:" + ksnNib.substring(0, Math.min(16, ksnNib.length())) + "\n")
                        .append("track1Length :" + track1Length + "\n").append("track2Length:" + track2Length + "\n")
                        .append("track3Length:" + track3Length + "\n").append("encTracks:****\n")
                        .append("randomNumber: " + trackRandomNumber + "\n").append("maskedPAN :" + maskedPAN + "\n")
                        .append("expiryDate:" + expiryDate + "\n").append("cardHolderName : " + cardholderName + "\n")
                        .append("cardHolderName : " + transTime);
                // cardKsn keeps the full ksn, while divNo gets at most 16 characters: a
                // 20-character ksn gives its first 16, and a 10-character ksn is kept whole.
                cardKsn = ksnNib;
                // Qualified so it writes the outer field, since the local encTracks declared above
                // hides it.
                BbposDeviceManager.this.encTracks = encTracks;
                AppLogger.getInstance().info(sb.toString());
                resultMap.put("maskedPAN", maskedPAN);
                resultMap.put("divNo", ksnNib.substring(0, Math.min(16, ksnNib.length())));
                // The "" + prefix turns a missing length into the text "null" instead of a null
                // value in the map.
                resultMap.put("track1Length", "" + track1Length);
                resultMap.put("track2Length", "" + track2Length);
                resultMap.put("track3Length", "" + track3Length);
                // trackMsg holds only encTrack2, and cardNo repeats the masked PAN stored under
                // maskedPAN.
                resultMap.put("trackMsg", encTrack2);
                resultMap.put("Div_random", trackRandomNumber);
                resultMap.put("cardNo", maskedPAN);
                resultMap.put("expiryDate", expiryDate);
                resultMap.put("transTime", transTime);
                resultMap.put("deviceName", "bbpos_cjs");
                if (resultHandler != null) {
                    resultHandler.sendMessage(resultHandler.obtainMessage(2, "success"));
                }
                // Runs after the success message and passes the shared resultMap with code 994. It
                // is called even when resultHandler is null.
                resultCallback.callBack(DeviceConstants.BBPOS_CJS_CODE_994, resultMap);
            } else if (checkCardResult == EmvSwipeController.CheckCardResult.NO_RESPONSE) {
                if (resultHandler != null) {
                    resultHandler.sendMessage(resultHandler.obtainMessage(3, "刷卡或插卡不正常"));
                }
            } else if (checkCardResult == EmvSwipeController.CheckCardResult.TRACK2_ONLY) {
                // Track-2-only read: it ends with a message 3 stripe error, and nothing goes into
                // resultMap or the callback.
                String formatID = decodeData.get("formatID");
                String maskedPAN = decodeData.get("maskedPAN");
                String PAN = decodeData.get("PAN");
                String expiryDate = decodeData.get("expiryDate");
                String cardholderName = decodeData.get("cardholderName");
                String ksnNib = decodeData.get("ksn");
                String serviceCode = decodeData.get("serviceCode");
                String track1Length = decodeData.get("track1Length");
                String track2Length = decodeData.get("track2Length");
                String track3Length = decodeData.get("track3Length");
                String encTracks = decodeData.get("encTracks");
                String encTrack1 = decodeData.get("encTrack1");
                String encTrack2 = decodeData.get("encTrack2");
                String encTrack3 = decodeData.get("encTrack3");
                String partialTrack = decodeData.get("partialTrack");
                String trackEncoding = decodeData.get("trackEncoding");
                String finalMessage = decodeData.get("finalMessage");
                if (resultHandler != null) {
                    resultHandler.sendMessage(resultHandler.obtainMessage(3, "磁条卡异常"));
                }
            } else if (checkCardResult == EmvSwipeController.CheckCardResult.NFC_TRACK2) {
                // Contactless track-2 result: reported as a generic card error (message 3), with
                // nothing passed on.
                String formatID = decodeData.get("formatID");
                String maskedPAN = decodeData.get("maskedPAN");
                String PAN = decodeData.get("PAN");
                String expiryDate = decodeData.get("expiryDate");
                String cardholderName = decodeData.get("cardholderName");
                String ksnNib = decodeData.get("ksn");
                String serviceCode = decodeData.get("serviceCode");
                String track1Length = decodeData.get("track1Length");
                String track2Length = decodeData.get("track2Length");
                String track3Length = decodeData.get("track3Length");
                String encTracks = decodeData.get("encTracks");
                String encTrack1 = decodeData.get("encTrack1");
                String encTrack2 = decodeData.get("encTrack2");
                String encTrack3 = decodeData.get("encTrack3");
                String partialTrack = decodeData.get("partialTrack");
                String trackEncoding = decodeData.get("trackEncoding");
                String finalMessage = decodeData.get("finalMessage");
                if (resultHandler != null) {
                    resultHandler.sendMessage(resultHandler.obtainMessage(3, "卡异常"));
                }
            } else if (checkCardResult == EmvSwipeController.CheckCardResult.USE_ICC_CARD) {
                if (resultHandler != null) {
                    resultHandler.sendMessage(resultHandler.obtainMessage(3, "请使用IC卡"));
                }
            } else {
                if (resultHandler != null) {
                    resultHandler.sendMessage(resultHandler.obtainMessage(3, "卡异常"));
                }
            }
        }

        @Override
        public void onRequestVerifyID(String reason) {

        }

        @Override
        public void onRequestDisplayText(EmvSwipeController.DisplayText displayText) {

        }

        @Override
        public void onReturnEmvReport(String emvReport) {

        }

        @Override
        public void onReturnTransactionResult(final EmvSwipeController.TransactionResult transactionResult,
                                              final Hashtable<String, String> decodeData) {
            // APPROVED sends nothing from here; this method only reports the other results.
            if (transactionResult == EmvSwipeController.TransactionResult.APPROVED) {
            }

            else {
                // Starts with the unknown-device-error text, so a result not matched below is
                // still reported, with that text.
                String transactionresult = "设备未知错误";
                if (transactionResult == EmvSwipeController.TransactionResult.TERMINATED) {
                    transactionresult = "设备终止";
                } else if (transactionResult == EmvSwipeController.TransactionResult.DECLINED) {
                    transactionresult = "读取不成功";
                } else if (transactionResult == EmvSwipeController.TransactionResult.CANCEL) {
                    transactionresult = "设备取消";
                } else if (transactionResult == EmvSwipeController.TransactionResult.CAPK_FAIL) {
                    transactionresult = "不成功〔CAPK失败〕";
                } else if (transactionResult == EmvSwipeController.TransactionResult.NOT_ICC) {
                    transactionresult = "不是IC卡";
                } else if (transactionResult == EmvSwipeController.TransactionResult.CARD_BLOCKED) {
                    transactionresult = "卡被锁";
                } else if (transactionResult == EmvSwipeController.TransactionResult.DEVICE_ERROR) {
                    transactionresult = "设备错误";
                } else if (transactionResult == EmvSwipeController.TransactionResult.CARD_NOT_SUPPORTED) {
                    transactionresult = "不支持的卡";
                } else if (transactionResult == EmvSwipeController.TransactionResult.MISSING_MANDATORY_DATA) {
                    transactionresult = "缺少必要的数据";
                } else if (transactionResult == EmvSwipeController.TransactionResult.NO_EMV_APPS) {
                    transactionresult = "无EMV应用程序";
                } else if (transactionResult == EmvSwipeController.TransactionResult.INVALID_ICC_DATA) {
                    transactionresult = "无效的ICC数据";
                } else if (transactionResult == EmvSwipeController.TransactionResult.CONDITION_NOT_SATISFIED) {
                    transactionresult = "条件未符合";
                } else if (transactionResult == EmvSwipeController.TransactionResult.APPLICATION_BLOCKED) {
                    transactionresult = "应用程序被锁";
                } else if (transactionResult == EmvSwipeController.TransactionResult.ICC_CARD_REMOVED) {
                    transactionresult = "卡已被拔出";
                }
                // The chosen text goes out as message 3 when a result handler is bound.
                if (resultHandler != null) {
                    resultHandler.sendMessage(resultHandler.obtainMessage(3, transactionresult));
                }
            }

        }

        @Override
        @Deprecated
        public void onReturnTransactionResult(final EmvSwipeController.TransactionResult transactionResult) {

        }

        @Override
        @Deprecated
        public void onReturnTransactionLog(String tlv) {

        }

        @Override
        public void onReturnEmvLoadLog(String[] tlv) {

        }

        @Override
        public void onReturnEmvTransactionLog(String[] tlv) {

        }

        @Override
        public void onReturnEmvCardNumber(String cardNumber) {

        }

        @Override
        public void onReturnEmvReportList(Hashtable<String, String> emvReportList) {

        }

        @Override
        public void onReturnEmvCardDataResult(boolean isSuccess, String cardData) {

        }

        @Override
        public void onReturnEmvCardBalance(boolean isSuccess, String balance) {

        }

        @Override
        public void onBatchDataDetected() {

        }

        @Override
        public void onReversalDataDetected() {

        }

        @Override
        public void onOnlineProcessDataDetected() {

        }

        @Override
        public void onReturnCancelCheckCardResult(boolean isSuccess) {

        }

        @Override
        public void onReturnEncryptDataResult(String ksnNib, String encData) {

        }

        @Override
        public void onReturnBatchData(String tlv) {

            AppLogger.getInstance().error("onReturnBatchData");
            // decodeTlv turns the TLV string into a tag-to-value table. The loop below logs the
            // sorted key names only, and no values are logged.
            Hashtable<String, String> decodeData = EmvSwipeController.decodeTlv(tlv);
            Object[] ar = decodeData.keySet().toArray();
            Arrays.sort(ar);
            String log = "";
            for (Object k :ar) {
                String v = decodeData.get(k);
                log += k + "\n";
            }
            AppLogger.getInstance().error("BBPOS onReturnBatchData =" + log);

            transTime = TimeUtil.now();
            String encTrack2Eq = decodeData.get("encTrack2Eq");
            String encPAN = decodeData.get("encPAN");
            String encTrack2EqRandomNumber = decodeData.get("encTrack2EqRandomNumber");
            String encBatchMessage = decodeData.get("encBatchMessage");
            String batchKsn = decodeData.get("batchKsn");
            // The value of tag 5f34 with "0" prefixed, or "" when the tag is absent; for example
            // "01" becomes "001".
            String seqNum = decodeData.get("5f34") == null ? "" : "0" + decodeData.get("5f34");
            String f2 = decodeData.get("99");
            String maskedPan = decodeData.get("maskedPAN");

            // maskedPAN and cardNo both get the masked PAN, as in the magnetic-stripe path.
            resultMap.put("maskedPAN", decodeData.get("maskedPAN"));
            // batchKsn must be present; one shorter than 16 characters is kept whole.
            resultMap.put("divNo", batchKsn.substring(0, Math.min(16, batchKsn.length())));
            // Uses the same keys as the magnetic-stripe path (trackMsg, Div_random), so a consumer
            // reads both kinds of result the same way. Here they come from encTrack2Eq and its
            // random number.
            resultMap.put("trackMsg", encTrack2Eq);
            resultMap.put("Div_random", encTrack2EqRandomNumber);
            resultMap.put("BBData", encBatchMessage);
            resultMap.put("seq", seqNum);
            resultMap.put("cardNo", maskedPan);
            resultMap.put("transTime", transTime);
            resultMap.put("deviceName", "bbpos_cjs");
            if (resultHandler != null) {
                resultHandler.sendMessage(resultHandler.obtainMessage(2, "success"));
            }
            // Passes resultMap with code 994 even when resultHandler is null, matching the
            // magnetic-stripe path.
            resultCallback.callBack(DeviceConstants.BBPOS_CJS_CODE_994, resultMap);

        }

        @Override
        public void onReturnDeviceInfo(Hashtable<String, String> decodeData) {

        }

        @Override
        public void onReturnCAPKLocation(String info) {

        }

        @Override
        public void onReturnCAPKList(List<CAPK> list) {

        }

        @Override
        public void onReturnCAPKDetail(CAPK entity) {

        }

        @Override
        public void onReturnUpdateCAPKResult(boolean isSuccess) {

        }

        @Override
        public void onReturnEncryptPinResult(Hashtable<String, String> data) {

        }

        @Override
        public void onReturnReadTerminalSettingResult(EmvSwipeController.TerminalSettingStatus terminalSettingStatus, String tlv) {

        }

        @Override
        public void onReturnUpdateTerminalSettingResult(EmvSwipeController.TerminalSettingStatus terminalSettingStatus) {

        }

        @Override
        public void onDeviceHere(boolean isHere) {

        }

        @Override
        public void onError(EmvSwipeController.Error errorState) {

            // Starts with the unknown-device-error text, so any error not listed below is sent
            // with that text. The chosen text goes to resultHandler as message 3.
            String errorMessage = "设备未知错误";
            if (errorState == EmvSwipeController.Error.CMD_NOT_AVAILABLE) {
                errorMessage = "命令不可用";
            } else if (errorState == EmvSwipeController.Error.TIMEOUT) {
                errorMessage = "设备无应答";
            } else if (errorState == EmvSwipeController.Error.DEVICE_RESET) {
                errorMessage = "设备已重置";
            } else if (errorState == EmvSwipeController.Error.UNKNOWN) {
                errorMessage = "未知的错误";
            } else if (errorState == EmvSwipeController.Error.DEVICE_BUSY) {
                errorMessage = "设备忙碌";
            } else if (errorState == EmvSwipeController.Error.INPUT_OUT_OF_RANGE) {
                errorMessage = "超出范围的输入";
            } else if (errorState == EmvSwipeController.Error.INPUT_INVALID_FORMAT) {
                errorMessage = "输入格式无效";
            } else if (errorState == EmvSwipeController.Error.INPUT_ZERO_VALUES) {
                errorMessage = "输入是零值";
            } else if (errorState == EmvSwipeController.Error.INPUT_INVALID) {
                errorMessage = "输入无效";
            } else if (errorState == EmvSwipeController.Error.CASHBACK_NOT_SUPPORTED) {
                errorMessage = "不支持提款";
            } else if (errorState == EmvSwipeController.Error.CRC_ERROR) {
                errorMessage = "CRC错误";
            } else if (errorState == EmvSwipeController.Error.COMM_ERROR) {
                errorMessage = "命令不可用";
            }
            if (resultHandler != null) {
                resultHandler.sendMessage(resultHandler.obtainMessage(3, errorMessage));
            }
        }

        @Override
        public void onPowerDown() {
        }

        @Override
        public void onDevicePlugged() {
        }

        @Override
        public void onDeviceUnplugged() {
        }

        @Override
        public void onRequestClearDisplay() {
        }

        @Override
        public void onReturnApduResultWithPkcs7Padding(boolean arg0, String arg1) {

        }

        @Override
        public void onAutoConfigCompleted(boolean isDefaultSettings, String settings) {
            AppLogger.getInstance().info("设备配置：onReturnAutoConfigResult=" + isDefaultSettings);//保存配置返回的值到data文件夹下的settings
            // Clearing the reference makes later progress updates and the cancel path skip the
            // closed dialog.
            if (progressDialog != null) {
                progressDialog.dismiss();
                progressDialog = null;
            }

            String message = "配置结果：" + isDefaultSettings;
            // Settings are saved whenever the reader gives some, default or custom. The file is
            // overwritten, not appended. A failed write is swallowed, and initDevice then finds no
            // file or the older one.
            if (!TextUtils.isEmpty(settings)) {
                message += "\n配置：" + settings;
                try {
                    String SDcardpath = Environment.getExternalStorageDirectory().getAbsolutePath()
                            + "/Android/data/com.bbpos.emvswipe.ui/";
                    File settingsDir = new File(SDcardpath);
                    // mkdirs also creates any missing parent folders under external storage before
                    // the file is opened.
                    if (!settingsDir.isDirectory()) {
                        settingsDir.mkdirs();
                    }
                    // 新建文件
                    FileOutputStream fos = new FileOutputStream(SDcardpath + "settings.txt", false);
                    fos.write(settings.getBytes());
                    fos.flush();
                    fos.close();
                    message += "\n设置写入到外部存储";
                } catch (Exception e) {
                }
            }
        }

        @Override
        public void onAutoConfigError(EmvSwipeController.AutoConfigError autoConfigError) {
            AppLogger.getInstance().info("设备配置：onAutoConfigError 自动配置失败");
            // A failed auto configuration only closes the dialog. No handler message is sent, and
            // any earlier settings.txt stays in place.
            if (progressDialog != null) {
                progressDialog.dismiss();
                progressDialog = null;
            }
        }

        @Override
        public void onAutoConfigProgressUpdate(double percentage) {
            if (progressDialog != null) {
                // The percentage is truncated to an int against the dialog's maximum of 100; for
                // example 42.9 shows as 42.
                progressDialog.setProgress((int) percentage);
            }
        }

        @Override
        public void onBatteryLow(EmvSwipeController.BatteryStatus batteryStatus) {

        }

        @Override
        public void onNoDeviceDetected() {

        }

        @Override
        @Deprecated
        public void onReturnStartEmvResult(EmvSwipeController.StartEmvResult arg0, String arg1) {

        }

    }

    /**
     * The thread is started before the dialog is built, but its two-second wait means the dialog
     * exists by the time startAutoConfig is issued. The context must be able to show a dialog, and
     * this must run on a thread with a Looper, normally the main thread.
     */
    public void startAutoConfig(Context context) {
        initDevice(context);
        DelayedActionThread delayedActionThread = new DelayedActionThread("autoconfig");
        delayedActionThread.start();
        progressDialog = new ProgressDialog(context);
        progressDialog.setCancelable(false);
        progressDialog.setCanceledOnTouchOutside(false);
        progressDialog.setTitle("自动配置");
        progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        progressDialog.setMax(100);
        progressDialog.setIndeterminate(false);
        progressDialog.setButton(ProgressDialog.BUTTON_NEGATIVE, "取消",
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Cancels on the controller and drops the dialog reference, so a later
                        // onAutoConfigCompleted or onAutoConfigError finds null and skips the
                        // dismiss.
                        swipeController.cancelAutoConfig();
                        progressDialog = null;
                    }
                });
        progressDialog.show();
    }
}
