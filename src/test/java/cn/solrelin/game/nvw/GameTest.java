/*
 * Robolectric tests that play GameMainActivity through GameHost. Each test starts a round for a
 * mode and level, sets cells by hand, taps them, and draws frames or moves the main-looper clock.
 * It then checks the score and timer text, the values stored in the "GameInfo" preferences, and
 * the popups. A tile is a cell whose iSort is not -1, and a cell index is row times ten plus
 * column. Most tests clear the super pair first, so that a match scores a plain 100.
 */
package cn.solrelin.game.nvw;

import static cn.solrelin.game.nvw.GameHost.board;
import static cn.solrelin.game.nvw.GameHost.frames;
import static cn.solrelin.game.nvw.GameHost.game;
import static cn.solrelin.game.nvw.GameHost.idle;
import static cn.solrelin.game.nvw.GameHost.noSuper;
import static cn.solrelin.game.nvw.GameHost.superPair;
import static cn.solrelin.game.nvw.GameHost.tap;
import static cn.solrelin.game.nvw.GameHost.tiles;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.SharedPreferences;
import android.media.SoundPool;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import cn.solrelin.game.nvw.common.MySoundUtils;
import cn.solrelin.game.nvw.sprite.GameSprite;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class GameTest {

	/**
	 * The "GameInfo" preferences the game writes its progress to; the tests seed and read them
	 * here.
	 */
	private SharedPreferences prefs;

	@Before
	public void reachLevel2() {
		prefs = GameHost.app().getSharedPreferences("GameInfo", Context.MODE_PRIVATE);
		// Every test starts with the reached level at 2: the win test expects it to move to 3, and
		// the lose test expects it to stay at 2.
		GameUtils.setMaxLevel(2, GameHost.app());
	}

	private static void click(GameMainActivity a, int id) {
		a.findViewById(id).performClick();
	}

	private static String text(GameMainActivity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	private static void back(GameMainActivity a) {
		// The back key goes straight to onKeyDown as a key-down event, with no key-up.
		a.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
	}

	/**
	 * Positions of the non-empty cells in arrSprite order, so two calls can be compared to see
	 * whether any tile moved.
	 */
	private static List<Integer> occupied(GameMainActivity a) {
		List<Integer> cells = new ArrayList<Integer>();
		for (GameSprite s : a.arrSprite) {
			if (s.iSort != -1) {
				cells.add(s.iPosition);
			}
		}
		return cells;
	}

	@Test
	public void levelGameDealsTheLevelMatchesPairsAndWins() throws InterruptedException {
		// Seeding level 1's score makes the expected point total 500 + 200 = 700 once level 2 is
		// won with two pairs.
		prefs.edit().putInt("levelscore1", 500).commit();
		GameMainActivity a = game(0, 2);
		noSuper(a);
		int cells = 0;
		// The level string lists cells separated by commas, with "0" for an empty one, so counting
		// the others gives how many tiles the level deals.
		for (String cell : a.getString(R.string.level2).split(",")) {
			cells += cell.equals("0") ? 0 : 1;
		}
		assertEquals(cells, tiles(a));
		// Twelve sorts; an odd count for any sort would leave a tile with no partner.
		int[] perSort = new int[12];
		for (GameSprite s : a.arrSprite) {
			if (s.iSort != -1) {
				perSort[s.iSort]++;
			}
		}
		for (int n : perSort) {
			assertEquals(0, n % 2);
		}

		// Two pairs: sort 3 at 11 and 13, with 12 empty between them, and sort 4 at 55 and 56,
		// side by side.
		board(a, 11, 3, 13, 3, 55, 4, 56, 4);
		tap(a, 11);
		tap(a, 13);
		// The score shows 100 as soon as the second tile is tapped, but the matched tiles leave
		// the board only while frames are drawn; eight frames cover that.
		assertEquals("100", text(a, R.id.tvScore));
		frames(a, 8);
		assertEquals(2, tiles(a));

		idle(40);
		// After 40 seconds, 50 remain, so the level-2 clock counts down one per second from 90;
		// the lose test's 91 seconds pass that.
		assertEquals(50, a.timeSprite.iTime);
		tap(a, 55);
		tap(a, 56);
		// Running the posted messages lets the win popup open after the last pair.
		idle(0);
		assertTrue(a.actionWinOrOver.window.isShowing());
		// Clearing the board wins the level: 200 is two pairs at 100 each, the point total adds it
		// to the seeded 500, and the next level opens.
		assertEquals(2, prefs.getInt("level2", 0));
		assertEquals(200, prefs.getInt("levelscore2", 0));
		assertEquals(700, prefs.getInt("MODE_Point", 0));
		assertEquals(3, GameUtils.getMaxLevel(a));

		// Next restarts this activity's round at level 3, which deals as many tiles as level 2,
		// and it closes the popup.
		a.actionWinOrOver.window.getContentView().findViewById(R.id.btnNext).performClick();
		assertEquals(3, a.iLevel);
		assertEquals(cells, tiles(a));
		assertFalse(a.actionWinOrOver.window.isShowing());
	}

	@Test
	public void levelGameShowsTheLosePopupWhenTimeRunsOut() {
		GameMainActivity a = game(0, 2);
		idle(91);
		View popup = a.actionWinOrOver.window.getContentView();
		assertTrue(a.actionWinOrOver.window.isShowing());
		// The lose popup hides Next but keeps Menu, and the reached level does not move.
		assertEquals(View.GONE, popup.findViewById(R.id.btnNext).getVisibility());
		assertEquals(View.VISIBLE, popup.findViewById(R.id.btnMenu).getVisibility());
		assertEquals(2, GameUtils.getMaxLevel(a));
	}

	@Test
	public void challengeAddsTimeDealsNewBoardsAndStoresTheBest() throws InterruptedException {
		// Mode 1 with level 0 plays the challenge round, whose clock starts at 20 and gains 2 for
		// each match.
		GameMainActivity a = game(1, 0);
		noSuper(a);
		assertEquals("20", text(a, R.id.tvTimer));
		board(a, 11, 3, 13, 3);
		tap(a, 11);
		tap(a, 13);
		assertEquals("22", text(a, R.id.tvTimer));
		// With the only pair gone, drawn frames and the run queue deal a fresh board of 80 tiles
		// and keep the 22 seconds. The stored best is the score plus 100 for each second left: 100
		// + 22 × 100 = 2300.
		frames(a, 8);
		idle(0);
		assertEquals(80, tiles(a));
		assertEquals("100", text(a, R.id.tvScore));
		assertEquals(22, a.timeSprite.iTime);
		assertEquals(100 + 22 * 100, prefs.getInt("MODE_Challenge", 0));

		// Waiting 23 seconds runs past the 22 left and ends the round.
		idle(23);
		assertTrue(a.actionWinOrOver.window.isShowing());
	}

	@Test
	public void toolsReshuffleHintBombAndStop() {
		GameMainActivity a = game(0, 2);
		List<Integer> cells = occupied(a);
		click(a, R.id.btnRefash);
		// Reshuffling keeps the same occupied cells; the counter drops to 0 after one use, and a
		// second press leaves it there.
		assertEquals(cells, occupied(a));
		assertEquals("0", text(a, R.id.tvRefash));
		click(a, R.id.btnRefash);
		assertEquals("0", text(a, R.id.tvRefash));

		// A hint marks exactly two tiles of one sort and leaves two hints.
		click(a, R.id.btnRemind);
		List<GameSprite> marked = new ArrayList<GameSprite>();
		for (GameSprite s : a.arrSprite) {
			if (s.bRemind) {
				marked.add(s);
			}
		}
		assertEquals(2, marked.size());
		assertEquals(marked.get(0).iSort, marked.get(1).iSort);
		assertEquals("2", text(a, R.id.tvRemind));

		// The bomb button toggles, so two presses leave it unarmed. The third press arms it; one
		// tap then removes two tiles, uses up a bomb and disarms it.
		click(a, R.id.btnBoom);
		click(a, R.id.btnBoom);
		assertFalse(a.actionSearchAndBoom.bBoom);
		click(a, R.id.btnBoom);
		int before = tiles(a);
		tap(a, occupied(a).get(0));
		assertEquals(before - 2, tiles(a));
		assertEquals("2", text(a, R.id.tvBoom));
		assertFalse(a.actionSearchAndBoom.bBoom);

		// After the stop, 5.5 seconds cost the clock only one second, and 3 more seconds bring the
		// loss to four. So the stop holds the clock for a few seconds and then lets it run
		// unpaused.
		idle(1.5);
		int time = a.timeSprite.iTime;
		click(a, R.id.btnStop);
		assertEquals("2", text(a, R.id.tvStop));
		idle(5.5);
		assertEquals(time - 1, a.timeSprite.iTime);
		idle(3);
		assertEquals(time - 4, a.timeSprite.iTime);
		assertFalse(a.timeSprite.bPause);
	}

	@Test
	public void tappingTheNewSelectionAgainClearsIt() {
		GameMainActivity a = game(0, 2);
		// Sort 1 is at 11, and sort 2 at 13 and 15. Tapping a different sort moves the selection,
		// and tapping the selected tile again clears it. Tapping 15 then makes it the new
		// selection without scoring against the cleared 13.
		board(a, 11, 1, 13, 2, 15, 2);
		tap(a, 11);
		tap(a, 13);
		assertSame(a.arrSprite.get(13), a.actionSearchAndBoom.beginSprite);
		tap(a, 13);
		assertNull(a.actionSearchAndBoom.beginSprite);
		tap(a, 15);
		assertEquals(0, a.iScore);
		assertSame(a.arrSprite.get(15), a.actionSearchAndBoom.beginSprite);
	}

	@Test
	public void superPairAwardsAToolOrPoints() throws InterruptedException {
		GameMainActivity a = game(0, 2);
		GameSprite s1 = superPair(a)[0];
		GameSprite s2 = a.actionSuper.superSprite2;
		assertTrue(s1.bSuper && s2.bSuper);
		board(a, s1.iPosition, s1.iSort, s2.iPosition, s2.iSort);
		tap(a, s1.iPosition);
		tap(a, s2.iPosition);
		// The tool counters are read with 3 when none is stored. A total of 10 means the pair
		// added one tool to 9; otherwise the pair gave 300 points.
		int tools = prefs.getInt("RemindNum", 3) + prefs.getInt("StopNum", 3) + prefs.getInt("BoomNum", 3);
		// Either outcome passes, and bSuper stays set afterwards.
		assertTrue(a.iScore == 300 || tools == 10);
		assertTrue(a.bSuper);
	}

	@Test
	public void matchingOneTileOfTheSuperPairClearsTheFlag() throws InterruptedException {
		GameMainActivity a = game(0, 2);
		GameSprite s1 = superPair(a)[0];
		GameSprite s2 = a.actionSuper.superSprite2;
		// The third tile sits at 11, unless the pair already uses 11; then it sits at 88.
		int other = s1.iPosition == 11 || s2.iPosition == 11 ? 88 : 11;
		board(a, s1.iPosition, s1.iSort, s2.iPosition, s2.iSort, other, s1.iSort);
		// Matching one super tile with an ordinary partner scores a plain 100. It also clears the
		// flag on the other super tile and the pair itself.
		tap(a, s1.iPosition);
		tap(a, other);
		assertEquals(100, a.iScore);
		assertFalse(s2.bSuper);
		assertNull(a.actionSuper.superSprite1);
	}

	@Test
	public void settingsMusicPauseAndHelp() throws Exception {
		GameMainActivity a = game(0, 2);
		click(a, R.id.btnSetting);
		assertTrue(a.findViewById(R.id.btnMusic).isShown() && a.findViewById(R.id.btnPause).isShown()
				&& a.findViewById(R.id.btnHelp).isShown());
		// The sound pool is private in MySoundUtils, so reflection fetches it to read
		// Robolectric's record of played sounds.
		Field field = MySoundUtils.class.getDeclaredField("soundpool");
		field.setAccessible(true);
		SoundPool pool = (SoundPool) field.get(a.gameConstant.soundUtils);
		List<Integer> cells = occupied(a);
		tap(a, cells.get(0));
		assertTrue(shadowOf(pool).wasResourcePlayed(R.raw.sound_click));
		shadowOf(pool).clearPlayed();
		// Turning music off stores MusicOn as false, and taps after that play no click.
		click(a, R.id.btnMusic);
		assertFalse(prefs.getBoolean("MusicOn", true));
		tap(a, cells.get(0));
		tap(a, cells.get(1));
		assertFalse(shadowOf(pool).wasResourcePlayed(R.raw.sound_click));

		// Resume closes the pause popup and clears bPause. Replay resets the score to 0 and
		// redeals the two-tile board. Menu finishes the activity.
		click(a, R.id.btnPause);
		assertTrue(a.bPause && a.action_Pause.window.isShowing());
		a.action_Pause.window.getContentView().findViewById(R.id.btnResume).performClick();
		assertFalse(a.bPause || a.action_Pause.window.isShowing());
		board(a, 11, 3, 12, 3);
		tap(a, 11);
		tap(a, 12);
		click(a, R.id.btnPause);
		a.action_Pause.window.getContentView().findViewById(R.id.btnReplay).performClick();
		assertEquals(0, a.iScore);
		assertNotEquals(2, tiles(a));
		assertFalse(a.action_Pause.window.isShowing());
		click(a, R.id.btnPause);
		a.action_Pause.window.getContentView().findViewById(R.id.btnMenu).performClick();
		assertTrue(a.isFinishing());
	}

	@Test
	public void helpOpensOnLevel1ScrollsAndCloses() {
		GameMainActivity a = game(0, 1);
		// Level 1 opens help by itself after half a second and pauses the round. The arrows scroll
		// the help, and Close hides it and unpauses.
		idle(0.5);
		assertTrue(a.findViewById(R.id.llHelp).isShown());
		assertTrue(a.bPause);
		click(a, R.id.btnArrowDown);
		assertTrue(a.findViewById(R.id.scroller).getScrollY() > 0);
		click(a, R.id.btnArrowUp);
		assertEquals(0, a.findViewById(R.id.scroller).getScrollY());
		click(a, R.id.btnClose);
		assertFalse(a.findViewById(R.id.llHelp).isShown());
		assertFalse(a.bPause);
	}

	@Test
	public void backClosesPauseOrHelpFirstThenEndsTheRound() {
		GameMainActivity a = game(0, 2);
		click(a, R.id.btnSetting);
		click(a, R.id.btnPause);
		// Back closes an open pause popup and unpauses without ending the activity; on level 1 it
		// closes the help first.
		back(a);
		assertFalse(a.action_Pause.window.isShowing() || a.bPause || a.isFinishing());

		GameMainActivity help = game(0, 1);
		back(help);
		assertFalse(help.findViewById(R.id.llHelp).isShown() || help.isFinishing());

		// With nothing open, back finishes the round and starts the map screen.
		back(a);
		assertTrue(a.isFinishing());
		assertEquals(GameMapActivity.class.getName(),
				shadowOf(a).getNextStartedActivity().getComponent().getClassName());
	}
}
