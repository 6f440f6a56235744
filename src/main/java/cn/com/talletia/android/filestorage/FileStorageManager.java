/*
 * Stores encrypted text files in directories on external storage, and clears app databases or
 * external directories. Every file path is built the same way, as external storage root, then dir,
 * then fileName, so a writer and a reader passing equal dir and fileName use the same file.
 * encryptStringToFile writes the encrypted text as UTF-8 bytes, and decryptStringFromFile reads
 * the whole file back and decrypts it.
 */
package cn.com.talletia.android.filestorage;

import android.content.Context;
import android.os.Environment;

import cn.com.talletia.android.common.log.Log;
import cn.com.talletia.crypto.encdec.Encrypt;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;

/**
 * 外部存储上的共享数据文件（各应用与 MOA 共用，目录名以点开头），内容加密保存；
 * 以及应用数据库、目录的清理
 */
public class FileStorageManager {

    private static final String TAG = FileStorageManager.class.getSimpleName();

    private final Context context;

    public FileStorageManager(Context context) {
        this.context = context;
    }

    private File file(String dir, String fileName) {
        return new File(new File(Environment.getExternalStorageDirectory(), dir), fileName);
    }

    /**
     * 加密后写入 外部存储/dir/fileName
     */
    public boolean encryptStringToFile(String dir, String fileName, String content)
            throws IOException, GeneralSecurityException {
        File f = file(dir, fileName);
        File parent = f.getParentFile();
        // Missing parent directories are created; if that fails, IOException is thrown before
        // anything is encrypted or written.
        if (!parent.exists() && !parent.mkdirs()) {
            throw new IOException("cannot create " + parent);
        }
        // Encryption runs before the file is opened, so an encryption error leaves any existing
        // file untouched.
        String enc = Encrypt.encrypt(content);
        // FileOutputStream replaces earlier content rather than appending to it.
        OutputStream out = new FileOutputStream(f);
        try {
            out.write(enc.getBytes(StandardCharsets.UTF_8));
        } finally {
            out.close();
        }
        return true;
    }

    /**
     * 读出并解密；文件不存在时抛 FileNotFoundException
     */
    public String decryptStringFromFile(String dir, String fileName)
            throws IOException, GeneralSecurityException {
        File f = file(dir, fileName);
        if (!f.isFile()) {
            throw new FileNotFoundException(f.getAbsolutePath());
        }
        // The buffer is sized from the file length up front; the loop keeps reading because read
        // may return fewer bytes than requested, and it stops early if the stream ends.
        byte[] buf = new byte[(int) f.length()];
        InputStream in = new FileInputStream(f);
        try {
            int off = 0;
            while (off < buf.length) {
                int n = in.read(buf, off, buf.length - off);
                if (n < 0) {
                    break;
                }
                off += n;
            }
        } finally {
            in.close();
        }
        return Encrypt.decrypt(new String(buf, StandardCharsets.UTF_8));
    }

    public boolean deleteFile(String dir, String fileName) {
        File f = file(dir, fileName);
        // Returns true when the file is already absent, so deleting it twice does not count as an
        // error.
        return !f.exists() || f.delete();
    }

    /**
     * 删除应用的全部数据库文件
     */
    public boolean deleteAndroidDatabases(String packageName) {
        File dbDir;
        if (packageName == null || packageName.equals(context.getPackageName())) {
            // For this app, the databases directory is the parent of any database path, here one
            // named x; other packages use their databases folder under the data directory.
            dbDir = context.getDatabasePath("x").getParentFile();
        } else {
            dbDir = new File(Environment.getDataDirectory(), "data/" + packageName + "/databases");
        }
        Log.i(TAG, "deleteAndroidDatabases " + dbDir);
        return clearDir(dbDir);
    }

    /**
     * 清空外部存储上 appDir 目录的内容
     */
    public boolean clearLocalDirectoryData(String appDir) {
        File dir = new File(Environment.getExternalStorageDirectory(), appDir);
        Log.i(TAG, "clearLocalDirectoryData " + dir);
        return clearDir(dir);
    }

    private boolean clearDir(File dir) {
        if (!dir.exists()) {
            return true;
        }
        boolean ok = true;
        File[] children = dir.listFiles();
        // listFiles returns null when dir cannot be listed, for example a plain file, and this is
        // reported as failure.
        if (children == null) {
            return false;
        }
        for (File child : children) {
            if (child.isDirectory()) {
                // Subdirectories are emptied first because File.delete removes only empty
                // directories; once one deletion fails ok stays false, but the loop still tries
                // the rest, and dir itself is kept.
                ok &= clearDir(child);
            }
            ok &= child.delete();
        }
        return ok;
    }
}
