package com.b.a.g;

/**
 * The reader SDK's logger; a(false) turns the SDK's log off, and as the SDK logs nothing here,
 * there is nothing to turn off.
 */
public class b {
    private static final b LOG = new b();

    public static b a(Class<?> c) {
        return LOG;
    }

    public void a(boolean on) {
    }
}
