/*
 * Hands out SQLiteDatabase handles for database files shipped in the app's assets, through one
 * shared instance that initManager must create before getManager returns anything but null.
 * getDatabase returns a handle from its map when it has one. Otherwise it copies the asset into
 * place only if no file exists yet, opens the file read-write and remembers the handle. The copy
 * goes to a side file that is renamed into place, so a failed copy leaves no partial database
 * under the real name.
 */
package com.solrotra.busservice.model.sqlite;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.solrotra.busservice.common.util.LogUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.HashMap;
import java.util.Map;

/**
 * 打开随应用发布在 assets 里的数据库：第一次使用时把 assets/&lt;库名&gt; 复制到应用的 databases 目录，
 * 以后直接打开那里的库。打开过的库按名字缓存。
 */
public class AssetsDatabaseManager {

    private static AssetsDatabaseManager mInstance = null;

    private Map<String, SQLiteDatabase> databases = new HashMap<String, SQLiteDatabase>();
    private Context context = null;

    /**
     * Only the first call takes effect; contexts passed in later calls are ignored.
     */
    public static void initManager(Context context) {
        if (mInstance == null) {
            mInstance = new AssetsDatabaseManager(context);
        }
    }

    public static AssetsDatabaseManager getManager() {
        return mInstance;
    }

    private AssetsDatabaseManager(Context context) {
        this.context = context;
    }

    /**
     * 打开（必要时先从 assets 复制）名为 dbfile 的数据库，失败返回 null
     */
    public SQLiteDatabase getDatabase(String dbfile) {
        if (databases.get(dbfile) != null) {
            return databases.get(dbfile);
        }
        if (context == null) {
            return null;
        }
        File file = context.getDatabasePath(dbfile);
        // A file already present, for example from an earlier run, is opened as it is and the
        // asset is not copied again.
        if (!file.exists()) {
            File dir = file.getParentFile();
            if (dir != null && !dir.exists()) {
                dir.mkdirs();
            }
            if (!copyAssetsToFilesystem(dbfile, file)) {
                return null;
            }
        }
        SQLiteDatabase db = SQLiteDatabase.openDatabase(file.getPath(), null, SQLiteDatabase.OPEN_READWRITE);
        if (db != null) {
            databases.put(dbfile, db);
        }
        return db;
    }

    private boolean copyAssetsToFilesystem(String assetsSrc, File des) {
        InputStream istream = null;
        OutputStream ostream = null;
        File tmp = new File(des.getPath() + ".tmp");
        try {
            istream = context.getAssets().open(assetsSrc);
            ostream = new FileOutputStream(tmp);
            byte[] buffer = new byte[1024];
            int length;
            // read returns -1 at the end of the stream; copying 1024 bytes at a time, a 3000-byte
            // asset takes writes of 1024, 1024 and 952 bytes.
            while ((length = istream.read(buffer)) > 0) {
                ostream.write(buffer, 0, length);
            }
            istream.close();
            ostream.close();
            // Both streams are closed before the rename so that every byte is written out; if the
            // rename fails, the side file is removed and false makes getDatabase return null.
            if (!tmp.renameTo(des)) {
                tmp.delete();
                return false;
            }
        } catch (Exception e) {
            LogUtil.logAndReport(AssetsDatabaseManager.class.getName(), e);
            try {
                if (istream != null) istream.close();
                if (ostream != null) ostream.close();
            } catch (Exception ee) {
                LogUtil.logAndReport(AssetsDatabaseManager.class.getName(), ee);
            }
            tmp.delete();
            return false;
        }
        return true;
    }
}
