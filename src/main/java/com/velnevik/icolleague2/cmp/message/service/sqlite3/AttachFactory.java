/*
 * Converts attachments between four forms: protocol messages, AttachEntity objects to be stored,
 * ContentValues for inserts, and AttachUiVo objects read back from cursors. AttachDBUtil calls
 * buildContentValues before inserting and bulidAttachUiVo for each queried row. Callers build
 * entities either with the typed builders or from an incoming protocol attachment. Numeric codes
 * read from the database are turned back into enums by switch tables, and any unknown code falls
 * back to a default value. The factory holds no state besides its singleton instance.
 */
package com.velnevik.icolleague2.cmp.message.service.sqlite3;

import android.content.ContentValues;
import android.database.Cursor;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.velnevik.icolleague2.cmp.message.service.entity.AttachEntity;
import com.velnevik.icolleague2.cmp.message.service.entity.DownloadEntityStatus;
import com.velnevik.icolleague2.cmp.message.service.entity.MimeEntityType;
import com.velnevik.icolleague2.cmp.message.service.vo.AttachContentVo;
import com.velnevik.icolleague2.cmp.message.service.vo.AttachUiVo;
import com.velnevik.icolleague2.netty.protocol.IcolleagueProtocol;
import com.velnevik.icolleague2.utils.FilePathUtil;
import com.velnevik.icolleague2.utils.cmp.clouddisk.DownloadStatus;
import com.velnevik.icolleague2.utils.cmp.message.MimeType;

import java.io.File;
import java.io.IOException;

public class AttachFactory  {
   /**
    * Created lazily by getInstance; the synchronized getter ensures only one instance is ever
    * built.
    */
   private static  AttachFactory factory=null;
    private AttachFactory() {
    }
    
    public synchronized static AttachFactory getInstance(){
        if(factory==null){
            factory=new AttachFactory();
        }
        return factory;
    }

    /**
     * Entity fields must already be set; getMimeType is dereferenced directly, so an entity
     * without a mime type throws NullPointerException here.
     */
    public ContentValues buildContentValues(AttachEntity attachEntity) {
        ContentValues cv = new ContentValues();
        String attachId = attachEntity.getAttachId();
        String fileName = attachEntity.getFileName();
        String filePath = attachEntity.getFilePath();
        int mimeEntityType = attachEntity.getMimeType().getValue();
        String voiceTime = attachEntity.getVoiceTime();
        long fileSize = attachEntity.getFileSize();
        String md5 = attachEntity.getMd5();
        // Empty or null strings are left out of the values, so those columns are not written at
        // all; download_status is never written by this method.
        if(!TextUtils.isEmpty(attachId))cv.put("attach_id", attachId);
        if(!TextUtils.isEmpty(fileName))cv.put("file_name", fileName);
        if(!TextUtils.isEmpty(filePath))cv.put("file_path", filePath);
        // mime_type, file_size and add_time are always written, with file_size 0 when it was never
        // set.
        cv.put("mime_type", mimeEntityType);
        if(!TextUtils.isEmpty(voiceTime))cv.put("voice_time", voiceTime);
        if(!TextUtils.isEmpty(md5))cv.put("md5", md5);
        cv.put("file_size", fileSize);
        cv.put("add_time",attachEntity.getAddTime());
        return cv;
    }

    /**
     * Reads each column by name, so this works with any projection that includes these columns,
     * whatever their order.
     */
    public AttachUiVo bulidAttachUiVo(Cursor cursor) {
        AttachUiVo attachUiVo = new AttachUiVo();
        attachUiVo.setAttachId(cursor.getString(cursor.getColumnIndex("attach_id")));
        attachUiVo.setFileName(cursor.getString(cursor.getColumnIndex("file_name")));
        attachUiVo.setFilePath(cursor.getString(cursor.getColumnIndex("file_path")));
        // Decodes the stored integer code through getMimeType; for example, 2 becomes IMAGE, and
        // any code not listed there becomes TEXT.
        attachUiVo.setMimeType(getMimeType(cursor.getInt(cursor.getColumnIndex("mime_type"))));
        attachUiVo.setMd5(cursor.getString(cursor.getColumnIndex("md5")));
        attachUiVo.setVoiceTime(cursor.getString(cursor.getColumnIndex("voice_time")));
        attachUiVo.setFileSize(cursor.getLong(cursor.getColumnIndex("file_size")));
        // Decoded through getDownloadEntityStatus; for example, 1 becomes DOWNLOAD_SUCCESS, and an
        // unlisted value becomes DEFAULT.
        attachUiVo.setDownloadStatus(
                getDownloadEntityStatus(cursor.getInt((cursor.getColumnIndex("download_status")))));
        attachUiVo.setAddTime(cursor.getLong((cursor.getColumnIndex("add_time"))));
        return attachUiVo;
    }

    /**
     * The file, image and video builders differ only in the mime type they set; file size and
     * voice time keep their defaults, and the add time is the current clock in milliseconds.
     */
    public AttachEntity buildFileAttachEntity(String attachId, String fileName, String filePath, String md5) {
        AttachEntity attachEntity = new AttachEntity();
        attachEntity.setAttachId(attachId);
        attachEntity.setFileName(fileName);
        attachEntity.setFilePath(filePath);
        attachEntity.setMd5(md5);
        attachEntity.setMimeType(MimeEntityType.APPLICATION);
        attachEntity.setAddTime(System.currentTimeMillis());
        return attachEntity;
    }
    
    public AttachEntity buildImageAttachEntity(String attachId, String fileName, String filePath, String md5) {
        AttachEntity attachEntity = new AttachEntity();
        attachEntity.setAttachId(attachId);
        attachEntity.setFileName(fileName);
        attachEntity.setFilePath(filePath);
        attachEntity.setMd5(md5);
        attachEntity.setMimeType(MimeEntityType.IMAGE);
        attachEntity.setAddTime(System.currentTimeMillis());
        return attachEntity;
    }
    
    public AttachEntity buildVideoAttachEntity(String attachId, String fileName, String filePath, String md5) {
        AttachEntity attachEntity = new AttachEntity();
        attachEntity.setAttachId(attachId);
        attachEntity.setFileName(fileName);
        attachEntity.setFilePath(filePath);
        attachEntity.setMd5(md5);
        attachEntity.setMimeType(MimeEntityType.VIDEO);
        attachEntity.setAddTime(System.currentTimeMillis());
        return attachEntity;
    }
    
    /**
     * The expand-text and location builders carry only an id, a type and a time, so
     * buildContentValues leaves the name, path and md5 columns unwritten for them.
     */
    public AttachEntity buildExpandAttachEntity(String attachId) {
        AttachEntity attachEntity = new AttachEntity();
        attachEntity.setAttachId(attachId);
        attachEntity.setMimeType(MimeEntityType.EXPANDTEXT);
        attachEntity.setAddTime(System.currentTimeMillis());
        return attachEntity;
    }
    
    public AttachEntity buildLocationAttachEntity(String attachId) {
        AttachEntity attachEntity = new AttachEntity();
        attachEntity.setAttachId(attachId);
        attachEntity.setMimeType(MimeEntityType.LOCATION);
        attachEntity.setAddTime(System.currentTimeMillis());
        return attachEntity;
    }
    
    /**
     * Builds an audio attachment; it is the only builder that sets voiceTime.
     */
    public AttachEntity buildAttachEntity(String attachId, String fileName, String filePath, String md5,
            String voiceTime) {
        AttachEntity attachEntity = new AttachEntity();
        attachEntity.setAttachId(attachId);
        attachEntity.setFileName(fileName);
        attachEntity.setFilePath(filePath);
        attachEntity.setMd5(md5);
        attachEntity.setMimeType(MimeEntityType.AUDIO);
        attachEntity.setVoiceTime(voiceTime);
        attachEntity.setAddTime(System.currentTimeMillis());
        return attachEntity;
    }

    /**
     * Builds an entity from an incoming protocol attachment, and any exception from JSON parsing
     * or from the path check propagates to the caller.
     */
    public AttachEntity bulidAttachEntity(IcolleagueProtocol.Attachment attachmemt) {
        AttachEntity attachEntity = new AttachEntity();
        String attachId = attachmemt.getAttachId();
        attachEntity.setAttachId(attachId);
        String attachContent = attachmemt.getContent();
        String voiceTime = "";
        // Rich-text content is not parsed as JSON, so a rich-text entity keeps its name, path, md5
        // and size unset.
        if (!attachmemt.getAttachmentType().equals(IcolleagueProtocol.AttachmmentType.RICHTEXT)) {
            AttachContentVo attachContentVo = new Gson().fromJson(attachContent, AttachContentVo.class);
            String md5 = attachContentVo.getMd5();
            attachEntity.setMd5(md5);
            String voiceFileName = attachContentVo.getFileName();
            attachEntity.setFileName(voiceFileName);
            // For every non-rich-text type, the local path is placed under the audio directory,
            // not only for voice messages.
            attachEntity.setFilePath(buildAudioFilePath(voiceFileName));
            long fileSize = attachContentVo.getFileSize();
            attachEntity.setFileSize(fileSize);
            // The parsed time is held in a local variable and copied onto the entity only in the
            // audio branch below.
            voiceTime = attachContentVo.getTime();
        }
        attachEntity.setAddTime(System.currentTimeMillis());
        // Map by the protocol's numeric attachment type
        switch (attachmemt.getAttachmentType().getNumber()) {
            // Audio is the only branch that creates the audio directory on disk, using mkdirs so
            // missing parent directories are created as well.
            case 2: {
                File file = new File(FilePathUtil.getInstance().getAudioPath());
                if (!file.exists()) {
                    file.mkdirs();
                }
                attachEntity.setVoiceTime(voiceTime);
                attachEntity.setMimeType(MimeEntityType.AUDIO);
                break;
            }
            case 3:
                attachEntity.setMimeType(MimeEntityType.IMAGE);
                break;
            case 5:
                attachEntity.setMimeType(MimeEntityType.APPLICATION);
                break;
            case 100:
                attachEntity.setMimeType(MimeEntityType.LOCATION);
                break;
            case 102:
                attachEntity.setMimeType(MimeEntityType.EXPANDTEXT);
                break;
            // For example, a type number of 4 that is not VIDEO maps to APPLICATION, so unknown
            // types default to a downloadable file.
            default:
                attachEntity.setMimeType(attachmemt.getAttachmentType().equals(IcolleagueProtocol.AttachmmentType.VIDEO)
                        ? MimeEntityType.VIDEO : MimeEntityType.APPLICATION);
                break;
        }

        return attachEntity;
    }

    /**
     * Joins the audio directory and the received file name, then rejects any result whose
     * canonical form lies outside that directory.
     */
    private String buildAudioFilePath(String fileName) {
        String audioPath = FilePathUtil.getInstance().getAudioPath();
        // Plain concatenation adds no separator, so the name is appended directly to whatever
        // string getAudioPath returns.
        String filePath = audioPath + fileName;
        try {
            // getCanonicalPath resolves ".." segments and symbolic links, so a name such as "../x"
            // resolves above the directory and is caught by the check below.
            String basePath = new File(audioPath).getCanonicalPath();
            String targetPath = new File(filePath).getCanonicalPath();
            // Appending the separator stops a sibling with the same prefix from passing; for
            // example, with base /data/audio, the target /data/audio2/f fails, while /data/audio/f
            // passes.
            if (!targetPath.equals(basePath) && !targetPath.startsWith(basePath + File.separator)) {
                throw new IllegalArgumentException("Invalid attachment file name: " + fileName);
            }
        } catch (IOException e) {
            throw new IllegalArgumentException("Invalid attachment file name: " + fileName, e);
        }
        return filePath;
    }

    /**
     * Maps a stored integer code to MimeEntityType: 0 through 5 map in order to TEXT, AUDIO,
     * IMAGE, VIDEO, APPLICATION and LOCATION, and 102 maps to EXPANDTEXT. Any other value stays
     * TEXT.
     */
    private MimeEntityType getEntityMimeType(int mimeTpye) {
        MimeEntityType mimeEntityType = MimeEntityType.TEXT;
        switch (mimeTpye) {
            case 0:
                mimeEntityType = MimeEntityType.TEXT;
                break;
            case 1:
                mimeEntityType = MimeEntityType.AUDIO;
                break;
            case 2:
                mimeEntityType = MimeEntityType.IMAGE;
                break;
            case 3:
                mimeEntityType = MimeEntityType.VIDEO;
                break;
            case 4:
                mimeEntityType = MimeEntityType.APPLICATION;
                break;
            case 5:
                mimeEntityType = MimeEntityType.LOCATION;
                break;
            case 102:
                mimeEntityType = MimeEntityType.EXPANDTEXT;
                break;
        }
        return mimeEntityType;
    }

    /**
     * Uses the same code table as getEntityMimeType but returns the MimeType enum used by
     * AttachUiVo.
     */
    private MimeType getMimeType(int mimeType) {
        MimeType mimeTypeT = MimeType.TEXT;
        switch (mimeType) {
            case 0:
                mimeTypeT = MimeType.TEXT;
                break;
            case 1:
                mimeTypeT = MimeType.AUDIO;
                break;
            case 2:
                mimeTypeT = MimeType.IMAGE;
                break;
            case 3:
                mimeTypeT = MimeType.VIDEO;
                break;
            case 4:
                mimeTypeT = MimeType.APPLICATION;
                break;
            case 5:
                mimeTypeT = MimeType.LOCATION;
                break;
            case 102:
                mimeTypeT = MimeType.EXPANDTEXT;
                break;
        }
        return mimeTypeT;
    }

    /**
     * Compares against the protocol enum rather than its number, so TEXT and RICHTEXT are handled
     * here. Unlike bulidAttachEntity, an unmatched type yields TEXT rather than APPLICATION.
     */
    public MimeEntityType getMimeEntityType(IcolleagueProtocol.AttachmmentType attachmmentType) {
        return attachmmentType.equals(IcolleagueProtocol.AttachmmentType.APPLICATION) ? MimeEntityType.APPLICATION
                : attachmmentType.equals(IcolleagueProtocol.AttachmmentType.AUDIO) ? MimeEntityType.AUDIO
                        : attachmmentType.equals(IcolleagueProtocol.AttachmmentType.IMAGE) ? MimeEntityType.IMAGE
                                : attachmmentType.equals(IcolleagueProtocol.AttachmmentType.TEXT) ? MimeEntityType.TEXT
                                        : attachmmentType.equals(IcolleagueProtocol.AttachmmentType.VIDEO) ? MimeEntityType.VIDEO
                                                : attachmmentType.equals(IcolleagueProtocol.AttachmmentType.Location)?MimeEntityType.LOCATION
                                                    :attachmmentType.equals(IcolleagueProtocol.AttachmmentType.RICHTEXT)?MimeEntityType.EXPANDTEXT
                                                        : MimeEntityType.TEXT;

    }

    /**
     * The status codes are -1 for default, 0 for failed, 1 for succeeded and 2 for in progress;
     * any other value is treated as DEFAULT.
     */
    private DownloadEntityStatus getDownloadEntityStatus(int status) {
        DownloadEntityStatus downloadEntityType = DownloadEntityStatus.DEFAULT;
        switch (status) {
            case -1:
                downloadEntityType = DownloadEntityStatus.DEFAULT;
                break;
            case 0:
                downloadEntityType = DownloadEntityStatus.DOWNLOAD_FAIL;
                break;
            case 1:
                downloadEntityType = DownloadEntityStatus.DOWNLOAD_SUCCESS;
                break;
            case 2:
                downloadEntityType = DownloadEntityStatus.DOWNLOADING;
                break;
        }
        return downloadEntityType;
    }
    
    /**
     * Uses the same code table as getDownloadEntityStatus but returns the DownloadStatus enum; it
     * is public so callers outside this factory can decode stored statuses.
     */
    public DownloadStatus getDownloadStatus(int status) {
        DownloadStatus downloadStatus = DownloadStatus.DEFAULT;
        switch (status) {
            case -1:
                downloadStatus = DownloadStatus.DEFAULT;
                break;
            case 0:
                downloadStatus = DownloadStatus.DOWNLOAD_FAIL;
                break;
            case 1:
                downloadStatus = DownloadStatus.DOWNLOAD_SUCCESS;
                break;
            case 2:
                downloadStatus = DownloadStatus.DOWNLOADING;
                break;
        }
        return downloadStatus;
    }
}
