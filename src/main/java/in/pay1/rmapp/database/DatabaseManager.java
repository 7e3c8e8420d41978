/*
 * Wraps one SQLite file with two tables: location groups, inserted one at a time by addEntry and
 * cleared by deleteAllEntries, and distributors, replaced as a whole by updateDistributors. Reads
 * go through readEntries and readDistributors, which map each row by column name into a new entity
 * in _id order. No method chooses a thread, so callers pick one with subscribeOn. getInstance
 * hands out one shared helper, whose connection getReadableDatabase and getWritableDatabase open
 * lazily.
 */
package in.pay1.rmapp.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import in.pay1.rmapp.entity.Distributor;
import in.pay1.rmapp.entity.LocationEntry;

import io.reactivex.Completable;
import io.reactivex.Observable;

import java.util.ArrayList;
import java.util.List;

/**
 * The app's SQLite store: the tracked location groups and the distributor master list. Every
 * source runs its query when subscribed, on the subscriber's thread, emits at most once and
 * completes.
 */
public class DatabaseManager extends SQLiteOpenHelper {

    private static final String DATABASE_NAME = "rmapp.db";
    /**
     * Raising this runs onUpgrade, which drops both tables and so loses every stored group and
     * distributor.
     */
    private static final int DATABASE_VERSION = 1;

    private static final String TABLE_LOCATION = "location_entry";
    private static final String TABLE_DISTRIBUTOR = "distributor";

    /**
     * Read and replaced only inside the synchronized getInstance.
     */
    private static DatabaseManager instance;

    private final Context appContext;

    private DatabaseManager(Context appContext) {
        super(appContext, DATABASE_NAME, null, DATABASE_VERSION);
        this.appContext = appContext;
    }

    /**
     * One instance per application context.
     */
    public static synchronized DatabaseManager getInstance(Context context) {
        // Keying on the application context keeps the singleton from holding an activity or
        // service; callers in one process all share the same instance.
        Context appContext = context.getApplicationContext();
        if (instance == null || instance.appContext != appContext) {
            instance = new DatabaseManager(appContext);
        }
        return instance;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // Runs once, when the file is first created; the columns match the fields that addEntry
        // and updateDistributors write, and the AUTOINCREMENT _id gives the insertion order the
        // reads sort by.
        db.execSQL("CREATE TABLE " + TABLE_LOCATION + " ("
                + "_id INTEGER PRIMARY KEY AUTOINCREMENT, "
                + "latitude REAL, longitude REAL, start_time TEXT, end_time TEXT, count INTEGER)");
        db.execSQL("CREATE TABLE " + TABLE_DISTRIBUTOR + " ("
                + "_id INTEGER PRIMARY KEY AUTOINCREMENT, "
                + "dist_id TEXT, company TEXT, name TEXT, mobile TEXT)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Drops rather than migrates, so any version change starts with empty tables.
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_LOCATION);
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_DISTRIBUTOR);
        onCreate(db);
    }

    /**
     * Emits every stored group, oldest first, as a mutable list.
     */
    public Observable<List<LocationEntry>> getListOfAllEntries() {
        // fromCallable emits the list once and completes; an empty table emits an empty list, not
        // nothing, and a read error arrives as onError.
        return Observable.fromCallable(this::readEntries);
    }

    public Completable addEntry(LocationEntry entry) {
        return Completable.fromAction(() -> {
            ContentValues values = new ContentValues();
            values.put("latitude", entry.latitude);
            values.put("longitude", entry.longitude);
            values.put("start_time", entry.startTime);
            values.put("end_time", entry.endTime);
            values.put("count", entry.count);
            // SQLiteDatabase.insert returns -1 on failure instead of throwing, so such a failed
            // insert still completes.
            getWritableDatabase().insert(TABLE_LOCATION, null, values);
        });
    }

    public Completable deleteAllEntries() {
        // A null where clause deletes every row; AUTOINCREMENT does not reuse ids, so later _ids
        // keep rising.
        return Completable.fromAction(() -> getWritableDatabase().delete(TABLE_LOCATION, null, null));
    }

    public Observable<List<Distributor>> getAllDistributors() {
        return Observable.fromCallable(this::readDistributors);
    }

    /**
     * Replaces the stored distributors with the given list in one transaction.
     */
    public Completable updateDistributors(List<Distributor> distributors) {
        return Completable.fromAction(() -> {
            SQLiteDatabase db = getWritableDatabase();
            // The delete and all inserts commit together: if any step throws, endTransaction
            // without setTransactionSuccessful rolls everything back and the old list stays.
            db.beginTransaction();
            try {
                db.delete(TABLE_DISTRIBUTOR, null, null);
                // An empty list leaves the table empty after the commit.
                for (Distributor distributor : distributors) {
                    ContentValues values = new ContentValues();
                    values.put("dist_id", distributor.distId);
                    values.put("company", distributor.company);
                    values.put("name", distributor.name);
                    values.put("mobile", distributor.mobile);
                    db.insert(TABLE_DISTRIBUTOR, null, values);
                }
                db.setTransactionSuccessful();
            } finally {
                db.endTransaction();
            }
        });
    }

    private List<LocationEntry> readEntries() {
        List<LocationEntry> entries = new ArrayList<>();
        // try-with-resources closes the cursor even when getColumnIndexOrThrow throws for a
        // missing column.
        try (Cursor cursor = getReadableDatabase().query(TABLE_LOCATION, null, null, null, null, null, "_id")) {
            while (cursor.moveToNext()) {
                LocationEntry entry = new LocationEntry();
                // Each column is looked up by name, so the column order in the table does not
                // matter.
                entry.latitude = cursor.getDouble(cursor.getColumnIndexOrThrow("latitude"));
                entry.longitude = cursor.getDouble(cursor.getColumnIndexOrThrow("longitude"));
                entry.startTime = cursor.getString(cursor.getColumnIndexOrThrow("start_time"));
                entry.endTime = cursor.getString(cursor.getColumnIndexOrThrow("end_time"));
                entry.count = cursor.getInt(cursor.getColumnIndexOrThrow("count"));
                entries.add(entry);
            }
        }
        return entries;
    }

    private List<Distributor> readDistributors() {
        List<Distributor> distributors = new ArrayList<>();
        // Same mapping as readEntries, over the distributor columns.
        try (Cursor cursor = getReadableDatabase().query(TABLE_DISTRIBUTOR, null, null, null, null, null, "_id")) {
            while (cursor.moveToNext()) {
                Distributor distributor = new Distributor();
                distributor.distId = cursor.getString(cursor.getColumnIndexOrThrow("dist_id"));
                distributor.company = cursor.getString(cursor.getColumnIndexOrThrow("company"));
                distributor.name = cursor.getString(cursor.getColumnIndexOrThrow("name"));
                distributor.mobile = cursor.getString(cursor.getColumnIndexOrThrow("mobile"));
                distributors.add(distributor);
            }
        }
        return distributors;
    }
}
