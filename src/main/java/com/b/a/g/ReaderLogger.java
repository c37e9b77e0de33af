package com.b.a.g;

/**
 * The reader SDK's logger; a(false) turns the SDK's log off, and as the SDK logs nothing here,
 * there is nothing to turn off.
 */
public class ReaderLogger {
    private static final ReaderLogger LOG = new ReaderLogger();

    public static ReaderLogger getLogger(Class<?> c) {
        return LOG;
    }

    public void setEnabled(boolean on) {
    }
}
