/*
 * Stand-in for the Newland ME reader SDK (no reader here): the EMV kernel for the chip card in
 * standin.CardSetting (its icc TLV is the card's data). It adds the terminal's data, takes the
 * online PIN on the PIN pad, asks to go online, and finishes on the issuer's answer ("00" approves).
 */
package com.newland.mtype.module.common.emv;

import com.newland.mtype.DeviceRTException;
import com.newland.mtype.module.common.pin.AccountInputType;
import com.newland.mtype.module.common.pin.PinInput;
import com.newland.mtype.module.common.pin.PinInputEvent;
import com.newland.mtype.tlv.TLVPackage;
import com.newland.mtype.util.ISOUtils;

import java.math.BigDecimal;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.concurrent.TimeUnit;

import standin.CardSetting;

public class EmvTransController {
    private final EmvControllerListener listener;
    private final OnlinePinConfig pinConfig;
    private final PinInput pinInput;
    private EmvTransInfo info;

    EmvTransController(EmvControllerListener listener, OnlinePinConfig pinConfig, PinInput pinInput) {
        this.listener = listener;
        this.pinConfig = pinConfig;
        this.pinInput = pinInput;
    }

    public void startEmv(int processCode, int transType, BigDecimal amount, boolean isForceOnline) {
        try {
            if (!CardSetting.isChip()) {
                throw new DeviceRTException(1003, "the card has no chip application");
            }
            TLVPackage data = ISOUtils.newTlvPackage();
            data.unpack(ISOUtils.hex2byte(CardSetting.icc()));
            String fen = amount.movePointRight(2).setScale(0, BigDecimal.ROUND_HALF_UP).toPlainString();
            byte[] random = new byte[4];
            new SecureRandom().nextBytes(random);
            String serial = CardSetting.serial();
            data.append(0x9f02, ("000000000000" + fen).substring(fen.length()));
            data.append(0x9f03, "000000000000");
            data.append(0x9c, new byte[] {(byte) processCode});
            data.append(0x9a, new SimpleDateFormat("yyMMdd").format(new Date()));
            data.append(0x9f37, random);
            data.append(0x95, "0000000000");
            data.append(0x5f2a, "0156");
            data.append(0x9f1a, "0156");
            data.append(0x9f33, "E0E1C8");
            data.append(0x9f35, "22");
            data.append(0x9f1e, serial.substring(serial.length() - 8).getBytes());
            info = new EmvTransInfo(data, fen);
            PinInputEvent pin = pinInput.startStandardPinInput(pinConfig.workingKey, pinConfig.pinManageType,
                    AccountInputType.USE_ACCT_HASH, info.getCardNo(), pinConfig.inputMaxLen, null,
                    pinConfig.enterEnabled, pinConfig.displayContent, pinConfig.timeout, TimeUnit.SECONDS);
            if (!pin.isSuccess()) {
                listener.onEmvFinished(false, info);
                return;
            }
            info.onLinePin = pin.getEncrypPin();
            listener.onRequestOnline(this, info);
        } catch (Exception e) {
            listener.onError(this, e);
        }
    }

    public void secondIssuance(SecondIssuanceRequest request) {
        try {
            listener.onEmvFinished("00".equals(request.authorisationResponseCode), info);
        } catch (Exception e) {
            listener.onError(this, e);
        }
    }

    public void cancelEmv() {
        info = null;
    }
}
