/*
 * Tests the welcome screen, built fresh for each test. The loading logo gives way after a second
 * to the logo and the mode and More buttons. The settings panel picks the tile set the next game
 * draws, and the buttons start the map or a challenge round. Back stops the background music and
 * closes the screen, and a pause survives a missing sound helper.
 */
package cn.solrelin.game.nvw;

import static cn.solrelin.game.nvw.GameHost.idle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.media.MediaPlayer;
import android.view.KeyEvent;
import android.view.View;

import cn.solrelin.game.nvw.common.MySoundUtils;
import cn.solrelin.game.nvw.sprite.GameSprite;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowMediaPlayer;

@RunWith(RobolectricTestRunner.class)
public class WelcomeTest {

	/**
	 * Built, started and resumed when the test instance is made, which happens before each test.
	 */
	private final GameWelcomeActivity activity = Robolectric.setupActivity(GameWelcomeActivity.class);

	private boolean shown(int id) {
		return activity.findViewById(id).isShown();
	}

	@Test
	public void startShowsLogoThenModesAndMore() {
		// The application object is the game's GameConstant.
		assertTrue(activity.getApplication() instanceof GameConstant);
		assertTrue(shown(R.id.imgv_LoadingLogo));
		assertFalse(shown(R.id.btnMode));
		idle(1);
		assertFalse(shown(R.id.imgv_LoadingLogo));
		assertTrue(shown(R.id.imgv_Logo));
		assertTrue(shown(R.id.btnMode));
		assertTrue(shown(R.id.btnMode1));
		assertTrue(shown(R.id.btnMore));
	}

	@Test
	public void settingsPanelChoosesTheTileSetOfTheNextGame() {
		idle(1);
		activity.findViewById(R.id.btnSetting).performClick();
		assertTrue(shown(R.id.btnFood) && shown(R.id.btnFruit) && shown(R.id.btnAnimal));
		// Fruit stores "a" as the Sort, and a game started afterwards loads its first HD tile from
		// the drawable a1.
		activity.findViewById(R.id.btnFruit).performClick();
		assertEquals("a", activity.getSharedPreferences("GameInfo", Context.MODE_PRIVATE).getString("Sort", ""));
		assertEquals(R.drawable.btn_fruit_chose,
				shadowOf(activity.findViewById(R.id.btnFruit).getBackground()).getCreatedFromResId());
		// A second press of Settings hides the three choices.
		activity.findViewById(R.id.btnSetting).performClick();
		assertFalse(shown(R.id.btnFood) || shown(R.id.btnFruit) || shown(R.id.btnAnimal));

		GameHost.game(1, 0);
		assertEquals(R.drawable.a1, shadowOf(GameSprite.arrHDSpBitmap[0]).getCreatedFromResId());
	}

	@Test
	public void levelOpensTheMapAndChallengeTheGameInMode1() {
		activity.findViewById(R.id.btnMode).performClick();
		assertEquals(GameMapActivity.class.getName(),
				shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
		activity.findViewById(R.id.btnMode1).performClick();
		Intent game = shadowOf(activity).getNextStartedActivity();
		assertEquals(GameMainActivity.class.getName(), game.getComponent().getClassName());
		assertEquals(1, game.getIntExtra("Mode", 0));
	}

	@Test
	public void moreCallsTheMoreAppsOffer() {
		activity.findViewById(R.id.btnMore).performClick();
		// More writes one log entry under the tag "MoreApp".
		assertEquals(1, ShadowLog.getLogsForTag("MoreApp").size());
	}

	@Test
	public void backStopsTheMusicAndCloses() {
		// Robolectric media players need media info to prepare, so every source is given a length
		// of 100 ms and playBgMusic can start one of the three tracks.
		ShadowMediaPlayer.setMediaInfoProvider(ds -> new ShadowMediaPlayer.MediaInfo(100, 0));
		MySoundUtils sound = activity.gameConstant.soundUtils;
		sound.playBgMusic();
		MediaPlayer[] players = { sound.music_bg1, sound.music_bg2, sound.music_bg3 };
		assertTrue(players[0].isPlaying() || players[1].isPlaying() || players[2].isPlaying());
		// Back stops whichever track is playing and finishes the screen.
		activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		for (MediaPlayer p : players) {
			assertFalse(p.isPlaying());
		}
		assertTrue(activity.isFinishing());
	}

	@Test
	public void pausesAndResumesWhileTheSoundHelperIsMissing() {
		ActivityController<GameWelcomeActivity> welcome = Robolectric.buildActivity(GameWelcomeActivity.class).setup();
		// With the sound helper removed, a pause and resume must go through without ending the
		// activity.
		welcome.get().gameConstant.soundUtils = null;
		welcome.pause().resume();
		assertFalse(welcome.get().isFinishing());
	}
}
