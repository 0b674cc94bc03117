package cn.solrelin.game.nvw.action;

import android.content.Context;
import android.os.Handler;
import android.util.Log;

import cn.solrelin.game.nvw.GameConstant;
import cn.solrelin.game.nvw.GameMainActivity;
import cn.solrelin.game.nvw.sprite.GameSprite;

import java.util.Random;

/**
 * Picks a random pair of sprites that share the same iSort and flags both with bSuper. valSuper
 * then scores any pair of sprites against the flagged pair.
 */
public class Action_Super {

	public GameSprite superSprite1;
	public GameSprite superSprite2;
	private volatile boolean bOver;
	private Handler mHandle;
	private Random random = new Random();
	private GameMainActivity activity;

	public Action_Super(Handler mHandle, Context context) {
		this.mHandle = mHandle;
		activity = (GameMainActivity) context;
	}
	
	public synchronized void disSuper(){
		if(superSprite1!=null){
			superSprite1.bSuper = false;
		}
		if(superSprite2!=null){
			superSprite2.bSuper = false;
		}
		superSprite1 = null;
		superSprite2 = null;
	}
	
	
	/**
	 * Cancels any pending MSG_CHG_SUPER message, then searches on a background thread until a pair
	 * is found or stopAction sets bOver. Each try draws an index from 0 to 119.
	 */
	public void setSuper(){
		mHandle.removeMessages(GameConstant.MSG_CHG_SUPER);
		new Thread() {

			@Override
			public void run() {
				boolean bSuc = false;
				while (!bOver) {
					try {
						GameSprite sprite1 = null;
						GameSprite sprite2 = null;
						int iTag = random.nextInt(120);
						if (iTag < activity.arrSprite.size()
								&& activity.arrSprite.size() != 0
								&& activity.arrSprite.get(iTag) != null
								&& activity.arrSprite.get(iTag).iSort != -1) {
							sprite1 = activity.arrSprite.get(iTag);
							for (GameSprite gameSprite : activity.arrSprite) {
								// The partner must share iSort but not sit at the drawn slot,
								// judged by comparing iPosition with the list index iTag.
								if (gameSprite.iSort == sprite1.iSort
										&& gameSprite.iPosition != iTag) {
									bSuc = true;
									sprite2 = gameSprite;
									break;
								}
							}
							if (bSuc) {
								// set as one pair under the lock that disSuper and valSuper take
								synchronized (Action_Super.this) {
									superSprite1 =activity.arrSprite.get(iTag);
									superSprite2 = sprite2;
									superSprite1.bSuper = true;
									superSprite2.bSuper = true;
								}
								// Skips scheduling MSG_CHG_SUPER if stopAction ran during the
								// search. The message arrives 10 seconds (10000 ms) later.
								if (!bOver) {
									mHandle.sendEmptyMessageDelayed(GameConstant.MSG_CHG_SUPER, 1000 * 10);
								}
								break;
							}
						} else {
							// an unusable slot is retried at once, without waiting
							continue;
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
					if (bSuc) {
						break;
					}
					// A usable slot with no partner waits one second before the next try.
					try {
						sleep(1000);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				}
				Log.v("GameInfo", "Super Is Over!");
			}
		}.start();
	}

	public void stopAction() {
		mHandle.removeMessages(GameConstant.MSG_CHG_SUPER);
		bOver = true;
	}

	/**
	 * Returns 2 for exactly the flagged pair in either order, 1 when only one of the two is
	 * flagged, and 0 otherwise.
	 */
	public synchronized int valSuper(GameSprite sprite1, GameSprite sprite2) {
		if ((superSprite1 == sprite1 && superSprite2 == sprite2)
				|| (superSprite1 == sprite2 && superSprite2 == sprite1)) {
			return 2;
		}
		if (superSprite1 == sprite1 || superSprite1 == sprite2
				|| superSprite2 == sprite1 || superSprite2 == sprite2) {
			return 1;
		}
		return 0;
	}
}
