/*
 * Creates the version-1 SQLite schema in kickCounter.db: a sessions table keyed by an
 * autoincrement id, and a kick entry table whose rows point at a session id and hold a kick time
 * in milliseconds. The column name constants are shared with the data source through a static
 * import.
 */
package com.gardavo.fulltermlib.kickcounter;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.Locale;

public class KickCounterDBHelper extends SQLiteOpenHelper {
    public static final String KICKCOUNT_COL_SESSIONID = "KickCountSessionsID";
    public static final String KICKCOUNT_COL_TIME = "KickTime";
    public static final String KICKCOUNT_TABLE = "KickEntry";
    public static final String KICKSESSION_COL_END = "EndTime";
    public static final String KICKSESSION_COL_GUID = "GUID";
    public static final String KICKSESSION_COL_ID = "ID";
    public static final String KICKSESSION_COL_ISEXTENDED = "ExtendedSessionEnabled";
    public static final String KICKSESSION_COL_KICKCOUNT = "TotalKickCount";
    public static final String KICKSESSION_COL_NOTE = "Note";
    public static final String KICKSESSION_COL_START = "StartTime";
    public static final String KICKSESSION_TABLE = "KickCountSessions";


    public KickCounterDBHelper(Context context) {
        // Passing null uses the default cursor factory; version 1 decides when onCreate and
        // onUpgrade run.
        super(context, "kickCounter.db", null, 1);
    }

    @Override
    public void onCreate(SQLiteDatabase sqLiteDatabase) {
        // Tables are created before the indexes that refer to them.
        sqLiteDatabase.execSQL(createSessionTableStatement());
        sqLiteDatabase.execSQL(createKickEntryTableStatement());
        sqLiteDatabase.execSQL(createSessionStartIndexStatement());
        sqLiteDatabase.execSQL(createSessionEndIndexStatement());
        sqLiteDatabase.execSQL(createKickCountIndexStatement());
    }

    @Override
    public void onUpgrade(SQLiteDatabase sqLiteDatabase, int oldVersion, int newVersion) {
    }

    private String createSessionTableStatement() {
        // End time and kick count are plain integers; the extended flag is stored as an integer
        // and read back as true when nonzero.
        return String.format(Locale.US, "CREATE TABLE %s (%s INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, %s TEXT, %s INTEGER, %s INTEGER, %s TEXT, %s INTEGER, %s INTEGER )", KICKSESSION_TABLE, KICKSESSION_COL_ID, KICKSESSION_COL_GUID, KICKSESSION_COL_START, KICKSESSION_COL_END, KICKSESSION_COL_NOTE, KICKSESSION_COL_KICKCOUNT, KICKSESSION_COL_ISEXTENDED);
    }

    private String createKickEntryTableStatement() {
        // No key or foreign key: a kick links to its session only through the session id value.
        return String.format(Locale.US, "CREATE TABLE %s(%s INTEGER, %s INTEGER)", KICKCOUNT_TABLE, KICKCOUNT_COL_SESSIONID, KICKCOUNT_COL_TIME);
    }

    private String createSessionStartIndexStatement() {
        // Produces an index named KickCountSessions_StartTime_index, matching the ordering used
        // when sessions are listed by start time.
        return String.format(Locale.US, "CREATE INDEX %s_%s_index ON %s (%s)", KICKSESSION_TABLE, KICKSESSION_COL_START, KICKSESSION_TABLE, KICKSESSION_COL_START);
    }

    private String createSessionEndIndexStatement() {
        return String.format(Locale.US, "CREATE INDEX %s_%s_index ON %s (%s)", KICKSESSION_TABLE, KICKSESSION_COL_END, KICKSESSION_TABLE, KICKSESSION_COL_END);
    }

    private String createKickCountIndexStatement() {
        // Covers lookups by session id and deletes by session id plus exact kick time.
        return String.format(Locale.US, "CREATE INDEX %s_index ON %s (%s, %s)", KICKCOUNT_TABLE, KICKCOUNT_TABLE, KICKCOUNT_COL_SESSIONID, KICKCOUNT_COL_TIME);
    }
}
