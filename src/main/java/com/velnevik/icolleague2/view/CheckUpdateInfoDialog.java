/*
 * Builds a notice dialog from one content string. If the string contains "&&&&", the part before
 * the first marker becomes the title and the next part the body, and the body and confirm button
 * are shown. Otherwise the whole string is the title, and the body and confirm button are hidden.
 * Each button calls its optional listener and then dismisses the dialog.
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

public class CheckUpdateInfoDialog extends Dialog {

	public CheckUpdateInfoDialog(Context context, int theme) {
		super(context, theme);
	}

	public CheckUpdateInfoDialog(Context context) {
		super(context);
	}

	/**
	 * Helper class for creating a custom dialog
	 */
	public static class Builder {
		private Context context;
		private String content;

		private DialogInterface.OnClickListener positiveButtonClickListener, negativeButtonClickListener;

		/**
		 * Both default to true, and the Builder has no setter for either, so every built dialog
		 * can be cancelled by back or by an outside touch.
		 */
		private boolean canceledOnTounchOutside = true;

		private boolean canceled = true;
		
		private int layoutId =  R.layout.dialog_check_update_info;

		public Builder(Context context) {
			this.context = context;
		}

		/**
		 * Unlike the button setters, this returns nothing, so it cannot be chained.
		 */
		public void setContent(String content) {
			this.content = content;
		}

		public Builder setPositiveButton(DialogInterface.OnClickListener listener) {
			this.positiveButtonClickListener = listener;
			return this;
		}
		
		public Builder setNegativeButton(DialogInterface.OnClickListener listener) {
			this.negativeButtonClickListener = listener;
			return this;
		}

		public CheckUpdateInfoDialog create() {
			final LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

			final CheckUpdateInfoDialog dialog = new CheckUpdateInfoDialog(context, R.style.customDialog);
			View layout = inflater.inflate(layoutId, null);
			dialog.addContentView(layout, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
			String dTitle = context.getString(R.string.base_dialog_warnning);
			String dContent = content;
			// With null or empty content, the title stays the warning string, the body text is
			// null, and visibility is left as the layout defines it.
			if (!TextUtils.isEmpty(content)) {
				if (content.lastIndexOf("&&&&") > -1) {
					try {
						// The negative limit keeps an empty tail, so "New&&&&" gives title "New"
						// and an empty body.
						String mssages[] = content.split("&&&&", -1);
						dTitle = mssages[0];
						// With more than one marker only the first two parts are used. For
						// example, "A&&&&B&&&&C" gives title "A" and body "B".
						dContent = mssages[1];
						layout.findViewById(R.id.dialogContent).setVisibility(View.VISIBLE);
						layout.findViewById(R.id.dialogSure).setVisibility(View.VISIBLE);
					} catch (Exception e) {
						e.printStackTrace();
					}
				} else {
					dTitle = content;
					layout.findViewById(R.id.dialogContent).setVisibility(View.GONE);
					layout.findViewById(R.id.dialogSure).setVisibility(View.GONE);
				}
			}
			// The ignore button is wired in every case and reports BUTTON_NEGATIVE before
			// dismissing.
			layout.findViewById(R.id.dialog_ignore).setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					if (negativeButtonClickListener != null) {
						negativeButtonClickListener.onClick(dialog, DialogInterface.BUTTON_NEGATIVE);
					}
					dialog.dismiss();
				}
			});
			TextView mTitle = (TextView) layout.findViewById(R.id.dialogTitle);
			mTitle.setText(dTitle);

			TextView mCotent = (TextView) layout.findViewById(R.id.dialogContent);
			mCotent.setText(dContent);

			layout.findViewById(R.id.dialogSure).setOnClickListener(new View.OnClickListener() {

				public void onClick(View v) {
					if (positiveButtonClickListener != null) {
						positiveButtonClickListener.onClick(dialog, DialogInterface.BUTTON_POSITIVE);
					}
					dialog.dismiss();
				}
			});

			dialog.setContentView(layout);
			dialog.setCancelable(canceled);
			dialog.setCanceledOnTouchOutside(canceledOnTounchOutside);
			return dialog;
		}
	}
}
