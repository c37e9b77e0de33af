/*
 * Stand-in for the I21 audio-jack reader SDK: EMV parameter bean, the currency code.
 */
package com.b.c.a;

public class r extends Value {
}
