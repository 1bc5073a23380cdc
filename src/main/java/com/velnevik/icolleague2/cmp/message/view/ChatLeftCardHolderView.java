/*
 * Shows a received contact-card chat message as a list of name and phone entries, and lets the
 * user call a number or save an entry into the device contacts. refresh parses the message JSON
 * into mDatas and rebinds the list, and a tap opens the action sheet from showOnItemClickMenu,
 * whose add item leads to save. save queries the contact provider on a worker thread through
 * isUserExist, then either opens the system insert screen or posts showExistWarnDialog to the UI
 * thread. save2 runs the direct provider writes in toSaveContactInfo or addContactInfo on a worker
 * thread and reports back through showToastSaveResult, so mContext must be an Activity on both
 * dialog paths.
 */
package com.velnevik.icolleague2.cmp.message.view;

import android.app.Activity;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.provider.ContactsContract.CommonDataKinds.Organization;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.CommonDataKinds.StructuredName;
import android.provider.ContactsContract.Contacts;
import android.provider.ContactsContract.Intents.Insert;
import android.provider.ContactsContract.RawContacts;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Toast;

import com.velnevik.icolleague2.cmp.message.adapter.CardAdapter;
import com.velnevik.icolleague2.message.R;
import com.velnevik.icolleague2.utils.DataUtil;
import com.velnevik.icolleague2.utils.DialogUtil;
import com.velnevik.icolleague2.utils.cmp.mycontacts.ContactVo;
import com.velnevik.icolleague2.view.ActionSheet;
import com.velnevik.icolleague2.view.CustomListView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class ChatLeftCardHolderView extends ChatLeftBaseHolderView {

	private CustomListView mListView;
	/**
	 * Parsed card entries, refilled on each refresh and shared with the adapter and the item click
	 * listener, which indexes it by list position.
	 */
	private List<ContactVo> mDatas = new ArrayList<ContactVo>();
	private CardAdapter mAdapter;

	public ChatLeftCardHolderView(Context context, View itemView) {
		super(context, itemView);
		mListView = (CustomListView) itemView.findViewById(R.id.listView);
	}

	@Override
	public void refresh() {
		super.refresh();
		if (mMessageUiVo != null) {
			try {
				// Cleared first so a reused holder never keeps entries from the previous message;
				// if parsing throws midway, the entries read before the failure stay in the list.
				mDatas.clear();
				JSONObject jo = new JSONObject(mMessageUiVo.getContent());
				// The content is expected as an object whose "data" array holds name and phone
				// objects; getJSONArray throws when "data" is absent, and the catch below swallows
				// that, leaving the list empty.
				JSONArray jsonArray = jo.getJSONArray("data");
				if (jsonArray != null) {
					for (int i = 0; i < jsonArray.length(); i++) {
						JSONObject object = jsonArray.getJSONObject(i);
						ContactVo contactVo = new ContactVo();
						// Phone is optional, but an entry is kept only when it has a name, so an
						// object with just a phone is dropped.
						if (object.has("phone")) {
							contactVo.setCellphone(object.getString("phone"));
						}
						if (object.has("name")) {
							contactVo.setContactName(object.getString("name"));
							mDatas.add(contactVo);
						}
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		// The adapter and both listeners are rebuilt even when mMessageUiVo is null, in which case
		// the list shows the empty mDatas.
		mAdapter = new CardAdapter(mContext, mDatas);
		mListView.setAdapter(mAdapter);
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Position maps straight into mDatas because the adapter was built from the same
				// list.
				showOnItemClickMenu(mDatas.get(position));
			}
		});
		mListView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
				// A long press opens the shared quick-action bar with the "card" type instead of
				// the per-entry menu; returning true keeps the tap handler from also firing.
				showChildQuickActionBar(view, "card");
				return true;
			}
		});
	}
	
	private void showOnItemClickMenu(final ContactVo vo) {
		// Entries with no phone get no menu at all, so the add-contact item is also unavailable
		// for them.
		if (vo == null || TextUtils.isEmpty(vo.getCellphone())) {
			return;
		}
		ActionSheet actionSheet = new ActionSheet(mContext);
		actionSheet.addMenuItem(R.string.message_label_add_contacts, new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if (TextUtils.isEmpty(vo.getContactName())) {
					Toast.makeText(mContext, R.string.message_toast_name_cannot_empty, Toast.LENGTH_SHORT).show();
				} else {
					save(vo);
				}
			}
		});
		// The phone field may hold several numbers joined by semicolons: "123;456" yields two call
		// items after the add item. Each part goes through DataUtil.getNumFromString, and that
		// result is both shown and dialed.
		String[] arr = vo.getCellphone().split(";");
		for (String num : arr) {
			final String text = DataUtil.getNumFromString(num);
			actionSheet.addMenuItem(text, new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					Intent intent = new Intent();
					intent.setAction(Intent.ACTION_CALL);
					intent.setData(Uri.parse("tel:" + text));
					mContext.startActivity(intent);
				}
			});
		}
		actionSheet.show();
	}

	private void save(final ContactVo vo) {
		// The provider query in isUserExist runs off the UI thread; the warning dialog is posted
		// back to it by showExistWarnDialog.
		new Thread() {
			public void run() {
				super.run();
				// Matching is on display name equality only, so a contact stored under a different
				// spelling counts as new.
				if (isUserExist(vo.getContactName())) {
					showExistWarnDialog(vo);
				} else {
					try {
						// The insert screen receives the whole semicolon-joined phone string, not
						// the split numbers.
						Intent addIntent = new Intent(Intent.ACTION_INSERT, Uri.withAppendedPath(Uri.parse("content://com.android.contacts"), "contacts"));
						addIntent.setType("vnd.android.cursor.dir/person");
						addIntent.setType("vnd.android.cursor.dir/contact");
						addIntent.setType("vnd.android.cursor.dir/raw_contact");
						addIntent.putExtra(Insert.NAME, vo.contactName);
						addIntent.putExtra(Insert.PHONE, vo.cellphone);
						addIntent.putExtra(Insert.EMAIL, vo.email);
						mContext.startActivity(addIntent);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			};
		}.start();
	}
	
	private void save2(final ContactVo vo, final boolean isAdd) {
		// The progress dialog is shown before the thread starts and is dismissed only in
		// showToastSaveResult, which both outcomes reach.
		DialogUtil.getInstance().showProgressDialog(mContext);
		new Thread() {
			public void run() {
				super.run();
				boolean flag;
				// isAdd true always creates a new raw contact; false adds numbers to an existing
				// contact with the same display name when one is found, and creates one otherwise.
				if (isAdd) {
					flag = addContactInfo(vo);
				} else {
					flag = toSaveContactInfo(vo);
				}
				if (flag) {
					showToastSaveResult(mContext.getString(R.string.base_toast_add_success));
				} else {
					showToastSaveResult(mContext.getString(R.string.base_toast_save_fail));
				}
			};
		}.start();
	}
	
	private void showToastSaveResult(final String text) {
		((Activity)mContext).runOnUiThread(new Runnable() {
			
			@Override
			public void run() {
				// Runs on the UI thread because callers are on a worker thread; the cast requires
				// mContext to be an Activity.
				DialogUtil.getInstance().cancelProgressDialog();
				Toast.makeText(mContext, text, Toast.LENGTH_SHORT).show();
			}
		});
	}

	/*
	 * 联系人已存在时，让用户选择新建联系人或添加到已有联系人
	 */
	private void showExistWarnDialog(final ContactVo vo) {
		((Activity) mContext).runOnUiThread(new Runnable() {

			@Override
			public void run() {
				// Two choices: create a separate contact through the same insert screen that save
				// uses, or pick an existing contact to extend.
				ActionSheet actionSheet = new ActionSheet(mContext);
				actionSheet.addMenuItem(R.string.message_label_create_to_contacts, new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						try {
							Intent addIntent = new Intent(Intent.ACTION_INSERT, Uri.withAppendedPath(Uri.parse("content://com.android.contacts"), "contacts"));
							addIntent.setType("vnd.android.cursor.dir/person");
							addIntent.setType("vnd.android.cursor.dir/contact");
							addIntent.setType("vnd.android.cursor.dir/raw_contact");
							addIntent.putExtra(Insert.NAME, vo.contactName);
							addIntent.putExtra(Insert.PHONE, vo.cellphone);
							addIntent.putExtra(Insert.EMAIL, vo.email);
							mContext.startActivity(addIntent);
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				});
				actionSheet.addMenuItem(R.string.message_label_add_to_contacts, new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						try {
							// ACTION_INSERT_OR_EDIT lets the user choose which contact to edit;
							// only the phone, typed as a work number, and the email are passed,
							// not the name.
							Intent oldConstantIntent = new Intent(Intent.ACTION_INSERT_OR_EDIT);
							oldConstantIntent.setType("vnd.android.cursor.item/contact");
							oldConstantIntent.putExtra("phone", vo.cellphone);
							oldConstantIntent.putExtra("phone_type", Phone.TYPE_WORK);
							oldConstantIntent.putExtra("email", vo.email);
							mContext.startActivity(oldConstantIntent);
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				});
				actionSheet.show();
			}
		});
	}

	/**
	 * 根据名字判断是否已经存在该用户
	 */
	private boolean isUserExist(String name) {
		// The name is bound as a selection argument against display_name, and any matching row
		// means the contact exists.
		Cursor c = mContext.getContentResolver().query(Contacts.CONTENT_URI, null, "display_name=?", new String[] { name }, null);
		boolean exists = c.getCount() > 0;
		c.close();
		return exists;
	}

	private boolean toSaveContactInfo(ContactVo contactVo) {
		try {
			ContentValues values = new ContentValues();
			long rawContactId = 0;
			Cursor cursor = mContext.getContentResolver().query(Contacts.CONTENT_URI, null, "display_name=?", new String[] { contactVo.getContactName() }, null);
			List<String> phoneNums = new ArrayList<String>();
			if (cursor.moveToNext()) {
				// Only the first matching contact is used, and its name raw contact receives any
				// new numbers.
				String ContactId = cursor.getString(cursor.getColumnIndex(Contacts._ID));
				rawContactId = cursor.getLong(cursor.getColumnIndex(Contacts.NAME_RAW_CONTACT_ID));
				// Existing numbers are kept as stored strings, so a differently formatted copy of
				// the same number counts as new.
				Cursor phone = mContext.getContentResolver().query(Phone.CONTENT_URI, null, Phone.CONTACT_ID + "=" + ContactId, null, null);
				while (phone.moveToNext()) {
					phoneNums.add(phone.getString(phone.getColumnIndex(Phone.NUMBER)));
				}
				phone.close();
			}
			cursor.close();
			// rawContactId stays 0 when no contact matched, which selects the create branch.
			if (rawContactId > 0) {
				if (contactVo.getCellphone() != null) {
					String[] arr = contactVo.getCellphone().split(";");
					for (String num : arr) {
						// Merge example: existing numbers [111] and card phone "111;222" split
						// into 111 and 222; 111 is skipped and only 222 is inserted as a mobile
						// number.
						if (!TextUtils.isEmpty(num) && !phoneNums.contains(num)) {
							values.clear();
							values.put(Phone.RAW_CONTACT_ID, rawContactId);
							values.put(Phone.MIMETYPE, "vnd.android.cursor.item/phone_v2");
							values.put(Phone.NUMBER, num);
							values.put(Phone.TYPE, Phone.TYPE_MOBILE);
							mContext.getContentResolver().insert(android.provider.ContactsContract.Data.CONTENT_URI, values);
						}
					}
				}
			} else {
				// 插入手机系统的raw_contact表
				Uri rawContactUri = mContext.getContentResolver().insert(RawContacts.CONTENT_URI, values);
				// Inserting the empty ContentValues creates a bare raw contact whose id anchors
				// every Data row inserted below.
				rawContactId = ContentUris.parseId(rawContactUri);
				// 更新姓名
				values.clear();
				values.put(StructuredName.RAW_CONTACT_ID, rawContactId);
				values.put(StructuredName.MIMETYPE, StructuredName.CONTENT_ITEM_TYPE);
				// The whole card name goes into the given-name field.
				values.put(StructuredName.GIVEN_NAME, contactVo.getContactName());
				mContext.getContentResolver().insert(android.provider.ContactsContract.Data.CONTENT_URI, values);

				// 更新单位
				if (!TextUtils.isEmpty(contactVo.getContactName())) {
					// The organization row reuses the contact name as its label and is written
					// only for a non-empty name, while the given-name row above is written
					// regardless.
					values.clear();
					values.put(Organization.RAW_CONTACT_ID, rawContactId);
					values.put(Organization.MIMETYPE, Organization.CONTENT_ITEM_TYPE);
					values.put(Organization.LABEL, contactVo.getContactName());
					values.put(Organization.TITLE, "");
					values.put(Organization.TYPE, Organization.TYPE_WORK);
					mContext.getContentResolver().insert(android.provider.ContactsContract.Data.CONTENT_URI, values);;
				}
				
				if (contactVo.getCellphone() != null) {
					String[] arr = contactVo.getCellphone().split(";");
					for (String num : arr) {
						if (!TextUtils.isEmpty(num)) {
							values.clear();
							values.put(Phone.RAW_CONTACT_ID, rawContactId);
							values.put(Phone.MIMETYPE, Phone.CONTENT_ITEM_TYPE);
							values.put(Phone.NUMBER, num);
							values.put(Phone.TYPE, Phone.TYPE_MOBILE);
							mContext.getContentResolver().insert(android.provider.ContactsContract.Data.CONTENT_URI, values);
						}
					}
				}
			}
		} catch (Exception e) {
			// Any provider failure returns false; rows inserted before the failure are kept
			// because each insert is a separate call.
			e.printStackTrace();
			return false;
		}
		return true;
	}

	private boolean addContactInfo(ContactVo contactVo) {
		try {
			ContentValues values = new ContentValues();
			// 插入手机系统的raw_contact表
			Uri rawContactUri = mContext.getContentResolver().insert(RawContacts.CONTENT_URI, values);
			// Same steps as the create branch of toSaveContactInfo, with no existence check, so
			// calling it twice yields two contacts.
			long rawContactId = ContentUris.parseId(rawContactUri);
			// 更新姓名
			values.clear();
			values.put(StructuredName.RAW_CONTACT_ID, rawContactId);
			values.put(StructuredName.MIMETYPE, StructuredName.CONTENT_ITEM_TYPE);
			values.put(StructuredName.GIVEN_NAME, contactVo.getContactName());
			mContext.getContentResolver().insert(android.provider.ContactsContract.Data.CONTENT_URI, values);

			// 更新单位
			if (!TextUtils.isEmpty(contactVo.getContactName())) {
				values.clear();
				values.put(Organization.RAW_CONTACT_ID, rawContactId);
				values.put(Organization.MIMETYPE, Organization.CONTENT_ITEM_TYPE);
				values.put(Organization.LABEL, contactVo.getContactName());
				values.put(Organization.TITLE, "");
				values.put(Organization.TYPE, Organization.TYPE_WORK);
				mContext.getContentResolver().insert(android.provider.ContactsContract.Data.CONTENT_URI, values);
			}

			if (contactVo.getCellphone() != null) {
				String[] arr = contactVo.getCellphone().split(";");
				for (String num : arr) {
					if (!TextUtils.isEmpty(num)) {
						values.clear();
						values.put(Phone.RAW_CONTACT_ID, rawContactId);
						values.put(Phone.MIMETYPE, Phone.CONTENT_ITEM_TYPE);
						values.put(Phone.NUMBER, num);
						values.put(Phone.TYPE, Phone.TYPE_MOBILE);
						mContext.getContentResolver().insert(android.provider.ContactsContract.Data.CONTENT_URI, values);
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
		return true;
	}

}
