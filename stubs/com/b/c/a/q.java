/*
 * Stand-in for the I21 audio-jack reader SDK: the EMV parameters of one transaction (beans p..u).
 */
package com.b.c.a;

import java.util.ArrayList;
import java.util.List;

public class q {
    final List<Value> values = new ArrayList<Value>();

    public void a(Value value) {
        values.add(value);
    }
}
