/*
 * Adapts java.util.zip.ZipFile to ICompressFile. The entry enumeration is lazy, wrapping each
 * ZipEntry only when it is asked for. extract casts the wrapper back to reach the ZipEntry and
 * copies its data into the caller's stream, which it leaves open. The ZipFile must stay open while
 * entries are listed or extracted.
 */
package com.velnevik.base.tools;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Enumeration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

/**
 * A zip archive, read with java.util.zip.
 */
public class ZipCompressFile implements ICompressFile {
	private final ZipFile zipFile;

	public ZipCompressFile(File file) throws IOException {
		zipFile = new ZipFile(file);
	}

	@Override
	public Enumeration<? extends ICompressEntry> getEntries() {
		final Enumeration<? extends ZipEntry> entries = zipFile.entries();
		return new Enumeration<ICompressEntry>() {
			@Override
			public boolean hasMoreElements() {
				return entries.hasMoreElements();
			}

			@Override
			public ICompressEntry nextElement() {
				// Each call makes a new wrapper, so enumerating twice yields different objects for
				// the same entry.
				return new ZipCompressEntry(entries.nextElement());
			}
		};
	}

	@Override
	public void extract(ICompressEntry entry, OutputStream os) throws UncompressException {
		InputStream in = null;
		// An IOException from opening or copying becomes UncompressException. An entry of another
		// class throws ClassCastException.
		try {
			in = zipFile.getInputStream(((ZipCompressEntry) entry).entry);
			byte[] buffer = new byte[8192];
			int len;
			while ((len = in.read(buffer)) != -1) {
				os.write(buffer, 0, len);
			}
		} catch (IOException e) {
			throw new UncompressException(e);
		} finally {
			// A failure while closing is ignored, so it cannot replace the copy's outcome.
			if (in != null) {
				try {
					in.close();
				} catch (IOException e) {
				}
			}
		}
	}

	@Override
	public void close() throws IOException {
		zipFile.close();
	}

	private static class ZipCompressEntry implements ICompressEntry {
		final ZipEntry entry;

		ZipCompressEntry(ZipEntry entry) {
			this.entry = entry;
		}

		@Override
		public String getName() {
			return entry.getName();
		}

		@Override
		public boolean isDirectory() {
			return entry.isDirectory();
		}
	}
}
