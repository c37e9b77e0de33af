/*
 * Seeds a SQLite table with fixed per-device rows, writing 34 hard-coded INSERT statements into
 * TB_PHONE_PARAMETER through the caller's SQLiteDatabase. All work happens in one static method
 * that runs the statements one after another in source order, with no reads, branches or shared
 * state. Each row pairs a model string and an OSname value with the same fifteen further settings
 * columns, always in the same column order. The caller owns the open, writable database and the
 * existence of the table; this code creates neither and opens no transaction of its own.
 */
package com.b.a.phoneparams;

import android.database.sqlite.SQLiteDatabase;

/**
 * Holds no fields or instances; the class exists only to carry the static seeding method, so
 * callers use it as OppoPhoneParameters.seedPhoneParameters(db).
 */
public class OppoPhoneParameters {

    /**
     * Inserts the per-model audio parameter rows into TB_PHONE_PARAMETER.
     */
    public static void seedPhoneParameters(SQLiteDatabase db) {

        // Every statement names the same sixteen columns in the same order and gives sixteen
        // quoted literals, so the Nth value always lands in the Nth listed column; adding or
        // reordering a column means editing all 34 statements in step. The tabs between values sit
        // inside the SQL text and are ignored by the SQL parser. execSQL throws SQLException on
        // failure, and since no transaction is opened here, rows already inserted by earlier calls
        // stay unless the caller wraps this method in a transaction. This row is the only one with
        // headlength 600.
        db.execSQL(" Insert into TB_PHONE_PARAMETER (modelnumber,OSname,headlength," +
                "isSoundeffect,inSampleF,outSampleF,sendspeed,pausestype" +
                ",lastreading,oldInSampleF,oldOutSampleF,oldSendspeed,streamVolume,decodeprm,playtime" +
                ",streamVolumeflags) " +
                "values('ALPS R801',	'2.3.6',	'600',		'0',		'8000',	'8000',	'1',		'0',		'0',		'8000',	'8000',	'1',		'85',		'1',	'0',	'0')  ");

        // Differs from the row above only in its model string, a headlength of 200 instead of 600,
        // pausestype 1 instead of 0, and decodeprm 0 instead of 1.
        db.execSQL(" Insert into TB_PHONE_PARAMETER (modelnumber,OSname,headlength," +
                "isSoundeffect,inSampleF,outSampleF,sendspeed,pausestype" +
                ",lastreading,oldInSampleF,oldOutSampleF,oldSendspeed,streamVolume,decodeprm,playtime" +
                ",streamVolumeflags) " +
                "values('UNKNOWN R803',	'2.3.6',	'200',		'0',		'8000',	'8000',	'1',		'1',		'0',		'8000',	'8000',	'1',		'85',		'0',	'0',	'0')  ");

        // The model string in this row is inserted again further down with OSname 4.3.1, so within
        // this table the model string alone does not identify a single row; the pair of model and
        // OSname does.
        db.execSQL(" Insert into TB_PHONE_PARAMETER (modelnumber,OSname,headlength," +
                "isSoundeffect,inSampleF,outSampleF,sendspeed,pausestype" +
                ",lastreading,oldInSampleF,oldOutSampleF,oldSendspeed,streamVolume,decodeprm,playtime" +
                ",streamVolumeflags) " +
                "values('ALPS R811',	'4.0.4',	'300',		'0',		'8000',	'8000',	'1',		'0',		'0',		'8000',	'8000',	'1',		'85',		'0',	'0',	'0')  ");

        // Only row using 24000 for inSampleF and outSampleF; its old* columns keep 8000, 8000 and
        // 1, so the current and old values differ here, unlike the rows above.
        db.execSQL(" Insert into TB_PHONE_PARAMETER (modelnumber,OSname,headlength," +
                "isSoundeffect,inSampleF,outSampleF,sendspeed,pausestype" +
                ",lastreading,oldInSampleF,oldOutSampleF,oldSendspeed,streamVolume,decodeprm,playtime" +
                ",streamVolumeflags) " +
                "values('ALPS R817',	'4.0.4',	'200',		'0',		'24000',	'24000',	'3',		'1',		'0',		'8000',	'8000',	'1',		'85',		'0',	'0',	'0')  ");

        // Same values as the preceding 8000-rate rows apart from the model string and pausestype
        // 1.
        db.execSQL(" Insert into TB_PHONE_PARAMETER (modelnumber,OSname,headlength," +
                "isSoundeffect,inSampleF,outSampleF,sendspeed,pausestype" +
                ",lastreading,oldInSampleF,oldOutSampleF,oldSendspeed,streamVolume,decodeprm,playtime" +
                ",streamVolumeflags) " +
                "values('ALPS U701T',	'4.0.4',	'200',		'0',		'8000',	'8000',	'1',		'1',		'0',		'8000',	'8000',	'1',		'85',		'0',	'0',	'0')  ");
        // First row with 44100 for both current and old rates; across the whole table inSampleF
        // always equals outSampleF and oldInSampleF always equals oldOutSampleF, so a new row that
        // breaks that pattern would be the first.
        db.execSQL(" Insert into TB_PHONE_PARAMETER (modelnumber,OSname,headlength," +
                "isSoundeffect,inSampleF,outSampleF,sendspeed,pausestype" +
                ",lastreading,oldInSampleF,oldOutSampleF,oldSendspeed,streamVolume,decodeprm,playtime" +
                ",streamVolumeflags) " +
                "values('UNKNOWN X903',	'2.3.6',	'200',		'0',		'44100',	'44100',	'4',		'1',		'0',		'44100',	'44100',	'1',		'85',		'0',	'0',	'0')  ");

        // Identical to the row above in every column except the model string.
        db.execSQL(" Insert into TB_PHONE_PARAMETER (modelnumber,OSname,headlength," +
                "isSoundeffect,inSampleF,outSampleF,sendspeed,pausestype" +
                ",lastreading,oldInSampleF,oldOutSampleF,oldSendspeed,streamVolume,decodeprm,playtime" +
                ",streamVolumeflags) " +
                "values('OPPO x905',	'2.3.6',	'200',		'0',		'44100',	'44100',	'4',		'1',		'0',		'44100',	'44100',	'1',		'85',		'0',	'0',	'0')  ");

        // Same model string as a later 4.3.1 row; here the old rate columns are 8000 while the
        // current ones are 44100.
        db.execSQL(" Insert into TB_PHONE_PARAMETER (modelnumber,OSname,headlength," +
                "isSoundeffect,inSampleF,outSampleF,sendspeed,pausestype" +
                ",lastreading,oldInSampleF,oldOutSampleF,oldSendspeed,streamVolume,decodeprm,playtime" +
                ",streamVolumeflags) " +
                "values('OPPO X909',	'4.1.1',	'200',		'0',		'44100',	'44100',	'4',		'1',		'0',		'8000',	'8000',	'1',		'85',		'0',	'0',	'0')  ");

        // Only row with a nonzero streamVolumeflags value (4); every other row writes 0. It also
        // shares its model string with a later 4.3.1 row whose headlength, sendspeed, pausestype
        // and streamVolumeflags differ.
        db.execSQL(" Insert into TB_PHONE_PARAMETER (modelnumber,OSname,headlength," +
                "isSoundeffect,inSampleF,outSampleF,sendspeed,pausestype" +
                ",lastreading,oldInSampleF,oldOutSampleF,oldSendspeed,streamVolume,decodeprm,playtime" +
                ",streamVolumeflags) " +
                "values('OPPO R819T',	'4.1.1',	'400',		'0',		'44100',	'44100',	'4',		'1',		'0',		'8000',	'8000',	'1',		'85',		'1',	'0',	'4')  ");


        // From this row to the end every row uses OSname 4.3.1, headlength 300 and decodeprm 1,
        // while earlier rows mix 200, 300, 400 and 600 and decodeprm 0 or 1.
        db.execSQL(" Insert into TB_PHONE_PARAMETER (modelnumber,OSname,headlength," +
                "isSoundeffect,inSampleF,outSampleF,sendspeed,pausestype" +
                ",lastreading,oldInSampleF,oldOutSampleF,oldSendspeed,streamVolume,decodeprm,playtime" +
                ",streamVolumeflags) " +
                "values('OPPO R809T',	'4.3.1',	'300',		'0',		'8000',	'8000',	'1',		'0',		'0',		'8000',	'8000',	'1',		'85',		'1',	'0',	'0')  ");

        // Second row for this model string; with the earlier 4.0.4 row, the two differ in OSname,
        // rates, sendspeed and decodeprm.
        db.execSQL(" Insert into TB_PHONE_PARAMETER (modelnumber,OSname,headlength," +
                "isSoundeffect,inSampleF,outSampleF,sendspeed,pausestype" +
                ",lastreading,oldInSampleF,oldOutSampleF,oldSendspeed,streamVolume,decodeprm,playtime" +
                ",streamVolumeflags) " +
                "values('ALPS R811',	'4.3.1',	'300',		'0',		'44100',	'44100',	'3',		'0',		'0',		'44100',	'44100',	'1',		'85',		'1',	'0',	'0')  ");

        // Model strings are written with the case they have in the source, so this row mixes a
        // lowercase letter with the upper-case pattern of its neighbours; nothing here normalises
        // case.
        db.execSQL(" Insert into TB_PHONE_PARAMETER (modelnumber,OSname,headlength," +
                "isSoundeffect,inSampleF,outSampleF,sendspeed,pausestype" +
                ",lastreading,oldInSampleF,oldOutSampleF,oldSendspeed,streamVolume,decodeprm,playtime" +
                ",streamVolumeflags) " +
                "values('OPPO r813T',	'4.3.1',	'300',		'0',		'44100',	'44100',	'3',		'0',		'0',		'44100',	'44100',	'1',		'85',		'1',	'0',	'0')  ");

        // Same column values as the row above, with only the model string changed.
        db.execSQL(" Insert into TB_PHONE_PARAMETER (modelnumber,OSname,headlength," +
                "isSoundeffect,inSampleF,outSampleF,sendspeed,pausestype" +
                ",lastreading,oldInSampleF,oldOutSampleF,oldSendspeed,streamVolume,decodeprm,playtime" +
                ",streamVolumeflags) " +
                "values('OPPO R815T',	'4.3.1',	'300',		'0',		'44100',	'44100',	'3',		'0',		'0',		'44100',	'44100',	'1',		'85',		'1',	'0',	'0')  ");

        // Second row for this model string; the earlier one uses OSname 4.0.4 and the 24000 rate.
        db.execSQL(" Insert into TB_PHONE_PARAMETER (modelnumber,OSname,headlength," +
                "isSoundeffect,inSampleF,outSampleF,sendspeed,pausestype" +
                ",lastreading,oldInSampleF,oldOutSampleF,oldSendspeed,streamVolume,decodeprm,playtime" +
                ",streamVolumeflags) " +
                "values('ALPS R817',	'4.3.1',	'300',		'0',		'44100',	'44100',	'3',		'0',		'0',		'44100',	'44100',	'1',		'85',		'1',	'0',	'0')  ");

        // Replaces nothing: the 4.1.1 row for the same model string stays in the table, and this
        // adds a separate 4.3.1 row beside it.
        db.execSQL(" Insert into TB_PHONE_PARAMETER (modelnumber,OSname,headlength," +
                "isSoundeffect,inSampleF,outSampleF,sendspeed,pausestype" +
                ",lastreading,oldInSampleF,oldOutSampleF,oldSendspeed,streamVolume,decodeprm,playtime" +
                ",streamVolumeflags) " +
                "values('OPPO R819T',	'4.3.1',	'300',		'0',		'44100',	'44100',	'3',		'0',		'0',		'44100',	'44100',	'1',		'85',		'1',	'0',	'0')  ");

        // Same values as the surrounding 44100-rate 4.3.1 rows with sendspeed 3.
        db.execSQL(" Insert into TB_PHONE_PARAMETER (modelnumber,OSname,headlength," +
                "isSoundeffect,inSampleF,outSampleF,sendspeed,pausestype" +
                ",lastreading,oldInSampleF,oldOutSampleF,oldSendspeed,streamVolume,decodeprm,playtime" +
                ",streamVolumeflags) " +
                "values('OPPO R821T',	'4.3.1',	'300',		'0',		'44100',	'44100',	'3',		'0',		'0',		'44100',	'44100',	'1',		'85',		'1',	'0',	'0')  ");

        // Same as the row above except for the model string and sendspeed 4.
        db.execSQL(" Insert into TB_PHONE_PARAMETER (modelnumber,OSname,headlength," +
                "isSoundeffect,inSampleF,outSampleF,sendspeed,pausestype" +
                ",lastreading,oldInSampleF,oldOutSampleF,oldSendspeed,streamVolume,decodeprm,playtime" +
                ",streamVolumeflags) " +
                "values('OPPO R823T',	'4.3.1',	'300',		'0',		'44100',	'44100',	'4',		'0',		'0',		'44100',	'44100',	'1',		'85',		'1',	'0',	'0')  ");

        // Identical to the row above apart from the model string.
        db.execSQL(" Insert into TB_PHONE_PARAMETER (modelnumber,OSname,headlength," +
                "isSoundeffect,inSampleF,outSampleF,sendspeed,pausestype" +
                ",lastreading,oldInSampleF,oldOutSampleF,oldSendspeed,streamVolume,decodeprm,playtime" +
                ",streamVolumeflags) " +
                "values('OPPO R827T',	'4.3.1',	'300',		'0',		'44100',	'44100',	'4',		'0',		'0',		'44100',	'44100',	'1',		'85',		'1',	'0',	'0')  ");

        // Back to sendspeed 3 with the same other values as the 4.3.1 rows before it.
        db.execSQL(" Insert into TB_PHONE_PARAMETER (modelnumber,OSname,headlength," +
                "isSoundeffect,inSampleF,outSampleF,sendspeed,pausestype" +
                ",lastreading,oldInSampleF,oldOutSampleF,oldSendspeed,streamVolume,decodeprm,playtime" +
                ",streamVolumeflags) " +
                "values('OPPO R829T',	'4.3.1',	'300',		'0',		'44100',	'44100',	'3',		'0',		'0',		'44100',	'44100',	'1',		'85',		'1',	'0',	'0')  ");

        // Only row using 16000 for the current rates; sendspeed here is 2. In the shown rows
        // sendspeed tracks the rate: 8000 rows use 1, 16000 uses 2, 24000 uses 3, and 44100 rows
        // use 3 or 4.
        db.execSQL(" Insert into TB_PHONE_PARAMETER (modelnumber,OSname,headlength," +
                "isSoundeffect,inSampleF,outSampleF,sendspeed,pausestype" +
                ",lastreading,oldInSampleF,oldOutSampleF,oldSendspeed,streamVolume,decodeprm,playtime" +
                ",streamVolumeflags) " +
                "values('OPPO R833T',	'4.3.1',	'300',		'0',		'16000',	'16000',	'2',		'0',		'0',		'16000',	'16000',	'1',		'85',		'1',	'0',	'0')  ");

        // Second row for this model string, now at OSname 4.3.1; current rates are 44100 while the
        // old rate columns hold 16000.
        db.execSQL(" Insert into TB_PHONE_PARAMETER (modelnumber,OSname,headlength," +
                "isSoundeffect,inSampleF,outSampleF,sendspeed,pausestype" +
                ",lastreading,oldInSampleF,oldOutSampleF,oldSendspeed,streamVolume,decodeprm,playtime" +
                ",streamVolumeflags) " +
                "values('OPPO X909',	'4.3.1',	'300',		'0',		'44100',	'44100',	'4',		'0',		'0',		'16000',	'16000',	'1',		'85',		'1',	'0',	'0')  ");

        // Identical to the row above except for the model string; the 44100 current, 16000 old
        // split is shared by the next two rows as well.
        db.execSQL(" Insert into TB_PHONE_PARAMETER (modelnumber,OSname,headlength," +
                "isSoundeffect,inSampleF,outSampleF,sendspeed,pausestype" +
                ",lastreading,oldInSampleF,oldOutSampleF,oldSendspeed,streamVolume,decodeprm,playtime" +
                ",streamVolumeflags) " +
                "values('OPPO X9007',	'4.3.1',	'300',		'0',		'44100',	'44100',	'4',		'0',		'0',		'16000',	'16000',	'1',		'85',		'1',	'0',	'0')  ");

        // Same values as the two rows above, changing only the model string.
        db.execSQL(" Insert into TB_PHONE_PARAMETER (modelnumber,OSname,headlength," +
                "isSoundeffect,inSampleF,outSampleF,sendspeed,pausestype" +
                ",lastreading,oldInSampleF,oldOutSampleF,oldSendspeed,streamVolume,decodeprm,playtime" +
                ",streamVolumeflags) " +
                "values('OPPO N1T',	'4.3.1',	'300',		'0',		'44100',	'44100',	'4',		'0',		'0',		'16000',	'16000',	'1',		'85',		'1',	'0',	'0')  ");

        // Last of the four rows with 44100 current and 16000 old rates.
        db.execSQL(" Insert into TB_PHONE_PARAMETER (modelnumber,OSname,headlength," +
                "isSoundeffect,inSampleF,outSampleF,sendspeed,pausestype" +
                ",lastreading,oldInSampleF,oldOutSampleF,oldSendspeed,streamVolume,decodeprm,playtime" +
                ",streamVolumeflags) " +
                "values('ALPS U705T',	'4.3.1',	'300',		'0',		'44100',	'44100',	'4',		'0',		'0',		'16000',	'16000',	'1',		'85',		'1',	'0',	'0')  ");

        // The only 4.3.1 row with 8000 for all rate columns and sendspeed 1.
        db.execSQL(" Insert into TB_PHONE_PARAMETER (modelnumber,OSname,headlength," +
                "isSoundeffect,inSampleF,outSampleF,sendspeed,pausestype" +
                ",lastreading,oldInSampleF,oldOutSampleF,oldSendspeed,streamVolume,decodeprm,playtime" +
                ",streamVolumeflags) " +
                "values('OPPO X9070',	'4.3.1',	'300',		'0',		'8000',	'8000',	'1',		'0',		'0',		'8000',	'8000',	'1',		'85',		'1',	'0',	'0')  ");


        // Starts a run of 44100-rate rows with sendspeed 3 that differ only in their model
        // strings.
        db.execSQL(" Insert into TB_PHONE_PARAMETER (modelnumber,OSname,headlength," +
                "isSoundeffect,inSampleF,outSampleF,sendspeed,pausestype" +
                ",lastreading,oldInSampleF,oldOutSampleF,oldSendspeed,streamVolume,decodeprm,playtime" +
                ",streamVolumeflags) " +
                "values('OPPO 6607',	'4.3.1',	'300',		'0',		'44100',	'44100',	'3',		'0',		'0',		'44100',	'44100',	'1',		'85',		'1',	'0',	'0')  ");

        // This statement and the next are character-for-character identical, so running the method
        // inserts this row twice unless the table's schema, which is not created here, prevents
        // it.
        db.execSQL(" Insert into TB_PHONE_PARAMETER (modelnumber,OSname,headlength," +
                "isSoundeffect,inSampleF,outSampleF,sendspeed,pausestype" +
                ",lastreading,oldInSampleF,oldOutSampleF,oldSendspeed,streamVolume,decodeprm,playtime" +
                ",streamVolumeflags) " +
                "values('OPPO 3000',	'4.3.1',	'300',		'0',		'44100',	'44100',	'3',		'0',		'0',		'44100',	'44100',	'1',		'85',		'1',	'0',	'0')  ");

        // Repeats the row above exactly.
        db.execSQL(" Insert into TB_PHONE_PARAMETER (modelnumber,OSname,headlength," +
                "isSoundeffect,inSampleF,outSampleF,sendspeed,pausestype" +
                ",lastreading,oldInSampleF,oldOutSampleF,oldSendspeed,streamVolume,decodeprm,playtime" +
                ",streamVolumeflags) " +
                "values('OPPO 3000',	'4.3.1',	'300',		'0',		'44100',	'44100',	'3',		'0',		'0',		'44100',	'44100',	'1',		'85',		'1',	'0',	'0')  ");

        // Same settings as the rows above with a different model string.
        db.execSQL(" Insert into TB_PHONE_PARAMETER (modelnumber,OSname,headlength," +
                "isSoundeffect,inSampleF,outSampleF,sendspeed,pausestype" +
                ",lastreading,oldInSampleF,oldOutSampleF,oldSendspeed,streamVolume,decodeprm,playtime" +
                ",streamVolumeflags) " +
                "values('OPPO 3005',	'4.3.1',	'300',		'0',		'44100',	'44100',	'3',		'0',		'0',		'44100',	'44100',	'1',		'85',		'1',	'0',	'0')  ");

        // Same settings as the row above with a different model string.
        db.execSQL(" Insert into TB_PHONE_PARAMETER (modelnumber,OSname,headlength," +
                "isSoundeffect,inSampleF,outSampleF,sendspeed,pausestype" +
                ",lastreading,oldInSampleF,oldOutSampleF,oldSendspeed,streamVolume,decodeprm,playtime" +
                ",streamVolumeflags) " +
                "values('OPPO 3007',	'4.3.1',	'300',		'0',		'44100',	'44100',	'3',		'0',		'0',		'44100',	'44100',	'1',		'85',		'1',	'0',	'0')  ");

        // Same settings as the row above with a different model string.
        db.execSQL(" Insert into TB_PHONE_PARAMETER (modelnumber,OSname,headlength," +
                "isSoundeffect,inSampleF,outSampleF,sendspeed,pausestype" +
                ",lastreading,oldInSampleF,oldOutSampleF,oldSendspeed,streamVolume,decodeprm,playtime" +
                ",streamVolumeflags) " +
                "values('OPPO 1100',	'4.3.1',	'300',		'0',		'44100',	'44100',	'3',		'0',		'0',		'44100',	'44100',	'1',		'85',		'1',	'0',	'0')  ");


        // From here to the end isSoundeffect is 1; every earlier row writes 0 in that column, and
        // all other values match the sendspeed-3 rows above.
        db.execSQL(" Insert into TB_PHONE_PARAMETER (modelnumber,OSname,headlength," +
                "isSoundeffect,inSampleF,outSampleF,sendspeed,pausestype" +
                ",lastreading,oldInSampleF,oldOutSampleF,oldSendspeed,streamVolume,decodeprm,playtime" +
                ",streamVolumeflags) " +
                "values('OPPO R8207',	'4.3.1',	'300',		'1',		'44100',	'44100',	'3',		'0',		'0',		'44100',	'44100',	'1',		'85',		'1',	'0',	'0')  ");


        // Same values as the row above, including isSoundeffect 1, with only the model string
        // changed.
        db.execSQL(" Insert into TB_PHONE_PARAMETER (modelnumber,OSname,headlength," +
                "isSoundeffect,inSampleF,outSampleF,sendspeed,pausestype" +
                ",lastreading,oldInSampleF,oldOutSampleF,oldSendspeed,streamVolume,decodeprm,playtime" +
                ",streamVolumeflags) " +
                "values('OPPO R830S',	'4.3.1',	'300',		'1',		'44100',	'44100',	'3',		'0',		'0',		'44100',	'44100',	'1',		'85',		'1',	'0',	'0')  ");



        // Last insert; its model string has a different prefix from the rows before it but the
        // same settings as the two rows above, and after it the method returns with all 34
        // statements executed.
        db.execSQL(" Insert into TB_PHONE_PARAMETER (modelnumber,OSname,headlength," +
                "isSoundeffect,inSampleF,outSampleF,sendspeed,pausestype" +
                ",lastreading,oldInSampleF,oldOutSampleF,oldSendspeed,streamVolume,decodeprm,playtime" +
                ",streamVolumeflags) " +
                "values('DOOV S2Y',	'4.3.1',	'300',		'1',		'44100',	'44100',	'3',		'0',		'0',		'44100',	'44100',	'1',		'85',		'1',	'0',	'0')  ");

    }
}
