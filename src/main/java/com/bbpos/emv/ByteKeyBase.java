/*
 * Abstract base that stores two bytes for subclasses, which turn them into a byte array in
 * buildBytes and duplicate themselves in copy. The first byte is fixed by the constructor; only
 * the second can be replaced later, through setSecondByte.
 */
package com.bbpos.emv;

abstract class ByteKeyBase {
   protected static final byte[] tableC = {(byte) 122, (byte) 79, (byte) -127, (byte) -26, (byte) -7,
         (byte) 73, (byte) -120, (byte) 77};
   protected static final byte[] tableD = {(byte) 6, (byte) -40, (byte) -119, (byte) -67};
   private byte firstByte;
   private byte secondByte;

   protected ByteKeyBase(byte firstByte, byte secondByte) {
      this.firstByte = firstByte;
      this.secondByte = secondByte;
   }

   protected abstract byte[] buildBytes();

   /**
    * Routes cloning through copy, so Object.clone and the Cloneable marker are never involved.
    */
   @Override
   protected Object clone() throws CloneNotSupportedException {
      return copy();
   }

   protected abstract ByteKeyBase copy();

   protected final byte getFirstByte() {
      return firstByte;
   }

   protected final byte getSecondByte() {
      return secondByte;
   }

   protected final void setSecondByte(byte secondByte) {
      this.secondByte = secondByte;
   }
}
