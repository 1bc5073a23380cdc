/*
 * Shows a fingerprint prompt as a dialog fragment and, when a finger is recognised, decrypts
 * cached fingerprint data with an AES/CBC cipher that this authentication unlocks. build stores
 * the first-time flag, tag and listener, and onCreateView wires the cancel button, prepares the
 * cipher and hands the icon and text views to FingerprintUiHelper. Listening runs between onResume
 * and onPause. Success reports the decrypted bytes through onConfirmed. Cancel,
 * onAuthenticatedFail or a decryption error reports onCanceled, and both callbacks pass the flag
 * and tag back.
 */
package com.velnevik.icolleague2.view;

import android.annotation.TargetApi;
import android.content.Context;
import android.hardware.fingerprint.FingerprintManager;
import android.os.Build;
import android.os.Bundle;
import android.security.keystore.KeyProperties;
import android.support.v4.app.DialogFragment;
import android.util.Base64;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.velnevik.icolleague2.R;
import com.velnevik.icolleague2.util.FingerprintUiHelper;
import com.velnevik.icolleague2.utils.CacheUtil;

import java.security.KeyStore;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.spec.IvParameterSpec;

/**
 * Dialog asking for the fingerprint set up on the lock screen (same keystore key and stored IV).
 * A recognised finger decrypts the stored fingerprint data and hands it to onConfirmed; cancel or
 * a sensor failure ends in onCanceled. The tag is handed back unchanged.
 */
@TargetApi(Build.VERSION_CODES.M)
public class FingerprintDialog extends DialogFragment implements FingerprintUiHelper.Callback {
	/**
	 * Alias of the key in the Android keystore; decryption only succeeds with the key that
	 * encrypted the cached data.
	 */
	private static final String KEY_NAME = "Passbook_KEY";
	private static final String TAG = "FingerprintDialog";

	private boolean mIsFirstTime;
	private Object mTag;
	private FingerprintListener mListener;
	private FingerprintUiHelper mFingerprintUiHelper;
	private FingerprintManager.CryptoObject mCryptoObject;
	private Cipher mCipher;

	/**
	 * Creates the dialog; every listener callback receives firstTime and tag back unchanged.
	 */
	public static FingerprintDialog build(boolean firstTime, Object tag, FingerprintListener listener) {
		FingerprintDialog dialog = new FingerprintDialog();
		dialog.mIsFirstTime = firstTime;
		dialog.mTag = tag;
		dialog.mListener = listener;
		return dialog;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setStyle(DialogFragment.STYLE_NO_TITLE, R.style.customDialog);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.base_fingerprint_dialog, container, false);
		rootView.findViewById(R.id.fp_cancel).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
				if (mListener != null) {
					mListener.onCanceled(mIsFirstTime, mTag);
				}
			}
		});
		// Runs before the helper is built, so mCryptoObject is ready when onResume starts
		// listening; if initialisation throws, mCryptoObject stays null.
		initCipher();
		FingerprintManager fpManager = (FingerprintManager) getContext().getSystemService(Context.FINGERPRINT_SERVICE);
		mFingerprintUiHelper = FingerprintUiHelper.build(fpManager,
				(ImageView) rootView.findViewById(R.id.fp_icon),
				(TextView) rootView.findViewById(R.id.fp_area), this);
		return rootView;
	}

	private void initCipher() {
		try {
			// Loading with a null parameter opens the Android keystore itself, with no stream or
			// password.
			KeyStore keyStore = KeyStore.getInstance("AndroidKeyStore");
			keyStore.load(null);
			// The transformation must match the one used for encryption: AES in CBC mode with
			// PKCS7 padding.
			mCipher = Cipher.getInstance("AES/" + KeyProperties.BLOCK_MODE_CBC + "/" + KeyProperties.ENCRYPTION_PADDING_PKCS7);
			SecretKey key = (SecretKey) keyStore.getKey(KEY_NAME, null);
			// CBC decryption needs the same IV that encryption produced, which CacheUtil keeps
			// Base64-encoded.
			IvParameterSpec ivParams = new IvParameterSpec(Base64.decode(CacheUtil.getInstance().getFingerprintIV(), Base64.DEFAULT));
			mCipher.init(Cipher.DECRYPT_MODE, key, ivParams);
			// Wrapping the cipher in a CryptoObject ties it to fingerprint authentication, so if
			// the key requires user authentication it becomes usable only after a match.
			mCryptoObject = new FingerprintManager.CryptoObject(mCipher);
		} catch (Exception e) {
			// Any failure here leaves mCryptoObject null, and onAuthenticated then reports a
			// cancel.
			Log.e(TAG, "Runtime error in initCipher: " + e);
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		if (mFingerprintUiHelper != null) {
			// Listening starts each time the dialog returns to the foreground and stops in
			// onPause, so the sensor is not held while the dialog is hidden.
			mFingerprintUiHelper.startListening(mCryptoObject);
		}
	}

	@Override
	public void onPause() {
		super.onPause();
		if (mFingerprintUiHelper != null) {
			mFingerprintUiHelper.stopListening();
		}
	}

	@Override
	public void onAuthenticated() {
		byte[] password = null;
		try {
			if (mCryptoObject == null) {
				onAuthenticatedFail(null);
				return;
			}
			// doFinal decrypts the whole cached Base64 payload; a wrong key, IV or padding throws
			// and is handled as a failure.
			password = mCryptoObject.getCipher().doFinal(Base64.decode(CacheUtil.getInstance().getFingerprintData(), Base64.DEFAULT));
		} catch (Exception e) {
			Log.e(TAG, "Runtime error during decryption: " + e);
			onAuthenticatedFail(null);
			return;
		}
		// dismissAllowingStateLoss does not throw if the callback arrives after the activity saved
		// its state, where plain dismiss would.
		dismissAllowingStateLoss();
		if (mListener != null) {
			mListener.onConfirmed(mIsFirstTime, password, mTag);
		}
	}

	@Override
	public void onError() {
	}

	/**
	 * The message text is not used; any failure closes the dialog and reports a cancel.
	 */
	@Override
	public void onAuthenticatedFail(String text) {
		dismissAllowingStateLoss();
		if (mListener != null) {
			mListener.onCanceled(mIsFirstTime, mTag);
		}
	}

	public interface FingerprintListener {
		void onCanceled(boolean isFirstTime, Object tag);

		void onConfirmed(boolean isFirstTime, byte[] password, Object tag);
	}
}
