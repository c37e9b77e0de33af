/*
 * Stand-in for the I21 audio-jack reader SDK: the one value each EMV parameter bean (p..u) holds.
 */
package com.b.c.a;

public abstract class Value {
    String value;

    public void a(String value) {
        this.value = value;
    }
}
