/*
 * Stand-in for the Newland ME reader SDK (no reader here): one reader with its modules. Parameter
 * 9F01 is the reader's serial from standin.CardSetting, 9F02 its terminal number (the serial's
 * last 8 digits).
 */
package com.newland.mtype;

import com.newland.mtype.module.common.cardreader.CardReader;
import com.newland.mtype.module.common.emv.EmvModule;
import com.newland.mtype.module.common.keyboard.KeyBoard;
import com.newland.mtype.module.common.lcd.LCD;
import com.newland.mtype.module.common.pin.PinInput;
import com.newland.mtype.module.common.printer.Printer;
import com.newland.mtype.module.common.swiper.Swiper;
import com.newland.mtype.tlv.TLVPackage;
import com.newland.mtype.util.ISOUtils;

import java.util.ArrayList;
import java.util.EnumMap;
import java.util.List;
import java.util.Map;

import standin.CardSetting;

public class Device {
    private final Map<ModuleType, Object> modules = new EnumMap<ModuleType, Object>(ModuleType.class);
    private final List<TLVPackage> params = new ArrayList<TLVPackage>();
    private Object bundle;

    public Device() {
        PinInput pinInput = new PinInput();
        modules.put(ModuleType.COMMON_PININPUT, pinInput);
        modules.put(ModuleType.COMMON_SWIPER, new Swiper(pinInput));
        modules.put(ModuleType.COMMON_CARDREADER, new CardReader());
        modules.put(ModuleType.COMMON_EMV, new EmvModule(pinInput));
        modules.put(ModuleType.COMMON_KEYBOARD, new KeyBoard());
        modules.put(ModuleType.COMMON_LCD, new LCD());
        modules.put(ModuleType.COMMON_PRINTER, new Printer());
    }

    public Object getStandardModule(ModuleType type) {
        return modules.get(type);
    }

    public void setBundle(Object bundle) {
        this.bundle = bundle;
    }

    public Object getBundle() {
        return bundle;
    }

    public DeviceInfo getDeviceInfo() {
        return new DeviceInfo();
    }

    /**
     * 9F01 and 9F02 come back whatever tag is asked; the tag only picks values out of packages
     * given to setDeviceParams.
     */
    public TLVPackage getDeviceParams(int tag) {
        String serial = CardSetting.serial();
        TLVPackage reply = ISOUtils.newTlvPackage();
        reply.append(0x9f01, serial.getBytes());
        reply.append(0x9f02, serial.substring(Math.max(0, serial.length() - 8)).getBytes());
        for (TLVPackage set : params) {
            reply.append(tag, set.getValue(tag));
        }
        return reply;
    }

    public void setDeviceParams(TLVPackage values) {
        params.add(values);
    }

    /**
     * Empty in this stub, so stored parameters and module state are kept.
     */
    public void reset() {
    }
}
