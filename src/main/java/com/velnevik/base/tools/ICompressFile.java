package com.velnevik.base.tools;

import java.io.Closeable;
import java.io.OutputStream;
import java.util.Enumeration;

/**
 * An archive (zip, rar): its entries, and the extraction of one entry into a stream; close releases the file.
 * Implementations have a public constructor taking the archive File.
 */
public interface ICompressFile extends Closeable {
	Enumeration<? extends ICompressEntry> getEntries() throws UncompressException;

	void extract(ICompressEntry entry, OutputStream os) throws UncompressException;
}
