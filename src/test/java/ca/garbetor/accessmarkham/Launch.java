package ca.garbetor.accessmarkham;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.os.Looper;
import android.widget.ImageView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;

/**
 * The app's start: launches AccessMarkham in Robolectric, its host, and prints what the screen
 * holds. The log, and with it what reaches the web layer (tag WL), streams to stdout.
 * Run it with: mvn -q test -Dtest=Launch
 */
@RunWith(RobolectricTestRunner.class)
public class Launch {
	@Test
	public void launch() {
		// This is set before the build so that the launch's own log lines print too.
		ShadowLog.stream = System.out;
		AccessMarkham activity = Robolectric.buildActivity(AccessMarkham.class).setup().get();
		shadowOf(Looper.getMainLooper()).idle();

		System.out.println("Title: " + activity.getTitle());
		System.out.println("Page: " + shadowOf((android.webkit.WebView) activity.findViewById(100)).getLastLoadedUrl());
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		if (dialog != null && dialog.isShowing()) {
			System.out.println("Dialog: " + shadowOf(dialog).getMessage());
		}
		// Uses AccessMarkhamTest's parallel arrays: a tab is selected when its icon came from its
		// DOWN drawable.
		for (int i = 0; i < AccessMarkhamTest.BUTTONS.length; i++) {
			ImageView button = activity.findViewById(AccessMarkhamTest.BUTTONS[i]);
			if (shadowOf(button.getDrawable()).getCreatedFromResId() == AccessMarkhamTest.DOWN[i]) {
				System.out.println("Selected tab: " + activity.getResources().getResourceEntryName(button.getId()));
			}
		}
	}
}
