/*
 * Backs a list view of files: one constructor takes a ready list, the other builds one from a
 * target path. Each row inflates the platform simple_list_item_1 layout, whose root is a TextView,
 * and shows the file name with a trailing "/" for folders. The list is fixed once constructed.
 */
package com.velnevik.base.tools;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;

/**
 * The contents of an extracted folder (folders first, then files, each by name); a plain file
 * target lists just itself. getItem returns the File.
 */
public class TargetFileListAdapter extends BaseAdapter {
	private final LayoutInflater inflater;
	private final List<File> files = new ArrayList<>();

	/** Lists the given files as they are. */
	public TargetFileListAdapter(Context context, List<File> files) {
		inflater = LayoutInflater.from(context);
		// Copied, so later changes to the caller's list do not show here; a null list throws
		// NullPointerException.
		this.files.addAll(files);
	}

	/**
	 * A null target gives an empty list. A path that is not a folder, even one that does not
	 * exist, is listed as itself.
	 */
	public TargetFileListAdapter(Context context, File target) {
		inflater = LayoutInflater.from(context);
		if (target != null && target.isDirectory()) {
			// listFiles returns null when the folder cannot be read, which leaves the list empty.
			File[] children = target.listFiles();
			if (children != null) {
				Arrays.sort(children, new Comparator<File>() {
					@Override
					public int compare(File a, File b) {
						// Folders sort before files, then names compare ignoring case. For
						// example, folder "b" comes before "Apple.txt", and "Apple.txt" before
						// "banana.txt".
						if (a.isDirectory() != b.isDirectory()) {
							return a.isDirectory() ? -1 : 1;
						}
						return a.getName().compareToIgnoreCase(b.getName());
					}
				});
				files.addAll(Arrays.asList(children));
			}
		} else if (target != null) {
			files.add(target);
		}
	}

	@Override
	public int getCount() {
		return files.size();
	}

	@Override
	public Object getItem(int position) {
		return files.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The position serves as the id, so ids are not stable if the list changes.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A recycled row keeps its view; only its text is replaced below.
		if (convertView == null) {
			convertView = inflater.inflate(android.R.layout.simple_list_item_1, parent, false);
		}
		File file = files.get(position);
		((TextView) convertView).setText(file.isDirectory() ? file.getName() + "/" : file.getName());
		return convertView;
	}
}
