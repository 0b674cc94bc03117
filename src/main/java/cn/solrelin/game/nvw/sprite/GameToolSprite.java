/*
 * Draws a short reward animation for a game tool: doAnim picks one of four tool bitmaps and a
 * start point, and then each drawSelf call advances one frame. The tool first slides toward a
 * fixed spot near the top right of the screen, and then a six-frame effect plays there. Screen
 * size and density come from the Context, which must be a GameConstant. bmpRecyle frees the
 * bitmaps the sprite loaded.
 */
package cn.solrelin.game.nvw.sprite;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;

import cn.solrelin.game.nvw.GameConstant;
import cn.solrelin.game.nvw.GameUtils;
import cn.solrelin.game.nvw.R;

import java.util.ArrayList;

public class GameToolSprite {
	private Bitmap[] arrToolAnimation;
	private Bitmap bmpBoom, bmpRemind, bmpStop,bmpScore, bmpTool;
	private Paint paint;
	int iTime;
	GameConstant gameConstant;
	private ArrayList<Bitmap> arrTool;
	public GameToolSprite(Context context) {
		gameConstant = (GameConstant) context;
		arrToolAnimation = new Bitmap[6];
		GameUtils.initBitmap(arrToolAnimation, "anim_tool_", context);
		bmpBoom = BitmapFactory.decodeResource(context.getResources(),
				R.drawable.tool_boom_normal);
		bmpRemind = BitmapFactory.decodeResource(context.getResources(),
				R.drawable.tool_remind_normal);
		bmpStop = BitmapFactory.decodeResource(context.getResources(),
				R.drawable.tool_stop_normal);
		bmpScore = BitmapFactory.decodeResource(context.getResources(),
				R.drawable.imgv_addscore);
		arrTool = new ArrayList<Bitmap>();
		// The order sets the iSort index that doAnim uses: 0 is remind, 1 is stop, 2 is boom and 3
		// is score.
		arrTool.add(bmpRemind);
		arrTool.add(bmpStop);
		arrTool.add(bmpBoom);
		arrTool.add(bmpScore);
	}

	/**
	 * arrTool holds these same bitmap objects, so drawing after this call would use recycled
	 * bitmaps.
	 */
	public void bmpRecyle() {
		GameUtils.recyBitmap(arrToolAnimation);
		if (bmpBoom != null) {
			bmpBoom.recycle();
		}
		if (bmpRemind != null) {
			bmpRemind.recycle();
		}
		if (bmpStop != null) {
			bmpStop.recycle();
		}
		if (bmpScore != null) {
			bmpScore.recycle();
		}
		System.gc();
	}

	private int iSort;
	boolean bAnim;
	float startX, startY, x, y;
	float endX, endY;

	public void doAnim(int iSort, int iX, int iY) {
		this.iSort = iSort;
		bmpTool = arrTool.get(iSort);
		// The animation runs 48 frames in all: 30 of flight while iTime goes from 48 to 19, then
		// 18 of effect while it goes from 18 to 1.
		iTime = 48;
		bAnim = true;
		startX = iX;
		startY = iY;
	}

	public void drawSelf(Canvas canvas) {
		if (paint == null) {
			paint = new Paint();
		}
		if (bAnim) {
			// 每幀向目標位置移動的距離
			float stepX = (gameConstant.displayWidth - 80
					* gameConstant.density - startX) / 30;
			// The target is displayWidth minus 80 dp across and 77 dp down; at iTime 19 the tool
			// has moved 29 of its 30 steps.
			float stepY = (77 * gameConstant.density - startY) / 30;

			if (iTime > 18) {
				canvas.drawBitmap(
						bmpTool,
						startX
								- ((bmpTool.getWidth() - gameConstant.width
										* gameConstant.density) / 2)
								+ stepX * (48 - iTime),
						startY - (gameConstant.width * gameConstant.density)
								/ 2 + stepY * (48 - iTime), paint);
			} else if (iTime > 0) {
				// Each effect image shows for three frames: iTime 18 to 16 gives index 0, and
				// iTime 3 to 1 gives index 5, the last slot of the six.
				canvas.drawBitmap(arrToolAnimation[(18 - iTime) / 3],
						gameConstant.displayWidth - 80 * gameConstant.density,
						50 * gameConstant.density, paint);
			} else {
				bAnim = false;
			}
			iTime--;
		}
	}
}
