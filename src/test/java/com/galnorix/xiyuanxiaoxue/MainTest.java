/*
 * Tests the main tab host. The tab stored under "tab" in the user preferences picks both the shown
 * tab and its checked radio button. A button tap switches tabs, the Me and Setup tabs hold intents
 * for the right activities, and the first-start overlay shows only once.
 */
package com.galnorix.xiyuanxiaoxue;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.RadioButton;

import com.galnorix.xiyuanxiaoxue.main.MainActivity;
import com.galnorix.xiyuanxiaoxue.me.MeActivity;
import com.galnorix.xiyuanxiaoxue.setup.SetupActivity;

import org.junit.Test;

public class MainTest extends AppTest {

	/**
	 * Tab numbers run from 1 to 4. The value is committed before start so that MainActivity sees
	 * it while being created.
	 */
	private MainActivity main(int tab) {
		context().getSharedPreferences("user", 0).edit().putInt("tab", tab).commit();
		return start(MainActivity.class);
	}

	@Test
	public void theStoredTabIsShownAndItsButtonChecked() {
		String[] tags = { "A_TAB", "B_TAB", "C_TAB", "D_TAB" };
		int[] buttons = { R.id.rb_news, R.id.rb_discover, R.id.rb_me, R.id.rb_setup };
		for (int tab = 1; tab <= 4; tab++) {
			MainActivity main = main(tab);
			// Tab n maps to tags[n-1] and buttons[n-1]; for example, tab 3 is C_TAB with rb_me.
			assertEquals(tags[tab - 1], main.getTabHost().getCurrentTabTag());
			assertTrue(((RadioButton) main.findViewById(buttons[tab - 1])).isChecked());
		}
	}

	@Test
	public void tappingAButtonSwitchesTheTab() {
		MainActivity main = main(1);
		((RadioButton) main.findViewById(R.id.rb_setup)).setChecked(true);
		assertEquals("D_TAB", main.getTabHost().getCurrentTabTag());
	}

	/** The host doesn't start a tab's activity (DESIGN.md): this is the intent its spec holds. */
	static Intent currentTab(MainActivity main) {
		return shadowOf(shadowOf(main.getTabHost()).getCurrentTabSpec()).getContentAsIntent();
	}

	@Test
	public void theMeAndSetupTabsOpen() {
		server.addUser("13900000002", "secret1", "Li");
		signIn("13900000002");
		Intent me = currentTab(main(3));
		assertEquals(MeActivity.class.getName(), me.getComponent().getClassName());
		// The test starts the intent itself to prove that each tab's activity opens for a
		// signed-in user.
		assertTrue(start(me) instanceof MeActivity);
		Intent setup = currentTab(main(4));
		assertEquals(SetupActivity.class.getName(), setup.getComponent().getClassName());
		assertTrue(start(setup) instanceof SetupActivity);
	}

	@Test
	public void theFirstStartOverlayShowsOnceAndHidesOnATap() {
		MainActivity first = main(1);
		View overlay = first.findViewById(R.id.start_bj);
		assertEquals(View.VISIBLE, overlay.getVisibility());
		overlay.performClick();
		assertEquals(View.GONE, overlay.getVisibility());
		// A second MainActivity starts with the overlay already gone, so the dismissal must
		// persist across instances.
		assertEquals(View.GONE, main(1).findViewById(R.id.start_bj).getVisibility());
	}
}
