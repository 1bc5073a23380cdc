/*
 * Enrolls or checks a fingerprint with an AES key held in the Android keystore, driven by the
 * "mIsFirstTime" argument. initCipher either generates a new key that requires user authentication
 * and prepares an encrypting cipher, or loads that key with the stored IV for decryption. It wraps
 * the cipher in a CryptoObject. FingerprintUiHelper listens with that object between onResume and
 * onPause and reports back through onAuthenticated, onError and onAuthenticatedFail. Enrollment
 * encrypts the user name and stores the result and IV. A successful check switches this screen
 * into enrollment mode, and three errors send the user to login.
 */
package com.velnevik.icolleague2.icinit.fragment;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.hardware.fingerprint.FingerprintManager;
import android.os.Build;
import android.os.Bundle;
import android.security.keystore.KeyGenParameterSpec;
import android.security.keystore.KeyProperties;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.Base64;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.velnevik.icolleague2.base.BaseFragment;
import com.velnevik.icolleague2.icinit.R;
import com.velnevik.icolleague2.icinit.util.ICLockManager;
import com.velnevik.icolleague2.util.FingerprintUiHelper;
import com.velnevik.icolleague2.utils.CacheUtil;
import com.velnevik.icolleague2.utils.PackageUtils;
import com.velnevik.icolleague2.utils.initdata.ParseXmlFile;
import com.velnevik.icolleague2.utils.initdata.PinConfigBean;
import com.velnevik.icolleague2.view.CustomDialog;
import com.velnevik.ui.pattern.LockCache;

import java.io.IOException;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.UnrecoverableKeyException;
import java.security.cert.CertificateException;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.KeyGenerator;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.SecretKey;
import javax.crypto.spec.IvParameterSpec;

/**
 * 指纹设置页面
 */
@TargetApi(Build.VERSION_CODES.M)
public class LockFingerprintBaseSetFargment extends BaseFragment implements FingerprintUiHelper.Callback{

    /**
     * Supplied by the host through setCallBack; every use is null-checked.
     */
    private LockCallback callBack;

    /**
     * Alias shared by both branches of initCipher, so decryption finds the key that enrollment
     * generated.
     */
    private static final String KEY_NAME = "Passbook_KEY";
    /**
     * Null when initCipher failed, in which case onResume and onAuthenticated do not start
     * listening.
     */
    private FingerprintManager.CryptoObject mCryptoObject;
    /**
     * The same cipher wrapped in mCryptoObject; its IV is read after enrollment so decryption can
     * reuse it.
     */
    private Cipher mCipher;
    FingerprintUiHelper mFingerprintUiHelper;
    private boolean mIsFirstTime;
    private TextView mPromptView;
    /**
     * Remaining attempts during verification. Errors take it from 3 to 2 and from 2 to 1, and the
     * next error at 1 gives up, so three errors in all.
     */
    private int mUnlockCount = 3;
    private TextView versionTv;
    private LinearLayout bottomLayout;
    private TextView mAreaView;
    private ImageView  mIconView;

    public void setCallBack(LockCallback callBack) {
        this.callBack = callBack;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater,container, savedInstanceState);

        View view = inflater.inflate(R.layout.fragment_lock_fingerprint_base_set, container, false);
        versionTv = (TextView)view.findViewById(R.id.curr_version);
        versionTv.setText("V"+ PackageUtils.getVersionName(getActivity()));
        bottomLayout = (LinearLayout)view.findViewById(R.id.set_password_bottom_layout);
        mPromptView = (TextView) view.findViewById(R.id.setting_check_pin_tv_prompt);
        mAreaView = (TextView) view.findViewById(R.id.fp_area);
        mIconView = (ImageView) view.findViewById(R.id.fp_icon);
        // getArguments() must not be null; a missing key reads as false and selects verification.
        mIsFirstTime = getArguments().getBoolean("mIsFirstTime");
        if (mIsFirstTime) {
            mPromptView.setText(R.string.fp_ask);
            bottomLayout.setVisibility(View.VISIBLE);
        } else {
            mPromptView.setText(R.string.init_label_only_fingerprint_can_continue_to_use);
            bottomLayout.setVisibility(View.GONE);
        }

        Button changePwdbtn = (Button) view.findViewById(R.id.setting_change_pwd_type);
        changePwdbtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ICLockManager.getInstance().showChangeLockTypeDialog(getActivity(), callBack);
            }
        });

        Button resetBtn = (Button)view.findViewById(R.id.setting_reset);

        // If the color cannot be parsed, the button text override and hiding the reset button are
        // both skipped.
        try {
            if (!TextUtils.isEmpty(CacheUtil.getInstance().getAppData("pin-text-color"))) {
                int color = Color.parseColor(CacheUtil.getInstance().getAppData("pin-text-color"));
                changePwdbtn.setTextColor(color);
                resetBtn.setTextColor(color);
            }
            ParseXmlFile parseXmlFile = new ParseXmlFile();
            PinConfigBean bean = parseXmlFile.parsePinConfigBeanXml(getActivity());
            if (!TextUtils.isEmpty(bean.settingLockRightText)) {
                changePwdbtn.setText(bean.settingLockRightText);
            }
            resetBtn.setVisibility(View.GONE);
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Enrollment builds an encrypting cipher, verification a decrypting one.
        initCipher(mIsFirstTime?Cipher.ENCRYPT_MODE:Cipher.DECRYPT_MODE);

        // The FingerprintManager service exists only from API 23, which the class annotation
        // targets.
        FingerprintManager fpManager = (FingerprintManager)getContext().getSystemService(Context.FINGERPRINT_SERVICE);

        // The helper gets the icon and text views to show progress, and this fragment as the
        // receiver of its results.
        mFingerprintUiHelper = FingerprintUiHelper.build(fpManager,mIconView,mAreaView, this);

        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Listens only when initCipher succeeded; listening is stopped again in onPause.
        if (mCryptoObject != null) {
            mFingerprintUiHelper.startListening(mCryptoObject);
        }
    }
    @Override
    public void onPause() {
        super.onPause();
        mFingerprintUiHelper.stopListening();
    }

    @Override
    public void onAuthenticated() {
        try {
            // The key requires user authentication, so doFinal works only on the cipher from the
            // authenticated CryptoObject. The Base64 ciphertext of the user name is stored. The IV
            // is stored too because CBC decryption in initCipher needs the same IV.
            if (mIsFirstTime) {
                CacheUtil.getInstance().setFingerprintData(Base64.encodeToString(
                        mCryptoObject.getCipher().doFinal
                                (CacheUtil.getInstance().getUserName().getBytes()), Base64.DEFAULT));
                CacheUtil.getInstance().setFingerprintIV(Base64.encodeToString(mCipher.getIV(), Base64.DEFAULT));
                // The stored fingerprint data becomes the lock password for the current user id,
                // and the pin is marked open before going home.
                LockCache.savePassword(getActivity(),CacheUtil.getInstance().getUserId(),CacheUtil.getInstance().getFingerprintData());
                LockCache.setIsClosePin(getActivity(),CacheUtil.getInstance().getUserId(),false);
                if (callBack != null) {
                    callBack.gohome();
                }
            } else {
                // A successful check turns this screen into enrollment: the prompt and visuals are
                // reset, a new key and encrypting cipher are built, listening restarts, and the
                // lock-type dialog opens.
                bottomLayout.setVisibility(View.VISIBLE);
                mPromptView.setText(R.string.fp_ask);
                mAreaView.setText(R.string.fp_touch);
                mAreaView.setTextColor(getActivity().getResources()
                        .getColor(R.color.fingerprint_warn_text_color));
                mIconView.setImageResource(R.drawable.base_fingerprint);
                mIsFirstTime = true;
                initCipher(mIsFirstTime?Cipher.ENCRYPT_MODE:Cipher.DECRYPT_MODE);
                if (mCryptoObject != null) {
                    mFingerprintUiHelper.startListening(mCryptoObject);
                }
                ICLockManager.getInstance().showChangeLockTypeDialog(getActivity(), callBack);
            }
        } catch (BadPaddingException | IllegalBlockSizeException e) {

        }
    }

    @Override
    public void onError() {
        // Errors are counted only during verification; during enrollment they are ignored here.
        if (!mIsFirstTime) {
            if (mUnlockCount > 1) {
                mUnlockCount--;
                String text = getActivity().getString(R.string.init_label_ic_chance_count);
                text =  String.format(text,mUnlockCount);
                mPromptView.setText(text);
            } else {
                // When the last attempt fails, the lock password of the lock user, if one is
                // known, is cleared before the callback sends the user to login.
                String userId = LockCache.getLockUserId(getActivity());
                if(!TextUtils.isEmpty(userId)){
                    LockCache.savePassword(getActivity(),userId,"");
                }
                if (callBack != null) {
                    callBack.gologin();
                }
            }
        }
    }

    @Override
    public void onAuthenticatedFail(String msg) {
        // The dialog cannot be dismissed by touch or cancel. Enrollment shows a fixed failure text
        // and only closes the dialog. Verification shows the given message, and confirming
        // finishes the activity.
        final CustomDialog.Builder customBuilder = new CustomDialog.Builder(getActivity());
        customBuilder.setTitle(R.string.base_dialog_warnning);
        if(mIsFirstTime){
            customBuilder.setMessage(R.string.base_text_fp_author_fail);
        }else{
            customBuilder.setMessage(msg);
        }
        customBuilder.setCanceledOnTounchOutside(false);
        customBuilder.setCanceled(false);
        customBuilder.setPositiveButton(R.string.base_label_sure,
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        if(!mIsFirstTime){
                            getActivity().finish();
                        }
                    }
                }).create().show();
    }

    private void initCipher(int mode) {
        try {
            KeyStore keyStore = KeyStore.getInstance("AndroidKeyStore");
            // The Android keystore must be loaded, with null parameters, before keys can be read
            // from it.
            keyStore.load(null);
            mCipher = Cipher.getInstance(
                    KeyProperties.KEY_ALGORITHM_AES + "/"
                            + KeyProperties.BLOCK_MODE_CBC + "/"
                            + KeyProperties.ENCRYPTION_PADDING_PKCS7);
            if (mode == Cipher.ENCRYPT_MODE) {
                KeyGenerator keyGenerator = KeyGenerator.getInstance(KeyProperties.KEY_ALGORITHM_AES,
                        "AndroidKeyStore");
                // The key is for both encryption and decryption, CBC with PKCS7 padding. Requiring
                // user authentication means it can be used only through an authenticated
                // fingerprint operation.
                keyGenerator.init(
                        new
                                KeyGenParameterSpec.Builder(KEY_NAME,//加密的名称
                                KeyProperties.PURPOSE_ENCRYPT |
                                        KeyProperties.PURPOSE_DECRYPT)
                                .setBlockModes(KeyProperties.BLOCK_MODE_CBC)
                                .setUserAuthenticationRequired(true)
                                .setEncryptionPaddings(
                                        KeyProperties.ENCRYPTION_PADDING_PKCS7)
                                .build());
                mCipher.init(mode,keyGenerator.generateKey());
            } else {
                // Verification reads the key under the same alias. The Base64 IV saved at
                // enrollment must match, or the decrypting cipher cannot reproduce the stored
                // data.
                SecretKey key = (SecretKey) keyStore.getKey(KEY_NAME, null);
                IvParameterSpec ivParams = new IvParameterSpec(
                        Base64.decode(CacheUtil.getInstance().getFingerprintIV(), Base64.DEFAULT));
                mCipher.init(mode, key, ivParams);
            }
            mCryptoObject = new FingerprintManager.CryptoObject(mCipher);
        } catch (KeyStoreException
                | CertificateException
                | UnrecoverableKeyException
                | IOException
                | NoSuchAlgorithmException
                | InvalidKeyException
                | NoSuchProviderException
                | InvalidAlgorithmParameterException
                | NoSuchPaddingException e) {
            // On any key or cipher setup failure there is no CryptoObject to listen with, and the
            // failure dialog is shown instead.
            mCryptoObject = null;
            onAuthenticatedFail(getString(R.string.base_text_fp_author_fail));
        }
    }
}
