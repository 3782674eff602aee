/*
 * Stores lesson progress in the SQLite table "lessons" and converts rows to and from LessonState
 * objects. One shared helper comes from getInstance, and each data method opens the database, does
 * its work and closes it again. Booleans go in as 1/0 integers, and rows are read back by column
 * position in the order the table is created in onCreate. LessonView reads a lesson with
 * findLesson and writes each change back with updateLesson, matching the row by its id.
 */
package app.lesson;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.ArrayList;

public class LessonDb extends SQLiteOpenHelper {
    /**
     * The order matches onCreate, so findLesson's getInt(0) to getInt(7) read id through extint;
     * extstr, at index 8, is requested but not read into the object.
     */
    private static final String[] columns = {
            "id","name",
            "lessonID", "neededCoins",
            "state", "started",
            "finished", "extint",
            "extstr"
    };

    /**
     * Created on the first getInstance call and reused afterwards, so the Context passed first is
     * the one the helper keeps.
     */
    private static LessonDb instance;

    private LessonDb(Context context) {
        // Database file "lessonsdb" at version 1; onCreate runs when the file does not exist yet.
        super(context, "lessonsdb", null, 1);
    }

    public static LessonDb getInstance(Context context) {
        if(instance == null) {
            instance = new LessonDb(context);
        }

        return instance;
    }

    /**
     * Inserts one new row per element and leaves id out, so AUTOINCREMENT assigns it; the returned
     * row ids are not written back to the objects. Any element that is not a LessonState fails the
     * cast with ClassCastException.
     */
    public void saveLessons(ArrayList lessons) {
    	SQLiteDatabase db = this.getWritableDatabase();

        for(LessonState lessonState : (ArrayList<LessonState>)lessons) {
            ContentValues values = new ContentValues();
            values.put("name", lessonState.getName());
            values.put("lessonID", lessonState.getLessonId());
            values.put("neededCoins", lessonState.getNeededCoins());
            values.put("state", lessonState.getState());
            // Only 1 is read back as true by loadLessons and findLesson, so these flags must be
            // written as exactly 1 or 0.
            values.put("started", lessonState.isStarted()? 1: 0);
            values.put("finished", lessonState.isFinished()? 1: 0);
            values.put("extint", lessonState.isExtInt()? 1: 0);
    	
            db.insert("lessons", null, values);
        }

    	db.close();
    }

    public void clearLessons() {
    	SQLiteDatabase db = this.getWritableDatabase();
    	// A null where clause deletes every row; the table itself stays.
    	db.delete("lessons", null, null);
    	db.close();
    }

    /**
     * Builds one LessonState per row; an empty table gives an empty list, not null.
     */
    public ArrayList loadLessons() {
    	ArrayList lessonStates = new ArrayList();
    	
    	SQLiteDatabase db = this.getReadableDatabase();
    	Cursor cursor = db.rawQuery("SELECT * FROM lessons", null);
    	
    	if(cursor != null) {
            if(cursor.moveToFirst()) {
                LessonState obj = null;
                do {
                    obj = new LessonState();
                    // The positional indexes depend on SELECT * returning columns in CREATE TABLE
                    // order: id, name, lessonID, neededCoins, state, started, finished, extint.
                    obj.setId(cursor.getInt(0));
                    obj.setName(cursor.getString(1));
                    obj.setLessonId(cursor.getInt(2));
                    obj.setNeededCoins(cursor.getInt(3));
                    obj.setState(cursor.getInt(4));
                    obj.setStarted(cursor.getInt(5) == 1? true: false);
                    obj.setFinished(cursor.getInt(6) == 1? true: false);
                    obj.setExtInt(cursor.getInt(7) == 1? true: false);
                                            
                    lessonStates.add(obj);
                } while (cursor.moveToNext());
            }

            cursor.close();
    	}
    	
        db.close();

    	return lessonStates;
    }


    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL( "CREATE TABLE lessons " + 
        			"( " +
                    "id INTEGER PRIMARY KEY AUTOINCREMENT, " +
                    "name TEXT, " +
        			"lessonID INTEGER, " +
        			"neededCoins INTEGER, " +
        			"state INTEGER, " +
        			"started INTEGER, " +
        			"finished INTEGER, " +
        			"extint INTEGER, " +
        			"extstr TEXT " +
        			")"
        );
    }

    /**
     * Overwrites every stored field except extstr on the row whose primary key equals
     * lessonState.getId(). If no row has that id, the update matches zero rows and nothing is
     * inserted.
     */
    public void updateLesson(LessonState lessonState) {
        SQLiteDatabase db = this.getWritableDatabase();

        ContentValues values = new ContentValues();
        values.put("name", lessonState.getName());
        values.put("lessonID", lessonState.getLessonId());
        values.put("neededCoins", lessonState.getNeededCoins());
        values.put("state", lessonState.getState());
        values.put("started", lessonState.isStarted()? 1: 0);
        values.put("finished", lessonState.isFinished()? 1: 0);
        values.put("extint", lessonState.isExtInt()? 1: 0);

        String where = " id = ?";
        String[] whereArgs = {String.valueOf(lessonState.getId())};

        db.update("lessons", values, where, whereArgs);

        db.close();
    }

    /**
     * Returns the first row whose lessonID equals the argument, or null when none matches; the
     * query has no ordering, so with duplicate lessonIDs it does not decide which row comes first.
     */
    public LessonState findLesson(int lessonId) {
        SQLiteDatabase db = this.getReadableDatabase();
        
        LessonState obj = null;
        
        // SQL sorgusu oluşturun
        Cursor cursor = db.query("lessons", // a. tablo
            columns, 		// b. sütunlar
            " lessonID = ?", // c. koşul
            new String[] { // d. parametreler
                String.valueOf(lessonId)
            },
            null, //e. gruba göre
            null, //f. having
            null, //g. sıralama
            null); //h. sınır
       
        if(cursor != null) {
            if(cursor.moveToFirst()) {
                obj = new LessonState();
                obj.setId(cursor.getInt(0));
                obj.setName(cursor.getString(1));
                obj.setLessonId(cursor.getInt(2));
                obj.setNeededCoins(cursor.getInt(3));
                obj.setState(cursor.getInt(4));
                obj.setStarted(cursor.getInt(5) == 1? true: false);
                obj.setFinished(cursor.getInt(6) == 1? true: false);
                obj.setExtInt(cursor.getInt(7) == 1? true: false);
            }

            cursor.close();
        }

        db.close();
        
        return obj;
    }

    /**
     * Empty; with the version fixed at 1 in the constructor, Android has no higher version to
     * upgrade to.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int i, int i1) {
    }
}
