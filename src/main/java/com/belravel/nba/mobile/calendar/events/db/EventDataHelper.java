/*
 * Stores the venue events in a single SQLite table in which every row of one write carries the
 * same updated time. eventsNeedUpdated reads the newest updated value to decide whether a reload
 * is due. getUpdateEventListObservable wipes the table and rewrites it in one transaction. Each
 * static method opens and closes its own helper.
 */
package com.belravel.nba.mobile.calendar.events.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.text.format.DateUtils;

import com.belravel.nba.mobile.calendar.events.VenueEvent;

import java.util.ArrayList;

import rx.Observable;

/** The stored venue events (SQLite), replaced by the loaded list at most once a day. */
public class EventDataHelper extends SQLiteOpenHelper {
    static final String TABLE = "events";
    static final long UPDATE_INTERVAL = DateUtils.DAY_IN_MILLIS;

    EventDataHelper(Context context) {
        // The application context is used, so the helper holds no reference to the calling
        // component. The schema is version 1.
        super(context.getApplicationContext(), "events.db", null, 1);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // date and updated hold epoch milliseconds.
        db.execSQL("CREATE TABLE " + TABLE + " (id TEXT, title TEXT, location TEXT, image TEXT, url TEXT, date INTEGER, updated INTEGER)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    /** True when nothing is stored yet or the store was last written UPDATE_INTERVAL or more ago. */
    public static boolean eventsNeedUpdated(Context context) {
        try (EventDataHelper helper = new EventDataHelper(context)) {
            // An empty table gives 0, so the difference from now is huge and the result is true.
            // For example, a write at 10:00 checked at 09:59 the next day is 86,340,000 ms old,
            // under 86,400,000, so the result is false.
            long updated = DatabaseUtils.longForQuery(helper.getReadableDatabase(), "SELECT IFNULL(MAX(updated), 0) FROM " + TABLE, null);
            return System.currentTimeMillis() - updated >= UPDATE_INTERVAL;
        }
    }

    /** Replaces the stored events with these; emits true once written. */
    public static Observable<Boolean> getUpdateEventListObservable(final Context context, final ArrayList<VenueEvent> events) {
        // Nothing runs until the Observable is subscribed, and the work runs on whatever scheduler
        // the subscriber chooses.
        return Observable.fromCallable(() -> {
            try (EventDataHelper helper = new EventDataHelper(context)) {
                SQLiteDatabase db = helper.getWritableDatabase();
                long now = System.currentTimeMillis();
                // If the delete or any insert throws, endTransaction runs without
                // setTransactionSuccessful, so the old rows are kept. A VenueEvent with a null
                // date is one such case.
                db.beginTransaction();
                try {
                    db.delete(TABLE, null, null);
                    for (VenueEvent event : events) {
                        ContentValues values = new ContentValues();
                        values.put("id", event.id);
                        values.put("title", event.title);
                        values.put("location", event.location);
                        values.put("image", event.imageUrl);
                        values.put("url", event.url);
                        values.put("date", event.date.getTime());
                        // All rows of this write share one timestamp, which eventsNeedUpdated
                        // reads back through MAX(updated).
                        values.put("updated", now);
                        db.insert(TABLE, null, values);
                    }
                    db.setTransactionSuccessful();
                } finally {
                    db.endTransaction();
                }
                // Emitted only after endTransaction has committed the new rows.
                return true;
            }
        });
    }
}
