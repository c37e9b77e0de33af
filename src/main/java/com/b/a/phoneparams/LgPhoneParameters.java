/*
 * Seeds the TB_PHONE_PARAMETER table with twelve fixed LG rows, one per model string, by running a
 * literal INSERT for each inside one static method. The caller passes in an open database. The
 * method keeps no state of its own and reuses one string variable, running each statement before
 * the next one overwrites it. Every row fills the same sixteen columns in the same order, so the
 * table's columns must match that list for any insert to succeed.
 */
package com.b.a.phoneparams;

import android.database.sqlite.SQLiteDatabase;

public class LgPhoneParameters {
	/**
	 * Expects a writable database in which TB_PHONE_PARAMETER already exists. No transaction is
	 * opened here, so if an execSQL throws an SQLException, the rows inserted before it stay
	 * unless the caller's own transaction rolls them back. Calling this twice issues all twelve
	 * inserts again; whether that duplicates rows or fails depends on how the table was created.
	 */
	public static void insertLgParameters(SQLiteDatabase db) {
		// Values are matched to columns by position, sixteen each. The tabs and spaces between
		// them sit outside the quotes, so SQL treats them as whitespace and they never reach the
		// stored text.
		String strLgParamsSql = " Insert into TB_PHONE_PARAMETER (modelnumber,OSname,headlength,isSoundeffect,inSampleF,outSampleF,sendspeed,pausestype,lastreading,oldInSampleF,oldOutSampleF,oldSendspeed,streamVolume,decodeprm,playtime,streamVolumeflags) values('LGE LG-C550',\t'2.2.1',\t'300',\t\t'0',\t\t'44100',\t'44100',\t'4',\t\t'1',\t\t'0',\t\t'44100',\t'44100',\t'1',\t\t'85',\t\t'0',\t'0',\t'0')  ";

		db.execSQL(strLgParamsSql);

		strLgParamsSql = " Insert into TB_PHONE_PARAMETER (modelnumber,OSname,headlength,isSoundeffect,inSampleF,outSampleF,sendspeed,pausestype,lastreading,oldInSampleF,oldOutSampleF,oldSendspeed,streamVolume,decodeprm,playtime,streamVolumeflags) values('LGE LG-C660',\t'2.3.4',\t'300',\t\t'0',\t\t'44100',\t'44100',\t'3',\t\t'1',\t\t'0',\t\t'44100',\t'44100',\t'1',\t\t'85',\t\t'0',\t'0',\t'0')  ";

		db.execSQL(strLgParamsSql);

		// Differs from the rows around it: headlength is 400 instead of 300, all four
		// sample-frequency columns are 8000, and playtime is 100, the only non-zero playtime among
		// the LG rows.
		strLgParamsSql = " Insert into TB_PHONE_PARAMETER (modelnumber,OSname,headlength,isSoundeffect,inSampleF,outSampleF,sendspeed,pausestype,lastreading,oldInSampleF,oldOutSampleF,oldSendspeed,streamVolume,decodeprm,playtime,streamVolumeflags) values('LGE LG-P503',\t'2.3.4',\t'400',\t\t'0',\t\t'8000',\t\t'8000',\t\t'1',\t\t'1',\t\t'0',\t\t'8000',\t\t'8000',\t\t'1',\t\t'85',\t\t'1',\t'100',\t'0')  ";

		db.execSQL(strLgParamsSql);

		strLgParamsSql = " Insert into TB_PHONE_PARAMETER (modelnumber,OSname,headlength,isSoundeffect,inSampleF,outSampleF,sendspeed,pausestype,lastreading,oldInSampleF,oldOutSampleF,oldSendspeed,streamVolume,decodeprm,playtime,streamVolumeflags) values('LGE NEXUS 5',\t'4.3.1',\t'300',\t\t'0',\t\t'44100',\t'44100',\t'4',\t\t'1',\t\t'0',\t\t'44100',\t'44100',\t'1',\t\t'85',\t\t'0',\t'0',\t'0')  ";

		db.execSQL(strLgParamsSql);

		// From this row on, every LG row has pausestype 0 and decodeprm 1. The first four rows all
		// have pausestype 1, and all except P503 have decodeprm 0.
		strLgParamsSql = " Insert into TB_PHONE_PARAMETER (modelnumber,OSname,headlength,isSoundeffect,inSampleF,outSampleF,sendspeed,pausestype,lastreading,oldInSampleF,oldOutSampleF,oldSendspeed,streamVolume,decodeprm,playtime,streamVolumeflags) values('LGE NEXUS 4',\t\t'5.0',\t'300',\t\t'0',\t\t'44100',\t'44100',\t'3',\t\t'0',\t\t'0',\t\t'44100',\t'44100',\t'1',\t\t'85',\t\t'1',\t'0',\t'0')  ";

		db.execSQL(strLgParamsSql);

		strLgParamsSql = " Insert into TB_PHONE_PARAMETER (modelnumber,OSname,headlength,isSoundeffect,inSampleF,outSampleF,sendspeed,pausestype,lastreading,oldInSampleF,oldOutSampleF,oldSendspeed,streamVolume,decodeprm,playtime,streamVolumeflags) values('LGE LG-F100L',\t'4.1.1',\t'300',\t\t'0',\t\t'44100',\t'44100',\t'4',\t\t'0',\t\t'0',\t\t'44100',\t'44100',\t'1',\t\t'85',\t\t'1',\t'0',\t'0')  ";

		db.execSQL(strLgParamsSql);

		strLgParamsSql = " Insert into TB_PHONE_PARAMETER (modelnumber,OSname,headlength,isSoundeffect,inSampleF,outSampleF,sendspeed,pausestype,lastreading,oldInSampleF,oldOutSampleF,oldSendspeed,streamVolume,decodeprm,playtime,streamVolumeflags) values('LGE LG-F240S',\t'4.1.1',\t'300',\t\t'0',\t\t'44100',\t'44100',\t'4',\t\t'0',\t\t'0',\t\t'44100',\t'44100',\t'1',\t\t'85',\t\t'1',\t'0',\t'0')  ";

		db.execSQL(strLgParamsSql);

		strLgParamsSql = " Insert into TB_PHONE_PARAMETER (modelnumber,OSname,headlength,isSoundeffect,inSampleF,outSampleF,sendspeed,pausestype,lastreading,oldInSampleF,oldOutSampleF,oldSendspeed,streamVolume,decodeprm,playtime,streamVolumeflags) values('LGE LG-F160K',\t'4.1.1',\t'300',\t\t'0',\t\t'8000',\t'8000',\t'1',\t\t'0',\t\t'0',\t\t'8000',\t'8000',\t'1',\t\t'85',\t\t'1',\t'0',\t'0')  ";

		db.execSQL(strLgParamsSql);

		strLgParamsSql = " Insert into TB_PHONE_PARAMETER (modelnumber,OSname,headlength,isSoundeffect,inSampleF,outSampleF,sendspeed,pausestype,lastreading,oldInSampleF,oldOutSampleF,oldSendspeed,streamVolume,decodeprm,playtime,streamVolumeflags) values('LGE LG-D802',\t'4.1.1',\t'300',\t\t'0',\t\t'44100',\t'44100',\t'4',\t\t'0',\t\t'0',\t\t'44100',\t'44100',\t'1',\t\t'85',\t\t'1',\t'0',\t'0')  ";

		db.execSQL(strLgParamsSql);

		strLgParamsSql = " Insert into TB_PHONE_PARAMETER (modelnumber,OSname,headlength,isSoundeffect,inSampleF,outSampleF,sendspeed,pausestype,lastreading,oldInSampleF,oldOutSampleF,oldSendspeed,streamVolume,decodeprm,playtime,streamVolumeflags) values('LGE LG-D80',\t'4.3.1',\t'300',\t\t'0',\t\t'44100',\t'44100',\t'3',\t\t'0',\t\t'0',\t\t'44100',\t'44100',\t'1',\t\t'85',\t\t'1',\t'0',\t'0')  ";

		db.execSQL(strLgParamsSql);

		strLgParamsSql = " Insert into TB_PHONE_PARAMETER (modelnumber,OSname,headlength,isSoundeffect,inSampleF,outSampleF,sendspeed,pausestype,lastreading,oldInSampleF,oldOutSampleF,oldSendspeed,streamVolume,decodeprm,playtime,streamVolumeflags) values('LGE LG-P880',\t'4.1.1',\t'300',\t\t'0',\t\t'8000',\t'8000',\t'1',\t\t'0',\t\t'0',\t\t'8000',\t'8000',\t'1',\t\t'85',\t\t'1',\t'0',\t'0')  ";

		db.execSQL(strLgParamsSql);

		// The only LG row using 32000. Across all twelve LG rows the old sample-frequency columns
		// repeat the current ones; here both inSampleF and oldInSampleF are 32000.
		strLgParamsSql = " Insert into TB_PHONE_PARAMETER (modelnumber,OSname,headlength,isSoundeffect,inSampleF,outSampleF,sendspeed,pausestype,lastreading,oldInSampleF,oldOutSampleF,oldSendspeed,streamVolume,decodeprm,playtime,streamVolumeflags) values('LGE LG-P769',\t'4.3.1',\t'300',\t\t'0',\t\t'32000',\t'32000',\t'4',\t\t'0',\t\t'0',\t\t'32000',\t'32000',\t'1',\t\t'85',\t\t'1',\t'0',\t'0')  ";

		db.execSQL(strLgParamsSql);
	}

}
