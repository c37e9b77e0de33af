/*
 * Stand-in for the Newland ME reader SDK (no reader here): the reader's PIN pad and key store.
 * Working keys are taken as loaded (the stand-in has no master key); the check value is the first
 * 4 bytes of the key's 3DES encryption of 8 zero bytes. The cardholder's PIN comes from
 * standin.CardSetting; the PIN block is ISO 9564 format 0 under the PIN key, the MAC is the
 * UnionPay ECB MAC under the MAC key.
 */
package com.newland.mtype.module.common.pin;

import com.newland.mtype.DeviceRTException;
import com.newland.mtype.event.AbstractProcessDeviceEvent;
import com.newland.mtype.event.DeviceEventListener;
import com.newland.mtype.util.ISOUtils;

import java.util.EnumMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import standin.CardSetting;
import standin.KeyCipher;

public class PinInput {
    private final Map<WorkingKeyType, byte[]> keys = new EnumMap<WorkingKeyType, byte[]>(WorkingKeyType.class);

    /** Returns the key's check value. */
    public byte[] loadWorkingKey(WorkingKeyType type, int mainKeyIndex, int workKeyIndex, byte[] key) {
        byte[] kcv = new byte[4];
        System.arraycopy(KeyCipher.checkValue(key), 0, kcv, 0, 4);
        keys.put(type, key.clone());
        return kcv;
    }

    public MacResult calcMacWithKsn(MacAlgorithm algorithm, PinManageType manageType, WorkingKey key, byte[] data) {
        byte[] xor = new byte[8];
        for (int i = 0; i < data.length; i++) {
            xor[i % 8] ^= data[i];
        }
        byte[] hex = ISOUtils.hexString(xor).getBytes();
        byte[] block = new byte[8];
        System.arraycopy(hex, 0, block, 0, 8);
        block = KeyCipher.encrypt(key(WorkingKeyType.MAC), block);
        for (int i = 0; i < 8; i++) {
            block[i] ^= hex[8 + i];
        }
        byte[] mac = new byte[8];
        System.arraycopy(ISOUtils.hexString(KeyCipher.encrypt(key(WorkingKeyType.MAC), block)).getBytes(), 0, mac, 0, 8);
        return new MacResult(mac, ISOUtils.hex2byte(CardSetting.serial()));
    }

    public byte[] encrypt(WorkingKey key, EncryptType type, byte[] data, byte[] iv) {
        return KeyCipher.encrypt(key(WorkingKeyType.DATAENCRYPT), data);
    }

    /** The account hash is the card number here. An empty PIN setting is a cancel at the pad. */
    public PinInputEvent startStandardPinInput(WorkingKey key, PinManageType manageType, AccountInputType inputType,
            String acctHash, int inputMaxLen, byte[] pinPadding, boolean isEnterEnabled, String msg,
            long timeout, TimeUnit timeUnit) {
        String pin = CardSetting.pin();
        if (pin.isEmpty()) {
            return new PinInputEvent(AbstractProcessDeviceEvent.USER_CANCELED, null);
        }
        return new PinInputEvent(AbstractProcessDeviceEvent.SUCCESS,
                KeyCipher.encrypt(key(WorkingKeyType.PININPUT), KeyCipher.pinBlock(pin, acctHash)));
    }

    public void startStandardPinInput(WorkingKey key, PinManageType manageType, AccountInputType inputType,
            String acctHash, int inputMaxLen, byte[] pinPadding, boolean isEnterEnabled, String msg,
            long timeout, TimeUnit timeUnit, DeviceEventListener<PinInputEvent> listener) {
        listener.onEvent(startStandardPinInput(key, manageType, inputType, acctHash, inputMaxLen,
                pinPadding, isEnterEnabled, msg, timeout, timeUnit), null);
    }

    private byte[] key(WorkingKeyType type) {
        byte[] key = keys.get(type);
        if (key == null) {
            throw new DeviceRTException(1009, "working key not loaded: " + type);
        }
        return key;
    }
}
