/*
 * Shows one colleague's card. onCreate reads the user id, wires the views and the hidden send
 * button, and then calls loadDetail. loadDetail posts MineContactInfo and parses the reply inside
 * the callback, then moves to the UI thread, where showDetail fills the fields. showDetail is the
 * only place that sets userName, so the send button's click passes whatever name the last reply
 * stored. The progress dialog opened by loadDetail is cancelled in both callbacks and again in
 * onDestroy.
 */
package com.velnevik.icolleague2.cmp.mycontacts.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.velnevik.icolleague2.R;
import com.velnevik.icolleague2.base.BaseActivity;
import com.velnevik.icolleague2.cmp.mycontacts.util.ContactParser;
import com.velnevik.icolleague2.request.MineContactInfo;
import com.velnevik.icolleague2.utils.CacheUtil;
import com.velnevik.icolleague2.utils.DialogUtil;
import com.velnevik.icolleague2.utils.context.ICContext;
import com.velnevik.icolleague2.utils.net.NetWork;
import com.velnevik.icolleague2.utils.net.NetWorkCallback;

import org.json.JSONObject;

import okhttp3.Response;

/**
 * 联系人详情 of the user given in the "userid" extra (head taps, member rows, @-mentions, the
 * user QR code): fetched with MineContactInfo (icolleague-web/syn/userinfo). "发消息" opens the
 * private chat through the message controller; it is hidden on the user's own card.
 */
public class ContactDetailActivity extends BaseActivity {

    public static final String EXTRA_USER_ID = "userid";

    private TextView nameTv;
    private TextView codeTv;
    private TextView deptTv;
    private TextView positionTv;
    private TextView phoneTv;
    private TextView emailTv;
    private Button sendMsgBtn;

    private String userId;
    private String userName;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.mycontacts_activity_detail);
        userId = getIntent().getStringExtra(EXTRA_USER_ID);
        setTitle(getString(R.string.mycontacts_title_detail));
        showBackButton();
        nameTv = (TextView) findViewById(R.id.mycontacts_detail_name_tv);
        codeTv = (TextView) findViewById(R.id.mycontacts_detail_code_tv);
        deptTv = (TextView) findViewById(R.id.mycontacts_detail_dept_tv);
        positionTv = (TextView) findViewById(R.id.mycontacts_detail_position_tv);
        phoneTv = (TextView) findViewById(R.id.mycontacts_detail_phone_tv);
        emailTv = (TextView) findViewById(R.id.mycontacts_detail_email_tv);
        sendMsgBtn = (Button) findViewById(R.id.mycontacts_detail_send_btn);
        // The button stays hidden until showDetail has a name and knows whether this is the user's
        // own card, so it cannot be pressed with a null userName.
        sendMsgBtn.setVisibility(View.GONE);
        sendMsgBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The message controller can be null, and the click then does nothing. showDetail
                // also keeps the button hidden in that case.
                if (ICContext.getInstance().getMessageController() != null) {
                    ICContext.getInstance().getMessageController().sendPrivateChat(userId, userName, ContactDetailActivity.this);
                }
            }
        });
        // This check runs after the views are wired. A null or "" id shows a toast and finishes
        // without sending any request.
        if (TextUtils.isEmpty(userId)) {
            DialogUtil.showToast(this, getString(R.string.base_toast_person_not_exist));
            finish();
            return;
        }
        loadDetail();
    }

    private void loadDetail() {
        DialogUtil.getInstance().showProgressDialog(this);
        NetWork.getInstance().sendRequest(new MineContactInfo(userId), new NetWorkCallback() {
            @Override
            public void success(String responseString, Response response, Object... args) {
                // The reply is parsed before the hop to the UI thread. data is null for a code
                // other than "1000", for a body that is not JSON, or when there is no data object.
                final JSONObject data = ContactParser.getDataObject(responseString);
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // The dialog is cancelled before the isFinishing check, so it never
                        // outlives a screen that the user has already left.
                        DialogUtil.getInstance().cancelProgressDialog();
                        // A reply that arrives after finish() must not fill the views or show a
                        // toast.
                        if (isFinishing()) {
                            return;
                        }
                        if (data == null) {
                            DialogUtil.showToast(ContactDetailActivity.this, getString(R.string.base_toast_person_not_exist));
                            return;
                        }
                        showDetail(data);
                    }
                });
            }

            @Override
            public void fail(int code, String message, Object... args) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        DialogUtil.getInstance().cancelProgressDialog();
                        if (!isFinishing()) {
                            DialogUtil.showToast(ContactDetailActivity.this, getString(R.string.base_toast_request_fail));
                        }
                    }
                });
            }
        });
    }

    private void showDetail(JSONObject data) {
        // This is kept in a field because the send button's click reads it later.
        userName = ContactParser.optString(data, "userName");
        nameTv.setText(emptyToDash(userName));
        codeTv.setText(emptyToDash(ContactParser.optString(data, "userCode")));
        deptTv.setText(emptyToDash(ContactParser.optString(data, "deptName")));
        positionTv.setText(emptyToDash(ContactParser.optString(data, "position")));
        phoneTv.setText(emptyToDash(ContactParser.optString(data, "cellphone")));
        emailTv.setText(emptyToDash(ContactParser.optString(data, "email")));
        // The own-card test compares the requested id with the cached signed-in id. For example,
        // "u1" against "u1" gives true and the button stays GONE.
        boolean isSelf = TextUtils.equals(userId, CacheUtil.getInstance().getUserId());
        // The button is VISIBLE only when all three hold: it is not the user's own card, the name
        // is non-empty, and a message controller exists.
        sendMsgBtn.setVisibility(!isSelf && !TextUtils.isEmpty(userName)
                && ICContext.getInstance().getMessageController() != null ? View.VISIBLE : View.GONE);
    }

    /**
     * A null or "" value shows "-", so an empty field still takes up its line. For example, a
     * missing email shows "-" and "Li" stays "Li".
     */
    private static String emptyToDash(String value) {
        return TextUtils.isEmpty(value) ? "-" : value;
    }

    @Override
    protected void onDestroy() {
        // A request still running when the screen is destroyed would otherwise leave the dialog on
        // screen.
        DialogUtil.getInstance().cancelProgressDialog();
        super.onDestroy();
    }
}
