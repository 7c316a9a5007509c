/*
 * Checks the filters against how their output is used: StringAndFilter text must stay one intact
 * parameter of a real HttpGet URI, and StringFilter with StringPhoneFilter must keep the
 * ";name,number" list readable. It also checks that AsyncImageLoader calls back on the main thread
 * once for each successful download and then answers from its cache.
 */
package com.oblevel.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.drawable.Drawable;
import android.os.Looper;

import java.net.URI;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.client.methods.HttpGet;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.oblevel.telua.AppHost;
import org.robolectric.RobolectricTestRunner;

/** The three filters and the image loader's callback. */
@RunWith(RobolectricTestRunner.class)
public class UtilTest {

	/** StringAndFilter: whatever is typed, the filtered text goes into a query (sendchat.do) as one intact value. */
	@Test
	public void queryFilterLeavesOneIntactValue() {
		// An ideographic space, a no-break space and a tab among CJK text, then every printable
		// ASCII character and every emoticon tag.
		StringBuilder typed = new StringBuilder("早上好\u3000 见\u00a0面\t");
		for (char c = 32; c < 127; c++)
			typed.append(c);
		for (String tag : Constants.mImageTags)
			typed.append(tag);
		String content = Util.StringAndFilter(typed.toString());

		// HttpGet throws on characters that are illegal in a URI, so building it already checks
		// what is left; a null fragment shows no # remains, and two parameters show no & remains.
		URI uri = new HttpGet("http://www.chatapp.example:7001/sendchat.do?user_id=1&content=" + content).getURI();
		assertNull(uri.getRawFragment());
		String[] params = uri.getRawQuery().split("&");
		assertEquals(2, params.length);
		assertEquals("content=" + content, params[1]);
		// From the ASCII range, the space and " # % & < > \ ^ ` { | } are gone; the tags are kept
		// with only their # removed.
		assertEquals("早上好见面!$'()*+,-./0123456789:;=?@ABCDEFGHIJKLMNOPQRSTUVWXYZ[]_abcdefghijklmnopqrstuvwxyz~"
				+ String.join("", Constants.mImageTags).replace("#", ""), content);
	}

	/** StringFilter (numbers) and StringPhoneFilter (names): the ";name,number" list reads back as the phone's pairs. */
	@Test
	public void contactListFiltersKeepNamesAndNumbersApart() {
		String[][] phone = { { "张,三;", "+86 138-0000-0002" }, { "Li; Si", "(010) 8888,7777" } };
		// The list starts as null, so the concatenation begins with "null", entry 0 is that text,
		// and the real pairs are entries 1 and 2.
		String list = null;
		for (String[] c : phone)
			list = list + ";" + Util.StringPhoneFilter(c[0]) + "," + Util.StringFilter(c[1]);

		String[] entries = list.split(";");
		assertEquals(3, entries.length);
		// "张,三;" loses its , and ; and "+86 138-0000-0002" keeps only its digits.
		assertEquals("张三,8613800000002", entries[1]);
		// StringPhoneFilter keeps the space, so "Li; Si" becomes "Li Si".
		assertEquals("Li Si,01088887777", entries[2]);
	}

	/** AsyncImageLoader: null and later imageLoaded on the main thread; then the cached drawable at once; a failed load calls nothing. */
	@Test
	public void imageLoaderCallsBackOnTheMainThreadThenServesTheCache() throws Exception {
		AppHost.device();
		final String url = "http://www.photo-host.example:7001/photos/3_1_4_s.jpg";
		final List<Object> calls = new ArrayList<Object>();
		AsyncImageLoader.ImageCallback callback = new AsyncImageLoader.ImageCallback() {
			public void imageLoaded(Drawable imageDrawable, String imageUrl) {
				// Records the URL only when called on the main looper; on any other thread it
				// records a marker that fails the assertion below.
				calls.add(Looper.myLooper() == Looper.getMainLooper() ? imageUrl : "off the main thread");
				calls.add(imageDrawable);
			}
		};
		AsyncImageLoader loader = new AsyncImageLoader();
		assertNull(loader.loadDrawable(url, callback));
		// This URL is meant to fail, so it must never call back; the size check at the end proves
		// that.
		assertNull(loader.loadDrawable("http://www.photo-host.example:7001/photos/none.jpg", callback));
		AppHost.waitUntil("the callback", () -> !calls.isEmpty());
		assertEquals(url, calls.get(0));
		assertTrue(calls.get(1) instanceof Drawable);

		// A cache hit returns the very same object and starts no thread.
		assertSame(calls.get(1), loader.loadDrawable(url, callback));
		// The pause and the idle give the failed download time to finish and post; a size of 2
		// shows that neither it nor the cache hit called back.
		Thread.sleep(500);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(2, calls.size());
	}
}
