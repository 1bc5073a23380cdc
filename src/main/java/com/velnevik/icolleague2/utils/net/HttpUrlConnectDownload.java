/*
 * Downloads one URL into the app's file directory on a background thread and reports the saved
 * path or a failure through a callback. The file name comes from a filename response header when
 * present, else from the last URL path segment. The name is then checked to resolve inside the
 * target directory before anything is written.
 */
package com.velnevik.icolleague2.utils.net;

import android.text.TextUtils;

import com.velnevik.icolleague2.utils.FileUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLDecoder;

/**
 * 使用HttpURLConnection下载文件，文件名取自响应头filename，没有时取url最后一段
 */
public class HttpUrlConnectDownload {
    private String url;
    private BaseCallback mBaseCallback;
    /**
     * The callback may be null; every call to it is guarded.
     */
    public HttpUrlConnectDownload(String url,BaseCallback mBaseCallback){
        this.url = url;
        this.mBaseCallback = mBaseCallback;
    }

    public void download(){
       // Work runs on a new thread, so success and fail are called on that worker thread, not the
       // caller's.
       new Thread(){
           @Override
           public void run() {
               super.run();
               HttpURLConnection httpURLConnection = null;
               InputStream is = null;
               OutputStream os = null;
               FileOutputStream fos = null;
               try {
                   httpURLConnection = buildConnection(url);
                   // With doOutput set, opening the output stream makes HttpURLConnection send a
                   // POST with an empty body.
                   os = httpURLConnection.getOutputStream();
                   os.flush();
                   // Only 200 counts as success; any other status, 206 included, goes to fail.
                   if (httpURLConnection.getResponseCode() == HttpURLConnection.HTTP_OK) {
                       is = httpURLConnection.getInputStream();
                       String filename = httpURLConnection.getHeaderField("filename");
                       if (TextUtils.isEmpty(filename)){
                           try {
                               filename = url.substring(url.lastIndexOf("/") + 1);
                           }catch (Exception e){
                               e.printStackTrace();
                           }
                       }else {
                           // The header value is URL-decoded as UTF-8, so "a%20b.pdf" becomes "a
                           // b.pdf".
                           filename = URLDecoder.decode(filename,"utf-8");
                       }
                       String filePath = FileUtil.DIRPATH_FILE + filename;
                       File file = new File(FileUtil.DIRPATH_FILE);
                       if (!file.exists()) {
                           file.mkdirs();
                       }
                       // A name such as "../x" resolves outside the directory and an empty name
                       // resolves to the directory itself; both throw here and end in fail.
                       if (!isInsideDirectory(file, new File(filePath))) {
                           throw new IOException("Invalid file name: " + filename);
                       }
                       fos = new FileOutputStream(filePath);
                       byte[] bytes = new byte[1024];
                       int len = 0;
                       while ((len = is.read(bytes)) != -1) {
                           fos.write(bytes, 0, len);
                       }
                       // Streams close before success is called, so the file is complete when the
                       // callback sees the path; the finally block repeats the cleanup for the
                       // failure paths.
                       if (os != null) os.close();
                       if (fos != null) fos.close();
                       if (is != null) is.close();
                       if (httpURLConnection != null) httpURLConnection.disconnect();
                       if (mBaseCallback != null) mBaseCallback.success(filePath,null);
                   } else {
                       if (mBaseCallback != null) mBaseCallback.fail();
                   }
               }catch (IOException e){
                   e.printStackTrace();
                   if (mBaseCallback != null) mBaseCallback.fail();
               } finally {
                   FileUtil.closeQuietly(os);
                   FileUtil.closeQuietly(fos);
                   FileUtil.closeQuietly(is);
                   if (httpURLConnection != null) httpURLConnection.disconnect();
               }
           }
       }.start();

    }

    /**
     * A separator is appended before the prefix test so a sibling such as "/files2/x" is not taken
     * as inside "/files".
     */
    private static boolean isInsideDirectory(File dir, File target) throws IOException {
        String dirPath = dir.getCanonicalPath();
        if (!dirPath.endsWith(File.separator)) {
            dirPath = dirPath + File.separator;
        }
        return target.getCanonicalPath().startsWith(dirPath);
    }

    /**
     * Opens a connection with 60-second connect and read timeouts, no caching, form content type
     * and both input and output enabled.
     */
    public HttpURLConnection buildConnection(String remoteUrl) throws IOException {
        URL url = new URL(remoteUrl);
        HttpURLConnection conn = (HttpURLConnection) url.openConnection();
        conn.setReadTimeout(60 * 1000);
        conn.setConnectTimeout(60 * 1000);
        conn.setUseCaches(false);
        conn.setRequestProperty("Charset", "UTF-8");
        conn.setRequestProperty("Connection", "Keep-Alive");
        conn.setRequestProperty("Content-Type","application/x-www-form-urlencoded");
        conn.setDoOutput(true);
        conn.setDoInput(true);
        return conn;
    }

}
