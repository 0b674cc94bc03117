/*
 * Paints a game's scenery each frame: a background stretched over the display, two clouds drifting
 * in opposite directions that wrap at the screen edges, and a top image laid over the lower part.
 * initGameBack must run first, because it takes the GameConstant by casting the context and sets
 * the paint, the cloud positions and one of five randomly chosen bitmap sets. recyleBitmap clears
 * those bitmaps, and drawSelf cannot run again until initGameBack reloads them.
 */
package cn.solrelin.game.nvw.sprite;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.Rect;

import cn.solrelin.game.nvw.GameConstant;
import cn.solrelin.game.nvw.R;

import java.util.Random;

public class GameBackgroudSprite {

	public Bitmap backBitmap;
	public Bitmap cloud1Bitmap;
	public Bitmap cloud2Bitmap;
	public Bitmap backTopBitmap;
	private Point cloudPoint_1;
	private Point cloudPoint_2;
	public GameConstant gameConstant;
	public Paint paint;

	/**
	 * Each call moves the clouds one pixel, so their speed follows the frame rate. The top image
	 * is drawn after the clouds and covers them where they overlap.
	 */
	public void drawSelf(Canvas canvas) {
		Rect rect = new Rect(0, 0, gameConstant.displayWidth,
				gameConstant.displayHeight);
		canvas.drawBitmap(backBitmap, null, rect, paint);
		canvas.drawBitmap(cloud1Bitmap, cloudPoint_1.x, cloudPoint_1.y, paint);
		canvas.drawBitmap(cloud2Bitmap, cloudPoint_2.x, cloudPoint_2.y, paint);
		cloudPoint_1.x = cloudPoint_1.x + 1;
		cloudPoint_2.x = cloudPoint_2.x - 1;
		// Once the first cloud passes the right edge, it restarts one bitmap width left of the
		// screen and slides back in. For a 480 px display and a 200 px cloud, x goes from 481 to
		// -200.
		if (cloudPoint_1.x > gameConstant.displayWidth) {
			cloudPoint_1.x = -cloud1Bitmap.getWidth();
		}
		// The second cloud restarts at the right edge only after it is wholly off the left side.
		if (cloudPoint_2.x < -cloud2Bitmap.getWidth()) {
			cloudPoint_2.x = gameConstant.displayWidth;
		}
		// The top image starts 30 dp above iPaddingTop and reaches the bottom of the display; with
		// iPaddingTop 200 and density 2, its top is at 140.
		Rect recta = new Rect(0, gameConstant.iPaddingTop - (int)(30*gameConstant.density),
				gameConstant.displayWidth, gameConstant.displayHeight);
		canvas.drawBitmap(backTopBitmap, null, recta, paint);
	}

	public void initGameBack(Context context) {
		gameConstant = (GameConstant) context;
		paint = new Paint();
		// The first cloud starts at a fixed pixel position. The second starts at the right edge, a
		// third of the way down.
		cloudPoint_1 = new Point(100, 100);
		cloudPoint_2 = new Point(gameConstant.displayWidth,
				gameConstant.displayHeight / 3);

		Random random = new Random();
		// Picks one of five sets; sets 0 and 3 share the same clouds and top image, as do sets 2
		// and 4.
		int bg = random.nextInt(5);

		switch (bg) {
		case 0:
			backBitmap = BitmapFactory.decodeResource(context.getResources(),
					R.drawable.imgv_bg1);
			cloud1Bitmap = BitmapFactory.decodeResource(
					context.getResources(), R.drawable.imgv_cloud3);
			cloud2Bitmap = BitmapFactory.decodeResource(
					context.getResources(), R.drawable.imgv_cloud4);
			backTopBitmap = BitmapFactory.decodeResource(
					context.getResources(), R.drawable.imgv_bgtop_3);
			break;
		case 1:
			backBitmap = BitmapFactory.decodeResource(context.getResources(),
					R.drawable.imgv_bg2);
			cloud1Bitmap = BitmapFactory.decodeResource(
					context.getResources(), R.drawable.imgv_cloud1);
			cloud2Bitmap = BitmapFactory.decodeResource(
					context.getResources(), R.drawable.imgv_cloud2);
			backTopBitmap = BitmapFactory.decodeResource(
					context.getResources(), R.drawable.imgv_bgtop_2);
			break;

		case 2:
			backBitmap = BitmapFactory.decodeResource(context.getResources(),
					R.drawable.imgv_bg3);
			cloud1Bitmap = BitmapFactory.decodeResource(
					context.getResources(), R.drawable.imgv_cloud5);
			cloud2Bitmap = BitmapFactory.decodeResource(
					context.getResources(), R.drawable.imgv_cloud6);
			backTopBitmap = BitmapFactory.decodeResource(
					context.getResources(), R.drawable.imgv_bgtop_1);
			break;

		case 3:
			backBitmap = BitmapFactory.decodeResource(context.getResources(),
					R.drawable.imgv_bg4);
			cloud1Bitmap = BitmapFactory.decodeResource(
					context.getResources(), R.drawable.imgv_cloud3);
			cloud2Bitmap = BitmapFactory.decodeResource(
					context.getResources(), R.drawable.imgv_cloud4);
			backTopBitmap = BitmapFactory.decodeResource(
					context.getResources(), R.drawable.imgv_bgtop_3);
			break;

		case 4:
			backBitmap = BitmapFactory.decodeResource(context.getResources(),
					R.drawable.imgv_bg5);
			cloud1Bitmap = BitmapFactory.decodeResource(
					context.getResources(), R.drawable.imgv_cloud5);
			cloud2Bitmap = BitmapFactory.decodeResource(
					context.getResources(), R.drawable.imgv_cloud6);
			backTopBitmap = BitmapFactory.decodeResource(
					context.getResources(), R.drawable.imgv_bgtop_1);
			break;

		default:
			backBitmap = BitmapFactory.decodeResource(context.getResources(),
					R.drawable.imgv_bg1);
			cloud1Bitmap = BitmapFactory.decodeResource(
					context.getResources(), R.drawable.imgv_cloud3);
			cloud2Bitmap = BitmapFactory.decodeResource(
					context.getResources(), R.drawable.imgv_cloud4);
			backTopBitmap = BitmapFactory.decodeResource(
					context.getResources(), R.drawable.imgv_bgtop_3);
			break;
		}
	}

	/**
	 * A bitmap is recycled only when present and not yet recycled, and its field is then cleared,
	 * so a repeat call only requests garbage collection. Any exception is swallowed.
	 */
	public void recyleBitmap() {
		try {
			if (backBitmap != null && !backBitmap.isRecycled()) {
				backBitmap.recycle();
				backBitmap = null;
			}
			
			if(cloud1Bitmap != null && !cloud1Bitmap.isRecycled()){
				cloud1Bitmap.recycle();
				cloud1Bitmap = null;
			}
			if(cloud2Bitmap != null && !cloud2Bitmap.isRecycled()){
				cloud2Bitmap.recycle();
				cloud2Bitmap = null;
			}
			if(backTopBitmap != null && !backTopBitmap.isRecycled()){
				backTopBitmap.recycle();
				backTopBitmap = null;
			}
		} catch (Exception e) {

		}
		System.gc();
	}
}
