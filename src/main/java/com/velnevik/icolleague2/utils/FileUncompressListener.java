/*
 * Receives the outcome of one unpacking attempt; success means targetDir exists.
 */
package com.velnevik.icolleague2.utils;

/**
 * Result of FileUncompresUtil.onFileUncompresByPath.
 */
public interface FileUncompressListener {

    void success();

    void fail();
}
