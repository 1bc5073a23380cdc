/*
 * The Builder collects texts, listeners and flags, and create inflates the layout, fills or hides
 * each view and returns a dialog that is not yet shown; the caller must call show. Setter order
 * does not matter, since everything is applied in create. String resources are resolved at set
 * time, so the Builder's context must be usable then.
 */
package com.velnevik.icolleague2.view;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.velnevik.icolleague2.R;

/**
 * Warning / confirm dialog with a title, a message and up to two buttons, built by its Builder.
 */
public class CustomDialog extends Dialog {

	public CustomDialog(Context context, int theme) {
		super(context, theme);
	}

	public CustomDialog(Context context) {
		super(context);
	}

	/**
	 * Helper class for creating a custom dialog
	 */
	public static class Builder {
		/**
		 * Used for resource lookup in the int setters and for inflating and building the dialog in
		 * create.
		 */
		private Context context;
		private String title;
		private String message;
		private String positiveButtonText;
		private String negativeButtonText;
		private DialogInterface.OnClickListener positiveButtonClickListener, negativeButtonClickListener;

		/**
		 * By default, both a back press and a touch outside close the dialog.
		 */
		private boolean canceledOnTounchOutside = true;
		private boolean canceled = true;
		/** Gravity of the message text; -1 keeps the layout's. */
		private int gravity = -1;

		private int layoutId = R.layout.custom_dialog;

		public Builder(Context context) {
			this.context = context;
		}

		public Builder setTitle(String title) {
			this.title = title;
			return this;
		}

		public Builder setTitle(int title) {
			// getText resolves the resource at once, and toString drops any styling spans.
			this.title = context.getText(title).toString();
			return this;
		}

		public Builder setMessage(String message) {
			this.message = message;
			return this;
		}

		public Builder setMessage(int message) {
			this.message = context.getText(message).toString();
			return this;
		}

		public Builder setGravity(int gravity) {
			this.gravity = gravity;
			return this;
		}

		/**
		 * Layout to inflate instead of the default; it holds the same ids.
		 */
		public Builder setLayoutId(int layoutId) {
			this.layoutId = layoutId;
			return this;
		}

		public Builder setCanceled(boolean canceled) {
			this.canceled = canceled;
			return this;
		}

		public Builder setCanceledOnTounchOutside(boolean canceledOnTounchOutside) {
			this.canceledOnTounchOutside = canceledOnTounchOutside;
			return this;
		}

		public Builder setPositiveButton(int positiveButtonText, DialogInterface.OnClickListener listener) {
			this.positiveButtonText = context.getText(positiveButtonText).toString();
			this.positiveButtonClickListener = listener;
			return this;
		}

		public Builder setPositiveButton(String positiveButtonText, DialogInterface.OnClickListener listener) {
			this.positiveButtonText = positiveButtonText;
			this.positiveButtonClickListener = listener;
			return this;
		}

		public Builder setNegativeButton(int negativeButtonText, DialogInterface.OnClickListener listener) {
			this.negativeButtonText = context.getText(negativeButtonText).toString();
			this.negativeButtonClickListener = listener;
			return this;
		}

		public Builder setNegativeButton(String negativeButtonText, DialogInterface.OnClickListener listener) {
			this.negativeButtonText = negativeButtonText;
			this.negativeButtonClickListener = listener;
			return this;
		}

		/**
		 * A button shows only when its text was set. A button with a listener leaves dismissing to
		 * the listener; one without closes the dialog.
		 */
		public CustomDialog create() {
			LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			// Always uses the customDialog style, whatever the Builder was given.
			final CustomDialog dialog = new CustomDialog(context, R.style.customDialog);
			View layout = inflater.inflate(layoutId, null);
			dialog.addContentView(layout, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));

			TextView titleView = (TextView) layout.findViewById(R.id.dialogTitle);
			// Each view is looked up by id and skipped when absent, so a layout from setLayoutId
			// may leave out any of them.
			if (titleView != null) {
				// Null and empty titles both hide the title view.
				if (TextUtils.isEmpty(title)) {
					titleView.setVisibility(View.GONE);
				} else {
					titleView.setText(title);
				}
			}

			TextView contentView = (TextView) layout.findViewById(R.id.dialogContent);
			if (contentView != null) {
				if (TextUtils.isEmpty(message)) {
					contentView.setVisibility(View.GONE);
				} else {
					contentView.setText(message);
				}
				// Any negative value, not only -1, leaves the layout's gravity in place.
				if (gravity >= 0) {
					contentView.setGravity(gravity);
				}
			}

			TextView sureView = (TextView) layout.findViewById(R.id.dialogSure);
			if (sureView != null) {
				// Unlike the title, a button is hidden only when its text is null; an empty string
				// still shows an empty, clickable button.
				if (positiveButtonText == null) {
					sureView.setVisibility(View.GONE);
				} else {
					sureView.setText(positiveButtonText);
					sureView.setOnClickListener(new View.OnClickListener() {
						public void onClick(View v) {
							if (positiveButtonClickListener != null) {
								// The listener receives the dialog itself, so it decides whether
								// to dismiss it or leave it open.
								positiveButtonClickListener.onClick(dialog, DialogInterface.BUTTON_POSITIVE);
							} else {
								dialog.dismiss();
							}
						}
					});
				}
			}

			TextView cancelView = (TextView) layout.findViewById(R.id.dialogCancel);
			if (cancelView != null) {
				// The same rule as for the positive button applies: it is hidden only when its
				// text is null, and without a listener a click just dismisses.
				if (negativeButtonText == null) {
					cancelView.setVisibility(View.GONE);
				} else {
					cancelView.setText(negativeButtonText);
					cancelView.setOnClickListener(new View.OnClickListener() {
						public void onClick(View v) {
							if (negativeButtonClickListener != null) {
								negativeButtonClickListener.onClick(dialog, DialogInterface.BUTTON_NEGATIVE);
							} else {
								dialog.dismiss();
							}
						}
					});
				}
			}
			View lineView = layout.findViewById(R.id.dialogBtnLine);
			// The divider between the buttons shows only when both have text; with one button or
			// none it is hidden.
			if (lineView != null && (positiveButtonText == null || negativeButtonText == null)) {
				lineView.setVisibility(View.GONE);
			}

			dialog.setContentView(layout);
			// Order matters here: Dialog.setCanceledOnTouchOutside(true) also makes the dialog
			// cancelable, so setCanceled(false) only holds when touch-outside closing is turned
			// off too.
			dialog.setCancelable(canceled);
			dialog.setCanceledOnTouchOutside(canceledOnTounchOutside);
			return dialog;
		}
	}
}
