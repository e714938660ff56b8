/*
 * Stores picture paths with an in-use flag in table picdb of main.db, through one shared helper
 * from getInstance. Each method opens the database, runs one statement, closes the cursor and the
 * database, and returns, so nothing stays open between calls. Values are bound through ?
 * placeholders.
 */
package com.bralebex.floatpicture.picc;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.ArrayList;

public class picdb extends SQLiteOpenHelper {
    private static  picdb xpicdb;
    /**
     * onCreate builds the table from this name, while the other queries spell picdb directly, so
     * the two must stay the same.
     */
    private String Tab_Name="picdb";

    private picdb(Context c){
        super(c, "main.db", null, 1);
    }
    /**
     * synchronized so two threads calling at once cannot create two helpers; the first caller's
     * Context is kept for all later calls.
     */
    public static synchronized picdb getInstance(Context c) {
        if (xpicdb==null) {
            xpicdb=new picdb(c);
        }
        return xpicdb;
    }
    @Override
    public void onCreate(SQLiteDatabase sqLiteDatabase) {
        // Runs only when main.db is first created; AUTOINCREMENT gives each insert a new _id that
        // is not reused after a delete.
        String sql = "CREATE TABLE " + Tab_Name + " (_id INTEGER PRIMARY KEY AUTOINCREMENT,path TEXT,isused INTEGER)";
        sqLiteDatabase.execSQL(sql);

    }

    @Override
    public void onUpgrade(SQLiteDatabase sqLiteDatabase, int i, int i1) {

    }

    public ArrayList<picbean> getAll() {
        SQLiteDatabase sd=getReadableDatabase();
        String sql = "SELECT _id,path,isused FROM picdb";
        Cursor cs=sd.rawQuery(sql,null);
        ArrayList< picbean> result=new ArrayList<>();
        while (cs.moveToNext()){
            result.add(  new picbean(cs.getInt(0),cs.getString(1),cs.getInt(2)));
        }
        cs.close();
        sd.close();
        return result;

    }
    public ArrayList<String> getPicSet() {
        SQLiteDatabase sd=getReadableDatabase();
        String sql = "SELECT path FROM picdb WHERE isused!=0";
        Cursor cs=sd.rawQuery(sql,null);
        ArrayList<String> result=new ArrayList<>();
        while (cs.moveToNext()){
            result.add(cs.getString(0));
        }
        cs.close();
        sd.close();
        return result;
    }

    public void insert(String path,int isused){
        String sql="INSERT INTO picdb(path,isused)VALUES(?,?)";
        SQLiteDatabase sd=getWritableDatabase();
        sd.execSQL(sql,new Object[]{path,isused});
        sd.close();
    }
    public int getCount(){
        SQLiteDatabase sd=getWritableDatabase();
        // COUNT(*) always returns exactly one row, so a single moveToNext is enough, and an empty
        // table gives 0.
        Cursor cs = sd.rawQuery("SELECT COUNT(*)FROM picdb", null);
        cs.moveToNext();
        int count= cs.getInt(0);
        cs.close();
        sd.close();
        return count;
    }

    public void delete(int _id){
        String sql="DELETE FROM picdb WHERE _id=?";
        SQLiteDatabase sd=getWritableDatabase();
        sd.execSQL(sql,new Object[]{_id});
        sd.close();
    }

    public void update(int _id,int isused) {

        String sql="UPDATE picdb SET isused=? WHERE _id=?";
        SQLiteDatabase sd=getWritableDatabase();
        sd.execSQL(sql,new Object[]{isused,_id});
        sd.close();
    }

}
