/*
 * Shows each file of the current group as a thumbnail loaded from its local path, with a check
 * mark. The hosting activity owns the selection: the mark is drawn from its fileHasChoice, and a
 * tap flips the bean's selected flag, reports it through choiceFile and redraws the grid. The
 * context passed in must be a MessageChoseFileActivity, since both calls cast it.
 */
package com.velnevik.icolleague2.cmp.message.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.velnevik.icolleague2.cmp.message.activity.MessageChoseFileActivity;
import com.velnevik.icolleague2.cmp.message.service.bean.FileInfoBean;
import com.velnevik.icolleague2.message.R;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

/**
 * Grid of the image files of one group in the file picker. Tapping a picture selects or deselects
 * it through the hosting MessageChoseFileActivity, like tapping a row of the other groups.
 */
public class FileImageAdapter extends BaseAdapter {

	private Context context;
	private LayoutInflater inflater;
	/**
	 * Never null: it starts empty and setData turns null into an empty list, so getCount needs no
	 * check.
	 */
	private ArrayList<FileInfoBean> data = new ArrayList<FileInfoBean>();
	private DisplayImageOptions options;

	public FileImageAdapter(Context context) {
		this.context = context;
		this.inflater = LayoutInflater.from(context);
		// Thumbnails are cached in memory only, with a loading image and an error image.
		this.options = new DisplayImageOptions.Builder().showImageOnLoading(R.drawable.url_image_loading)
				.showImageOnFail(R.drawable.img_default_error).cacheInMemory(true).build();
	}

	public void setData(ArrayList<FileInfoBean> data) {
		this.data = data != null ? data : new ArrayList<FileInfoBean>();
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return data.size();
	}

	@Override
	public FileInfoBean getItem(int position) {
		return data.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.message_file_image_grid_item, parent, false);
			holder = new ViewHolder();
			holder.image = (ImageView) convertView.findViewById(R.id.file_image_iv);
			holder.check = (ImageView) convertView.findViewById(R.id.file_image_check_iv);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		final FileInfoBean bean = getItem(position);
		ImageLoader.getInstance().displayImage("file://" + bean.filePath, holder.image, options);
		// The mark follows the activity's answer, not the bean's selected flag.
		boolean chosen = ((MessageChoseFileActivity) context).fileHasChoice(bean);
		holder.check.setBackgroundResource(chosen ? R.drawable.file_select_checked : R.drawable.file_select_normal);
		convertView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The listener is set on every bind so it holds the bean of the current position;
				// notifyDataSetChanged then redraws the marks from the activity.
				bean.selected = !bean.selected;
				((MessageChoseFileActivity) context).choiceFile(bean, bean.selected);
				notifyDataSetChanged();
			}
		});
		return convertView;
	}

	static class ViewHolder {
		ImageView image;
		ImageView check;
	}
}
