/*
 * Lets the user confirm a picked image and saves its centred square as a new JPEG. startActivity
 * passes the source path as an extra. onCreate decodes that image downsampled into mBitmap, or
 * shows the failure toast and finishes when the path is empty, the file is missing or it can't be
 * decoded. Tapping the header's confirm text runs clip, which writes the file under FilePathUtil's
 * image temp path and returns its path in the result intent.
 */
package com.velnevik.icolleague2.base;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.velnevik.icolleague2.utils.FilePathUtil;

import java.io.File;
import java.io.FileOutputStream;

/**
 * 头像裁剪：显示选中的图片，点"确定"后截取图片中间的正方形区域保存为新文件，
 * 通过extra "path"把新文件路径返回给调用者
 */
public class ClipImageActivity extends BaseActivity {

	/**
	 * Key of the source path on the way in; the result comes back under a different key, "path".
	 */
	private static final String EXTRA_IMAGE_PATH = "imagePath";
	/** 裁剪后头像的边长(像素) */
	private static final int CLIP_SIZE = 480;
	/** 读入图片时的最大边长，避免大图占用过多内存 */
	private static final int MAX_DECODE_SIZE = 1280;

	private Bitmap mBitmap;

	/**
	 * 打开裁剪界面，结果在onActivityResult(requestCode)中以extra "path"返回
	 */
	public static void startActivity(Activity activity, String imagePath, int requestCode) {
		Intent intent = new Intent(activity, ClipImageActivity.class);
		intent.putExtra(EXTRA_IMAGE_PATH, imagePath);
		activity.startActivityForResult(intent, requestCode);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_clip_image);
		showBackButton();
		setTitle("裁剪头像");
		ImageView imageView = (ImageView) findViewById(R.id.clip_image_iv);
		TextView sureTv = (TextView) findViewById(R.id.header_bar_tv_more);
		sureTv.setVisibility(View.VISIBLE);
		sureTv.setText(R.string.base_label_sure);

		String imagePath = getIntent().getStringExtra(EXTRA_IMAGE_PATH);
		if (!TextUtils.isEmpty(imagePath) && new File(imagePath).exists()) {
			mBitmap = decodeBitmap(imagePath);
		}
		if (mBitmap == null) {
			Toast.makeText(this, R.string.base_toast_save_fail, Toast.LENGTH_SHORT).show();
			finish();
			return;
		}
		imageView.setImageBitmap(mBitmap);
		sureTv.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String path = clip();
				if (TextUtils.isEmpty(path)) {
					Toast.makeText(ClipImageActivity.this, R.string.base_toast_save_fail, Toast.LENGTH_SHORT).show();
				} else {
					Intent data = new Intent();
					data.putExtra("path", path);
					setResult(RESULT_OK, data);
					finish();
				}
			}
		});
	}

	private Bitmap decodeBitmap(String path) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(path, options);
		int sample = 1;
		// The factor doubles until both sides fit. Example: a 4000×3000 photo fails at 1 and at 2
		// (2000 > 1280) and stops at 4, so it decodes to about 1000×750.
		while (options.outWidth / sample > MAX_DECODE_SIZE || options.outHeight / sample > MAX_DECODE_SIZE) {
			sample *= 2;
		}
		options.inJustDecodeBounds = false;
		options.inSampleSize = sample;
		// Returns null for a file BitmapFactory can't decode, and onCreate treats that the same as
		// a missing file.
		return BitmapFactory.decodeFile(path, options);
	}

	/**
	 * 截取中间的正方形并缩放到CLIP_SIZE，保存到图片缓存目录
	 * @return 新文件路径，失败时为null
	 */
	private String clip() {
		// Continuing the example, 1000×750 gives size 750, x 125 and y 0, and the 750 square is
		// then scaled down to 480. A square of 480 or less is saved at its own size and is never
		// enlarged.
		int size = Math.min(mBitmap.getWidth(), mBitmap.getHeight());
		int x = (mBitmap.getWidth() - size) / 2;
		int y = (mBitmap.getHeight() - size) / 2;
		Bitmap square = Bitmap.createBitmap(mBitmap, x, y, size, size);
		Bitmap clipped = size > CLIP_SIZE ? Bitmap.createScaledBitmap(square, CLIP_SIZE, CLIP_SIZE, true) : square;
		// The millisecond time in the name puts each clip in a new file instead of overwriting the
		// last one.
		File file = new File(FilePathUtil.getInstance().getImageTempPath(), "clip_" + System.currentTimeMillis() + ".jpg");
		FileOutputStream out = null;
		try {
			out = new FileOutputStream(file);
			clipped.compress(Bitmap.CompressFormat.JPEG, 90, out);
			out.flush();
			return file.getAbsolutePath();
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		} finally {
			if (out != null) {
				try {
					out.close();
				} catch (Exception e) {
				}
			}
		}
	}
}
