/*
 * Runs the app from MainTabActivity through AppHost and opens the four tab activities. The
 * snapshot waits until the first tab's list has filled from the server, then draws the first tab's
 * window into a PNG and writes each shown text on its own line in a text file. The other tabs are
 * opened after the list has loaded and before the snapshot.
 */
package org.oblevel.telua;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.widget.ListView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.PrintWriter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.oblevel.telua.ui.MainTabActivity;
import org.oblevel.telua.ui.MessageActivity;
import org.oblevel.telua.ui.MySettingViewActivity;
import org.oblevel.telua.ui.SystemSettingActivity;
import org.oblevel.telua.ui.YouxunActivity;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/**
 * The start (README): runs the app from its launcher activity against stubs/ and the SIP server,
 * and leaves target/start-first-tab.png and target/start-first-tab.txt, the first tab as shown.
 * Run by start.sh as `mvn test -Dtest=Start`; its name keeps it out of the test run.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start {
	@Test
	public void run() throws Exception {
		MainTabActivity main = AppHost.main();
		final YouxunActivity first = AppHost.child(main, YouxunActivity.class, new Intent());
		AppHost.waitUntil("the nearby list", () -> {
			ListView list = find(first.getWindow().getDecorView());
			// More than one row is required, not just a non-empty adapter.
			return list != null && list.getAdapter() != null && list.getAdapter().getCount() > 1;
		});
		AppHost.child(main, MySettingViewActivity.class, new Intent());
		AppHost.child(main, MessageActivity.class, new Intent());
		AppHost.child(main, SystemSettingActivity.class, new Intent());

		View screen = first.getWindow().getDecorView();
		// The bitmap takes the decor view's laid-out size; NATIVE graphics mode (on the class)
		// makes draw produce real pixels.
		Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
		screen.draw(new Canvas(bitmap));
		// The relative path resolves against the working directory, so target/ must already exist
		// or the stream throws.
		try (FileOutputStream out = new FileOutputStream(new File("target/start-first-tab.png"))) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		try (PrintWriter out = new PrintWriter(new File("target/start-first-tab.txt"), "UTF-8")) {
			for (String text : AppHost.texts(screen))
				out.println(text);
		}
	}

	private static ListView find(View view) {
		// ExpandableListView extends ListView and is skipped; the search is depth-first and
		// returns the first match in child order.
		if (view instanceof ListView && !(view instanceof android.widget.ExpandableListView))
			return (ListView) view;
		if (view instanceof android.view.ViewGroup)
			for (int i = 0; i < ((android.view.ViewGroup) view).getChildCount(); i++) {
				ListView found = find(((android.view.ViewGroup) view).getChildAt(i));
				if (found != null)
					return found;
			}
		return null;
	}
}
