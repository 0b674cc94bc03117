/*
 * Builds the end-of-level popup for a win or a loss, saves a win's results in the "GameInfo"
 * preferences, and sends the replay, menu and next buttons back into the game activity. The
 * popup's view is inflated in onCreate, which the base constructor calls, so the view exists
 * before init reads its widgets. On a win, init posts the star count to a handler that lights up
 * to three star images one after another, each with a click sound. dismis clears the slide
 * animation and the activity's shown flag before closing the window.
 */
package cn.solrelin.game.nvw.action;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.AnimationDrawable;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.ImageView;

import cn.solrelin.game.nvw.GameConstant;
import cn.solrelin.game.nvw.GameMainActivity;
import cn.solrelin.game.nvw.GameMapActivity;
import cn.solrelin.game.nvw.GameUtils;
import cn.solrelin.game.nvw.R;
import cn.solrelin.game.nvw.common.BetterPopupWindow;
import cn.solrelin.game.nvw.common.MySoundUtils;

import com.cn.android.gavin.sky.funlianliankan.Advert;

public class Action_WinOrOver extends BetterPopupWindow implements View.OnClickListener{

	private final int TAG_BTN_REPLAY = 1000;
	private final int TAG_BTN_MENU = 1001;
	private final int TAG_BTN_NEXT = 1002;
	boolean bWin;
	/**
	 * Set by onCreate while the base constructor runs; because it has no initializer, that value
	 * survives into init.
	 */
	View v;

	private SharedPreferences share;
	public GameMainActivity gameMainActivity;
	
	Context context;
	
	int starnum;
	ImageView imageAnim;
	ImageView imgvStar1, imgvStar2, imgvStar3;

	public Action_WinOrOver(View anchor, boolean m_bWin, Context context) {
		super(anchor);
		this.bWin = m_bWin;
		this.context = context;
		gameMainActivity = (GameMainActivity) context;
		init();
	}
	
	
	private void recycleResources() {
		imageAnim.clearAnimation();
	}
	

	/**
	 * Also reached from the base class's outside-touch handler, so the shown flag is cleared
	 * however the popup closes.
	 */
	@Override
	public void dismis() {
		recycleResources();
		if (gameMainActivity != null)
			gameMainActivity.bWinOrOverShow = false;
		super.dismis();
	}

	/**
	 * Needs v from onCreate and the mHandle field, which is initialized once the base constructor
	 * returns; the constructor calls it last, so both are in place.
	 */
	public void init() {
		gameMainActivity.bWinOrOverShow = true;
		ImageView imgvLabel = (ImageView) v.findViewById(R.id.imgv_Label);
		imageAnim = (ImageView) v.findViewById(R.id.imgv_Anim);
		share = context.getSharedPreferences(
				"GameInfo", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = share.edit();

		Button btnReplay = (Button) v.findViewById(R.id.btnReplay);
		btnReplay.setOnClickListener(this);
		btnReplay.setTag(TAG_BTN_REPLAY);

		Button btnMenu = (Button) v.findViewById(R.id.btnMenu);
		btnMenu.setOnClickListener(this);
		btnMenu.setTag(TAG_BTN_MENU);

		Button btnNext = (Button) v.findViewById(R.id.btnNext);
		btnNext.setOnClickListener(this);
		btnNext.setVisibility(View.VISIBLE);
		btnNext.setTag(TAG_BTN_NEXT);

		

		imgvStar1 = (ImageView) v.findViewById(R.id.imgvStart1);
		imgvStar1.setTag(1);
		imgvStar2 = (ImageView) v.findViewById(R.id.imgvStart2);
		imgvStar2.setTag(2);
		imgvStar3 = (ImageView) v.findViewById(R.id.imgvStart3);
		imgvStar3.setTag(3);

		if (bWin) {
			imageAnim.setBackgroundResource(R.anim.animation_win);
			imgvLabel.setBackgroundResource(R.drawable.label_win);
			gameMainActivity.bPause = true;
			// Integer division by 25: an iTime of 60 gives 2 stars, 24 gives none, and 75 or more
			// lights all three in the handler.
			starnum = gameMainActivity.timeSprite.iTime / 25;
			int iMaxLevel = share.getInt("maxnum", 1);

			int iSavedStar = share.getInt("level" + gameMainActivity.iLevel, 0);
			int iMaxScore = share.getInt("levelscore" + gameMainActivity.iLevel,0);

			// Stars and the best score are each written only when they beat the value stored for
			// this level.
			if (starnum > iSavedStar) {
				editor.putInt("level" + gameMainActivity.iLevel, starnum);
				editor.commit();// 需要提交
			}

			if (gameMainActivity.iScore > iMaxScore) {
				editor.putInt("levelscore" + gameMainActivity.iLevel,gameMainActivity.iScore);
				editor.commit();
			}

			// Unlocks the next level: with maxnum 3 and level 3, maxnum becomes 4, while winning
			// an earlier level leaves it unchanged.
			if (iMaxLevel <= gameMainActivity.iLevel) {
				editor.putInt("maxnum", gameMainActivity.iLevel + 1);
				editor.commit();
			}

			GameUtils.remberMaxScore(share);
			btnMenu.setVisibility(View.GONE);
			btnNext.setVisibility(View.VISIBLE);
			// The star count is itself the message code; codes 1000 to 1002 are kept for lighting
			// single stars.
			mHandle.sendEmptyMessage(starnum);
		} else {
			imageAnim.setBackgroundResource(R.anim.animation_lose);
			imgvLabel.setBackgroundResource(R.drawable.label_lose);
			btnMenu.setVisibility(View.VISIBLE);
			btnNext.setVisibility(View.GONE);
			Advert.showIad_1();
		}

		// The frame animation starts on the first draw pass, not here; the listener returns true
		// so every draw still goes ahead.
		AnimationDrawable animation = (AnimationDrawable) imageAnim.getBackground();
		imageAnim.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
					boolean mFirst = true;
					@Override
					public boolean onPreDraw() {
						if (mFirst) {
							animation.start();
							mFirst = false;
						}
						return true;
					}
				});
		// Slides the animation image in from 400 pixels to the left over one second.
		TranslateAnimation tmpAn = new TranslateAnimation(-400F, 0f, 0f, 0f);
		tmpAn.setDuration(1000);
		imageAnim.startAnimation(tmpAn);
	}




	/**
	 * Any code other than 1000 to 1002 is a star count n: it posts 1000 at once, 1001 after 500 ms
	 * if n is over 1, and 1002 after 1000 ms if n is over 2. A count of 2 therefore lights two
	 * stars half a second apart.
	 */
	private Handler mHandle = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (msg.what == 1000) {
				gameMainActivity.gameConstant.soundUtils.playSoundByid(MySoundUtils.SOUND_CLICK, 0);
				imgvStar1.setBackgroundResource(R.drawable.star_yes);
			} else if (msg.what == 1001) {
				gameMainActivity.gameConstant.soundUtils.playSoundByid(MySoundUtils.SOUND_CLICK, 0);
				imgvStar2.setBackgroundResource(R.drawable.star_yes);
			} else if (msg.what == 1002) {
				gameMainActivity.gameConstant.soundUtils.playSoundByid(MySoundUtils.SOUND_CLICK, 0);
				imgvStar3.setBackgroundResource(R.drawable.star_yes);
			} else {
				if (msg.what>0) {
					mHandle.sendEmptyMessage(1000);
				}
				if (msg.what>1) {
					mHandle.sendEmptyMessageDelayed(1001, 500);
				}
				if (msg.what>2) {
					mHandle.sendEmptyMessageDelayed(1002, 1000);
				}
			}
		}
	};

	@Override
	public void onClick(View v) {
		// The Integer tag that init set on each button selects the action.
		switch ((Integer) v.getTag()) {
		case TAG_BTN_REPLAY:
			// Restarts the same level with fresh game data, then closes the popup.
			gameMainActivity.initGameDate(true, true);
			dismis();
			break;
		case TAG_BTN_MENU:
			dismis();
			gameMainActivity.finish();
			gameMainActivity.recyleBitmap();
			gameMainActivity.gameConstant.soundUtils.stopBgMusic();
			break;
		case TAG_BTN_NEXT:
			// At the last level, or at level 16, the game ends and the level map opens instead of
			// a next level.
			if (gameMainActivity.iLevel == GameConstant.MAXLEVEL || gameMainActivity.iLevel == 16) {
				gameMainActivity.doEndThing();
				gameMainActivity.finish();
				Intent newIntent = new Intent(context,GameMapActivity.class);
				context.startActivity(newIntent);
				dismis();
			} else {
				// Otherwise the level number goes up and the game data is rebuilt for the new
				// level.
				gameMainActivity.iLevel++;
				gameMainActivity.initGameDate(true, true);
				dismis();
			}
			break;
		}
	}

	@Override
	protected void onCreate() {
		try {
			LayoutInflater inflater = (LayoutInflater) anchor.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			// Inflated with no parent; setContentView records it as root, which preShow requires
			// before any show.
			v = inflater.inflate(R.layout.popwindow, null);
			setContentView(v);
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}



}
