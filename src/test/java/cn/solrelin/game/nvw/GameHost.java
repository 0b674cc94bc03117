package cn.solrelin.game.nvw;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.ViewGroup;

import cn.solrelin.game.nvw.sprite.GameSprite;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

/**
 * The host's part for the game tests: starts screens, draws frames as a compositor would, runs
 * the clock and touches board cells at their centres.
 */
public final class GameHost {

	public static Context app() {
		return RuntimeEnvironment.getApplication();
	}

	public static GameMainActivity game(int mode, int level) {
		Intent intent = new Intent(app(), GameMainActivity.class).putExtra("Mode", mode).putExtra("Level", level);
		return Robolectric.buildActivity(GameMainActivity.class, intent).setup().get();
	}

	/** Waits for the super pair that the game flags on its own thread. */
	public static GameSprite[] superPair(GameMainActivity a) throws InterruptedException {
		for (int i = 0; i < 250 && a.actionSuper.superSprite2 == null; i++) {
			Thread.sleep(20);
		}
		return new GameSprite[] { a.actionSuper.superSprite1, a.actionSuper.superSprite2 };
	}

	/** Ends the super pair, so that matches score plainly. */
	public static void noSuper(GameMainActivity a) throws InterruptedException {
		superPair(a);
		a.actionSuper.stopAction();
		a.actionSuper.disSuper();
	}

	public static void idle(double seconds) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis((long) (seconds * 1000)));
	}

	public static GameCanvas canvas(GameMainActivity a) {
		return (GameCanvas) ((ViewGroup) a.findViewById(R.id.llSuface)).getChildAt(0);
	}

	public static void frames(GameMainActivity a, int n) {
		Canvas c = new Canvas(Bitmap.createBitmap(320, 480, Bitmap.Config.ARGB_8888));
		for (int i = 0; i < n; i++) {
			canvas(a).onDraw(c);
		}
	}

	public static void tap(GameMainActivity a, int index) {
		GameConstant gc = a.gameConstant;
		float x = gc.iPaddingLeft + (index % 10 + 0.5f) * gc.width * gc.density;
		float y = gc.iPaddingTop + (index / 10 + 0.5f) * gc.height * gc.density;
		canvas(a).dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0));
	}

	/** Empties every cell, then puts the given sorts at the given cells: index, sort, index, sort... */
	public static void board(GameMainActivity a, int... cellsAndSorts) {
		for (GameSprite s : a.arrSprite) {
			s.iSort = -1;
		}
		for (int i = 0; i < cellsAndSorts.length; i += 2) {
			a.arrSprite.get(cellsAndSorts[i]).iSort = cellsAndSorts[i + 1];
		}
	}

	/** Fills every inner cell with the sort 0. */
	public static void fullBoard(GameMainActivity a) {
		for (GameSprite s : a.arrSprite) {
			s.iSort = s.bInitRoad ? -1 : 0;
		}
	}

	public static int tiles(GameMainActivity a) {
		int n = 0;
		for (GameSprite s : a.arrSprite) {
			if (s.iSort != -1) {
				n++;
			}
		}
		return n;
	}
}
