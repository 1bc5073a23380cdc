/*
 * Shows a bid form for one listing passed in the intent, checks the price the user types, confirms
 * it in one or two dialogs and then posts it to the server. initData reads the listing extra and
 * fills the views that initView found. The button listener rounds and checks the price, works out
 * the total, and opens either the warning dialog (bid more than 50% above the starting price) or
 * the confirm dialog. Confirming calls zhijiechujia, whose callback moves to the UI thread; on a
 * result of "1" it sets isEdit and leaves through onBackPressed, which returns isEdit to the
 * caller as the "reflush" extra.
 */
package com.velnevik.icolleague2.common.activity;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.velnevik.icolleague2.ICApplication;
import com.velnevik.icolleague2.R;
import com.velnevik.icolleague2.bean.HallJjListBean;
import com.velnevik.icolleague2.request.getMonopolyList;
import com.velnevik.icolleague2.utils.DataUtil;
import com.velnevik.icolleague2.utils.DialogUtil;
import com.velnevik.icolleague2.utils.DisplayUtil;
import com.velnevik.icolleague2.utils.net.NetWork;
import com.velnevik.icolleague2.utils.net.NetWorkCallback;

import java.text.DecimalFormat;

import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 经纪业务--批盘详情--报价
 *
 */
public class JJZYBJActivity extends BaseCjActivity {
	private String TAG = JJFxJJActivity.class.getSimpleName();
	private TextView jjtype, dateTv, ppfs, headerBarLeftTv, headerBarTvTitle, pm, tdJian, tdJia, weituoTv, qpjTv,
			zhiJieTv, qpjDw;
	private EditText tdNumber;
	private HallJjListBean.Pplist pplist;
	/**
	 * Parsed once in initData, and 0 when the listing gives an empty string. It serves as the
	 * lower bound for a bid and as the base of the 50% check.
	 */
	private double qpj = 0;// 起拍价
	/**
	 * Set only after the server accepts a bid. onBackPressed returns it so the caller can tell
	 * whether to reload.
	 */
	private boolean isEdit = false;
	/**
	 * Holds only the warning dialog from showTxDialog. Either button sets it back to null so the
	 * next warning builds a new dialog; showSureDialog uses its own local dialog instead.
	 */
	private Dialog progressDialog = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.hall_jjdialog_layout);
		setSwipeBackEnable(false);
		// The order matters: initListener and initData use the view fields that initView assigns,
		// and would hit null views if they ran first.
		initView();
		initListener();
		initData();
	}
	
	/**
	 * Any bpfs other than "1", null included, counts as a total price bid, so the entered price is
	 * used unchanged as the total.
	 */
	private boolean isZjBp;// true 总价报盘  否则单价报盘	
	private void initData(){
		DecimalFormat decimalFormat = new DecimalFormat("#0.00");
		Intent data = getIntent();
		// pplist is used without a null check, so the caller must put a listing under "items".
		pplist = (HallJjListBean.Pplist) data.getSerializableExtra("items");
		// An empty qpj becomes 0; a string that is not a number makes parseDouble throw.
		qpj = TextUtils.isEmpty(pplist.qpj)?0:Double.parseDouble(pplist.qpj);
		pm.setText(pplist.pm+"");
		qpjTv.setText(qpj + "");
		jjtype.setText(data.getStringExtra("jjtypeStr")+"");
		dateTv.setText(data.getStringExtra("datetvStr")+"");
		if(TextUtils.equals(pplist.bpfs, "1")){
			isZjBp = false;// 单价报盘
			ppfs.setText("单价报盘");
			qpjDw.setText("元/"+pplist.jjdw);
		}else{
			isZjBp = true;// 总价报盘
			ppfs.setText("总价报盘");
			qpjDw.setText("元");
		}
		double myprice = TextUtils.isEmpty(pplist.myprice)?0:Double.parseDouble(pplist.myprice);
		if(myprice > 0){// 如果自己出过价了，就显示自己出的价格
			// A previous bid is shown with two decimals, so 123.4 appears as "123.40". The
			// fallback below concatenates the double as it is, so a qpj of 100 shows as "100.0".
			tdNumber.setText(decimalFormat.format(myprice));
		}else{// 没出过价，就用起拍价
			tdNumber.setText(""+qpj);
		}
		// Places the cursor after the prefilled text so typing appends to it.
		tdNumber.setSelection(tdNumber.getText().toString().length());
		
		// 标题显示批盘号
		headerBarTvTitle.setText(pplist.fullPpid);
	}
	
	private void initListener(){
		headerBarLeftTv.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});
		zhiJieTv.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				DecimalFormat decimalFormat1 = new DecimalFormat("#0.00");
				DecimalFormat decimalFormat2 = new DecimalFormat("#0.0");
				// 判断填写的数字是否大于起拍价
				if(TextUtils.isEmpty(tdNumber.getText().toString())){
					DialogUtil.showToast(JJZYBJActivity.this, "加个不能为空");
				}else if(tdNumber.getText().toString().contains(".") && !DataUtil.isNumber(tdNumber.getText().toString())){
					DialogUtil.showToast(JJZYBJActivity.this, "请输入正确的数字");
				}else{
					// The text is parsed, rounded to one decimal with "#0.0", written back to the
					// field and parsed again. The check, the dialogs and the request all use the
					// rounded value, so 123.456 becomes 123.5. DecimalFormat rounds half-even by
					// default, so 0.25 becomes "0.2".
					double price = Double.parseDouble(TextUtils.isEmpty(tdNumber.getText().toString())?"0.0":tdNumber.getText().toString());
					tdNumber.setText(""+decimalFormat2.format(price));
					price = Double.parseDouble(TextUtils.isEmpty(tdNumber.getText().toString())?"0.0":tdNumber.getText().toString());
					if(price < qpj){
						DialogUtil.showToast(JJZYBJActivity.this, "不能小于起拍价");
					}else{
						Double sumprice;// 如果是单价报盘，就计算总价
						if(isZjBp){
							sumprice = price;
						}else{
							// For a unit price bid the total is the price times the listing's zzl
							// value. For example, 12.5 times 100 gives 1250.0, which
							// decimalFormat1 shows as "1250.00".
							sumprice = price*Double.parseDouble(pplist.zzl);
						}
						// The ratio is taken against the starting price, so with qpj 100 a bid
						// of 150 gives exactly 0.5 and skips the warning, while 151 shows it.
						// If both are 0 the ratio is NaN and the plain confirm dialog opens.
						if((price-qpj)/qpj > 0.5){// 高出起拍价50%给提示
							showTxDialog(price+"", decimalFormat1.format(sumprice));
						}else{
							showSureDialog(price+"", decimalFormat1.format(sumprice));
						}
					}
				}
			}
		});
	}
	
	private void initView(){
		headerBarLeftTv = (TextView) findViewById(R.id.header_bar_tv_back);
		headerBarTvTitle = (TextView) findViewById(R.id.header_bar_tv_title);
		headerBarLeftTv.setVisibility(View.VISIBLE);
		headerBarLeftTv.setText("关闭");

		jjtype = (TextView) findViewById(R.id.hall_info_pplist_jjtype);
		dateTv = (TextView) findViewById(R.id.hall_info_pplist_date);
		ppfs = (TextView) findViewById(R.id.hall_info_pplist_ppms);
		pm = (TextView) findViewById(R.id.hall_info_pplist_pm);
		tdJian = (TextView) findViewById(R.id.hall_info_pplist_td_jian);
		tdJian.setVisibility(View.INVISIBLE);// 隐藏减号
		tdNumber = (EditText) findViewById(R.id.hall_info_pplist_td_number);
		tdJia = (TextView) findViewById(R.id.hall_info_pplist_td_jia);
		tdJia.setVisibility(View.INVISIBLE);// 隐藏加号
		weituoTv = (TextView) findViewById(R.id.hall_info_pplist_td_weituo);
		weituoTv.setVisibility(View.GONE);//隐藏 委托
		zhiJieTv = (TextView) findViewById(R.id.hall_info_pplist_td_zhijie);
		qpjTv = (TextView) findViewById(R.id.hall_info_pplist_qpj);
		qpjDw = (TextView) findViewById(R.id.hall_info_pplist_qpj_danwei);
	}

	@Override
	public void onBackPressed() {
		// Always reports RESULT_OK. The caller can tell an accepted bid apart only by the
		// "reflush" boolean.
		Intent intent = new Intent();
		intent.putExtra("reflush", isEdit) ;
		setResult(RESULT_OK, intent);
		finish();// 结束本Activity
		// The transition is set right after finish so that leaving uses these two animations.
		overridePendingTransition(R.anim.welcome_come_in, R.anim.welcome_come_out);
	}
	
	/**
	 * 直接出价
	 */
	private void zhijiechujia() {
		// The progress dialog opened here is cancelled on the failure paths below; on success the
		// activity finishes instead.
		DialogUtil.getInstance().showProgressDialog(this);
		// The price comes from the field text, which the button handler has already rewritten to
		// one decimal, and goes into the query string as it is; mxStr is sent empty.
		String url = ICApplication.HTTPURL + "busi/saveAuction.do?cjType=2&price="
				+ tdNumber.getText().toString() + "&ppid=" + pplist.fullPpid+ "&mxStr=";
		NetWork.getInstance().sendRequest(new getMonopolyList(url), new NetWorkCallback() {
			@Override
			public void success(final String responseString, Response response, Object... args) {
				// The callback hands its work to the UI thread because views, toasts and dialogs
				// must be touched there.
				JJZYBJActivity.this.runOnUiThread(new Runnable() {
					public void run() {
						Log.e(TAG, responseString+"");
						String message;
						try {
							JSONObject jsonObject = new JSONObject(responseString);
							// The "data" field holds a JSON string, so it is parsed a second time
							// to read message and result. A missing key throws JSONException and
							// falls into the catch below.
							message = new JSONObject(jsonObject.getString("data")).getString("message");
							String result = new JSONObject(jsonObject.getString("data")).getString("result");
							// Only a result of "1" counts as success: it marks isEdit and closes
							// the screen with reflush true. Any other result keeps the screen
							// open. In both cases the server message is toasted, or a fixed text
							// when it is empty.
							if (TextUtils.equals("1", result)) {
								isEdit = true;
								onBackPressed();
							} else {
								DialogUtil.getInstance().cancelProgressDialog();
							}
							DialogUtil.showToast(JJZYBJActivity.this, TextUtils.isEmpty(message)?"请求失败":message);

						} catch (JSONException e1) {
							e1.printStackTrace();
							DialogUtil.getInstance().cancelProgressDialog();
							DialogUtil.showToast(JJZYBJActivity.this, "请求失败");
						}
					}
				});
			}
			
			@Override
			public void fail(final int code, String message, Object... args) {
				JJZYBJActivity.this.runOnUiThread(new Runnable() {
					public void run() {
						// A transport failure cancels the progress dialog and shows a fixed text;
						// the code and message passed in are not shown.
						DialogUtil.getInstance().cancelProgressDialog();
						DialogUtil.showToast(JJZYBJActivity.this, "服务异常，请联系平台管理员！客服热线95000");
					}
				});
			}
		});
	}
	
	/**
	 * Warns that the bid is more than 50% above the starting price. Confirming dismisses it and
	 * opens showSureDialog with the same strings. A tap outside or the back key cancels it without
	 * clearing the field, so the next call reuses that dialog and sets new content on it.
	 */
	private void showTxDialog(final String myprice,final String sumprice) {
		if (progressDialog == null) {
			progressDialog = new Dialog(this, R.style.Dialog);
		}
		progressDialog.setCancelable(true);
		progressDialog.setCanceledOnTouchOutside(true);
		progressDialog.show();
		Window w = progressDialog.getWindow();
		w.clearFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
		WindowManager.LayoutParams lp = w.getAttributes();
		w.setGravity(Gravity.CENTER);
		// The width is 80% of the screen width from DisplayUtil, so 1080 px gives 864; the height
		// wraps the content.
		lp.width = (int) (DisplayUtil.getWidthPixel(this) * 0.8);
		lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
		w.setAttributes(lp);
		View view = LayoutInflater.from(this).inflate(R.layout.home_dialog_joinsucces, null);
		progressDialog.setContentView(view);
		ImageView iv = (ImageView) view.findViewById(R.id.dialog_iv);
		TextView tv = (TextView) view.findViewById(R.id.dialog_tips);
		View line = view.findViewById(R.id.dialog_btn_line);
		Button sure = (Button) view.findViewById(R.id.dialog_sure_btn);
		Button cancle = (Button) view.findViewById(R.id.dialog_cancell_btn);
		line.setVisibility(View.VISIBLE);
		cancle.setVisibility(View.VISIBLE);
		tv.setText("您的出价已高出起拍价的50%，确认出价吗？");
		iv.setImageResource(R.drawable.icon_exclaimation);

		sure.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				progressDialog.dismiss();
				progressDialog = null;
				showSureDialog(myprice, sumprice);
			}
		});
		
		cancle.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				progressDialog.dismiss();
				progressDialog = null;
			}
		});
	}
	
	private void showSureDialog(String myprice, String sumprice) {
		// This local dialog shadows the progressDialog field, so the confirm step never changes
		// the warning dialog's state.
		final Dialog progressDialog = new Dialog(this, R.style.Dialog);
		progressDialog.setCancelable(true);
		progressDialog.setCanceledOnTouchOutside(true);
		progressDialog.show();
		Window w = progressDialog.getWindow();
		w.clearFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
		WindowManager.LayoutParams lp = w.getAttributes();
		w.setGravity(Gravity.CENTER);
		lp.width = (int) (DisplayUtil.getWidthPixel(this) * 0.8);
		lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
		w.setAttributes(lp);
		View view = LayoutInflater.from(this).inflate(R.layout.home_dialog_sure_cj, null);
		progressDialog.setContentView(view);

		/* 正式出价或委托出价的布局 */
		TextView myPriceTv = (TextView) view.findViewById(R.id.hall_info_pplist_myprice);
		TextView myPriceDw = (TextView) view.findViewById(R.id.hall_info_pplist_myprice_danwei);
		TextView sumPriceTv = (TextView) view.findViewById(R.id.hall_info_pplist_sumprice);
		// 最底部用来出现关数的布局
		RelativeLayout tdgsViewly = (RelativeLayout) view.findViewById(R.id.hall_info_pplist_tdgs_view);
		// Hidden so the confirm dialog shows only the price and the total.
		tdgsViewly.setVisibility(View.GONE);
		// "1" means unit price bid and "2" means total price bid. A null value is shown as a total
		// price bid; any other value leaves the unit text as the layout sets it.
		switch (pplist.bpfs == null ? "2" : pplist.bpfs) {
		case "1":
			myPriceDw.setText("元/" + pplist.jjdw);
			break;
		case "2":
			myPriceDw.setText("元");
			break;
		default:
			break;
		}
		// myprice is the one-decimal price text, and sumprice is the two-decimal total worked out
		// by the button handler.
		myPriceTv.setText(myprice);
		sumPriceTv.setText(sumprice);

		// 按钮
		Button sure = (Button) view.findViewById(R.id.dialog_sure_btn);
		Button cancle = (Button) view.findViewById(R.id.dialog_cancell_btn);
		cancle.setVisibility(View.VISIBLE);

		sure.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The dialog is dismissed before sending, so it cannot be used to start a second
				// request.
				progressDialog.dismiss();
				zhijiechujia();
			}
		});
		cancle.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				progressDialog.dismiss();
			}
		});
	}
}
