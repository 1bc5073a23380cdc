/*
 * Lets a user score a contract on four rating bars, add an optional remark and submit it, or, in
 * view mode, shows a saved evaluation read-only. The intent supplies the contract number hth and
 * the isLook flag. Each bar's listener writes an integer score into pf1..pf4 and a label into the
 * matching TextView. The confirm button sends a hand-built JSON payload to busi/comment, and on
 * code "1000" the activity finishes with reflush=true, while back returns reflush=false. In view
 * mode the inputs are locked and busi/getComment fills the bars and remark from the response.
 */
package com.velnevik.icolleague2.common.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.google.gson.Gson;
import com.velnevik.icolleague2.ICApplication;
import com.velnevik.icolleague2.R;
import com.velnevik.icolleague2.base.BaseActivity;
import com.velnevik.icolleague2.bean.ContractPjBean;
import com.velnevik.icolleague2.request.getMonopolyList;
import com.velnevik.icolleague2.util.RatingBarView;
import com.velnevik.icolleague2.utils.DialogUtil;
import com.velnevik.icolleague2.utils.net.NetWork;
import com.velnevik.icolleague2.utils.net.NetWorkCallback;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

public class ContractPJJYActivity extends BaseActivity {

	/**
	 * Used only as the log tag for raw server responses.
	 */
	private String TAG = ContractPJJYActivity.class.getSimpleName();

	private TextView headerBarLeftTv;
	private TextView headerBarTvTitle;

	private EditText editText;

	private RatingBarView mRatingBar1;
	private RatingBarView mRatingBar2;
	private RatingBarView mRatingBar3;
	private RatingBarView mRatingBar4;

	private TextView tv1;
	private TextView tv2;
	private TextView tv3;
	private TextView tv4;
	private Button sureBtn;

	/**
	 * Scores for the four criteria, in the order they are sent; 0 means not rated.
	 */
	private int pf1 = 0;
	private int pf2 = 0;
	private int pf3 = 0;
	private int pf4 = 0;
	private String remark = "";
	/**
	 * Contract number from the intent; it keys both the submit payload and the getComment query.
	 */
	private String hth = "";

	/**
	 * Set from the intent in findViews; true means the screen only displays an existing
	 * evaluation.
	 */
	private boolean isLook = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.contract_activity_pjjy_view);

		setSwipeBackEnable(false);

		findViews();
		initListener();
	}

	/**
	 * Returns RESULT_OK with reflush=false so the caller can tell a plain exit from a successful
	 * submit, which returns reflush=true.
	 */
	@Override
	public void onBackPressed() {
		Intent intent = new Intent();
		intent.putExtra("reflush", false);
		setResult(RESULT_OK, intent);
		finish();
	}

	private void initListener() {
		headerBarLeftTv.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				onBackPressed();
			}
		});

		sureBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The remark is read at click time, so text typed after the last rating change is
				// still sent.
				remark = editText.getText().toString() + "";
				// Submission is blocked only while all four scores are 0; for example pf1=0 and
				// pf2=3 passes, and the unrated criteria go out as 0.
				if (pf1 <= 0 && pf2 <= 0 && pf3 <= 0 && pf4 <= 0) {
					DialogUtil.showToast(ContractPJJYActivity.this, "请您至少评分一项");
				} else {
					comment();
				}
			}
		});
	}

	private void findViews() {
		headerBarLeftTv = findViewById(R.id.header_bar_tv_back);
		headerBarTvTitle = findViewById(R.id.header_bar_tv_title);
		headerBarLeftTv.setVisibility(View.VISIBLE);
		headerBarLeftTv.setText("返回");
		headerBarTvTitle.setText("评价");

		editText = findViewById(R.id.pjjy_view_edit);

		tv1 = findViewById(R.id.pjjy_view_jjxxxf_state);
		tv2 = findViewById(R.id.pjjy_view_khgcmy_state);
		tv3 = findViewById(R.id.pjjy_view_thgcmy_state);
		tv4 = findViewById(R.id.pjjy_view_hwzlmy_state);
		sureBtn = findViewById(R.id.pjjy_view_sure_btn);

		mRatingBar1 = findViewById(R.id.star1);
		mRatingBar1.setClickable(true);
		// Each listener truncates the float rating to an int, so 2.5 stars would be stored as 2,
		// and shows the label from getStrState.
		mRatingBar1.setOnRatingChangeListener(new RatingBarView.OnRatingChangeListener() {
			@Override
			public void onRatingChange(float ratingCount) {
				pf1 = (int) ratingCount;
				tv1.setText(getStrState(ratingCount));
			}
		});

		mRatingBar2 = findViewById(R.id.star2);
		mRatingBar2.setClickable(true);
		mRatingBar2.setOnRatingChangeListener(new RatingBarView.OnRatingChangeListener() {
			@Override
			public void onRatingChange(float ratingCount) {
				pf2 = (int) ratingCount;
				tv2.setText(getStrState(ratingCount));
			}
		});

		mRatingBar3 = findViewById(R.id.star3);
		mRatingBar3.setClickable(true);
		mRatingBar3.setOnRatingChangeListener(new RatingBarView.OnRatingChangeListener() {
			@Override
			public void onRatingChange(float ratingCount) {
				pf3 = (int) ratingCount;
				tv3.setText(getStrState(ratingCount));
			}
		});

		mRatingBar4 = findViewById(R.id.star4);
		mRatingBar4.setClickable(true);
		mRatingBar4.setOnRatingChangeListener(new RatingBarView.OnRatingChangeListener() {
			@Override
			public void onRatingChange(float ratingCount) {
				pf4 = (int) ratingCount;
				tv4.setText(getStrState(ratingCount));
			}
		});

		// hth must be read before getComment below, because that request builds its URL from it.
		hth = getIntent().getStringExtra("hth");

		isLook = getIntent().getBooleanExtra("isLook", false);
		// Inputs are locked first, then the saved evaluation is fetched to fill them.
		if (isLook) {
			NoStar();
			getComment();
		}

	}

	/**
	 * Matches on the float's string form: 3.0f becomes "3.0" and gets its label, while a
	 * fractional value such as 2.5f, or 0.0f, matches no case and returns an empty string.
	 */
	private String getStrState(float ratingCount) {
		String str = "";
		switch (ratingCount + "") {
			case "1.0":
				str = "很不满意";
				break;
			case "2.0":
				str = "不满意";
				break;
			case "3.0":
				str = "一般";
				break;
			case "4.0":
				str = "满意";
				break;
			case "5.0":
				str = "很满意";
				break;
		}
		return str;
	}

	private void comment() {
		DialogUtil.getInstance().showProgressDialog(this);
		String data = "";
		// The JSON text is assembled by hand: remark goes through JSONObject.quote so quotes and
		// newlines are escaped, scores are inserted as bare numbers, and hth sits between literal
		// quotes. The whole string is URL-encoded as UTF-8 because it travels as the data query
		// parameter.
		try {
			data = URLEncoder.encode("{\"remark\":" + JSONObject.quote(remark) + "," +
					"\"countScoreUser\":[{\"pfType\":\"货物与竞价信息相符\",\"pf\":" + pf1 + "}," +
					"{\"pfType\":\"看货过程满意度\",\"pf\":" + pf2 + "}," +
					"{\"pfType\":\"提货过程满意度\",\"pf\":" + pf3 + "}," +
					"{\"pfType\":\"货物质量满意度\",\"pf\":" + pf4 + "}]," +
					"\"hth\":\"" + hth + "\"}", "UTF-8");
		} catch (UnsupportedEncodingException e) {
			// If encoding throws, data stays empty and the request is still sent with an empty
			// data parameter.
			e.printStackTrace();
		}
		String url = ICApplication.HTTPURL + "busi/comment?data=" + data;
		getMonopolyList request = new getMonopolyList(url);
		NetWork.getInstance().sendRequest(request, new NetWorkCallback() {
			@Override
			public void success(final String responseString, Response response, Object... args) {
				// Results are posted to the UI thread before the dialog is dismissed or any view
				// is touched.
				ContractPJJYActivity.this.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						DialogUtil.getInstance().cancelProgressDialog();
						Log.e(TAG, responseString + "");
						try {
							JSONObject jsonObject = new JSONObject(responseString);
							String code = jsonObject.getString("code");
							String message = jsonObject.getString("message");
							// Only code "1000" counts as success; any other code shows the server
							// message, or a generic failure text when the message is empty.
							if (!TextUtils.isEmpty(code) && TextUtils.equals(code, "1000")) {
								Intent intent = new Intent();
								intent.putExtra("reflush", true);
								ContractPJJYActivity.this.setResult(RESULT_OK, intent);
								ContractPJJYActivity.this.finish();
							} else {
								DialogUtil.showToast(ContractPJJYActivity.this, TextUtils.isEmpty(message) ? "请求失败" : message);
							}
						} catch (JSONException e) {
							// A body that is not JSON, or lacks the code or message key, lands
							// here and shows the generic failure text.
							e.printStackTrace();
							DialogUtil.showToast(ContractPJJYActivity.this, "请求失败");
						}
					}
				});
			}

			@Override
			public void fail(final int code, final String message, Object... args) {
				ContractPJJYActivity.this.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						DialogUtil.getInstance().cancelProgressDialog();
						// Transport failures show the numeric code and the message joined by an
						// equals sign.
						DialogUtil.showToast(ContractPJJYActivity.this, code + "=" + message);
					}
				});
			}
		});
	}

	/**
	 * Fetches the saved evaluation for hth, parses it with Gson into ContractPjBean and, on code
	 * "1000", passes it to initStar.
	 */
	private void getComment() {
		DialogUtil.getInstance().showProgressDialog(this);
		String url = ICApplication.HTTPURL + "busi/getComment?hth=" + hth;
		getMonopolyList request = new getMonopolyList(url);
		NetWork.getInstance().sendRequest(request, new NetWorkCallback() {
			@Override
			public void success(final String responseString, Response response, Object... args) {
				ContractPJJYActivity.this.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						DialogUtil.getInstance().cancelProgressDialog();
						Log.e(TAG, responseString + "");
						Gson gson = new Gson();
						ContractPjBean pjBean = gson.fromJson(responseString, ContractPjBean.class);
						if (!TextUtils.isEmpty(pjBean.code) && TextUtils.equals(pjBean.code, "1000")) {
							initStar(pjBean);
						} else {
							DialogUtil.showToast(ContractPJJYActivity.this, TextUtils.isEmpty(pjBean.message) ? "请求失败" : pjBean.message);
						}
					}
				});
			}

			@Override
			public void fail(final int code, final String message, Object... args) {
				ContractPJJYActivity.this.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						DialogUtil.getInstance().cancelProgressDialog();
						DialogUtil.showToast(ContractPJJYActivity.this, code + "=" + message);
					}
				});
			}
		});
	}

	/**
	 * Sets the bars non-clickable, makes the remark field unfocusable so it cannot be typed into,
	 * and removes the submit button from the layout.
	 */
	private void NoStar() {
		mRatingBar1.setClickable(false);
		mRatingBar2.setClickable(false);
		mRatingBar3.setClickable(false);
		mRatingBar4.setClickable(false);
		editText.setFocusable(false);
		editText.setFocusableInTouchMode(false);
		sureBtn.setVisibility(View.GONE);
	}

	private void initStar(ContractPjBean pjBean) {
		// The last four entries of the list fill the four rating bars in order.
		if (pjBean.data.list != null && pjBean.data.list.size() > 0) {
			// With six entries, bars one to four take indices 2, 3, 4 and 5; with two entries only
			// bars three and four are set, from indices 0 and 1, and bars one and two keep their
			// initial state.
			if (pjBean.data.list.size() >= 4) {
				mRatingBar1.setStar(pjBean.data.list.get(pjBean.data.list.size() - 4).pf);
			}
			if (pjBean.data.list.size() >= 3) {
				mRatingBar2.setStar(pjBean.data.list.get(pjBean.data.list.size() - 3).pf);
			}
			if (pjBean.data.list.size() >= 2) {
				mRatingBar3.setStar(pjBean.data.list.get(pjBean.data.list.size() - 2).pf);
			}
			if (pjBean.data.list.size() >= 1) {
				mRatingBar4.setStar(pjBean.data.list.get(pjBean.data.list.size() - 1).pf);
			}
		}
		// The remark is filled only when scoreUser exists and its remark is non-empty; otherwise
		// the field keeps its layout content.
		if (pjBean.data.scoreUser != null && !TextUtils.isEmpty(pjBean.data.scoreUser.remark)) {
			editText.setText(pjBean.data.scoreUser.remark + "");
		}

	}

}
