package com.velnevik.icolleague2.cmp.message.service.vo;

/**
 * 文件条目：one local file of the file browser; time is its last change in seconds (MediaStore
 * DATE_MODIFIED) as text.
 */
public class FileListItemUiVo {
    private String name;
    private String size;
    private String time;
    private String filePath;
    private FileType fileType;

    public FileListItemUiVo(String name, String size, String time) {
        this.name = name;
        this.size = size;
        this.time = time;
    }

    public String getName() {
        return name;
    }

    public long getEditTime() {
        try {
            return Long.parseLong(time);
        } catch (Exception e) {
            return 0;
        }
    }

    public String getFilePath() {
        return filePath;
    }

    public void setFilePath(String filePath) {
        this.filePath = filePath;
    }

    public void setFileType(FileType fileType) {
        this.fileType = fileType;
    }
}
