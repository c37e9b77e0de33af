/*
 * Fills TB_PHONE_PARAMETER with fixed audio settings for 22 Sony and Sony Ericsson models, using
 * one execSQL insert per row inside a single static method. Each row gives all sixteen listed
 * columns as quoted literals: model and OS version, a head length, matching input and output
 * sample rates that are repeated in the old* columns, a send speed, and defaults such as a stream
 * volume of 85. The method keeps no state and reads nothing back. The caller must pass an open,
 * writable database whose table already has these column names.
 */
package com.b.a.phoneparams;

import android.database.sqlite.SQLiteDatabase;

/**
 * Has no fields and no instance use; callers reach its only method statically as
 * SonyPhoneParameters.insertPhoneParameters(db).
 */
public class SonyPhoneParameters{

// ==========================================================================
// Initial Permanent data should be stored in TB_PHONE_PARAMETER
// ==========================================================================

    public static void insertPhoneParameters(SQLiteDatabase db) {
          // Every insert below has this same shape. The \t sequences sit between the quoted
          // values, outside the quotes, so SQLite reads them as whitespace and they only line the
          // columns up in source. If one statement throws SQLException, the inserts after it in
          // this method do not run, and whether earlier rows stay depends on any transaction the
          // caller holds.
          db.execSQL(" Insert into TB_PHONE_PARAMETER " +
              "(modelnumber,OSname,headlength,isSoundeffect,inSampleF,outSampleF,sendspeed,pausestype," +
              "lastreading,oldInSampleF,oldOutSampleF,oldSendspeed,streamVolume,decodeprm,playtime,streamVolumeflags)" +
              " values(" +
              "'SONY ERICSSON E16I',\t'2.3.7',\t'200',\t\t'0',\t\t'44100',\t'44100',\t'4',\t\t'0',\t\t'0',\t\t'44100',\t'44100',\t'1',\t\t'85',\t\t'0',\t'0',\t'0')  ");

        // Shares its model string with the row at 79, but with OS 4.1.2 instead of 4.1.1, so a
        // lookup by model alone finds two rows. This row uses head length 300, send speed 2 and
        // decodeprm 0, where the 4.1.1 row uses send speed 3 and decodeprm 1.
        db.execSQL(" Insert into TB_PHONE_PARAMETER " +
                "(modelnumber,OSname,headlength,isSoundeffect,inSampleF,outSampleF,sendspeed,pausestype," +
                "lastreading,oldInSampleF,oldOutSampleF,oldSendspeed,streamVolume,decodeprm,playtime,streamVolumeflags)" +
                " values(" +
                "'SONY L36H',\t'4.1.2',\t'300',\t\t'0',\t\t'44100',\t'44100',\t'2',\t\t'0',\t\t'0',\t\t'44100',\t'44100',\t'1',\t\t'85',\t\t'0',\t'0',\t'0')  ");

        db.execSQL(" Insert into TB_PHONE_PARAMETER " +
                "(modelnumber,OSname,headlength,isSoundeffect,inSampleF,outSampleF,sendspeed,pausestype," +
                "lastreading,oldInSampleF,oldOutSampleF,oldSendspeed,streamVolume,decodeprm,playtime,streamVolumeflags)" +
                " values(" +
                "'SONY ERICSSON LT15I',\t'2.3.4',\t'200',\t\t'0',\t\t'44100',\t'44100',\t'4',\t\t'0',\t\t'0',\t\t'44100',\t'44100',\t'1',\t\t'85',\t\t'0',\t'0',\t'0')  ");

        // LT25C appears again at 127. Both rows use 44100 Hz, send speed 4 and decodeprm 1, but
        // this one has OS 4.1.2 and head length 200, and that one has 4.1.1 and 300.
        db.execSQL(" Insert into TB_PHONE_PARAMETER " +
                "(modelnumber,OSname,headlength,isSoundeffect,inSampleF,outSampleF,sendspeed,pausestype," +
                "lastreading,oldInSampleF,oldOutSampleF,oldSendspeed,streamVolume,decodeprm,playtime,streamVolumeflags)" +
                " values(" +
                "'SONY LT25C',\t'4.1.2',\t'200',\t\t'0',\t\t'44100',\t'44100',\t'4',\t\t'0',\t\t'0',\t\t'44100',\t'44100',\t'1',\t\t'85',\t\t'1',\t'0',\t'0')  ");

        // Apart from the model name, this row matches the first row value for value, including OS
        // 2.3.7.
        db.execSQL(" Insert into TB_PHONE_PARAMETER " +
                "(modelnumber,OSname,headlength,isSoundeffect,inSampleF,outSampleF,sendspeed,pausestype," +
                "lastreading,oldInSampleF,oldOutSampleF,oldSendspeed,streamVolume,decodeprm,playtime,streamVolumeflags)" +
                " values(" +
                "'SONY ERICSSON LT26I',\t'2.3.7',\t'200',\t\t'0',\t\t'44100',\t'44100',\t'4',\t\t'0',\t\t'0',\t\t'44100',\t'44100',\t'1',\t\t'85',\t\t'0',\t'0',\t'0')  ");

        // Holds the same settings as the 4.1.2 LT25C row above: head length 200, 44100 Hz, send
        // speed 4, decodeprm 1.
        db.execSQL(" Insert into TB_PHONE_PARAMETER " +
                "(modelnumber,OSname,headlength,isSoundeffect,inSampleF,outSampleF,sendspeed,pausestype," +
                "lastreading,oldInSampleF,oldOutSampleF,oldSendspeed,streamVolume,decodeprm,playtime,streamVolumeflags)" +
                " values(" +
                "'SONY M36H',\t'4.1.2',\t'200',\t\t'0',\t\t'44100',\t'44100',\t'4',\t\t'0',\t\t'0',\t\t'44100',\t'44100',\t'1',\t\t'85',\t\t'1',\t'0',\t'0')  ");

        // The only row with head length 600. It is also one of three rows, with 55 and 61, that
        // set pausestype to 1; every other row leaves it at 0.
        db.execSQL(" Insert into TB_PHONE_PARAMETER " +
                "(modelnumber,OSname,headlength,isSoundeffect,inSampleF,outSampleF,sendspeed,pausestype," +
                "lastreading,oldInSampleF,oldOutSampleF,oldSendspeed,streamVolume,decodeprm,playtime,streamVolumeflags)" +
                " values(" +
                "'SONY TABLET S',\t'3.2.1',\t'600',\t\t'0',\t\t'44100',\t'44100',\t'4',\t\t'1',\t\t'0',\t\t'44100',\t'44100',\t'1',\t\t'85',\t\t'1',\t'0',\t'0')  ");

        // LT18I also appears at 139 under OS 4.1.1. This 2.3.4 row differs there in head length
        // (200 against 300), pausestype (1 against 0) and decodeprm (0 against 1).
        db.execSQL(" Insert into TB_PHONE_PARAMETER " +
                "(modelnumber,OSname,headlength,isSoundeffect,inSampleF,outSampleF,sendspeed,pausestype," +
                "lastreading,oldInSampleF,oldOutSampleF,oldSendspeed,streamVolume,decodeprm,playtime,streamVolumeflags)" +
                " values(" +
                "'SONY ERICSSON LT18I',\t'2.3.4',\t'200',\t\t'0',\t\t'44100',\t'44100',\t'4',\t\t'1',\t\t'0',\t\t'44100',\t'44100',\t'1',\t\t'85',\t\t'0',\t'0',\t'0')  ");

        // Has the highest OS string in the table, 4.2.2. Otherwise its values equal the 2.3.4
        // LT18I row.
        db.execSQL(" Insert into TB_PHONE_PARAMETER " +
                "(modelnumber,OSname,headlength,isSoundeffect,inSampleF,outSampleF,sendspeed,pausestype," +
                "lastreading,oldInSampleF,oldOutSampleF,oldSendspeed,streamVolume,decodeprm,playtime,streamVolumeflags)" +
                " values(" +
                "'SONY C6602',\t'4.2.2',\t'200',\t\t'0',\t\t'44100',\t'44100',\t'4',\t\t'1',\t\t'0',\t\t'44100',\t'44100',\t'1',\t\t'85',\t\t'0',\t'0',\t'0')  ");

        // The 8000 Hz rows here and at 73, 97 and 133 all use send speed 1. The 16000 Hz rows at
        // 85 and 109 use 2, and the 44100 Hz rows use 2, 3 or 4, so each row sets rate and speed
        // itself and neither is derived from the other.
        db.execSQL(" Insert into TB_PHONE_PARAMETER " +
                "(modelnumber,OSname,headlength,isSoundeffect,inSampleF,outSampleF,sendspeed,pausestype," +
                "lastreading,oldInSampleF,oldOutSampleF,oldSendspeed,streamVolume,decodeprm,playtime,streamVolumeflags)" +
                " values(" +
                "'SONY XM50T',\t'4.1.1',\t'300',\t\t'0',\t\t'8000',\t'8000',\t'1',\t\t'0',\t\t'0',\t\t'8000',\t'8000',\t'1',\t\t'85',\t\t'1',\t'0',\t'0')  ");

        db.execSQL(" Insert into TB_PHONE_PARAMETER " +
                "(modelnumber,OSname,headlength,isSoundeffect,inSampleF,outSampleF,sendspeed,pausestype," +
                "lastreading,oldInSampleF,oldOutSampleF,oldSendspeed,streamVolume,decodeprm,playtime,streamVolumeflags)" +
                " values(" +
                "'SONY L39T',\t'4.1.1',\t'300',\t\t'0',\t\t'8000',\t'8000',\t'1',\t\t'0',\t\t'0',\t\t'8000',\t'8000',\t'1',\t\t'85',\t\t'1',\t'0',\t'0')  ");

        db.execSQL(" Insert into TB_PHONE_PARAMETER " +
                "(modelnumber,OSname,headlength,isSoundeffect,inSampleF,outSampleF,sendspeed,pausestype," +
                "lastreading,oldInSampleF,oldOutSampleF,oldSendspeed,streamVolume,decodeprm,playtime,streamVolumeflags)" +
                " values(" +
                "'SONY L36H',\t'4.1.1',\t'300',\t\t'0',\t\t'44100',\t'44100',\t'3',\t\t'0',\t\t'0',\t\t'44100',\t'44100',\t'1',\t\t'85',\t\t'1',\t'0',\t'0')  ");

        // One of two rows at 16000 Hz. The rate is repeated in all four sample columns, as in
        // every row.
        db.execSQL(" Insert into TB_PHONE_PARAMETER " +
                "(modelnumber,OSname,headlength,isSoundeffect,inSampleF,outSampleF,sendspeed,pausestype," +
                "lastreading,oldInSampleF,oldOutSampleF,oldSendspeed,streamVolume,decodeprm,playtime,streamVolumeflags)" +
                " values(" +
                "'SONY S39H',\t'4.1.1',\t'300',\t\t'0',\t\t'16000',\t'16000',\t'2',\t\t'0',\t\t'0',\t\t'16000',\t'16000',\t'1',\t\t'85',\t\t'1',\t'0',\t'0')  ");

        db.execSQL(" Insert into TB_PHONE_PARAMETER " +
                "(modelnumber,OSname,headlength,isSoundeffect,inSampleF,outSampleF,sendspeed,pausestype," +
                "lastreading,oldInSampleF,oldOutSampleF,oldSendspeed,streamVolume,decodeprm,playtime,streamVolumeflags)" +
                " values(" +
                "'SONY S36H',\t'4.1.1',\t'300',\t\t'0',\t\t'44100',\t'44100',\t'3',\t\t'0',\t\t'0',\t\t'44100',\t'44100',\t'1',\t\t'85',\t\t'1',\t'0',\t'0')  ");

        // M35H is inserted twice with the same OS 4.1.1: here at 8000 Hz with send speed 1, and
        // again at 109 at 16000 Hz with send speed 2. The model and OS columns alone do not tell
        // these two rows apart.
        db.execSQL(" Insert into TB_PHONE_PARAMETER " +
                "(modelnumber,OSname,headlength,isSoundeffect,inSampleF,outSampleF,sendspeed,pausestype," +
                "lastreading,oldInSampleF,oldOutSampleF,oldSendspeed,streamVolume,decodeprm,playtime,streamVolumeflags)" +
                " values(" +
                "'SONY M35H',\t'4.1.1',\t'300',\t\t'0',\t\t'8000',\t'8000',\t'1',\t\t'0',\t\t'0',\t\t'8000',\t'8000',\t'1',\t\t'85',\t\t'1',\t'0',\t'0')  ");

        db.execSQL(" Insert into TB_PHONE_PARAMETER " +
                "(modelnumber,OSname,headlength,isSoundeffect,inSampleF,outSampleF,sendspeed,pausestype," +
                "lastreading,oldInSampleF,oldOutSampleF,oldSendspeed,streamVolume,decodeprm,playtime,streamVolumeflags)" +
                " values(" +
                "'SONY M35T',\t'4.1.1',\t'300',\t\t'0',\t\t'44100',\t'44100',\t'3',\t\t'0',\t\t'0',\t\t'44100',\t'44100',\t'1',\t\t'85',\t\t'1',\t'0',\t'0')  ");

        db.execSQL(" Insert into TB_PHONE_PARAMETER " +
                "(modelnumber,OSname,headlength,isSoundeffect,inSampleF,outSampleF,sendspeed,pausestype," +
                "lastreading,oldInSampleF,oldOutSampleF,oldSendspeed,streamVolume,decodeprm,playtime,streamVolumeflags)" +
                " values(" +
                "'SONY M35H',\t'4.1.1',\t'300',\t\t'0',\t\t'16000',\t'16000',\t'2',\t\t'0',\t\t'0',\t\t'16000',\t'16000',\t'1',\t\t'85',\t\t'1',\t'0',\t'0')  ");

        // Carries the same values as the 4.1.1 rows for LT25C and LT18I: head length 300, 44100
        // Hz, send speed 4 and decodeprm 1.
        db.execSQL(" Insert into TB_PHONE_PARAMETER " +
                "(modelnumber,OSname,headlength,isSoundeffect,inSampleF,outSampleF,sendspeed,pausestype," +
                "lastreading,oldInSampleF,oldOutSampleF,oldSendspeed,streamVolume,decodeprm,playtime,streamVolumeflags)" +
                " values(" +
                "'SONY XPERIA S',\t'4.1.1',\t'300',\t\t'0',\t\t'44100',\t'44100',\t'4',\t\t'0',\t\t'0',\t\t'44100',\t'44100',\t'1',\t\t'85',\t\t'1',\t'0',\t'0')  ");

        // Uses 44100 Hz with send speed 3, the same settings as the 4.1.1 rows for L36H, S36H and
        // M35T.
        db.execSQL(" Insert into TB_PHONE_PARAMETER " +
                "(modelnumber,OSname,headlength,isSoundeffect,inSampleF,outSampleF,sendspeed,pausestype," +
                "lastreading,oldInSampleF,oldOutSampleF,oldSendspeed,streamVolume,decodeprm,playtime,streamVolumeflags)" +
                " values(" +
                "'SONY ERICSSON LT26II',\t'4.1.1',\t'300',\t\t'0',\t\t'44100',\t'44100',\t'3',\t\t'0',\t\t'0',\t\t'44100',\t'44100',\t'1',\t\t'85',\t\t'1',\t'0',\t'0')  ");

        db.execSQL(" Insert into TB_PHONE_PARAMETER " +
                "(modelnumber,OSname,headlength,isSoundeffect,inSampleF,outSampleF,sendspeed,pausestype," +
                "lastreading,oldInSampleF,oldOutSampleF,oldSendspeed,streamVolume,decodeprm,playtime,streamVolumeflags)" +
                " values(" +
                "'SONY LT25C',\t'4.1.1',\t'300',\t\t'0',\t\t'44100',\t'44100',\t'4',\t\t'0',\t\t'0',\t\t'44100',\t'44100',\t'1',\t\t'85',\t\t'1',\t'0',\t'0')  ");

        // Like the other 8000 Hz rows, it pairs that rate with send speed 1 and decodeprm 1.
        db.execSQL(" Insert into TB_PHONE_PARAMETER " +
                "(modelnumber,OSname,headlength,isSoundeffect,inSampleF,outSampleF,sendspeed,pausestype," +
                "lastreading,oldInSampleF,oldOutSampleF,oldSendspeed,streamVolume,decodeprm,playtime,streamVolumeflags)" +
                " values(" +
                "'SONY LT22I',\t'4.1.1',\t'300',\t\t'0',\t\t'8000',\t'8000',\t'1',\t\t'0',\t\t'0',\t\t'8000',\t'8000',\t'1',\t\t'85',\t\t'1',\t'0',\t'0')  ");

        // The last insert. As in every row, oldSendspeed is 1 and streamVolume is 85, and
        // lastreading, isSoundeffect, playtime and streamVolumeflags are 0. Across the table only
        // model, OS, head length, sample rate, send speed, pausestype and decodeprm vary.
        db.execSQL(" Insert into TB_PHONE_PARAMETER " +
                "(modelnumber,OSname,headlength,isSoundeffect,inSampleF,outSampleF,sendspeed,pausestype," +
                "lastreading,oldInSampleF,oldOutSampleF,oldSendspeed,streamVolume,decodeprm,playtime,streamVolumeflags)" +
                " values(" +
                "'SONY ERICSSON LT18I',\t'4.1.1',\t'300',\t\t'0',\t\t'44100',\t'44100',\t'4',\t\t'0',\t\t'0',\t\t'44100',\t'44100',\t'1',\t\t'85',\t\t'1',\t'0',\t'0')  ");


    }

}
