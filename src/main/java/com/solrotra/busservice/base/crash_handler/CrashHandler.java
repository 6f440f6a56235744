/*
 * Installs itself as the process-wide handler for uncaught exceptions. On each crash it writes a
 * timestamped stack trace to last_crash.log, overwriting the previous one, reports the trace, and
 * then passes the exception to the handler it replaced. init must run first, since it sets the
 * context and the previous handler that the other methods use, and getLastCrashContent later reads
 * back the saved trace.
 */
package com.solrotra.busservice.base.crash_handler;

import android.content.Context;

import com.solrotra.busservice.common.util.LogUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 未捕获异常处理：把异常堆栈写入应用目录下的 last_crash.log 并上报（LogUtil.logAndReport），
 * 然后交给系统原来的处理器。“问题反馈”可附上最近一次的崩溃内容。
 */
public class CrashHandler implements Thread.UncaughtExceptionHandler {

    private static final String TAG = "CrashHandler";
    private static final String CRASH_FILE_NAME = "last_crash.log";
    /**
     * Single shared instance, created lazily under the class lock.
     */
    private static CrashHandler instance;

    /**
     * The handler that was installed before this one; it gets every exception after this class has
     * recorded it.
     */
    private Thread.UncaughtExceptionHandler mDefaultHandler;
    private Context mContext;

    private CrashHandler() {
    }

    public static synchronized CrashHandler getInstance() {
        if (instance == null) {
            instance = new CrashHandler();
        }
        return instance;
    }

    public void init(Context context) {
        // The application context is kept, so no activity is held for the life of the process.
        mContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        // The previous handler must be read before this one is installed, or the chain would call
        // back into itself.
        mDefaultHandler = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler(this);
    }

    @Override
    public void uncaughtException(Thread thread, Throwable ex) {
        // Throwable is caught so that a failure while saving or reporting still lets the exception
        // reach the previous handler.
        try {
            StringWriter sw = new StringWriter();
            PrintWriter pw = new PrintWriter(sw);
            // The first line holds the time and thread name, formatted in the default locale.
            pw.println(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()) + " " + thread.getName());
            ex.printStackTrace(pw);
            pw.close();
            String content = sw.toString();
            // The file is rewritten on every crash, so it holds only the latest trace.
            saveCrashContent(content);
            LogUtil.logAndReport(TAG, content);
        } catch (Throwable t) {
            t.printStackTrace();
        }
        // When no handler was installed before, the chain ends here.
        if (mDefaultHandler != null) {
            mDefaultHandler.uncaughtException(thread, ex);
        }
    }

    private File getCrashFile() {
        return new File(mContext.getFilesDir(), CRASH_FILE_NAME);
    }

    private void saveCrashContent(String content) throws Exception {
        FileOutputStream fos = new FileOutputStream(getCrashFile());
        try {
            fos.write(content.getBytes("UTF-8"));
        } finally {
            fos.close();
        }
    }

    /**
     * 最近一次崩溃的内容，没有时返回 ""
     */
    public String getLastCrashContent() {
        // Before init there is no context and no file, so "" is returned.
        if (mContext == null) {
            return "";
        }
        File file = getCrashFile();
        if (!file.exists()) {
            return "";
        }
        try {
            FileInputStream fis = new FileInputStream(file);
            try {
                // The buffer is sized from the file length, and the loop keeps reading until it is
                // full, since one read can return fewer bytes.
                byte[] data = new byte[(int) file.length()];
                int off = 0;
                while (off < data.length) {
                    int n = fis.read(data, off, data.length - off);
                    if (n < 0) {
                        break;
                    }
                    off += n;
                }
                // Only the bytes actually read are decoded, so a file that got shorter while being
                // read still gives valid text.
                return new String(data, 0, off, "UTF-8");
            } finally {
                fis.close();
            }
        } catch (Exception e) {
            // Any read error is reported and gives "", the same as a missing file.
            LogUtil.logAndReport(TAG, e);
            return "";
        }
    }
}
