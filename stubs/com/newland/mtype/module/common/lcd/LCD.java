/* Stand-in for the Newland ME reader SDK (no reader here): the reader's screen (nothing to see). */
package com.newland.mtype.module.common.lcd;

public class LCD {

    public void clearScreen() {
    }

    public void draw(String msg) {
    }

    public void drawWithinTime(String msg, int showTime) {
    }
}
