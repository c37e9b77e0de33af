/*
 * Stand-in for the I21 audio-jack reader SDK: EMV parameter bean, the terminal time, HHmmss.
 */
package com.b.c.a;

public class t extends Value {
}
