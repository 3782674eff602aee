/*
 * Stores test results in one SQLite table through a single SQLiteOpenHelper that is created lazily
 * and then reused. Results can be inserted one at a time or as a list, and the whole table can be
 * cleared. When rows are read back into TestResult objects, fields are taken by column position 1
 * to 7, which matches the order of the create statement and of columnNames. A result's level is
 * written to and read back from the column named date.
 */
package com.bratenix.dictionarylibrary.test;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.ArrayList;

public class ResultStore extends SQLiteOpenHelper {
    /**
     * Created on the first getInstance call; later calls return the same helper and ignore the
     * context passed.
     */
    private static ResultStore instance;
    private ResultStore(Context context){
        // Database file name, default cursor factory and schema version 1; because onUpgrade is
        // empty, raising the version would leave the existing table unchanged.
        super(context,"testresultsdb",null,1);
    }
    public static ResultStore getInstance(Context context){
        if (instance==null)
            instance = new ResultStore(context);
        return instance;
    }
    @Override
    public void onCreate(SQLiteDatabase db) {
        // Column order matters, because every reader fetches values by index: 1 is type, 5 is
        // point and 7 is level.
        String createTable = "CREATE TABLE testresults ( id INTEGER PRIMARY KEY AUTOINCREMENT, testtype INTEGER, questioncount INTEGER, rightanswers INTEGER, wronganswers INTEGER, point REAL, time INTEGER, date INTERGER )";
        db.execSQL(createTable);
    }
    public void saveResult(TestResult r){
        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues cv = new ContentValues();

        cv.put("testtype", r.getType());
        cv.put("questioncount", r.getQuestionCount());
        cv.put("rightanswers",r.getRightCount());
        cv.put("wronganswers",r.getWrongCount());
        cv.put("point",r.getPoints());
        cv.put("time",r.getTime());
        // The level goes into the date column and is read back into setLevel from index 7.
        cv.put("date",r.getLevel());
        db.insert("testresults",null,cv);
        db.close();
    }

    /**
     * All inserts share one opened database that is closed after the loop; an empty list only
     * opens and closes it.
     */
    public void saveResults(ArrayList<TestResult> list){
        SQLiteDatabase db = this.getWritableDatabase();
        for(TestResult r : list){
            ContentValues cv = new ContentValues();
            cv.put("testtype", r.getType());
            cv.put("questioncount", r.getQuestionCount());
            cv.put("rightanswers",r.getRightCount());
            cv.put("wronganswers",r.getWrongCount());
            cv.put("point",r.getPoints());
            cv.put("time",r.getTime());
            cv.put("date",r.getLevel());
            db.insert("testresults",null,cv);
        }
        db.close();
    }
    public void clearResults(){
        SQLiteDatabase db = this.getWritableDatabase();
        // A null where clause deletes every row.
        db.delete("testresults",null,null);
        db.close();
    }
    public ArrayList<TestResult> getAllResults(){
        ArrayList<TestResult> list = new ArrayList<>();
        TestResult r;
        SQLiteDatabase db = this.getReadableDatabase();
        String sql = "SELECT * FROM testresults";
        Cursor c = db.rawQuery(sql,null);
        if (c!=null){
            if (c.moveToFirst()){
                do {
                    r = new TestResult();
                    // column 0 is the row id and is not kept
                    r.setType(c.getInt(1));
                    r.setQuestionCount(c.getInt(2));
                    r.setRightCount(c.getInt(3));
                    r.setWrongCount(c.getInt(4));
                    // Points are stored as REAL but cut to an int on reading, so 87.5 becomes 87.
                    r.setPoints((int)c.getFloat(5));
                    r.setTime(c.getInt(6));
                    r.setLevel(c.getInt(7));
                    list.add(r);

                } while (c.moveToNext());
            }
            c.close();
        }
        db.close();
        return list;
    }
    /**
     * Returns the highest point value for the type without rounding, or 0 when there are no rows
     * or no value above 0.
     */
    public float getBestPoint(int testType){
        float result = 0;
        SQLiteDatabase db = this.getReadableDatabase();


        // The selection argument binds the type as text, and the rows come back with the columns
        // in columnNames order.
        Cursor c = db.query("testresults",columnNames," testtype = ?",
                    new String[]{String.valueOf(testType)},null,null,null,null);
        if (c!=null){
            if (c.moveToFirst()){
                do {
                    if (c.getInt(1)!=testType){
                        continue;
                    }
                    if (c.getFloat(5)>result){
                        result = c.getFloat(5);
                    }

                } while (c.moveToNext());
            }
            c.close();
        }
        db.close();
        return result;
    }

    /**
     * Builds results for one type; inserting each one at index 0 reverses the cursor order, so the
     * last row returned comes first.
     */
    ArrayList<TestResult> getResultsByType(int type){
        ArrayList<TestResult> results = new ArrayList<>();


        SQLiteDatabase db = this.getReadableDatabase();


        Cursor c = db.query("testresults",columnNames," testtype = ?",
                new String[]{String.valueOf(type)},null,null,null,null);
        if (c!=null){
            if (c.moveToFirst()){
                do {
                    if (c.getInt(1)!=type){
                        continue;
                    }

                    TestResult r = new TestResult();
                    r.setType(c.getInt(1));
                    r.setQuestionCount(c.getInt(2));
                    r.setRightCount(c.getInt(3));
                    r.setWrongCount(c.getInt(4));
                    r.setPoints((int)c.getFloat(5));
                    r.setTime(c.getInt(6));
                    r.setLevel(c.getInt(7));
                    // newest results first
                    results.add(0,r);


                } while (c.moveToNext());
            }
            c.close();
            db.close();
        }
        return results;
    }

    /**
     * Must stay in the same order as the create statement, because the query readers depend on the
     * positions.
     */
    private static final String[] columnNames = new String[]{"id","testtype","questioncount","rightanswers",
            "wronganswers","point","time","date"};
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

    }
}
