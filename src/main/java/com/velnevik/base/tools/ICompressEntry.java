package com.velnevik.base.tools;

/**
 * One file or folder inside an archive; the name is its path within the archive.
 */
public interface ICompressEntry {
	String getName();

	boolean isDirectory();
}
