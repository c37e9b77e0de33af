/*
 * Exercises two storage paths on Robolectric. FileStorage keeps text lines in named files under an
 * activity and also saves and loads bitmaps there. BitmapStore and SdCardImageStore write to the
 * external card's signature directory. The second test sets the card's state and free space
 * through Robolectric shadows, so each save meets either a full card or a roomy one.
 */
package cn.albeza.android.yfbplugin.storage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Application;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Environment;

import cn.albeza.android.yfbplugin.common.constant.FileConstants;
import cn.albeza.android.yfbplugin.config.FilePaths;
import cn.albeza.android.yfbplugin.storage.bitmap.BitmapStore;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowStatFs;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class StorageTest {

    /**
     * An 8 by 6 red picture; the tests read back width 8 or height 6 to show that the decoded
     * bitmap is this one.
     */
    private static Bitmap picture() {
        Bitmap bmp = Bitmap.createBitmap(8, 6, Bitmap.Config.ARGB_8888);
        bmp.eraseColor(Color.RED);
        return bmp;
    }

    @Test
    public void lineFilesKeepTheirOwnLinesAndABitmapComesBack() {
        Activity act = Robolectric.buildActivity(Activity.class).setup().get();
        // Two files under the same activity, so appending to one must leave the other untouched.
        FileStorage a = new FileStorage(act, "a.txt");
        FileStorage b = new FileStorage(act, "b.txt");
        assertTrue(a.createFile());
        assertTrue(b.createFile());
        a.appendLine("first");
        b.appendLine("other");
        a.appendLine("second");
        assertEquals("first", a.readFirstLine());
        // The test expects readAll to join the two appended lines with no separator, while
        // readFirstLine gives only the first.
        assertEquals("firstsecond", a.readAll());
        assertEquals("other", b.readAll());
        a.reset();
        assertEquals("", a.readAll());

        assertTrue(FileStorage.saveBitmap(act, picture(), "p.png", FileStorage.ImageFormat.png, 100));
        Bitmap back = FileStorage.loadBitmap(act, "p.png");
        assertEquals(8, back.getWidth());
        // A name that was never saved is expected to load as null.
        assertNull(FileStorage.loadBitmap(act, "missing.png"));
    }

    @Test
    public void aSignatureSavedOnTheCardLoadsFromTheSignatureDirUnlessTheCardIsFull() {
        String card = Environment.getExternalStorageDirectory().getPath();
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // The card's directory as the app first saw it (a test runner's temporary one).
        new File(FileConstants.APP_DIR).getParentFile().mkdirs();
        // Registers 1000 blocks with zero free and zero available for the card's path, so the save
        // below must be refused.
        ShadowStatFs.registerStats(card, 1000, 0, 0);
        assertFalse(BitmapStore.save(picture(), "signature", "full.png"));

        // With 100000 blocks free and available, the same kind of save goes through.
        ShadowStatFs.registerStats(card, 100000, 100000, 100000);
        assertTrue(BitmapStore.save(picture(), "signature", "order1.png"));
        Bitmap back = BitmapStore.load(FilePaths.SIGNATURE_DIR + "order1.png");
        assertNotNull(back);
        assertEquals(6, back.getHeight());
        // Loading keeps no file open.
        int open = new File("/proc/self/fd").list().length;
        for (int i = 0; i < 20; i++) {
            BitmapStore.load(FilePaths.SIGNATURE_DIR + "order1.png");
        }
        // Twenty loads may add fewer than ten descriptors, a margin so that only descriptors left
        // open by loading, not a few opened elsewhere, fail the check.
        assertTrue(new File("/proc/self/fd").list().length < open + 10);
        assertTrue(SdCardImageStore.deleteFile(FilePaths.SIGNATURE_DIR + "order1.png"));
        assertNull(BitmapStore.load(FilePaths.SIGNATURE_DIR + "order1.png"));
    }
}
