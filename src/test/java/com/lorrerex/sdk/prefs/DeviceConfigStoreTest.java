/*
 * Writes two package numbers and a read-card message to DeviceConfigStore on the Robolectric
 * application context, then reads each one back.
 */
package com.lorrerex.sdk.prefs;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.content.Context;

import org.robolectric.RuntimeEnvironment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class DeviceConfigStoreTest {

    @Test
    public void packageNumbersAndMessagesAreKeptPerReader() {
        Context context = RuntimeEnvironment.getApplication();
        // Distinct values 3 and 7 expose a shared key: if both setters wrote one entry,
        // getAidPackageNo would return 7.
        DeviceConfigStore.setAidPackageNo(context, 3);
        DeviceConfigStore.setI21AidPackageNo(context, 7);
        DeviceConfigStore.setReadCardMsg(context, "read");
        assertEquals(3, DeviceConfigStore.getAidPackageNo(context));
        assertEquals(7, DeviceConfigStore.getI21AidPackageNo(context));
        assertEquals("read", DeviceConfigStore.getReadCardMsg(context));
    }
}
