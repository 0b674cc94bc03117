/*
 * Represents one board tile and draws it each frame with its overlays: a selection enlargement, a
 * path segment, hint and bonus effects, and match animations. The bitmaps are static and shared by
 * all tiles. initBitmap loads them and needs the static gameMainActivity set first, since it reads
 * its gameConstant to scale tile images. Per-tile flags start effects; drawSelf advances their
 * counters once per call and clears the flags when the effects end.
 */
package cn.solrelin.game.nvw.sprite;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.Rect;
import android.util.Log;

import cn.solrelin.game.nvw.GameMainActivity;
import cn.solrelin.game.nvw.GameUtils;
import cn.solrelin.game.nvw.R;

import java.util.ArrayList;

public class GameSprite {

	/**
	 * An iSort of -1 means no tile image is drawn and no hint or super effect is shown.
	 */
	public int iSort; // 动物的种类，按12种顺序编号， 取值0-11
	public int iPosition;
	public int x;
	public int y;
	public int row;
	public int column;
	/**
	 * Six four-frame path sets indexed by iDirection / 2, so each pair of direction constants
	 * shares a set: 0 and 1 use p1, and 10 and 11 use p6.
	 */
	public static ArrayList<Bitmap[]> arrBitmap;
	public static final String Sort_Of_Fruits = "a";
	public static final String Sort_Of_Food = "b";
	public static final String Sort_Of_Animal = "c";
	public Paint paint;
	public Paint routePaint;
	public static Bitmap[] arrP1;
	public static Bitmap[] arrP2;
	public static Bitmap[] arrP3;
	public static Bitmap[] arrP4;
	public static Bitmap[] arrP5;
	public static Bitmap[] arrP6;

	public static Bitmap[] arrSpriteBitmap;
	public static Bitmap[] arrHDSpBitmap;

	public static Bitmap roadPoint;

	public ArrayList<Point> arrPoint;
	public boolean bInitRoad; // 是否初始化路径

	public Point pointTop;
	public Point pointDown;
	public Point pointLeft;
	public Point pointRight;
	public Point pointMid;

	public int iDirection = -1;

	public static GameMainActivity gameMainActivity;

	public boolean bCheck;
	public boolean bRoute;
	private int iTime = -1;// 路径动画的剩余帧数
	public static final int Direct_Up = 1;
	public static final int Direct_Right = 2;
	public static final int Direct_Left = 3;
	public static final int Direct_Down = 0;
	public static final int Direct_UpToLeft = 9;
	public static final int Direct_DownToLeft = 6;

	public static final int Direct_UpToRight = 11;
	public static final int Direct_DownToRight = 4;

	public static final int Direct_RightToDown = 8;
	public static final int Direct_LeftToDown = 10;

	public static final int Direct_RightToUp = 7;
	public static final int Direct_LeftToUp = 5;
	
	public boolean bBoom; //消
	public int iBoomTime;
	public static Bitmap[] arrBoomAnimation;
	
	public static Bitmap[] arrGoodAnimation;
	public int iGoodTime;
	public boolean bGood; //Very Good

	public boolean bRemind;
	public int iRemindTime;
	public static Bitmap[] arrRemindAnimation;
	
	public static Bitmap[] arrTimeAnimation;
	
	public static Bitmap[] arrSuperAnimation;
	public boolean bSuper;
	public int iSuperTime;

	/**
	 * prefix names the 12 tile images. Each array length must match the number of frames
	 * GameUtils loads for its prefix.
	 */
	public static void initBitmap(Context context, String prefix) {
		arrSpriteBitmap = new Bitmap[12];
		arrHDSpBitmap = new Bitmap[12];
		roadPoint = BitmapFactory.decodeResource(context.getResources(),
				R.drawable.imgv_road_point);
		arrBoomAnimation = new Bitmap[14];
		arrGoodAnimation = new Bitmap[4];
		arrRemindAnimation = new Bitmap[5];
		arrTimeAnimation = new Bitmap[3];
		arrSuperAnimation = new Bitmap[5];
		arrP1 = new Bitmap[4];
		arrP2 = new Bitmap[4];
		arrP3 = new Bitmap[4];
		arrP4 = new Bitmap[4];
		arrP5 = new Bitmap[4];
		arrP6 = new Bitmap[4];
		arrBitmap = new ArrayList<Bitmap[]>();

		GameUtils.initBitmap(arrP1, "p1", context);
		GameUtils.initBitmap(arrP2, "p2", context);
		GameUtils.initBitmap(arrP3, "p3", context);
		GameUtils.initBitmap(arrP4, "p4", context);
		GameUtils.initBitmap(arrP5, "p5", context);
		GameUtils.initBitmap(arrP6, "p6", context);

		arrBitmap.add(arrP1);
		arrBitmap.add(arrP2);
		arrBitmap.add(arrP3);
		arrBitmap.add(arrP4);
		arrBitmap.add(arrP5);
		arrBitmap.add(arrP6);
		
		GameUtils.initBitmap(arrBoomAnimation, "anim_boom_", context);
		
		GameUtils.initBitmap(arrGoodAnimation, "anim_good_", context);
		
		GameUtils.initBitmap(arrRemindAnimation, "anim_remind_", context);
		
		GameUtils.initBitmap(arrTimeAnimation, "anim_time_", context);
		
		GameUtils.initBitmap(arrSuperAnimation, "anim_super_", context);
		
		GameUtils.initBitmap(arrHDSpBitmap, prefix, context);
		// Each tile image is scaled to the on-screen tile size, width and height times density.
		// The HD originals are kept for the enlarged selected view.
		for(int i = 0; i < arrHDSpBitmap.length; i++){
			 arrSpriteBitmap[i] = Bitmap.createScaledBitmap(arrHDSpBitmap[i], (int)(gameMainActivity.gameConstant.width*gameMainActivity.gameConstant.density),
					 (int)(gameMainActivity.gameConstant.height*gameMainActivity.gameConstant.density), true);
		}
	}

	/**
	 * Logs the heap size, then frees all static bitmaps; initBitmap must run again before any tile
	 * is drawn.
	 */
	public static void recyBitmap() {
		Log.v("GameInfo", Runtime.getRuntime().totalMemory() + "");
		GameUtils.recyBitmap(arrP1);
		GameUtils.recyBitmap(arrP2);
		GameUtils.recyBitmap(arrP3);
		GameUtils.recyBitmap(arrP4);
		GameUtils.recyBitmap(arrP5);
		GameUtils.recyBitmap(arrP6);
		
		GameUtils.recyBitmap(arrBoomAnimation);
		
		GameUtils.recyBitmap(arrGoodAnimation);
		
		GameUtils.recyBitmap(arrRemindAnimation);
		
		GameUtils.recyBitmap(arrTimeAnimation);
		
		GameUtils.recyBitmap(arrSuperAnimation);
		GameUtils.recyBitmap(arrSpriteBitmap);
		GameUtils.recyBitmap(arrHDSpBitmap);
		if(roadPoint != null)
			roadPoint.recycle();
		System.gc();
	}

	public void drawSelf(Canvas canvas) {
		if (paint == null) {
			paint = new Paint();
		}
		// The anchor points are built once, from x and y at the first draw, so moving the tile
		// later does not move them. With width 40 at (0,0) they are top (20,10), left (10,20), mid
		// (20,20), right (30,20) and down (20,30).
		if (arrPoint == null) {
			arrPoint = new ArrayList<Point>();
			pointTop = new Point(x + gameMainActivity.gameConstant.width / 2,
					y + gameMainActivity.gameConstant.width / 4);
			pointDown = new Point(x + gameMainActivity.gameConstant.width / 2, y
					+ gameMainActivity.gameConstant.width / 4 * 3);
			pointLeft = new Point(x + gameMainActivity.gameConstant.width / 4, y
					+ gameMainActivity.gameConstant.width / 2);
			pointRight = new Point(x + gameMainActivity.gameConstant.width / 4 * 3,
					y + gameMainActivity.gameConstant.width / 2);
			pointMid = new Point(x + gameMainActivity.gameConstant.width / 2,
					y + gameMainActivity.gameConstant.width / 2);
			arrPoint.add(pointTop);
			arrPoint.add(pointLeft);
			arrPoint.add(pointMid);
			arrPoint.add(pointRight);
			arrPoint.add(pointDown);
		}
		if (routePaint == null) {
			routePaint = new Paint();
			routePaint.setColor(Color.RED);
		}
		Rect recta = new Rect();
		
		// A selected tile is drawn larger. Its rectangle starts 10 dp above and left of (x, y) and
		// extends 5 dp past the normal size. A scaled copy of the HD image is made for this frame
		// and recycled right after drawing.
		if (bCheck) {
			recta.left = (int) (x - 10*gameMainActivity.gameConstant.density);
			recta.top = (int) (y - 10*gameMainActivity.gameConstant.density);
			recta.bottom = y + (int) ((gameMainActivity.gameConstant.height + 5)
					* gameMainActivity.gameConstant.density);
			recta.right = x + (int) ((gameMainActivity.gameConstant.width + 5)
					* gameMainActivity.gameConstant.density);
			
			Bitmap b = Bitmap.createScaledBitmap(arrHDSpBitmap[iSort], (int) ((gameMainActivity.gameConstant.width + 15)
					* gameMainActivity.gameConstant.density),
					(int) ((gameMainActivity.gameConstant.height + 15)
							* gameMainActivity.gameConstant.density), true);
			if (iSort != -1)
				canvas.drawBitmap(b, null, recta,
						paint);
			if(b != null)
				b.recycle();
		} else {
			recta.left = x;
			recta.top = y;
			recta.bottom = y + (int) ((gameMainActivity.gameConstant.height)
					* gameMainActivity.gameConstant.density);
			recta.right = x + (int) ((gameMainActivity.gameConstant.width)
					* gameMainActivity.gameConstant.density);
			if (iSort != -1)
				canvas.drawBitmap(arrSpriteBitmap[iSort], null, recta,
						paint);
		}
		if (bRoute) {
			// The path overlay uses the tile's rectangle. As iTime counts down, 3 - (iTime - 1) %
			// 4 gives frames 0, 1, 2, 3 in turn, so 8 frames play the set twice. A time of 0 would
			// give index 4.
			canvas.drawBitmap(arrBitmap.get(iDirection / 2)[3 - (iTime - 1)%4], null,
					recta, paint);
			iTime--;
			if (iTime <= 0) {
				bRoute = false;
				// When its path ends, only the tile given position 1 completes the match. doGood
				// runs before doReset, and the win check is skipped once bWin is set.
				if(iRoutePosition == 1){
					//消
					gameMainActivity.actionSearchAndBoom.doGood();
					gameMainActivity.actionSearchAndBoom.doReset();
					if(!gameMainActivity.bWin)
						gameMainActivity.checkWin();
				}
			}
		}
		if(bRemind && iSort != -1 && !bCheck){
			// The wrap keeps the hint frame in 0 to 4, changing each draw. iRemindTime / 10 is
			// then 0, so every frame is centred by the first frame's size. The hint takes
			// precedence over the super effect.
			iRemindTime = iRemindTime % 5;
			canvas.drawBitmap(arrRemindAnimation[(iRemindTime)], 
					(int)(x + gameMainActivity.gameConstant.width*gameMainActivity.gameConstant.density/2 - arrRemindAnimation[(iRemindTime / 10)].getWidth()/2.0F),
				    (int)(y + gameMainActivity.gameConstant.width*gameMainActivity.gameConstant.density/2 - arrRemindAnimation[(iRemindTime / 10)].getHeight()/2.0F),
					paint);
			iRemindTime++;
		}else if(bSuper && iSort != -1 && !bCheck){
			
			// Cycles every 25 draws and holds each of the 5 frames for 5 draws; iSuperTime 12
			// shows frame 2.
			iSuperTime = iSuperTime % 25;
			canvas.drawBitmap(arrSuperAnimation[(iSuperTime)/5], 
					(int)(x + gameMainActivity.gameConstant.width*gameMainActivity.gameConstant.density/2 - arrSuperAnimation[(iSuperTime / 5)].getWidth()/2.0F),
				    (int)(y + gameMainActivity.gameConstant.width*gameMainActivity.gameConstant.density/2 - arrSuperAnimation[(iSuperTime / 5)].getHeight()/2.0F),
					paint);
			iSuperTime++;
		}
		if(bGood){
			canvas.drawBitmap(arrGoodAnimation[(iGoodTime/3)], 
					(int)(x + gameMainActivity.gameConstant.width*gameMainActivity.gameConstant.density/2 - arrGoodAnimation[(iGoodTime/3)].getWidth()/2),
				    (int)(y + gameMainActivity.gameConstant.width*gameMainActivity.gameConstant.density/2 - arrGoodAnimation[(iGoodTime/3)].getHeight()/2),
					paint);
			iGoodTime++;
			// Each of the 4 frames shows for 3 draws, 12 draws in all. The counter is not reset
			// here, so code that sets bGood must zero iGoodTime first, or frame 4 would be
			// indexed.
			if(iGoodTime > 11){
				bGood = false;
			}
		}
		if(bBoom){
			canvas.drawBitmap(arrBoomAnimation[(iBoomTime/3)], 
					(int)(x + gameMainActivity.gameConstant.width/2.0F - arrBoomAnimation[(iBoomTime/3)].getWidth()/2.0F + 5*gameMainActivity.gameConstant.density),
				    (int)(y + gameMainActivity.gameConstant.width/2.0F - arrBoomAnimation[(iBoomTime/3)].getHeight()/2.0F + 5*gameMainActivity.gameConstant.density),
					paint);
			iBoomTime++;
			// 14 frames at 3 draws each last 42 draws, and iBoomTime must likewise be zeroed
			// before bBoom is set again.
			if(iBoomTime > 41){
				bBoom = false;
			}
		}
	}

	public int iRoutePosition;
	/**
	 * time is the number of frames the path shows. iDirection is set separately; if it is left at
	 * -1, -1 / 2 truncates to 0 and the p1 set is used.
	 */
	public void toDrawRoute(int time, int iPosition) {
		bRoute = true;
		iTime = time;
		iRoutePosition = iPosition;
	}
}
