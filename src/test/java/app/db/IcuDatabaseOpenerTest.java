package app.db;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.app.Application;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import net.sqlcipher.database.SQLiteDatabase;
import net.sqlcipher.database.SQLiteException;
import net.sqlcipher.database.SQLiteOpenHelper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class IcuDatabaseOpenerTest {

    private Context context;

    private static final class Helper extends SQLiteOpenHelper {
        Helper(Context context) {
            // Every helper uses the same file name and version, so the second open in each test
            // finds the file the first open wrote.
            super(context, "awsdk.db", null, 1, null);
        }

        @Override
        public void onCreate(SQLiteDatabase database) {
            database.execSQL("create table sdkSettingsTable(_id INTEGER PRIMARY KEY AUTOINCREMENT, settingsKey TEXT NOT NULL UNIQUE, settingsValue TEXT NOT NULL)");
        }

        @Override
        public void onUpgrade(SQLiteDatabase database, int oldVersion, int newVersion) {
        }
    }

    @Before
    public void setUp() {
        context = RuntimeEnvironment.getApplication();
    }

    @Test
    public void keyedDatabaseReopensWithItsKeyOnly() {
        Helper helper = new Helper(context);
        // The same key chars are given again below. Closing the helper in between makes the second
        // open read the file from disk instead of reusing the helper's open connection.
        SQLiteDatabase database = IcuDatabaseOpener.openDatabase(context, helper, "x'00FF'".toCharArray());
        ContentValues values = new ContentValues();
        values.put("settingsKey", "host");
        values.put("settingsValue", "console");
        database.insert("sdkSettingsTable", null, values);
        helper.close();
        // The database file must exist once the helper is closed, before it is reopened.
        assertTrue(IcuDatabaseOpener.databaseExists(context));

        Helper again = new Helper(context);
        try (Cursor cursor = IcuDatabaseOpener.openDatabase(context, again, "x'00FF'".toCharArray())
                .query("sdkSettingsTable", null, null, null, null, null, null)) {
            assertTrue(cursor.moveToFirst());
            assertEquals("console", cursor.getString(cursor.getColumnIndex("settingsValue")));
        }
        again.close();
    }

    @Test
    public void wrongKeyFailsAfterOneRetryThatDropsTheIcuData() throws Exception {
        Helper helper = new Helper(context);
        IcuDatabaseOpener.openDatabase(context, helper, "right".toCharArray());
        helper.close();
        // An ICU data file is placed where the opener looks for it. The failing open below must
        // delete it during its one retry.
        File icuData = new File(context.getFilesDir(), "icu/icudt46l.dat");
        icuData.getParentFile().mkdirs();
        assertTrue(icuData.createNewFile());

        try {
            IcuDatabaseOpener.openDatabase(context, new Helper(context), "wrong".toCharArray());
            fail("a wrong key opened the database");
        } catch (SQLiteException expected) {
            assertFalse(icuData.exists());
        }
    }
}
