/* Stand-in for the Newland ME reader SDK (no reader here): the reader's modules. */
package com.newland.mtype;

public enum ModuleType {
    COMMON_CARDREADER, COMMON_SWIPER, COMMON_ICCARD, COMMON_PININPUT, COMMON_EMV, COMMON_KEYBOARD, COMMON_LCD, COMMON_PRINTER
}
