/*
 * Lists one directory for a file chooser. onCreate takes the path that newInstance put in the
 * arguments, onActivityCreated loads it through loadFiles into a TargetFileListAdapter, and a
 * click passes the chosen File to the activity, which onAttach requires to implement Callbacks.
 */
package com.velnevik.icolleague2.filechooser;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.ListFragment;
import android.view.View;
import android.widget.ListView;

import com.velnevik.base.tools.TargetFileListAdapter;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;

/**
 * The files and folders of one directory (folders first, each sorted by name, hidden ones left
 * out). A click hands the file or folder to the host activity's Callbacks.
 */
public class FileListFragment extends ListFragment {

	public interface Callbacks {
		void onFileSelected(File file);
	}

	private String mPath;
	private Callbacks mListener;

	public static FileListFragment newInstance(String path) {
		FileListFragment fragment = new FileListFragment();
		Bundle args = new Bundle();
		args.putString(FileChooserActivity.PATH, path);
		fragment.setArguments(args);
		return fragment;
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// A host without Callbacks fails when the fragment attaches, with a message naming the
		// host, rather than on the first click.
		try {
			mListener = (Callbacks) activity;
		} catch (ClassCastException e) {
			throw new ClassCastException(activity.toString() + " must implement FileListFragment.Callbacks");
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mPath = getArguments() != null ? getArguments().getString(FileChooserActivity.PATH)
				: FileChooserActivity.EXTERNAL_BASE_PATH;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		setListAdapter(new TargetFileListAdapter(getActivity(), loadFiles(mPath)));
	}

	static List<File> loadFiles(String path) {
		List<File> list = new ArrayList<>();
		File dir = new File(path);
		// listFiles returns null when the path is not a readable directory, and that case gives an
		// empty list.
		File[] files = dir.listFiles();
		if (files == null) {
			return list;
		}
		Arrays.sort(files, new Comparator<File>() {
			@Override
			public int compare(File a, File b) {
				// Folders sort before files, then by name ignoring case. Names starting with a dot
				// are dropped after sorting, so folders "src" and ".git" with files "B.txt" and
				// "a.txt" show as src, a.txt, B.txt.
				if (a.isDirectory() != b.isDirectory()) {
					return a.isDirectory() ? -1 : 1;
				}
				return a.getName().compareToIgnoreCase(b.getName());
			}
		});
		for (File f : files) {
			if (!f.getName().startsWith(".")) {
				list.add(f);
			}
		}
		return list;
	}

	@Override
	public void onListItemClick(ListView l, View v, int position, long id) {
		// The cast assumes the adapter's items are the File objects that loadFiles produced.
		File file = (File) l.getAdapter().getItem(position);
		if (mListener != null) {
			mListener.onFileSelected(file);
		}
	}
}
