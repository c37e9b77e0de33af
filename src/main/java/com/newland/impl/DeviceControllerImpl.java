/*
 * A facade over one shared device manager that turns its card-reader, swiper, EMV, PIN-pad,
 * keyboard, LCD and printer modules into simple calls, fetching the needed module from the
 * connected device on most calls. A card transaction runs as a chain: swipCard opens the reader
 * and keeps the caller's callback; a magnetic swipe stores an encrypted track result, while an
 * inserted chip card saves the random bytes. emvTransStart then runs EMV with a listener whose
 * online step reads the chip's track data with those saved bytes, packs field 55 and stores the
 * controller. emvSecondAuth feeds the issuer reply to that stored controller, and the outcome
 * comes back through the same callback. Blocking calls such as inputPlainPwd and swipCardForPlain
 * wait on device events through EventHolder, and szStateCode keeps a short status code from the
 * last PIN, swipe or key operation.
 */
package com.newland.impl;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.util.Log;

import com.newland.controller.DeviceController;
import com.newland.controller.SwipCallback;
import com.newland.eptok.EptokFunction;
import com.newland.me.ConnUtils;
import com.newland.me.DeviceManager;
import com.newland.mtype.ConnectionCloseEvent;
import com.newland.mtype.Device;
import com.newland.mtype.DeviceInfo;
import com.newland.mtype.DeviceRTException;
import com.newland.mtype.ModuleType;
import com.newland.mtype.conn.DeviceConnParams;
import com.newland.mtype.event.AbstractProcessDeviceEvent;
import com.newland.mtype.event.DeviceEvent;
import com.newland.mtype.event.DeviceEventListener;
import com.newland.mtype.log.DeviceLogger;
import com.newland.mtype.log.DeviceLoggerFactory;
import com.newland.mtype.module.common.cardreader.CardReader;
import com.newland.mtype.module.common.cardreader.OpenCardReaderEvent;
import com.newland.mtype.module.common.emv.AIDConfig;
import com.newland.mtype.module.common.emv.CAPublicKey;
import com.newland.mtype.module.common.emv.EmvControllerListener;
import com.newland.mtype.module.common.emv.EmvModule;
import com.newland.mtype.module.common.emv.EmvTransController;
import com.newland.mtype.module.common.emv.EmvTransInfo;
import com.newland.mtype.module.common.emv.OnlinePinConfig;
import com.newland.mtype.module.common.emv.SecondIssuanceRequest;
import com.newland.mtype.module.common.keyboard.KeyBoard;
import com.newland.mtype.module.common.keyboard.KeyBoardReadingEvent;
import com.newland.mtype.module.common.lcd.DispType;
import com.newland.mtype.module.common.lcd.LCD;
import com.newland.mtype.module.common.pin.AccountInputType;
import com.newland.mtype.module.common.pin.EncryptType;
import com.newland.mtype.module.common.pin.MacAlgorithm;
import com.newland.mtype.module.common.pin.MacResult;
import com.newland.mtype.module.common.pin.PinInput;
import com.newland.mtype.module.common.pin.PinInputEvent;
import com.newland.mtype.module.common.pin.PinManageType;
import com.newland.mtype.module.common.pin.WorkingKey;
import com.newland.mtype.module.common.pin.WorkingKeyType;
import com.newland.mtype.module.common.printer.Printer;
import com.newland.mtype.module.common.printer.PrinterStatus;
import com.newland.mtype.module.common.swiper.SwipResult;
import com.newland.mtype.module.common.swiper.SwipResultType;
import com.newland.mtype.module.common.swiper.Swiper;
import com.newland.mtype.module.common.swiper.SwiperReadModel;
import com.newland.mtype.module.common.swiper.TrackSecurityPaddingType;
import com.newland.mtype.tlv.TLVPackage;
import com.newland.mtype.util.Dump;
import com.newland.mtype.util.ISOUtils;

import java.math.BigDecimal;
import java.util.concurrent.TimeUnit;

public class DeviceControllerImpl implements DeviceController {

    private DeviceLogger logger = DeviceLoggerFactory.getLogger(DeviceControllerImpl.class);
    /**
     * Static, so every instance from getInstance drives the same connection; connecting,
     * disconnecting or destroying through one instance affects all of them.
     */
    private static DeviceManager deviceManager = ConnUtils.getDeviceManager();
    /**
     * Passed to startEmv as its first argument and also chooses the branch in onEmvFinished: 0
     * takes the success path with field 55, 25 and any other value report a failure with an empty
     * data array.
     */
    private int processCode = 0;
    /**
     * Captured by init and attached to the device by connect, so init has to run before connect.
     */
    private DeviceConnParams connParams;
    /**
     * Two-character status read by getStateCode; startPininput sets "81" when no event comes back,
     * swipCardForPlain sets "02" for an unsupported reader, and updateWorkingKey moves it through
     * "08" to "07" or "00".
     */
    public String szStateCode = "";
    public CardReader syscardReader = null;
    /**
     * Saved when swipCard sees a chip card and used later as key data for the chip track read in
     * onRequestOnline, so the online step depends on an earlier chip insertion in swipCard.
     */
    private byte[] byteRandom;
    /**
     * Set by swipCard; every EMV listener callback and emvSecondAuth report through it, so
     * swipCard must run before emvTransStart.
     */
    private SwipCallback syscallback;
    private EmvTransController emvController;
    /**
     * Set only after onRequestOnline has read the chip track successfully; emvSecondAuth and
     * emvStop act on this controller, not on emvController.
     */
    private EmvTransController syscontroller;
    private EptokFunction myCaller = null;
    /**
     * Holds the last successful magnetic swipe from swipCard, or null when the last swipe read
     * failed.
     */
    public SwipResult sysSwipResult = null;

    /**
     * A fresh listener is built for each emvTransStart. Its reports use emvTransFunction's first
     * argument 0 for steps up to the online request and 1 for the finished transaction; the second
     * argument is 0 for success, 1 for failure and 14 for one declined case in onEmvFinished.
     */
    private EmvControllerListener emvControllerListener() {
        return new EmvControllerListener() {
            @Override
            public void onError(EmvTransController emvTransController,
                    Exception e) {
                // Errors are reported as a mid-transaction failure (0, 1) with no field 55 data;
                // the exception itself is only printed.
                e.printStackTrace();
                Log.d("test", "onError");
                syscallback.emvTransFunction(0, 1, "", "", "", "\u4EA4\u6613\u5931\u8D25",
                        "", null, "");
            }

            @Override public void onRequestSelectApplication(
                    EmvTransController emvController, EmvTransInfo emvInfo)
                    throws Exception {
                // Application selection is not handled here beyond logging.
                Log.d("test", "onRequestSelectApplication");
            }

            @Override
            public void onFallback(EmvTransInfo emvInfo) throws Exception {
                // A fallback is treated exactly like an error: the same failure status and
                // message.
                Log.d("test", "onFallback");
                syscallback.emvTransFunction(0, 1, "", "", "", "\u4EA4\u6613\u5931\u8D25", "",
                        null, "");
            }

            @Override public void onRequestTransferConfirm(
                    EmvTransController emvTransController, EmvTransInfo emvInfo)
                    throws Exception {
                // Transfer confirmation and PIN entry requests are only logged; the PIN is taken
                // from the online PIN configuration set in emvTransStart.
                Log.d("test", "onRequestTransferConfirm");
            }

            @Override public void onRequestPinEntry(
                    EmvTransController emvTransController, EmvTransInfo emvInfo)
                    throws Exception {
                Log.d("test", "onRequestPinEntry");
            }

            @Override
            public void onEmvFinished(boolean isSuccess, EmvTransInfo emvInfo)
                    throws Exception {
                // The non-zero processCode branches pass this empty array, while the declined
                // branches below pass null, so the callback must accept both.
                byte[] byInfo = new byte[0];
                if (isSuccess) {
                    switch (processCode) {
                    case 0:
                        Log.d("test", "onEmvFinished" + processCode);
                        byte[] scriptRsl = emvInfo.getScriptExecuteRslt();
                        // Field 55 is rebuilt from the final transaction data so the success
                        // report carries the post-authorisation cryptogram.
                        byte[] byte55=packField55(emvInfo);
                        String scriptResult = "";
                        byte[] tsi = emvInfo.getTransaction_status_information();
                        // The script result field is sent only when the transaction status
                        // information is exactly 2 bytes and its first byte has bit 0x04 set.
                        // Otherwise scriptResult stays empty.
                        if (tsi != null) {
                            if (tsi.length == 2) {
                                if ((tsi[0] & 4) != 0) {
                                    scriptResult =ISOUtils.hexString(packScriptResult(emvInfo));
                                }
                            }
                        }
                        // On success the seventh argument carries the hex script result (empty
                        // when not required) and the eighth the packed field 55.
                        syscallback.emvTransFunction(1, 0, "", "", "","交易成功", scriptResult,byte55,"");
                        break;
                    case 25:
                        syscallback.emvTransFunction(1, 1, "", "", "", "没找到原交易", "",
                                byInfo,"");
                        Log.d("test", "onEmvFinished" + processCode);
                        break;
                    default:
                        syscallback.emvTransFunction(1, 1, "", "", "", "交易失败", "",
                                byInfo,"");
                        Log.d("test", "onEmvFinished" + processCode);
                        break;
                    }
                } else {
                    // Declined path: status 14 is reported only when the TVR is exactly 5 bytes
                    // and byte 2 has bit 0x08 set, e.g. TVR 00 00 08 00 00 gives 14 while 00 00 00
                    // 00 00, a 4-byte TVR or a null TVR give 1.
                    byte[] tvr = emvInfo.getTerminalVerificationResults();
                    Log.d("test", ISOUtils.hexString(tvr));
                    if (tvr != null) {
                        if (tvr.length == 5) {
                            if ((tvr[2] & 8) != 0) {
                                syscallback.emvTransFunction(1, 14, "", "", "","交易失败",
                                        "",null,"");
                            } else {
                                syscallback.emvTransFunction(1, 1, "", "", "","交易失败",
                                        "",null,"");
                            }
                        } else {
                            syscallback.emvTransFunction(1, 1, "", "", "","交易失败",
                                    "",null,"");
                        }
                    } else {
                        syscallback.emvTransFunction(1, 1, "", "", "","交易失败",
                                "",null,"");
                    }
                }
            }

            // Called when the card asks for online authorisation; it reads the encrypted chip
            // track, gathers PIN, KSN, card number, sequence number, field 55 and expiry, and
            // hands them to the callback for the online request.
            @Override
            public void onRequestOnline(EmvTransController emvController,
                    EmvTransInfo emvInfo) throws Exception {
                Log.d("test", "onRequestOnline");
                byte[] field55=packField55(emvInfo);
                // Without a field 55 the transaction is cancelled through emvStop before the
                // failure is reported.
                if(field55==null){
                    emvStop();
                    syscallback.emvTransFunction(0, 1, "", "", "", "55域数据非法",
                            "", null,"");
                }else{
                    String strPin = ISOUtils.hexString(emvInfo.getOnLinePin());
                    // A PIN block whose hex is sixteen '0' characters is replaced by sixteen 'F'
                    // characters before it is reported.
                    if(strPin.equals("0000000000000000")){
                        strPin="FFFFFFFFFFFFFFFF";
                    }
                    char[] csn={'0','0','0'};
                    // Left-pads the card sequence number to three characters, e.g. "1" becomes
                    // "001" and "01" becomes "001"; a value longer than three makes the count
                    // negative and the String constructor throws.
                    String csnString= new String(csn,0,3-emvInfo.getCardSequenceNumber().length())+emvInfo.getCardSequenceNumber();
                    Swiper swiper;
                    swiper = (Swiper) deviceManager.getDevice().getStandardModule(
                            ModuleType.COMMON_SWIPER);
                    // Reads only the chip's second-track data through the swiper module, encrypted
                    // with a key built from byteRandom saved in swipCard.
                    SwipResult swiperResult = swiper.readSimposResult(new SwiperReadModel[] {
                                    SwiperReadModel.READ_IC_SECOND_TRACK
                            }, TrackSecurityPaddingType.STANDARD_MODEL,
                            new WorkingKey(4, byteRandom), "BY_EPTOK_MODEL", null, null);
                    if (swiperResult.getRsltType() == SwipResultType.SUCCESS) {
                        byte[] second_src = swiperResult.getSecondTrackData();
                        String second = "";
                        if (second_src != null) {
                            // The track bytes are decoded as GB2312 text; a null track leaves an
                            // empty string.
                            second = new String(second_src, "GB2312");
                        }
                        //ksn;
                        byte[] ksn_data = swiperResult.getKsn();
                        String strKsn = "";
                        byte[] byKsn = new byte[8];
                        if (ksn_data != null) {
                            // Exactly eight KSN bytes are copied, so a KSN shorter than eight
                            // bytes makes arraycopy throw and a longer one is cut to its first
                            // eight.
                            System.arraycopy(ksn_data,0,byKsn,0,8);
                            strKsn = ISOUtils.hexString(byKsn);
                        }
                        String cardNo="";
                        cardNo=emvInfo.getCardNo();
                        String cardExpiry="";
                        cardExpiry=emvInfo.getCardExpirationDate();
                        // Argument order here is track 2, PIN block, KSN, card number, sequence
                        // number, field 55, expiry, which differs from the slots used in the
                        // finishing reports.
                        syscallback.emvTransFunction(0, 0, second, strPin, strKsn,cardNo,csnString,field55,cardExpiry);
                        // Stored only after a successful read, so emvSecondAuth and emvStop
                        // continue this transaction.
                        syscontroller = emvController;
                    } else {
                        // A failed read cancels the EMV flow without calling the callback here.
                        emvController.cancelEmv();
                    }
                }
            }
        };
    }

    /**
     * Scans a flat TLV byte sequence and returns the value of the first element whose tag matches,
     * or an empty array when none does; it does not descend into nested templates. Truncated tags,
     * lengths or values throw IllegalArgumentException. Example: in 91 0A followed by ten bytes,
     * then 71 03 and three bytes, the query {0x91} returns the ten bytes.
     */
    private byte[] getByteByTag(byte[] byTag, byte[] data) {
        int len = 0;
        int i = 0;
        int lenBytes = 0;
        byte tag[] = new byte[2];
        byte byLen[] = new byte[3];
        byte[] returndata = new byte[0];
        int totlen = data.length;
        while (i < totlen) {
            tag[0] = data[i++];
            // A first tag byte whose low nibble is 0xF starts a two-byte tag, e.g. 9F 26 or 5F 2A;
            // any other first byte is a one-byte tag.
            if ((tag[0] & 0x0f) == 0x0f) {
                if (i >= totlen) {
                    throw new IllegalArgumentException("malformed TLV data");
                }
                tag[1] = data[i++];
            } else
                tag[1] = 0X00;
            if (i >= totlen) {
                throw new IllegalArgumentException("malformed TLV data");
            }
            byLen[0] = data[i++];
            // Long-form length: the low nibble of the first length byte gives how many length
            // bytes follow, at most three, e.g. 81 C8 gives 200 and 82 01 2C gives 300; otherwise
            // the byte is the length itself, up to 127.
            if ((byLen[0] & 0x80) != 0) {
                lenBytes = byLen[0];
                lenBytes = lenBytes & 0x0f;
                if (lenBytes > byLen.length || lenBytes > totlen - i) {
                    throw new IllegalArgumentException("malformed TLV data");
                }
                len = 0;
                for (int j = 0; j < lenBytes; j++) {
                    byLen[j] = data[i++];
                    Log.d("test", ISOUtils.hexString(byLen));
                    // Length bytes are combined big-endian, masking each so bytes above 0x7F are
                    // not taken as negative.
                    len = len * 256 + (byLen[j] & 0xff);
                }
            } else {
                len = byLen[0] & 0xff;
            }

            // With at most three length bytes the length stays below 2^24, and the check keeps the
            // copy inside the remaining data.
            if (len < 0 || len > totlen - i) {
                throw new IllegalArgumentException("malformed TLV data");
            }
            // Every element's value is copied before the tag is compared, matched or not.
            returndata = new byte[len];
            System.arraycopy(data, i, returndata, 0, len);
            i += len;
            // A one-byte query compares only the first tag byte, so it also matches a two-byte tag
            // that begins with the same byte.
            if (byTag.length == 2) {
                if (tag[0] == byTag[0] && tag[1] == byTag[1]) {
                    return returndata;
                }
            } else if (tag[0] == byTag[0]) {
                return returndata;
            }
        }
        return new byte[0];
    }

    /**
     * 创建受控制的实例对象，并返回
     *
     * @return 受控制的实例对象
     */
    public static DeviceController getInstance() {
        // Each call returns a new instance with its own callback, controllers and state code,
        // while all instances share the static device manager.
        return new DeviceControllerImpl();
    }

    /**
     * Strips an all-ones marker byte from a tag mask: 0x00FF9F06 becomes 0x9F06, 0x0000FF95
     * becomes 0x95, and a value with neither byte set to 0xFF is returned unchanged.
     */
    private int getOriginTag(int tag) {
        int tagMask = 0x00ff0000;
        if ((tag & tagMask) == tagMask) {
            return tag & 0xffff;
        }
        tagMask = 0x0000ff00;
        if ((tag & tagMask) == tagMask) {
            return tag & 0x00ff;
        }
        return tag;
    }

    /**
     * One-shot bridge from an asynchronous device event to a blocking call: onEvent stores the
     * event and wakes the waiter, and startWait blocks until that has happened.
     */
    private class EventHolder<T extends DeviceEvent> implements
            DeviceEventListener<T> {

        private T event;
        private final Object syncObj = new Object();
        private boolean isClosed = false;

        @Override
        public Handler getUIHandler() {
            return null;
        }

        @Override
        public void onEvent(T event, Handler handler) {
            // The event is stored before the flag is set, and callers read it only after startWait
            // returns.
            this.event = event;
            synchronized (syncObj) {
                isClosed = true;
                syncObj.notify();
            }
        }

        void startWait() throws InterruptedException {
            synchronized (syncObj) {
                // The flag lets a wait that starts after the event already arrived return at once
                // instead of blocking forever on a notify that was already sent.
                if (!isClosed) {
                    syncObj.wait();
                }
            }
        }
    }

    @Override
    public void SetCurrentCaller(EptokFunction caller) {
        myCaller = caller;
    }

    @Override
    public void addAid(byte[] byAid) {
        EmvModule emvModule;
        emvModule = (EmvModule) deviceManager.getDevice()
                .getStandardModule(ModuleType.COMMON_EMV);
        TLVPackage aidPackage = ISOUtils.newTlvPackage();
        aidPackage.unpack(byAid);
        AIDConfig aidConfig = new AIDConfig();
        aidConfig.setAid(aidPackage.getValue(0x9f06));
        byte[] tagValue = aidPackage
                .getValue(0xdf01);
        // tagValue holds DF01, DF16 and DF17 in turn.
        // Each uses only its first byte and falls back to 1, 0 and 0 respectively when absent.
        if (tagValue != null) {
            Log.d("test", "-----SelectInicator----");
            aidConfig
                    .setAppSelectIndicator(tagValue[0]);
        } else {
            aidConfig.setAppSelectIndicator(0x01);
        }
        // The remaining tags are passed on as getValue returns them: 9F08 version, DF11 to DF13
        // action codes, 9F1B floor limit, DF15 threshold, DF14 default DDOL, 9F7B and DF19 to DF21
        // limits.
        aidConfig.setAppVersionNumberTerminal(aidPackage.getValue(0x9f08));
        aidConfig.setTacDefault(aidPackage.getValue(0xdf11));
        aidConfig.setTacOnLine(aidPackage.getValue(0xdf12));
        aidConfig.setTacDenial(aidPackage.getValue(0xdf13));
        aidConfig.setTerminalFloorLimit(aidPackage.getValue(0x9f1b));
        aidConfig.setThresholdValueForBiasedRandomSelection(aidPackage.getValue(0xdf15));
        if ((tagValue = aidPackage
                .getValue(0xdf16)) != null) {
            aidConfig.setMaxTargetPercentageForBiasedRandomSelection(
                    tagValue[0]);
        } else {
            aidConfig.setMaxTargetPercentageForBiasedRandomSelection(0X00);
        }
        if ((tagValue = aidPackage
                .getValue(0xdf17)) != null) {
            aidConfig.setTargetPercentageForRandomSelection(
                    tagValue[0]);
        } else {
            aidConfig.setTargetPercentageForRandomSelection(0);
        }
        aidConfig.setDefaultDDOL(aidPackage.getValue(0xdf14));
        // Online PIN capability, EC capability and core configuration type are fixed here whatever
        // the input contains.
        aidConfig.setOnLinePinCapability(1);
        aidConfig.setEcTransLimit(aidPackage.getValue(0x9f7b));
        aidConfig.setNciccOffLineFloorLimit(aidPackage.getValue(0xdf19));
        aidConfig.setNciccTransLimit(aidPackage.getValue(0xdf20));
        aidConfig.setNciccCVMLimit(aidPackage.getValue(0xdf21));
        aidConfig.setEcCapability(0);
        aidConfig.setCoreConfigType(1);

        // A failure to add the AID is only printed, so the caller cannot tell whether it was
        // stored.
        try {
            emvModule.addAID(aidConfig);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void addCapk(byte[] rid, byte[] modulus, byte[] checkSum, byte[] exponent,
            String expiryDate, int index) {
        EmvModule emvModule;
        emvModule = (EmvModule) deviceManager.getDevice()
                .getStandardModule(ModuleType.COMMON_EMV);
        // The key index comes from the caller; the two following arguments are fixed at 1.
        CAPublicKey capublickey = new CAPublicKey(index, 1, 1, modulus, exponent, checkSum,
                expiryDate);
        // 添加CA公钥，
        try {
            // Failures are printed and swallowed, as in addAid.
            emvModule.addCAPublicKey(rid, capublickey);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public MacResult calculateMac(WorkingKey key, byte[] data) {
        PinInput pininput = (PinInput) deviceManager.getDevice()
                .getStandardModule(ModuleType.COMMON_PININPUT);
        // The MAC is computed by the PIN pad in ECB mode with fixed key management and the
        // caller's key.
        return pininput.calcMacWithKsn(MacAlgorithm.MAC_ECB, PinManageType.FIXED, key,
                data);
    }

    @Override
    public void clearScreen() {
        LCD lcd = (LCD) deviceManager.getDevice().getStandardModule(
                ModuleType.COMMON_LCD);
        if (null != lcd) {
            lcd.clearScreen();
        }
    }

    @Override
    public void connect() throws Exception {
        deviceManager.connect();
        // The bundle is attached after connecting so getDeviceConnParams can later read it back
        // from the device.
        deviceManager.getDevice().setBundle(connParams);
    }

    @Override
    public void destroy() {
        deviceManager.destroy();
    }

    @Override
    public void disConnect() {
        deviceManager.disconnect();
    }

    @Override
    public void emvSecondAuth(String field55) {
        SecondIssuanceRequest secondIssuanceRequest = new SecondIssuanceRequest();
        try {
            if (field55.length() >= 2) {
                if (field55.length() == 2) {
                    secondIssuanceRequest.setAuthorisationResponseCode(field55);
                } else {
                    byte byAuthEmv[] = ISOUtils.hex2byte(field55);
                    // Tag 91 holds issuer authentication data, and tags 71 and 72 hold the issuer
                    // scripts sent before and after the final decision.
                    byte tag91Value[] = getByteByTag(new byte[] {
                            (byte) 0x91
                    }, byAuthEmv);
                    byte scriptBegin[] = getByteByTag(new byte[] {
                            (byte) 0x71
                    }, byAuthEmv);
                    byte scriptFinish[] = getByteByTag(new byte[] {
                            (byte) 0x72
                    }, byAuthEmv);
                    byte checkCode[] = new byte[2];
                    // With a 10-byte tag 91, bytes 8 and 9 are decoded as the two-character
                    // response code and bytes 0 to 7 become the issuer authentication data; a
                    // shorter value sets no response code here.
                    if (tag91Value.length >= 10) {
                        System.arraycopy(tag91Value, 8, checkCode, 0, 2);
                        String sCheckCode = new String(checkCode, "GB2312");
                        secondIssuanceRequest.setAuthorisationResponseCode(sCheckCode);
                    }
                    if (tag91Value != null && tag91Value.length >= 2) {
                        // Issuer authentication data is the value minus its last two bytes, e.g.
                        // 10 bytes give 8 and 4 bytes give 2.
                        byte[] tmp = new byte[tag91Value.length - 2];
                        System.arraycopy(tag91Value, 0, tmp, 0, tag91Value.length - 2);
                        secondIssuanceRequest.setIssuerAuthenticationData(tmp);
                    }
                    // Empty script values, including an absent tag from getByteByTag, are left out
                    // of the request.
                    if (scriptBegin != null && scriptBegin.length > 0) {
                        secondIssuanceRequest.setIssuerScriptTemplate1(scriptBegin);
                    }
                    if (scriptFinish != null && scriptFinish.length > 0) {
                        secondIssuanceRequest.setIssuerScriptTemplate2(scriptFinish);
                    }
                }
                // Requires syscontroller from a successful onRequestOnline; any exception in this
                // method, hex parsing included, is reported as (1, 1) with its own message.
                syscontroller.secondIssuance(secondIssuanceRequest);
            } else {
                syscallback.emvTransFunction(1, 1, "", "", "", "返回码错误", "", null,"");
            }
        } catch (Exception e) {
            syscallback.emvTransFunction(1, 1, "", "", "", "二次授权异常", "", null,"");
        }
    }

    @Override
    public void emvStop() {
        // Cancels the controller stored by onRequestOnline, not the one created by emvTransStart.
        syscontroller.cancelEmv();
    }

    @Override
    public void emvTransStart(String authAmount, String otherAmount, long tradeTime) {
        EmvModule emvModule;
        emvModule = (EmvModule) deviceManager.getDevice()
                .getStandardModule(ModuleType.COMMON_EMV);
        //处理PIN
        OnlinePinConfig onlinePinConfig = new OnlinePinConfig();
        // Online PIN entry uses master/session key management, at most six digits, the enter key
        // and a 30-second timeout.
        onlinePinConfig.setWorkingKey(new WorkingKey(2));
        onlinePinConfig.setPinManageType(PinManageType.MKSK);
        onlinePinConfig.setInputMaxLen(6);
        onlinePinConfig.setEnterEnabled(true);
        onlinePinConfig.setTimeout(30);
        String text = "";
        // The prompt shows the amount unless it is empty or exactly "0", e.g. "12.50" is shown
        // while "" and "0" give the prompt without amount.
        if (authAmount.length() > 0 && (!authAmount.equals("0"))) {
            text = "交易金额:" + authAmount.toString() + "元\n请输入密码:";
        } else {
            text = "\n请输入密码:";
        }
        onlinePinConfig.setDisplayContent(text);
        emvModule.setOnlinePinConfig(onlinePinConfig);
        // Empty is turned into "0" only after the prompt is chosen, because BigDecimal cannot
        // parse an empty string; non-numeric text still makes the constructor throw before
        // startEmv.
        if (authAmount.length() <= 0) {
            authAmount = "0";
        }
        // Stored separately from syscontroller, which is set only later in onRequestOnline.
        emvController = emvModule.getEmvTransController(emvControllerListener());
        emvController.startEmv(processCode, 1, new BigDecimal(authAmount), true);
    }

    @Override
    public byte[] encrypt(WorkingKey key, byte[] data) {
        PinInput pininput = (PinInput) deviceManager.getDevice()
                .getStandardModule(ModuleType.COMMON_PININPUT);
        // ECB encryption by the PIN pad; the fresh eight-byte array fills the final parameter.
        return pininput.encrypt(key, EncryptType.ECB, data, new byte[8]);
    }

    @Override
    public SwipResult getCurrentSwipResult() {
        return sysSwipResult;
    }

    @Override
    public DeviceConnParams getDeviceConnParams() {
        Device device = deviceManager.getDevice();
        // Returns null when no device is present, otherwise the bundle attached by connect.
        return device == null ? null : (DeviceConnParams) device.getBundle();
    }

    @Override
    public DeviceManager.DeviceConnState getDeviceConnState() {
        return deviceManager.getDeviceConnState();
    }

    @Override
    public DeviceInfo getDeviceInfo() {
        return deviceManager.getDevice().getDeviceInfo();
    }

    @Override
    public byte[] getParam(int tagMask) {
        Device device = deviceManager.getDevice();
        TLVPackage params = device.getDeviceParams(tagMask);
        // Reads the parameter group for the mask and looks up the tag with its marker byte
        // removed, e.g. 0x00FF9F06 is looked up as 0x9F06.
        return params.getValue(getOriginTag(tagMask));
    }

    @Override
    public PrinterStatus getPrintStatus() {
        Printer printer = (Printer) deviceManager.getDevice().getStandardModule(
                ModuleType.COMMON_PRINTER);
        return printer.getStatus();
    }

    @Override
    public String getStateCode() {
        return szStateCode;
    }

    @Override public void init(Context context, String driverName, DeviceConnParams deviceConnParams,
            DeviceEventListener<ConnectionCloseEvent> listener) {
        deviceManager.init(context, driverName, deviceConnParams, listener);
        // Stored for connect, which attaches it to the device.
        this.connParams = deviceConnParams;
    }

    @Override
    public String inputPlainPwd(String message, String title, int displayTime,
            int minLen, long maxLen) throws InterruptedException {
        KeyBoard keyboard = (KeyBoard) deviceManager.getDevice()
                .getStandardModule(ModuleType.COMMON_KEYBOARD);
        @SuppressWarnings("rawtypes")
        EventHolder eventHolder = new EventHolder();
        keyboard.readPwd(DispType.NORMAL, message, title, displayTime, minLen,
                (int) maxLen, TimeUnit.SECONDS, eventHolder);
        try {
            eventHolder.startWait();
        } catch (InterruptedException e) {
            keyboard.cancelLastReading();
            throw e;
        } finally {
            clearScreen();
        }
        KeyBoardReadingEvent readingEvent = (KeyBoardReadingEvent) eventHolder.event;
        return readingEvent == null ? null : (String) readingEvent.getRslt();
    }

    @Override
    public void printBitMap(int align, Bitmap bitmap) {
        Printer printer = (Printer) deviceManager.getDevice().getStandardModule(
                ModuleType.COMMON_PRINTER);
        // The printer is initialised before each job, and printing waits up to 30 seconds.
        printer.init();
        printer.print(align, bitmap, 30, TimeUnit.SECONDS);
    }

    @Override
    public void printString(String string) {
        Printer printer = (Printer) deviceManager.getDevice().getStandardModule(
                ModuleType.COMMON_PRINTER);
        printer.init();
        printer.print(string, 30, TimeUnit.SECONDS);
    }

    @Override
    public void reset() {
        deviceManager.getDevice().reset();
    }

    @Override
    public void setParam(int tag, byte[] value) {
        // Wraps the single tag and value in a new TLV package, since the device takes parameters
        // only as a package.
        TLVPackage dev_set = ISOUtils.newTlvPackage();
        dev_set.append(tag, value);
        deviceManager.getDevice().setDeviceParams(dev_set);
    }

    @Override
    public void showMessage(String string) {
        LCD lcd = (LCD) deviceManager.getDevice().getStandardModule(
                ModuleType.COMMON_LCD);
        if (null != lcd) {
            lcd.draw(string);
        }
    }

    @Override
    public void showMessageWithinTime(String string, int time) {
        LCD lcd = (LCD) deviceManager.getDevice().getStandardModule(
                ModuleType.COMMON_LCD);
        if (null != lcd) {
            lcd.drawWithinTime(string, time);
        }
    }

    @Override
    public PinInputEvent startPininput(String acctHash, int pinLen, String msg) {
        if (null == acctHash) {
            throw new DeviceRTException(1004,
                    "acctHash should not be null!");
        }
        PinInput pininput = (PinInput) deviceManager.getDevice()
                .getStandardModule(ModuleType.COMMON_PININPUT);
        // Uses master/session key management with the fixed ten-byte array shown, the enter key
        // enabled and a 30-second timeout.
        PinInputEvent event = pininput.startStandardPinInput(new WorkingKey(2),
                PinManageType.MKSK, AccountInputType.USE_ACCT_HASH, acctHash, pinLen,
                new byte[] {
                        (byte) 0x46, (byte) 0x46, (byte) 0x46, (byte) 0x46, (byte) 0x46, (byte) 0x46, (byte) 0x46,
                        (byte) 0x46, (byte) 0x46, (byte) 0x46
                }, true, msg, 30, TimeUnit.SECONDS);
        if (event == null) {
            szStateCode = "81";
        }
        return event;

    }

    /**
     * Asynchronous form with the same check and parameters; the result goes to listener.
     */
    @Override
    public void startPininput(String acctHash, int pinLen, String msg,
            DeviceEventListener<PinInputEvent> listener) {
        // Unlike the blocking form, this never changes szStateCode.
        if (null == acctHash) {
            throw new DeviceRTException(1004,
                    "acctHash should not be null!");
        }
        PinInput pininput = (PinInput) deviceManager.getDevice()
                .getStandardModule(ModuleType.COMMON_PININPUT);
        pininput.startStandardPinInput(new WorkingKey(2), PinManageType.MKSK,
                AccountInputType.USE_ACCT_HASH, acctHash, pinLen,
                new byte[] {
                        (byte) 0x46, (byte) 0x46, (byte) 0x46, (byte) 0x46, (byte) 0x46, (byte) 0x46, (byte) 0x46,
                        (byte) 0x46, (byte) 0x46, (byte) 0x46
                }, true, msg, 30, TimeUnit.SECONDS, listener);
    }

    @Override
    public void swipCard(String message, byte[] random, long totalTime, TimeUnit timeUnit,
            final SwipCallback callBack) {
        syscardReader = (CardReader) deviceManager.getDevice()
                .getStandardModule(ModuleType.COMMON_CARDREADER);
        ModuleType[] supportTypes = new ModuleType[] { ModuleType.COMMON_SWIPER,
                ModuleType.COMMON_ICCARD };
        WorkingKey key = new WorkingKey(0, random);
        Log.d("test", "openCardReader");
        // Saved before the reader opens so the listener, the EMV listener and emvSecondAuth all
        // report to this callback.
        syscallback = callBack;
        syscardReader.openCardReader(message, supportTypes, totalTime, timeUnit,
                new DeviceEventListener<OpenCardReaderEvent>() {
                    @Override
                    public Handler getUIHandler() {
                        return null;
                    }

                    @Override
                    public void onEvent(OpenCardReaderEvent event, Handler handler) {
                        try {
                            if (event.isUserCanceled()) {
                                Log.d("test", "sUserCanceled");
                                // Each early-exit path closes the reader before reporting.
                                syscardReader.closeCardReader();
                                callBack.SwipResultFunction(-2);
                            } else {
                                ModuleType[] moduleType = event.getOpenedCardReaders();
                                if (moduleType == null) {
                                    Log.d("test", "moduleType == null");
                                    syscardReader.closeCardReader();
                                    callBack.SwipResultFunction(3);
                                } else if (moduleType.length == 0) {
                                    syscardReader.closeCardReader();
                                    callBack.SwipResultFunction(4);
                                } else {
                                    for (ModuleType type : moduleType) {
                                        if (type == ModuleType.COMMON_SWIPER) {
                                            Log.d("test", "swripCard ---begin");
                                            // Cleared first so a failed read cannot leave the
                                            // previous card's result in place.
                                            sysSwipResult = null;
                                            Swiper swiper;
                                            swiper = (Swiper) deviceManager.getDevice()
                                                    .getStandardModule(ModuleType.COMMON_SWIPER);
                                            // Reads tracks 2 and 3 encrypted with key type 0x04
                                            // and the caller's random bytes.
                                            SwipResult result = getSwipResult(swiper,
                                                    0x04, random, "BY_EPTOK_MODEL");
                                            if (result.getRsltType() == SwipResultType.SUCCESS) {
                                                Log.d("test", "swripCard ---succ");
                                                sysSwipResult = result;
                                            } else {
                                                sysSwipResult = null;
                                            }
                                            // Code 0 is sent whether or not the read succeeded;
                                            // callers tell the two apart by getCurrentSwipResult
                                            // being null.
                                            syscallback.SwipResultFunction(0);
                                        }
                                        if (type == ModuleType.COMMON_ICCARD) {
                                            syscallback.SwipResultFunction(1);
                                            // The random bytes are kept for the chip track read in
                                            // onRequestOnline.
                                            byteRandom = random;
                                        }
                                    }
                                }
                            }
                        } catch (Exception e) {
                            syscallback.SwipResultFunction(99);
                            Log.d("test", "SweipCardFail");
                            e.printStackTrace();
                        }
                    }
                });
    }

    /**
     * Reads encrypted second and third tracks with a working key made from the given key type and
     * random bytes.
     */
    private SwipResult getSwipResult(Swiper swiper, int intType, byte[] random, String szModel) {
        return swiper.readSimposResult(new SwiperReadModel[] {
                        SwiperReadModel.READ_SECOND_TRACK, SwiperReadModel.READ_THIRD_TRACK
                },
                TrackSecurityPaddingType.STANDARD_MODEL, new WorkingKey(intType, random),
                szModel, null, null);
    }

    @Override
    public SwipResult swipCardForPlain(String message, long totalTime, TimeUnit timeUnit) {
        CardReader cardReader = (CardReader) deviceManager.getDevice()
                .getStandardModule(ModuleType.COMMON_CARDREADER);
        if (cardReader == null) {
            throw new DeviceRTException(1003,
                    "not support read card!");
        }
        try {
            @SuppressWarnings("rawtypes")
            EventHolder eventHolder = new EventHolder();
            cardReader.openCardReader(message, new ModuleType[] { ModuleType.COMMON_SWIPER },
                    totalTime,
                    timeUnit, eventHolder);
            try {
                eventHolder.startWait();
            } catch (InterruptedException e) {
                cardReader.cancelCardRead();
            } finally {
                clearScreen();
            }
            OpenCardReaderEvent readerEvent = preEvent(
                    (OpenCardReaderEvent) eventHolder.event, 1003);
            if (null == readerEvent) {
                return null;
            }
            ModuleType[] types = readerEvent.getOpenedCardReaders();
            if (null == types || types.length <= 0) {
                logger.info("start cardreader,but return is none!may user canceled?");
                return null;
            }
            if (types.length > 1) {
                logger.warn("should return only one type of cardread action!but is "
                        + types.length);
                throw new DeviceRTException(1003,
                        "should return only one type of cardread action!but is "
                                + types.length);
            }
            switch (types[0]) {
            case COMMON_SWIPER:
                Swiper swiper = (Swiper) deviceManager.getDevice().getStandardModule(
                        ModuleType.COMMON_SWIPER);
                SwipResult result = swiper.readPlainResult(new SwiperReadModel[] {
                        SwiperReadModel.READ_SECOND_TRACK,
                        SwiperReadModel.READ_THIRD_TRACK
                });
                if (result.getRsltType() == SwipResultType.SUCCESS)
                    return result;
                throw new DeviceRTException(1003,
                        "swip failed:" + result.getRsltType());

            default:
                // Any non-swiper reader type sets state code "02" before throwing.
                szStateCode = "02";
                throw new DeviceRTException(1003,
                        "not support cardreader module:" + types[0]);
            }
        } finally {
            // The reader is closed on every path after it was fetched, including the exceptions
            // above.
            cardReader.closeCardReader();
        }
    }

    /**
     * Returns the event when it succeeded and null when the user cancelled; otherwise it throws:
     * -100 when the event carries no exception, the exception itself when unchecked, or
     * DeviceRTException 1003 wrapping a checked one.
     */
    private <T extends AbstractProcessDeviceEvent> T preEvent(T event,
            int defaultexCode) {
        if (!event.isSuccess()) {
            if (event.isUserCanceled())
                return null;
            if (event.getException() == null) {
                throw new DeviceRTException(
                        -100,
                        "unknown exception!" + "defaultExCode:" + defaultexCode);
            }
            if (event.getException() instanceof RuntimeException) {
                throw (RuntimeException) event.getException();
            }
            throw new DeviceRTException(
                    1003,
                    "open card reader meet error!", event.getException());
        }
        return event;
    }

    @Override
    public void updateWorkingKey(int mainKeyIndex, WorkingKeyType keyType, byte[] workingKey, byte[] kcv) {
        PinInput pininput = (PinInput) deviceManager.getDevice()
                .getStandardModule(ModuleType.COMMON_PININPUT);
        // Stays "08" if loading throws or the key type is unknown, becomes "07" on a check-value
        // mismatch and "00" only on success.
        szStateCode = "08";
        byte workingKeyOut[]=null;
        switch (keyType) {
            case DATAENCRYPT:
                // Each key type is loaded with its own fixed type value: 0x4 for data encryption,
                // 0x2 for PIN and 0x3 for MAC.
                workingKeyOut = pininput.loadWorkingKey(WorkingKeyType.DATAENCRYPT, mainKeyIndex, 0x4,
                        workingKey);
                break;
            case PININPUT:
                workingKeyOut = pininput.loadWorkingKey(WorkingKeyType.PININPUT, mainKeyIndex, 0x2,
                        workingKey);
                break;
            case MAC:
                workingKeyOut = pininput.loadWorkingKey(WorkingKeyType.MAC, mainKeyIndex, 0x3,
                        workingKey);
                break;
            default:
                throw new DeviceRTException(1009,
                        "unknown key type!" + keyType);
        }
        byte checkValue[] = new byte[4];
        System.arraycopy(workingKeyOut, 0, checkValue, 0, checkValue.length);
        if (checkValue[0] != kcv[0] || checkValue[1] != kcv[1]
                || checkValue[2] != kcv[2]) {
            szStateCode = "07";
            throw new RuntimeException(
                    "failed to check kcv!:["
                            + Dump.getHexDump(checkValue) + ","
                            + Dump.getHexDump(kcv) + "]");
        }
        szStateCode = "00";
    }

    /**
     * Builds the field 55 TLV from EMV data: the core tags are always appended, while 9F34, 9F35,
     * 9F1E, 84, 9F09, 9F41 and 9F63 are added only when present and non-empty.
     */
    private byte[] packField55(EmvTransInfo emvInfo) {
        byte[] transactionType = new byte[1];
        // Only the low eight bits of the transaction type are kept, e.g. 0 stays 0x00.
        transactionType[0] = (byte) (emvInfo.getTransactionType().intValue() % 256);
        byte[] cryptogramInfo = new byte[1];
        String szAmountAuth, szAmountOther;
        char[] blank = {
                '0', '0', '0', '0', '0', '0', '0', '0', '0', '0', '0', '0'
        };
        // Amounts are left-padded with zeros to twelve digits, e.g. "1250" becomes "000000001250";
        // more than twelve digits make the count negative and the String constructor throws.
        blank = new String(blank, 0, 12 - emvInfo.getAmountAuthorisedNumeric().length())
                .toCharArray();
        szAmountAuth = new String(blank);
        szAmountAuth = szAmountAuth + emvInfo.getAmountAuthorisedNumeric();
        blank = new char[] {
                '0', '0', '0', '0', '0', '0', '0', '0', '0', '0', '0', '0'
        };
        blank = new String(blank, 0, 12 - emvInfo.getAmountOtherNumeric().length())
                .toCharArray();
        szAmountOther = new String(blank);
        szAmountOther = szAmountOther + emvInfo.getAmountOtherNumeric();
        cryptogramInfo[0] = emvInfo.getCryptogramInformationData();
        TLVPackage tlvPackage = ISOUtils.newTlvPackage();
        tlvPackage.append(0x9f26,
                emvInfo.getAppCryptogram());// 9F26 Application Cryptogram
        tlvPackage.append(0x9f27, cryptogramInfo);// 9F27
        tlvPackage.append(0x9f10, emvInfo.getIssuerApplicationData());// 55 9F10
        tlvPackage.append(0x9f37, emvInfo.getUnpredictableNumber());// 9F37
        tlvPackage.append(0x9f36, emvInfo.getAppTransactionCounter());// 9F36
        tlvPackage.append(0x95, emvInfo.getTerminalVerificationResults());// 55
        tlvPackage.append(0x9a, emvInfo.getTransactionDate());// 55 9A
        tlvPackage.append(0x9c, transactionType);// 55 9c
        tlvPackage.append(0x9f02, szAmountAuth);// 55  9f02
        tlvPackage.append(0x5f2a,
                emvInfo.getTransactionCurrencyCode());// 5F2A
        tlvPackage.append(0x82, emvInfo.getApplicationInterchangeProfile());
        tlvPackage.append(0x9f1a,
                emvInfo.getTerminalCountryCode());// 9F1A
        tlvPackage.append(0x9f03, szAmountOther);// 55  9f03
        tlvPackage.append(0x9f33,
                emvInfo.getTerminal_capabilities());// 55
        if (emvInfo.getCvmRslt() != null && emvInfo.getCvmRslt().length > 0) {
            tlvPackage.append(0x9f34, emvInfo.getCvmRslt());// 55
        }

        String szTmp = emvInfo.getTerminalType();
        if (szTmp.length() > 0) {
            tlvPackage.append(0x9f35,
                    emvInfo.getTerminalType());// 55
        }
        szTmp = emvInfo.getInterface_device_serial_number();
        if (szTmp.length() > 0) {
            // The serial number is appended as the hex of its string bytes in the platform
            // charset, e.g. "AB" is appended as "4142".
            tlvPackage.append(0x9f1e,
                    ISOUtils.hexString(emvInfo.getInterface_device_serial_number()
                            .getBytes()));// 55 TLV格式
        }
        if (emvInfo.getDedicatedFileName() != null
                && emvInfo.getDedicatedFileName().length > 0) {
            tlvPackage.append(0x84, emvInfo.getDedicatedFileName());
        }
        if (emvInfo.getAppVersionNumberTerminal() != null
                && emvInfo.getAppVersionNumberTerminal().length > 0) {
            tlvPackage.append(0x9f09,
                    emvInfo.getAppVersionNumberTerminal());
        }
        if (emvInfo.getTransactionSequenceCounter() != null
                && emvInfo.getTransactionSequenceCounter().length > 0) {
            tlvPackage.append(0x9f41,
                    emvInfo.getTransactionSequenceCounter());
        }
        if (emvInfo.getCardProductIdatification() != null
                && emvInfo.getCardProductIdatification().length > 0) {
            tlvPackage.append(0x9f63,
                    emvInfo.getCardProductIdatification());
        }
        return tlvPackage.pack();
    }

    /**
     * Packs the fixed tag set reported after a successful transaction when the TSI marks scripts
     * as performed, including DF31 with the script execution results.
     */
    private byte[] packScriptResult(EmvTransInfo emvInfo) {
        TLVPackage tlvPackage = ISOUtils.newTlvPackage();
        tlvPackage.append(0x9f33,
                emvInfo.getTerminal_capabilities());
        tlvPackage.append(0x95, emvInfo.getTerminalVerificationResults());// 55
        tlvPackage.append(0x9f37, emvInfo.getUnpredictableNumber());// 9F37
        //TLV格式
        if (emvInfo.getInterface_device_serial_number().length() > 0) {
            tlvPackage.append(0x9f1e, ISOUtils.hexString(emvInfo
                    .getInterface_device_serial_number().getBytes()));// 55
        }
        tlvPackage.append(0x9f10, emvInfo.getIssuerApplicationData());// 55 9F10
        tlvPackage.append(0x9f26,
                emvInfo.getAppCryptogram());// 9F26 Application Cryptogram
        tlvPackage.append(0x9f36, emvInfo.getAppTransactionCounter());// 9F36
        tlvPackage.append(0x82, emvInfo.getApplicationInterchangeProfile());
        tlvPackage.append(0xdf31, emvInfo.getScriptExecuteRslt());
        tlvPackage.append(0x9f1a,
                emvInfo.getTerminalCountryCode());// 9F1A
        tlvPackage.append(0x9a, emvInfo.getTransactionDate());
        return tlvPackage.pack();
    }
}
