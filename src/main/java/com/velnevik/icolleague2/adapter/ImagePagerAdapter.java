/*
 * ViewPager adapter that builds one zoomable photo page for each BasePhotoBean. For a network
 * resource, an optional thumbnail is first shown with Universal Image Loader, then the full URL is
 * loaded into MyPhotoView along with the loading overlay. A local resource is loaded from its file
 * path instead. Tapping the photo finishes the host Activity, and a long press passes the bean's
 * url, type and attachId to the AdapterOnItemOperate listener.
 */
package com.velnevik.icolleague2.adapter;

import android.app.Activity;
import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.velnevik.bean.BasePhotoBean;
import com.velnevik.icolleague2.AdapterOnItemOperate;
import com.velnevik.icolleague2.base.R;
import com.velnevik.icolleague2.view.MyPhotoView;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

import uk.co.senab.photoview.PhotoViewAttacher;

public class ImagePagerAdapter extends PagerAdapter {

    /**
     * Never null; a null list passed to the constructor is replaced with an empty one.
     */
    private ArrayList<BasePhotoBean> mDataList;
    private Context context;

    private AdapterOnItemOperate adapterOnItemOperate;

    public ImagePagerAdapter(Context context, ArrayList<BasePhotoBean> mDataList) {
        super();
        if (null != mDataList)
            this.mDataList = mDataList;
        else
            this.mDataList = new ArrayList<>();
        this.context = context;
    }

    public void setAdapterOnItemOperate(AdapterOnItemOperate adapterOnItemOperate) {
        this.adapterOnItemOperate = adapterOnItemOperate;
    }

    @Override
    public int getCount() {
        return mDataList.size();
    }

    @Override
    public View instantiateItem(ViewGroup container, final int position) {

        final BasePhotoBean bean = mDataList.get(position);

        // Inflated without a parent; the addView call below gives the page its match-parent size.
        View root = LayoutInflater.from(context).inflate(R.layout.base_photoview_fragment, null);
        final MyPhotoView photoView = (MyPhotoView) root.findViewById(R.id.photo_view);

        final RelativeLayout loadingLayout = (RelativeLayout) root.findViewById(R.id.loadingLayout);
        ImageView smallImageView = (ImageView) root.findViewById(R.id.base_small_iv);
        // Draws the photo view in a software layer rather than a hardware one.
        photoView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        photoView.setOnPhotoTapListener(new PhotoViewAttacher.OnPhotoTapListener() {
            @Override
            public void onPhotoTap(View view, float v, float v1) {
                // Assumes the context is an Activity; any other context throws, and the catch only
                // prints the error.
                try {
                    ((Activity) context).finish();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        if (bean != null)
            try {
                // The overlay is made visible before loading starts and is passed to MyPhotoView
                // with the source.
                loadingLayout.setVisibility(View.VISIBLE);
                if (bean.isNetResource) {
                    if (!TextUtils.isEmpty(bean.thumUrl)) {
                        ImageLoader.getInstance().displayImage(bean.thumUrl,
                                smallImageView);
                    }
                    photoView.setImageUri(bean.url, loadingLayout);
                } else {
                    photoView.setImageFilePath(bean.url, loadingLayout);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        // Returning true consumes the long press, so no click follows it.
        photoView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                if (adapterOnItemOperate != null) {
                    adapterOnItemOperate.onItemClick(bean.url, bean.type, bean.attachId);
                }
                return true;
            }
        });
        // The page must be added to the container before it is returned; since the returned key is
        // the root view itself, isViewFromObject can compare by identity.
        container.addView(root, ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT);
        return root;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // Removes the root view that instantiateItem returned as the key for this page.
        container.removeView((View) object);
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

}
