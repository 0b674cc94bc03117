/*
 * Robolectric tests that run the EMUtil helpers inside an emulated Android application. They cover
 * scaled picture loading from a folder with fallback to the app's resources, signed day counts,
 * the app key, connectivity, device id and lookup of a resource by name. Each test builds its own
 * fixtures, either in a temporary folder or through Robolectric shadows, so the tests do not
 * depend on one another.
 */
package cn.solrelin.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;

import cn.solrelin.game.nvw.R;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.awt.image.BufferedImage;
import java.io.File;
import java.time.LocalDate;
import java.time.temporal.ChronoUnit;

import javax.imageio.ImageIO;

@RunWith(RobolectricTestRunner.class)
public class EMUtilTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	private final Application app = RuntimeEnvironment.getApplication();

	/**
	 * Width and height are compared as one "WxH" string, so a failure message shows both
	 * dimensions together.
	 */
	private static void size(int w, int h, Bitmap b) {
		assertEquals(w + "x" + h, b.getWidth() + "x" + b.getHeight());
	}

	@Test
	public void decodesNumberedPicturesFromAFolderThenTheResourcesAndScales() throws Exception {
		File folder = tmp.getRoot();
		// Only num0 and num1 are written, and in different formats. No num2 exists in the folder,
		// so the third slot can only be filled from the app's resources.
		ImageIO.write(new BufferedImage(100, 100, BufferedImage.TYPE_INT_RGB), "png", new File(folder, "num0.png"));
		ImageIO.write(new BufferedImage(60, 40, BufferedImage.TYPE_INT_RGB), "jpg", new File(folder, "num1.jpg"));
		DisplayMetrics dm = app.getResources().getDisplayMetrics();
		// Folder pictures are expected to scale against a 480-pixel-high screen: at 960 pixels
		// high the factor is 2, so 100x100 becomes 200x200.
		float file = dm.heightPixels / 480f;
		// For resource pictures the density is divided out. At density 2 and 1280 pixels high the
		// factor is 1280 / 640 = 2, so a 24-pixel picture becomes 48.
		float res = dm.heightPixels / (320 * dm.density);

		Bitmap[] bmps = new Bitmap[3];
		EMUtil.decodeBmpAutoPath(app, bmps, "num", folder.getPath(), true);
		// The expected sizes round the scaled product to the nearest pixel.
		size(Math.round(100 * file), Math.round(100 * file), bmps[0]);
		size(Math.round(60 * file), Math.round(40 * file), bmps[1]);
		size(Math.round(24 * res), Math.round(24 * res), bmps[2]);

		// Reading the same folder again must give the same scaled jpg. Only slot 1 is checked
		// here.
		EMUtil.decodeBmpFromSDCard(app, bmps, "num", folder.getPath(), true);
		size(Math.round(60 * file), Math.round(40 * file), bmps[1]);
	}

	@Test
	public void daysBetweenCountsAcrossYearEnds() {
		LocalDate today = LocalDate.now();
		// The past date falls in the previous December and the future one in the next January, so
		// each span crosses a year end.
		LocalDate past = LocalDate.of(today.getYear() - 1, 12, 20);
		LocalDate future = LocalDate.of(today.getYear() + 1, 1, 10);
		assertEquals(ChronoUnit.DAYS.between(past, today), EMUtil.getDaysBetween(past.toString()));
		// The count is signed as today minus the given date, so the future date must give a
		// negative number.
		assertEquals(ChronoUnit.DAYS.between(future, today), EMUtil.getDaysBetween(future.toString()));
	}

	@Test
	public void readsAppKeyNetworkDeviceAndResources() {
		assertEquals("solrelin-nvw", EMUtil.getAppKey(app));

		ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
		// This relies on Robolectric starting with an active network. Clearing it must turn the
		// result false.
		assertTrue(EMUtil.checkConnected(app));
		shadowOf(cm).setActiveNetworkInfo(null);
		assertFalse(EMUtil.checkConnected(app));

		// Reading the phone's device id requires READ_PHONE_STATE, so it is granted before the
		// first call.
		shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE);
		TelephonyManager tm = (TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE);
		shadowOf(tm).setDeviceId("356938035643809");
		String id = EMUtil.getDeviceID(app);
		// The same device id must give a stable result. A different id must change the result, so
		// the value is not fixed.
		assertEquals(id, EMUtil.getDeviceID(app));
		shadowOf(tm).setDeviceId("356938035643817");
		assertNotEquals(id, EMUtil.getDeviceID(app));

		// The prefix "num" and the number 3 must resolve to the drawable named num3.
		assertEquals(R.drawable.num3, EMUtil.getResIDByName(app, "num", 3, "drawable"));
	}
}
