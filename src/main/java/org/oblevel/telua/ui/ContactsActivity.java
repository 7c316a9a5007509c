package org.oblevel.telua.ui;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.provider.ContactsContract;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.Toast;

import com.oblevel.adapter.ContactsListAdapter;
import com.oblevel.util.ResolveXML;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.CoreConnectionPNames;

public class ContactsActivity extends Activity {
	private ArrayList<HashMap<String, Object>> contactList;
	private List compareContactList;
	SimpleAdapter adapter;

	private ProgressDialog myDialog;

	private ListView m_listview;

	private boolean run = true;

	String phoneNumber = "";
	String userId;
	Handler handler = new Handler();

	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		m_listview = new ListView(this);

		Intent intent = getIntent();
		Bundle b = intent.getExtras();
		userId = b.getString("userId");

		myDialog = ProgressDialog.show(ContactsActivity.this, null,
				"正在加载信息......", true);

		new Thread() {
			public void run() {
				contactList = GetContactInfo();
				getPhoneNumberFromServer(userId, phoneNumber);
				handler.post(new Runnable() {
					@Override
					public void run() {
						// 调用接口获得数据之后需要做的重要工作在这里
						getlist();
						myDialog.dismiss();
					}
				});
			}
		}.start();

		m_listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				HashMap<String, Object> map = contactList
						.get(position);
				String contactsName = (String) map.get("contactsName");
				String phoneNumber = (String) map.get("contactsNumber");
				String fid = (String) map.get("fid");
			}

		});

	}

	public void getlist() {

		ContactsListAdapter adapter = new ContactsListAdapter(this,
				contactList, m_listview, compareContactList);

		m_listview.setAdapter(adapter);
		setContentView(m_listview);

	}

	/**
	 * Get contactsList Info
	 */
	private ArrayList<HashMap<String, Object>> GetContactInfo() {

		ArrayList<HashMap<String, Object>> listitems = new ArrayList<HashMap<String, Object>>();
		Cursor cursors = this.getContentResolver().query(
				ContactsContract.Contacts.CONTENT_URI, null, null, null, null);

		while (cursors.moveToNext()) {
			HashMap<String, Object> map = new HashMap<String, Object>();
			String contactId = cursors.getString(cursors
					.getColumnIndex(ContactsContract.Contacts._ID));

			String name = cursors.getString(cursors
					.getColumnIndex(ContactsContract.Contacts.DISPLAY_NAME));
			map.put("contactsName", name);
			// Get all phone numbers.
			Cursor phones = this.getContentResolver().query(
					ContactsContract.CommonDataKinds.Phone.CONTENT_URI, null,
					ContactsContract.CommonDataKinds.Phone.CONTACT_ID + " = "
							+ contactId, null, null);

			while (phones.moveToNext()) {
				String phoneNumber = phones.getString(phones
						.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER));
				map.put("contactsNumber", phoneNumber);
				if (phoneNumber != null && !"null".equals(phoneNumber))
					this.phoneNumber = this.phoneNumber + "," + phoneNumber;
			}
			listitems.add(map);

			phones.close();
		}
		cursors.close();
		return listitems;
	}

	public void displayToast(String str) {
		Toast t = Toast.makeText(this, str, Toast.LENGTH_SHORT);
		t.setGravity(Gravity.TOP, 0, 320);
		t.show();
	}

	/**
	 * show contacts list
	 */
	@SuppressWarnings("unchecked")
	private void showContactsList(InputStream is) {

		compareContactList = ResolveXML.getContactsXmlList(is);
	}

	/**
	 * get phone number list according to user
	 */
	private void getPhoneNumberFromServer(String userId, String phoneNumber) {
		String httpUrl = "http://" + android.preference.PreferenceManager.getDefaultSharedPreferences(this).getString("contacts_server", "192.168.1.105") + ":8080/phoneIterface/doReq?code=4001";
		HttpPost httpRequest = new HttpPost(httpUrl);
		HttpResponse httpResponse = null;
		HttpEntity httpEntity = null;
		String outXml = ResolveXML.setPhoneNumberListXML(userId, phoneNumber);
		try {
			StringEntity stringEntity = new StringEntity(outXml, "UTF-8");
			httpRequest.setEntity(stringEntity);
			HttpClient httpclient = new DefaultHttpClient();

			httpclient.getParams().setParameter(
					CoreConnectionPNames.CONNECTION_TIMEOUT, 10 * 1000);
			httpResponse = httpclient.execute(httpRequest);

			if (httpResponse.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
				run = true;
				httpEntity = httpResponse.getEntity();
				InputStream is = httpEntity.getContent();
				showContactsList(is);
			} else {
				Log.v("request", "request error");
			}

		} catch (ClientProtocolException e) {
			run = false;
			e.printStackTrace();
			Log.v("ClientProtocolException", "connection error");
		} catch (IOException e) {
			run = false;
			Log.v("IOException", "connection error");
		} catch (Exception e) {
			run = false;
			Log.v("Exception", "connection error");
		}

	}

}
