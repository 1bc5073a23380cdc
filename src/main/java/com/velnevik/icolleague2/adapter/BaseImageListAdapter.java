/*
 * Grid adapter that shows a list of Image items as square cells. An item named "add" shows an add
 * icon. An item named "file" shows a file-type icon, the file name and a delete indicator. Any
 * other item is loaded with Picasso from an http URL or a local file, cropped to the cell size.
 * setItemSize sets the cell side used both for layout params and for the Picasso resize, and a tap
 * on an indicator reports the item's position to the AdapterOnItemOperate listener.
 */
package com.velnevik.icolleague2.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.velnevik.icolleague2.AdapterOnItemOperate;
import com.velnevik.icolleague2.base.R;
import com.velnevik.icolleague2.utils.BaseUtil;
import com.velnevik.icolleague2.utils.FileUtil;
import com.squareup.picasso.Picasso;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import me.nereo.multi_image_selector.bean.Image;

public class BaseImageListAdapter extends BaseAdapter {

    private Context context;
    private LayoutInflater mInflater;
    /**
     * Params applied to each cell; MATCH_PARENT in both directions until setItemSize replaces them
     * with a square.
     */
    private AbsListView.LayoutParams mItemLayoutParams;
    /**
     * Cell side in pixels; it stays 0 until setItemSize is called, and local files are not loaded
     * while it is 0.
     */
    private int mItemSize;
    /**
     * setDataList can set this to null; getCount copes with that, but getItem does not check it.
     */
    private List<Image> dataList=new ArrayList<>();
    private AdapterOnItemOperate mListener;


	/**
	 * The caller's list is used as is, so later changes to it show on the next redraw.
	 */
	public BaseImageListAdapter(Context context, List<Image> dataList){
        this(context);
        this.dataList = dataList;
	}

    public BaseImageListAdapter(Context context) {
        this.context = context;
        mInflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        mItemLayoutParams = new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT,
                AbsListView.LayoutParams.MATCH_PARENT);
    }

	public void setDataList(List<Image> dataList) {
		this.dataList = dataList;
        notifyDataSetChanged();
	}

    public void setICImageOperationListener(AdapterOnItemOperate listner) {
        mListener = listner;
    }

	@Override
	public int getCount() {
		return dataList == null ? 0 : dataList.size();
	}

	@Override
	public Image getItem(int position) {
		return dataList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolde holde;
		View view = convertView;
		if (view == null) {
			view = mInflater.inflate(R.layout.base_image_list_item, parent,
					false);
			holde = new ViewHolde(view);
		} else {
            // A recycled view without a holder tag is thrown away and a new row is inflated.
            holde = (ViewHolde) view.getTag();
			if (holde == null) {
				view = mInflater.inflate(R.layout.base_image_list_item, parent,
						false);
				holde = new ViewHolde(view);
			}
		}
       if (null != holde) {
            holde.bindData(getItem(position));
            // A new listener is set on every bind so that a recycled view reports the position it
            // is showing now.
            holde.indicator.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mListener != null) {
                        mListener.onItemOperate(position);
                    }
                }
            });
        }
		// The params are replaced only when their height differs from mItemSize. Example: after
		// setItemSize(200), a cell still at MATCH_PARENT (height -1) gets the 200x200 params.
		AbsListView.LayoutParams lp = (AbsListView.LayoutParams) view.getLayoutParams();
		if (lp.height != mItemSize) {
			view.setLayoutParams(mItemLayoutParams);
		}
		return view;
	}

	/**
	 * Does nothing when the size is unchanged; otherwise it rebuilds the square params and redraws
	 * every cell.
	 */
	public void setItemSize(int columnWidth) {
		if (mItemSize == columnWidth) {
			return;
		}
		mItemSize = columnWidth;
		mItemLayoutParams = new AbsListView.LayoutParams(mItemSize, mItemSize);
		notifyDataSetChanged();
	}

	class ViewHolde {
		ImageView image;
		ImageView indicator;
        TextView attachNameTv;
        FrameLayout frameLayout;
		ViewHolde(View view) {
			image = (ImageView) view.findViewById(R.id.image_iv);
			indicator = (ImageView) view.findViewById(R.id.checkmark_iv);
            attachNameTv= (TextView) view.findViewById(R.id.attach_name_tv);
            frameLayout= (FrameLayout) view.findViewById(R.id.textLayout);
			view.setTag(this);
		}

		void bindData(Image data) {
			if (data == null)
				return;
            // Both overlays are hidden on each bind because views are recycled; only the file and
            // image branches show them again.
            indicator.setVisibility(View.GONE);
            frameLayout.setVisibility(View.GONE);
            // Cancels any Picasso load still pending for this ImageView, so a recycled cell does
            // not receive the image of the item it showed before.
            Picasso.with(context).cancelRequest(image);
            if (TextUtils.equals("add", data.name)) {
                image.setImageResource(R.drawable.base_add_pic);
            } else if (TextUtils.equals("file", data.name)) {
                indicator.setVisibility(View.VISIBLE);
                frameLayout.setVisibility(View.VISIBLE);
                attachNameTv.setText(FileUtil.getFileName(data.path));
                indicator.setImageResource(R.drawable.base_image_delete);
                image.setImageResource(BaseUtil.getFileImageRes(data.path));
            } else {
                // The "http" prefix also matches https URLs.
                if(data.path!=null&&data.path.startsWith("http")){
                    Picasso.with(context).load(data.path)
                            .placeholder(R.drawable.default_error)
                            .resize(mItemSize, mItemSize).centerCrop().into(image);
                    indicator.setImageResource(R.drawable.base_image_delete);
                    indicator.setVisibility(View.VISIBLE);
                } else{
                    File imageFile = new File(data.path);
                    // With a zero size, no load is started and the indicator stays hidden, so the
                    // cell keeps whatever drawable it had until setItemSize is called.
                    if (mItemSize > 0) {
                        Picasso.with(context).load(imageFile)
                                .placeholder(R.drawable.default_error)
                                .resize(mItemSize, mItemSize).centerCrop().into(image);
                        indicator.setImageResource(R.drawable.base_image_delete);
                        indicator.setVisibility(View.VISIBLE);
                    }
                }
            }
		}
	}

}
