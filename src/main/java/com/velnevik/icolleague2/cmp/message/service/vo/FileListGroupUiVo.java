package com.velnevik.icolleague2.cmp.message.service.vo;

/**
 * 文件分组：a group of the local file browser (a kind of document, or the folder of videos,
 * music or images). Two groups are the same group when they stand for the same folder.
 */
public class FileListGroupUiVo {
    private FileType fileType;
    private String groupName;
    private String groupPath;

    public FileListGroupUiVo(FileType fileType, String groupName) {
        this.fileType = fileType;
        this.groupName = groupName;
    }

    public String getGroupName() {
        return groupName;
    }

    public String getGroupPath() {
        return groupPath;
    }

    public void setGroupPath(String groupPath) {
        this.groupPath = groupPath;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof FileListGroupUiVo)) {
            return false;
        }
        FileListGroupUiVo other = (FileListGroupUiVo) o;
        if (groupPath != null || other.groupPath != null) {
            return groupPath != null && groupPath.equals(other.groupPath);
        }
        return fileType == other.fileType && (groupName == null ? other.groupName == null : groupName.equals(other.groupName));
    }

    @Override
    public int hashCode() {
        if (groupPath != null) {
            return groupPath.hashCode();
        }
        return (fileType == null ? 0 : fileType.hashCode()) * 31 + (groupName == null ? 0 : groupName.hashCode());
    }
}
