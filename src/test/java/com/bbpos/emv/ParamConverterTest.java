/*
 * Checks that ParamConverter maps each app-side settings enum onto the BBDevice SDK enum constant
 * of the same name. It also checks that a CAPK record converts to CapkRecord and back with all
 * seven fields intact. The test needs no Android runtime and so runs on the plain JUnit runner.
 */
package com.bbpos.emv;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.bbpos.bbdevice.BBDeviceController;
import com.bbpos.bbdevice.CAPK;

import java.util.List;

import org.junit.Test;

public class ParamConverterTest {

    @Test
    public void settingsAndCapksConvertToTheSdkAndBack() {
        // Card check modes are checked in both directions, so each constant must survive the round
        // trip unchanged.
        for (EnumSettings.CardCheckMode mode : EnumSettings.CardCheckMode.values()) {
            BBDeviceController.CheckCardMode sdkMode = ParamConverter.toCheckCardMode(mode);
            assertEquals(mode.name(), sdkMode.name());
            assertEquals(mode, ParamConverter.toCardCheckMode(sdkMode));
        }
        // The remaining enums are checked in one direction only, by matching constant names.
        for (EnumSettings.EmvOption option : EnumSettings.EmvOption.values()) {
            assertEquals(option.name(), ParamConverter.toEmvOption(option).name());
        }
        for (EnumSettings.KeySource source : EnumSettings.KeySource.values()) {
            assertEquals(source.name(), ParamConverter.toKeySource(source).name());
        }
        for (EnumSettings.KeyUsage usage : EnumSettings.KeyUsage.values()) {
            assertEquals(usage.name(), ParamConverter.toKeyUsage(usage).name());
        }
        for (EnumSettings.EncryptionMethod method : EnumSettings.EncryptionMethod.values()) {
            assertEquals(method.name(), ParamConverter.toEncryptionMethod(method).name());
        }
        for (EnumSettings.PaddingMethod method : EnumSettings.PaddingMethod.values()) {
            assertEquals(method.name(), ParamConverter.toPaddingMethod(method).name());
        }
        for (EnumSettings.TransactionKind kind : EnumSettings.TransactionKind.values()) {
            assertEquals(kind.name(), ParamConverter.toTransactionType(kind).name());
        }
        // A null mode converts to null rather than to a default constant.
        assertNull(ParamConverter.toCheckCardMode(null));

        // Each field gets a distinct value, so two swapped fields would show up as a mismatch.
        CAPK capk = new CAPK();
        capk.location = "01";
        capk.rid = "A000000333";
        capk.index = "08";
        capk.exponent = "03";
        capk.modulus = "B61645EDFD5498FB246444037A0FA18C";
        capk.checksum = "EE23B616C95C02652AD18860E48787C079E8E85A";
        capk.size = "0090";
        CapkRecord record = ParamConverter.toCapkRecord(capk);
        // Comparing the fields as ordered lists checks all seven in a single assertion.
        assertEquals(List.of(capk.location, capk.rid, capk.index, capk.exponent, capk.modulus, capk.checksum, capk.size),
                List.of(record.location, record.rid, record.index, record.exponent, record.modulus, record.checksum,
                        record.size));
        CAPK back = ParamConverter.toCapk(record);
        assertEquals(List.of(capk.location, capk.rid, capk.index, capk.exponent, capk.modulus, capk.checksum, capk.size),
                List.of(back.location, back.rid, back.index, back.exponent, back.modulus, back.checksum, back.size));
        // A null CAPK converts to a null record.
        assertNull(ParamConverter.toCapkRecord(null));
    }
}
