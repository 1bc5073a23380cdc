/*
 * Supplies the rows of an expandable list of files grouped under titles. Each group's files are
 * found in a map keyed by the group position written as a decimal string. Group rows show the
 * title and an indicator that changes with the expansion state. Child rows use one of two layouts,
 * chosen by the file type string given at construction. For "image", each child shows a grid
 * filled from the first file of its group. Otherwise each child is a row with name, size, a
 * selection mark taken from the hosting activity, and an icon chosen by extension. In that mode
 * the context is cast to MessageChoseFileActivity, so it must be that activity.
 */
package com.velnevik.icolleague2.cmp.message.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.velnevik.icolleague2.cmp.message.activity.MessageChoseFileActivity;
import com.velnevik.icolleague2.cmp.message.service.bean.FileInfoBean;
import com.velnevik.icolleague2.cmp.message.util.MyVideoThumbLoader;
import com.velnevik.icolleague2.message.R;
import com.velnevik.icolleague2.utils.BaseUtil;
import com.velnevik.icolleague2.utils.PackageUtils;
import com.velnevik.icolleague2.view.CustomGridView;

import java.util.ArrayList;
import java.util.HashMap;

public class AppFileListAdapter extends BaseExpandableListAdapter {
	
	/**
	 * PIC and LIST are the only values getChildType returns. getChildTypeCount reports 2 to match,
	 * so these values must stay in the range 0..1 for view recycling.
	 */
	public static final int PIC = 0;
	public static final int LIST = 1;
	/**
	 * Group titles, in display order; a group's position in this list is also its key into
	 * childArray.
	 */
	ArrayList<String> groupArray;
	/**
	 * Maps a group position written as a string (group 2 uses key "2") to that group's files. The
	 * keys must therefore follow the order of groupArray.
	 */
	HashMap<String, ArrayList<FileInfoBean>> childArray;

    private Context context;
    private LayoutInflater inflater;
    private String fileType;
    /**
     * One loader serves every audio or video row this adapter binds.
     */
    private MyVideoThumbLoader mVideoThumbLoader;

    public AppFileListAdapter(Context context, ArrayList<String> groupArray,
    		  HashMap<String, ArrayList<FileInfoBean>> childArray, String fileType) {
    	this.groupArray = groupArray;
    	this.childArray = childArray;
        this.context = context;
        this.fileType = fileType;
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        mVideoThumbLoader = new MyVideoThumbLoader();
        
    }

    @Override
    public int getGroupCount() {
        return groupArray != null ? groupArray.size() : 0;
    }

    @Override
    public int getChildrenCount(int i) {
        // The key is built from the position. A group with no entry counts as zero children
        // instead of throwing.
        return childArray.get(i+"") != null ? childArray.get(i+"").size() : 0;
    }

    @Override
    public String getGroup(int i) {
        return groupArray != null ? groupArray.get(i) : null;
    }

    @Override
    public FileInfoBean getChild(int groupPosition, int childPosition) {
    	// Expects an entry for the group; a missing key throws here, because there is no null
    	// check as in getChildrenCount.
    	return childArray.get(groupPosition+"").get(childPosition);
    }

    @Override
    public long getGroupId(int groupPosition) {
        return groupPosition;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        return childPosition;
    }

    @Override
    public boolean hasStableIds() {
        return true;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View view, ViewGroup viewGroup) {
    	GroupViewHolder holder;
        if (view == null) {
        	// Passing the parent with attachToRoot false applies the layout's root params without
        	// adding the view twice.
        	view = inflater.inflate(R.layout.fragment_file_list_group, viewGroup, false);
        	holder = new GroupViewHolder();
            holder.fileGroupTitle = (TextView) view.findViewById(R.id.file_group_title);
            holder.indicatorIv = (ImageView) view.findViewById(R.id.indicator_iv);
            
            view.setTag(holder);
        }else{
        	holder = (GroupViewHolder) view.getTag(); 
        }
        
        // The expanded state shows fold_fewe and the collapsed state shows fold_unfold, so the
        // indicator is reset on every bind, including recycled views.
        if(isExpanded){
        	holder.indicatorIv.setImageDrawable(context.getResources().getDrawable(R.drawable.fold_fewe));
        }else{
        	holder.indicatorIv.setImageDrawable(context.getResources().getDrawable(R.drawable.fold_unfold));
        }
        holder.fileGroupTitle.setText(getGroup(groupPosition));

        return view;
    }
    
    @Override
    public int getChildType(int groupPosition, int childPosition) {
        // The type depends only on fileType, never on position, so all children share one type.
        // The match is exact: null or "Image" gives LIST.
        return TextUtils.equals(fileType, "image") ? PIC : LIST;
    }

    @Override
    public int getChildTypeCount() {
        return 2;
    }

    @Override
    public View getChildView(int groupPosition, int childPosition,boolean isLastChild, View view, ViewGroup viewGroup) {
        int type = getChildType(groupPosition, childPosition);
        if (type == PIC) {
        	ItemViewImageHolder itemViewImageHolder;
            if (view == null) {
                view = inflater.inflate(R.layout.file_list_grid_item, viewGroup, false);
                itemViewImageHolder = new ItemViewImageHolder();
                itemViewImageHolder.gridView  = (CustomGridView) view.findViewById(R.id.grid);
                view.setTag(itemViewImageHolder);
            } else {
            	itemViewImageHolder = (ItemViewImageHolder) view.getTag();
            }
            // A new image adapter is built on every bind. It shows only the first FileInfoBean's
            // childs list, so every child position of the group renders that same grid.
            FileImageAdapter adapter = new FileImageAdapter(context);
            adapter.setData(childArray.get(groupPosition+"").get(0).childs);
            itemViewImageHolder.gridView.setAdapter(adapter);
        }else{
        	ItemViewHolder viewHolder;
            if (view == null) {
                // Inflated without a parent, so the root layout params from the XML are not
                // applied to this row.
                view = inflater.inflate(R.layout.fragment_file_list_child_item,null);
                viewHolder = new ItemViewHolder();
                viewHolder.fileChoseIv = (ImageView) view.findViewById(R.id.filechoice_iv);
                viewHolder.fileIco = (ImageView) view.findViewById(R.id.fileimage_iv);
                viewHolder.fileSize = (TextView) view.findViewById(R.id.filesize_tv);
                viewHolder.fileTitle = (TextView) view.findViewById(R.id.filename_tv);
                view.setTag(viewHolder);
            } else {
                viewHolder = (ItemViewHolder) view.getTag();
            }
            
            FileInfoBean fileInfoBean = getChild(groupPosition, childPosition);
            
            viewHolder.fileTitle.setText(fileInfoBean.fileName);
            viewHolder.fileSize.setText(fileInfoBean.fileFormatSize);
            // The selection mark is read from the activity at bind time. After a selection
            // changes, the list must be notified before the mark updates.
            if(((MessageChoseFileActivity) context).fileHasChoice(fileInfoBean)){
            	viewHolder.fileChoseIv.setBackgroundResource(R.drawable.file_select_checked);
            }else{
            	viewHolder.fileChoseIv.setBackgroundResource(R.drawable.file_select_normal);
            }
            // Any exception while picking the icon is only printed. The icon then keeps whatever
            // the view showed before, possibly a recycled row's image.
            try {
            	 // These extensions are compared ignoring case, whereas ".apk" below must match
            	 // exactly. So ".APK" falls through to the generic icon branch.
            	 if(fileInfoBean.fileExt.equalsIgnoreCase(".mp3") || fileInfoBean.fileExt.equalsIgnoreCase(".wav") ||
            			 fileInfoBean.fileExt.equalsIgnoreCase(".3gp") || fileInfoBean.fileExt.equalsIgnoreCase(".avi")
            			 || fileInfoBean.fileExt.equalsIgnoreCase(".mp4")
            			 || fileInfoBean.fileExt.equalsIgnoreCase(".flv")
            			 || fileInfoBean.fileExt.equalsIgnoreCase(".mrvb")){
                     // audio/video files get an asynchronously loaded thumbnail
                     viewHolder.fileIco.setTag(fileInfoBean.filePath);
                     mVideoThumbLoader.showThumbByAsynctack(fileInfoBean.filePath, viewHolder.fileIco);
     			}else if(TextUtils.equals(".apk", fileInfoBean.fileExt)){
     				// The icon comes from the package file at filePath; a null result falls back
     				// to the unknown-file thumbnail.
     				Drawable drawable = PackageUtils.getApkIcon(context, fileInfoBean.filePath);
     				if(drawable != null){
     					viewHolder.fileIco.setImageDrawable(drawable);
     				}else{
     					viewHolder.fileIco.setImageResource(R.drawable.qfav_list_thumb_unknown);
     				}
     			}else{
     				// All other files get a drawable resource that BaseUtil derives from the path.
     				int res = BaseUtil.getFileImageRes(fileInfoBean.filePath);
     				viewHolder.fileIco.setImageResource(res);
     			}
			} catch (Exception e) {
				e.printStackTrace();
			}
            
        }

        return view;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }
    
    /**
     * Holds the four views of a list-mode child row; it is stored as the view's tag for reuse.
     */
    class ItemViewHolder {
        public ImageView fileIco;
        public TextView fileTitle;
        public TextView fileSize;
        public ImageView fileChoseIv;
    }
    
    /**
     * Holds the grid of an image-mode child row.
     */
    class ItemViewImageHolder {
    	public CustomGridView gridView;
    }
    
    private class GroupViewHolder {
        public ImageView indicatorIv;
        public TextView fileGroupTitle;
        public RelativeLayout rootView;
    }
    
}
