/*
 * Creates the phone parameter table in an in-memory SQLite database and runs every manufacturer's
 * seeder on it, one after another. It then counts the rows for one known model and sample rate.
 * The seeders all write to the same table, so the count also catches a row that two seeders both
 * insert.
 */
package com.b.a.phoneparams;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class PhoneParameterTableTest {

	@Test
	public void seedersFillTheCreatedTable() {
		// A null path gives an in-memory database, which disappears at close.
		SQLiteDatabase db = SQLiteDatabase.create(null);
		db.execSQL(PhoneParameterTable.CREATE_SQL);
		HuaweiPhoneParameters.insertPhoneParameters(db);
		MotorolaPhoneParameters.seedPhoneParameters(db);
		OppoPhoneParameters.seedPhoneParameters(db);
		SonyPhoneParameters.insertPhoneParameters(db);
		KTouchPhoneParameters.insertDefaultPhoneParameters(db);
		VivoPhoneParameters.insertPhoneParameters(db);
		XiaomiPhoneParameters.insertPhoneParameters(db);
		MeizuPhoneParameters.insertMeizuParameters(db);
		LgPhoneParameters.insertLgParameters(db);
		// Exactly one matching row is expected, so a duplicate insert of this model and rate would
		// make the count 2.
		assertEquals(1, DatabaseUtils.queryNumEntries(db, "TB_PHONE_PARAMETER", "modelnumber = ? AND inSampleF = ?",
				new String[] { "XIAOMI MI 2", "44100" }));
		db.close();
	}
}
