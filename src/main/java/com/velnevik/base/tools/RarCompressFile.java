/*
 * Adapts a junrar Archive to ICompressFile. The constructor opens the archive, getEntries wraps
 * each file header in a private entry type, and extract casts that entry back to reach its header
 * so junrar writes the data into the caller's stream. Entries passed to extract must come from
 * getEntries of this same object.
 */
package com.velnevik.base.tools;

import com.github.junrar.Archive;
import com.github.junrar.exception.RarException;
import com.github.junrar.rarfile.FileHeader;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.util.Collections;
import java.util.Enumeration;
import java.util.ArrayList;
import java.util.List;

/**
 * A rar archive, read with junrar. Entry names use '/' as separator.
 */
public class RarCompressFile implements ICompressFile {
	private final Archive archive;

	public RarCompressFile(File file) throws IOException, RarException {
		archive = new Archive(file);
	}

	@Override
	public Enumeration<? extends ICompressEntry> getEntries() {
		List<ICompressEntry> entries = new ArrayList<>();
		// The whole list is built at once from the headers junrar has read, so the enumeration is
		// a fixed snapshot.
		for (FileHeader header : archive.getFileHeaders()) {
			entries.add(new RarCompressEntry(header));
		}
		return Collections.enumeration(entries);
	}

	@Override
	public void extract(ICompressEntry entry, OutputStream os) throws UncompressException {
		try {
			// An entry of another class fails this cast with ClassCastException rather than
			// UncompressException.
			archive.extractFile(((RarCompressEntry) entry).header, os);
		} catch (RarException e) {
			// Wrapping RarException gives callers one checked type for every archive kind.
			throw new UncompressException(e);
		}
	}

	@Override
	public void close() throws IOException {
		archive.close();
	}

	private static class RarCompressEntry implements ICompressEntry {
		final FileHeader header;

		RarCompressEntry(FileHeader header) {
			this.header = header;
		}

		@Override
		public String getName() {
			// Rar names may use backslashes. For example, "docs\a.txt" becomes "docs/a.txt".
			return header.getFileName().replace('\\', '/');
		}

		@Override
		public boolean isDirectory() {
			return header.isDirectory();
		}
	}
}
