/*
 * Tests two popups over a running round. BetterPopupWindow refuses to show without content, then
 * shows with the pop-down animation and hides on dismis. The help popup scrolls with its arrows,
 * and its Close button hides it and clears the round's bPause.
 */
package cn.solrelin.game.nvw.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.view.View;
import android.widget.TextView;

import cn.solrelin.game.nvw.GameHost;
import cn.solrelin.game.nvw.GameMainActivity;
import cn.solrelin.game.nvw.R;
import cn.solrelin.game.nvw.action.Action_Help;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PopupsTest {

	@Test
	public void popDownMenuNeedsContentThenShowsAndDismisses() {
		GameMainActivity a = GameHost.game(0, 2);
		BetterPopupWindow popup = new BetterPopupWindow(a.findViewById(R.id.btnSetting));
		try {
			// Showing before setContentView throws IllegalStateException.
			popup.showLikePopDownMenu();
			fail("shown without content");
		} catch (IllegalStateException expected) {
		}
		popup.setContentView(new TextView(a));
		popup.showLikePopDownMenu();
		assertTrue(popup.window.isShowing());
		assertEquals(R.style.Animations_PopDownMenu, popup.window.getAnimationStyle());
		popup.dismis();
		assertFalse(popup.window.isShowing());
	}

	@Test
	public void helpPopupScrollsAndCloseUnpausesTheGame() {
		GameMainActivity a = GameHost.game(0, 2);
		// Paused by hand, so that Close can be seen to unpause.
		a.bPause = true;
		Action_Help help = new Action_Help(a.findViewById(R.id.btnSetting), a);
		help.showLikeQuickAction(true);
		// Runs the main looper briefly before the popup's views are used.
		GameHost.idle(0.1);
		View content = help.window.getContentView();
		assertTrue(help.window.isShowing());
		content.findViewById(R.id.btnArrowDown).performClick();
		assertTrue(content.findViewById(R.id.scroller).getScrollY() > 0);
		content.findViewById(R.id.btnArrowUp).performClick();
		assertEquals(0, content.findViewById(R.id.scroller).getScrollY());
		content.findViewById(R.id.btnClose).performClick();
		assertFalse(help.window.isShowing());
		assertFalse(a.bPause);
	}
}
