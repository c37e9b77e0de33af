/*
 * Groups seven enums as nested types. Only CardCheckMode is public, so the other six can be used
 * only inside com.bbpos.emv.
 */
package com.bbpos.emv;

/**
 * The app's own settings that ParamConverter turns into the reader SDK's values.
 */
public final class EnumSettings {

   /**
    * ReaderCallback, in another package, takes this type in waitingForCard, which this enum's
    * public access allows.
    */
   public enum CardCheckMode { SWIPE, INSERT, TAP, SWIPE_OR_INSERT }

   enum EmvOption { START, START_WITH_FORCE_ONLINE }

   enum KeySource {
      BY_DEVICE_16_BYTES_RANDOM_NUMBER, BY_DEVICE_8_BYTES_RANDOM_NUMBER, BOTH,
      BY_SERVER_16_BYTES_WORKING_KEY, BY_SERVER_8_BYTES_WORKING_KEY, STORED_IN_DEVICE_16_BYTES_KEY
   }

   enum KeyUsage { TEK, TAK, TPK }

   enum EncryptionMethod {
      TDES_ECB, TDES_CBC, AES_ECB, AES_CBC, MAC_ANSI_X9_9, MAC_ANSI_X9_19, MAC_METHOD_1, MAC_METHOD_2
   }

   enum PaddingMethod { ZERO_PADDING, PKCS7 }

   enum TransactionKind { GOODS, SERVICES, CASHBACK, INQUIRY, TRANSFER, PAYMENT, REFUND }
}
