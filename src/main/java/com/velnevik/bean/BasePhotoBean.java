package com.velnevik.bean;

import java.io.Serializable;

/**
 * A picture, video or file shown by the image viewers and file lists; passed in Intents.
 * type: 1 contact head picture, 2 chat head picture.
 */
public class BasePhotoBean implements Serializable {
	private static final long serialVersionUID = 1L;

	public String url;
	public String thumUrl;
	public String attachId;
	public int type;
	public String name;
	public boolean isNetResource;
	public boolean isVideo;
	public String userId;
	public String userName;
	public String messageId;
	public String fileName;
	public String filePath;
	public long fileSize;
	public String fileFormatSize;
	public long fileLastEditTime;
	public String fileLastFormatEditTime;
	public String groupTitle;
	public String fileExt;

	public BasePhotoBean() {
	}
}
