/*
 * Seeds TB_PHONE_PARAMETER with six fixed Meizu rows through literal INSERT statements. It uses
 * the same sixteen-column layout and one-statement-at-a-time style as the LG parameters, and the
 * database must already hold that table.
 */
package com.b.a.phoneparams;

import android.database.sqlite.SQLiteDatabase;

public class MeizuPhoneParameters {
	/**
	 * Runs its six inserts in written order with no transaction of its own. An SQLException
	 * partway through leaves the earlier rows in place unless the caller rolls them back.
	 */
	public static void insertMeizuParameters(SQLiteDatabase db) {
		String strMeizuParamsSql = " Insert into TB_PHONE_PARAMETER (modelnumber,OSname,headlength,isSoundeffect,inSampleF,outSampleF,sendspeed,pausestype,lastreading,oldInSampleF,oldOutSampleF,oldSendspeed,streamVolume,decodeprm,playtime,streamVolumeflags) values('MEIZU MEIZU MX',\t'2.3.5',\t'300',\t\t'0',\t\t'44100',\t'44100',\t'4',\t\t'1',\t\t'0',\t\t'44100',\t'44100',\t'1',\t\t'85',\t\t'0',\t'0',\t'0')  ";

		db.execSQL(strMeizuParamsSql);

		// headlength is 100 here, the smallest among the Meizu rows; the others use 200, 300 or
		// 800.
		strMeizuParamsSql = " Insert into TB_PHONE_PARAMETER (modelnumber,OSname,headlength,isSoundeffect,inSampleF,outSampleF,sendspeed,pausestype,lastreading,oldInSampleF,oldOutSampleF,oldSendspeed,streamVolume,decodeprm,playtime,streamVolumeflags) values('MEIZU M032',\t\t\t'2.3',\t\t'100',\t\t'0',\t\t'44100',\t'44100',\t'4',\t\t'0',\t\t'0',\t\t'44100',\t\t'44100',\t\t'1',\t\t'85',\t\t'0',\t'0',\t'0')  ";

		db.execSQL(strMeizuParamsSql);

		strMeizuParamsSql = " Insert into TB_PHONE_PARAMETER (modelnumber,OSname,headlength,isSoundeffect,inSampleF,outSampleF,sendspeed,pausestype,lastreading,oldInSampleF,oldOutSampleF,oldSendspeed,streamVolume,decodeprm,playtime,streamVolumeflags) values('MEIZU M040',\t'4.1.1',\t'200',\t\t'0',\t\t'44100',\t'44100',\t'4',\t\t'0',\t\t'0',\t\t'44100',\t'44100',\t'1',\t\t'85',\t\t'0',\t'0',\t'0')  ";

		db.execSQL(strMeizuParamsSql);

		// Unlike every LG row, the current and old sample frequencies differ here: inSampleF and
		// outSampleF are 8000, while oldInSampleF and oldOutSampleF stay 44100.
		strMeizuParamsSql = " Insert into TB_PHONE_PARAMETER (modelnumber,OSname,headlength,isSoundeffect,inSampleF,outSampleF,sendspeed,pausestype,lastreading,oldInSampleF,oldOutSampleF,oldSendspeed,streamVolume,decodeprm,playtime,streamVolumeflags) values('MEIZU MX4',\t'4.4.2',\t'300',\t\t'0',\t\t'8000',\t'8000',\t'1',\t\t'0',\t\t'0',\t\t'44100',\t'44100',\t'1',\t\t'85',\t\t'1',\t'0',\t'0')  ";

		db.execSQL(strMeizuParamsSql);

		strMeizuParamsSql = " Insert into TB_PHONE_PARAMETER (modelnumber,OSname,headlength,isSoundeffect,inSampleF,outSampleF,sendspeed,pausestype,lastreading,oldInSampleF,oldOutSampleF,oldSendspeed,streamVolume,decodeprm,playtime,streamVolumeflags) values('MEIZU M355',\t'4.3.1',\t'300',\t\t'0',\t\t'44100',\t'44100',\t'4',\t\t'0',\t\t'0',\t\t'44100',\t'44100',\t'1',\t\t'85',\t\t'1',\t'0',\t'0')  ";

		db.execSQL(strMeizuParamsSql);

		// The only Meizu row with isSoundeffect 1, and the largest headlength, 800. Its
		// frequencies also differ: 16000 in the current columns against 8000 in the old ones.
		strMeizuParamsSql = " Insert into TB_PHONE_PARAMETER (modelnumber,OSname,headlength,isSoundeffect,inSampleF,outSampleF,sendspeed,pausestype,lastreading,oldInSampleF,oldOutSampleF,oldSendspeed,streamVolume,decodeprm,playtime,streamVolumeflags) values('MEIZU MX4 PRO',\t'4.3.1',\t'800',\t\t'1',\t\t'16000',\t'16000',\t'1',\t\t'0',\t\t'0',\t\t'8000',\t'8000',\t'1',\t\t'85',\t\t'1',\t'0',\t'0')  ";

		db.execSQL(strMeizuParamsSql);
	}

}
