/*
 * Loads a full-size picture into a zoomable PhotoView, either through Universal Image Loader from
 * a URI or file path or directly from a ready Bitmap. It then derives the zoom limits by comparing
 * the picture with the visible area, which is the display size minus topHeight, so setTopHeight
 * must be called before loading. The optional loading view given to setImageUri is kept in a
 * field, shown when loading starts and hidden on failure, cancellation or a decoded bitmap;
 * setImageBitmapByBitmap hides whatever view the last setImageUri call stored.
 */
package com.velnevik.icolleague2.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;

import com.velnevik.icolleague2.base.R;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import uk.co.senab.photoview.PhotoView;

/**
 * 查看大图时自定义的PhotoView，负责加载大图
 */

public class MyPhotoView extends PhotoView {

	/**
	 * Pixels subtracted from the display height before zoom limits are computed; zero until
	 * setTopHeight is called.
	 */
	protected int topHeight;
	protected View loadingLayout;

	public MyPhotoView(Context context, AttributeSet attr, int defStyle) {
		super(context, attr, defStyle);
	}

	public MyPhotoView(Context context, AttributeSet attr) {
		this(context, attr, 0);
	}

	public MyPhotoView(Context context) {
		this(context, null);
	}

	public void setTopHeight(int topHeight){
		this.topHeight = topHeight;
	}

    /**
     * 使用ImageLoader加载大图
     * @param uri 图片代表的uri地址
     * @param loadingLayout 加载中显示的视图，可为null
     */
	public void setImageUri(String uri,final View loadingLayout){
		// Kept in the field so the loader callbacks and setImageBitmapByBitmap reach the same
		// view; each call replaces the previous one, and null means no indicator.
		this.loadingLayout = loadingLayout;
		if (this.loadingLayout != null) {
			this.loadingLayout.setVisibility(View.VISIBLE);
		}
		// NONE keeps the loader from downsampling, so the bitmap arrives at full resolution for
		// zooming; RGB_565 stores two bytes per pixel instead of four to offset that, and EXIF
		// orientation is applied while decoding.
		DisplayImageOptions options = new DisplayImageOptions.Builder()
		.showImageOnFail(R.drawable.img_default_error)
		.cacheInMemory(true)
		.cacheOnDisk(true)
		.considerExifParams(true)
		.imageScaleType(ImageScaleType.NONE)
		.bitmapConfig(Bitmap.Config.RGB_565)
		.build();
		ImageLoader.getInstance().displayImage(uri,this, options, new ImageLoadingListener(){

			@Override
			public void onLoadingStarted(String imageUri, View view) {
			}

			@Override
			public void onLoadingFailed(String imageUri, View view,
					FailReason failReason) {
				if (MyPhotoView.this.loadingLayout != null) {
					MyPhotoView.this.loadingLayout.setVisibility(View.GONE);
				}
				// FIT_CENTER keeps the fail drawable scaled inside the view.
				setScaleType(android.widget.ImageView.ScaleType.FIT_CENTER);
			}

			@Override
			public void onLoadingComplete(String imageUri, View view,
					Bitmap bitmap) {
				if (bitmap != null) {
					setImageBitmap(bitmap);
					float min = 0.5f;
					float mid = 1.0f;
					float max = 2.0f;
					int screenWidth = getResources().getDisplayMetrics().widthPixels;
					int screenHeight = getResources().getDisplayMetrics().heightPixels-topHeight;
					// Compares height-to-width ratios of the visible area and the picture.
					// Example: a 1080x1920 area and a 540x720 picture give 1.78 > 1.33, and 1920 >
					// 720, so max = 1920*2/720 ≈ 5.33; a 2000x1000 picture gives 0.5, takes the
					// else branch, and since 1080 < 2000 gets max = 2*2000/1080 ≈ 3.70.
					if(screenHeight*1.0/screenWidth>bitmap.getHeight()*1.0/bitmap.getWidth()){
						if(screenHeight>bitmap.getHeight()){
							max = screenHeight*2.0f/bitmap.getHeight();
						}else{
							max = 2.0f*bitmap.getWidth()/screenWidth;
						}
					}else{
						if(screenWidth<bitmap.getWidth()){
							max = 2.0f*bitmap.getWidth()/screenWidth;
						}else if(bitmap.getHeight()>screenHeight){
							max = 2.0f*bitmap.getHeight()/screenHeight;
						}else{
							max = 2.0f*screenWidth/bitmap.getWidth();
						}
					}
					setScaleType(android.widget.ImageView.ScaleType.FIT_CENTER);
					setScaleLevels(min, mid, max);
					if (MyPhotoView.this.loadingLayout != null) {
						MyPhotoView.this.loadingLayout.setVisibility(View.GONE);
					}
				}
			}

			@Override
			public void onLoadingCancelled(String imageUri, View view) {
				if (MyPhotoView.this.loadingLayout != null) {
					MyPhotoView.this.loadingLayout.setVisibility(View.GONE);
				}
				setScaleType(android.widget.ImageView.ScaleType.FIT_CENTER);
			}

		});
	}

    /**
     * 根据文件地址进行图片加载
     * @param filePath 图片文件路径
     */
	public void setImageFilePath(String filePath){
		try{
			setImageUri("file://"+filePath,null);
		}catch(Exception e){
			e.printStackTrace();
		}
	}


	public void setImageFilePath(String filePath,View loadingLayout){
		setImageUri("file://"+filePath,loadingLayout);
	}

    /**
     * 根据Bitmap进行图片加载
     * @param bitmap 要显示的图片
     */
	public void setImageBitmapByBitmap(Bitmap bitmap){
		// Unlike the loader path, mid zoom here is 1.75; a null bitmap makes the size reads throw,
		// which the catch prints, so the scale levels are left as they were.
		try{
			setImageBitmap(bitmap);
				float min = 0.5f;
				float mid = 1.75f;
				float max = 2.0f;
				int screenWidth = getResources().getDisplayMetrics().widthPixels;
				int screenHeight = getResources().getDisplayMetrics().heightPixels-topHeight;
				if(screenHeight*1.0/screenWidth>bitmap.getHeight()*1.0/bitmap.getWidth()){
					if(screenHeight>bitmap.getHeight()){
						max = screenHeight*2.0f/bitmap.getHeight();
					}else{
						max = 2.0f*bitmap.getWidth()/screenWidth;
					}
				}else{
					if(screenWidth<bitmap.getWidth()){
						max = 2.0f*bitmap.getWidth()/screenWidth;
					}else if(bitmap.getHeight()>screenHeight){
						max = 2.0f*bitmap.getHeight()/screenHeight;
					}else{
						max = 2.0f*screenWidth/bitmap.getWidth();
					}
				}
				// A picture smaller than the area in both dimensions is shown at its own size with
				// CENTER; otherwise FIT_CENTER shrinks it to fit.
				if(screenHeight>bitmap.getHeight()&&screenWidth>bitmap.getWidth()){
					setScaleType(android.widget.ImageView.ScaleType.CENTER);
				}else{
					setScaleType(android.widget.ImageView.ScaleType.FIT_CENTER);
				}
				setScaleLevels(min, mid, max);

		}catch(Exception e){
			e.printStackTrace();
		}
		// Outside the try, so the indicator is hidden even when scaling fails.
		if (loadingLayout != null) {
			loadingLayout.setVisibility(View.GONE);
		}
	}
}
