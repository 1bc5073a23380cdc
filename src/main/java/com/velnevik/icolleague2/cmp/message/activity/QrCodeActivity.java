/*
 * Shows a QR code image, loaded by ImageLoader from the URL passed in the intent, in an ImageView
 * sized to half the screen's width and height.
 */
package com.velnevik.icolleague2.cmp.message.activity;

import android.os.Bundle;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.velnevik.icolleague2.base.BaseActivity;
import com.velnevik.icolleague2.message.R;
import com.velnevik.icolleague2.utils.DisplayUtil;
import com.nostra13.universalimageloader.core.ImageLoader;

/**
 * 显示二维码
 */
public class QrCodeActivity extends BaseActivity {
	/**
	 * Intent extra key that holds a single image URL string.
	 */
	public static final String EXTRA_IMAGE_URLS = "image_urls";
	private ImageView qrcodeIv;
	private ViewGroup.LayoutParams layoutParams;
	private String url;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_qr_code);
		// Runs before the image load, so the view already has its final size.
		initView();
		url = getIntent().getStringExtra(EXTRA_IMAGE_URLS);
		ImageLoader.getInstance().displayImage(url, qrcodeIv);
	}

	private void initView() {
		qrcodeIv = (ImageView) findViewById(R.id.qrcode_iv);
		int widthPixel = DisplayUtil.getWidthPixel(this);
		int heightPixel = DisplayUtil.getHeightPixel(this);
		layoutParams = qrcodeIv.getLayoutParams();
		// Example: on a 1080×1920 screen the view becomes 540 wide and 960 high.
		layoutParams.height = heightPixel/2;
		layoutParams.width = widthPixel/2;
		qrcodeIv.setLayoutParams(layoutParams);

	}

}
