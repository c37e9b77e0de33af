/*
 * Stand-in for the I21 audio-jack reader SDK: the EMV parameters of one transaction (beans p..u),
 * which the stand-in reader does not read.
 */
package com.b.c.a;

public class q {

    public void a(Value value) {
    }
}
