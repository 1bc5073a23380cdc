/*
 * Runs one resource transfer: run() reads the task's URL, method and optional buffer size, opens
 * an HttpURLConnection through buildConnection, then either downloads the response into a file or
 * uploads a hand-built multipart body. Both transfers copy data in chunks of bufferSize bytes and
 * report percentage progress to the client through notifyProgress. The upload chooses its form
 * parts by the task's mime type, then parses the server reply into a success flag, a message and
 * an attachment id. The connection is kept in a field that run and both execute methods share, so
 * it must be built before either execute method runs. Whatever happens, run stores the result on
 * the task and hands the worker and the task back to the client.
 */
package com.velnevik.icolleague2.cmp.message.service.resource;

import android.text.TextUtils;

import com.google.gson.Gson;
import com.velnevik.icolleague2.cmp.message.service.bean.UploadResponseBean;
import com.velnevik.icolleague2.cmp.message.service.bean.UploadV1ResponseBean;
import com.velnevik.icolleague2.cmp.message.service.bean.UploadV3ResponseBean;
import com.velnevik.icolleague2.netty.protocol.IcolleagueProtocol;
import com.velnevik.icolleague2.utils.CacheUtil;

import java.io.DataOutputStream;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

import org.json.JSONObject;

public class ResourceTaskWorker implements Runnable {
    /**
     * Default chunk size for both the upload and download copy loops. run replaces it only when
     * the task gives a positive size.
     */
    private int bufferSize = 2048; // 传输缓冲

    private String sessionKey;

    /**
     * Set by run before the execute methods use it, and disconnected in run's finally block.
     */
    private HttpURLConnection httpURLConnection;
    /**
     * Receives progress updates and the final taskFinishedListen callback, so it must be set
     * through the constructor or setter before run.
     */
    private ICResourceClient iCResourceClient;
    /**
     * Supplies the URL, method, file path, mime type and content, and receives the result and
     * attachment id. It must be set before run.
     */
    private ResourceTask resourceTask;

    public ResourceTaskWorker() {

    }

    public ResourceTaskWorker(ICResourceClient iCResourceClient) {
        this.iCResourceClient = iCResourceClient;
    }

    @Override
    public void finalize() throws Throwable {
    }

    public void setICResourceClient(ICResourceClient iCResourceClient) {
        this.iCResourceClient = iCResourceClient;
    }

    public void setResourceTask(ResourceTask resourceTask) {
        this.resourceTask = resourceTask;
    }

    /**
     * Any exception from connecting or transferring is caught here and turned into a false result
     * carrying the exception message. The finally block still reports the task to the client, so
     * the client hears back exactly once per run whether the transfer succeeded or failed.
     */
    @Override
    public void run() {
        InputStream is = null;
        FileOutputStream fos = null;
        OutputStream os = null;
        ResourceTaskResult result = resourceTask.getResult();
        ResourceTaskMethod taskMethod = resourceTask.getMethod();
        String url = resourceTask.getUrl();
        // A task buffer size of zero or less keeps the 2048-byte default.
        if (resourceTask.getBufferSize() > 0) {
            this.bufferSize = resourceTask.getBufferSize();
        }
        try {
            httpURLConnection = buildConnection(url, taskMethod);
            if (ResourceTaskMethod.DOWNLOAD.equals(taskMethod)) {
                executeDownload(os, fos, is, result);
            } else if (ResourceTaskMethod.UPLOAD.equals(taskMethod)) {
                executeUpload(is, result);
            }

        } catch (Exception e) {
            e.printStackTrace();
            // The exception message becomes the failure info that the client sees.
            result.setResult(false);
            result.setExceptionInfo(e.getMessage());
        } finally {
            try {
                if (os != null) {
                    os.close();
                }
                if (fos != null) {
                    fos.close();
                }
                if (is != null) {
                    is.close();
                }
                if (httpURLConnection != null) {
                    httpURLConnection.disconnect();
                }
            } catch (IOException e1) {
                e1.printStackTrace();
            }

            // These steps sit in finally so the client is told about the task even after an
            // exception.
            resourceTask.setResult(result);
            iCResourceClient.taskFinishedListen(this, resourceTask);
        }

    }

    /**
     * Writes a multipart/form-data body by hand. Each part opens with "--" plus the boundary and
     * CRLF, then its headers, a blank line, the value and CRLF. The body ends with "--" plus the
     * boundary plus "--". The reply is read only when the upload was not cancelled.
     */
    private void executeUpload(InputStream is, ResourceTaskResult result)
            throws IOException {
        // 1、定义boundary
        String BOUNDARY = "ERoSOfY8d8fvKD10Xg_nUJw0y8xmQqGavyAS"; // 定义数据分隔线
        // Multipart framing requires CRLF line endings, not a bare newline.
        String LINE_END = "\r\n";
        String PREFIX = "--";

        StringBuilder sb = new StringBuilder();

        // This replaces the form-urlencoded Content-Type that buildConnection set, because the
        // body here is multipart.
        httpURLConnection.setRequestProperty("Content-Type", "multipart/form-data;boundary=" + BOUNDARY);

        // Calling getOutputStream commits the request headers, so every header must be set before
        // this line.
        DataOutputStream ds = new DataOutputStream(httpURLConnection.getOutputStream());

        // 发送文件数据
        sb.append(PREFIX).append(BOUNDARY).append(LINE_END);
        // The opening boundary is written once here and shared by every branch below. The first
        // part in each branch therefore begins straight with its headers. If the mime type is
        // null, no part is written and the body holds only this boundary line.
        ds.write(sb.toString().getBytes());

        String fileName = resourceTask.getSourceFileName();
        String filePath = resourceTask.getSourceFilePath();
        if (resourceTask.getMimeType() != null) {
            // Rich text sends two parts: the numeric type and the text in cont. No file is read.
            if (resourceTask.getMimeType().equals(IcolleagueProtocol.AttachmmentType.RICHTEXT)) {

                ////////////////////////////////////////////////////////////////
                sb = new StringBuilder();
                sb.append("Content-Disposition: form-data; name=\"type\"").append(LINE_END);
                sb.append("Content-Type: text/plain; charset=ISO-8859-1").append(LINE_END);
                sb.append("Content-Transfer-Encoding: 8bit").append(LINE_END);
                sb.append(LINE_END); // 参数头设置完以后需要两个换行，然后才是参数内容
                // 将类型参数输入到OutputStream中
                ds.write(sb.toString().getBytes());
                // The type part carries the mime type's protocol number as decimal text.
                ds.write((resourceTask.getMimeType().getNumber() + "").getBytes());
                ds.write(LINE_END.getBytes());

                /////////////////////////////////////////////////////////////////
                sb = new StringBuilder();
                sb.append(PREFIX).append(BOUNDARY).append(LINE_END);
                sb.append("Content-Disposition: form-data; name=\"cont\"").append(LINE_END);
                sb.append("Content-Type: text/plain; charset=UTF-8").append(LINE_END);
                sb.append("Content-Transfer-Encoding: 8bit").append(LINE_END);
                sb.append(LINE_END); // 参数头设置完以后需要两个换行，然后才是参数内容
                // 将正文参数输入到OutputStream中
                ds.write(sb.toString().getBytes());
                ds.write(resourceTask.getCont().getBytes());
                ds.write(LINE_END.getBytes());

                /////////////////////////////////////////////////////////////////
                sb = new StringBuilder();
                sb.append(PREFIX).append(BOUNDARY);
                sb.append(PREFIX);
                sb.append(LINE_END);
                ds.write(sb.toString().getBytes());


            } else if (resourceTask.getMimeType().equals(IcolleagueProtocol.AttachmmentType.Location)) {

                /////////////////////////////////////////////////////////////////
                sb = new StringBuilder();
                sb.append("Content-Disposition: form-data; name=\"type\"").append(LINE_END);
                sb.append("Content-Type: text/plain; charset=ISO-8859-1").append(LINE_END);
                sb.append("Content-Transfer-Encoding: 8bit").append(LINE_END);
                sb.append(LINE_END); // 参数头设置完以后需要两个换行，然后才是参数内容
                // 将类型参数输入到OutputStream中
                ds.write(sb.toString().getBytes());
                ds.write((resourceTask.getMimeType().getNumber() + "").getBytes());
                ds.write(LINE_END.getBytes());

                /////////////////////////////////////////////////////////////////
                sb = new StringBuilder();
                sb.append(PREFIX).append(BOUNDARY).append(LINE_END);
                sb.append("Content-Disposition: form-data; name=\"cont\"").append(LINE_END);
                sb.append("Content-Type: text/plain; charset=UTF-8").append(LINE_END);
                sb.append("Content-Transfer-Encoding: 8bit").append(LINE_END);
                sb.append(LINE_END); // 参数头设置完以后需要两个换行，然后才是参数内容
                // 将正文参数输入到OutputStream中
                ds.write(sb.toString().getBytes());
                ds.write(resourceTask.getCont().getBytes());
                ds.write(LINE_END.getBytes());


                /////////////////////////////////////////////////////////////////
                sb = new StringBuilder();
                // The location branch sends type and cont like rich text, then adds separate lat
                // and lng parts taken from cont.
                sb.append(PREFIX).append(BOUNDARY).append(LINE_END);
                ds.write(sb.toString().getBytes());


                // cont must be a JSON object whose lat and lng fields can be read as strings. If
                // parsing fails, the error is only printed, and the request goes out with what has
                // already been written.
                try {
                    JSONObject jsonObject = new JSONObject(resourceTask.getCont());
                    String lat = jsonObject.getString("lat");
                    String lng = jsonObject.getString("lng");


                    sb = new StringBuilder();
                    sb.append("Content-Disposition: form-data; name=\"lat\"").append(LINE_END);
                    sb.append("Content-Type: text/plain; charset=UTF-8").append(LINE_END);
                    sb.append("Content-Transfer-Encoding: 8bit").append(LINE_END);
                    sb.append(LINE_END); // 参数头设置完以后需要两个换行，然后才是参数内容
                    // 将正文参数输入到OutputStream中
                    ds.write(sb.toString().getBytes());
                    ds.write(lat.getBytes());
                    ds.write(LINE_END.getBytes());

                    /////////////////////////////////////////////////////////////////

                    sb = new StringBuilder();
                    sb.append(PREFIX).append(BOUNDARY).append(LINE_END);
                    ds.write(sb.toString().getBytes());

                    sb = new StringBuilder();
                    sb.append("Content-Disposition: form-data; name=\"lng\"").append(LINE_END);
                    sb.append("Content-Type: text/plain; charset=UTF-8").append(LINE_END);
                    sb.append("Content-Transfer-Encoding: 8bit").append(LINE_END);
                    sb.append(LINE_END); // 参数头设置完以后需要两个换行，然后才是参数内容
                    // 将正文参数输入到OutputStream中
                    ds.write(sb.toString().getBytes());
                    ds.write(lng.getBytes());
                    ds.write(LINE_END.getBytes());


                    /////////////////////////////////////////////////////////////////
                    sb = new StringBuilder();
                    // A closing delimiter has "--" both before and after the boundary, which marks
                    // the end of the body.
                    sb.append(PREFIX).append(BOUNDARY).append(PREFIX);
                    sb.append(LINE_END);
                    ds.write(sb.toString().getBytes());

                } catch (Exception e) {
                    e.printStackTrace();
                }


            } else {


                // 2.1 file字节源和文件名
                fileName = URLEncoder.encode(fileName,"utf-8");
                // The file name is URL-encoded with UTF-8 before it goes into the header, so a
                // name with spaces or non-ASCII characters becomes percent-escaped text. The
                // encoded name is used as both the field name and the filename.
                sb = new StringBuilder();
                sb.append("Content-Disposition: form-data; name=\"").append(fileName).append("\";filename=\"")
                        .append(fileName).append("\"").append(LINE_END);
                sb.append("Content-Type:application/octet-stream").append(LINE_END);
                sb.append("Content-Transfer-Encoding: binary").append(LINE_END);
                sb.append(LINE_END); // 参数头设置完以后需要两个换行，然后才是参数内容
                ds.write(sb.toString().getBytes());
                // 2.2 读取文件并写入到缓冲区
                FileInputStream fStream = new FileInputStream(filePath);
                try {
                // available() gives the total size from which the percentage is worked out. For an
                // empty file the loop never runs, so no progress is sent.
                float fileLen = fStream.available();
                float current = 0;
                byte[] buffer = new byte[bufferSize]; // 每次写入bufferSize字节
                int length = -1;
                int progress = 0;
                // 上次通知进度的值
                int lastProgress = 0;
                // 这里向发送缓冲区中写入文件内容，我门自己设定的每次传送bufferSize
                while ((length = fStream.read(buffer)) != -1) {
                    //将buffer中length个字节写入到OuputStream
                    ds.write(buffer, 0, length);
                    current += length;
                    // For example, with a 10000-byte file and 2048-byte chunks, the first chunk
                    // gives (int)(2048/10000*100) = 20 and the second gives 40.
                    progress = (int) (current / fileLen * 100);

                    // The check runs after each chunk is written. Cancelling stops the file copy,
                    // but the trailing parts are still written and the reply is never read.
                    if (resourceTask.isUploadCancel()) {
                        break;
                    }
                    int delta = progress - lastProgress;
                    // A notification goes out only when progress has risen by at least two points
                    // since the last one. This limits the callbacks to about fifty per file.
                    if (delta > 1) {
                        notifyProgress(current, fileLen);
                        lastProgress = progress;
                    }
                }
                ds.write(LINE_END.getBytes()); // 换行

                // 向文件中写入数据结束


                // 添加type
                sb = new StringBuilder();
                sb.append(PREFIX).append(BOUNDARY).append(LINE_END);
                sb.append("Content-Disposition: form-data; name=\"type\"").append(LINE_END);
                sb.append("Content-Type: text/plain; charset=ISO-8859-1").append(LINE_END);
                sb.append("Content-Transfer-Encoding: 8bit").append(LINE_END);
                sb.append(LINE_END); // 参数头设置完以后需要两个换行，然后才是参数内容
                // 将类型参数输入到OutputStream中
                ds.write(sb.toString().getBytes());
                // For file uploads the type part comes after the file part. getMimeType is
                // non-null here because of the outer check.
                ds.write((resourceTask.getMimeType().getNumber() + "").getBytes());

                ds.write(LINE_END.getBytes()); // 换行
                // Audio uploads add a time part holding the recording length as text before the
                // closing delimiter.
                if (resourceTask.getMimeType().equals(IcolleagueProtocol.AttachmmentType.AUDIO)) {

                    // 该部分为语音的时间，如：90
                    sb = new StringBuilder();
                    sb.append(PREFIX).append(BOUNDARY).append(LINE_END);
                    sb.append("Content-Disposition: form-data; name=\"time\"").append(LINE_END);
                    sb.append("Content-Type: text/plain; charset=ISO-8859-1").append(LINE_END);
                    sb.append("Content-Transfer-Encoding: 8bit").append(LINE_END);
                    sb.append(LINE_END); // 参数头设置完以后需要两个换行，然后才是参数内容
                    // 将时长参数输入到OutputStream中
                    ds.write(sb.toString().getBytes());
                    ds.write(resourceTask.getAudioLenght().getBytes());

                    ds.write(LINE_END.getBytes());
                    sb = new StringBuilder();
                    sb.append(PREFIX).append(BOUNDARY).append(PREFIX);
                    sb.append(LINE_END);
                    ds.write(sb.toString().getBytes());

                } else {
                    // Every other file type closes the body directly after the type part.
                    sb = new StringBuilder();
                    sb.append(PREFIX).append(BOUNDARY).append(PREFIX);
                    sb.append(LINE_END);
                    ds.write(sb.toString().getBytes());
                }

                } finally {
                // 当文件读取完毕后一定要关闭这个文件读取流
                fStream.close();
                }


            }

        }

        // The body must be flushed before getInputStream, which sends the request and waits for
        // the reply.
        ds.flush();
        String attachId = "";
        String message = "";

        boolean uploadSuccess = false;

        // After a cancel, uploadSuccess stays false and attachId stays empty.
        if (!resourceTask.isUploadCancel()) {

            // 从返回信息中获得附件id值

            InputStream inputStream = this.httpURLConnection.getInputStream();
            InputStreamReader reader = new InputStreamReader(inputStream, "UTF-8");
            StringBuilder b = new StringBuilder();
            // The whole reply is read one char at a time as UTF-8 text before it is parsed.
            for (int ch; (ch = reader.read()) != -1; ) {
                b.append((char) ch);
            }
            // The URL suffix picks the reply format. A URL ending in none of the three suffixes
            // leaves the upload marked as failed with no attachment id. Parse errors are printed
            // and keep whatever values were set before the error.
            if (resourceTask.getUrl().endsWith("upload")) {
                try {
                    Gson gson = new Gson();
                    UploadResponseBean uploadRes =
                            gson.fromJson(b.toString(), UploadResponseBean.class);
                    // The plain upload format counts as successful when either its success flag is
                    // true or its code is "1000".
                    if (uploadRes.success || TextUtils.equals(uploadRes.code, "1000")) {
                        uploadSuccess = true;
                    } else {
                        uploadSuccess = false;
                    }
                    attachId = uploadRes.data;
                    message = uploadRes.message;
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else if (resourceTask.getUrl().endsWith("upload-v1")) {
                try {
                    Gson gson = new Gson();
                    UploadV1ResponseBean uploadV1Res =
                            gson.fromJson(b.toString(), UploadV1ResponseBean.class);
                    // The v1 format relies only on code "1000", and it reads the attachment id
                    // from a nested data object.
                    if (TextUtils.equals(uploadV1Res.code, "1000")) {
                        uploadSuccess = true;
                    } else {
                        uploadSuccess = false;
                    }
                    attachId = uploadV1Res.data.attachId;
                    message = uploadV1Res.message;
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else if (resourceTask.getUrl().endsWith("upload-v3")) {
                try {
                    Gson gson = new Gson();
                    UploadV3ResponseBean uploadV3Res =
                            gson.fromJson(b.toString(), UploadV3ResponseBean.class);
                    if (TextUtils.equals(uploadV3Res.code, "1000")) {
                        uploadSuccess = true;
                    } else {
                        uploadSuccess = false;
                    }
                    // In the v3 format data is an array, and only its first element is used as the
                    // attachment id. A null or empty array leaves attachId empty.
                    if (uploadV3Res.data != null && uploadV3Res.data.length > 0) {
                        attachId = uploadV3Res.data[0];
                    }
                    message = uploadV3Res.message;
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            result.setInfo(b.toString());
        }
        // The result and attachment id are written even after a cancel, so the caller sees false
        // and an empty id.
        result.setResult(uploadSuccess);
        result.setInfo(message);
        resourceTask.setSourceFilePath(filePath);
        resourceTask.setAttachId(attachId);

        ds.close();

    }

    /**
     * The stream parameters are not used to store the streams opened here. The file and input
     * streams are closed inside this method when the read loop ends or fails.
     */
    private void executeDownload(OutputStream os, FileOutputStream fos,
                                 InputStream is, ResourceTaskResult result)
            throws IOException {
        // 下载文件
        httpURLConnection.setRequestProperty("Accept-Encoding", "identity");
        // The Accept-Encoding identity header asks for an uncompressed body, so the Content-Length
        // matches the bytes written to the file.
        httpURLConnection.getOutputStream().flush();
        // 连接结果状态
        if (httpURLConnection.getResponseCode() == HttpURLConnection.HTTP_OK) {
            // 文件类型
            httpURLConnection.getContentType();
            // 计算下载曲线
            InputStream inputStream = httpURLConnection.getInputStream();
            FileOutputStream outFile = null;
            try {
            outFile = new FileOutputStream(resourceTask.getSourceFilePath());
            // getContentLength returns -1 when the server sends no length. Every percentage is
            // then negative, delta never exceeds 1, and no progress is sent.
            float fileLen = httpURLConnection.getContentLength();
            float current = 0;
            int len = -1;
            byte[] buffer = new byte[bufferSize];
            int progress = 0;
            // 上次通知进度的值
            int lastProgress = 0;
            // Each chunk is written to the task's source file path, which is created or
            // overwritten.
            while ((len = inputStream.read(buffer)) != -1) {
                outFile.write(buffer, 0, len);
                current += len;
                progress = (int) (current / fileLen * 100);
                int delta = progress - lastProgress;
                // The same two-point rule as the upload loop limits how often progress is
                // reported.
                if (delta > 1) {
                    notifyProgress(current, fileLen);
                    lastProgress = progress;
                }
            }
            } finally {
                try {
                    if (outFile != null) {
                        outFile.close();
                    }
                } finally {
                    inputStream.close();
                }
            }
            // A download counts as successful only when the response code is 200 and the whole
            // body has been copied. Any read or write error propagates to run instead.
            result.setResult(true);
            result.setInfo("upload success");
            resourceTask.setSourceFilePath(resourceTask.getSourceFilePath());
        } else {
            // Any status other than 200 is reported as failure without reading the body.
            result.setResult(false);
            result.setInfo("download fail");
        }

    }

    /**
     * Opens and configures the connection but does not connect. It uses the method's attribute as
     * the HTTP verb, 60-second connect and read timeouts, and no caching.
     */
    public HttpURLConnection buildConnection(String url,
                                             ResourceTaskMethod method) throws IOException {
        HttpURLConnection httpURLConnection;
        URL reqUrl = new URL(url);
        httpURLConnection = (HttpURLConnection) reqUrl.openConnection();
        httpURLConnection.setRequestMethod(method.getAttr());
        httpURLConnection.setReadTimeout(60*1000);
        httpURLConnection.setConnectTimeout(60*1000);
        httpURLConnection.setUseCaches(false);
        httpURLConnection.setRequestProperty("Charset", "UTF-8");

        httpURLConnection.setRequestProperty("Connection", "Keep-Alive");
        // When the cache reports a login, the same token is sent under both header spellings.
        if (CacheUtil.getInstance().isLogin()) {
            httpURLConnection.setRequestProperty("access-token", CacheUtil.getInstance().getToken());
            httpURLConnection.setRequestProperty("access_token", CacheUtil.getInstance().getToken());
        }
        // This is the default body type. executeUpload overrides it with multipart, and
        // executeDownload keeps it.
        httpURLConnection.setRequestProperty("Content-Type",
                "application/x-www-form-urlencoded");

        // 设置读取和发送方式
        httpURLConnection.setDoOutput(true);
        // Both directions are enabled because each call may write a request body and read a
        // response.
        httpURLConnection.setDoInput(true);
        return httpURLConnection;
    }

    /**
     * Works the percentage out again from the byte counts, e.g. 4096 of 10000 bytes gives 40.
     */
    private void notifyProgress(float current, float length) {
        // Progress is forwarded only while the client reports a first task chat id. Otherwise the
        // update is dropped.
        if (iCResourceClient.getFirstTaskChatId() != null) {
            int progress = (int) (current / length * 100);
            iCResourceClient.notifyProgress(resourceTask, progress);
        }
    }


}
