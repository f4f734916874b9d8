package ro.lorrerio.hotnewsro.providers;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.os.Environment;

import java.io.File;

/**
 * SQLiteOpenHelper that keeps the database file on external storage, under
 * AbstractHRProvider.SDCARD_PATH, the folder that the reset deletes.
 */
public abstract class CustomSQLOpenHelper extends SQLiteOpenHelper {

    public CustomSQLOpenHelper(final Context context, final String name, final SQLiteDatabase.CursorFactory factory, final int version) {
        super(context, databasePath(name), factory, version);
    }

    /**
     * An absolute name makes the context open the file there; its folder is created first.
     */
    private static String databasePath(final String name) {
        File dir = new File(Environment.getExternalStorageDirectory().getPath().concat(AbstractHRProvider.SDCARD_PATH));
        dir.mkdirs();
        return new File(dir, name).getPath();
    }
}
