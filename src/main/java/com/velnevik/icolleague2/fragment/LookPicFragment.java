/*
 * Shows one photo full screen inside a viewer, loading it from the network or from a local file.
 * newInstance puts the BasePhotoBean, top height and image type into the arguments, and onCreate
 * reads them back before onCreateView builds the view and loads the image. A tap on the photo
 * finishes the host activity, and a long press sends the bean's url and attachId with the image
 * type to the registered AdapterOnItemOperate. refreshImage swaps the bean and reloads. onDestroy
 * recycles the thumbnail bitmap and drops every view and callback reference.
 */
package com.velnevik.icolleague2.fragment;

import android.annotation.SuppressLint;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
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

import uk.co.senab.photoview.PhotoViewAttacher;

public class LookPicFragment extends Fragment{
    private int topHeight;
    private MyPhotoView photoView;
    private ImageView smallImageView;
    private RelativeLayout loadingLayout;
    /**
     * Optional; long presses do nothing until setAdapterOnItemOperate supplies one. It is set on
     * the instance only and is not stored in the arguments.
     */
    private AdapterOnItemOperate adapterOnItemOperate;
    private BasePhotoBean bean;
    /**
     * Taken from photoBean.type at creation. refreshImage does not change it, so a long press
     * still reports the original type.
     */
    private int imageType;
    public void setAdapterOnItemOperate(AdapterOnItemOperate adapterOnItemOperate) {
        this.adapterOnItemOperate = adapterOnItemOperate;
    }

    public static LookPicFragment newInstance(BasePhotoBean photoBean, int topHeight) {
        LookPicFragment fragment = new LookPicFragment();
        Bundle args = new Bundle();
        args.putSerializable("photoBean", photoBean);
        args.putInt("topHeight", topHeight);
        args.putInt("imageType", photoBean.type);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        bean = (BasePhotoBean) getArguments().getSerializable("photoBean");
        topHeight=getArguments().getInt("topHeight");
        imageType=getArguments().getInt("imageType");
    }

    /**
     * Replaces the bean and reloads into the existing views. If the views do not exist yet, the
     * resulting exception is caught inside setImageData.
     */
    public void refreshImage(BasePhotoBean bean) {
        this.bean=bean;
        setImageData();
    }
    @SuppressLint("InflateParams")
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.base_photoview_fragment, null);
        photoView = (MyPhotoView) rootView.findViewById(R.id.photo_view);
        loadingLayout = (RelativeLayout)rootView.findViewById(R.id.loadingLayout);
        smallImageView = (ImageView)rootView.findViewById(R.id.base_small_iv);
        photoView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        photoView.setTopHeight(topHeight);
        photoView.setOnPhotoTapListener(new PhotoViewAttacher.OnPhotoTapListener(){
            @Override
            public void onPhotoTap(View view, float x, float y) {
                try {
                    // Any failure here, such as getActivity() returning null after the fragment is
                    // detached, is printed and ignored.
                    getActivity().finish();
                } catch (Exception e){
                    e.printStackTrace();
                }
            }
        });
        photoView.setOnLongClickListener(new View.OnLongClickListener() {

            @Override
            public boolean onLongClick(View v) {
                if (adapterOnItemOperate != null) {
                    adapterOnItemOperate.onItemClick(bean.url,imageType,bean.attachId);
                }
                // Returning true consumes the long press even when no callback is set.
                return true;
            }
        });
        setImageData();
        return rootView;
    }

    private void setImageData() {
        try {
            if (bean != null) {
                // The loading overlay is shown first and handed to photoView with the source. For
                // network images, a thumbnail from thumUrl, when present, goes into smallImageView
                // while photoView loads the full url; otherwise url is a file path.
                loadingLayout.setVisibility(View.VISIBLE);
                if (bean.isNetResource) {
                    if (!TextUtils.isEmpty(bean.thumUrl)) {
                        ImageLoader.getInstance().displayImage(bean.thumUrl, smallImageView);
                    }
                    photoView.setImageUri(bean.url, loadingLayout);
                } else {
                    photoView.setImageFilePath(bean.url, loadingLayout);
                }
            }
        }catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }
    @Override
    public void onResume() {
        super.onResume();
    }
    @Override
    public void onDestroy() {
        try {
            if (photoView != null) {
                photoView.destroyDrawingCache();
            }
            if (smallImageView != null) {
                BitmapDrawable bitmapDrawable = ((BitmapDrawable) smallImageView.getDrawable());
                if (bitmapDrawable != null) {
                    Bitmap bm = bitmapDrawable.getBitmap();
                    if (bm != null && !bm.isRecycled()) {
                        // The drawable is detached before the bitmap is recycled, so the view
                        // never draws a recycled bitmap.
                        smallImageView.setImageResource(0);
                        bm.recycle();
                    }
                }
            }
        }catch (Exception e) {
            e.printStackTrace();
        }
        // The references are cleared after cleanup, so the destroyed fragment keeps no views, bean
        // or callback.
        smallImageView = null;
        photoView = null;
        adapterOnItemOperate = null;
        loadingLayout =null;
        bean = null;
        super.onDestroy();
    }
}
