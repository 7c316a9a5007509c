package org.oblevel.telua;

import static java.nio.charset.StandardCharsets.UTF_8;
import static java.util.concurrent.TimeUnit.SECONDS;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.os.SystemClock;
import android.preference.PreferenceManager;

import java.math.BigInteger;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.security.MessageDigest;
import java.time.Duration;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.function.Predicate;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.oblevel.telua.ui.Receiver;
import org.oblevel.telua.ui.RegisterService;
import org.oblevel.telua.ui.Sipdroid;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowSystemClock;

/** The SIP account against kamailio on 127.0.0.1:5060; Phone and registered() serve the other SIP tests. */
@RunWith(RobolectricTestRunner.class)
public class SipdroidEngineTest {

	/**
	 * create/on store the account and resolve "dns"; a network change
	 * starts RegisterService, which registers it (kamailio routes a request for the number to the engine);
	 * the notice line for this server opens its page; the alarm renews the registration; losing every
	 * network stops the service and with it the renewal.
	 */
	@Test
	public void networkChangesRegisterRenewAndDropTheAccount() throws Exception {
		Application app = AppHost.device();
		try (Phone phone = new Phone()) {
			// Clears bindings left by earlier runs, so the later OPTIONS can only reach the engine
			// registered here.
			phone.drop("270001");
			Sipdroid.create(app, "270001", "pw270001");
			Sipdroid.on(app, true);
			assertEquals("127.0.0.1", PreferenceManager.getDefaultSharedPreferences(app).getString("dns", ""));

			app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
			// Runs the queued broadcast on the main looper so the connectivity receiver reacts and
			// records the service start.
			shadowOf(Looper.getMainLooper()).idle();
			Intent start = shadowOf(app).getNextStartedService();
			assertEquals(RegisterService.class.getName(), start.getComponent().getClassName());
			// Robolectric only records the start, so the service is built from that recorded
			// intent and given onStartCommand by hand (flags 0, startId 1).
			ServiceController<RegisterService> service = Robolectric.buildService(RegisterService.class, start)
					.create().startCommand(0, 1);
			final SipdroidEngine engine = Receiver.engine(app);
			AppHost.waitUntil("registration", engine::isRegistered);
			// OPTIONS is routed by kamailio to the binding of 270001; 200 proves that binding is
			// the engine, since the Phone itself is not registered.
			assertEquals(200, phone.options("270001"));
			AppHost.waitUntil("the notice page", () -> opened(app, "http://www.app-server.example:7001/notice.html"));

			final ShadowAlarmManager alarms = shadowOf(app.getSystemService(AlarmManager.class));
			final ShadowAlarmManager.ScheduledAlarm renewal = alarms.peekNextScheduledAlarm();
			assertEquals(SystemClock.elapsedRealtime() + 3240 * 1000L, renewal.triggerAtTime); // 9/10 of 3600 s
			// The clock is moved to the alarm's trigger time first, so code run by the alarm sees
			// the elapsed time it expects.
			ShadowSystemClock.advanceBy(Duration.ofSeconds(3240));
			alarms.fireAlarm(renewal);
			shadowOf(Looper.getMainLooper()).idle();
			// A fresh alarm later than the fired one appears only after the re-REGISTER got its
			// 200; for example, the next trigger lands 3240 s after the advanced clock.
			AppHost.waitUntil("the renewal's 200", () -> alarms.peekNextScheduledAlarm() != null
					&& alarms.peekNextScheduledAlarm().triggerAtTime > renewal.triggerAtTime);
			assertEquals(200, phone.options("270001"));

			// With both wlan and 3g off, the next connectivity broadcast counts as no usable
			// network, so the receiver stops RegisterService.
			PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("wlan", false).putBoolean("3g", false)
					.commit();
			app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
			shadowOf(Looper.getMainLooper()).idle();
			assertEquals(RegisterService.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
			// The stop is only recorded, so the service is destroyed here; the empty alarm list
			// after it shows that destruction cancels the renewal.
			service.destroy();
			assertNull(alarms.peekNextScheduledAlarm());
		}
	}

	/** A server that asks for a digest gets one made with the stored password; its realm goes to user_profile. */
	@Test
	public void registerAnswersADigestChallengeWithThePassword() throws Exception {
		Application app = AppHost.device();
		try (Phone registrar = new Phone()) {
			// A non-null realm makes Phone answer an unauthorised REGISTER with 401 and the fixed
			// nonce "n0nce", which the digest below is computed from.
			registrar.realm = "telua.example";
			// The SIP server and port given are this Phone's own socket, so Phone acts as
			// registrar instead of kamailio.
			Sipdroid.loginSip(app, true, "127.0.0.1", String.valueOf(registrar.socket.getLocalPort()), "127.0.0.1", "3478");
			// as YouxunActivity stores the login's account
			PreferenceManager.getDefaultSharedPreferences(app).edit().putString("username", "270002")
					.putString("password", "pw270002").commit();
			final SipdroidEngine engine = Receiver.engine(app);
			engine.register();
			AppHost.waitUntil("registration", engine::isRegistered);
			// The first request is the unauthenticated REGISTER that got the 401; the next one is
			// the retry carrying Authorization.
			assertTrue(registrar.next().startsWith("REGISTER"));
			Matcher auth = Pattern.compile("Authorization:.*uri=\"([^\"]*)\".*").matcher(registrar.next());
			assertTrue(auth.find());
			// Digest without qop: MD5(HA1:nonce:HA2), where HA1 = MD5(user:realm:password) and HA2
			// = MD5(method:uri). The uri is taken from the header itself so it matches whatever
			// the engine signed.
			String digest = md5(md5("270002:telua.example:pw270002") + ":n0nce:" + md5("REGISTER:" + auth.group(1)));
			assertTrue(auth.group().contains("response=\"" + digest + "\""));
			assertEquals("telua.example", engine.user_profile.realm);
			// the check-in after the registration ends here, not in the next test
			AppHost.waitUntil("the notice page", () -> opened(app, "http://www.app-server.example:7001/notice.html"));
		}
	}

	@After
	public void halt() {
		// Runs after every test, pass or fail, so a failing test still leaves no engine running.
		reset();
	}

	/** Halts the engine and clears Receiver's statics: the next test has its own application. */
	public static void reset() {
		if (Receiver.mSipdroidEngine != null)
			Receiver.mSipdroidEngine.halt();
		// With the static cleared, Receiver.engine builds a fresh engine bound to the next
		// application.
		Receiver.mSipdroidEngine = null;
		Receiver.mContext = null;
		Receiver.call_state = 0;
	}

	/** The account of number stored as create/on store it (getsip.do gives the server), registered with kamailio. */
	public static SipdroidEngine registered(Application app, String number) throws Exception {
		reset(); // an engine a stray check-in thread of the last test made without a context
		// The context must be set before Receiver.engine creates the engine, so the engine is
		// bound to this application.
		Receiver.mContext = app;
		// The Phone is only needed for the drop; try-with-resources closes its socket before the
		// engine registers.
		try (Phone phone = new Phone()) {
			phone.drop(number); // bindings left by earlier runs
		}
		Sipdroid.create(app, number, "pw" + number);
		Sipdroid.on(app, true);
		final SipdroidEngine engine = Receiver.engine(app);
		// Registers directly instead of through a connectivity broadcast and RegisterService.
		engine.register();
		AppHost.waitUntil("registration of " + number, engine::isRegistered);
		return engine;
	}

	/** Whether an activity was started for this URL (started intents are taken off the list). */
	public static boolean opened(Application app, String url) {
		// String.valueOf turns missing data into "null", which never equals a URL, so a view
		// intent without data never matches.
		return started(app, i -> Intent.ACTION_VIEW.equals(i.getAction()) && url.equals(String.valueOf(i.getData()))) != null;
	}

	/** The first started activity's intent that matches, null when none (started intents are taken off the list). */
	public static Intent started(Application app, Predicate<Intent> which) {
		// Each getNextStartedActivity call removes the intent. Non-matching intents before the
		// match are lost as well, and a second call only sees activities started later.
		for (Intent i; (i = shadowOf(app).getNextStartedActivity()) != null;)
			if (which.test(i))
				return i;
		return null;
	}

	static String md5(String s) throws Exception {
		// Signum 1 reads the digest as a positive number, and %032x pads leading zeros; a digest
		// starting with byte 0x0a would otherwise print as 31 hex digits.
		return String.format("%032x", new BigInteger(1, MessageDigest.getInstance("MD5").digest(s.getBytes(UTF_8))));
	}

	/**
	 * A bare SIP phone on a UDP socket, the other end of the engine's calls: registers a number with
	 * kamailio, asks kamailio for a number (OPTIONS), keeps the requests it gets and answers them:
	 * INVITE 180, CANCEL 200 and 487, the rest 200; REGISTER 401 first when it has a realm.
	 */
	public static class Phone implements AutoCloseable {
		public final DatagramSocket socket;
		/**
		 * Every datagram that is not a response lands here, ACKs included; next() takes them in
		 * arrival order.
		 */
		public final BlockingQueue<String> requests = new LinkedBlockingQueue<String>();
		/**
		 * Filled by the receiver thread and drained only by ask, which discards responses of other
		 * transactions.
		 */
		final BlockingQueue<String> responses = new LinkedBlockingQueue<String>();
		/**
		 * realm null means no challenge is sent; invite holds the last INVITE so that a CANCEL can
		 * end it with 487.
		 */
		String realm, invite;
		/**
		 * Counter that makes each ask's Call-ID, branch and tag unique for this socket.
		 */
		int n;

		public Phone() throws Exception {
			// Port 0 takes a free port, bound to loopback only.
			socket = new DatagramSocket(0, InetAddress.getByName("127.0.0.1"));
			Thread t = new Thread(this::receive);
			// A daemon thread never keeps the JVM alive; close() ends the loop by making receive
			// throw.
			t.setDaemon(true);
			t.start();
		}

		void receive() {
			// One buffer serves every packet. Its bytes are copied into a String before the next
			// receive, and a datagram over 8192 bytes is truncated.
			byte[] buf = new byte[8192];
			try {
				while (true) {
					DatagramPacket p = new DatagramPacket(buf, buf.length);
					socket.receive(p);
					String m = new String(buf, 0, p.getLength(), UTF_8);
					// Responses begin with the version "SIP/2.0", while requests begin with their
					// method.
					if (m.startsWith("SIP/2.0")) {
						responses.add(m);
						continue;
					}
					requests.add(m);
					if (m.startsWith("INVITE"))
						answer(invite = m, "180 Ringing", p);
					else if (m.startsWith("CANCEL")) {
						answer(m, "200 OK", p);
						answer(invite, "487 Request Terminated", p);
					} else if (realm != null && m.startsWith("REGISTER") && !m.contains("Authorization:"))
						answer(m, "401 Unauthorized\r\nWWW-Authenticate: Digest realm=\"" + realm + "\", nonce=\"n0nce\"", p);
					else if (!m.startsWith("ACK"))
						answer(m, "200 OK", p);
				}
			} catch (Exception e) {
				// closed
			}
		}

		void answer(String request, String status, DatagramPacket from) throws Exception {
			StringBuilder r = new StringBuilder("SIP/2.0 " + status + "\r\n");
			// Copies the transaction headers so the engine can match the response. Matching is
			// case-insensitive but only for full names, so compact forms such as "v:" are dropped.
			for (String line : request.split("\r\n"))
				if (line.matches("(?i)(via|from|call-id|cseq|record-route):.*"))
					r.append(line).append("\r\n");
				else if (line.matches("(?i)to:.*"))
					r.append(line).append(line.contains(";tag=") ? "" : ";tag=phone").append("\r\n");
			// The answer goes back to the datagram's source address, not to the address in the
			// Via.
			send(r + "Content-Length: 0\r\n\r\n", from.getSocketAddress());
		}

		void send(String message, java.net.SocketAddress to) throws Exception {
			byte[] b = message.getBytes(UTF_8);
			socket.send(new DatagramPacket(b, b.length, to));
		}

		/** Sends method for number through kamailio; the final status, 0 when none comes in 5 s. */
		int ask(String method, String number, String headers) throws Exception {
			// For example "phone40123-1": it serves as Call-ID, tag and branch suffix, and picks
			// out this request's responses.
			String id = "phone" + socket.getLocalPort() + "-" + (++n);
			// REGISTER goes to the registrar URI and other methods to the number's URI; From and
			// To are both the number. headers must end each line with CRLF.
			send(method + (method.equals("REGISTER") ? " sip:127.0.0.1" : " sip:" + number + "@127.0.0.1")
					+ " SIP/2.0\r\nVia: SIP/2.0/UDP 127.0.0.1:" + socket.getLocalPort() + ";rport;branch=z9hG4bK" + id
					+ "\r\nFrom: <sip:" + number + "@127.0.0.1>;tag=" + id + "\r\nTo: <sip:" + number
					+ "@127.0.0.1>\r\nCall-ID: " + id + "\r\nCSeq: 1 " + method + "\r\nMax-Forwards: 70\r\n" + headers
					+ "Content-Length: 0\r\n\r\n", new java.net.InetSocketAddress("127.0.0.1", 5060));
			// Each poll waits up to 5 s afresh. Responses of other Call-IDs are discarded, and 1xx
			// are skipped because index 8 is the first status digit after "SIP/2.0 "; "SIP/2.0 404
			// Not Found" gives 404.
			for (String r; (r = responses.poll(5, SECONDS)) != null;)
				if (r.contains("Call-ID: " + id) && r.charAt(8) >= '2')
					return Integer.parseInt(r.substring(8, 11));
			return 0;
		}

		/** kamailio's answer to OPTIONS for number: 200 from the registered phone, 404 when none is. */
		public int options(String number) throws Exception {
			return ask("OPTIONS", number, "");
		}

		/** Drops every binding of number at kamailio. */
		public int drop(String number) throws Exception {
			// Contact "*" with Expires 0 removes every binding of the number under SIP.
			return ask("REGISTER", number, "Contact: *\r\nExpires: 0\r\n");
		}

		/** Registers this phone, alone, as number for a minute. */
		public int register(String number) throws Exception {
			// Clears old bindings first, so this phone is the number's only contact.
			drop(number);
			return ask("REGISTER", number, "Contact: <sip:" + number + "@127.0.0.1:" + socket.getLocalPort()
					+ ">\r\nExpires: 60\r\n");
		}

		/** The next request this phone got (10 s at most). */
		public String next() throws Exception {
			String r = requests.poll(10, SECONDS);
			// Fails the test rather than returning null when nothing arrives within 10 s.
			assertTrue("no SIP request came", r != null);
			return r;
		}

		public void close() {
			socket.close();
		}
	}
}
