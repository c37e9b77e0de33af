/*
 * Stand-in for the I21 audio-jack reader SDK: EMV parameter bean, the amount.
 */
package com.b.c.a;

public class s extends Value {
}
