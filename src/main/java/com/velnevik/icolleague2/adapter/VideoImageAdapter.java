/*
 * Fragment pager adapter that creates one VideoImageFragment for each BasePhotoBean. It also keeps
 * its own position-to-fragment SparseArray so callers can reach the live fragments through
 * getShowFragmentCache. A fragment enters the cache when first requested and leaves it when its
 * page is destroyed.
 */
package com.velnevik.icolleague2.adapter;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.util.SparseArray;
import android.view.ViewGroup;

import com.velnevik.bean.BasePhotoBean;
import com.velnevik.icolleague2.AdapterOnItemOperate;
import com.velnevik.icolleague2.fragment.VideoImageFragment;

import java.util.ArrayList;

public class VideoImageAdapter extends FragmentStatePagerAdapter {
	/**
	 * Holds the fragments created by getItem and not yet destroyed, keyed by page position.
	 */
	private SparseArray<VideoImageFragment> mShowFragmentCache;
	private ArrayList<BasePhotoBean> mDataList = new ArrayList<BasePhotoBean>();

	private AdapterOnItemOperate adapterOnItemOperate;

	public VideoImageAdapter(Context context, FragmentManager fm,
			ArrayList<BasePhotoBean> dataList) {
		super(fm);

		mShowFragmentCache = new SparseArray<VideoImageFragment>();

		// Replaces the empty default list; the caller's list is used without copying.
		mDataList = dataList;
	}

	public void setAdapterOnItemOperate(
			AdapterOnItemOperate adapterOnItemOperate) {
		this.adapterOnItemOperate = adapterOnItemOperate;
	}

	@Override
	public int getCount() {
		return mDataList.size();
	}

	@Override
	public Fragment getItem(int position) {
		BasePhotoBean basePhotoBean = mDataList.get(position);
		// A cached fragment is returned as is; the listener is set only when a fragment is
		// created, so setAdapterOnItemOperate must be called before pages are built for them to
		// receive it.
		VideoImageFragment lpf = mShowFragmentCache.get(position);
		if (lpf == null) {
			lpf = VideoImageFragment.newInstance(basePhotoBean, position);
			lpf.setAdapterOnItemOperate(adapterOnItemOperate);
			mShowFragmentCache.put(position, lpf);
		}
		return lpf;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		try {
			super.destroyItem(container, position, object);
			// The cache entry is removed only if super.destroyItem does not throw; otherwise the
			// exception is printed and the fragment stays in the cache.
			mShowFragmentCache.remove(position);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public SparseArray<VideoImageFragment> getShowFragmentCache() {
		return mShowFragmentCache;
	}
}
