/*
 * Drives one SIP account over UDP with JAIN-SIP. register() reads the account from default
 * preferences and sends REGISTER, call() sends INVITE and waits briefly, rejectcall() ends the
 * call, and the SipListener callbacks update registered, inviteTransaction, dialog and the shared
 * Receiver.call_state. The stack is built lazily by start() on the first REGISTER and dropped by
 * halt(). Nearly every method synchronizes on the engine: call() gives up the monitor in wait(),
 * and the notifyAll in processResponse or processTimeout wakes it.
 */
package org.oblevel.telua;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import gov.nist.javax.sip.SipStackImpl;
import gov.nist.javax.sip.address.AddressFactoryImpl;
import gov.nist.javax.sip.clientauthutils.AccountManager;
import gov.nist.javax.sip.clientauthutils.AuthenticationHelper;
import gov.nist.javax.sip.clientauthutils.UserCredentials;
import gov.nist.javax.sip.header.HeaderFactoryImpl;
import gov.nist.javax.sip.message.MessageFactoryImpl;

import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.Collections;
import java.util.Properties;

import javax.sip.ClientTransaction;
import javax.sip.Dialog;
import javax.sip.DialogTerminatedEvent;
import javax.sip.IOExceptionEvent;
import javax.sip.ListeningPoint;
import javax.sip.RequestEvent;
import javax.sip.ResponseEvent;
import javax.sip.ServerTransaction;
import javax.sip.SipListener;
import javax.sip.SipProvider;
import javax.sip.TimeoutEvent;
import javax.sip.TransactionTerminatedEvent;
import javax.sip.address.AddressFactory;
import javax.sip.header.AuthorizationHeader;
import javax.sip.header.CSeqHeader;
import javax.sip.header.CallIdHeader;
import javax.sip.header.HeaderFactory;
import javax.sip.header.ProxyAuthenticateHeader;
import javax.sip.header.ProxyAuthorizationHeader;
import javax.sip.header.WWWAuthenticateHeader;
import javax.sip.message.MessageFactory;
import javax.sip.message.Request;
import javax.sip.message.Response;

import org.oblevel.telua.ui.Checkin;
import org.oblevel.telua.ui.Receiver;
import org.oblevel.telua.ui.Sipdroid;
import org.zoolu.tools.Random;

// SIP 引擎 (JAIN-SIP, UDP): 注册帐号, 呼出, 挂断. 没有声音通路.
public class SipdroidEngine implements SipListener {
	/**
	 * Its realm is overwritten from every 401/407 challenge that processResponse answers.
	 */
	public UserAgentProfile user_profile = new UserAgentProfile();
	Context mContext;
	String username, password, server;
	int port;
	/**
	 * Set only by REGISTER responses, halt() and REGISTER timeouts; call() refuses to dial while
	 * it is false.
	 */
	boolean registered;
	/**
	 * CSeq counter for REGISTER on registerCallId: one step per regist(), plus one more when the
	 * authentication helper resends a REGISTER with the next number.
	 */
	long cseq;

	SipStackImpl sipStack;
	SipProvider sipProvider;
	AddressFactory addressFactory;
	HeaderFactory headerFactory;
	MessageFactory messageFactory;
	AuthenticationHelper auth;
	/**
	 * One Call-ID for every REGISTER of this stack, so refreshes and the expires-0 REGISTER all
	 * address the same binding.
	 */
	CallIdHeader registerCallId;
	ClientTransaction inviteTransaction; // 呼出中的 INVITE
	Dialog dialog; // 接通后的通话
	ServerTransaction incoming; // 呼入的 INVITE

	public SipdroidEngine(Context context) {
		mContext = context;
	}

	// 建 SIP 栈: 在本机朝服务器的那个地址上找一个空闲 UDP 端口
	void start() throws Exception {
		// Returns at once after the first build, so a later change of server or port in the
		// preferences does not move the listening point until halt() clears sipStack.
		if (sipStack != null)
			return;
		// Connecting a UDP socket sends nothing; it makes the system pick the local address that
		// routes to the server and a free port, and both are reused for the listening point after
		// the socket closes. server and port must already be set, which register() does before
		// regist().
		DatagramSocket s = new DatagramSocket();
		s.connect(InetAddress.getByName(server), port);
		String ip = s.getLocalAddress().getHostAddress();
		int localPort = s.getLocalPort();
		s.close();
		// 不经 SipFactory: Robolectric 下 javax.* 由外层类加载器装入, SipFactory 会在那边装出栈
		Properties properties = new Properties();
		properties.setProperty("javax.sip.STACK_NAME", "telua");
		sipStack = new SipStackImpl(properties);
		sipProvider = sipStack.createSipProvider(sipStack.createListeningPoint(ip, localPort, "udp"));
		sipProvider.addSipListener(this);
		addressFactory = new AddressFactoryImpl();
		headerFactory = new HeaderFactoryImpl();
		messageFactory = new MessageFactoryImpl();
		// The credentials read the username, password and server fields when a challenge is
		// answered, so they reflect the latest register().
		auth = sipStack.getAuthenticationHelper(new AccountManager() {
			public UserCredentials getCredentials(ClientTransaction t, String realm) {
				return new UserCredentials() {
					public String getUserName() {
						return username;
					}

					public String getPassword() {
						return password;
					}

					public String getSipDomain() {
						return server;
					}
				};
			}
		}, headerFactory);
		registerCallId = sipProvider.getNewCallId();
	}

	Request request(String method, String uri, String to, long seq, CallIdHeader callId) throws Exception {
		ListeningPoint lp = sipProvider.getListeningPoint("udp");
		Request r = messageFactory.createRequest(addressFactory.createURI(uri), method, callId,
				headerFactory.createCSeqHeader(seq, method),
				headerFactory.createFromHeader(addressFactory.createAddress("sip:" + username + "@" + server),
						Integer.toHexString(Random.nextInt(0x7fffffff))),
				headerFactory.createToHeader(addressFactory.createAddress(to), null),
				Collections.singletonList(headerFactory.createViaHeader(lp.getIPAddress(), lp.getPort(), "udp", null)),
				headerFactory.createMaxForwardsHeader(70));
		r.addHeader(headerFactory.createContactHeader(addressFactory.createAddress(
				"sip:" + username + "@" + lp.getIPAddress() + ":" + lp.getPort())));
		return r;
	}

	/**
	 * expires 0 removes the binding. Every exception is swallowed, so a failed send leaves
	 * registered as it was.
	 */
	synchronized void regist(int expires) {
		try {
			start();
			Request r = request(Request.REGISTER, "sip:" + server + ":" + port,
					"sip:" + username + "@" + server, ++cseq, registerCallId);
			r.addHeader(headerFactory.createExpiresHeader(expires));
			sipProvider.getNewClientTransaction(r).sendRequest();
		} catch (Exception e) {
		}
	}

	// 用 Sipdroid.loginSip / on / create 存下的帐号注册
	public synchronized void register() {
		SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(mContext);
		username = settings.getString("username", "");
		password = settings.getString("password", "");
		server = settings.getString("server", "");
		// A port setting that is not a number throws NumberFormatException out of register(); a
		// missing one gives 5060.
		port = Integer.parseInt(settings.getString("port", "5060"));
		// When the switch is off or the account is incomplete, nothing is sent and registered
		// keeps its value.
		if (Sipdroid.on(mContext) && username.length() != 0 && server.length() != 0)
			regist(3600);
	}

	public boolean isRegistered() {
		return registered;
	}

	/**
	 * Sends REGISTER with Expires 0; its 2xx then sets registered false and schedules no renewal.
	 */
	public synchronized void unregister() {
		if (sipStack != null)
			regist(0);
	}

	/**
	 * Same as register(): reads the settings again and sends a fresh REGISTER.
	 */
	public void expire() {
		register();
	}

	/**
	 * Stops the stack without sending REGISTER 0; the next REGISTER rebuilds it in start() with a
	 * new port and Call-ID.
	 */
	public synchronized void halt() {
		if (sipStack != null)
			sipStack.stop();
		sipStack = null;
		registered = false;
	}

	public void updateDNS() {
		SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(mContext);
		try {
			// Stores the server's resolved address under "dns"; if the name does not resolve, the
			// old value stays.
			settings.edit().putString("dns",
					InetAddress.getByName(settings.getString("server", "")).getHostAddress()).commit();
		} catch (UnknownHostException e) {
		}
	}

	// 呼出. 等第一个回答最多 3 秒: 对方拒绝 (404, 486 ...) 或没注册时返回 false;
	// 振铃, 接通或 3 秒内还没有结果时返回 true, 之后的拒绝只把 call_state 置 0
	public synchronized boolean call(String target) {
		// Refuses while unregistered, with an empty target, or while a call is already running or
		// being set up.
		if (!registered || target.length() == 0 || Receiver.call_state != 0)
			return false;
		try {
			// Examples: "1001" becomes sip:1001@server:port, "1001@host" becomes sip:1001@host,
			// and "sip:1001@host" stays as it is.
			String uri = target.indexOf('@') < 0 ? "sip:" + target + "@" + server + ":" + port
					: target.startsWith("sip:") ? target : "sip:" + target;
			// Each call gets a new Call-ID and CSeq 1, and the same URI serves as request URI and
			// To.
			Request r = request(Request.INVITE, uri, uri, 1, sipProvider.getNewCallId());
			String ip = sipProvider.getListeningPoint("udp").getIPAddress();
			// 没有声音通路, 只带最小的 SDP
			r.setContent("v=0\r\no=" + username + " 0 0 IN IP4 " + ip + "\r\ns=-\r\nc=IN IP4 " + ip
					+ "\r\nt=0 0\r\nm=audio 8000 RTP/AVP 0 8\r\n",
					headerFactory.createContentTypeHeader("application", "sdp"));
			inviteTransaction = sipProvider.getNewClientTransaction(r);
			inviteTransaction.sendRequest();
		} catch (Exception e) {
			return false;
		}
		Receiver.call_state = 1;
		Checkin.checkin(true);
		try {
			// wait releases the monitor so the response callbacks can run; a reply with status 180
			// or more, or a timeout of the INVITE, calls notifyAll and ends the wait early.
			wait(3000);
		} catch (InterruptedException e) {
		}
		// Example: 486 within 3 s sets call_state to 0, so false; 180 or 200 leave it at 1 or 2,
		// so true; silence for 3 s leaves 1, so true.
		return Receiver.call_state != 0;
	}

	// 结束当前通话: 接通前 CANCEL, 接通后 BYE
	public synchronized void rejectcall() {
		try {
			// State 2 means processResponse stored the dialog, so a BYE goes inside it; before
			// that, a pending INVITE is cancelled; with neither, only the state is reset.
			if (Receiver.call_state == 2)
				dialog.sendRequest(sipProvider.getNewClientTransaction(dialog.createRequest(Request.BYE)));
			else if (inviteTransaction != null)
				sipProvider.getNewClientTransaction(inviteTransaction.createCancel()).sendRequest();
		} catch (Exception e) {
		}
		// Cleared whether or not the BYE or CANCEL went out.
		inviteTransaction = null;
		Receiver.call_state = 0;
	}

	public synchronized void processResponse(ResponseEvent e) {
		Response resp = e.getResponse();
		ClientTransaction t = e.getClientTransaction();
		int status = resp.getStatusCode();
		if (t == null) // 重发的 2xx, 栈自己重发 ACK
			return;
		try {
			Request req = t.getRequest();
			// A challenge is answered only once: if the request already had credentials, a second
			// 401 falls through, and for a REGISTER the branch below then sets registered to
			// false.
			if ((status == Response.UNAUTHORIZED || status == Response.PROXY_AUTHENTICATION_REQUIRED)
					&& req.getHeader(AuthorizationHeader.NAME) == null
					&& req.getHeader(ProxyAuthorizationHeader.NAME) == null) {
				user_profile.realm = ((WWWAuthenticateHeader) resp.getHeader(status == Response.UNAUTHORIZED
						? WWWAuthenticateHeader.NAME : ProxyAuthenticateHeader.NAME)).getRealm();
				// The retry is a new client transaction; for an INVITE it replaces
				// inviteTransaction, so later responses and CANCEL match it.
				ClientTransaction retry = auth.handleChallenge(resp, t, sipProvider, 5);
				if (t == inviteTransaction)
					inviteTransaction = retry;
				else
					cseq++; // 重发的 REGISTER 用了下一个 CSeq
				retry.sendRequest();
			} else if (req.getMethod().equals(Request.REGISTER) && status >= 200) {
				// Uses the Expires that was requested, not the one the server granted. Example:
				// 200 to Expires 3600 sets registered and schedules renewal after 3600*9/10 = 3240
				// s; 200 to Expires 0 clears registered.
				registered = status < 300 && req.getExpires().getExpires() != 0;
				if (registered) {
					Receiver.reRegister(req.getExpires().getExpires() * 9 / 10);
					Checkin.checkin(false);
				}
			} else if (t == inviteTransaction && status >= 180) {
				if (status >= 300) {
					inviteTransaction = null;
					Receiver.call_state = 0;
				} else if (status >= 200) {
					// The ACK uses the CSeq of the 2xx, which belongs to the retried INVITE after
					// a challenge.
					dialog = t.getDialog();
					dialog.sendAck(dialog.createAck(((CSeqHeader) resp.getHeader(CSeqHeader.NAME)).getSeqNumber()));
					Receiver.call_state = 2;
				}
				notifyAll();
			}
		} catch (Exception ex) {
		}
	}

	public synchronized void processRequest(RequestEvent e) {
		Request req = e.getRequest();
		String method = req.getMethod();
		// ACK takes no response, so it is dropped before any transaction is made.
		if (method.equals(Request.ACK))
			return;
		try {
			// Makes a server transaction for requests the stack did not assign one to, so every
			// request below can be answered.
			ServerTransaction st = e.getServerTransaction() != null ? e.getServerTransaction()
					: sipProvider.getNewServerTransaction(req);
			if (method.equals(Request.INVITE)) {
				// 本应用没有来电界面: 只回振铃, 直到对方取消
				st.sendResponse(messageFactory.createResponse(Response.RINGING, req));
				// Only the latest incoming INVITE is kept; an earlier one still waiting is
				// forgotten and can no longer be answered 487.
				incoming = st;
				return;
			}
			// The INVITE gets 487, then the CANCEL itself falls through to the 200 OK below.
			if (method.equals(Request.CANCEL) && incoming != null) {
				incoming.sendResponse(messageFactory.createResponse(Response.REQUEST_TERMINATED, incoming.getRequest()));
				incoming = null;
			}
			// Only a BYE in the current call's dialog ends it; any other request still gets 200
			// OK.
			if (method.equals(Request.BYE) && e.getDialog() == dialog) {
				inviteTransaction = null;
				Receiver.call_state = 0;
			}
			st.sendResponse(messageFactory.createResponse(Response.OK, req));
		} catch (Exception ex) {
		}
	}

	public synchronized void processTimeout(TimeoutEvent e) {
		// Only client transactions matter here; server transaction timeouts change nothing.
		if (e.isServerTransaction())
			return;
		// A lost REGISTER clears registered, and nothing here retries or reschedules it.
		if (e.getClientTransaction().getRequest().getMethod().equals(Request.REGISTER))
			registered = false;
		else if (e.getClientTransaction() == inviteTransaction) {
			inviteTransaction = null;
			Receiver.call_state = 0;
			notifyAll();
		}
	}

	public void processIOException(IOExceptionEvent e) {
	}

	public void processTransactionTerminated(TransactionTerminatedEvent e) {
	}

	public void processDialogTerminated(DialogTerminatedEvent e) {
	}
}
