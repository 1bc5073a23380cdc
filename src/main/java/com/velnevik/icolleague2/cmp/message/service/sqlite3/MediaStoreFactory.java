/*
 * Turns the row a MediaStore cursor is on into one FileListItemUiVo for the file browser, through
 * a single lazily created shared instance. The caller moves and closes the cursor; building an
 * item only reads title, size, modification time and path from the current row.
 */
package com.velnevik.icolleague2.cmp.message.service.sqlite3;

import android.database.Cursor;
import android.provider.MediaStore;

import com.velnevik.icolleague2.cmp.message.service.vo.FileListItemUiVo;

/**
 * Builds the file browser's items from MediaStore rows (_ID, TITLE, DATA, SIZE, DATE_MODIFIED).
 */
public class MediaStoreFactory {
    private static MediaStoreFactory instance;

    private MediaStoreFactory() {
    }

    /**
     * Synchronized so that two threads calling it first still share one instance.
     */
    public static synchronized MediaStoreFactory getInstance() {
        if (instance == null) {
            instance = new MediaStoreFactory();
        }
        return instance;
    }

    public FileListItemUiVo buildFileListItemUiVo(Cursor cursor) {
        String name = cursor.getString(cursor.getColumnIndex(MediaStore.Files.FileColumns.TITLE));
        // Size and time become decimal text, e.g. 2048 bytes gives "2048".
        String size = String.valueOf(cursor.getLong(cursor.getColumnIndex(MediaStore.Images.ImageColumns.SIZE)));
        String time = String.valueOf(cursor.getLong(cursor.getColumnIndex(MediaStore.Images.ImageColumns.DATE_MODIFIED)));
        FileListItemUiVo item = new FileListItemUiVo(name, size, time);
        item.setFilePath(cursor.getString(cursor.getColumnIndex(MediaStore.Files.FileColumns.DATA)));
        return item;
    }
}
