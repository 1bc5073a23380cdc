/*
 * Shows a business-card chat message sent by the local user as a list of contacts, and turns a
 * tapped contact into call or save actions. refresh parses the message JSON into mDatas, then
 * wires item listeners; a tap opens an action sheet whose entries either dial a number or call
 * save. Contacts-provider work runs on new threads and returns through runOnUiThread, so mContext
 * must be an Activity. cellphone may hold several numbers joined by semicolons, and every helper
 * splits it that way.
 */
package com.velnevik.icolleague2.cmp.message.view;

import android.app.Activity;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Organization;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.CommonDataKinds.StructuredName;
import android.provider.ContactsContract.Contacts;
import android.provider.ContactsContract.Intents;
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

public class ChatRightCardHolderView extends ChatRightBaseHolderView {
	private CustomListView mListView;
	
	private List<ContactVo> mDatas = new ArrayList<>();
	private CardAdapter mAdapter;
	
	public ChatRightCardHolderView(Context context, View view) {
		super(context, view);
		mListView = (CustomListView) view.findViewById(R.id.listView);
	}

	@Override
	public void refresh() {
		super.refresh();
		if (mMessageUiVo != null) {
			try {
				// Cleared before parsing so a recycled row does not keep contacts from the message
				// it showed earlier; if parsing throws midway, the entries parsed so far remain.
				mDatas.clear();
				// Content is expected as an object with a data array, e.g.
				// {"data":[{"name":"A","phone":"1;2"}]}; a missing key or malformed text throws
				// and lands in the catch below.
				JSONArray jsonArray = new JSONObject(mMessageUiVo.getContent()).getJSONArray("data");
				if (jsonArray != null) {
					for (int i = 0; i < jsonArray.length(); i++) {
						JSONObject object = jsonArray.getJSONObject(i);
						ContactVo contactVo = new ContactVo();
						if (object.has("phone")) {
							contactVo.setCellphone(object.getString("phone"));
						}
						// Only objects with a name reach the list; one with just a phone is built
						// and then dropped.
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
		
		mAdapter = new CardAdapter(mContext, mDatas);
		mListView.setAdapter(mAdapter);
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				showOnItemClickMenu(mDatas.get(position));
			}
		});
		mListView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
				// Returning true consumes the long press so the item click menu does not also
				// open.
				showChildQuickActionBar(view, "card");
				return true;
			}
		});
	}
    private void showOnItemClickMenu(final ContactVo vo) {
 		// No menu appears when the contact has no number, so a name-only card cannot be saved from
 		// here.
 		if(vo != null && !TextUtils.isEmpty(vo.getCellphone())) {
     		ActionSheet actionSheet = new ActionSheet(mContext);
     		actionSheet.addMenuItem(R.string.message_label_add_contacts, new View.OnClickListener() {
     			
     			@Override
     			public void onClick(View v) {
     				if(TextUtils.isEmpty(vo.getContactName())) {
     					Toast.makeText(mContext, R.string.message_toast_name_cannot_empty, Toast.LENGTH_SHORT).show();
     				} else {
     					save(vo);
     				}
     			}
     		});
     		
 	        // One call entry per semicolon-separated part: "111;222" gives two entries, each
 	        // labelled with and dialling the value DataUtil.getNumFromString returns for that
 	        // part.
 	        String[] arr = vo.getCellphone().split(";");
 	       for(final String num : arr) {
 	        	final String text = DataUtil.getNumFromString(num);
 	        	actionSheet.addMenuItem(text, new View.OnClickListener() {
 					
 					@Override
 					public void onClick(View v) {
 						// 开启电话拨打界面
 						Intent intent = new Intent();
 						// ACTION_CALL dials at once rather than opening the dialer, which needs
 						// the CALL_PHONE permission; without it startActivity throws a
 						// SecurityException.
 						intent.setAction(Intent.ACTION_CALL);
 						intent.setData(Uri.parse("tel:" + text));
 						mContext.startActivity(intent);
 					}
 				});
 	        }
     		actionSheet.show();
 		}
     }
    /**
     * Runs the name lookup off the UI thread because it queries the contacts provider; a match
     * hands over to the choice sheet, otherwise the system insert screen opens prefilled with
     * name, phone and email.
     */
    private void save(final ContactVo vo) {
		new Thread() {
			@Override
			public void run() {
				super.run();
					if(isUserExist(vo.getContactName())) {
						showExistWarnDialog(vo);
					} else {
						try {
							Intent addIntent = new Intent(Intent.ACTION_INSERT, Uri.withAppendedPath(Uri.parse("content://com.android.contacts"), "contacts"));
							// Each setType replaces the previous type and clears the data URI, so
							// only the last call has effect.
							addIntent.setType("vnd.android.cursor.dir/person");
							addIntent.setType("vnd.android.cursor.dir/contact");
							addIntent.setType("vnd.android.cursor.dir/raw_contact");

							addIntent.putExtra(Intents.Insert.NAME, vo.contactName);
							addIntent.putExtra(Intents.Insert.PHONE, vo.cellphone);
							addIntent.putExtra(Intents.Insert.EMAIL, vo.email);
							mContext.startActivity(addIntent);
						} catch (Exception  e) {
							e.printStackTrace();
						}
					}
			}
		}.start();
	}
	/**
	 * Writes through the provider instead of an intent: isAdd picks addContactInfo (always a new
	 * contact) or toSaveContactInfo (merge into a same-named one). The progress dialog shown here
	 * is dismissed by showToastSaveResult, which both outcomes reach.
	 */
	private void save2(final ContactVo vo, final boolean isAdd) {
		DialogUtil.getInstance().showProgressDialog(mContext);
		new Thread() {
			@Override
			public void run() {
				super.run();
				boolean flag;
				if(isAdd) {
					flag = addContactInfo(vo);
				} else {
					flag = toSaveContactInfo(vo);
				}
				if(flag) {
					showToastSaveResult(mContext.getString(R.string.base_toast_add_success));
				} else {
					showToastSaveResult(mContext.getString(R.string.base_toast_save_fail));
				}
			}
		}.start();
		
	}
	/**
	 * Hops to the UI thread because callers run on worker threads; the cast throws
	 * ClassCastException when mContext is not an Activity.
	 */
	private void showToastSaveResult(final String text) {
		((Activity) mContext).runOnUiThread(new Runnable() {

			@Override
			public void run() {
				DialogUtil.getInstance().cancelProgressDialog();
				Toast.makeText(mContext, text, Toast.LENGTH_SHORT).show();
			}
		});
	}
	/**
	 * Offered when a contact with the same display name exists: the first entry creates a separate
	 * contact as save does, the second lets the user pick an existing contact to receive the phone
	 * and email.
	 */
	private void showExistWarnDialog(final ContactVo vo) {
		((Activity) mContext).runOnUiThread(new Runnable() {

			@Override
			public void run() {
			
				ActionSheet actionSheet = new ActionSheet(mContext);
				actionSheet.addMenuItem(R.string.message_label_create_to_contacts, new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						try {
							Intent addIntent = new Intent(Intent.ACTION_INSERT, Uri.withAppendedPath(Uri.parse("content://com.android.contacts"), "contacts"));
							addIntent.setType("vnd.android.cursor.dir/person");
							addIntent.setType("vnd.android.cursor.dir/contact");
							addIntent.setType("vnd.android.cursor.dir/raw_contact");

							addIntent.putExtra(Intents.Insert.NAME, vo.contactName);
							addIntent.putExtra(Intents.Insert.PHONE, vo.cellphone);
							addIntent.putExtra(Intents.Insert.EMAIL, vo.email);
							mContext.startActivity(addIntent);
						} catch (Exception  e) {
							e.printStackTrace();
						}
					}
				});
				actionSheet.addMenuItem(R.string.message_label_add_to_contacts, new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						try {
							// ACTION_INSERT_OR_EDIT with the contact item type opens a picker; no
							// name is passed, so the chosen contact keeps its own name while the
							// phone is added as a work number.
							Intent oldConstantIntent = new Intent(Intent.ACTION_INSERT_OR_EDIT);
							oldConstantIntent.setType(Contacts.CONTENT_ITEM_TYPE);
							oldConstantIntent.putExtra(Intents.Insert.PHONE, vo.cellphone);
							oldConstantIntent.putExtra(Intents.Insert.PHONE_TYPE, Phone.TYPE_WORK);
							oldConstantIntent.putExtra(Intents.Insert.EMAIL, vo.email);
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
	private boolean isUserExist(String name) {
		Cursor cursor = mContext.getContentResolver().query(Contacts.CONTENT_URI, null, "display_name=?", new String[]{name}, null);
		boolean exist = cursor.getCount() > 0;
		cursor.close();
		return exist;
	}
	/**
	 * Merges vo into the first contact whose display name equals vo's name, or creates a new one
	 * when none matches; returns false if any provider call throws. The rows are separate inserts,
	 * so a failure partway leaves the rows already written.
	 */
	private boolean toSaveContactInfo(ContactVo vo) {
		boolean flag = true;
		try {
			ContentValues values = new ContentValues();
			long rawContactId = 0;
			Cursor cursor = mContext.getContentResolver().query(Contacts.CONTENT_URI, null, "display_name=?", new String[]{vo.getContactName()}, null);
			List<String> phoneNums = new ArrayList<String>();
			while(cursor.moveToNext()) {
				String ContactId = cursor.getString(cursor.getColumnIndex(ContactsContract.Contacts._ID));
				// name_raw_contact_id is the raw contact that supplies the display name, and new
				// phone rows attach to it; the break keeps only the first matching contact.
				rawContactId = cursor.getLong(cursor.getColumnIndex("name_raw_contact_id"));
				Cursor phone = mContext.getContentResolver().query(Phone.CONTENT_URI, null, "contact_id=" + ContactId, null, null);
				while(phone.moveToNext()) {
					phoneNums.add(phone.getString(phone.getColumnIndex(Phone.NUMBER)));
				}
				phone.close();
				break;
			}
			cursor.close();
			if(rawContactId > 0) {
				if(vo.getCellphone() != null) {
					String[] arr = vo.getCellphone().split(";");
					for(String num : arr) {
						// Exact string compare against stored numbers: with "111" stored and
						// cellphone "111;222", only 222 is inserted, while a stored "111 " would
						// not count as a match.
						if(!TextUtils.isEmpty(num) && !phoneNums.contains(num)) {
							values.clear();
							values.put(ContactsContract.Data.RAW_CONTACT_ID, rawContactId);
							values.put(ContactsContract.Data.MIMETYPE, Phone.CONTENT_ITEM_TYPE);
							values.put(Phone.NUMBER, num);
							values.put(Phone.TYPE, Phone.TYPE_MOBILE);
							mContext.getContentResolver().insert(ContactsContract.Data.CONTENT_URI, values);
						}
					}
				}
			} else {

				// Inserting empty values creates a raw contact with no account set; its id, parsed
				// from the last path segment of the returned URI, links every data row below.
				Uri rawContactUri = mContext.getContentResolver().insert(ContactsContract.RawContacts.CONTENT_URI, values);
				rawContactId = ContentUris.parseId(rawContactUri);
				values.clear();

				values.put(ContactsContract.Data.RAW_CONTACT_ID, rawContactId);
				values.put(ContactsContract.Data.MIMETYPE, StructuredName.CONTENT_ITEM_TYPE);
				values.put(StructuredName.GIVEN_NAME, vo.getContactName());
				mContext.getContentResolver().insert(ContactsContract.Data.CONTENT_URI, values);

				// The given-name row above is written even for an empty name, but the organization
				// row, which reuses the name as its label with an empty title, needs a non-empty
				// one.
				if(!TextUtils.isEmpty(vo.getContactName())) {
					values.clear();
					values.put(ContactsContract.Data.RAW_CONTACT_ID, rawContactId);
					values.put(ContactsContract.Data.MIMETYPE, Organization.CONTENT_ITEM_TYPE);
					values.put(Organization.LABEL, vo.getContactName());
					values.put(Organization.TITLE, "");
					values.put(Organization.TYPE, Organization.TYPE_WORK);
					mContext.getContentResolver().insert(ContactsContract.Data.CONTENT_URI, values);
				}

				if(vo.getCellphone() != null) {
					String[] arr = vo.getCellphone().split(";");
					for(String num : arr) {
						if(!TextUtils.isEmpty(num)) {
							values.clear();
							values.put(ContactsContract.Data.RAW_CONTACT_ID, rawContactId);
							values.put(ContactsContract.Data.MIMETYPE, Phone.CONTENT_ITEM_TYPE);
							values.put(Phone.NUMBER, num);
							values.put(Phone.TYPE, Phone.TYPE_MOBILE);
							mContext.getContentResolver().insert(ContactsContract.Data.CONTENT_URI, values);
						}
					}
				}
			}

		} catch (Exception e) {
			flag = false;
			e.printStackTrace();
		}
		return flag;
	}
	/**
	 * Always creates a new raw contact with name, organization and one mobile row per non-empty
	 * semicolon-separated number, without checking for a same-named contact; returns false if any
	 * insert throws.
	 */
	private boolean addContactInfo(ContactVo vo) {
		boolean flag = true;
		try {
			
			ContentValues values = new ContentValues();
			Uri rawContactUri = mContext.getContentResolver().insert(ContactsContract.RawContacts.CONTENT_URI, values);
			long rawContactId = ContentUris.parseId(rawContactUri);
			values.clear();

			values.put(ContactsContract.Data.RAW_CONTACT_ID, rawContactId);
			values.put(ContactsContract.Data.MIMETYPE, StructuredName.CONTENT_ITEM_TYPE);
			values.put(StructuredName.GIVEN_NAME, vo.getContactName());
			mContext.getContentResolver().insert(ContactsContract.Data.CONTENT_URI, values);

			if(!TextUtils.isEmpty(vo.getContactName())) {
				values.clear();
				values.put(ContactsContract.Data.RAW_CONTACT_ID, rawContactId);
				values.put(ContactsContract.Data.MIMETYPE, Organization.CONTENT_ITEM_TYPE);
				values.put(Organization.LABEL, vo.getContactName());
				values.put(Organization.TITLE, "");
				values.put(Organization.TYPE, Organization.TYPE_WORK);
				mContext.getContentResolver().insert(ContactsContract.Data.CONTENT_URI, values);
			}

			if(vo.getCellphone() != null) {
				String[] arr = vo.getCellphone().split(";");
				for(String num : arr) {
					if(!TextUtils.isEmpty(num)) {
						values.clear();
						values.put(ContactsContract.Data.RAW_CONTACT_ID, rawContactId);
						values.put(ContactsContract.Data.MIMETYPE, Phone.CONTENT_ITEM_TYPE);
						values.put(Phone.NUMBER, num);
						values.put(Phone.TYPE, Phone.TYPE_MOBILE);
						mContext.getContentResolver().insert(ContactsContract.Data.CONTENT_URI, values);
					}
				}
			}

		} catch (Exception e) {
			flag = false;
			e.printStackTrace();
		}
		return flag;
	}
}
