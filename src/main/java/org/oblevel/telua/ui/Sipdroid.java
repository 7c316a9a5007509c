/*
 * Shows a callee box and a call button that hand the entered address to Receiver.engine to place a
 * call. It also holds static helpers that write one fixed SIP client profile into the default
 * shared preferences. loginSip takes the server and STUN values from its caller. on(Context,
 * boolean) and create instead fetch them with lodeServer, an HTTP request whose XML reply
 * ResolveXML.returnSip turns into a list read by index. Each helper commits its edits before
 * calling the engine, so the engine sees the new values.
 */
package org.oblevel.telua.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.View;
import android.view.Window;
import android.widget.AutoCompleteTextView;
import android.widget.Button;

import com.oblevel.util.HttpUtil;
import com.oblevel.util.ResolveXML;

import java.io.InputStream;
import java.util.List;

import org.oblevel.telua.R;

public class Sipdroid extends Activity {
	
	public static final boolean release = true,market = false;
	  public static final int FIRST_MENU_ID = Menu.FIRST;
	  public static final int CALL_MENU_ITEM = Menu.FIRST + 2;
	  public static final int CONFIGURE_MENU_ITEM = Menu.FIRST + 1;
	  public static final int ABOUT_MENU_ITEM = Menu.FIRST + 3;
	  public static final int EXIT_MENU_ITEM = Menu.FIRST + 4;
	
    /**
     * Callee address box; both the call button and the hardware call key read its text.
     */
    AutoCompleteTextView sip_uri_box;

    @Override
    public void onCreate(Bundle icicle) {
        super.onCreate(icicle);
        
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        
        setContentView(R.layout.sipdroid);

		// 设置click接口
        sip_uri_box = (AutoCompleteTextView) findViewById(R.id.txt_callee);

        Button callButton = (Button) findViewById(R.id.call_button);
        // The button goes through call_menu, the same path as the hardware call key, so both share
        // the empty-address check.
        callButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view)
    		{
    			call_menu();
    		}
        });
    }
    
    public static boolean on(Context context) {
    	// Reads the "on" flag, which defaults to true until a helper has stored it.
    	return PreferenceManager.getDefaultSharedPreferences(context).getBoolean("on",true);
    }
    //设置服务器参数
    public static void loginSip(Context context,boolean state,String sipServer,String sipPort,String stunServer,String stunPort) {
    	// Writes the full profile with the caller's server, port and STUN values. Among the codecs
    	// only PCMU and PCMA get "wlanor3g"; every other codec key is set to "never".
    	SharedPreferences.Editor edit = PreferenceManager.getDefaultSharedPreferences(context).edit();
    	edit.putBoolean("on", state);
	    edit.putBoolean("improve", false);
	    edit.putBoolean("setmode", false);
	    edit.putBoolean("on_vpn", false);
	    edit.putBoolean("wlan", true);
	    edit.putBoolean("3g", true);
	    edit.putBoolean("oldvalid", false);
	    edit.putBoolean("stun", true);
	    edit.putInt("oldvibrate2", 1);
	    edit.putInt("oldvibrate", 0);
	    edit.putInt("oldring", 5);
	    edit.putInt("oldpolicy", 0);
	    edit.putString("server",sipServer);
	    edit.putString("port",sipPort);
	    edit.putString("stun_server",stunServer);
	    edit.putString("stun_server_port",stunPort);
	    edit.putString("speex_new", "never");
	    edit.putString("silk8_new", "never");
	    edit.putString("G722 HD Voice_new", "never");
	    edit.putString("PCMU_new","wlanor3g");
	    edit.putString("silk16_new", "never");
	    edit.putString("PCMA_new", "wlanor3g");
	    edit.putString("BV16_new", "never");
	    edit.putString("silk24_new", "never");
	    edit.putString("GSM_new", "never");
	    edit.putString("vquality", "low");
	    // Gains are stored as strings, so 0.25f is saved as "0.25" and 1.0f as "1.0".
	    edit.putString("eargain",String.valueOf(0.25f));
	    edit.putString("heargain",String.valueOf(0.25f));
	    edit.putString("micgain",String.valueOf(0.25f));
	    edit.putString("hmicgain",String.valueOf(1.0f));
	    edit.putString("protocol","udp");
	    edit.putString("dns","");
	    // The commit must finish before updateDNS so that the engine reads the server just
	    // written.
	    edit.commit();
	    Receiver.engine(context).updateDNS();
	}
    public static void on(Context context,boolean state) {    
        SharedPreferences.Editor edit = PreferenceManager.getDefaultSharedPreferences(context).edit();
        edit.putBoolean("on", state);
        edit.putBoolean("improve", false);
        edit.putBoolean("setmode", false);
        edit.putBoolean("on_vpn", false);
        edit.putBoolean("wlan", true);
        edit.putBoolean("3g", true);
        edit.putBoolean("oldvalid", false);
        edit.putBoolean("stun", true);
        edit.putInt("oldvibrate2", 1);
        edit.putInt("oldvibrate", 0);
        edit.putInt("oldring", 5);
        edit.putInt("oldpolicy", 0);
        // lodeServer blocks this call on an HTTP request; on a null result the server and STUN
        // keys keep whatever values were stored before.
        List lodeServer = lodeServer();
        if(lodeServer != null){
        	// Precondition: the list holds at least four entries, in the order server, port, STUN
        	// server, STUN port; a shorter list throws IndexOutOfBoundsException.
        	edit.putString("server",String.valueOf(lodeServer.get(0)));
        	edit.putString("port",String.valueOf(lodeServer.get(1)));
        	edit.putString("stun_server",String.valueOf(lodeServer.get(2)));
        	edit.putString("stun_server_port", String.valueOf(lodeServer.get(3)));
        }
        edit.putString("speex_new", "never");
        edit.putString("silk8_new", "never");
        edit.putString("G722 HD Voice_new", "never");
        edit.putString("PCMU_new","wlanor3g");
        edit.putString("silk16_new", "never");
        edit.putString("PCMA_new", "wlanor3g");
        edit.putString("BV16_new", "never");
        edit.putString("silk24_new", "never");
        edit.putString("GSM_new", "never");
        edit.putString("vquality", "low");
        edit.putString("eargain",String.valueOf(0.25f));
        edit.putString("heargain",String.valueOf(0.25f));
        edit.putString("micgain",String.valueOf(0.25f));
        edit.putString("hmicgain",String.valueOf(1.0f));
        edit.putString("protocol","udp");
        edit.putString("dns","");
        edit.commit();
        
        Receiver.engine(context).updateDNS();
    }
    
    public static void create(Context context,String uri,String passwd) {    
        // Unlike the other two helpers, this one never writes the "on" flag, and it stores account
        // credentials instead of STUN settings.
        SharedPreferences.Editor edit = PreferenceManager.getDefaultSharedPreferences(context).edit();
        edit.putBoolean("improve", false);
        edit.putBoolean("setmode", false);
        edit.putBoolean("on_vpn", false);
        edit.putBoolean("wlan", true);
        edit.putBoolean("3g", true);
        edit.putBoolean("oldvalid", false);
        edit.putBoolean("stun", true);
        edit.putInt("oldvibrate2", 1);
        edit.putInt("oldvibrate", 0);
        edit.putInt("oldring", 5);
        edit.putInt("oldpolicy", 0);
        List lodeServer = lodeServer();
       if(lodeServer != null){
       	// Only the first two entries, server then port, are needed here; the STUN keys keep their
       	// earlier values.
       	edit.putString("server",String.valueOf(lodeServer.get(0)));
       	edit.putString("port",String.valueOf(lodeServer.get(1)));
       }
       edit.putString("username", uri);
       edit.putString("password", passwd);
        edit.putString("speex_new", "never");
        edit.putString("silk8_new", "never");
        edit.putString("G722 HD Voice_new", "never");
        edit.putString("PCMU_new","wlanor3g");
        edit.putString("silk16_new", "never");
        edit.putString("PCMA_new", "wlanor3g");
        edit.putString("BV16_new", "never");
        edit.putString("silk24_new", "never");
        edit.putString("GSM_new", "never");
        edit.putString("vquality", "low");
        edit.putString("eargain",String.valueOf(0.25f));
        edit.putString("heargain",String.valueOf(0.25f));
        edit.putString("micgain",String.valueOf(0.25f));
        edit.putString("hmicgain",String.valueOf(1.0f));
        edit.putString("protocol","udp");
        edit.putString("dns","");
        edit.commit();
        
        // The engine is queried only after the commit, so it sees the new account.
        Receiver.engine(context).isRegistered();
    }
    //按硬件键调用
    public boolean onKeyDown(int keyCode, KeyEvent event)
    {
    	// Returned to the framework: true after handling BACK or a non-empty CALL, otherwise
    	// whatever the superclass decides.
    	boolean bContinue = true;
    	switch(keyCode)
		{
			case KeyEvent.KEYCODE_BACK:
				this.finish();
				break;
			case KeyEvent.KEYCODE_CALL:
				String sip_uri = sip_uri_box.getText().toString();
				// With an empty box there is no break, so control falls through to default and the
				// superclass handles the call key; text such as "100" places a call and returns
				// true instead.
				if(sip_uri.length() != 0)
				{
					call_menu();
					break;
				}
				
			default:
				bContinue = super.onKeyDown(keyCode, event);
				break;
		}
		return bContinue;
    }
    
    /** Places a call to the URI entered in the callee box */
    void call_menu()
	{
		String sip_uri = sip_uri_box.getText().toString();
		
		// Cancelling first keeps at most one alert from this path on screen; the field is then
		// reassigned only on the two failure paths below.
		if(m_AlertDlg != null) // Clean up Alert Dialog if over its life
			m_AlertDlg.cancel();

		if(sip_uri.length() == 0) { // No remote URI to call...
			m_AlertDlg = new AlertDialog.Builder(this).setMessage(R.string.empty)
				.setTitle(R.string.app_name)
				.setIcon(R.drawable.icon22)
				.setCancelable(true)
				.show();
			return;
		}

		// A false return from the engine shows the notfast message; a true return shows nothing.
		if (!(Receiver.engine(this).call(sip_uri))) { // Gotta check return
			m_AlertDlg = new AlertDialog.Builder(this).setMessage(R.string.notfast)
				.setTitle(R.string.app_name)
				.setIcon(R.drawable.icon22)
				.setCancelable(true)
				.show();
		}
	}
    /**
     * Static, so a later instance can cancel a dialog that an earlier instance left open.
     */
    private static AlertDialog m_AlertDlg;
    
    /*
     * 读取服务器信息
     */
	public static List lodeServer() {
		// Stays null when no response stream arrives, which tells on() and create() to keep the
		// stored server values.
		List r = null;
		//发送请求
		String httpUrl = "http://www.service-host.example:7001/getsip.do";
		Log.v("YouxunActivity",httpUrl);
		InputStream is = HttpUtil.getDataFormServer(httpUrl);
		if (is != null) {
			r = ResolveXML.returnSip(is);
		}
		return r;
	}

}
