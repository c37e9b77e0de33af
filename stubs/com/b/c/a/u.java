/*
 * Stand-in for the I21 audio-jack reader SDK: EMV parameter bean, the transaction type.
 */
package com.b.c.a;

public class u extends Value {
}
