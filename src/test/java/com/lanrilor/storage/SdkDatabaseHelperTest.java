package com.lanrilor.storage;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.content.Context;
import android.database.Cursor;

import app.db.IcuDatabaseOpener;

import net.sqlcipher.database.SQLiteDatabase;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class SdkDatabaseHelperTest {

    @Test
    public void freshDatabaseGetsTheVersionTwelveTablesInCipherVersionThree() {
        Context context = RuntimeEnvironment.getApplication();
        SdkDatabaseHelper helper = new SdkDatabaseHelper(context, new SdkDatabaseHelper.CipherHook());
        // A fresh file, so the helper's create path runs and writes the cipher version marker.
        SQLiteDatabase database = IcuDatabaseOpener.openDatabase(context, helper, "x'0102'".toCharArray());

        // Internal sqlite tables and android_metadata are left out, and the sort keeps the joined
        // string stable.
        try (Cursor cursor = database.rawQuery("SELECT name FROM sqlite_master WHERE type = 'table' AND name NOT LIKE 'sqlite%' AND name <> 'android_metadata' ORDER BY name", null)) {
            StringBuilder names = new StringBuilder();
            while (cursor.moveToNext()) {
                names.append(cursor.getString(0)).append(' ');
            }
            // The trailing space comes from the loop appending one after every name.
            assertEquals("AWKeyStoreTable appSettingsTable certificateTable certificateUsageTable credentialTable perAppDataUsageTable perAppDataUsageTempTable scepEnrollmentInfoTable sdkSettingsTable sdk_profiles ",
                    names.toString());
        }
        // The -1 default makes a missing marker fail the check instead of reading as 0.
        assertEquals(3, context.getSharedPreferences("awsdk_preferences", Context.MODE_PRIVATE).getInt("awsdk.db_sqlcipher_version", -1));
        helper.close();
    }
}
