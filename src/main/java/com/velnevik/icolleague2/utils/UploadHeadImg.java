/*
 * Uploads one image file as a multipart POST and reports the outcome through a TaskResult. run
 * resolves the URL and opens the connection with buildConnection. executeUpload then writes three
 * form parts (the file, an id field holding chatId, and a req field holding the ReqType code) and
 * reads the UTF-8 response body into response. run passes that body, with the HTTP status code and
 * message, to the callback. setTaskResult must be called before run, since both the success and
 * the failure path call it.
 */
package com.velnevik.icolleague2.utils;

import android.text.TextUtils;

import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class UploadHeadImg implements Runnable{

    /**
     * Size of each chunk copied from the file into the request body.
     */
    private int bufferSize = 2048;
    private String chatId;
    private String filePath;
    private TaskResult taskResult;
    private String response;
    private boolean result;
    private HttpURLConnection httpURLConnection;
    private String mUrl;

    public void setUrl(String mUrl) {
        this.mUrl = mUrl;
    }

    public static enum ReqType {
        /**
         * The code string of each constant is sent as the req form field.
         */
        USER("usr"), CHAT("cht");
        private String value;
        private ReqType(String value) {
            this.value = value;
        }
        public String getVlaue() {
            return value;
        }
    }

    private ReqType reqType;

    public UploadHeadImg(String chatId, String filePath, ReqType reqType) {
        this.chatId = chatId;
        this.filePath = filePath;
        this.reqType = reqType;
    }

    /** 创建connection */
    public HttpURLConnection buildConnection(String url) throws IOException {
        HttpURLConnection httpURLConnection =  (HttpURLConnection)new URL(url).openConnection();
        httpURLConnection.setRequestMethod("POST");
        // Read and connect timeouts are 60 seconds each.
        httpURLConnection.setReadTimeout(60000);
        httpURLConnection.setConnectTimeout(60000);

        httpURLConnection.setUseCaches(false);

        httpURLConnection.setRequestProperty("Charset", "UTF-8");

        httpURLConnection.setRequestProperty("Connection", "Keep-Alive");

        // The token is attached under both header spellings, and only when the cache reports a
        // logged-in user.
        if(CacheUtil.getInstance().isLogin()){
            // 设置请求 头
            httpURLConnection.setRequestProperty("access-token",CacheUtil.getInstance().getToken());
            httpURLConnection.setRequestProperty("access_token",CacheUtil.getInstance().getToken());
        }

        // 设置输入 输出控制
        httpURLConnection.setDoOutput(true);
        // Together with the output flag above, this lets one connection send the body and then
        // read the reply.
        httpURLConnection.setDoInput(true);

        return httpURLConnection;
    }

    @Override
    public void run() {
        OutputStream os = null;
        boolean osSet = false;
        FileOutputStream fos = null;
        boolean fosSet = false;
        InputStream is = null;
        boolean isSet = false;
        int responseCode = 0;
        String responseMessage = "";
        if (TextUtils.isEmpty(mUrl)){
            // With no URL set through setUrl, falls back to the configured chat head upload URL
            // for this chatId.
            mUrl = ConfigUtil.getInst().getUploadChatHeadUrl(chatId);
        }
        try {
            httpURLConnection = buildConnection(mUrl);
            executeUpload(is);
            // Read only after executeUpload has sent the body and read the reply; an error status
            // usually throws from getInputStream there and goes to taskResultFail instead.
            responseCode = httpURLConnection.getResponseCode();
            responseMessage = httpURLConnection.getResponseMessage();
            taskResult.taskResult(response,responseCode,responseMessage);
        } catch (Exception e) {
            e.printStackTrace();
            taskResult.taskResultFail(e);
        }finally{
            try {
                if(osSet){
                    os.close();
                }
                if(fosSet){
                    fos.close();
                }
                if(isSet){
                    is.close();
                }
                if(httpURLConnection!=null){
                    // Disconnect releases the connection whether the upload succeeded or not.
                    httpURLConnection.disconnect();
                }

            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    private void executeUpload(InputStream is) throws IOException {
        String boundaryStart = "--";
        String boundary = "ERoSOfY8d8fvKD10Xg_nUJw0y8xmQqGavyAS";
        String boundaryEnd = "\r\n";
        String fileName = FileUtil.getFileName(filePath);
        // 设置边界
        httpURLConnection.setRequestProperty("Content-Type", "multipart/form-data;boundary=" + boundary);
        // Opening the output stream fixes the request headers, so the Content-Type set just above
        // must come first.
        DataOutputStream ds = new DataOutputStream(httpURLConnection.getOutputStream());
        //file标识
        ds.writeBytes(boundaryStart + boundary + boundaryEnd);
        // Each part opens with "--" plus the boundary and a CRLF, then its headers, a blank line,
        // the body and a closing CRLF; here the file name serves both as the form field name and
        // as the filename.
        ds.writeBytes("Content-Disposition: form-data; " + "name=\"" + fileName+ "\";"
                + "filename=\"" + fileName + "\"" + boundaryEnd);
        ds.writeBytes("Content-Type:" + FileUtil.getMIMEType(new File(this.filePath))+ boundaryEnd);
        ds.writeBytes("Content-Transfer-Encoding: binary" + boundaryEnd); // 内容主体的编码方式
        ds.writeBytes(boundaryEnd);

        /* 取得文件的FileInputStream */
        FileInputStream fStream = new FileInputStream(this.filePath);
        /* 设置每次写入bufferSize 个字节的最大数据 */
        float f = fStream.available();
        byte[] buffer = new byte[bufferSize];
        int length = -1;
        try {
            // Copies the file in bufferSize chunks; the last read may fill only part of the
            // buffer, so only length bytes are written.
            while ((length = fStream.read(buffer)) != -1) {
                ds.write(buffer, 0, length);
            }
        } finally {
            fStream.close();
        }
        ds.writeBytes(boundaryEnd);

        // id标识
        ds.writeBytes(boundaryStart + boundary + boundaryEnd); //文件后的分隔符
        ds.writeBytes("Content-Disposition: form-data; name=\"id\"" + boundaryEnd);
        ds.writeBytes("Content-Type: text/plain; charset=ISO-8859-1" + boundaryEnd);
        ds.writeBytes("Content-Transfer-Encoding: 8bit" + boundaryEnd); // 内容主体的编码方式
        ds.writeBytes(boundaryEnd);
        // writeBytes keeps only the low 8 bits of each char, which matches the ISO-8859-1 charset
        // declared for this part.
        ds.writeBytes(chatId);
        ds.writeBytes(boundaryEnd);

        //req标识
        ds.writeBytes(boundaryStart + boundary + boundaryEnd); //id后的分隔符
        ds.writeBytes("Content-Disposition: form-data; name=\"req\"" + boundaryEnd);
        ds.writeBytes("Content-Type: text/plain; charset=ISO-8859-1" + boundaryEnd);
        ds.writeBytes("Content-Transfer-Encoding: 8bit" + boundaryEnd); // 内容主体的编码方式
        ds.writeBytes(boundaryEnd);
        ds.writeBytes(reqType.getVlaue());
        ds.writeBytes(boundaryEnd);
        // The final boundary ends with an extra "--", which marks the end of the multipart body.
        ds.writeBytes(boundaryStart + boundary + boundaryStart + boundaryEnd);

        fStream.close();
        ds.flush();

        // 取得Response内容
        InputStream inputStream = httpURLConnection.getInputStream();
        try {
            // The getInputStream call above completes the request and waits for the server's
            // reply, which is decoded as UTF-8 here.
            InputStreamReader reader = new InputStreamReader(inputStream, "UTF-8");
            int ch;
            StringBuilder b = new StringBuilder();
            // Reads character by character until end of stream; the collected text becomes the
            // response handed to the callback.
            while( ( ch = reader.read() ) != -1 ) {
                b.append( (char) ch );
            }

            response = b.toString();
        } finally {
            inputStream.close();
        }

        ds.close();
    }

    public void setTaskResult(TaskResult taskResult){
        this.taskResult = taskResult;
    }
}
