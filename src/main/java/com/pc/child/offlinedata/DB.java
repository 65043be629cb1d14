/*
 * Keeps an offline copy of notices, events, reminders, health documents, achievements and a
 * download list in one local SQLite database, and maps each table to the app's model objects.
 * Every data method gets the shared connection from SQLiteOpenHelper, runs one insert, query,
 * update or delete, builds models from the cursor, and often closes the connection; the helper
 * reopens it on the next get call. onCreate builds all eleven tables, and onUpgrade drops and
 * rebuilds them, so a version change empties the cache. The download table links to health
 * documents and achievements through fileid: the "uncommon" queries return rows with no download
 * entry yet, addDownloadManager adds entries, and updateDownloads marks them done. Achievement
 * dates are stored as yyyyMMdd so SQL can sort them, and are turned back into yyyy-MM-dd when
 * read.
 */
package com.pc.child.offlinedata;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.pc.child.models.Achievement;
import com.pc.child.models.DownloadManager;
import com.pc.child.models.Event;
import com.pc.child.models.HealthDocument;
import com.pc.child.models.Notice;
import com.pc.child.models.Reminder;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * One helper instance serves every table; SQLiteOpenHelper calls onCreate when the database file
 * does not exist yet and onUpgrade when the stored version is lower than DATABASE_VERSION.
 */
public class DB extends SQLiteOpenHelper {


    // All Static variables
    // Database Version
    private static final int DATABASE_VERSION = 3;

    // Database Name
    public static final String DATABASE_NAME = "PCParentOfflineData";

    // Tables
    public static final String TABLE_EVENTS = "events";
    /**
     * Table names are joined straight into SQL text, and getCount, isEmpty and emptyTable take one
     * of these constants as their table argument.
     */
    public static final String TABLE_NOTICES = "notices";
    public static final String TABLE_FEATURES = "features";
    public static final String TABLE_NOTIFICATIONS = "notifications";
    public static final String TABLE_FACEBOOK = "facebook";
    public static final String TABLE_INSTAGRAM = "instagram";
    public static final String TABLE_ALERTS = "alerts";
    public static final String TABLE_REMINDERS = "reminders";
    public static final String TABLE_HEALTHDOCS = "healthdocs";
    /**
     * The achievements constant maps to a table called Memories; every query for it uses this
     * constant, so the literal name appears only here.
     */
    public static final String TABLE_ACHIEVEMENTS = "Memories";
    public static final String TABLE_DOWNLOADMANAGER = "downloadmanager";
    // Notices Table Columns names for notices
    private static final String KEY_NOTICE_PRIMARY_KEY = "_id";
    /**
     * The id the notice arrived with, kept apart from the local autoincrement _id key.
     */
    private static final String KEY_NOTICE_ID = "noticeid";
    private static final String KEY_NOTICE_MESSAGE = "noticemessage";
    private static final String KEY_NOTICE_SUBJECT = "noticesubject";
    private static final String KEY_NOTICE_CREATED_TIME = "noticecreatedtime";
    // Events Table Columns
    private static final String KEY_ID = "_id";
    /**
     * Event id from the model, separate from the local _id; updateEvent and deleteEvent match on
     * this column, while getEvent matches on _id.
     */
    private static final String KEY_EVENT_ID = "id";
    private static final String KEY_SCHOOL_ID = "schoolid";
    private static final String KEY_TITLE = "title";
    private static final String KEY_DESCRIPTION = "description";
    private static final String KEY_FROM_DATE = "fromdate";
    private static final String KEY_FROM_TIME = "fromtime";
    private static final String KEY_TO_DATE = "todate";
    private static final String KEY_TO_TIME = "totime";
    private static final String KEY_TYPE = "type";
    private static final String KEY_CHILD_ID = "child_id";
    private static final String KEY_FK_ID = "fk_id";
    // Alerts column
    private static final String KEY_LATITUDE = "latitude";
    private static final String KEY_LONGITUDE = "longitude";
    private static final String KEY_ADDRESS = "address";
    private static final String KEY_TIME = "time";
    // reminders
    public static final String KEY_REMINDER_ID = "id";
    public static final String KEY_REMINDER_TITLE = "remindertitle";
    public static final String KEY_REMINDER_NOTE = "remindernote";
    public static final String KEY_REMINDER_DATE = "reminderdate";
    public static final String KEY_REMINDER_TIME = "remindertime";
    // healthdocs
    public static final String KEY_HEALTHDOCS_ID = "id";
    public static final String KEY_HEALTHDOCS_TITLE = "healthdocstitle";
    public static final String KEY_HEALTHDOCS_STUDENTID = "healthdocsstudentid";
    public static final String KEY_HEALTHDOCS_URL = "healthdocsurl";
    public static final String KEY_HEALTHDOCS_DATE = "healthdocsdate";
    // Achievements
    // Achievements Table Columns names
    public static final String KEY_ACHIEVEMENT_ID = "_id";
    public static final String KEY_ACHIEVEMENT_TITLE = "title";
    public static final String KEY_ACHIEVEMENT_DESCRIPTION = "description";
    public static final String KEY_ACHIEVEMENT_URL = "url";
    public static final String KEY_ACHIEVEMENT_UPLOADEDDATE = "uploadeddate";
    public static final String KEY_ACHIEVEMENT_IS_ACADEMIC = "isacademic";
    /**
     * Shares the name fileid with the download table's column, which is what the join in
     * getUncommonRecordsFromAchievments compares.
     */
    public static final String KEY_ACHIEVEMENT_FILEID = "fileid";
    // Download manager Table Columns
    public static final String KEY_DOWNLOADMANAGER_ID = "id";
    public static final String KEY_DOWNLOADMANAGER_FILEID = "fileid";
    public static final String KEY_DOWNLOADMANAGER_FILENAME = "filename";
    /**
     * Stored as TEXT with default '0'; updateDownloads sets it to "1" once a matching file is
     * done.
     */
    public static final String KEY_DOWNLOADMANAGER_STATUS = "status";
    public static final String KEY_DOWNLOADMANAGER_URL = "url";
    public static final int TYPE_FEATURES = 1;
    public static final int TYPE_CHECKIN = 2;
    public static final int TYPE_ALERT = 3;
    public static final int TYPE_SAFE_PLACE = 5;
    public static final int TYPE_FACEBOOK = 6;
    public static final int TYPE_INSTAGRAM = 7;
    // Sub types of module
    public static final int SUB_TYPE_FEATURE_NOTICE = 101;
    public static final int SUB_TYPE_FEATURE_EVENTS = 102;
    public static final int SUB_TYPE_FEATURE_FACEBOOK = 103;
    public static final int SUB_TYPE_FEATURE_BATTERY = 104;
    public static final int SUB_TYPE_FEATURE_EMERGENCY = 105;
    public static final int SUB_TYPE_FEATURE_HEALTH = 106;
    public static final int SUB_TYPE_FEATURE_ACHIEVEMENTS = 107;
    public static final int SUB_TYPE_FEATURE_CHECKIN = 108;
    public static final int SUB_TYPE_FEATURE_ALERT = 109;
    // Sub types of Instagram
    public static final int SUB_TYPE_INSTAGRAM_CAPTION = 501;
    public static final int SUB_TYPE_INSTAGRAM_COMMENTS = 502;
    public static final int SUB_TYPE_INSTAGRAM_FOLLOWERS = 503;
    public static final int SUB_TYPE_INSTAGRAM_FOLLOWD_BY = 504;
    // Sub types of Facebook
    public static final int SUB_TYPE_FACEBOOK_LIKES = 601;
    public static final int SUB_TYPE_FACEBOOK_POSTS = 602;
    public static final int SUB_TYPE_FACEBOOK_FRIENDS = 603;
    public static final int SUB_TYPE_FACEBOOK_STATUSES = 604;
    public static final int SUB_TYPE_FACEBOOK_LINKS = 605;
    public static final int SUB_TYPE_FACEBOOK_PHOTOS = 606;
    public static final int SUB_TYPE_FACEBOOK_VIDEOS = 607;
    // Sub types of twitter
    public static final int SUB_TYPE_TWITTER_TWEETS = 608;
    // Sub types of alert
    public static final int SUB_TYPE_ALERT_ENACT = 301;
    public static final int SUB_TYPE_ALERT_CHECKIN = 302;
    public static final int SUB_TYPE_ALERT_BATTERY = 303;
    public static final int SUB_TYPE_ALERT_SECURITY_DISABLED = 304;
    public static final int SUB_TYPE_ALERT_PASSWORD_FAILURE = 305;
    public static final int SUB_TYPE_ALERT_PING = 306;
    /**
     * Initialize database
     * @param context
     */
    public DB(Context context) {
        // No CursorFactory is passed, so the default cursors are used; raising DATABASE_VERSION
        // makes the next open call onUpgrade.
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    /**
     * (non-Javadoc) Create all tables
     *
     * @see android.database.sqlite.SQLiteOpenHelper#onCreate(android.database.sqlite
     * .SQLiteDatabase)
     */
    @Override
    public void onCreate(SQLiteDatabase db) {
        // Each table gets its own CREATE statement; the column order written here is the order
        // SELECT * returns, which getAllNotices and getAllEvents read by position.
        String CREATE_EVENTS_TABLE = "CREATE TABLE " + TABLE_EVENTS + "("
                + KEY_ID + " INTEGER PRIMARY KEY AUTOINCREMENT,"
                + KEY_EVENT_ID + " INTEGER,"
                + KEY_SCHOOL_ID + " INTEGER,"
                + KEY_TITLE + " TEXT,"
                + KEY_DESCRIPTION + " TEXT,"
                + KEY_FROM_DATE + " TEXT,"
                + KEY_FROM_TIME + " TEXT,"
                + KEY_TO_DATE + " TEXT,"
                + KEY_TO_TIME + " TEXT" + ")";
        String CREATE_NOTICES_TABLE = "CREATE TABLE " + TABLE_NOTICES + "("
                + KEY_NOTICE_PRIMARY_KEY + " INTEGER PRIMARY KEY AUTOINCREMENT,"
                + KEY_NOTICE_ID + " INTEGER,"
                + KEY_NOTICE_MESSAGE + " TEXT,"
                + KEY_NOTICE_SUBJECT + " TEXT,"
                + KEY_NOTICE_CREATED_TIME + " TEXT" + ")";
        // Column names are shared with other tables through the same KEY_ constants, so renaming
        // one changes every table that uses it.
        String CREATE_NOTIFICATIONS_TABLE = "CREATE TABLE " + TABLE_NOTIFICATIONS + "("
                + KEY_ID + " INTEGER PRIMARY KEY AUTOINCREMENT,"
                + KEY_CHILD_ID + " INTEGER,"
                + KEY_FK_ID + " INTEGER,"
                + KEY_TYPE + " INTEGER" + " )";
        String CREATE_FEATURES_TABLE = "CREATE TABLE " + TABLE_FEATURES + "("
                + KEY_ID + " INTEGER PRIMARY KEY AUTOINCREMENT,"
                + KEY_TYPE + " INTEGER,"
                + KEY_TITLE + " TEXT,"
                + KEY_DESCRIPTION + " TEXT" + " )";
        // The UNIQUE clause with ON CONFLICT IGNORE makes a second insert with the same type,
        // title and description quietly do nothing instead of failing. The missing space before ON
        // is accepted because the closing bracket already ends a token.
        String CREATE_FACEBOOK_TABLE = "CREATE TABLE " + TABLE_FACEBOOK + "("
                + KEY_ID + " INTEGER PRIMARY KEY AUTOINCREMENT,"
                + KEY_TYPE + " INTEGER,"
                + KEY_TITLE + " TEXT,"
                + KEY_DESCRIPTION + " TEXT,"
                + " UNIQUE (type,title,description)"
               +"ON CONFLICT IGNORE)";

        // Like the facebook table, but the url column is written as a literal rather than a
        // constant and is part of the four-column unique rule.
        String CREATE_INSTAGRAM_TABLE = "CREATE TABLE " + TABLE_INSTAGRAM + "("
                + KEY_ID + " INTEGER PRIMARY KEY AUTOINCREMENT,"
                + KEY_TYPE + " INTEGER,"
                + KEY_TITLE + " TEXT,"
                + KEY_DESCRIPTION + " TEXT,"
                + "url TEXT,"
                + " UNIQUE (type,title,description,url)"
               +"ON CONFLICT IGNORE)";
        // Coordinates, address and time are all kept as TEXT, so any numeric work on them must
        // convert after reading.
        String CREATE_ALERT_TABLE = "CREATE TABLE " + TABLE_ALERTS + "("
                + KEY_ID + " INTEGER PRIMARY KEY AUTOINCREMENT,"
                + KEY_TYPE + " INTEGER,"
                + KEY_TITLE + " TEXT,"
                + KEY_DESCRIPTION + " TEXT,"
                + KEY_LATITUDE + " TEXT,"
                + KEY_LONGITUDE + " TEXT, "
                + KEY_ADDRESS + " TEXT, "
                + KEY_TIME + " TEXT)";
        // Reminders have no separate _id column, so cursor index 0 is the reminder id itself.
        String CREATE_REMINDERS_TABLE = "CREATE TABLE " + TABLE_REMINDERS + "("
                + KEY_REMINDER_ID + " INTEGER PRIMARY KEY,"
                + KEY_REMINDER_TITLE + " TEXT,"
                + KEY_REMINDER_NOTE + " TEXT,"
                + KEY_REMINDER_DATE + " TEXT,"
                + KEY_REMINDER_TIME + " TEXT)";
        // Student id is declared TEXT here, while getHealthdocs and getAllHealthDocs read it with
        // getInt, which converts numeric text.
        String CREATE_HEALTHDOCS_TABLE = "CREATE TABLE " + TABLE_HEALTHDOCS + "("
                + KEY_HEALTHDOCS_ID + " INTEGER PRIMARY KEY,"
                + KEY_HEALTHDOCS_TITLE + " TEXT,"
                + KEY_HEALTHDOCS_STUDENTID + " TEXT,"
                + KEY_HEALTHDOCS_URL + " TEXT,"
                + KEY_HEALTHDOCS_DATE + " TEXT)";
        // Upload dates land here as the eight-digit text written by addAchievements, so ORDER BY
        // on this column sorts by date.
        String CREATE_ACHIEMENTS_TABLE = "CREATE TABLE " + TABLE_ACHIEVEMENTS + "("
                + KEY_ACHIEVEMENT_ID + " INTEGER PRIMARY KEY AUTOINCREMENT, "
                + KEY_ACHIEVEMENT_TITLE + " TEXT ,"
                + KEY_ACHIEVEMENT_DESCRIPTION + " TEXT ,"
                + KEY_ACHIEVEMENT_URL + " TEXT, "
                + KEY_ACHIEVEMENT_UPLOADEDDATE + " TEXT,"
                + KEY_ACHIEVEMENT_IS_ACADEMIC + " INTEGER ,"
                + KEY_ACHIEVEMENT_FILEID + " INTEGER )";
        // The DEFAULT '0' only applies when an insert leaves the status column out.
        String CREATE_DOWNLOADMANAGER_TABLE = "CREATE TABLE " + TABLE_DOWNLOADMANAGER + "("
                + KEY_DOWNLOADMANAGER_ID + " INTEGER PRIMARY KEY AUTOINCREMENT,"
                + KEY_DOWNLOADMANAGER_FILEID + " INTEGER ,"
                + KEY_DOWNLOADMANAGER_URL + " TEXT,"
                + KEY_DOWNLOADMANAGER_FILENAME + " TEXT,"
                + KEY_DOWNLOADMANAGER_STATUS + " TEXT DEFAULT  '0' )";

        // No table references another by foreign key, so the creation order does not affect the
        // result.
        db.execSQL(CREATE_NOTICES_TABLE);
        db.execSQL(CREATE_EVENTS_TABLE);
        db.execSQL(CREATE_NOTIFICATIONS_TABLE);
        db.execSQL(CREATE_FEATURES_TABLE);

        db.execSQL(CREATE_FACEBOOK_TABLE);

        db.execSQL(CREATE_ALERT_TABLE);
        db.execSQL(CREATE_REMINDERS_TABLE);
        db.execSQL(CREATE_HEALTHDOCS_TABLE);
        db.execSQL(CREATE_ACHIEMENTS_TABLE);
        db.execSQL(CREATE_DOWNLOADMANAGER_TABLE);
        db.execSQL(CREATE_INSTAGRAM_TABLE);
    }

    // Upgrading database
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Drop older table if existed
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_NOTICES);
        // oldVersion and newVersion are not looked at: every upgrade drops all eleven tables from
        // onCreate and rebuilds them empty, so the cache holds only rows added after the upgrade.
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_EVENTS);
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_NOTIFICATIONS);
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_FEATURES);
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_FACEBOOK);
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_ALERTS);
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_REMINDERS);
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_HEALTHDOCS);
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_ACHIEVEMENTS);
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_DOWNLOADMANAGER);
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_INSTAGRAM);
        // Create tables again
        onCreate(db);
    }

    /************** To handle notices data **************/

    /**
     * All CRUD(Create, Read, Update, Delete) Operations
     *
     * @param notice
     */
    public void addNotice(Notice notice) {
        // _id is left out so SQLite assigns it; adding the same notice twice gives two rows with
        // the same noticeid.
        SQLiteDatabase db = this.getWritableDatabase();

        ContentValues values = new ContentValues();
        values.put(KEY_NOTICE_ID, notice.getId());
        values.put(KEY_NOTICE_MESSAGE, notice.getMessage());
        values.put(KEY_NOTICE_SUBJECT, notice.getSubject());
        values.put(KEY_NOTICE_CREATED_TIME, notice.getCreatedTime());

        // Inserting Row
        db.insert(TABLE_NOTICES, null, values);
        db.close(); // Closing database connection
    }

    // Getting single notice
    public Notice getNotice(int id) {
        // Looks the row up by the local _id key, not by noticeid, and returns null when no row
        // matches; the returned Notice carries noticeid as its id.
        SQLiteDatabase db = this.getReadableDatabase();
        Notice notice = null;
        Cursor cursor = db.query(TABLE_NOTICES, new String[]{KEY_NOTICE_ID,
                KEY_NOTICE_MESSAGE, KEY_NOTICE_SUBJECT,
                KEY_NOTICE_CREATED_TIME}, KEY_NOTICE_PRIMARY_KEY + "=?",
                new String[]{String.valueOf(id)}, null, null, null, null);
        // rawQuery and query normally return a cursor, and moveToFirst is false on no match, which
        // leaves notice null.
        if (cursor != null) {
            if (cursor.moveToFirst())
                notice = new Notice(cursor.getInt(0),
                        cursor.getString(1), cursor.getString(2),
                        cursor.getString(3));
            cursor.close();
        }

        // return notice
        return notice;
    }

    // Getting All Notices
    public ArrayList<Notice> getAllNotices() {
        ArrayList<Notice> noticeList = new ArrayList<Notice>();
        // Select All Query
        String selectQuery = "SELECT  * FROM " + TABLE_NOTICES;

        // Reads by position from SELECT *, so index 0 is _id and is skipped; reordering columns in
        // onCreate shifts these indexes. An empty table gives an empty list.
        SQLiteDatabase db = this.getWritableDatabase();
        Cursor cursor = db.rawQuery(selectQuery, null);

        // looping through all rows and adding to list
        if (cursor.moveToFirst()) {
            do {
                Notice notice = new Notice();
                notice.setId(cursor.getInt(1));
                notice.setMessage(cursor.getString(2));
                notice.setSubject(cursor.getString(3));
                notice.setCreatedTime(cursor.getString(4));
                // Adding notice to list
                noticeList.add(notice);
            } while (cursor.moveToNext());
        }

        // return notice list
        return noticeList;
    }

    // Getting records count
    public int getCount(String tableName) {
        // Counts by loading every row into a cursor and asking for its row count; the table name
        // is joined into the SQL text as given.
        String countQuery = "SELECT  * FROM " + tableName;
        SQLiteDatabase db = this.getReadableDatabase();
        Cursor cursor = db.rawQuery(countQuery, null);
        int count = cursor.getCount();
        cursor.close();
        // return count
        return count;
    }

    // To check record exist or not ;
    public boolean isEmpty(String TableName) {
        // result starts false and only becomes true when the count query ran and returned 0. For
        // example, 0 rows leaves empty true and returns true, 3 rows sets empty false and returns
        // false, and a null database or cursor returns false.
        boolean result = false;
        boolean empty = true;
        // COUNT(*) always yields exactly one row, so moveToFirst below lands on it even when the
        // table has no rows.
        String CHECK_COUNT = "SELECT COUNT(*) FROM " + TableName;
        SQLiteDatabase db = this.getReadableDatabase();
        if (db != null) {
            Cursor cursor = db.rawQuery(CHECK_COUNT, null);
            if (cursor != null) {
                cursor.moveToFirst();
                if (cursor.getInt(0) != 0) {
                    empty = false;
                }
                cursor.close();
                db.close();
                result = empty;
            } else {
                db.close();
            }
        }

        return result;
    }

    // To delete all records from the table;
    public void emptyTable(String TableName) {
        // Deleting with a null where clause removes every row; for AUTOINCREMENT tables SQLite
        // keeps the last used key, so new _id values continue after the old highest one.
        SQLiteDatabase db = this.getWritableDatabase();
        db.delete(TableName, null, null);
        db.close();
    }
    // **************** To handle Events database table **************//

    /**
     * All CRUD(Create, Read, Update, Delete) Operations
     *
     * @param event
     */
    public void addEvent(Event event) {
        // Like addNotice, this inserts without any duplicate check, so the same event id can occur
        // in several rows.
        SQLiteDatabase db = this.getWritableDatabase();

        ContentValues values = new ContentValues();
        values.put(KEY_EVENT_ID, event.getId());
        values.put(KEY_SCHOOL_ID, event.getSchoolId());
        values.put(KEY_TITLE, event.getTitle());
        values.put(KEY_DESCRIPTION, event.getDescription());
        values.put(KEY_FROM_DATE, event.getFromDate());
        values.put(KEY_FROM_TIME, event.getFromTime());
        values.put(KEY_TO_DATE, event.getToDate());
        values.put(KEY_TO_TIME, event.getToTime());
        // Inserting Row
        db.insert(TABLE_EVENTS, null, values);
        db.close(); // Closing database connection
    }

    // Getting single event
    public Event getEvent(int id) {
        SQLiteDatabase db = this.getReadableDatabase();
        Event event = null;
        // Matches on the local _id key and returns null when nothing matches; the Event
        // constructor receives the eight columns in projection order.
        Cursor cursor = db.query(TABLE_EVENTS, new String[]{KEY_EVENT_ID,
                KEY_SCHOOL_ID, KEY_TITLE,
                KEY_DESCRIPTION, KEY_FROM_DATE, KEY_FROM_TIME, KEY_TO_DATE,
                KEY_TO_TIME}, KEY_ID + "=?",
                new String[]{String.valueOf(id)}, null, null, null, null);
        if (cursor != null) {
            if (cursor.moveToFirst())
                event = new Event(cursor.getInt(0),
                        cursor.getInt(1), cursor.getString(2),
                        cursor.getString(3), cursor.getString(4),
                        cursor.getString(5), cursor.getString(6),
                        cursor.getString(7));
            cursor.close();
        }

        // return event
        return event;
    }

    // Getting All Events
    public List<Event> getAllEvents() {
        List<Event> eventList = new ArrayList<Event>();
        // Select All Query
        String selectQuery = "SELECT  * FROM " + TABLE_EVENTS;

        // Position-based read of SELECT *: index 0 is _id and is skipped, indexes 1 to 8 follow
        // the column order in onCreate.
        SQLiteDatabase db = this.getWritableDatabase();
        Cursor cursor = db.rawQuery(selectQuery, null);

        // looping through all rows and adding to list
        if (cursor.moveToFirst()) {
            do {
                Event event = new Event();
                event.setId(cursor.getInt(1));
                event.setSchoolId(cursor.getInt(2));
                event.setTitle(cursor.getString(3));
                event.setDescription(cursor.getString(4));
                event.setFromDate(cursor.getString(5));
                event.setFromTime(cursor.getString(6));
                event.setToDate(cursor.getString(7));
                event.setToTime(cursor.getString(8));
                // Adding event to list
                eventList.add(event);
            } while (cursor.moveToNext());
        }

        // return Event list
        return eventList;
    }

    // Updating single event
    public int updateEvent(Event event) {
        // Matches rows by event id and returns how many changed; if addEvent stored the same id
        // twice, both rows are updated and the result is 2, and an unknown id gives 0.
        SQLiteDatabase db = this.getWritableDatabase();

        ContentValues values = new ContentValues();
        values.put(KEY_EVENT_ID, event.getId());
        values.put(KEY_SCHOOL_ID, event.getSchoolId());
        values.put(KEY_TITLE, event.getTitle());
        values.put(KEY_DESCRIPTION, event.getDescription());
        values.put(KEY_FROM_DATE, event.getFromDate());
        values.put(KEY_FROM_TIME, event.getFromTime());
        values.put(KEY_TO_DATE, event.getToDate());
        values.put(KEY_TO_TIME, event.getToTime());

        // updating row
        return db.update(TABLE_EVENTS, values, KEY_EVENT_ID + " = ?",
                new String[]{String.valueOf(event.getId())});
    }

    // Deleting single event
    public void deleteEvent(Event event) {
        // Removes every row carrying this event id, which may be more than one.
        SQLiteDatabase db = this.getWritableDatabase();
        db.delete(TABLE_EVENTS, KEY_EVENT_ID + " = ?",
                new String[]{String.valueOf(event.getId())});
        db.close();
    }

    // To handle Reminders Database table
    public void addReminder(Reminder reminder) {
        // CONFLICT_REPLACE on the primary key means adding id 7 twice leaves one row holding the
        // second call's values, rather than failing.
        SQLiteDatabase db = this.getWritableDatabase();

        ContentValues values = new ContentValues();
        values.put(KEY_REMINDER_ID, reminder.getId());
        values.put(KEY_REMINDER_TITLE, reminder.getTitle());
        values.put(KEY_REMINDER_NOTE, reminder.getNote());
        values.put(KEY_REMINDER_DATE, reminder.getDate());
        values.put(KEY_REMINDER_TIME, reminder.getTime());
        // Inserting Row
        db.insertWithOnConflict(TABLE_REMINDERS, null, values,
                SQLiteDatabase.CONFLICT_REPLACE);

        db.close(); // Closing database connection
    }

    // Getting single reminder
    public Reminder getReminder(int id) {
        SQLiteDatabase db = this.getReadableDatabase();
        Reminder reminder = null;
        // Returns null when no reminder has this id; the projection order matches the Reminder
        // constructor's parameter order.
        Cursor cursor = db.query(TABLE_REMINDERS, new String[]{KEY_REMINDER_ID, KEY_REMINDER_TITLE,
                        KEY_REMINDER_NOTE, KEY_REMINDER_DATE, KEY_REMINDER_TIME}, KEY_REMINDER_ID + "=?",
                new String[]{String.valueOf(id)}, null, null, null, null);
        if (cursor != null) {
            if (cursor.moveToFirst())
                reminder = new Reminder(cursor.getInt(0),
                        cursor.getString(1), cursor.getString(2),
                        cursor.getString(3), cursor.getString(4));
            cursor.close();
        }

        // return reminder
        return reminder;
    }

    // Getting All Reminders
    public ArrayList<Reminder> getAllReminders() {
        ArrayList<Reminder> reminderList = new ArrayList<Reminder>();
        // Select All Query
        String selectQuery = "SELECT  * FROM " + TABLE_REMINDERS;

        // Reminders need no column skipping because the table has no separate _id, so indexes 0 to
        // 4 map straight to the constructor.
        SQLiteDatabase db = this.getWritableDatabase();
        Cursor cursor = db.rawQuery(selectQuery, null);

        // looping through all rows and adding to list
        if (cursor.moveToFirst()) {
            do {
                Reminder reminder = new Reminder(cursor.getInt(0),
                        cursor.getString(1), cursor.getString(2),
                        cursor.getString(3), cursor.getString(4));
                // Adding reminder to list
                reminderList.add(reminder);
            } while (cursor.moveToNext());
        }

        // return Reminder list
        return reminderList;
    }

    // Updating single reminders
    public int updateReminder(Reminder reminder) {
        // Returns the number of rows changed, 0 when no reminder with this id exists; at most 1
        // because id is the primary key.
        SQLiteDatabase db = this.getWritableDatabase();

        ContentValues values = new ContentValues();
        values.put(KEY_REMINDER_ID, reminder.getId());
        values.put(KEY_REMINDER_TITLE, reminder.getTitle());
        values.put(KEY_REMINDER_NOTE, reminder.getNote());
        values.put(KEY_REMINDER_DATE, reminder.getDate());
        values.put(KEY_REMINDER_TIME, reminder.getTime());

        // updating row
        return db.update(TABLE_REMINDERS, values, KEY_REMINDER_ID + " = ?",
                new String[]{String.valueOf(reminder.getId())});
    }

    // Deleting single reminder
    public void deleteReminder(Reminder reminder) {
        SQLiteDatabase db = this.getWritableDatabase();
        db.delete(TABLE_REMINDERS, KEY_REMINDER_ID + " = ?",
                new String[]{String.valueOf(reminder.getId())});
        db.close();
    }


    /**
     * To add all CURD operations for healthDocs
     *
     * @param healthDocument
     */
    public void deleteHealthDocs(HealthDocument healthDocument) {
        // Deletes by primary key, so at most one row goes.
        SQLiteDatabase db = this.getWritableDatabase();
        db.delete(TABLE_HEALTHDOCS, KEY_HEALTHDOCS_ID + " = ?",
                new String[]{String.valueOf(healthDocument.getId())});
        db.close();
    }

    // Deleting all health docs
    public boolean deleteAllHealthdocs() {

        // Returns true whatever the number of deleted rows, including when the table was already
        // empty.
        SQLiteDatabase db = this.getWritableDatabase();
        db.delete(TABLE_HEALTHDOCS, null, null);
        db.close();
        return true;
    }

    public void addHealthdocs(HealthDocument healthDocument) {
        // Replace on the id key makes this both add and overwrite, so a refreshed document with an
        // existing id updates its row.
        SQLiteDatabase db = this.getWritableDatabase();

        ContentValues values = new ContentValues();
        values.put(KEY_HEALTHDOCS_ID, healthDocument.getId());
        values.put(KEY_HEALTHDOCS_TITLE, healthDocument.getTitle());
        values.put(KEY_HEALTHDOCS_URL, healthDocument.getUrl());
        values.put(KEY_HEALTHDOCS_DATE, healthDocument.getDate());
        values.put(KEY_HEALTHDOCS_STUDENTID, healthDocument.getStudentId());
        // Inserting Row
        db.insertWithOnConflict(TABLE_HEALTHDOCS, null, values,
                SQLiteDatabase.CONFLICT_REPLACE);
        db.close(); // Closing database connection
    }

    public void addAllHealthdocs(ArrayList<HealthDocument> healthDocument) {
        // One connection serves the whole loop, and each insertWithOnConflict runs on its own
        // since no transaction is opened; an empty list opens and closes the database without
        // writing.
        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues values = null;
        for (int i = 0; i < healthDocument.size(); i++) {
            values = new ContentValues();
            values.put(KEY_HEALTHDOCS_ID, healthDocument.get(i).getId());
            values.put(KEY_HEALTHDOCS_TITLE, healthDocument.get(i).getTitle());
            values.put(KEY_HEALTHDOCS_URL, healthDocument.get(i).getUrl());
            values.put(KEY_HEALTHDOCS_DATE, healthDocument.get(i).getDate());
            values.put(KEY_HEALTHDOCS_STUDENTID, healthDocument.get(i)
                    .getStudentId());
            // Inserting Row
            db.insertWithOnConflict(TABLE_HEALTHDOCS, null,
                    values, SQLiteDatabase.CONFLICT_REPLACE);

        }
        db.close(); // Closing database connection
    }

    // Updating single HealthDocs
    public int updateHealthdocs(HealthDocument healthDocument) {
        // Returns 0 when no row has this id, otherwise 1 since id is the primary key.
        SQLiteDatabase db = this.getWritableDatabase();

        ContentValues values = new ContentValues();
        values.put(KEY_HEALTHDOCS_ID, healthDocument.getId());
        values.put(KEY_HEALTHDOCS_TITLE, healthDocument.getTitle());
        values.put(KEY_HEALTHDOCS_URL, healthDocument.getUrl());
        values.put(KEY_HEALTHDOCS_DATE, healthDocument.getDate());
        values.put(KEY_HEALTHDOCS_STUDENTID, healthDocument.getStudentId());

        // updating row
        return db.update(TABLE_HEALTHDOCS, values, KEY_HEALTHDOCS_ID + " = ?",
                new String[]{String.valueOf(healthDocument.getId())});
    }

    // Getting single HealthDocs
    public HealthDocument getHealthdocs(int id) {
        SQLiteDatabase db = this.getReadableDatabase();
        HealthDocument healthDocument = null;
        // The projection puts student id third, matching the HealthDocument constructor, which
        // takes it as an int read from a TEXT column.
        Cursor cursor = db.query(TABLE_HEALTHDOCS, new String[]{KEY_HEALTHDOCS_ID,
                        KEY_HEALTHDOCS_TITLE, KEY_HEALTHDOCS_STUDENTID, KEY_HEALTHDOCS_URL,
                        KEY_HEALTHDOCS_DATE}, KEY_HEALTHDOCS_ID + "=?",
                new String[]{String.valueOf(id)}, null, null, null, null);
        if (cursor != null) {
            if (cursor.moveToFirst())
                healthDocument = new HealthDocument(cursor.getInt(0), cursor.getString(1),
                        cursor.getInt(2), cursor.getString(3),
                        cursor.getString(4));

            cursor.close();
            // Unlike getNotice and getEvent, this lookup closes the database after reading.
            db.close();
        }
        // return HealthDocs
        return healthDocument;
    }

    // Getting All healthDocs
    public ArrayList<HealthDocument> getAllHealthDocs() {
        ArrayList<HealthDocument> healthList = new ArrayList<HealthDocument>();
        // Select All Query
        String selectQuery = "SELECT  * FROM " + TABLE_HEALTHDOCS;

        // Columns are found by name with getColumnIndex here, so this read does not depend on the
        // column order in onCreate.
        SQLiteDatabase db = this.getWritableDatabase();
        Cursor cursor = db.rawQuery(selectQuery, null);

        // looping through all rows and adding to list
        if (cursor.moveToFirst()) {
            do {
                HealthDocument healthDocument = new HealthDocument();
                healthDocument.setId(cursor.getInt(cursor
                        .getColumnIndex(KEY_HEALTHDOCS_ID)));
                healthDocument.setTitle(cursor.getString(cursor
                        .getColumnIndex(KEY_HEALTHDOCS_TITLE)));
                healthDocument.setStudentId(cursor.getInt(cursor
                        .getColumnIndex(KEY_HEALTHDOCS_STUDENTID)));
                healthDocument.setUrl(cursor.getString(cursor
                        .getColumnIndex(KEY_HEALTHDOCS_URL)));
                healthDocument.setDate(cursor.getString(cursor
                        .getColumnIndex(KEY_HEALTHDOCS_DATE)));
                // Adding HealthDocument to list
                healthList.add(healthDocument);

            } while (cursor.moveToNext());

        }
        cursor.close();
        db.close();
        // return HealthDocument list
        return healthList;
    }

    /**
     * create for downloadmanager
     *
     * @param downloadedRecord
     */
    public void addDownloadManager(DownloadManager downloadedRecord) {
        // id is left out so AUTOINCREMENT assigns a new one; since id is the only key,
        // CONFLICT_REPLACE finds no conflict and the same fileid added twice gives two rows.
        SQLiteDatabase db = this.getWritableDatabase();

        ContentValues values = new ContentValues();
        values.put(KEY_DOWNLOADMANAGER_FILEID, downloadedRecord.getFileid());
        values.put(KEY_DOWNLOADMANAGER_FILENAME, downloadedRecord.getFileName());
        values.put(KEY_DOWNLOADMANAGER_URL, downloadedRecord.getUrl());
        values.put(KEY_DOWNLOADMANAGER_STATUS, downloadedRecord.getStatus());

        // Inserting Row
        db.insertWithOnConflict(TABLE_DOWNLOADMANAGER, null,
                values, SQLiteDatabase.CONFLICT_REPLACE);
        db.close(); // Closing database connection
    }

    /*
    * Creating a query for getting Non-Common data from two Tables;
    * */
    public ArrayList<HealthDocument> getUncommonRecordsFromHealth() {
        // The subquery gathers health document ids that equal some download fileid, and the outer
        // query keeps the rest. With health ids 4, 5 and 6 and one download row of fileid 5, the
        // result is 4 and 6. Table names are literals here, so renaming a table constant needs
        // this text changed too. Achievements share the same fileid column, so a download row of
        // fileid 5 also hides health document 5.
        ArrayList<HealthDocument> healthList = new ArrayList<HealthDocument>();
        // Select All Query
        String selectQuery = "SELECT  * FROM healthdocs WHERE id NOT IN( SELECT healthdocs.id FROM healthdocs,downloadmanager WHERE healthdocs.id = downloadmanager.fileid)";

        SQLiteDatabase db = this.getWritableDatabase();
        Cursor cursor = db.rawQuery(selectQuery, null);

        // looping through all rows and adding to list
        if (cursor.moveToFirst()) {
            do {
                HealthDocument healthDocument = new HealthDocument();
                healthDocument.setId(cursor.getInt(cursor
                        .getColumnIndex(KEY_HEALTHDOCS_ID)));
                healthDocument.setTitle(cursor.getString(cursor
                        .getColumnIndex(KEY_HEALTHDOCS_TITLE)));
                healthDocument.setStudentId(cursor.getInt(cursor
                        .getColumnIndex(KEY_HEALTHDOCS_STUDENTID)));
                healthDocument.setUrl(cursor.getString(cursor
                        .getColumnIndex(KEY_HEALTHDOCS_URL)));
                healthDocument.setDate(cursor.getString(cursor
                        .getColumnIndex(KEY_HEALTHDOCS_DATE)));
                // Adding HealthDocument to list
                healthList.add(healthDocument);

            } while (cursor.moveToNext());

        }
        cursor.close();
        db.close();
        // return HealthDocument list
        return healthList;

    }

    /**
     * Select All DownloadManager Data
     *
     */
    public ArrayList<DownloadManager> getAllDownloads() {
        // Fills id, url, fileid and file name by column name; the status column is not read into
        // the model.
        ArrayList<DownloadManager> dm = new ArrayList<DownloadManager>();
        DownloadManager manager = null;
        // Select All Query
        String selectQuery = "SELECT  * FROM " + TABLE_DOWNLOADMANAGER;

        SQLiteDatabase db = this.getWritableDatabase();
        Cursor cursor = db.rawQuery(selectQuery, null);

        // looping through all rows and adding to list
        if (cursor.moveToFirst()) {
            do {
                manager = new DownloadManager();
                manager.setId(cursor.getInt((cursor
                        .getColumnIndex(KEY_DOWNLOADMANAGER_ID))));
                manager.setUrl(cursor.getString(cursor
                        .getColumnIndex(KEY_DOWNLOADMANAGER_URL)));
                manager.setFileid(cursor.getInt((cursor
                        .getColumnIndex(KEY_DOWNLOADMANAGER_FILEID))));
                manager.setFileName(cursor.getString(cursor
                        .getColumnIndex(KEY_DOWNLOADMANAGER_FILENAME)));

                dm.add(manager);
            } while (cursor.moveToNext());

        }
        cursor.close();
        db.close();
        // return Downloadmanager list
        return dm;
    }

    /**
     * Update the downloadManager when downloaded
     *
     * @return number of rows updated
     */
    public int updateDownloads(String filename) {
        // LIKE with a percent on each side marks every row whose file name contains the argument,
        // so "a.pdf" also matches "data.pdf", percent or underscore inside it act as wildcards,
        // and an empty string matches every row. The return value is how many rows were set to
        // "1".
        SQLiteDatabase db = this.getWritableDatabase();
        int row;
        ContentValues values = new ContentValues();
        values.put(KEY_DOWNLOADMANAGER_STATUS, "1");

        // updating row
        row = db.update(TABLE_DOWNLOADMANAGER, values,
                KEY_DOWNLOADMANAGER_FILENAME + " LIKE ? ",
                new String[]{"%" + filename + "%"}
        );
        db.close();
        return row;
    }

    /**
     * Returns the url of every download row whatever its status; only one column is selected, so
     * getColumnIndex finds it at 0.
     */
    public ArrayList<String> getFilesToDownload() {
        ArrayList<String> files = new ArrayList<>();
        // Select All Query
        String selectQuery = "SELECT url FROM " + TABLE_DOWNLOADMANAGER;

        SQLiteDatabase db = this.getWritableDatabase();
        Cursor cursor = db.rawQuery(selectQuery, null);

        // looping through all rows and adding to list
        if (cursor.moveToFirst()) {
            do {

                files.add(cursor.getString(cursor
                        .getColumnIndex(KEY_DOWNLOADMANAGER_URL)));
            } while (cursor.moveToNext());

        }
        cursor.close();
        db.close();
        // return downloads url list
        return files;
    }

    /**
     * CURD operations on Achievements
     *
     * @param achievement
     */
    public void addAchievements(Achievement achievement) {
        // Writes the model's id into _id, so with CONFLICT_REPLACE a repeat add of the same
        // achievement replaces its row.
        SQLiteDatabase db = this.getWritableDatabase();

        ContentValues values = new ContentValues();
        values.put(KEY_ACHIEVEMENT_ID, achievement.getId());
        values.put(KEY_ACHIEVEMENT_TITLE, achievement.getTitle());
        values.put(KEY_ACHIEVEMENT_DESCRIPTION, achievement.getDescription());
        values.put(KEY_ACHIEVEMENT_URL, achievement.getUrl());

        // Expects yyyy-MM-dd text; SimpleDateFormat.parse reads from the start and ignores
        // trailing text, so a value with a time after the day keeps only the day once converted.
        String dateString = achievement.getUploadedDate();
        try {
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
            Date date = null;
            try {
                date = sdf.parse(dateString);
            } catch (ParseException e) {
                e.printStackTrace();
            }
            // The stored form is a fixed-width string of eight digits, so comparing it as text
            // matches comparing the dates. A date that does not parse is stored as given.
            SimpleDateFormat sdf1 = new SimpleDateFormat("yyyyMMdd");
            if (date != null)
                dateString = sdf1.format(date);
        } catch (org.apache.http.ParseException e) {
            e.printStackTrace();
        }
        values.put(KEY_ACHIEVEMENT_UPLOADEDDATE, dateString);
        // isacademic is an INTEGER column, and getAllAchievements reads it back with getInt.
        values.put(KEY_ACHIEVEMENT_IS_ACADEMIC, achievement.getIsAcademic());
        values.put(KEY_ACHIEVEMENT_FILEID, achievement.getFileid());

        // Inserting Row
        db.insertWithOnConflict(TABLE_ACHIEVEMENTS, null, values,
                SQLiteDatabase.CONFLICT_REPLACE);
        db.close(); // Closing database connection
    }

    // Getting All Achievements
    public ArrayList<Achievement> getAllAchievements() {
        ArrayList<Achievement> ach = new ArrayList<Achievement>();
        Achievement a = null;
        // Select All Query
        String selectQuery = "SELECT  * FROM " + TABLE_ACHIEVEMENTS
                + " ORDER BY " + KEY_ACHIEVEMENT_UPLOADEDDATE + " DESC ";

        // Sorting descending on the eight-digit text puts the newest uploads first; rows kept in
        // their original text sort by that text among the others.
        SQLiteDatabase db = this.getWritableDatabase();
        Cursor cursor = db.rawQuery(selectQuery, null);

        // looping through all rows and adding to list
        if (cursor.moveToFirst()) {
            do {
                a = new Achievement();
                a.setId(cursor.getInt((cursor
                        .getColumnIndex(KEY_ACHIEVEMENT_ID))));
                a.setTitle(cursor.getString(cursor
                        .getColumnIndex(KEY_ACHIEVEMENT_TITLE)));
                a.setDescription(cursor.getString(cursor
                        .getColumnIndex(KEY_ACHIEVEMENT_DESCRIPTION)));
                a.setUrl(cursor.getString(cursor
                        .getColumnIndex(KEY_ACHIEVEMENT_URL)));

                String dateString = cursor.getString(cursor
                        .getColumnIndex(KEY_ACHIEVEMENT_UPLOADEDDATE));
                try {
                    // Reverses the conversion done in addAchievements so callers see yyyy-MM-dd
                    // again; a date stored as given is read as given.
                    SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd");
                    Date date = null;
                    try {
                        date = sdf.parse(dateString);
                    } catch (ParseException e) {
                        e.printStackTrace();
                    }
                    SimpleDateFormat sdf1 = new SimpleDateFormat("yyyy-MM-dd");
                    if (date != null)
                        dateString = sdf1.format(date);
                } catch (org.apache.http.ParseException e) {
                    e.printStackTrace();
                }
                a.setUploadedDate(dateString);
                // The flag and file id are read by name like the other fields, so the column order
                // in onCreate does not matter here.
                a.setIsAcademic(cursor.getInt(cursor
                        .getColumnIndex(KEY_ACHIEVEMENT_IS_ACADEMIC)));
                a.setFileid(cursor.getInt(cursor
                        .getColumnIndex(KEY_ACHIEVEMENT_FILEID)));
                // Adding achievement to list
                ach.add(a);
            } while (cursor.moveToNext());
        }
        cursor.close();
        db.close();
        // return Achievement list
        return ach;
    }

    /*
   * Creating a query for getting Non-Common data from two Tables;
   * */
    public ArrayList<Achievement> getUncommonRecordsFromAchievments() {
        // Returns achievements whose fileid has no download row, newest first. With fileids 10 and
        // 11 and a download row for 11, only 10 comes back. A row whose fileid is NULL is returned
        // only when the subquery is empty, since NULL NOT IN a non-empty list is not true.
        ArrayList<Achievement> ach = new ArrayList<Achievement>();
        Achievement a = null;
        // Select All Query
        String selectQuery = "SELECT  * FROM "
                + TABLE_ACHIEVEMENTS
                + " WHERE fileid NOT IN( SELECT "+TABLE_ACHIEVEMENTS+".fileid FROM "+TABLE_ACHIEVEMENTS+","
                + TABLE_DOWNLOADMANAGER
                + " WHERE "+TABLE_ACHIEVEMENTS+".fileid = "+TABLE_DOWNLOADMANAGER+".fileid) ORDER BY "+ TABLE_ACHIEVEMENTS+"."+ KEY_ACHIEVEMENT_UPLOADEDDATE + " DESC ";

        // The subquery only yields non-null fileids because they come from an equality join, and
        // the outer ORDER BY uses the table-qualified date column.
        SQLiteDatabase db = this.getWritableDatabase();
        Cursor cursor = db.rawQuery(selectQuery, null);

        // looping through all rows and adding to list
        if (cursor.moveToFirst()) {
            do {
                a = new Achievement();
                a.setId(cursor.getInt((cursor
                        .getColumnIndex(KEY_ACHIEVEMENT_ID))));
                a.setTitle(cursor.getString(cursor
                        .getColumnIndex(KEY_ACHIEVEMENT_TITLE)));
                a.setDescription(cursor.getString(cursor
                        .getColumnIndex(KEY_ACHIEVEMENT_DESCRIPTION)));
                a.setUrl(cursor.getString(cursor
                        .getColumnIndex(KEY_ACHIEVEMENT_URL)));
                String dateString = cursor.getString(cursor
                        .getColumnIndex(KEY_ACHIEVEMENT_UPLOADEDDATE));
                try {
                    // Same yyyyMMdd to yyyy-MM-dd reversal as getAllAchievements; a change to the
                    // stored date form must be made here, in getAllAchievements and in
                    // addAchievements alike.
                    SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd");
                    Date date = null;
                    try {
                        date = sdf.parse(dateString);
                    } catch (ParseException e) {
                        e.printStackTrace();
                    }

                    SimpleDateFormat sdf1 = new SimpleDateFormat("yyyy-MM-dd");
                    if (date != null)
                        dateString = sdf1.format(date);
                } catch (org.apache.http.ParseException e) {
                    e.printStackTrace();
                }

                a.setUploadedDate(dateString);
                a.setIsAcademic(cursor.getInt(cursor
                        .getColumnIndex(KEY_ACHIEVEMENT_IS_ACADEMIC)));
                a.setFileid(cursor.getInt(cursor
                        .getColumnIndex(KEY_ACHIEVEMENT_FILEID)));
                // Adding achievement to list
                ach.add(a);
            } while (cursor.moveToNext());
        }
        // The cursor is closed before the database so no open cursor outlives its connection.
        cursor.close();
        db.close();
        // return Achievement list
        return ach;
    }
}
