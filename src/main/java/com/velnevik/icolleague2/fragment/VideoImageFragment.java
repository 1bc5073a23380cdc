/*
 * Shows one page of a viewer that holds either a zoomable photo or a video with a thumbnail and
 * play button, chosen from the BasePhotoBean passed through newInstance. onCreate reads the bean
 * and page index back, and onCreateView wires the listeners and calls showImageOrVideoView, which
 * makes exactly one of the two layouts visible. Taps either toggle the back label or finish the
 * host activity, and long presses go to the AdapterOnItemOperate callback when one is set. The
 * public pause, stop and resume methods, together with the completion listener, share one rule:
 * when a video is not playing, it is hidden behind its thumbnail.
 */
package com.velnevik.icolleague2.fragment;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.velnevik.bean.BasePhotoBean;
import com.velnevik.icolleague2.AdapterOnItemOperate;
import com.velnevik.icolleague2.base.R;
import com.velnevik.icolleague2.utils.ConfigUtil;
import com.velnevik.icolleague2.view.MyPhotoView;
import com.velnevik.icolleague2.view.RoundProgressBar;
import com.velnevik.icolleague2.view.VideoImageView;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.utils.MemoryCacheUtils;

import uk.co.senab.photoview.PhotoViewAttacher;

public class VideoImageFragment extends Fragment {

	private BasePhotoBean mBasePhotoBean;
	private TextView mBackTv;

	private MyPhotoView photoView;
	private VideoImageView mVideoView;
	private RelativeLayout imageLoadingLayout;
	private ImageView smallImageView, smallVedioImageView;
	private RoundProgressBar mRoundProgressBar;
	private String attachId;
	private AdapterOnItemOperate adapterOnItemOperate;
	private int topHeight;
	private ImageView playImage;
	private int index;
	private FrameLayout vedioLayout;
	private RelativeLayout imageLayout;
	
	/**
	 * Optional; every long-press handler checks for null, so leaving this unset only disables the
	 * long-press action.
	 */
	public void setAdapterOnItemOperate(AdapterOnItemOperate adapterOnItemOperate)
	{	
		this.adapterOnItemOperate = adapterOnItemOperate;
	}
	

	/**
	 * Putting the bean and index in the arguments Bundle, instead of in fields, lets the framework
	 * hand them back when it recreates the fragment.
	 */
	public static VideoImageFragment newInstance(BasePhotoBean mBasePhotoBean,int pageIndex) {
		VideoImageFragment f = new VideoImageFragment();
		Bundle args = new Bundle();
		args.putSerializable("mBasePhotoBean", mBasePhotoBean);
		args.putInt("index", pageIndex);
		f.setArguments(args);
		return f;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mBasePhotoBean = (BasePhotoBean) getArguments().getSerializable("mBasePhotoBean");
		// Prefixes the name with attachId unless it already starts with it, so a bean that is read
		// again is not prefixed twice. For example, attachId "42" and name "a.mp4" give "42a.mp4".
		// String.valueOf compares null values as the text "null".
		if(mBasePhotoBean != null
				&& !String.valueOf(mBasePhotoBean.name).startsWith(String.valueOf(mBasePhotoBean.attachId)))
			mBasePhotoBean.name = mBasePhotoBean.attachId+mBasePhotoBean.name;
		index = getArguments().getInt("index");
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState)
	{
		View rootView = inflater.inflate(R.layout.fragment_video_image,
				container, false);
		imageLoadingLayout = (RelativeLayout) rootView.findViewById(R.id.loadingLayout);
		vedioLayout = (FrameLayout) rootView.findViewById(R.id.vedioLayout);
		imageLayout = (RelativeLayout) rootView.findViewById(R.id.imageLayout);
		mRoundProgressBar = (RoundProgressBar) rootView.findViewById(R.id.roundProgressBar);
		photoView = (MyPhotoView) rootView.findViewById(R.id.photo_view);
		smallImageView = (ImageView) rootView.findViewById(R.id.base_small_iv);
		smallVedioImageView = (ImageView) rootView.findViewById(R.id.base_small_vedio_iv);
		playImage = (ImageView) rootView.findViewById(R.id.base_play_iv);
		mVideoView = (VideoImageView) rootView.findViewById(R.id.video_v);
		mBackTv = (TextView) rootView.findViewById(R.id.back);
		mVideoView.setZOrderOnTop(true);
		mVideoView.setRoundProgressBar(mRoundProgressBar,playImage,smallVedioImageView);
		// A View keeps only one click listener, so the one set below replaces this one: tapping
		// the video toggles the back label and pauses instead of going back.
		mVideoView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onBack();
			}
		});
		vedioLayout.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {

			if(mBackTv.getVisibility() == View.VISIBLE)
			{
				mBackTv.setVisibility(View.GONE);
			}else{
				mBackTv.setVisibility(View.VISIBLE);
			}
			
				
			}
		});
		
		mVideoView.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
			if(mBackTv.getVisibility() == View.VISIBLE)
			{
				mBackTv.setVisibility(View.GONE);
			}else{
				mBackTv.setVisibility(View.VISIBLE);
			}
			pauseVideo();
				
			}
		});
		// Returning true consumes the long press, so no click is delivered after it.
		vedioLayout.setOnLongClickListener(new View.OnLongClickListener(){
			@Override
			public boolean onLongClick(View v) {
				if(adapterOnItemOperate != null)
				{
					adapterOnItemOperate.onItemClick(mBasePhotoBean.url,mBasePhotoBean);
				}
				return true;
			}
		});
		
		mVideoView.setOnLongClickListener(new View.OnLongClickListener()
		{
			@Override
			public boolean onLongClick(View v)
			{
				if (adapterOnItemOperate != null)
				{
					adapterOnItemOperate.onItemClick(mBasePhotoBean.url, mBasePhotoBean);
				}
				return true;
			}
		});
		
		// Playback ending restores the same paused look as pauseVideo: the video is hidden and the
		// play icon and thumbnail are shown.
		mVideoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener(){
			@Override
			public void onCompletion(MediaPlayer arg0) {
				if(playImage != null){
					mVideoView.setVisibility(View.GONE);
					playImage.setVisibility(View.VISIBLE);
					smallVedioImageView.setVisibility(View.VISIBLE);
				}
			}
		});
		
		mBackTv.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				onBack();
			}
		}); 
		// Must run after every findViewById above, because it reads the layouts, the video view
		// and the photo view.
		showImageOrVideoView(); 
		playImage.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The play icon acts only for video beans. The download manager is initialised
				// again with the current activity before playVideo is called.
				if(mBasePhotoBean.isVideo){
					mVideoView.initDownloadManager(getActivity());
					playImage.setVisibility(View.GONE);
					smallVedioImageView.setVisibility(View.GONE);
					mVideoView.setVisibility(View.VISIBLE);
					mVideoView.playVideo(mBasePhotoBean,false, false);
				}
			}
		});
		return rootView;
	}
	@Override
	public void onPause() {
		super.onPause();
		// Pausing here means a video page never keeps playing once the fragment leaves the
		// foreground.
		pauseVideo();
	}
	/**
	 * Does nothing for image beans, so a host can call it on any page.
	 */
	public void pauseVideo(){
		if(mBasePhotoBean.isVideo){
			mVideoView.pause();
			mVideoView.setVisibility(View.GONE);
			playImage.setVisibility(View.VISIBLE);
			smallVedioImageView.setVisibility(View.VISIBLE);
		}
	} 
	/**
	 * Unlike pauseVideo, this also rechecks the bean's task status, marks playback as delayed and
	 * hides the back label before pausing.
	 */
	public void stopPlayVideo(){
		if(mBasePhotoBean.isVideo){
			mVideoView.checkTaskStatuVideo(mBasePhotoBean);
			mVideoView.setIsPlayDelay(true);
			mBackTv.setVisibility(View.GONE);
			pauseVideo();
		}
	}
	/**
	 * Hides the video and shows the thumbnail but leaves the play icon as it is, then hands the
	 * bean to resumeTask.
	 */
	public void resumeVideoState() {
		if(mBasePhotoBean.isVideo){
			mVideoView.pause();
			mVideoView.setVisibility(View.GONE);
			smallVedioImageView.setVisibility(View.VISIBLE);
			mVideoView.resumeTask(mBasePhotoBean);
		}
	}  
	
	/**
	 * Both layouts are hidden first so that only the branch taken below becomes visible. Video
	 * pages load the "scale" download URL as a thumbnail. Image pages use the thumbnail URL for
	 * network resources or the attachId download URL otherwise, and load the full image from
	 * either a URI or a local file path.
	 */
	public synchronized void showImageOrVideoView(){
		vedioLayout.setVisibility(View.GONE);
		imageLayout.setVisibility(View.GONE); 
		attachId = mBasePhotoBean.attachId;
		if(mBasePhotoBean.isVideo){
			String smallUrl = ConfigUtil.getInst().getDownloadUrl(attachId, "scale");
			vedioLayout.setVisibility(View.VISIBLE);
			mVideoView.initDownloadManager(getActivity());
			mVideoView.checkTaskStatuVideo(mBasePhotoBean);
			ImageLoader.getInstance().displayImage(smallUrl, smallVedioImageView);
		}else{
			imageLayout.setVisibility(View.VISIBLE);
			String smallUrl = ConfigUtil.getInst().getDownloadUrl(attachId);
			photoView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
			photoView.setTopHeight(topHeight);
			// Any exception while setting up the photo view is only printed, so the thumbnail
			// below still loads.
			try {
				if(mBasePhotoBean.isNetResource){
					smallUrl = mBasePhotoBean.thumUrl;
					photoView.setImageUri(mBasePhotoBean.url,imageLoadingLayout);
				}else{
					photoView.setImageFilePath(mBasePhotoBean.url);
				}
				photoView.setOnPhotoTapListener(new PhotoViewAttacher.OnPhotoTapListener() {
					
					@Override
					public void onPhotoTap(View view, float x, float y) {
						try {
							onBack();
						} catch (Exception e) {
							e.printStackTrace();
						}
						
					}
				});
				photoView.setOnLongClickListener(new View.OnLongClickListener(){
					@Override
					public boolean onLongClick(View v) {
						if(adapterOnItemOperate != null)
						{
							adapterOnItemOperate.onItemClick(mBasePhotoBean.url,mBasePhotoBean);
						}
						return true;
					}
				});
			} catch (Exception e1) {
				e1.printStackTrace();
			}
			// The small image is displayed even when the full image fails.
			ImageLoader.getInstance().displayImage(smallUrl, smallImageView);
		}
	}
	
	
	@Override
	public void onDestroy() {
		if (photoView != null) {
			photoView.destroyDrawingCache();
		}
		// clearMemoryCache empties the whole ImageLoader memory cache, not just this bean's
		// entries, so other pages have to reload their images.
		if(mBasePhotoBean != null){
			// 清除缓存
			ImageLoader.getInstance().clearMemoryCache();
			MemoryCacheUtils.removeFromCache(mBasePhotoBean.thumUrl,ImageLoader.getInstance().getMemoryCache());
			MemoryCacheUtils.removeFromCache(mBasePhotoBean.url,ImageLoader.getInstance().getMemoryCache());
		}
			
		if(smallImageView!=null){
			BitmapDrawable bitmapDrawable = (BitmapDrawable) smallImageView.getDrawable();
			if(bitmapDrawable != null){
				Bitmap bm = bitmapDrawable.getBitmap(); 
				// The ImageView is cleared before the bitmap is recycled so that it does not keep
				// drawing a recycled bitmap, and the isRecycled check stops a second recycle.
				if(bm != null && !bm.isRecycled()){
					smallImageView.setImageResource(0);
					bm.recycle();
				}
			 }

		}
		// Dropping these references lets the views and the callback be collected along with the
		// fragment.
		smallImageView = null;
		photoView = null;
		adapterOnItemOperate =null;
		imageLoadingLayout = null;
		System.gc();
		super.onDestroy();
	}

	/**
	 * 返回主界面
	 */
	private void onBack(){
		// Going back finishes the host activity itself and plays the fade-out animation as it
		// exits.
		getActivity().finish();
        getActivity().overridePendingTransition(R.anim.activity_face_out_anim, 0);
	}


}
