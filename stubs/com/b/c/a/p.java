/*
 * Stand-in for the I21 audio-jack reader SDK: EMV parameter bean, the transaction date, yyMMdd.
 */
package com.b.c.a;

public class p extends Value {
}
