/*
 * Runs one FingerprintManager authentication at a time, shows its progress in an optional icon and
 * status TextView, and forwards the outcome to a Callback. startListening creates a new
 * CancellationSignal and starts authentication. stopListening cancels that signal and sets
 * mSelfCancelled, so the error the system reports for that cancel is neither shown nor forwarded.
 * The system calls the four AuthenticationCallback overrides on this object; the views and the
 * callback may be null, and each use checks for that.
 */
package com.velnevik.icolleague2.util;

import android.annotation.TargetApi;
import android.hardware.fingerprint.FingerprintManager;
import android.os.Build;
import android.os.CancellationSignal;
import android.widget.ImageView;
import android.widget.TextView;

import com.velnevik.icolleague2.R;

/**
 * Runs one fingerprint authentication and shows its state in an icon and a status text.
 * A recognised finger ends in onAuthenticated; a finger that does not match counts as onError
 * (the caller counts the tries); a hard error of the sensor (too many tries, no sensor) ends in
 * onAuthenticatedFail with the system's message.
 */
@TargetApi(Build.VERSION_CODES.M)
public class FingerprintUiHelper extends FingerprintManager.AuthenticationCallback {

	private final FingerprintManager mFingerprintManager;
	private final ImageView mIcon;
	private final TextView mErrorTextView;
	private final Callback mCallback;
	/**
	 * Non-null only between a started authentication and stopListening; a null value makes
	 * stopListening do nothing.
	 */
	private CancellationSignal mCancellationSignal;
	private boolean mSelfCancelled;

	private FingerprintUiHelper(FingerprintManager fingerprintManager, ImageView icon, TextView errorTextView, Callback callback) {
		mFingerprintManager = fingerprintManager;
		mIcon = icon;
		mErrorTextView = errorTextView;
		mCallback = callback;
	}

	public static FingerprintUiHelper build(FingerprintManager fingerprintManager, ImageView icon, TextView errorTextView, Callback callback) {
		return new FingerprintUiHelper(fingerprintManager, icon, errorTextView, callback);
	}

	/**
	 * A SecurityException, for example when the fingerprint permission is missing, is treated as
	 * not available instead of crashing.
	 */
	public boolean isFingerprintAuthAvailable() {
		try {
			return mFingerprintManager != null && mFingerprintManager.isHardwareDetected()
					&& mFingerprintManager.hasEnrolledFingerprints();
		} catch (SecurityException e) {
			return false;
		}
	}

	public void startListening(FingerprintManager.CryptoObject cryptoObject) {
		// When fingerprint is not available, the method returns without starting anything and
		// leaves the icon and text unchanged.
		if (!isFingerprintAuthAvailable()) {
			return;
		}
		mCancellationSignal = new CancellationSignal();
		// Reset for each new session, so errors after an earlier stopListening are reported again.
		mSelfCancelled = false;
		try {
			// If authenticate throws SecurityException, the method returns before the icon and the
			// "touch" text are set.
			mFingerprintManager.authenticate(cryptoObject, mCancellationSignal, 0, this, null);
		} catch (SecurityException e) {
			e.printStackTrace();
			return;
		}
		if (mIcon != null) {
			mIcon.setImageResource(R.drawable.base_fingerprint);
		}
		if (mErrorTextView != null) {
			mErrorTextView.setText(R.string.fp_touch);
		}
	}

	public void stopListening() {
		if (mCancellationSignal != null) {
			// Set before cancel(), so the onAuthenticationError that the cancel produces is
			// recognised as self-caused and dropped.
			mSelfCancelled = true;
			mCancellationSignal.cancel();
			mCancellationSignal = null;
		}
	}

	@Override
	public void onAuthenticationError(int errMsgId, CharSequence errString) {
		if (!mSelfCancelled) {
			showError(errString);
			if (mCallback != null) {
				mCallback.onAuthenticatedFail(errString == null ? "" : errString.toString());
			}
		}
	}

	@Override
	public void onAuthenticationHelp(int helpMsgId, CharSequence helpString) {
		// Help hints only replace the status text; the callback is not told.
		showError(helpString);
	}

	@Override
	public void onAuthenticationFailed() {
		if (mErrorTextView != null) {
			showError(mErrorTextView.getResources().getString(R.string.fp_not_recognized));
		}
		if (mCallback != null) {
			mCallback.onError();
		}
	}

	@Override
	public void onAuthenticationSucceeded(FingerprintManager.AuthenticationResult result) {
		if (mErrorTextView != null) {
			// Only the text changes here, so a warning colour set earlier by showError stays on
			// the success message.
			mErrorTextView.setText(R.string.fp_success);
		}
		if (mCallback != null) {
			mCallback.onAuthenticated();
		}
	}

	private void showError(CharSequence error) {
		if (mErrorTextView != null && error != null) {
			mErrorTextView.setText(error);
			mErrorTextView.setTextColor(mErrorTextView.getResources().getColor(R.color.fingerprint_warn_text_color));
		}
	}

	public interface Callback {
		void onAuthenticated();

		void onError();

		void onAuthenticatedFail(String text);
	}
}
