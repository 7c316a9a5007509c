/*
 * Test fixture that makes the Robolectric application look like a provisioned phone and offers
 * helpers to start activities, run the main looper and read views. device() comes first: it grants
 * every permission the manifest requests, sets the SIM serial, IMEI and operator, registers
 * PhoneContacts and points the chat and contacts servers at 127.0.0.1. ChatFriend logs a second
 * user into the chat socket on port 54321, and PhoneContacts answers contact queries from
 * CONTACTS.
 */
package org.oblevel.telua;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.provider.ContactsContract;
import android.telephony.TelephonyManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.net.Socket;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.oblevel.telua.ui.MainTabActivity;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowTelephonyManager;

/**
 * Plays the phone's part and the tab host's part for the start and the tests:
 * SIM serial, IMEI, operator, a few contacts, granted permissions, the settings that point the chat
 * socket and the contacts server at this machine, and the tab activities started as children of
 * MainTabActivity. The seed user 1 of stubs/data has this SIM serial and IMEI.
 */
public class AppHost {
	public static final String SIM_SERIAL = "89860012345678901234";
	public static final String IMEI = "861234567890123";
	/** the phone's contacts: name, number (13800000002 and 13800000004 are users of the stubs) */
	public static final String[][] CONTACTS = { { "张三", "13800000002" }, { "李四", "13800000004" },
			{ "王五", "13912345678" } };

	public static Application device() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		// Read from the package info, so a permission added to the manifest is granted here
		// without further change.
		String[] permissions = app.getPackageManager().getPackageInfo(app.getPackageName(),
				PackageManager.GET_PERMISSIONS).requestedPermissions;
		shadowOf(app).grantPermissions(permissions);
		ShadowTelephonyManager phone = shadowOf(app.getSystemService(TelephonyManager.class));
		phone.setSimSerialNumber(SIM_SERIAL);
		phone.setDeviceId(IMEI);
		// The network and the SIM get the same operator code.
		phone.setNetworkOperator("46000");
		phone.setSimOperator("46000");
		// Registered under the ContactsContract authority, so the app's contact queries reach
		// PhoneContacts.
		Robolectric.setupContentProvider(PhoneContacts.class, ContactsContract.AUTHORITY);
		PreferenceManager.getDefaultSharedPreferences(app).edit().putString("chat_server", "127.0.0.1")
				.putString("contacts_server", "127.0.0.1").commit();
		// Creates the storage directories so code that writes under /sdcard or its download folder
		// finds them.
		new File("/sdcard").mkdirs();
		new File(android.os.Environment.getExternalStorageDirectory(), "download").mkdirs();
		return app;
	}

	/** The launcher activity, started as the system starts it. */
	public static MainTabActivity main() throws Exception {
		device();
		// setup() takes the activity through create, start and resume.
		return Robolectric.buildActivity(MainTabActivity.class).setup().get();
	}

	/** A tab (or any) activity started with MainTabActivity as its parent, as the TabHost would. */
	public static <T extends Activity> T child(Activity parent, Class<T> cls, Intent intent) {
		ActivityController<T> controller = Robolectric.buildActivity(cls, intent);
		// The parent is set before setup(), so the activity's lifecycle methods already see
		// MainTabActivity as getParent().
		shadowOf(controller.get()).setParent(parent);
		return controller.setup().get();
	}

	/** Runs the main looper until the condition holds (background threads do the network work). */
	public static void waitUntil(String what, BooleanSupplier condition) {
		// Each round runs the main-thread tasks that are due, then tests the condition, so results
		// that background threads post are seen; it gives up after 20 s and sleeps 50 ms between
		// rounds.
		long end = System.currentTimeMillis() + 20000;
		while (true) {
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.getAsBoolean())
				return;
			if (System.currentTimeMillis() > end)
				throw new AssertionError("timed out waiting for " + what);
			try {
				Thread.sleep(50);
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
		}
	}

	/** The Intent of the activity the app started last, which the test then starts. */
	public static Intent next() {
		// getNextStartedActivity takes the intent out of the queue, so each call returns the next
		// started activity and fails when none is left.
		Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		if (intent == null)
			throw new AssertionError("no activity started");
		return intent;
	}

	public static String text(Activity activity, int id) {
		// Throws ClassCastException when the view is not a TextView and NullPointerException when
		// the id is absent.
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	/** Every text shown in a view tree, in order. */
	public static List<String> texts(View view) {
		List<String> out = new ArrayList<String>();
		collect(view, out);
		return out;
	}

	private static void collect(View view, List<String> out) {
		// A view that is not VISIBLE hides its whole subtree; the walk is depth-first, a parent's
		// text comes before its children's, and empty texts are skipped.
		if (view.getVisibility() != View.VISIBLE)
			return;
		if (view instanceof TextView && ((TextView) view).getText().length() > 0)
			out.add(((TextView) view).getText().toString());
		if (view instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
				collect(((ViewGroup) view).getChildAt(i), out);
	}

	/** A second client on the stub's chat socket, playing a friend who chats with the app's user. */
	public static class ChatFriend {
		public final String id;
		public final Socket socket;
		public final BufferedReader in;
		private final PrintWriter out;

		public ChatFriend(String id) throws IOException {
			this.id = id;
			socket = new Socket("127.0.0.1", 54321);
			// A 20 s read timeout makes a missing reply end in SocketTimeoutException instead of
			// hanging the test.
			socket.setSoTimeout(20000);
			in = new BufferedReader(new InputStreamReader(socket.getInputStream(), "UTF-8"));
			out = new PrintWriter(new OutputStreamWriter(socket.getOutputStream(), "UTF-8"));
			// Logs in, then reads and discards one line, the server's reply to the login.
			out.print(com.oblevel.util.ResolveXML.loginUserXML(id));
			out.flush();
			in.readLine();
		}

		/** Sends text to the user and returns the server's acknowledgement line. */
		public String send(String to, String text) throws IOException {
			// A request header line, then the text on its own line; msglength counts chars, not
			// UTF-8 bytes.
			out.print("<request tag=\"chat\"><senderid>" + id + "</senderid><receiverid>" + to + "</receiverid><msglength>"
					+ text.length() + "</msglength><msgtype>text</msgtype><msgid>" + System.nanoTime()
					+ "</msgid></request>\n" + text + "\n");
			out.flush();
			String line;
			// Skips other lines, such as pushed messages, until the chat acknowledgement; if the
			// socket closes first, readLine returns null and the loop throws NullPointerException.
			while (!(line = in.readLine()).contains("<response tag=\"chat\">"))
				;
			return line;
		}
	}

	/** Stand-in for the phone's contacts provider, which Robolectric lacks. */
	public static class PhoneContacts extends ContentProvider {
		@Override
		public boolean onCreate() {
			return true;
		}

		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
			// A path starting /data/phones gets contact id and number rows, and anything else gets
			// id and name rows for every contact; ids are 1-based.
			boolean phones = uri.getPath().startsWith("/data/phones");
			MatrixCursor cursor = new MatrixCursor(phones
					? new String[] { ContactsContract.CommonDataKinds.Phone.CONTACT_ID,
							ContactsContract.CommonDataKinds.Phone.NUMBER }
					: new String[] { ContactsContract.Contacts._ID, ContactsContract.Contacts.DISPLAY_NAME });
			for (int i = 0; i < CONTACTS.length; i++) {
				String id = String.valueOf(i + 1);
				if (!phones)
					cursor.addRow(new Object[] { id, CONTACTS[i][0] });
				else if (selection.replace(" ", "").endsWith("=" + id))
					cursor.addRow(new Object[] { id, CONTACTS[i][1] });
			}
			return cursor;
		}

		@Override
		public String getType(Uri uri) {
			return null;
		}

		@Override
		public Uri insert(Uri uri, ContentValues values) {
			// Writes change nothing: insert returns null and delete and update return 0.
			return null;
		}

		@Override
		public int delete(Uri uri, String selection, String[] args) {
			return 0;
		}

		@Override
		public int update(Uri uri, ContentValues values, String selection, String[] args) {
			return 0;
		}
	}
}
