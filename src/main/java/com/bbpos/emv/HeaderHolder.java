package com.bbpos.emv;

/**
 * Holds part of the bytes from which DesCipherUtil builds its cipher's names. The code hides them
 * from a reader and they are not given here, so DesCipherUtil cannot run.
 */
final class HeaderHolder {
   protected static final byte[] headerBytes = {};
}
