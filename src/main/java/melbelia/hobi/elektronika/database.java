/*
 * Opens the local SQLite file holding one table, rss, keyed by article link. Every write method
 * runs one statement with bound arguments and returns false instead of throwing on any exception.
 * Selek runs query text as given and returns an open cursor. The schema is at version 2 and
 * onUpgrade does nothing.
 */
package melbelia.hobi.elektronika;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class database extends SQLiteOpenHelper {

	/**
	 * Because link is the primary key, inserting a link that already exists fails and insert
	 * returns false.
	 */
	String rss = "create table rss(judul varchar(200), kategori varchar(200)," +
            " isi text,ringkas text,ikon text,videoId text,favorit integer,link text primary key," +
            "waktu long )";
	public database(Context context) {
		super(context, "elektronika4.db", null, 2);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL(rss);
	}
	
	/**
	 * Empty, so raising the version number leaves the existing table and rows unchanged.
	 */
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		
	}
	
	/**
	 * The caller owns the returned cursor and must close it.
	 */
	public Cursor Selek(String query) {
		SQLiteDatabase db = getReadableDatabase();
		return db.rawQuery(query, null);
	}
	
	public boolean Kueri(String query) {
		boolean ok = true;
		try {
			SQLiteDatabase db = getWritableDatabase();
			db.execSQL(query);
		} catch (Exception e) {
			ok = false;
		}
		return ok;
	}

	/**
	 * Arguments are bound in this order: judul, kategori, ringkas, ikon, link, waktu; favorit
	 * always starts at 0.
	 */
	public boolean insert(String[] query) {
		boolean ok = true;
		try {
			SQLiteDatabase db = getWritableDatabase();
			db.execSQL("insert into rss(judul, kategori, ringkas, ikon, link, waktu, favorit) " +
                    "values(?, ?, ?, ?, ?, ?, 0 )", query);
		} catch (Exception e) {
			ok = false;
		}
		return ok;
	}

	public boolean update(String[] query) {
		boolean ok = true;
		try {
			SQLiteDatabase db = getWritableDatabase();
			// Link is the last of six arguments; favorit and isi are not touched, so refreshing an
			// article keeps its favorite flag and stored body.
			db.execSQL("update rss set judul=?, kategori=?, ringkas=?, ikon=?, waktu=? where link=? ", query);
		} catch (Exception e) {
			ok = false;
		}
		return ok;
	}
	
	public boolean updateIsi(String[] query) {
		boolean ok = true;
		try {
			SQLiteDatabase db = getWritableDatabase();
			// Takes isi then link; a link with no matching row changes nothing and still returns
			// true.
			db.execSQL("update rss set isi=? where link=? ", query);
		} catch (Exception e) {
			ok = false;
		}
		return ok;
	}

    public boolean updateVideo(String[] query) {
        boolean ok = true;
        try {
            SQLiteDatabase db = getWritableDatabase();
            db.execSQL("update rss set videoId=? where link=? ", query);
        } catch (Exception e) {
            ok = false;
        }
        return ok;
    }

	public boolean favorit(String[] query) {
		boolean ok = true;
		try {
			SQLiteDatabase db = getWritableDatabase();
			// Takes the flag value then the link; favorit lists rows whose flag is 1.
			db.execSQL("update rss set favorit=? where link=? ", query);
		} catch (Exception e) {
			ok = false;
		}
		return ok;
	}

}
