/*
 * Keeps a SQLite table that maps each downloaded video's title to its URL, one row per title.
 * HSApplication.startDownload writes rows through saveVideo. queryVideo returns a cursor that the
 * caller must close. The helper is a lazy singleton bound to the current HSApplication instance.
 */
package com.zalsaro.database;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.zalsaro.HSApplication;

/**
 * 下载的视频：标题和地址
 */
public class DBHelperVideoDownload extends SQLiteOpenHelper {
    private static DBHelperVideoDownload instance;
    private final HSApplication application;

    private DBHelperVideoDownload(HSApplication application) {
        super(application, "video_download.db", null, 1);
        this.application = application;
    }

    public static synchronized DBHelperVideoDownload getInstance() {
        // Rebuilt when the stored helper belongs to a different application instance than the
        // current one, so it never keeps an old context.
        if (instance == null || instance.application != HSApplication.getInstance()) {
            instance = new DBHelperVideoDownload(HSApplication.getInstance());
        }
        return instance;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // title is the primary key, which is what lets CONFLICT_REPLACE in saveVideo overwrite the
        // URL for a repeated title.
        db.execSQL("CREATE TABLE video (title TEXT PRIMARY KEY, videoPath TEXT)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Any version change drops all saved rows instead of migrating them.
        db.execSQL("DROP TABLE IF EXISTS video");
        onCreate(db);
    }

    public void saveVideo(String title, String videoPath) {
        ContentValues values = new ContentValues();
        values.put("title", title);
        values.put("videoPath", videoPath);
        getWritableDatabase().insertWithOnConflict("video", null, values, SQLiteDatabase.CONFLICT_REPLACE);
    }

    public Cursor queryVideo(String title) {
        // The title is bound through "?" instead of being joined into the SQL text.
        return getReadableDatabase().rawQuery("SELECT title, videoPath FROM video WHERE title = ?", new String[]{title});
    }
}
