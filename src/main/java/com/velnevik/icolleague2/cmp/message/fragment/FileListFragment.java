/*
 * Lists files under expandable group headers so the user can pick files in
 * MessageChoseFileActivity. initData runs on a background thread and loads either local files or
 * app files through the inherited loaders, which fill the inherited groups and childs. refreshView
 * then copies them on the UI thread into mGroups and mChilds, builds the adapter and shows the
 * warning layout when there are no groups. Tapping a child flips its selected flag and reports it
 * to the hosting activity.
 */
package com.velnevik.icolleague2.cmp.message.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;
import android.widget.RelativeLayout;

import com.velnevik.icolleague2.cmp.message.activity.MessageChoseFileActivity;
import com.velnevik.icolleague2.cmp.message.adapter.AppFileListAdapter;
import com.velnevik.icolleague2.cmp.message.service.bean.FileInfoBean;
import com.velnevik.icolleague2.message.R;

import java.util.ArrayList;
import java.util.HashMap;

public class FileListFragment extends BaseFileListFragment {
    private AppFileListAdapter mAppFileListAdapter;
    private RelativeLayout mFileWarningLayout;
    /**
     * Public and rebuilt on each refresh; mChilds is keyed by a group's index in mGroups written
     * as a string, such as "0".
     */
    public  ArrayList<String> mGroups = new ArrayList<>();
    public  HashMap<String, ArrayList<FileInfoBean>> mChilds = new HashMap<>();

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_file_list, container, false);
        findViews(view);
        initData();
        return view;
    }

    private void findViews(View view) {
        // expandableListView is inherited, and refreshView relies on it being set here before the
        // background load finishes.
        expandableListView = (ExpandableListView) view.findViewById(R.id.file_list_lv);
        mFileWarningLayout = (RelativeLayout) view.findViewById(R.id.file_warning_layout);
    }


    /**
     * 加载本地或应用中的文件
     */
    private void initData() {
        Thread t = new Thread() {
            @Override
            public void run() {
                super.run();
                // When the fragment is detached before the thread runs, nothing is loaded and no
                // refresh is posted.
                if (getActivity() != null) {
                    // Any fromType other than "local", including null, loads app files.
                    if (TextUtils.equals(fromType, "local")) {
                        initLocalFileData();
                    } else {
                        initAppFileData();
                    }
                    refreshView();
                }
            }
        };
        t.start();
    }

    private void refreshView() {
        if (getActivity() == null) {
            return;
        }
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Rebuilds both collections on every refresh. Duplicate group names are skipped,
                // and child lists are keyed by the group's position in mGroups as a string: groups
                // ["a","b","a"] give mGroups ["a","b"] and keys "0" and "1", dropping the children
                // under "2".
                mChilds.clear();
                mGroups.clear();
                if (groups!=null) {
                    for (int i = 0; i < groups.size(); i++) {
                        if (!mGroups.contains(groups.get(i))) {
                            mChilds.put(mGroups.size() + "", childs.get(i + ""));
                            mGroups.add(groups.get(i));
                        }
                    }
                }
                // A new adapter is built on every refresh, using the inherited fileType.
                mAppFileListAdapter = new AppFileListAdapter(getActivity(), mGroups, mChilds, fileType);
                expandableListView.setAdapter(mAppFileListAdapter);
                if (mGroups.size() > 0) {
                    mFileWarningLayout.setVisibility(View.GONE);
                } else {
                    mFileWarningLayout.setVisibility(View.VISIBLE);
                }

                // The listener toggles expansion itself and returns true to consume the click, so
                // the list's default handling does not toggle the group a second time.
                expandableListView.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
                    @Override
                    public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {
                        if (parent.isGroupExpanded(groupPosition)) {
                            parent.collapseGroup(groupPosition);
                        } else {
                            parent.expandGroup(groupPosition);
                        }
                        return true;
                    }
                });
                expandableListView.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {

                    @Override
                    public boolean onChildClick(ExpandableListView parent, View v,
                                                int groupPosition, int childPosition, long id) {
                        // Flips the file's selected flag and passes the file and its new state to
                        // the host's choiceFile. The cast throws ClassCastException if the host is
                        // any other activity. notifyDataSetChanged redraws the rows, and returning
                        // false leaves the click unconsumed.
                        mChilds.get(groupPosition+"").get(childPosition).selected = !mChilds.get(groupPosition+"").get(childPosition).selected;
                        ((MessageChoseFileActivity)getActivity()).choiceFile(mChilds.get(groupPosition+"").get(childPosition), mChilds.get(groupPosition+"").get(childPosition).selected);
                        mAppFileListAdapter.notifyDataSetChanged();
                        return false;
                    }
                });
            }
        });
    }
}
