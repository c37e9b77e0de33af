/*
 * Converts values between the EnumSettings enums and the BBDeviceController enums, copies CAPK
 * data to and from CapkRecord, and holds a lookup of minor-unit digit counts keyed by
 * four-character numeric currency code. Each enum conversion reads the argument's ordinal in an
 * int table, then switches on that table entry to pick the same-named target constant. The tables
 * live in private static fields. Each is filled on its first use and reused on later calls. A null
 * argument, or a constant that no table entry covers, yields null rather than an exception.
 */
package com.bbpos.emv;

import com.bbpos.bbdevice.BBDeviceController;
import com.bbpos.bbdevice.CAPK;

import java.util.Hashtable;

public final class ParamConverter {
   // Numeric currency code -> number of minor-unit digits
   protected static final Hashtable<String, Integer> rangeTypes;
   /**
    * These are ordinal tables, one per conversion direction. Each stays null until its map method
    * first runs, then holds the case numbers that the matching to* switch expects.
    */
   private static int[] cardModeOrdinals = null;
   private static int[] checkModeOrdinals = null;
   private static int[] emvOptionOrdinals = null;
   private static int[] encryptionMethodOrdinals = null;
   private static int[] keySourceOrdinals = null;
   private static int[] keyUsageOrdinals = null;
   private static int[] paddingOrdinals = null;
   private static int[] transactionTypeOrdinals = null;

   static {
      // Keys are four characters with a leading zero, so a lookup must pass "0840", not "840".
      // Hashtable.get returns null for any code not listed. Values are only 0, 2 or 3, and they
      // are filled once here during class initialization.
      rangeTypes = new Hashtable<>();
      // Codes that carry no minor-unit digits.
      rangeTypes.put("0108", Integer.valueOf(0));
      rangeTypes.put("0152", Integer.valueOf(0));
      rangeTypes.put("0174", Integer.valueOf(0));
      rangeTypes.put("0262", Integer.valueOf(0));
      rangeTypes.put("0324", Integer.valueOf(0));
      rangeTypes.put("0352", Integer.valueOf(0));
      rangeTypes.put("0392", Integer.valueOf(0));
      rangeTypes.put("0410", Integer.valueOf(0));
      rangeTypes.put("0548", Integer.valueOf(0));
      rangeTypes.put("0600", Integer.valueOf(0));
      rangeTypes.put("0646", Integer.valueOf(0));
      rangeTypes.put("0704", Integer.valueOf(0));
      rangeTypes.put("0800", Integer.valueOf(0));
      rangeTypes.put("0940", Integer.valueOf(0));
      rangeTypes.put("0950", Integer.valueOf(0));
      rangeTypes.put("0952", Integer.valueOf(0));
      rangeTypes.put("0953", Integer.valueOf(0));
      rangeTypes.put("0974", Integer.valueOf(0));
      rangeTypes.put("0990", Integer.valueOf(0));
      // Codes with two minor-unit digits, e.g. "0840" maps to 2.
      rangeTypes.put("0008", Integer.valueOf(2));
      rangeTypes.put("0012", Integer.valueOf(2));
      rangeTypes.put("0032", Integer.valueOf(2));
      rangeTypes.put("0036", Integer.valueOf(2));
      rangeTypes.put("0044", Integer.valueOf(2));
      rangeTypes.put("0050", Integer.valueOf(2));
      rangeTypes.put("0051", Integer.valueOf(2));
      rangeTypes.put("0052", Integer.valueOf(2));
      rangeTypes.put("0060", Integer.valueOf(2));
      rangeTypes.put("0064", Integer.valueOf(2));
      rangeTypes.put("0068", Integer.valueOf(2));
      rangeTypes.put("0072", Integer.valueOf(2));
      rangeTypes.put("0084", Integer.valueOf(2));
      rangeTypes.put("0090", Integer.valueOf(2));
      rangeTypes.put("0096", Integer.valueOf(2));
      rangeTypes.put("0104", Integer.valueOf(2));
      rangeTypes.put("0116", Integer.valueOf(2));
      rangeTypes.put("0124", Integer.valueOf(2));
      rangeTypes.put("0132", Integer.valueOf(2));
      rangeTypes.put("0136", Integer.valueOf(2));
      rangeTypes.put("0144", Integer.valueOf(2));
      rangeTypes.put("0156", Integer.valueOf(2));
      rangeTypes.put("0170", Integer.valueOf(2));
      rangeTypes.put("0188", Integer.valueOf(2));
      rangeTypes.put("0191", Integer.valueOf(2));
      rangeTypes.put("0192", Integer.valueOf(2));
      rangeTypes.put("0203", Integer.valueOf(2));
      rangeTypes.put("0208", Integer.valueOf(2));
      rangeTypes.put("0214", Integer.valueOf(2));
      rangeTypes.put("0222", Integer.valueOf(2));
      rangeTypes.put("0230", Integer.valueOf(2));
      rangeTypes.put("0232", Integer.valueOf(2));
      rangeTypes.put("0238", Integer.valueOf(2));
      rangeTypes.put("0242", Integer.valueOf(2));
      rangeTypes.put("0270", Integer.valueOf(2));
      rangeTypes.put("0292", Integer.valueOf(2));
      rangeTypes.put("0320", Integer.valueOf(2));
      rangeTypes.put("0328", Integer.valueOf(2));
      rangeTypes.put("0332", Integer.valueOf(2));
      rangeTypes.put("0340", Integer.valueOf(2));
      rangeTypes.put("0344", Integer.valueOf(2));
      rangeTypes.put("0348", Integer.valueOf(2));
      rangeTypes.put("0356", Integer.valueOf(2));
      rangeTypes.put("0360", Integer.valueOf(2));
      rangeTypes.put("0364", Integer.valueOf(2));
      rangeTypes.put("0376", Integer.valueOf(2));
      rangeTypes.put("0388", Integer.valueOf(2));
      rangeTypes.put("0398", Integer.valueOf(2));
      rangeTypes.put("0404", Integer.valueOf(2));
      rangeTypes.put("0408", Integer.valueOf(2));
      rangeTypes.put("0417", Integer.valueOf(2));
      rangeTypes.put("0418", Integer.valueOf(2));
      rangeTypes.put("0422", Integer.valueOf(2));
      rangeTypes.put("0426", Integer.valueOf(2));
      rangeTypes.put("0428", Integer.valueOf(2));
      rangeTypes.put("0430", Integer.valueOf(2));
      rangeTypes.put("0440", Integer.valueOf(2));
      rangeTypes.put("0446", Integer.valueOf(2));
      rangeTypes.put("0454", Integer.valueOf(2));
      rangeTypes.put("0458", Integer.valueOf(2));
      rangeTypes.put("0462", Integer.valueOf(2));
      rangeTypes.put("0478", Integer.valueOf(2));
      rangeTypes.put("0480", Integer.valueOf(2));
      rangeTypes.put("0484", Integer.valueOf(2));
      rangeTypes.put("0496", Integer.valueOf(2));
      rangeTypes.put("0498", Integer.valueOf(2));
      rangeTypes.put("0504", Integer.valueOf(2));
      rangeTypes.put("0516", Integer.valueOf(2));
      rangeTypes.put("0524", Integer.valueOf(2));
      rangeTypes.put("0532", Integer.valueOf(2));
      rangeTypes.put("0533", Integer.valueOf(2));
      rangeTypes.put("0554", Integer.valueOf(2));
      rangeTypes.put("0558", Integer.valueOf(2));
      rangeTypes.put("0566", Integer.valueOf(2));
      rangeTypes.put("0578", Integer.valueOf(2));
      rangeTypes.put("0586", Integer.valueOf(2));
      rangeTypes.put("0590", Integer.valueOf(2));
      rangeTypes.put("0598", Integer.valueOf(2));
      rangeTypes.put("0604", Integer.valueOf(2));
      rangeTypes.put("0608", Integer.valueOf(2));
      rangeTypes.put("0634", Integer.valueOf(2));
      rangeTypes.put("0643", Integer.valueOf(2));
      rangeTypes.put("0654", Integer.valueOf(2));
      rangeTypes.put("0678", Integer.valueOf(2));
      rangeTypes.put("0682", Integer.valueOf(2));
      rangeTypes.put("0690", Integer.valueOf(2));
      rangeTypes.put("0694", Integer.valueOf(2));
      rangeTypes.put("0702", Integer.valueOf(2));
      rangeTypes.put("0706", Integer.valueOf(2));
      rangeTypes.put("0710", Integer.valueOf(2));
      rangeTypes.put("0728", Integer.valueOf(2));
      rangeTypes.put("0748", Integer.valueOf(2));
      rangeTypes.put("0752", Integer.valueOf(2));
      rangeTypes.put("0756", Integer.valueOf(2));
      rangeTypes.put("0760", Integer.valueOf(2));
      rangeTypes.put("0764", Integer.valueOf(2));
      rangeTypes.put("0776", Integer.valueOf(2));
      rangeTypes.put("0780", Integer.valueOf(2));
      rangeTypes.put("0784", Integer.valueOf(2));
      rangeTypes.put("0807", Integer.valueOf(2));
      rangeTypes.put("0818", Integer.valueOf(2));
      rangeTypes.put("0826", Integer.valueOf(2));
      rangeTypes.put("0834", Integer.valueOf(2));
      rangeTypes.put("0840", Integer.valueOf(2));
      rangeTypes.put("0858", Integer.valueOf(2));
      rangeTypes.put("0860", Integer.valueOf(2));
      rangeTypes.put("0882", Integer.valueOf(2));
      rangeTypes.put("0886", Integer.valueOf(2));
      rangeTypes.put("0901", Integer.valueOf(2));
      rangeTypes.put("0931", Integer.valueOf(2));
      rangeTypes.put("0932", Integer.valueOf(2));
      rangeTypes.put("0934", Integer.valueOf(2));
      rangeTypes.put("0936", Integer.valueOf(2));
      rangeTypes.put("0937", Integer.valueOf(2));
      rangeTypes.put("0938", Integer.valueOf(2));
      rangeTypes.put("0941", Integer.valueOf(2));
      rangeTypes.put("0943", Integer.valueOf(2));
      rangeTypes.put("0944", Integer.valueOf(2));
      rangeTypes.put("0946", Integer.valueOf(2));
      rangeTypes.put("0947", Integer.valueOf(2));
      rangeTypes.put("0948", Integer.valueOf(2));
      rangeTypes.put("0949", Integer.valueOf(2));
      rangeTypes.put("0951", Integer.valueOf(2));
      rangeTypes.put("0967", Integer.valueOf(2));
      rangeTypes.put("0968", Integer.valueOf(2));
      rangeTypes.put("0969", Integer.valueOf(2));
      rangeTypes.put("0970", Integer.valueOf(2));
      rangeTypes.put("0971", Integer.valueOf(2));
      rangeTypes.put("0972", Integer.valueOf(2));
      rangeTypes.put("0973", Integer.valueOf(2));
      rangeTypes.put("0975", Integer.valueOf(2));
      rangeTypes.put("0976", Integer.valueOf(2));
      rangeTypes.put("0977", Integer.valueOf(2));
      rangeTypes.put("0978", Integer.valueOf(2));
      rangeTypes.put("0979", Integer.valueOf(2));
      rangeTypes.put("0980", Integer.valueOf(2));
      rangeTypes.put("0981", Integer.valueOf(2));
      rangeTypes.put("0984", Integer.valueOf(2));
      rangeTypes.put("0985", Integer.valueOf(2));
      rangeTypes.put("0986", Integer.valueOf(2));
      rangeTypes.put("0997", Integer.valueOf(2));
      rangeTypes.put("0998", Integer.valueOf(2));
      // Codes with three minor-unit digits, e.g. "0048" maps to 3.
      rangeTypes.put("0048", Integer.valueOf(3));
      rangeTypes.put("0368", Integer.valueOf(3));
      rangeTypes.put("0400", Integer.valueOf(3));
      rangeTypes.put("0414", Integer.valueOf(3));
      rangeTypes.put("0434", Integer.valueOf(3));
      rangeTypes.put("0512", Integer.valueOf(3));
      rangeTypes.put("0788", Integer.valueOf(3));
   }

   /**
    * Copies the seven CAPK fields into a new CapkRecord by direct assignment, with no checks or
    * conversion; null gives null. toCapk does the same copy in the other direction, so a round
    * trip keeps every field value.
    */
   public static CapkRecord toCapkRecord(CAPK capk) {
      if (capk == null) {
         return null;
      }
      CapkRecord capkRecord = new CapkRecord();
      capkRecord.checksum = capk.checksum;
      capkRecord.exponent = capk.exponent;
      capkRecord.index = capk.index;
      capkRecord.location = capk.location;
      capkRecord.modulus = capk.modulus;
      capkRecord.rid = capk.rid;
      capkRecord.size = capk.size;
      return capkRecord;
   }

   /**
    * Maps a device CheckCardMode to the settings CardCheckMode of the same name. E.g. TAP:
    * checkCardModeMap()[TAP.ordinal()] is 3, and case 3 returns CardCheckMode.TAP. The case
    * numbers must match those written in checkCardModeMap; a constant that table leaves at 0 falls
    * to default and yields null.
    */
   public static EnumSettings.CardCheckMode toCardCheckMode(BBDeviceController.CheckCardMode mode) {
      EnumSettings.CardCheckMode result = null;
      if (mode != null) {
         // Going through the table keeps the result independent of how either enum orders its
         // constants.
         switch (checkCardModeMap()[mode.ordinal()]) {
            case 1:
               result = EnumSettings.CardCheckMode.SWIPE;
               break;
            case 2:
               result = EnumSettings.CardCheckMode.INSERT;
               break;
            case 3:
               result = EnumSettings.CardCheckMode.TAP;
               break;
            case 4:
               result = EnumSettings.CardCheckMode.SWIPE_OR_INSERT;
               break;
            // Reached for table entries left at 0, meaning constants with no counterpart in the
            // other enum.
            default:
               break;
         }
      }
      return result;
   }

   /**
    * Reverse of toCardCheckMode, using the separate cardModeMap table sized for
    * EnumSettings.CardCheckMode. For the four shared constants,
    * toCardCheckMode(toCheckCardMode(m)) returns m; e.g. SWIPE goes to entry 1, then device SWIPE,
    * then entry 1 again, then settings SWIPE.
    */
   protected static BBDeviceController.CheckCardMode toCheckCardMode(EnumSettings.CardCheckMode mode) {
      BBDeviceController.CheckCardMode result = null;
      if (mode != null) {
         switch (cardModeMap()[mode.ordinal()]) {
            case 1:
               result = BBDeviceController.CheckCardMode.SWIPE;
               break;
            case 2:
               result = BBDeviceController.CheckCardMode.INSERT;
               break;
            case 3:
               result = BBDeviceController.CheckCardMode.TAP;
               break;
            case 4:
               result = BBDeviceController.CheckCardMode.SWIPE_OR_INSERT;
               break;
            default:
               break;
         }
      }
      return result;
   }

   /**
    * Maps START to case 1 and START_WITH_FORCE_ONLINE to case 2 through emvOptionMap. Any other
    * EmvOption constant, or null, gives null.
    */
   protected static BBDeviceController.EmvOption toEmvOption(EnumSettings.EmvOption mode) {
      BBDeviceController.EmvOption result = null;
      if (mode != null) {
         switch (emvOptionMap()[mode.ordinal()]) {
            case 1:
               result = BBDeviceController.EmvOption.START;
               break;
            case 2:
               result = BBDeviceController.EmvOption.START_WITH_FORCE_ONLINE;
               break;
            default:
               break;
         }
      }
      return result;
   }

   /**
    * Maps each of the six settings KeySource constants to the device EncryptionKeySource of the
    * same name, e.g. BOTH has table entry 3 and returns EncryptionKeySource.BOTH. Unlisted
    * constants and null give null.
    */
   protected static BBDeviceController.EncryptionKeySource toKeySource(EnumSettings.KeySource keySource) {
      BBDeviceController.EncryptionKeySource result = null;
      if (keySource != null) {
         switch (keySourceMap()[keySource.ordinal()]) {
            case 1:
               result = BBDeviceController.EncryptionKeySource.BY_DEVICE_16_BYTES_RANDOM_NUMBER;
               break;
            case 2:
               result = BBDeviceController.EncryptionKeySource.BY_DEVICE_8_BYTES_RANDOM_NUMBER;
               break;
            case 3:
               result = BBDeviceController.EncryptionKeySource.BOTH;
               break;
            case 4:
               result = BBDeviceController.EncryptionKeySource.BY_SERVER_16_BYTES_WORKING_KEY;
               break;
            case 5:
               result = BBDeviceController.EncryptionKeySource.BY_SERVER_8_BYTES_WORKING_KEY;
               break;
            case 6:
               result = BBDeviceController.EncryptionKeySource.STORED_IN_DEVICE_16_BYTES_KEY;
               break;
            default:
               break;
         }
      }
      return result;
   }

   /**
    * TEK, TAK and TPK have entries 1, 2 and 3 in keyUsageMap and come back as the same-named
    * EncryptionKeyUsage; anything else gives null.
    */
   protected static BBDeviceController.EncryptionKeyUsage toKeyUsage(EnumSettings.KeyUsage keyUsage) {
      BBDeviceController.EncryptionKeyUsage result = null;
      if (keyUsage != null) {
         switch (keyUsageMap()[keyUsage.ordinal()]) {
            case 1:
               result = BBDeviceController.EncryptionKeyUsage.TEK;
               break;
            case 2:
               result = BBDeviceController.EncryptionKeyUsage.TAK;
               break;
            case 3:
               result = BBDeviceController.EncryptionKeyUsage.TPK;
               break;
            default:
               break;
         }
      }
      return result;
   }

   /**
    * Covers eight methods, e.g. MAC_ANSI_X9_9 has entry 5 in encryptionMethodMap, and case 5
    * returns EncryptionMethod.MAC_ANSI_X9_9. A new constant needs a fresh number in both
    * encryptionMethodMap and this switch, or it maps to null.
    */
   protected static BBDeviceController.EncryptionMethod toEncryptionMethod(EnumSettings.EncryptionMethod method) {
      BBDeviceController.EncryptionMethod result = null;
      if (method != null) {
         switch (encryptionMethodMap()[method.ordinal()]) {
            case 1:
               result = BBDeviceController.EncryptionMethod.TDES_ECB;
               break;
            case 2:
               result = BBDeviceController.EncryptionMethod.TDES_CBC;
               break;
            case 3:
               result = BBDeviceController.EncryptionMethod.AES_ECB;
               break;
            case 4:
               result = BBDeviceController.EncryptionMethod.AES_CBC;
               break;
            case 5:
               result = BBDeviceController.EncryptionMethod.MAC_ANSI_X9_9;
               break;
            case 6:
               result = BBDeviceController.EncryptionMethod.MAC_ANSI_X9_19;
               break;
            case 7:
               result = BBDeviceController.EncryptionMethod.MAC_METHOD_1;
               break;
            case 8:
               result = BBDeviceController.EncryptionMethod.MAC_METHOD_2;
               break;
            default:
               break;
         }
      }
      return result;
   }

   /**
    * ZERO_PADDING is entry 1 and PKCS7 is entry 2 in paddingMethodMap; other constants and null
    * give null.
    */
   protected static BBDeviceController.EncryptionPaddingMethod toPaddingMethod(EnumSettings.PaddingMethod method) {
      BBDeviceController.EncryptionPaddingMethod result = null;
      if (method != null) {
         switch (paddingMethodMap()[method.ordinal()]) {
            case 1:
               result = BBDeviceController.EncryptionPaddingMethod.ZERO_PADDING;
               break;
            case 2:
               result = BBDeviceController.EncryptionPaddingMethod.PKCS7;
               break;
            default:
               break;
         }
      }
      return result;
   }

   /**
    * Maps a settings TransactionKind to the device TransactionType by name across seven constants.
    * E.g. REFUND has entry 7 and returns TransactionType.REFUND, while any kind absent from
    * transactionTypeMap returns null.
    */
   protected static BBDeviceController.TransactionType toTransactionType(EnumSettings.TransactionKind kind) {
      BBDeviceController.TransactionType result = null;
      if (kind != null) {
         switch (transactionTypeMap()[kind.ordinal()]) {
            case 1:
               result = BBDeviceController.TransactionType.GOODS;
               break;
            case 2:
               result = BBDeviceController.TransactionType.SERVICES;
               break;
            case 3:
               result = BBDeviceController.TransactionType.CASHBACK;
               break;
            case 4:
               result = BBDeviceController.TransactionType.INQUIRY;
               break;
            case 5:
               result = BBDeviceController.TransactionType.TRANSFER;
               break;
            case 6:
               result = BBDeviceController.TransactionType.PAYMENT;
               break;
            case 7:
               result = BBDeviceController.TransactionType.REFUND;
               break;
            default:
               break;
         }
      }
      return result;
   }

   /**
    * Inverse of toCapkRecord: builds a device CAPK from a CapkRecord by assigning the same seven
    * fields; null gives null.
    */
   protected static CAPK toCapk(CapkRecord capk) {
      if (capk == null) {
         return null;
      }
      CAPK capkItem = new CAPK();
      capkItem.checksum = capk.checksum;
      capkItem.exponent = capk.exponent;
      capkItem.index = capk.index;
      capkItem.location = capk.location;
      capkItem.modulus = capk.modulus;
      capkItem.rid = capk.rid;
      capkItem.size = capk.size;
      return capkItem;
   }

   /**
    * Builds, caches and returns the TransactionKind table. Its length is
    * TransactionKind.values().length, so every ordinal indexes inside it. Java zero-fills new
    * arrays, so kinds not written below keep 0 and reach the default branch of toTransactionType.
    */
   private static int[] transactionTypeMap() {
      int[] table = transactionTypeOrdinals;
      if (table == null) {
         table = new int[EnumSettings.TransactionKind.values().length];
         try {
            // Each constant sits in its own try, so a NoSuchFieldError, raised when the constant
            // is absent from the enum at run time, leaves only that slot at 0 while the others are
            // still filled. The writes run in name order, not case order; each touches its own
            // slot, so the order has no effect.
            table[EnumSettings.TransactionKind.CASHBACK.ordinal()] = 3;
         } catch (NoSuchFieldError e) {
         }
         try {
            table[EnumSettings.TransactionKind.GOODS.ordinal()] = 1;
         } catch (NoSuchFieldError e) {
         }
         try {
            table[EnumSettings.TransactionKind.INQUIRY.ordinal()] = 4;
         } catch (NoSuchFieldError e) {
         }
         try {
            table[EnumSettings.TransactionKind.PAYMENT.ordinal()] = 6;
         } catch (NoSuchFieldError e) {
         }
         try {
            table[EnumSettings.TransactionKind.REFUND.ordinal()] = 7;
         } catch (NoSuchFieldError e) {
         }
         try {
            table[EnumSettings.TransactionKind.SERVICES.ordinal()] = 2;
         } catch (NoSuchFieldError e) {
         }
         try {
            table[EnumSettings.TransactionKind.TRANSFER.ordinal()] = 5;
         } catch (NoSuchFieldError e) {
         }
         // The table is stored only after all slots are written; later calls return this same
         // array without rebuilding it.
         transactionTypeOrdinals = table;
      }
      return table;
   }

   /**
    * Table for the device CheckCardMode to settings CardCheckMode direction, sized from the device
    * enum. Its numbers 1 to 4 are the cases in toCardCheckMode.
    */
   private static int[] checkCardModeMap() {
      int[] table = checkModeOrdinals;
      if (table == null) {
         table = new int[BBDeviceController.CheckCardMode.values().length];
         try {
            table[BBDeviceController.CheckCardMode.INSERT.ordinal()] = 2;
         } catch (NoSuchFieldError e) {
         }
         try {
            table[BBDeviceController.CheckCardMode.SWIPE.ordinal()] = 1;
         } catch (NoSuchFieldError e) {
         }
         try {
            table[BBDeviceController.CheckCardMode.SWIPE_OR_INSERT.ordinal()] = 4;
         } catch (NoSuchFieldError e) {
         }
         try {
            table[BBDeviceController.CheckCardMode.TAP.ordinal()] = 3;
         } catch (NoSuchFieldError e) {
         }
         checkModeOrdinals = table;
      }
      return table;
   }

   /**
    * Table for the opposite direction, sized from EnumSettings.CardCheckMode and read by
    * toCheckCardMode. It uses the same 1 to 4 numbering as checkCardModeMap, but is kept separate
    * because each table is indexed by a different enum's ordinals.
    */
   private static int[] cardModeMap() {
      int[] table = cardModeOrdinals;
      if (table == null) {
         table = new int[EnumSettings.CardCheckMode.values().length];
         try {
            table[EnumSettings.CardCheckMode.INSERT.ordinal()] = 2;
         } catch (NoSuchFieldError e) {
         }
         try {
            table[EnumSettings.CardCheckMode.SWIPE.ordinal()] = 1;
         } catch (NoSuchFieldError e) {
         }
         try {
            table[EnumSettings.CardCheckMode.SWIPE_OR_INSERT.ordinal()] = 4;
         } catch (NoSuchFieldError e) {
         }
         try {
            table[EnumSettings.CardCheckMode.TAP.ordinal()] = 3;
         } catch (NoSuchFieldError e) {
         }
         cardModeOrdinals = table;
      }
      return table;
   }

   /**
    * Two-entry table for toEmvOption: START is 1 and START_WITH_FORCE_ONLINE is 2.
    */
   private static int[] emvOptionMap() {
      int[] table = emvOptionOrdinals;
      if (table == null) {
         table = new int[EnumSettings.EmvOption.values().length];
         try {
            table[EnumSettings.EmvOption.START.ordinal()] = 1;
         } catch (NoSuchFieldError e) {
         }
         try {
            table[EnumSettings.EmvOption.START_WITH_FORCE_ONLINE.ordinal()] = 2;
         } catch (NoSuchFieldError e) {
         }
         emvOptionOrdinals = table;
      }
      return table;
   }

   /**
    * Six-entry table for toKeySource. The numbers 1 to 6 follow the order of toKeySource's cases,
    * not the name order of the writes here.
    */
   private static int[] keySourceMap() {
      int[] table = keySourceOrdinals;
      if (table == null) {
         table = new int[EnumSettings.KeySource.values().length];
         try {
            table[EnumSettings.KeySource.BOTH.ordinal()] = 3;
         } catch (NoSuchFieldError e) {
         }
         try {
            table[EnumSettings.KeySource.BY_DEVICE_16_BYTES_RANDOM_NUMBER.ordinal()] = 1;
         } catch (NoSuchFieldError e) {
         }
         try {
            table[EnumSettings.KeySource.BY_DEVICE_8_BYTES_RANDOM_NUMBER.ordinal()] = 2;
         } catch (NoSuchFieldError e) {
         }
         try {
            table[EnumSettings.KeySource.BY_SERVER_16_BYTES_WORKING_KEY.ordinal()] = 4;
         } catch (NoSuchFieldError e) {
         }
         try {
            table[EnumSettings.KeySource.BY_SERVER_8_BYTES_WORKING_KEY.ordinal()] = 5;
         } catch (NoSuchFieldError e) {
         }
         try {
            table[EnumSettings.KeySource.STORED_IN_DEVICE_16_BYTES_KEY.ordinal()] = 6;
         } catch (NoSuchFieldError e) {
         }
         keySourceOrdinals = table;
      }
      return table;
   }

   /**
    * Table for toKeyUsage: TEK 1, TAK 2, TPK 3. Any other KeyUsage constant keeps 0.
    */
   private static int[] keyUsageMap() {
      int[] table = keyUsageOrdinals;
      if (table == null) {
         table = new int[EnumSettings.KeyUsage.values().length];
         try {
            table[EnumSettings.KeyUsage.TAK.ordinal()] = 2;
         } catch (NoSuchFieldError e) {
         }
         try {
            table[EnumSettings.KeyUsage.TEK.ordinal()] = 1;
         } catch (NoSuchFieldError e) {
         }
         try {
            table[EnumSettings.KeyUsage.TPK.ordinal()] = 3;
         } catch (NoSuchFieldError e) {
         }
         keyUsageOrdinals = table;
      }
      return table;
   }

   /**
    * Table for toEncryptionMethod with numbers 1 to 8. Each number must equal the case that
    * returns the same-named EncryptionMethod.
    */
   private static int[] encryptionMethodMap() {
      int[] table = encryptionMethodOrdinals;
      if (table == null) {
         table = new int[EnumSettings.EncryptionMethod.values().length];
         try {
            table[EnumSettings.EncryptionMethod.AES_CBC.ordinal()] = 4;
         } catch (NoSuchFieldError e) {
         }
         try {
            table[EnumSettings.EncryptionMethod.AES_ECB.ordinal()] = 3;
         } catch (NoSuchFieldError e) {
         }
         try {
            table[EnumSettings.EncryptionMethod.MAC_ANSI_X9_19.ordinal()] = 6;
         } catch (NoSuchFieldError e) {
         }
         try {
            table[EnumSettings.EncryptionMethod.MAC_ANSI_X9_9.ordinal()] = 5;
         } catch (NoSuchFieldError e) {
         }
         try {
            table[EnumSettings.EncryptionMethod.MAC_METHOD_1.ordinal()] = 7;
         } catch (NoSuchFieldError e) {
         }
         try {
            table[EnumSettings.EncryptionMethod.MAC_METHOD_2.ordinal()] = 8;
         } catch (NoSuchFieldError e) {
         }
         try {
            table[EnumSettings.EncryptionMethod.TDES_CBC.ordinal()] = 2;
         } catch (NoSuchFieldError e) {
         }
         try {
            table[EnumSettings.EncryptionMethod.TDES_ECB.ordinal()] = 1;
         } catch (NoSuchFieldError e) {
         }
         encryptionMethodOrdinals = table;
      }
      return table;
   }

   /**
    * Table for toPaddingMethod: ZERO_PADDING 1, PKCS7 2.
    */
   private static int[] paddingMethodMap() {
      int[] table = paddingOrdinals;
      if (table == null) {
         table = new int[EnumSettings.PaddingMethod.values().length];
         try {
            table[EnumSettings.PaddingMethod.PKCS7.ordinal()] = 2;
         } catch (NoSuchFieldError e) {
         }
         try {
            table[EnumSettings.PaddingMethod.ZERO_PADDING.ordinal()] = 1;
         } catch (NoSuchFieldError e) {
         }
         paddingOrdinals = table;
      }
      return table;
   }
}
