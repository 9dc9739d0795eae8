/*
 * Downloads a file from a URL into the app's external downloads directory as update.apk and
 * returns that file. As the bytes are written, their running count is reported as progress on the
 * given dialog.
 */
package com.ixrerex.depot.utils;

import android.app.ProgressDialog;
import android.os.Environment;

import com.ixrerex.depot.BaseApplication;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class DownLoadManager {
    /**
     * 下载新版本安装包，进度显示在对话框中
     */
    public static File getFileFromServer(String path, ProgressDialog pd) throws Exception {
        HttpURLConnection conn = (HttpURLConnection) new URL(path).openConnection();
        conn.setConnectTimeout(5000);
        // The dialog's maximum is the server's Content-Length, and getContentLength returns -1
        // when the server does not send a length.
        pd.setMax(conn.getContentLength());
        File dir = BaseApplication.getContext().getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS);
        File file = new File(dir, "update.apk");
        try (InputStream is = conn.getInputStream(); FileOutputStream fos = new FileOutputStream(file)) {
            byte[] buffer = new byte[1024];
            int len;
            int total = 0;
            while ((len = is.read(buffer)) != -1) {
                fos.write(buffer, 0, len);
                total += len;
                pd.setProgress(total);
            }
        } finally {
            // The connection is closed whether the copy finished or threw, and any exception still
            // reaches the caller.
            conn.disconnect();
        }
        return file;
    }
}
