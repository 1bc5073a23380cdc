/*
 * Lets the user view and edit the app's server addresses, ports, keys and encryption flags, kept
 * in the ServerConfig singleton and in a server.xml file in the app's files directory. setData
 * fills the fields from ServerConfig, and save writes them back as XML, encrypted or not depending
 * on AppManagerUtil. saveDataToFile then reloads ServerConfig from that file. Reset reloads the
 * bundled asset and saves it over the user file. The reStart flag links a save or reset to
 * onBackPressed, which clears the local databases and restarts the message service.
 */
package com.velnevik.icolleague2.base;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Xml;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.velnevik.icolleague2.utils.AppManagerUtil;
import com.velnevik.icolleague2.utils.FileUtil;
import com.velnevik.icolleague2.utils.JQEncrypt;
import com.velnevik.icolleague2.utils.context.ICContext;
import com.velnevik.icolleague2.utils.initdata.ConfigServerUtil;
import com.velnevik.icolleague2.utils.initdata.ServerConfig;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

import org.xmlpull.v1.XmlSerializer;

public class ICServerSetAcitvity extends BaseActivity {
	private TextView title;
	private TextView back;
	private TextView more;
	private EditText imServerET, imPortET, resPortET;// IM服务器
	private EditText cdHostET, cdPortET;// 云盘
	private EditText xiaoyuHostET, xiaoyuPortET;// 小鱼
	private EditText xmasServerET,xmasPortET,xmasKeyCodeET;
	private EditText icmailServerET,icmailPortET,icmailKeyCodeET;
	private Button saveBtn;
	/**
	 * Set after a successful save and after every reset; onBackPressed clears data and reconnects
	 * only when it is true.
	 */
	private boolean reStart = false;
	private LinearLayout mXmasLayout;
	/**
	 * Each box mirrors a stored "true"/"false" string that save writes back.
	 */
	private CheckBox xmasEncryParamsCB,icmailEncryParamsCB;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_server_set);
		findView();
	}

	private void findView() {
		title = (TextView) findViewById(R.id.header_bar_tv_title);
		back = (TextView) findViewById(R.id.header_bar_tv_back);
		more = (TextView) findViewById(R.id.header_bar_tv_more);
		back.setVisibility(View.VISIBLE);
		more.setVisibility(View.VISIBLE);
		title.setText(R.string.init_title_set_server_address);
		// The header's extra button becomes the reset action.
		more.setText(R.string.base_label_reset);

		imServerET = (EditText) findViewById(R.id.login_set_im_server);
		imPortET = (EditText) findViewById(R.id.login_set_im_port);
		resPortET = (EditText) findViewById(R.id.login_set_res_port);
		cdHostET = (EditText) findViewById(R.id.login_set_cd_server);
		cdPortET = (EditText) findViewById(R.id.login_set_cd_port);
		xiaoyuHostET = (EditText) findViewById(R.id.login_set_xiaoyu_server);
		xiaoyuPortET = (EditText) findViewById(R.id.login_set_xiaoyu_port);
		xmasServerET = (EditText) findViewById(R.id.login_set_h5_server);
		xmasKeyCodeET = (EditText) findViewById(R.id.login_set_xmas_keycode);
		xmasPortET = (EditText) findViewById(R.id.login_set_h5_port);
		xmasEncryParamsCB = (CheckBox) findViewById(R.id.encry_params_cb);
		icmailServerET = (EditText) findViewById(R.id.login_set_icmail_server);
		icmailKeyCodeET = (EditText) findViewById(R.id.login_set_icmail_keycode);
		icmailPortET = (EditText) findViewById(R.id.login_set_icmail_port);
		icmailEncryParamsCB = (CheckBox) findViewById(R.id.icmail_encry_params_cb);
	    // Runs before the listeners are attached, so the fields already show the current
	    // ServerConfig values when the screen appears.
	    setData();
		saveBtn = (Button) findViewById(R.id.save_btn);
		back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				ICServerSetAcitvity.this.onBackPressed();
			}
		});
		saveBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				saveDataToFile();
			}
		});
		more.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Order matters: ServerConfig is rebuilt from the bundled asset, the fields are
				// refreshed from it, and saving then writes those same values to the user file.
				resetServerConfig(ICServerSetAcitvity.this);
				setData();
				saveDataToFile();
				// Set even when the save step fails, so leaving the screen still clears data after
				// a reset.
				reStart = true;
			}
		});

		mXmasLayout = (LinearLayout) findViewById(R.id.layout);
		// 连续点击三次后显示隐藏的配置区域
		findViewById(R.id.otherLayout).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// Each tap while the area is hidden adds one to the shared counter and starts a
				// thread that takes it away three seconds later; for example, taps at 0s, 1s and
				// 2s reach 3 and reveal the area, while taps at 0s and 4s only reach 1.
				if (mXmasLayout.getVisibility() != View.VISIBLE) {
					HideClick.sRecentTapCount ++;
					new HideClick().start();
				}
				if (HideClick.sRecentTapCount >= 3) {
					mXmasLayout.setVisibility(View.VISIBLE);
				}
			}
		});
	}

	private void saveDataToFile() {
		try {
			if (save(ICServerSetAcitvity.this)) {
				reStart = true;
				// Reloads ServerConfig from the file just written, so later code sees the new
				// values.
				saveServerConfig(ICServerSetAcitvity.this);
				Toast.makeText(ICServerSetAcitvity.this,
						R.string.base_toast_save_success, Toast.LENGTH_SHORT)
						.show();
				// Closes the app store controller's database only when one exists.
				if (!ICContext.getInstance().isAppStoreControllerEmpty()) {
					// 关闭数据库
					ICContext.getInstance().getAppStoreController()
							.closeDB();
				}
			} else {
				Toast.makeText(ICServerSetAcitvity.this,
						R.string.base_toast_set_right_address, Toast.LENGTH_SHORT)
						.show();
			}
		} catch (IOException e) {
			Toast.makeText(ICServerSetAcitvity.this,
					R.string.base_toast_save_fail, Toast.LENGTH_SHORT).show();
			e.printStackTrace();
		}
	}

	private void setData() {
		// Address fields show scheme, "://" and host joined; save splits them apart again.
		imServerET.setText(ServerConfig.getInstance().netType + "://" + ServerConfig.getInstance().imServer);
		imPortET.setText(ServerConfig.getInstance().imPort);
		resPortET.setText(ServerConfig.getInstance().httpPort);
		// The cloud disk and xiaoyu fields are filled only when a scheme is stored; otherwise they
		// keep whatever the layout supplies.
		if (!TextUtils.isEmpty(ServerConfig.getInstance().cloudDiskNetType)) {
			cdHostET.setText(ServerConfig.getInstance().cloudDiskNetType + "://" + ServerConfig.getInstance().cloudDiskHost);
			cdPortET.setText(ServerConfig.getInstance().cloudDiskPort);
		}
		if (!TextUtils.isEmpty(ServerConfig.getInstance().xiaoyuNetType)) {
			xiaoyuHostET.setText(ServerConfig.getInstance().xiaoyuNetType + "://" + ServerConfig.getInstance().xiaoyuHost);
			xiaoyuPortET.setText(ServerConfig.getInstance().xiaoyuPort);
		}
		xmasServerET.setText(ServerConfig.getInstance().xmasNetType + "://" + ServerConfig.getInstance().xmasHost);
		xmasPortET.setText(ServerConfig.getInstance().xmasPort);
		xmasKeyCodeET.setText(ServerConfig.getInstance().xmasKey);
		// The box is checked only for the exact string "true"; TextUtils.equals also accepts a
		// null stored value.
		if (TextUtils.equals(ServerConfig.getInstance().encryptdata, "true")){
			xmasEncryParamsCB.setChecked(true);
		} else {
			xmasEncryParamsCB.setChecked(false);
		}
		icmailServerET.setText(ServerConfig.getInstance().icmailNetType + "://" + ServerConfig.getInstance().icmailHost);
		icmailPortET.setText(ServerConfig.getInstance().icmailPort);
		icmailKeyCodeET.setText(ServerConfig.getInstance().icmailKey);
		if (TextUtils.equals(ServerConfig.getInstance().icmailEncryptdata,"true")) {
			icmailEncryParamsCB.setChecked(true);
		} else {
			icmailEncryParamsCB.setChecked(false);
		}
	}

	/**
	 * Rebuilds ServerConfig from the bundled asset, decrypting it when AppManagerUtil reports
	 * encrypted init files; on IOException the error is printed and ServerConfig is not rebuilt.
	 */
	private void resetServerConfig(Context context) {
		try {
			InputStream is = context.getResources().getAssets()
					.open("server.xml");
			ConfigServerUtil.getInst().buildConfig(is,
					AppManagerUtil.isICInitFileEncript(context));
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Prefers the user's server.xml in the files directory and falls back to the bundled asset
	 * when it does not exist.
	 */
	private void saveServerConfig(Context context) {
		try {
			File f = new File(context.getFilesDir(), "server.xml");
			InputStream is = null;
			if (f.exists()) {
				is = new FileInputStream(f);
			} else {
				is = context.getResources().getAssets().open("server.xml");
			}
			ConfigServerUtil.getInst().buildConfig(is,
					AppManagerUtil.isICInitFileEncript(context));
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Returns false without touching any file when the IM address has no scheme; otherwise writes
	 * every field and returns true, and write errors propagate as IOException.
	 */
	public boolean save(Context context) throws IllegalArgumentException,
			IllegalStateException, IOException {
		// 处理IM服务器地址
		String url = imServerET.getText().toString();
		String net_type = "";
		if (url.startsWith("https://")) {
			net_type = "https";
		} else if (url.startsWith("http://")) {
			net_type = "http";
		} else {
			return false;
		}

		// replace removes every occurrence of the prefix, not only the leading one.
		String im_ip = url.replace(net_type + "://", "");

		// 处理xmas服务器地址
		String xmasUrl = xmasServerET.getText().toString();
		String xmas_net_type = "";
		// Optional scheme: with no prefix the type stays "", and replacing "://" strips any such
		// text, so "host" keeps host "host" with an empty type.
		if (xmasUrl.startsWith("https://")) {
			xmas_net_type = "https";
		} else if (xmasUrl.startsWith("http://")) {
			xmas_net_type = "http";
		}
		String xmas_ip = xmasUrl.replace(xmas_net_type + "://", "");

		// 处理云盘服务器地址
		String cdUrl = cdHostET.getText().toString();
		String cd_net_type = "";
		if (cdUrl.startsWith("https://")) {
			cd_net_type = "https";
		} else if (cdUrl.startsWith("http://")) {
			cd_net_type = "http";
		}
		String cd_ip = cdUrl.replace(cd_net_type + "://", "");
		
		// 处理小鱼服务器地址
		String xiaoyuUrl = xiaoyuHostET.getText().toString();
		String xiaoyu_net_type = "";
		if (xiaoyuUrl.startsWith("https://")) {
			xiaoyu_net_type = "https";
		} else if (xiaoyuUrl.startsWith("http://")) {
			xiaoyu_net_type = "http";
		}
		String xiaoyu_ip = xiaoyuUrl.replace(xiaoyu_net_type + "://", "");


		// Writes to a temporary server_2.xml first and only afterwards moves or encrypts it into
		// server.xml.
		File xmlFile = new File(context.getFilesDir(), "server_2.xml");
		// Opening the stream truncates any existing temporary file.
		FileOutputStream outStream = new FileOutputStream(xmlFile);
		try {
		XmlSerializer serializer = Xml.newSerializer();
		serializer.setOutput(outStream, "UTF-8");
		serializer.startDocument("UTF-8", true);
		serializer.startTag(null, "config");

		serializer.startTag(null, "net-type");
		serializer.text(net_type);
		serializer.endTag(null, "net-type");

		serializer.startTag(null, "im-server");
		if (TextUtils.isEmpty(im_ip)) {
			serializer.text((ServerConfig.getInstance().imServer == null) ? ""
					: ServerConfig.getInstance().imServer);
		} else {
			serializer.text(im_ip);
		}
		serializer.endTag(null, "im-server");

		serializer.startTag(null, "im-port");
		if (TextUtils.isEmpty(imPortET.getText().toString())) {
			serializer.text((ServerConfig.getInstance().imPort == null) ? ""
					: ServerConfig.getInstance().imPort);
		} else {
			serializer.text(imPortET.getText().toString());
		}
		serializer.endTag(null, "im-port");

		serializer.startTag(null, "http-port");
		if (TextUtils.isEmpty(resPortET.getText().toString())) {
			serializer
					.text((ServerConfig.getInstance().httpPort == null) ? ""
							: ServerConfig.getInstance().httpPort);
		} else {
			serializer.text(resPortET.getText().toString());
		}
		serializer.endTag(null, "http-port");

		// Cloud disk and xiaoyu values are written exactly as entered, with no fallback, so empty
		// fields produce empty elements.
		serializer.startTag(null, "cloud-disk-net-type");
		serializer.text(cd_net_type);
		serializer.endTag(null, "cloud-disk-net-type");

		serializer.startTag(null, "cloud-disk-host");
		serializer.text(cd_ip);
		serializer.endTag(null, "cloud-disk-host");

		serializer.startTag(null, "cloud-disk-port");
		serializer.text(cdPortET.getText().toString());
		serializer.endTag(null, "cloud-disk-port");
			
		serializer.startTag(null, "xiaoyu-net-type");
		serializer.text(xiaoyu_net_type);
		serializer.endTag(null, "xiaoyu-net-type");

		serializer.startTag(null, "xiaoyu-host");
		serializer.text(xiaoyu_ip);
		serializer.endTag(null, "xiaoyu-host");

		serializer.startTag(null, "xiaoyu-port");
		serializer.text(xiaoyuPortET.getText().toString());
		serializer.endTag(null, "xiaoyu-port");
		
		serializer.startTag(null, "xmas-net-type");
		serializer.text(xmas_net_type);
		serializer.endTag(null, "xmas-net-type");

		serializer.startTag(null, "xmas-host");
		if (TextUtils.isEmpty(xmasServerET.getText().toString())) {
			serializer.text((ServerConfig.getInstance().xmasHost == null) ? ""
					: ServerConfig.getInstance().xmasHost);
		} else {
			serializer.text(xmas_ip);
		}
		serializer.endTag(null, "xmas-host");
		
		serializer.startTag(null, "xmas-port");
		if (TextUtils.isEmpty(xmasPortET.getText().toString())) {
			serializer.text((ServerConfig.getInstance().xmasPort == null) ? ""
					: ServerConfig.getInstance().xmasPort);
		} else {
			serializer.text(xmasPortET.getText().toString());
		}
		serializer.endTag(null, "xmas-port");

		// Written as the literal strings that setData compares against.
		serializer.startTag(null, "xmas-encryptdata");
		if (xmasEncryParamsCB.isChecked()) {
			serializer.text("true");
		} else {
			serializer.text("false");
		}
		serializer.endTag(null, "xmas-encryptdata");

		serializer.startTag(null, "xmas-keycode");
		if (TextUtils.isEmpty(xmasKeyCodeET.getText().toString())) {
			serializer.text((ServerConfig.getInstance().xmasKey == null) ? ""
					: ServerConfig.getInstance().xmasKey);
		} else {
			serializer.text(xmasKeyCodeET.getText().toString());
		}
		serializer.endTag(null, "xmas-keycode");

		// Parsed here, but the element order in the file follows the serializer calls alone.
		String icmailUrl = icmailServerET.getText().toString();
		String icmail_net_type = "";
		if (icmailUrl.startsWith("https://")) {
			icmail_net_type = "https";
		} else if (icmailUrl.startsWith("http://")) {
			icmail_net_type = "http";
		}
		String icmail_ip = icmailUrl.replace(icmail_net_type + "://", "");

		serializer.startTag(null, "icmail-net-type");
		serializer.text(icmail_net_type);
		serializer.endTag(null, "icmail-net-type");

		serializer.startTag(null, "icmail-host");
		if (TextUtils.isEmpty(icmailServerET.getText().toString())) {
			serializer.text((ServerConfig.getInstance().icmailHost == null) ? ""
					: ServerConfig.getInstance().icmailHost);
		} else {
			serializer.text(icmail_ip);
		}
		serializer.endTag(null, "icmail-host");

		serializer.startTag(null, "icmail-port");
		if (TextUtils.isEmpty(icmailPortET.getText().toString())) {
			serializer.text((ServerConfig.getInstance().icmailPort == null) ? ""
					: ServerConfig.getInstance().icmailPort);
		} else {
			serializer.text(icmailPortET.getText().toString());
		}
		serializer.endTag(null, "icmail-port");

		serializer.startTag(null,"icmail-encryptdata");
		if (icmailEncryParamsCB.isChecked()) {
			serializer.text("true");
		} else {
			serializer.text("false");
		}
		serializer.endTag(null,"icmail-encryptdata");

		serializer.startTag(null,"icmail-keycode");
		if (TextUtils.isEmpty(icmailKeyCodeET.getText().toString())) {
			serializer.text((ServerConfig.getInstance().icmailKey == null) ? ""
					: ServerConfig.getInstance().icmailKey);
		} else {
			serializer.text(icmailKeyCodeET.getText().toString());
		}
		serializer.endTag(null,"icmail-keycode");

		// The SSL name and login method have no fields on this screen; they are copied from
		// ServerConfig so rewriting the file keeps them.
		serializer.startTag(null, "https-ssl");
		if (!TextUtils.isEmpty(ServerConfig.getInstance().httpsSSLName)) {
			serializer.text(ServerConfig.getInstance().httpsSSLName);
		} else{
			serializer.text("");
		}
		serializer.endTag(null, "https-ssl");

		serializer.startTag(null, "loginInMethod");
		if (!TextUtils.isEmpty(ServerConfig.getInstance().loginMethod)) {
			serializer.text(ServerConfig.getInstance().loginMethod);
		} else{
			serializer.text("");
		}
		serializer.endTag(null, "loginInMethod");

		serializer.endTag(null, "config");

		serializer.endDocument();

		// The stream is flushed after the document ends and closed in finally, even when the
		// serializer throws; the exception still reaches the caller.
		outStream.flush();
		} finally {
			outStream.close();
		}

		// With encrypted init files, JQEncrypt writes an encrypted copy to server.xml and the
		// temporary file is then deleted. Otherwise the file is renamed into place, and delete
		// then finds nothing left at the old path.
		if (AppManagerUtil.isICInitFileEncript(context)) {
			JQEncrypt.encriptFile(xmlFile.getAbsolutePath(), context.getFilesDir() + "/server.xml");
		} else {
			xmlFile.renameTo(new File(context.getFilesDir(), "server.xml"));
		}
		xmlFile.delete();
		return true;
	}

	/**
	 * Counts recent taps. Each tap adds one; its thread sleeps three seconds, then takes one away, so
	 * sRecentTapCount is the number of taps in roughly the last three seconds.
	 */
	static class HideClick extends Thread {
		/**
		 * Static and shared by the click handler and every pending HideClick thread.
		 */
		public volatile static int sRecentTapCount = 0;
		@Override
		public void run() {
			try {
				sleep(3000);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
			// Keeps the count from dropping below zero.
			if (sRecentTapCount > 0) {
				sRecentTapCount --;
			}
			super.run();
		}
	}

	@Override
	public void onBackPressed() {
		// When settings changed, the databases directory is deleted; if a message controller
		// exists, it is disconnected and its service started again before the screen closes.
		if (reStart) {
			//清空数据库
			FileUtil.deleteFiles(getApplicationInfo().dataDir
					+ "/databases");
			if (ICContext.getInstance().getMessageController() != null) {
				//断开消息连接
				ICContext.getInstance().getMessageController().disConnection();
				//重新启动IM 服务
				ICContext.getInstance().getMessageController().startMessageManagerServic(this);
			}
		}
		super.onBackPressed();
	}
}
