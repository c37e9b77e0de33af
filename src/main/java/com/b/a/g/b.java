package com.b.a.g;

/**
 * The reader SDK's logger; a(false) turns the SDK's log off.
 */
public class b {
    private static final b LOG = new b();
    private boolean on = true;

    public static b a(Class<?> c) {
        return LOG;
    }

    public void a(boolean on) {
        this.on = on;
    }
}
