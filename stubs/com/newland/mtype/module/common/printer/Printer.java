/* Stand-in for the Newland ME reader SDK (no reader here): the receipt printer, printing to the log. */
package com.newland.mtype.module.common.printer;

import android.graphics.Bitmap;
import android.util.Log;

import java.util.concurrent.TimeUnit;

public class Printer {

    public PrinterStatus getStatus() {
        return PrinterStatus.NORMAL;
    }

    public void init() {
    }

    public void print(String data, long timeout, TimeUnit timeUnit) {
        Log.i("Printer", data);
    }

    public void print(int align, Bitmap bitmap, long timeout, TimeUnit timeUnit) {
        Log.i("Printer", "bitmap " + bitmap.getWidth() + "x" + bitmap.getHeight());
    }
}
