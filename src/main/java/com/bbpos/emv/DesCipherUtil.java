/*
 * Encrypts and decrypts hex strings with a block cipher whose transformation and key-spec names
 * are assembled from byte arrays held in other classes. Each hex entry point parses text and key
 * into bytes, widens the key to 24 bytes in expandKey, runs the cipher and renders the result as
 * lowercase hex. encryptBlocks chains 8-byte blocks itself, XORing each with the previous cipher
 * output, and decryptBlock undoes that chaining after one doFinal over the whole input. A fresh
 * Cipher is built on every call.
 */
package com.bbpos.emv;

import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.spec.SecretKeySpec;

final class DesCipherUtil {
   protected static final byte[] key = {(byte) 0, (byte) 0, (byte) 0, (byte) 0, (byte) 0,
         (byte) 0, (byte) 0, (byte) 0};

   protected static String encryptHex(String source, String sourceKey) {
      return bytesToHex(encryptBlocks(hexToBytes(source), hexToBytes(sourceKey)));
   }

   /**
    * Reads two hex digits per byte, e.g. "0aFF" gives {10, -1} because 255 wraps on the cast; an
    * odd length makes the last substring call throw.
    */
   private static byte[] hexToBytes(String hex) {
      byte[] result = new byte[(hex.length() / 2)];
      for (int i = 0; i < hex.length(); i = i + 2) {
         result[i / 2] = (byte) Integer.parseInt(hex.substring(i, i + 2), 16);
      }
      return result;
   }

   /**
    * Widens the key to 24 bytes: an 8-byte K becomes K|K|K, a 16-byte K1|K2 becomes K1|K2|K1, and
    * a 24-byte key is copied unchanged.
    */
   private static byte[] expandKey(byte[] rawKey) {
      byte[] keyBytes = new byte[24];
      int i;
      if (rawKey.length == 8) {
         for (i = 0; i < 8; i++) {
            keyBytes[i] = rawKey[i];
            keyBytes[i + 8] = rawKey[i];
            keyBytes[i + 16] = rawKey[i];
         }
      } else if (rawKey.length == 16) {
         for (i = 0; i < 8; i++) {
            keyBytes[i] = rawKey[i];
            keyBytes[i + 8] = rawKey[i + 8];
            keyBytes[i + 16] = rawKey[i];
         }
      } else if (rawKey.length == 24) {
         for (i = 0; i < 24; i++) {
            keyBytes[i] = rawKey[i];
         }
      }
      return keyBytes;
   }

   /**
    * After one doFinal, each output byte from index 8 on is XORed with the input byte 8 positions
    * earlier, which reverses the chaining in encryptBlocks; the first block needs nothing since
    * its chaining value was zero. The listed cipher errors give null.
    */
   protected static byte[] decryptBlock(byte[] data, byte[] deviceKey) {
      // Prefix, header and salt are laid end to end; their lengths must total at most 21, or
      // arraycopy throws before the try is reached.
      byte[] transformationBytes = new byte[21];
      System.arraycopy(AlgorithmPrefix.prefixBytes, 0, transformationBytes, 0, AlgorithmPrefix.prefixBytes.length);
      System.arraycopy(HeaderHolder.headerBytes, 0, transformationBytes, AlgorithmPrefix.prefixBytes.length,
            HeaderHolder.headerBytes.length);
      System.arraycopy(CipherSalt.salt, 0, transformationBytes,
            AlgorithmPrefix.prefixBytes.length + HeaderHolder.headerBytes.length,
            CipherSalt.salt.length);
      byte[] algorithmBytes = new byte[7];
      System.arraycopy(AlgorithmPrefix.prefixBytes, 0, algorithmBytes, 0, algorithmBytes.length - 1);
      SecretKeySpec sks = new SecretKeySpec(expandKey(deviceKey), new String(algorithmBytes));
      try {
         Cipher cipher = Cipher.getInstance(new String(transformationBytes));
         cipher.init(2, sks);
         byte[] decryptedResult = cipher.doFinal(data);
         for (int i = 8; i < decryptedResult.length; i++) {
            decryptedResult[i] = (byte) (decryptedResult[i] ^ data[i - 8]);
         }
         return decryptedResult;
      } catch (NoSuchPaddingException e) {
         return null;
      } catch (NoSuchAlgorithmException e) {
         return null;
      } catch (InvalidKeyException e) {
         return null;
      } catch (BadPaddingException e) {
         return null;
      } catch (IllegalBlockSizeException e) {
         return null;
      }
   }

   protected static String decryptHex(String source, String sourceKey) {
      return bytesToHex(decryptBlock(hexToBytes(source), hexToBytes(sourceKey)));
   }

   /**
    * Masking with 15 drops sign extension and keeps leading zeros: byte -1 gives "ff", byte 10
    * gives "0a".
    */
   private static String bytesToHex(byte[] bytes) {
      String hex = "";
      for (int i = 0; i < bytes.length; i++) {
         hex = String.valueOf(hex) + Integer.toString((bytes[i] >> 4) & 15, 16);
         hex = String.valueOf(hex) + Integer.toString(bytes[i] & 15, 16);
      }
      return hex;
   }

   /**
    * Each 8-byte block is XORed with the previous block's cipher output before its own doFinal;
    * encriptoUnit starts as eight zero bytes, so the first block goes in unchanged.
    */
   private static byte[] encryptBlocks(byte[] source, byte[] deviceKey) {
      byte[] transformationBytes = new byte[21];
      System.arraycopy(AlgorithmPrefix.prefixBytes, 0, transformationBytes, 0, AlgorithmPrefix.prefixBytes.length);
      System.arraycopy(HeaderHolder.headerBytes, 0, transformationBytes, AlgorithmPrefix.prefixBytes.length,
            HeaderHolder.headerBytes.length);
      System.arraycopy(CipherSalt.salt, 0, transformationBytes,
            AlgorithmPrefix.prefixBytes.length + HeaderHolder.headerBytes.length,
            CipherSalt.salt.length);
      byte[] algorithmBytes = new byte[7];
      System.arraycopy(AlgorithmPrefix.prefixBytes, 0, algorithmBytes, 0, algorithmBytes.length - 1);
      SecretKeySpec sks = new SecretKeySpec(expandKey(deviceKey), new String(algorithmBytes));
      try {
         Cipher cipher = Cipher.getInstance(new String(transformationBytes));
         cipher.init(1, sks);
         byte[] encryptedResult = new byte[source.length];
         byte[] xor = new byte[8];
         byte[] encriptoUnit = new byte[8];
         // source.length must be a multiple of 8; a partial final block indexes past the end, and
         // the catch turns that into null.
         for (int j = 0; j < source.length; j += 8) {
            for (int i = 0; i < 8; i++) {
               xor[i] = (byte) (source[j + i] ^ encriptoUnit[i]);
            }
            encriptoUnit = cipher.doFinal(xor);
            for (int k = 0; k < 8; k++) {
               encryptedResult[j + k] = encriptoUnit[k];
            }
         }
         return encryptedResult;
      } catch (Exception e) {
         e.printStackTrace();
         return null;
      }
   }
}
