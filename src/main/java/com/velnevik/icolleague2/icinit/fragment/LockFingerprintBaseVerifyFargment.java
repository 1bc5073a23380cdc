/*
 * Runs the fingerprint unlock screen. On the first run it enrols the user by encrypting the user
 * name with a new Android Keystore AES key. On later runs it prepares a decrypting cipher from the
 * saved IV. onCreateView builds the cipher before the FingerprintUiHelper, and onResume hands the
 * resulting CryptoObject to the helper, so a fingerprint match is what unlocks the key-bound
 * cipher. The helper reports back through onAuthenticated, onError and onAuthenticatedFail. These
 * either store the fingerprint data and call gohome on the LockCallback, count down the remaining
 * attempts, or show a dialog that wipes the cached data and returns to LoginActivity.
 */
package com.velnevik.icolleague2.icinit.fragment;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.hardware.fingerprint.FingerprintManager;
import android.os.Bundle;
import android.security.keystore.KeyGenParameterSpec;
import android.security.keystore.KeyProperties;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.velnevik.icolleague2.base.BaseFragment;
import com.velnevik.icolleague2.icinit.R;
import com.velnevik.icolleague2.icinit.activity.LoginActivity;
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

@TargetApi(23)
public class LockFingerprintBaseVerifyFargment extends BaseFragment implements FingerprintUiHelper.Callback {

    /**
     * Keystore alias used in both cipher modes: the key generated under it during enrolment is the
     * one fetched again for decryption.
     */
    private static final String KEY_NAME = "Passbook_KEY";
    /**
     * Wraps mCipher for the fingerprint framework; it stays null if initCipher throws, and
     * onAuthenticated treats null as a failed authentication.
     */
    private FingerprintManager.CryptoObject mCryptoObject;
    /**
     * The same Cipher object that mCryptoObject wraps; its IV is read after enrolment so decrypt
     * mode can rebuild matching parameters later.
     */
    private Cipher mCipher;
    FingerprintUiHelper mFingerprintUiHelper;
    /**
     * Receives gohome after success and gologin after the last failed attempt; it may be null, and
     * then those steps are skipped.
     */
    private LockCallback callBack;
    /**
     * True selects enrolment (encrypt mode), false selects verification (decrypt mode).
     */
    private boolean mIsFirstTime;
    private TextView mPromptView;
    private TextView versionTv;

    public void setCallBack(LockCallback callBack) {
        this.callBack = callBack;
    }

    public LockFingerprintBaseVerifyFargment() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        View rootView = inflater.inflate(R.layout.fragment_lock_fingerprint_base_verify, container, false);
        versionTv = (TextView) rootView.findViewById(R.id.curr_version);
        versionTv.setText("V" + PackageUtils.getVersionName(getActivity()));
        mPromptView = (TextView) rootView.findViewById(R.id.setting_check_pin_tv_prompt);
        // Requires an arguments Bundle; getBoolean returns false when the key is absent, so a
        // missing flag means verification rather than enrolment.
        mIsFirstTime = getArguments().getBoolean("mIsFirstTime");
        if (mIsFirstTime) {
            mPromptView.setText(R.string.fp_ask);
        }
        Button resetBtn = (Button) rootView.findViewById(R.id.setting_forget_pwd);
        resetBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                forgetPwd();
            }
        });
        // Colour and label overrides are optional; a bad colour string or a failure reading the
        // PIN config XML is only printed, and the button keeps its layout defaults.
        try {
            if (!TextUtils.isEmpty(CacheUtil.getInstance().getAppData("pin-text-color"))) {
                int color = Color.parseColor(CacheUtil.getInstance().getAppData("pin-text-color"));
                resetBtn.setTextColor(color);
            }
            ParseXmlFile parseXmlFile = new ParseXmlFile();
            PinConfigBean bean = parseXmlFile.parsePinConfigBeanXml(getActivity());
            if (!TextUtils.isEmpty(bean.unlockText)) {
                resetBtn.setText(bean.unlockText);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Must run before onResume, because startListening there is given the mCryptoObject built
        // here.
        initCipher(mIsFirstTime ? Cipher.ENCRYPT_MODE : Cipher.DECRYPT_MODE);
        FingerprintManager fpManager = (FingerprintManager) getContext().getSystemService(Context.FINGERPRINT_SERVICE);
        mFingerprintUiHelper = FingerprintUiHelper.build(
                fpManager,
                (ImageView) rootView.findViewById(R.id.fp_icon),
                (TextView) rootView.findViewById(R.id.fp_area),
                this);
        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Paired with stopListening in onPause, so each resume starts a new listening session with
        // the same CryptoObject.
        mFingerprintUiHelper.startListening(mCryptoObject);
    }

    @Override
    public void onPause() {
        super.onPause();
        mFingerprintUiHelper.stopListening();
    }

    @Override
    public void onAuthenticated() {
        // Callback from FingerprintUiHelper. Let the callback know that authentication was
        // successful.
        try {
            // A null CryptoObject means initCipher failed, so the success cannot be used and the
            // user is sent to the failure dialog instead.
            if (mCryptoObject == null) {
                onAuthenticatedFail(null);
                return;
            }
            // Enrolment only: the authenticated cipher encrypts the user name bytes, and both the
            // ciphertext and the IV the cipher chose are saved as Base64 for later decrypt-mode
            // runs.
            if (mIsFirstTime) {
                CacheUtil.getInstance().setFingerprintData(Base64.encodeToString(
                        mCryptoObject.getCipher().doFinal(CacheUtil.getInstance().getUserName().getBytes()),
                        Base64.DEFAULT));
                CacheUtil.getInstance().setFingerprintIV(Base64.encodeToString(mCipher.getIV(), Base64.DEFAULT));
            }

            // In both modes the stored fingerprint data becomes the lock password for the current
            // user, and the PIN lock is marked as not closed.
            LockCache.savePassword(getActivity(), CacheUtil.getInstance().getUserId(), CacheUtil.getInstance().getFingerprintData());
            LockCache.setIsClosePin(getActivity(), CacheUtil.getInstance().getUserId(), false);

            if (callBack != null) {
                callBack.gohome();
            }
        } catch (BadPaddingException | IllegalBlockSizeException e) {
            // Encryption errors are only logged; callBack is not called, so the screen stays where
            // it is.
            Log.e("Pb:FingerprintDialog", "Runtime error during encryption/decryption.");
            Log.e("Pb:FingerprintDialog", e.toString());
        }
    }

    /**
     * Remaining attempts, counted down from 3: the first error leaves 2, the second leaves 1, and
     * the third takes the else branch in onError.
     */
    private int mUnlockCount = 3;

    @Override
    public void onError() {
        if (mUnlockCount > 1) {
            mUnlockCount--;
            String text = getActivity().getString(R.string.init_label_ic_chance_count);
            text = String.format(text, mUnlockCount);
            mPromptView.setText(text);
        } else {
            // On the final attempt the lock user's password is blanked before the callback
            // switches to login; with no lock user id, only the callback runs.
            String userId = LockCache.getLockUserId(getActivity());
            if (!TextUtils.isEmpty(userId)) {
                LockCache.savePassword(getActivity(), userId, "");
            }
            if (callBack != null) {
                callBack.gologin();
            }
        }
    }

    /**
     * The text argument is not used. The dialog cannot be cancelled, so its one button is the only
     * way out, and it clears the lock and app caches and restarts at LoginActivity.
     */
    @Override
    public void onAuthenticatedFail(String text) {
        CustomDialog.Builder customBuilder = new CustomDialog.Builder(getActivity());
        customBuilder.setTitle(R.string.base_dialog_warnning);
        customBuilder.setMessage(R.string.base_text_fp_author_fail_login);
        customBuilder.setCanceledOnTounchOutside(false);
        customBuilder.setCanceled(false);
        customBuilder.setPositiveButton(R.string.base_label_sure, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                LockCache.clearData(getActivity());
                LockCache.saveLockLauncher(getActivity(), false);
                CacheUtil.getInstance().clearData();
                Intent intent = new Intent(getActivity(), LoginActivity.class);
                // NEW_TASK together with CLEAR_TASK removes every activity of the current task, so
                // Back cannot return to the lock screen.
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(intent);
                getActivity().finish();
            }
        }).create().show();
    }

    /**
     * Builds mCipher as AES/CBC/PKCS7 over the Android Keystore. Encrypt mode generates a key
     * under KEY_NAME and lets the cipher choose its IV; decrypt mode loads the existing key
     * together with the IV saved at enrolment. On any listed exception it only logs, and
     * mCryptoObject keeps its previous value.
     */
    private void initCipher(int mode) {
        try {
            KeyStore keyStore = KeyStore.getInstance("AndroidKeyStore");
            // The AndroidKeyStore must be loaded, here with a null parameter, before keys can be
            // read from it.
            keyStore.load(null);
            mCipher = Cipher.getInstance("AES/"
                    + KeyProperties.BLOCK_MODE_CBC + "/"
                    + KeyProperties.ENCRYPTION_PADDING_PKCS7);
            if (mode == Cipher.ENCRYPT_MODE) {
                KeyGenerator keyGenerator = KeyGenerator
                        .getInstance(KeyProperties.KEY_ALGORITHM_AES, "AndroidKeyStore");
                // The key requires user authentication before each use, which is why the cipher
                // reaches the fingerprint framework wrapped in a CryptoObject.
                keyGenerator.init(new KeyGenParameterSpec.Builder(KEY_NAME, KeyProperties.PURPOSE_ENCRYPT | KeyProperties.PURPOSE_DECRYPT)
                        .setBlockModes(KeyProperties.BLOCK_MODE_CBC)
                        .setUserAuthenticationRequired(true)
                        .setEncryptionPaddings(KeyProperties.ENCRYPTION_PADDING_PKCS7)
                        .build());
                mCipher.init(mode, keyGenerator.generateKey());
            } else {
                SecretKey key = (SecretKey) keyStore.getKey(KEY_NAME, null);
                // The IV has to be the one saved in onAuthenticated during enrolment; CBC
                // decryption with any other IV does not reproduce the enrolled plaintext.
                IvParameterSpec ivParams = new IvParameterSpec(Base64.decode(CacheUtil.getInstance().getFingerprintIV(), Base64.DEFAULT));
                mCipher.init(mode, key, ivParams);
            }
            mCryptoObject = new FingerprintManager.CryptoObject(mCipher);
        } catch (KeyStoreException | CertificateException | UnrecoverableKeyException | IOException
                | NoSuchAlgorithmException | InvalidKeyException | NoSuchProviderException | InvalidAlgorithmParameterException | NoSuchPaddingException e) {
            Log.e("Pb:FingerprintDialog", "Runtime error in initCipher.");
            Log.e("Pb:FingerprintDialog", e.toString());
        }
    }

    /**
     * Confirms before doing the same reset as onAuthenticatedFail; unlike that dialog this one can
     * be cancelled, and Cancel only dismisses it.
     */
    public void forgetPwd() {
        CustomDialog.Builder customBuilder = new CustomDialog.Builder(getActivity());
        customBuilder.setTitle(R.string.base_dialog_warnning);
        customBuilder.setMessage(R.string.init_hint_clear_data_login_again);
        customBuilder.setPositiveButton(R.string.base_label_sure, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                LockCache.clearData(getActivity());
                LockCache.saveLockLauncher(getActivity(), false);
                CacheUtil.getInstance().clearData();
                Intent intent = new Intent(getActivity(), LoginActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(intent);
                getActivity().finish();
            }
        }).setNegativeButton(R.string.base_label_cancel,
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int position) {
                        dialog.dismiss();
                    }
                }).create().show();
    }
}
