/*
 * Draws a countdown bar whose left edge moves right as iTime falls. A light marker at that edge
 * switches between two images each frame, and a pause animation replaces the bar while bPause is
 * set. initDate must run first. iTime is only read here, so callers update it. Without a custom
 * time, iMaxTime is -1 and nothing is drawn.
 */
package cn.solrelin.game.nvw.sprite;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;

import cn.solrelin.game.nvw.GameConstant;
import cn.solrelin.game.nvw.GameUtils;
import cn.solrelin.game.nvw.R;

public class GameTimerSprite {

	public int iTime; // 秒数
	private float fLength;
	public GameConstant gameConstant;
	private Paint paint;
	private Bitmap progBitmap;
	private Bitmap bgBitmap;
	private Bitmap light1;
	private Bitmap light2;
	private Bitmap[] progAnimation;
	public boolean bPause;
	private int iLightTime;
	private int iMaxTime;
	public int iPauseTime;
	public int iPauseStatus; //1--停，2--继续
	
	public void drawSelf(Canvas canvas){
		if(iMaxTime != -1){
			// The left edge moves fLength px per elapsed second. With density 1 and 80 s, that is
			// 2 px/s, so after 20 s the left edge is at W-230+40. The right edge stays at W-60.
			Rect rect = new Rect((int)(gameConstant.displayWidth  - 230*gameConstant.density + fLength*(iMaxTime - iTime)), 
					(int)(3*gameConstant.density), 
					(int)(gameConstant.displayWidth  - 60*gameConstant.density),
					(int)(23*gameConstant.density));
			
			// The background stays fixed 230 dp left of the right edge, and the bar, 170 dp wide
			// when full, is drawn over it.
			canvas.drawBitmap(bgBitmap, ((int)(gameConstant.displayWidth  - 230*gameConstant.density)), (int)(3*gameConstant.density), paint);
			if(bPause){
				iPauseTime = iPauseTime % 6;
				// Status 1 shows frame 0 for three draws, then holds frame 1 because the counter
				// stops at 3. Status 2 counts modulo 6 and alternates frames 1 and 2 every three
				// draws.
				if(iPauseStatus == 1){
					canvas.drawBitmap(progAnimation[(iPauseTime / 3)], ((int)(gameConstant.displayWidth - 230*gameConstant.density)), (int)(3*gameConstant.density), paint);
					if(iPauseTime < 3)
						iPauseTime++;
				}else if(iPauseStatus == 2){
					canvas.drawBitmap(progAnimation[(iPauseTime / 3) + 1], ((int)(gameConstant.displayWidth - 230*gameConstant.density)), (int)(3*gameConstant.density), paint);
					iPauseTime++;
				}
			}else{
				canvas.drawBitmap(progBitmap, null, rect, paint);
				if(iLightTime == 0){
					canvas.drawBitmap(light1, gameConstant.displayWidth - 230*gameConstant.density + fLength*(iMaxTime - iTime), 
							(int)(3*gameConstant.density), paint);
				}else{
					canvas.drawBitmap(light2, gameConstant.displayWidth - 230*gameConstant.density + fLength*(iMaxTime - iTime), 
							(int)(3*gameConstant.density), paint);
						
				}
				// Toggling between 0 and 1 makes the two light images alternate each frame.
				iLightTime++;
				iLightTime = iLightTime % 2;
			}
		}
		
		
	}

	/**
	 * The context must be a GameConstant. time must be nonzero, or fLength becomes infinite.
	 */
	public void initDate(int time, Context context, boolean bCustomTime) {
		gameConstant = (GameConstant) context;
		progAnimation = new Bitmap[3];
		GameUtils.initBitmap(progAnimation, "anim_time_", context);
		iTime = time;
		if(bCustomTime){
			iMaxTime = iTime;
			
		}else{
			iMaxTime = -1;
		}
		// The four fixed bitmaps load only while their fields are null, so they persist across
		// calls, while progAnimation reloads on every call.
		if(light1 == null)
			light1 = BitmapFactory.decodeResource(context.getResources(), R.drawable.imgv_light1);
		if(light2 == null)
			light2 = BitmapFactory.decodeResource(context.getResources(), R.drawable.imgv_light2);
		if(progBitmap == null)
			progBitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.imgv_top_progress);
		if(bgBitmap == null)
			bgBitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.imgv_bg_progress);
		paint = new Paint();
		// Spreads 160 dp of travel over the starting time, so when iTime reaches 0 the left edge
		// is at W - 70 dp, leaving 10 dp of bar.
		fLength = 160*gameConstant.density / (iTime);
	}

	public void recycleBitmap(){
		GameUtils.recyBitmap(progAnimation);
		if(light1 != null)
			light1.recycle();
		if(light2 != null)
			light2.recycle();
		if(progBitmap != null)
			progBitmap.recycle();
		if(bgBitmap != null)
			bgBitmap.recycle();
		System.gc();
	}
}
