package com.velnevik.icolleague2;

/**
 * Callback of the image/video pagers and image lists: a click on an item (its url, then the
 * BasePhotoBean and the attachment id), or an operation on the item at a position (removal).
 */
public interface AdapterOnItemOperate {
	void onItemClick(String url, Object... args);

	void onItemOperate(int position);
}
