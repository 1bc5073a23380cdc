/*
 * Runs one upload or download over HttpURLConnection for the task its client assigned, reporting
 * progress and the outcome back to that client. run builds the connection, branches on the task's
 * method, turns any exception into a failed result and in every case hands itself back through
 * taskFinishedListen. Uploads are written as a multipart form and the reply is parsed according to
 * how the URL ends; downloads stream the body into the task's source file path. The worker is
 * reused across tasks, so its fields carry over from one run to the next.
 */
package com.velnevik.icolleague2.utils.core;

import android.text.TextUtils;

import com.google.gson.Gson;
import com.velnevik.icolleague2.cmp.message.service.resource.ResourceTaskMethod;
import com.velnevik.icolleague2.cmp.message.service.resource.ResourceTaskResult;
import com.velnevik.icolleague2.utils.CacheUtil;
import com.velnevik.icolleague2.utils.R;
import com.velnevik.icolleague2.utils.context.ICContext;

import java.io.DataOutputStream;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

public class ResourceTaskWorker implements Runnable {

    /**
     * Default chunk size; a task with a positive buffer size replaces it, and the replacement
     * stays for later tasks on this reused worker.
     */
    private int bufferSize = 2048;
    private ResourceTask resourceTask;
    private ICResourceClient iCResourceClient;
    private String sessionKey;
    /**
     * Holds the current task's connection so the execute methods and the finally block share it.
     */
    private HttpURLConnection httpURLConnection;


    public ResourceTaskWorker(ICResourceClient iCResourceClient) {
        this.iCResourceClient = iCResourceClient;
    }

    public void finalize() throws Throwable {

    }

    /**
     * Must be set before the worker is started, since run reads the task at once.
     */
    public void setResourceTask(ResourceTask resourceTask) {
        this.resourceTask = resourceTask;
    }

    @Override
    public void run() {

        OutputStream outputStream = null;
        FileOutputStream fileOutputStream = null;
        InputStream inputStream = null;


        ResourceTaskResult result = resourceTask.getResult();
        ResourceTaskMethod taskMethod = resourceTask.getMethod();
        String url = resourceTask.getUrl();
        if (resourceTask.getBufferSize() > 0) {
            bufferSize = resourceTask.getBufferSize();
        }
        try {
            httpURLConnection = buildConnection(url, taskMethod);

            if (ResourceTaskMethod.DOWNLOAD.equals(taskMethod)) {
                executeDownload(outputStream, fileOutputStream, inputStream, result);
            } else if (ResourceTaskMethod.UPLOAD.equals(taskMethod)) {

                executeUpload(inputStream, result);

            }


        } catch (Exception e) {
            // Any failure, such as a malformed URL or an I/O error, becomes a failed result
            // carrying the exception message rather than escaping the thread.
            e.printStackTrace();
            result.setResult(false);
            result.setExceptionInfo(e.getMessage());
        } finally {
            try {

                if (outputStream != null) {
                    outputStream.close();
                }
                if (fileOutputStream != null) {
                    fileOutputStream.close();
                }
                if (inputStream != null) {
                    inputStream.close();
                }

                if (httpURLConnection != null) {
                    httpURLConnection.disconnect();
                }


            } catch (IOException e) {
                e.printStackTrace();
            }
            resourceTask.setResult(result);
            // Reached on success and failure alike; without it the client would never get its
            // worker back and the queue would stall.
            iCResourceClient.taskFinishedListen(this, resourceTask);
        }

    }


    private void executeUpload(InputStream inputStream, ResourceTaskResult result) throws IOException {

        String boundaryStart = "--";
        String boundary = "ERoSOfY8d8fvKD10Xg_nUJw0y8xmQqGavyAS";
        String boundaryEnd = "\r\n";
        String fileName = resourceTask.getSourceFileName();
        String filePath = resourceTask.getSourceFilePath();
        /*
         * 转码
         */
        fileName = URLEncoder.encode(fileName, "utf-8");
        /**
         * 第一部分
         */
        httpURLConnection.setRequestProperty("Content-Type", "multipart/form-data;boundary=" + boundary);
        // Replaces the Content-Type set in buildConnection; it has to be set before
        // getOutputStream, which starts the request.
        DataOutputStream ds = new DataOutputStream(httpURLConnection
                .getOutputStream());
        // The body is boundary-delimited parts: the file, then the type field, then for audio a
        // time field, and finally the boundary closed with a trailing two-dash suffix.
        ds.writeBytes(boundaryStart + boundary + boundaryEnd);
        /**
         * name 和 filename 都使用转码后的文件名
         */

        ds.writeBytes("Content-Disposition: form-data; "
                + "name=\"" + fileName + "\";filename=\""
                + fileName + "\"" + boundaryEnd);
        ds.writeBytes("Content-Type:application/octet-stream" + boundaryEnd);
        ds.writeBytes("Content-Transfer-Encoding: binary" + boundaryEnd);
        // 第一部分完毕
        ds.writeBytes(boundaryEnd);

        /**
         * 第二部分，输入文件的数据内容
         */
        // 创建文件读取流
        FileInputStream fStream = new FileInputStream(filePath);

        try {
            // The total used for the percentage comes from available() on the freshly opened file
            // stream.
            float fileLen = fStream.available();
            float current = 0;
            // 每次写入 bufferSize 字节
            byte[] buffer = new byte[bufferSize];
            int length = -1;
            int lastPercent = 0;
            // 开始写入
            while ((length = fStream.read(buffer)) != -1) {
                ds.write(buffer, 0, length);
                current += length;
                int percent = (int) ((current / fileLen) * 100);
                // Progress is sent only when the percentage climbs by two or more points. With a
                // 10000-byte file and 2048-byte chunks, the first chunk gives 20 percent, so the
                // observer is told and 20 becomes the new baseline.
                if ((percent - lastPercent) > 1) {
                    notifyProgress(current, fileLen);
                    lastPercent = percent;
                }
            }
        } finally {
            fStream.close();
        }
        // 结束文件数据内容的读取写入
        ds.writeBytes(boundaryEnd);

        /**
         * 第三部分 type
         */
        ds.writeBytes(boundaryStart + boundary + boundaryEnd);
        ds.writeBytes("Content-Disposition: form-data; "
                + "name=\"type\""
                + boundaryEnd);
        ds.writeBytes("Content-Type: text/plain; charset=ISO-8859-1"
                + boundaryEnd);
        ds.writeBytes("Content-Transfer-Encoding: 8bit" + boundaryEnd);
        ds.writeBytes(boundaryEnd);
        // Sends the mime type's value, turned into text, as the type field.
        ds.writeBytes(resourceTask.getMimeType().getValue() + "");
        ds.writeBytes(boundaryEnd);
        /**
         * 第四部分 语音类型的需要时间字段
         */
        if (resourceTask.getMimeType() != null && !resourceTask.getMimeType().equals(AttachmmentType.AUDIO)) {
            ds.writeBytes(boundaryStart + boundary + boundaryStart + boundaryEnd);
        } else {
            ds.writeBytes(boundaryStart + boundary + boundaryEnd);
            ds.writeBytes("Content-Disposition: form-data; " + "name=\"time\"" + boundaryEnd);
            ds.writeBytes("Content-Type: text/plain; charset=ISO-8859-1" + boundaryEnd);
            ds.writeBytes("Content-Transfer-Encoding: 8bit" + boundaryEnd);
            ds.writeBytes(boundaryEnd);
            ds.writeBytes(resourceTask.getAudioLenght());
            ds.writeBytes(boundaryEnd);
            ds.writeBytes(boundaryStart + boundary + boundaryStart + boundaryEnd);
        }

        /**
         * 关闭流
         */
        fStream.close();
        ds.flush();
        // Reading the reply completes the request; the whole body is gathered into a string one
        // byte at a time.
        InputStream responseStream = httpURLConnection.getInputStream();
        StringBuilder b = new StringBuilder();
        while (true) {
            int ch = responseStream.read();
            if (ch == -1) {
                break;
            }
            b.append((char) ch);
        }
        String attachId = "";
        String message = "";
        boolean flag = false;
        // The reply format depends on how the URL ends; "upload-v1" does not end with "upload", so
        // the branches never overlap, and a URL ending in neither leaves the upload marked failed.
        if (resourceTask.getUrl().endsWith("upload")) {
            try {
                Gson gson = new Gson();
                UploadResponseBean uploadRes = gson.fromJson(b.toString(), UploadResponseBean.class);

                // For this endpoint either the success flag or code 1000 counts as success.
                if (uploadRes.success || TextUtils.equals(uploadRes.code, "1000")) {
                    flag = true;
                } else {
                    flag = false;
                }

                attachId = uploadRes.data;
                message = uploadRes.message;

            } catch (Exception e) {
                // A reply that fails to parse is only logged, leaving the flag false and the
                // attach id and message empty.
                e.printStackTrace();
            }
        } else if (resourceTask.getUrl().endsWith("upload-v1")) {
            try {
                Gson gson = new Gson();
                UploadV1ResponseBean uploadV1Res = gson.fromJson(b.toString(), UploadV1ResponseBean.class);

                // Here only code 1000 counts, and the attach id sits nested under data.
                flag = TextUtils.equals(uploadV1Res.code, "1000");

                attachId = uploadV1Res.data.attachId;

                message = uploadV1Res.message;

            } catch (Exception e) {
                e.printStackTrace();
            }
        }


        result.setResult(flag);
        result.setInfo(message);
        resourceTask.setSourceFilePath(filePath);
        resourceTask.setAttachId(attachId);
        // Overwrites the message set above, so the result's info ends up as the raw response body.
        result.setInfo(b.toString());

        /**
         * 关闭流
         */
        ds.close();


    }

    private void executeDownload(OutputStream outputStream, FileOutputStream fileOutputStream, InputStream inputStream,
                                 ResourceTaskResult result) throws IOException {
        // Asks for an unencoded body so the Content-Length read below describes the bytes actually
        // written to the file.
        httpURLConnection.setRequestProperty("Accept-Encoding", "identity");

        httpURLConnection.getOutputStream().flush();
        // Only status 200 writes the file; any other code gives a failed result with a localized
        // message and the body is not read.
        if (httpURLConnection.getResponseCode() == 200) {
            httpURLConnection.getContentType();
            InputStream responseStream = httpURLConnection.getInputStream();
            FileOutputStream downloadStream = new FileOutputStream(resourceTask.getSourceFilePath());
            try {
                // getContentLength is -1 when the server sends no length; each percentage is then
                // negative, for example 2048 / -1 × 100, so no progress is ever reported.
                float fileLen = httpURLConnection.getContentLength();
                float current = 0;
                byte[] buffer = new byte[bufferSize];
                int len = 0;
                int lastPercent = 0;
                while ((len = responseStream.read(buffer)) != -1) {
                    downloadStream.write(buffer, 0, len);
                    current += len;
                    int percent = (int) ((current / fileLen) * 100);
                    if ((percent - lastPercent) > 1) {
                        notifyProgress(current, fileLen);
                        lastPercent = percent;
                    }

                }
            } finally {
                downloadStream.close();
            }
            StringBuffer b = new StringBuffer();
            b.append(ICContext.getInstance().getAndroidContext().getString(R.string.util_toast_file_download_success));

            result.setResult(true);
            result.setInfo(b.toString());
            resourceTask.setSourceFilePath(resourceTask.getSourceFilePath());

        } else {
            StringBuffer b = new StringBuffer();
            b.append(ICContext.getInstance().getAndroidContext().getString(R.string.util_toast_file_download_fail));
            result.setResult(false);
            result.setInfo(b.toString());
        }
    }

    /**
     * Sets 60-second connect and read timeouts, the task's mime as Content-Type and, when logged
     * in, the token under both header spellings. It reads resourceTask, so the task must be set
     * first; nothing is sent until a stream is opened.
     */
    public HttpURLConnection buildConnection(String url, ResourceTaskMethod method) throws IOException {
        URL connectUrl = new URL(url);
        HttpURLConnection connection = (HttpURLConnection) connectUrl.openConnection();
        connection.setRequestMethod(method.getAttr());
        connection.setReadTimeout(60_000);
        connection.setConnectTimeout(60_000);
        connection.setUseCaches(false);
        connection.setRequestProperty("Charset", "UTF-8");
        connection.setRequestProperty("Connection", "Keep-Alive");
        connection.setRequestProperty("Content-Type", resourceTask.getMime());
        if(CacheUtil.getInstance().isLogin()) {
            connection.setRequestProperty("access-token", CacheUtil.getInstance().getToken());
            connection.setRequestProperty("access_token", CacheUtil.getInstance().getToken());
        }
        connection.setDoOutput(true);
        connection.setDoInput(true);
        return connection;

    }


    private void notifyProgress(float current, float length) {
        // Truncates to a whole percentage before passing it on; 2048 of 10000 bytes becomes 20.
        iCResourceClient.notifyProgress(resourceTask, (int) ((current / length) * 100));
    }

}
