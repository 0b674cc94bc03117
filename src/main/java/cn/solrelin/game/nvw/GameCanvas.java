/*
 * Draws the game scene on a SurfaceView from its own refresh thread. surfaceCreated starts
 * RefreshThread, which, while bThreadRunning is true, locks the holder's canvas, calls onDraw,
 * pads the frame to 30 ms and posts it. onDraw paints the background, then the sprites in
 * drawArrayList, then the time and tool sprites, all read from fields set from outside, so
 * gameMainActivity, drawArrayList and toolSprite must be assigned before the surface is created.
 * surfaceDestroyed clears the flag, waits for the thread and, once the game is over, releases its
 * bitmaps.
 */
package cn.solrelin.game.nvw;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import cn.solrelin.game.nvw.sprite.GameSprite;
import cn.solrelin.game.nvw.sprite.GameToolSprite;

import java.util.ArrayList;

public class GameCanvas extends SurfaceView implements SurfaceHolder.Callback {

  /**
   * Volatile so the refresh loop sees the false written by surfaceDestroyed from the UI thread.
   */
  public volatile boolean bThreadRunning = false;
  SurfaceHolder holder = null;
  public Thread thread = null;
  public Context context = null;
  public ArrayList<GameSprite> drawArrayList;

  public ArrayList<GameSprite> beCheck;
  public GameMainActivity gameMainActivity;
  public GameToolSprite toolSprite;

  Paint paint;

  public GameCanvas(Context context, AttributeSet attrs) {
    super(context, attrs);

    this.context = context;
    holder = this.getHolder();
    holder.addCallback(this);
    paint = new Paint();


  }

  public GameCanvas(Context context) {
    super(context);
    this.context = context;
    holder = this.getHolder();
    holder.addCallback(this);
    paint = new Paint();
  }


  public void drawBackGround(Canvas c) {
    gameMainActivity.backSprite.drawSelf(c);
  }

  @Override
  protected void onDraw(Canvas canvas) {
    super.onDraw(canvas);
    // One list is reused every frame: it is created on the first frame and emptied on later ones.
    if (beCheck == null) {
      beCheck = new ArrayList<GameSprite>();
    } else {
      beCheck.clear();
    }
    // 画背景
    drawBackGround(canvas);

    // Checked sprites are drawn after the others so they end up on top
    for (GameSprite sprite : drawArrayList) {
      if (sprite.bCheck) {
        beCheck.add(sprite);
      } else {
        sprite.drawSelf(canvas);
      }
    }
    for (GameSprite sprite : beCheck) {
      sprite.drawSelf(canvas);
    }

    gameMainActivity.timeSprite.drawSelf(canvas);
    toolSprite.drawSelf(canvas);
  }

  @Override
  public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
  }

  @Override
  public void surfaceCreated(SurfaceHolder holder) {
    bThreadRunning = true;
    thread = new RefreshThread();
    thread.start();
  }

  @Override
  public void surfaceDestroyed(SurfaceHolder holder) {
    Log.v("GameInfo", "Surface is Destory!");
    // Clearing the flag before join lets the loop finish its current frame and exit, so nothing
    // draws after the surface is gone.
    bThreadRunning = false;
    try {
      thread.join();
    } catch (InterruptedException e) {
      e.printStackTrace();
    } finally {
      // Bitmaps are released only when the activity reports bOver; otherwise they stay loaded for
      // the next surface.
      if (gameMainActivity != null && gameMainActivity.bOver) {
        gameMainActivity.recyleBitmap();
        gameMainActivity = null;
      }
    }

    thread = null;
  }

  private class RefreshThread extends Thread {
    @Override
    public void run() {
      long startTime = 0;
      long endTime = 0;
      while (bThreadRunning) {
        startTime = System.currentTimeMillis();
        Canvas canvas = null;
        try {
          canvas = holder.lockCanvas();
          onDraw(canvas);
        } catch (Exception e) {
          e.printStackTrace();
        }
        // Holds this frame's elapsed time, not a timestamp: a 12 ms draw sleeps 18 ms for a 30 ms
        // frame, and a 40 ms draw does not sleep at all.
        endTime = System.currentTimeMillis() - startTime;
        try {
          if (endTime < 30) {
            Thread.sleep(30 - endTime);
          }
          // The canvas is posted only after the sleep, so each frame appears at the end of its
          // time slot.
          holder.unlockCanvasAndPost(canvas);
        } catch (Exception e) {
          e.printStackTrace();
        }
      }
      Log.v("GameInfo", "Thread is Over");
    }

  }
}
