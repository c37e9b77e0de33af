/*
 * Stand-in for the I21 audio-jack reader SDK's controller: a plain reader with the card chosen in
 * standin.CardSetting in front of it. It calls the code's listener back on the main thread, as the
 * reader does, and encrypts nothing. Called members only.
 */
package com.b.b;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.b.c.a.q;

import standin.CardSetting;
import standin.ReaderOutput;

public class a_2 {

    private final c listener;
    private final Handler main = new Handler(Looper.getMainLooper());
    private boolean open;

    private a_2(c listener) {
        this.listener = listener;
    }

    public static a_2 a(Context context, c listener) {
        return new a_2(listener);
    }

    /** Opens the audio link to the reader. */
    public void o() {
        open = true;
    }

    /** Closes the link and lets the reader go. */
    public void l() {
        open = false;
    }

    /** Ends a read after a decode error; the link stays open for the next one. */
    public void m() {
    }

    /** The reader's device number (its KSN), or null when no reader is open. */
    public String h() {
        return open ? CardSetting.serial() : null;
    }

    private void post(Runnable r) {
        main.post(r);
    }

    /** Starts a read (swipe or chip); the answers come on the listener. */
    public void a(byte mode, byte[] terminalCapability, byte[] extra, String text, String extraText,
                  int timeout, q transaction) {
        post(new Runnable() {
            public void run() {
                if (!open) {
                    listener.c();
                    return;
                }
                listener.g();
                listener.f();
                if (CardSetting.track2().isEmpty() && !CardSetting.isChip()) {
                    listener.d();
                    return;
                }
                boolean chip = CardSetting.isChip();
                byte[] serial = chip ? ReaderOutput.bytes(ReaderOutput.cardSequence()) : null;
                byte[] ic = chip ? ReaderOutput.bytes(CardSetting.icc()) : null;
                if (chip) {
                    listener.j();
                }
                listener.e();
                String track2 = ReaderOutput.track(CardSetting.track2());
                listener.a("", CardSetting.serial(), track2 + ReaderOutput.track(CardSetting.track3()),
                        0, CardSetting.track2().length(), CardSetting.track3().length(),
                        ReaderOutput.random(8), ReaderOutput.maskedPan(), "", CardSetting.expiry(),
                        CardSetting.holder(), "", chip ? 1 : 0, serial, ic);
                if (chip) {
                    listener.a(0, serial, ic);
                }
            }
        });
    }

    /** The issuer's answer for the chip card; the card takes it and the reader is free again. */
    public void a(String result, byte[] data) {
        post(new Runnable() {
            public void run() {
                listener.i();
            }
        });
    }
}
