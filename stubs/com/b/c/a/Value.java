/*
 * Stand-in for the I21 audio-jack reader SDK: the one value each EMV parameter bean (p..u) holds.
 * The stand-in reader reads none of them.
 */
package com.b.c.a;

public abstract class Value {

    public void a(String value) {
    }
}
