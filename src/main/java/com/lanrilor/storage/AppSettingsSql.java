/*
 * Holds the SQL that SdkDatabaseHelper runs for appSettingsTable: the settingsKey index, and a
 * four-step rebuild that adds settingsCategory by renaming the table, creating the new one,
 * copying the rows across and dropping the renamed copy.
 */
package com.lanrilor.storage;

public class AppSettingsSql
{
    public static final String[] indexStatements = new String[]
            {
                    "CREATE INDEX idx_name_key on appSettingsTable(settingsKey);"
            };
    public static final String[] migrationStatements = new String[]
            {
                    "ALTER TABLE appSettingsTable RENAME TO tmp_appSettingsTable;",
                    "CREATE TABLE appSettingsTable(_id INTEGER PRIMARY KEY AUTOINCREMENT , settingsCategory TEXT DEFAULT 'app', settingsKey TEXT NOT NULL, settingsValue TEXT, UNIQUE(settingsCategory, settingsKey) ON CONFLICT REPLACE);",
                    "INSERT INTO appSettingsTable (_id, settingsKey, settingsValue) SELECT _id, settingsKey, settingsValue FROM tmp_appSettingsTable;",
                    "DROP TABLE tmp_appSettingsTable;"
            };
}
