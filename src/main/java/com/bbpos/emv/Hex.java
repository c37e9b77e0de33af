/*
 * Packs two bytes into a new two-element array, in argument order.
 */
package com.bbpos.emv;

final class Hex {

   protected static byte[] toByteArray(byte firstByte, byte secondByte) {
      return new byte[] {firstByte, secondByte};
   }
}
