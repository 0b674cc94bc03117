/*
 * Tests the map and level-grid screens, with the reached level set to 17 before each test. The map
 * marks house 2 as open and house 3 as not, and a house starts the grid with its number as the
 * "frame" extra. Frame 2's grid holds 16 levels starting at 17, so level 17 is open and 18 is
 * locked.
 */
package cn.solrelin.game.nvw;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class LevelScreensTest {

	@Before
	public void reachLevel17() {
		GameUtils.setMaxLevel(17, GameHost.app());
	}

	/**
	 * The drawable resource id that Robolectric recorded when the drawable was loaded.
	 */
	private static int resId(android.graphics.drawable.Drawable d) {
		return shadowOf(d).getCreatedFromResId();
	}

	@Test
	public void mapOpensTheReachedHousesAndAHouseOpensItsLevels() {
		GameMapActivity map = Robolectric.setupActivity(GameMapActivity.class);
		assertEquals(R.drawable.bg_house2_chose, resId(map.findViewById(R.id.imgvHouse2).getBackground()));
		assertNotEquals(R.drawable.bg_house3_chose, resId(map.findViewById(R.id.imgvHouse3).getBackground()));
		map.findViewById(R.id.btnHouse2).performClick();
		Intent grid = shadowOf(map).getNextStartedActivity();
		assertEquals(GamePointActivity.class.getName(), grid.getComponent().getClassName());
		assertEquals(2, grid.getIntExtra("frame", 0));
	}

	@Test
	public void levelGridLocksLevelsAboveTheMaxAndStartsUnlockedOnes() {
		// With 2 stored for level 17, the test expects its cell to show the num1 image.
		GameHost.app().getSharedPreferences("GameInfo", 0).edit().putInt("level17", 2).commit();
		GamePointActivity points = Robolectric.buildActivity(GamePointActivity.class,
				new Intent(GameHost.app(), GamePointActivity.class).putExtra("frame", 2)).setup().get();
		GridView grid = points.findViewById(R.id.gvLevel);
		assertEquals(16, grid.getAdapter().getCount());
		View level17 = grid.getAdapter().getView(0, null, grid);
		assertEquals(R.drawable.bg_point2_selector, resId(level17.findViewById(R.id.pointitem).getBackground()));
		assertEquals(R.drawable.num1, shadowOf(((ImageView) level17.findViewById(R.id.imgv)).getDrawable())
				.getCreatedFromResId());
		View level18 = grid.getAdapter().getView(1, null, grid);
		assertEquals(R.drawable.pointbg_lock, resId(level18.findViewById(R.id.pointitem).getBackground()));

		// Clicking a locked cell starts nothing; clicking an open one starts the game in
		// MODE_Points with that level number.
		grid.performItemClick(level18, 1, 1);
		assertNull(shadowOf(points).getNextStartedActivity());
		grid.performItemClick(level17, 0, 0);
		Intent game = shadowOf(points).getNextStartedActivity();
		assertEquals(GameMainActivity.class.getName(), game.getComponent().getClassName());
		assertEquals(GameConstant.MODE_Points, game.getIntExtra("Mode", -1));
		assertEquals(17, game.getIntExtra("Level", 0));

		GamePointActivity other = Robolectric.buildActivity(GamePointActivity.class,
				new Intent(GameHost.app(), GamePointActivity.class).putExtra("frame", 1)).setup().get();
		// Back on the grid returns to the map and finishes the grid.
		other.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertEquals(GameMapActivity.class.getName(),
				shadowOf(other).getNextStartedActivity().getComponent().getClassName());
		assertTrue(other.isFinishing());
	}
}
