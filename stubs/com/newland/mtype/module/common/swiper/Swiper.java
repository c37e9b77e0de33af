/*
 * Stand-in for the Newland ME reader SDK (no reader here): the magnetic-stripe head. It reads the
 * card in standin.CardSetting; an encrypted read gives each track packed as BCD ('=' as D, F
 * padding), 3DES-encrypted under the data key and written as hex text.
 */
package com.newland.mtype.module.common.swiper;

import com.newland.mtype.module.common.pin.EncryptType;
import com.newland.mtype.module.common.pin.PinInput;
import com.newland.mtype.module.common.pin.WorkingKey;
import com.newland.mtype.util.ISOUtils;

import java.util.Arrays;
import java.util.List;

import standin.CardSetting;
import standin.KeyCipher;

public class Swiper {
    private final PinInput pinInput;

    public Swiper(PinInput pinInput) {
        this.pinInput = pinInput;
    }

    public SwipResult readSimposResult(SwiperReadModel[] models, TrackSecurityPaddingType paddingType,
            WorkingKey key, String model, byte[] extParams, String extInfo) {
        return read(models, key);
    }

    public SwipResult readPlainResult(SwiperReadModel[] models) {
        return read(models, null);
    }

    private SwipResult read(SwiperReadModel[] models, WorkingKey key) {
        String track2 = CardSetting.track2();
        if (track2.indexOf('=') < 0) {
            return new SwipResult(SwipResultType.READ_TRACK_FAILED, null, null, null, null, null, null, null);
        }
        List<SwiperReadModel> wanted = Arrays.asList(models);
        boolean second = wanted.contains(SwiperReadModel.READ_SECOND_TRACK)
                || wanted.contains(SwiperReadModel.READ_IC_SECOND_TRACK);
        String afterSep = track2.substring(track2.indexOf('=') + 1);
        return new SwipResult(SwipResultType.SUCCESS,
                new SwipResult.Account(CardSetting.pan(), CardSetting.pan()), null,
                second ? track(track2, key) : null,
                wanted.contains(SwiperReadModel.READ_THIRD_TRACK) ? track(CardSetting.track3(), key) : null,
                afterSep.substring(0, 4), afterSep.substring(4, 7), ISOUtils.hex2byte(CardSetting.serial()));
    }

    private byte[] track(String track, WorkingKey key) {
        if (track.isEmpty()) {
            return null;
        }
        if (key == null) {
            return track.getBytes();
        }
        return ISOUtils.hexString(pinInput.encrypt(key, EncryptType.ECB, KeyCipher.trackBcd(track), null)).getBytes();
    }
}
