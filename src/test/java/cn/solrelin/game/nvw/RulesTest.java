/*
 * Tests rules apart from play: the path search between two tiles, the conversion of a touch point
 * to a cell, the sum of level scores, and how valSuper rates a pair. route sets the search's two
 * ends, runs doCheck and then resets the search, so calls can follow one another on one board. The
 * board is ten columns wide, and fullBoard leaves the border cells empty.
 */
package cn.solrelin.game.nvw;

import static cn.solrelin.game.nvw.GameHost.board;
import static cn.solrelin.game.nvw.GameHost.fullBoard;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.SharedPreferences;

import cn.solrelin.game.nvw.action.Action_SearchAndBoom;
import cn.solrelin.game.nvw.action.Action_Super;
import cn.solrelin.game.nvw.sprite.GameSprite;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.HashSet;

@RunWith(RobolectricTestRunner.class)
public class RulesTest {

	/** Asks the game's path search whether the tiles at begin and end join; returns the number of cells the route crosses, or -1. */
	private static int route(GameMainActivity a, int begin, int end) {
		Action_SearchAndBoom search = a.actionSearchAndBoom;
		search.beginSprite = a.arrSprite.get(begin);
		search.endSprite = a.arrSprite.get(end);
		// The route list can hold a cell more than once, so a set counts distinct cells; -1 means
		// no path.
		int length = search.doCheck(end, false) ? new HashSet<GameSprite>(search.arrRoute).size() : -1;
		// Clears the route and the search state so the next call starts clean.
		search.resetRoute();
		search.doReset();
		return length;
	}

	private static void put(GameMainActivity a, int sort, int... cells) {
		for (int cell : cells) {
			a.arrSprite.get(cell).iSort = sort;
		}
	}

	@Test
	public void pathSearchJoinsWithAtMostTwoTurnsThroughEmptyCells() throws InterruptedException {
		GameMainActivity a = GameHost.game(0, 2);
		GameHost.noSuper(a);

		// 11 and 14 share row 1, with 12 and 13 empty between them.
		board(a, 11, 1, 14, 1);
		assertEquals("straight over 12 and 13", 2, route(a, 11, 14));

		fullBoard(a);
		put(a, 1, 44, 55);
		put(a, -1, 45);
		// 44 and 55 join through the corner cell 45, with one turn.
		assertEquals("one turn at 45", 1, route(a, 44, 55));

		fullBoard(a);
		put(a, 1, 44, 46);
		assertEquals("blocked by 45", -1, route(a, 44, 46));
		// With 45 filled, the path rises from 44 to 34, runs across 35 and drops from 36 to 46:
		// two turns over three cells.
		put(a, -1, 34, 35, 36);
		assertEquals("two turns over 34, 35, 36", 3, route(a, 44, 46));

		fullBoard(a);
		put(a, 1, 11, 18);
		// Filled cells lie between 11 and 18, so the route goes up to 01, along the empty top row
		// to 08 and back down: eight cells, 01 to 08.
		assertEquals("around the outer ring", 8, route(a, 11, 18));

		board(a, 11, 1, 12, 2);
		assertEquals("another sort", -1, route(a, 11, 12));
	}

	@Test
	public void touchLocationIsRowTimesColumnsPlusColumn() {
		GameConstant gc = new GameConstant();
		gc.density = 2;
		gc.width = gc.height = 32;
		gc.iPaddingLeft = 10;
		gc.iPaddingTop = 20;
		// Each cell is 32 × 2 = 64 pixels. 130 / 64 gives column 2 and 70 / 64 gives row 1, so
		// cell 12. 639 and 767 give column 9 and row 11, so 119, the last of 120 cells. y 768
		// lands in row 12.
		assertEquals(12, gc.getTouchLocation(10 + 130, 20 + 70));
		assertEquals(119, gc.getTouchLocation(10 + 639, 20 + 767));
		assertTrue(gc.getTouchLocation(10 + 10, 20 + 768) > 119);
	}

	@Test
	public void maxScoreSumsTheLevelsBelowTheMax() {
		SharedPreferences prefs = GameHost.app().getSharedPreferences("scores", 0);
		// With no "maxnum" stored, no point total is written.
		GameUtils.remberMaxScore(prefs);
		assertFalse(prefs.contains("MODE_Point"));
		prefs.edit().putInt("maxnum", 4).putInt("levelscore1", 100).putInt("levelscore2", 200)
				.putInt("levelscore3", 300).putInt("levelscore4", 999).commit();
		// Levels below the max of 4 are summed, 100 + 200 + 300 = 600, and level 4's 999 is left
		// out.
		GameUtils.remberMaxScore(prefs);
		assertEquals(600, prefs.getInt("MODE_Point", 0));
	}

	@Test
	public void valSuperScoresThePairOneOfItOrNone() {
		Action_Super action = new Action_Super(null, GameHost.game(0, 2));
		GameSprite s1 = new GameSprite(), s2 = new GameSprite(), other = new GameSprite();
		action.superSprite1 = s1;
		action.superSprite2 = s2;
		// Gives 2 when the two tiles are the super pair in either order, 1 when only one of them
		// is, and 0 when neither is.
		assertEquals(2, action.valSuper(s1, s2));
		assertEquals(2, action.valSuper(s2, s1));
		assertEquals(1, action.valSuper(other, s2));
		assertEquals(0, action.valSuper(other, new GameSprite()));
	}
}
