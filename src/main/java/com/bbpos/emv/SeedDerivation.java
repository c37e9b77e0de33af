/*
 * ByteKeyBase subclass that produces its bytes by passing both stored bytes to Hex.toByteArray. It
 * copies itself as a new instance holding the same two bytes, so a clone starts with identical
 * state.
 */
package com.bbpos.emv;

final class SeedDerivation extends ByteKeyBase {
   protected static final byte[] tableA = {(byte) -30, (byte) 43, (byte) 84, (byte) -32};
   protected static final byte[] tableB = {(byte) -31, (byte) 65, (byte) -90, (byte) 27,
         (byte) -18, (byte) -4, (byte) 29, (byte) 23};

   protected SeedDerivation(byte firstByte, byte secondByte) {
      super(firstByte, secondByte);
   }

   @Override
   protected final byte[] buildBytes() {
      return Hex.toByteArray(getFirstByte(), getSecondByte());
   }

   @Override
   protected final ByteKeyBase copy() {
      return new SeedDerivation(getFirstByte(), getSecondByte());
   }
}
