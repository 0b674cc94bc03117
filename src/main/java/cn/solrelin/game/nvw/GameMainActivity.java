/*
 * Runs one screen of a tile-matching game on a 12-row by 10-column grid of GameSprite cells, whose
 * outer ring is always left empty. Touches select a first tile and then a second one.
 * Action_SearchAndBoom.doCheck decides whether they match, and each match adds score, may award a
 * tool through Action_Super, and ends in checkWin. A Handler drives the once-per-second countdown,
 * the stop tool's freeze phases, the win popup and, in challenge mode, the building of the next
 * board. Tool counts and the challenge best score are stored in the "GameInfo" SharedPreferences,
 * while bPause and bAnimation gate timing and input across all of these paths.
 */
package cn.solrelin.game.nvw;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import cn.solrelin.game.nvw.action.Action_Help;
import cn.solrelin.game.nvw.action.Action_Pause;
import cn.solrelin.game.nvw.action.Action_SearchAndBoom;
import cn.solrelin.game.nvw.action.Action_Super;
import cn.solrelin.game.nvw.action.Action_WinOrOver;
import cn.solrelin.game.nvw.common.MySoundUtils;
import cn.solrelin.game.nvw.sprite.GameBackgroudSprite;
import cn.solrelin.game.nvw.sprite.GameSprite;
import cn.solrelin.game.nvw.sprite.GameTimerSprite;
import cn.solrelin.game.nvw.sprite.GameToolSprite;

import com.cn.android.gavin.sky.funlianliankan.Advert;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Random;

public class GameMainActivity extends Activity {

	/**
	 * Each of these values is stored as a view tag and read back by the switch in onClick, so they
	 * must stay distinct from one another within that listener.
	 */
	private final int TAG_BTN_REFASH = 1001;
	private final int TAG_BTN_BOOM = 1002;
	private final int TAG_BTN_REMIND = 1003;
	private final int TAG_BTN_STOP = 1004;
	private final int TAG_BTN_PAUSE = 1005;

	/**
	 * checkWin posts this when a challenge board is cleared, so the next board is built from a
	 * later message rather than inside the touch callback that cleared the last pair.
	 */
	private final int MSG_INITDATE = 10005;

	/**
	 * The settings button carries one of these two tags at a time. onClick swaps the tag after
	 * each click, so the next click does the opposite.
	 */
	private final int TAG_BTN_SETTING = 1007;
	private final int TAG_BTN_SETTING_OFF = 1100;
	/**
	 * The tag reflects the current state. A button tagged MUSIC_ON means music is playing, and a
	 * click turns it off.
	 */
	private final int TAG_BTN_MUSIC_ON = 1008;
	private final int TAG_BTN_MUSIC_OFF = 1009;
	private final int TAG_BTN_HELP = 1010;
	private final int MSG_SHOWHELP = 10006;


	/**
	 * These go to mHelpHandle, never to mHandle, whose codes are GameConstant's MSG_ codes and
	 * MSG_INITDATE.
	 */
	private final int MSG_BTN_DOWN = 1000;
	private final int MSG_BTN_UP = 1001;

	/**
	 * These values overlap the TAG_BTN_ values above (1002 is also TAG_BTN_BOOM). They do not
	 * clash because only helpListener reads them, in its own switch.
	 */
	private final int TAG_BTN_DOWN = 1000;
	private final int TAG_BTN_UP = 1001;
	private final int TAG_BTN_CLOSE = 1002;

	private GameCanvas gameCanvas;
	Button btnRefash;
	Button btnBoom;
	Button btnRemind;
	Button btnStop;
	Button btnPause;
	Button btnSetting;
	Button btnHelp;
	Button btnMusic;

	Button btnClose;
	Button btnDown;
	Button btnUp;

	private Random random;

	/**
	 * This is the Application object, cast in onCreate. It supplies sound, screen density, display
	 * height, padding, cell width and the mapping from touch point to cell index.
	 */
	public GameConstant gameConstant;
	public GameTimerSprite timeSprite;
	public GameBackgroudSprite backSprite;
	public GameToolSprite gameToolSprite;

	/**
	 * A match or a boom adds 100, and tool type 3 from getTools adds 200. The challenge best score
	 * is computed as iScore plus the remaining seconds times 100.
	 */
	public int iScore;
	/**
	 * Only doEndThing sets this. Once it is true, a tick that is still running stops rescheduling
	 * the countdown.
	 */
	public boolean bOver = false;
	/**
	 * While this is true, the tick loop keeps polling without counting down. Pause, help, win,
	 * time-out and onPause set it. initGameDate, closing an overlay and onResume clear it.
	 */
	public boolean bPause = false;
	public boolean bWin = false;

	/**
	 * A points-mode match for which valSuper returns 1 or 2 sets this. While it is true,
	 * MSG_CHG_SUPER no longer moves the super mark. initGameDate clears it.
	 */
	public boolean bSuper;

	private String sPicSort;

	/**
	 * Each successful match sets this. While it is true, onClick and mTouch ignore all input.
	 */
	public boolean bAnimation = false;

	/**
	 * Scratch array holding one entry per inner cell (80 of them), used only inside initGameDate
	 * and set to null when that method finishes.
	 */
	private int[] iLocation;

	public Bitmap[] arrSpriteBitmap;
	public Bitmap[] arrOtherBitmap;

	/**
	 * Holds 120 cells in row-major order, so a cell's index is row*10 + column. An iSort of -1
	 * means the cell is empty. GameCanvas draws this same list.
	 */
	public ArrayList<GameSprite> arrSprite;

	/**
	 * Read from the intent only in points mode, where it picks the string resource "level"+iLevel.
	 * In challenge mode it stays 0, so the level-1 help screen never opens automatically.
	 */
	public int iLevel;

	private int iMode;

	public Action_SearchAndBoom actionSearchAndBoom;
	public Action_Super actionSuper;
	public Action_WinOrOver actionWinOrOver;

	TextView tvTimer;
	TextView tvScore;
	TextView tvRefash;
	TextView tvRemind;
	TextView tvBoom;
	TextView tvStop;

	SharedPreferences shared;
	SharedPreferences.Editor editor;

	// Pause
	public Action_Pause action_Pause;
	
	// Help
	public Action_Help action_Help;

	/**
	 * These flags tell onKeyDown which overlay the back key should close. They also stop onResume
	 * from unpausing the game while an overlay is showing.
	 */
	public boolean bPauseDialogShow = false;
	public boolean bHelpDialogShow = false;
	public boolean bWinOrOverShow = false;

	public boolean bUsePause = false;

	ScrollView scrollView;
	LinearLayout llHelp;
	

	/**
	 * Input is dropped entirely while bAnimation is set. Otherwise the click is dispatched on the
	 * button's current tag, which the setting and music buttons change as they toggle.
	 */
	View.OnClickListener onClick = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			if (!bAnimation) {
				switch ((Integer) v.getTag()) {
				case TAG_BTN_REFASH:
					// RefashNum defaults to 1. initGameDate(false, false) reshuffles the remaining
					// tiles into the same occupied cells before the count drops by one. Every
					// later initGameDate call raises a count of 0 back to 1, so each new board
					// offers at least one refresh.
					if (shared.getInt("RefashNum", 1) > 0) {
						initGameDate(false, false);
						editor.putInt("RefashNum",
								shared.getInt("RefashNum", 1) - 1).commit();
						setToolsNum();
					}
					break;
				case TAG_BTN_BOOM:
					// Boom acts as a toggle. Arming it calls doReset to drop any current
					// selection. BoomNum is decremented only in mTouch, when doBoom actually
					// removes something.
					if (actionSearchAndBoom.bBoom) {
						btnBoom.setBackgroundResource(R.drawable.tool_boom_normal);
						actionSearchAndBoom.bBoom = false;
					} else {
						if (shared.getInt("BoomNum", 3) > 0) {
							actionSearchAndBoom.doReset();
							btnBoom.setBackgroundResource(R.drawable.tool_boom_chose);
							actionSearchAndBoom.bBoom = true;
						}
					}
					break;
				case TAG_BTN_REMIND:
					// A hint is spent as soon as doRemind is called, whether or not it finds a
					// pair.
					if (shared.getInt("RemindNum", 3) > 0) {
						actionSearchAndBoom.doRemind();
						editor.putInt("RemindNum",
								shared.getInt("RemindNum", 3) - 1).commit();
						setToolsNum();
					}
					break;
				case TAG_BTN_STOP:
					// bUsePause stops a second stop tool from being used while one is running. The
					// tick loop reads it on its next MSG_CHG_TIME tick.
					if (shared.getInt("StopNum", 3) > 0 && !bUsePause) {
						editor.putInt("StopNum",
								shared.getInt("StopNum", 3) - 1).commit();
						setToolsNum();
						bUsePause = true;
						timeSprite.bPause = true;
					}
					break;
				case TAG_BTN_PAUSE:
					// Pauses the countdown and the music behind the pause popup. The back-key path
					// in onKeyDown undoes both.
					bPause = true;
					bPauseDialogShow = true;
					action_Pause = new Action_Pause(v,GameMainActivity.this);
					action_Pause.showLikeQuickAction(false);
					gameConstant.soundUtils.stopBgMusic();
				
					break;
				case TAG_BTN_SETTING:
					showSetting();
					v.setTag(TAG_BTN_SETTING_OFF);
					break;
				case TAG_BTN_MUSIC_ON:
					// The preference written here is the one onCreate reads to choose the music
					// button's initial icon and tag.
					getSharedPreferences("GameInfo", MODE_PRIVATE).edit()
							.putBoolean("MusicOn", false).commit();
					btnMusic.setBackgroundResource(R.drawable.btn_musicoff_selector);
					btnMusic.setTag(TAG_BTN_MUSIC_OFF);
					gameConstant.soundUtils.stopBgMusic();
					break;
					
				case TAG_BTN_MUSIC_OFF:
					getSharedPreferences("GameInfo", MODE_PRIVATE).edit()
							.putBoolean("MusicOn", true).commit();
					btnMusic.setBackgroundResource(R.drawable.btn_musicon_selector);
					btnMusic.setTag(TAG_BTN_MUSIC_ON);
					gameConstant.soundUtils.playBgMusic();
					break;
					
				case TAG_BTN_HELP:
					
					// The help overlay pauses the countdown. helpDismis or the back key clears
					// bPause again.
					bPause = true;
					bHelpDialogShow = true;
					showHelp();
					
					break;	
				case TAG_BTN_SETTING_OFF:
					unShowSetting();
					v.setTag(TAG_BTN_SETTING);
					break;
				}
			}
		}
	};

	// Timer ticks, the stop tool's two phases, the super cycle, the win popup and the next board
	private Handler mHandle = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// Shows the win popup anchored on btnBoom. checkWin has already set bPause, so the
			// countdown is frozen behind the popup.
			if (msg.what == GameConstant.MSG_SHOW_WIN) {
				actionWinOrOver = new Action_WinOrOver(btnBoom, true,
						GameMainActivity.this);
				actionWinOrOver.showLikeQuickAction(false);
				Advert.showIad_1();
			} else if (msg.what == GameConstant.MSG_CHG_TIME) {
				// The MSG_CHG_TIME loop reschedules itself once per second. While paused or at 0 it
				// keeps polling without counting down. Once bOver is set it stops for good.
				if (!bPause && timeSprite.iTime!=0 ) {
					// If bOver is already set, nothing is rescheduled, and the tick chain ends
					// here.
					if (!bOver) {
						timeSprite.iTime--;

						// Time-out example: when iTime goes from 1 to 0 and the board is not won,
						// the fail sound plays, the lose popup opens and bPause is set. The
						// following ticks then fall into the polling branch, because iTime is 0.
						if (timeSprite.iTime <= 0 && !bWin) {

							tvTimer.setText(String.valueOf(timeSprite.iTime));
							gameConstant.soundUtils
								.playSoundByid(MySoundUtils.SOUND_FAIL, 0);
							actionWinOrOver = new Action_WinOrOver(tvScore,
									false, GameMainActivity.this);
							actionWinOrOver.showLikeQuickAction(false);
							bPause = true;
						}

						tvTimer.setText(String.valueOf(timeSprite.iTime));

						// Stop tool: the tick chain is dropped here. MSG_READYREP_TIME fires 4 s
						// later, then MSG_REP_TIME 1 s after that restarts the ticks, so the clock
						// freezes for about 5 s.
						if (bUsePause) {
							mHandle.sendEmptyMessageDelayed(GameConstant.MSG_READYREP_TIME, 4000);
							timeSprite.iPauseStatus = 1;
						} else {
							mHandle.sendEmptyMessageDelayed(GameConstant.MSG_CHG_TIME,
									1000);

						}
					}
				} else {
					mHandle.sendEmptyMessageDelayed(GameConstant.MSG_CHG_TIME, 1000);
				}
			} else if (msg.what == GameConstant.MSG_READYREP_TIME) {
				// During the stop tool, iPauseStatus reads 1 while frozen, 2 for the final second,
				// and 0 once the countdown resumes.
				timeSprite.iPauseStatus = 2;
				mHandle.sendEmptyMessageDelayed(GameConstant.MSG_REP_TIME, 1000);
			} else if (msg.what == GameConstant.MSG_REP_TIME) {
				// onCreate also posts this message 300 ms after start. It resets the stop state
				// unconditionally and restarts the ticks with no delay.
				timeSprite.iPauseStatus = 0;
				timeSprite.bPause = false;
				bUsePause = false;
				mHandle.sendEmptyMessageDelayed(GameConstant.MSG_CHG_TIME, 0);
			} else if (msg.what == GameConstant.MSG_CHG_SUPER) {
				// Action_Super receives mHandle in its constructor. While no super match has been
				// made, each MSG_CHG_SUPER calls disSuper and then setSuper.
				if (!bSuper) {
					actionSuper.disSuper();
					actionSuper.setSuper();
				}
			} else if (msg.what == MSG_INITDATE) {
				// Builds the next challenge board while keeping the current time and score.
				// Because bInitTime is false, setSuper is not called from here.
				initGameDate(true, false);
			}
		};
	};

	/**
	 * A move while a first tile is selected tries to match the cell under the finger, so a drag
	 * can complete a pair. A down event can deselect, match, boom or select a first tile. The
	 * final return of true keeps the canvas receiving the gesture's later events.
	 */
	View.OnTouchListener mTouch = new View.OnTouchListener() {

		@Override
		public boolean onTouch(View v, MotionEvent event) {
			if (bAnimation) {
				return false;
			}

			// The move branch runs before the down branch so that a drag can finish a pair without
			// a second tap.
			if (event.getAction() == MotionEvent.ACTION_MOVE
					&& actionSearchAndBoom.beginSprite != null) {
				int iPos = gameConstant.getTouchLocation(event.getX(),
						event.getY());

				
				// getTouchLocation can return an index outside the 120 cells, for example for a
				// touch beyond the grid. Such touches are ignored.
				if (iPos < 0 || iPos > 119) {
					return false;
				}

				// Both the tile already selected and empty cells are skipped as match targets.
				if (iPos != actionSearchAndBoom.iCheck
						&& arrSprite.get(iPos).iSort != -1) {
				
					actionSearchAndBoom.endSprite = arrSprite.get(iPos);
					if (actionSearchAndBoom.doCheck(iPos, false)) {
						bAnimation = true;
						
						
						gameConstant.soundUtils.playSoundByid(MySoundUtils.SOUND_GOOD, 0);
						
						if (iMode == GameConstant.MODE_Challenge) {
							// In challenge mode each match adds 2 seconds. For example, 15 becomes
							// 17 and the label is updated at once.
							timeSprite.iTime = timeSprite.iTime + 2;
							tvTimer.setText(String.valueOf(timeSprite.iTime));

						}
						// A valSuper result of 1 calls disSuper. A result of 2 also awards a
						// random tool through getTools, which reads endSprite's position. In
						// points mode either result sets bSuper.
						switch (actionSuper.valSuper(
								actionSearchAndBoom.beginSprite,
								actionSearchAndBoom.endSprite)) {
						case 1:
							if (iMode == GameConstant.MODE_Points) {
								bSuper = true;
							}
							actionSuper.disSuper();

							break;
						case 2:
							getTools();
							if (iMode == GameConstant.MODE_Points) {
								bSuper = true;
							}
							break;
						}
						iScore = iScore + 100;
						// When setRoute leaves arrRoute empty, doGood and doReset are called here
						// directly. Otherwise the selection stays in place for the code that uses
						// arrRoute.
						actionSearchAndBoom.setRoute();
						
						if(actionSearchAndBoom.arrRoute.size() == 0){
							
							actionSearchAndBoom.doGood();
							

							actionSearchAndBoom.doReset();
						
						}
						
						tvScore.setText(String.valueOf(iScore));
						checkWin();
					} else {
						// After a failed match only endSprite is cleared. The first tile stays
						// selected, so the drag can continue toward another cell.
						actionSearchAndBoom.endSprite = null;
					}
				}

			}
			if (event.getAction() == MotionEvent.ACTION_DOWN) {
				if (actionSearchAndBoom.beginSprite != null) {
					int iPos = gameConstant.getTouchLocation(event.getX(),
							event.getY());

					if (iPos < 0 || iPos > 119) {
						return false;
					}

					// Tapping the selected tile again deselects it without trying a match.
					if (iPos == actionSearchAndBoom.iCheck) {
						
						actionSearchAndBoom.beginSprite.bCheck = false;
						actionSearchAndBoom.beginSprite = null;
						actionSearchAndBoom.endSprite = null;
						
					} else if (arrSprite.get(iPos).iSort != -1) {
						actionSearchAndBoom.endSprite = arrSprite.get(iPos);
						// Uses the same scoring path as the drag branch, differing only in the
						// second argument passed to doCheck.
						if (actionSearchAndBoom.doCheck(iPos, true)) {
							bAnimation = true;
							gameConstant.soundUtils.playSoundByid(MySoundUtils.SOUND_GOOD, 0);
							if (iMode == GameConstant.MODE_Challenge) {
								timeSprite.iTime = timeSprite.iTime + 2;
								tvTimer.setText(String.valueOf(timeSprite.iTime));
							}
							switch (actionSuper
									.valSuper(actionSearchAndBoom.beginSprite,
											actionSearchAndBoom.endSprite)) {
							case 1:
								if (iMode == GameConstant.MODE_Points) {
									bSuper = true;
								}
								actionSuper.disSuper();
								break;
							case 2:
								getTools();
								if (iMode == GameConstant.MODE_Points) {
									bSuper = true;
								}
								break;
							}
							iScore = iScore + 100;
							actionSearchAndBoom.setRoute();
							
							if(actionSearchAndBoom.arrRoute.size() == 0){
								
								actionSearchAndBoom.doGood();
								
								
								actionSearchAndBoom.doReset();
							
							}
							
							tvScore.setText(String.valueOf(iScore));
							Log.v("GameInfo","DoCheck");
							checkWin();
							Log.v("GameInfo","DoCheck");
						}
						
					}
					
					
				} else {
					if (bAnimation) {
						return false;
					}
					// With nothing selected, any earlier route is cleared before this tap either
					// places a boom or selects a first tile.
					actionSearchAndBoom.resetRoute();
					int iPos = gameConstant.getTouchLocation(event.getX(),
							event.getY());
					if (iPos < 0 || iPos > 119) {
						return false;
					}

					// A successful boom adds 5 seconds in challenge mode and 100 points, spends
					// one BoomNum and restores the button's normal background.
					if (actionSearchAndBoom.bBoom) {
						if (actionSearchAndBoom.doBoom(iPos)) {
							gameConstant.soundUtils.playSoundByid(MySoundUtils.SOUND_BOOM, 0);
							if (iMode == GameConstant.MODE_Challenge) {
								timeSprite.iTime = timeSprite.iTime + 5;

								tvTimer.setText(String.valueOf(timeSprite.iTime));
							}
							iScore = iScore + 100;
							tvScore.setText(String.valueOf(iScore));
							editor.putInt("BoomNum",
									shared.getInt("BoomNum", 3) - 1).commit();
							setToolsNum();
							btnBoom.setBackgroundResource(R.drawable.tool_boom_normal);
							checkWin();
						}

					} else {
						// Selecting a first tile stores its index in iCheck, which the move and
						// down branches compare against later.
						GameSprite gSprite = arrSprite.get(iPos);
						if (gSprite.iSort != -1) {
							gameConstant.soundUtils.playSoundByid(MySoundUtils.SOUND_TOUCH, 0);
							actionSearchAndBoom.iCheck = iPos;
							gSprite.bCheck = true;
							actionSearchAndBoom.beginSprite = arrSprite
									.get(iPos);
						}
					}
				}
			}
			return true;
		}
	};

	/**
	 * In challenge mode the stored best is updated on every call, not only on a win. For example,
	 * iScore 1200 with 15 seconds left gives 2700, which replaces any smaller stored value.
	 */
	public void checkWin() {

		if (iMode == GameConstant.MODE_Challenge) {

			if (shared.getInt("MODE_Challenge", 0) < iScore
					+ timeSprite.iTime * 100) {
				editor.putInt("MODE_Challenge", iScore + timeSprite.iTime * 100)
						.commit();

			}
		}

		// The board counts as won only when every one of the 120 cells has iSort -1.
		boolean isWin = true;
		for (GameSprite gSprite : arrSprite) {
			if (gSprite.iSort != -1) {
				isWin = false;
				break;
			}
		}
		if (isWin) {
			Log.v("GameInfo", "Game Is Win");
			// A cleared challenge board is followed straight away by a new one while the clock
			// keeps running. Points mode instead pauses and shows the win popup.
			if (iMode == GameConstant.MODE_Challenge) {
				mHandle.sendEmptyMessage(MSG_INITDATE);
			} else {
				gameConstant.soundUtils.playSoundByid(MySoundUtils.SOUND_WIN, 0);
				bPause = true;
				mHandle.sendEmptyMessage(GameConstant.MSG_SHOW_WIN);
			}
		}
	}

	/**
	 * The order matters here. Stopping Action_Super and setting bOver ensures that a tick already
	 * being handled does not reschedule itself. The queued handler messages are then removed
	 * before the activity finishes.
	 */
	public void doEndThing() {
		actionSuper.stopAction();
		bOver = true;
		GameSprite.gameMainActivity = null;
		Log.v("GameInfo", "isOver");
		mHandle.removeMessages(GameConstant.MSG_CHG_TIME);
		mHandle.removeMessages(GameConstant.MSG_CHG_SUPER);
		mHandle.removeMessages(GameConstant.MSG_READYREP_TIME);
		mHandle.removeMessages(GameConstant.MSG_REP_TIME);
		mHandle.removeMessages(GameConstant.MSG_SHOW_WIN);
		finish();
		gameConstant.soundUtils.stopBgMusic();

	}

	/**
	 * 随机装备道具 道具种类 0：提示道具 1：停止道具 2：清除道具 3：分数
	 * */
	public void getTools() {
		// The tool button scales from 1 to 1.2 about its centre over one second and then reverses
		// once, so the pulse lasts 2 seconds in total.
		ScaleAnimation scaleAnimation = new ScaleAnimation(1, 1.2F, 1, 1.2F,
				0.5F, 0.5F);

		scaleAnimation.setDuration(1000);
		scaleAnimation.setRepeatMode(Animation.REVERSE);
		scaleAnimation.setRepeatCount(1);

		String tag = null;

		Random rand = new Random();
		// All four outcomes are equally likely. The sprite animation starts at endSprite's
		// position, so endSprite must already be set when this method is called.
		int iToolType = rand.nextInt(4);

		gameToolSprite.doAnim(iToolType, actionSearchAndBoom.endSprite.x,
				actionSearchAndBoom.endSprite.y);

		switch (iToolType) {
		case 0:
			btnRemind.startAnimation(scaleAnimation);
			tag = "RemindNum";
			break;

		case 1:
			btnStop.startAnimation(scaleAnimation);
			tag = "StopNum";
			break;

		case 2:
			btnBoom.startAnimation(scaleAnimation);
			tag = "BoomNum";
			break;

		case 3:
			iScore += 200;
			break;
		}

		// Counts are capped below 100. A stored 99 would become 100 and is not saved. A missing
		// key counts as 3, so the first award writes 4.
		if (tag != null) {
			int iGoodsNum = shared.getInt(tag, 3);
			iGoodsNum += 1;
			if (iGoodsNum < 100) {
				editor.putInt(tag, iGoodsNum).commit();
			}
			setToolsNum();
		}

	}

	/**
	 * Setting bHelpOver makes the help poller thread leave its loop on its next check.
	 */
	public void helpDismis() {
		btnDown.clearAnimation();
		btnUp.clearAnimation();
		bPause = false;
		bHelpDialogShow = false;
		bHelpOver = true;
		llHelp.setVisibility(View.GONE);
	}
	/**
	 * This field is written on the UI thread and read by the help poller thread. That is why it is
	 * volatile.
	 */
	volatile boolean bHelpOver;
	/** The running help poller; one left from an earlier opening ends once this is replaced. */
	volatile Thread helpThread;
	/**
	 * Called each time help opens. It rewires the overlay buttons, adds new pre-draw listeners and
	 * starts a new poller thread.
	 */
	public void init() {
		bHelpOver = false;
		scrollView = (ScrollView) findViewById(R.id.scroller);
		btnClose = (Button) findViewById(R.id.btnClose);
	
		btnClose.setOnClickListener(helpListener);
		btnClose.setTag(TAG_BTN_CLOSE);
		// 向下PNG按钮
		btnDown = (Button) findViewById(R.id.btnArrowDown);
		btnDown.setTag(TAG_BTN_DOWN);
		btnDown.setOnClickListener(helpListener);
		btnDown.setBackgroundResource(R.anim.animation_arrowdown);
		final AnimationDrawable animation = (AnimationDrawable) btnDown
				.getBackground();
		// Starts the arrow's frame animation on the first pre-draw pass, once the view is being
		// drawn. mFirst keeps later passes from restarting it, and returning true lets the drawing
		// go ahead.
		btnDown.getViewTreeObserver().addOnPreDrawListener(
				new ViewTreeObserver.OnPreDrawListener() {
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
		// 向上PNG按钮
		btnUp = (Button) findViewById(R.id.btnArrowUp);
		btnUp.setTag(TAG_BTN_UP);
		btnUp.setOnClickListener(helpListener);
		btnUp.setBackgroundResource(R.anim.animation_arrowup);
		final AnimationDrawable animation1 = (AnimationDrawable) btnUp
				.getBackground();
		btnUp.getViewTreeObserver().addOnPreDrawListener(
				new ViewTreeObserver.OnPreDrawListener() {
					boolean mFirst = true;

					@Override
					public boolean onPreDraw() {
						if (mFirst) {
							animation1.start();
							mFirst = false;
						}
						return true;
					}
				});

		// The poller only reads the scroll position. All view changes go through mHelpHandle,
		// which runs on the main thread. The 10 ms sleep means the position is checked about 100
		// times per second.
		helpThread = new Thread(){
			public void run() {
	
				while(!bHelpOver && helpThread == this){
	
					// The down arrow hides once the scroll offset exactly equals 960*density minus
					// displayHeight. For example, with density 1.5 and a display height of 800,
					// that offset is 640. At offset 0 the up arrow hides instead.
					if (960 * gameConstant.density - gameConstant.displayHeight == scrollView
							.getScrollY()) {
						mHelpHandle.sendEmptyMessage(MSG_BTN_DOWN);
	
					} else if (scrollView.getScrollY() == 0) {
						mHelpHandle.sendEmptyMessage(MSG_BTN_UP);
	
					}
					try {
						Thread.sleep(10);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				}
				
			};
		};
		helpThread.start();
		
	}

	/**
	 * The arrows scroll by 1000 px at a time. ScrollView clamps the offset to its range, so one
	 * press reaches either end of shorter content.
	 */
	View.OnClickListener helpListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			switch ((Integer) v.getTag()) {
			case TAG_BTN_DOWN:
				scrollView.scrollBy(0, 1000);
				btnDown.setVisibility(View.INVISIBLE);
				btnUp.setVisibility(View.VISIBLE);
				break;
			case TAG_BTN_UP:
				scrollView.scrollBy(0, -1000);
				btnDown.setVisibility(View.VISIBLE);
				btnUp.setVisibility(View.INVISIBLE);
				break;
			case  TAG_BTN_CLOSE:
				
				helpDismis();
				
				break;
			}
		};
	};
	
	/**
	 * Created on the main thread along with the activity, so the visibility changes posted by the
	 * poller run on that thread.
	 */
	private Handler mHelpHandle = new Handler() {
		public void handleMessage(Message msg) {

			if (msg.what == MSG_BTN_DOWN) {
				btnDown.setVisibility(View.INVISIBLE);
				btnUp.setVisibility(View.VISIBLE);
			} else if (msg.what == MSG_BTN_UP) {
				btnDown.setVisibility(View.VISIBLE);
				btnUp.setVisibility(View.INVISIBLE);
			}

		};
	};
	
	/**
	 * When bGameDate is true, the method builds a new layout and reloads the bitmaps. When it is
	 * false, it reshuffles the remaining tiles into the cells they already occupy. bInitTime
	 * resets the timer and score and starts the super cycle. In every case the board ends up as
	 * 120 new GameSprite objects.
	 */
	public void initGameDate(boolean bGameDate, boolean bInitTime) {

		if (shared.getInt("RefashNum", 1) < 1) {
			editor.putInt("RefashNum", 1).commit();
		}

		// Uses 12 tile kinds across 80 inner cells, which form the 10-row by 8-column interior
		// inside the empty ring.
		int iSortNum = 12;
		int iSpriteNum = 80;

		// -1: cell to fill, -2: empty cell
		iLocation = new int[iSpriteNum];

		if (bGameDate) {
			GameSprite.initBitmap(getApplicationContext(), sPicSort);
			arrSprite = new ArrayList<GameSprite>();

		}

		if (random == null) {
			random = new Random();
		}

		int iGameSpriteNum = 0;

		if (iMode == GameConstant.MODE_Points) {
			if (!bGameDate) {
				int iLocateNo = -1;
				// Ring cells (bInitRoad) are skipped, so iLocateNo walks the 80 inner cells in
				// row-major order, the same order the build loop below uses to read iLocation.
				for (int i = 0; i < arrSprite.size(); i++) {
					GameSprite gSprite = arrSprite.get(i);
					if (gSprite.bInitRoad) {
						continue;
					}
					iLocateNo++;
					if (gSprite.iSort != -1) {
						iLocation[iLocateNo] = -1;
						iGameSpriteNum++;
					} else {
						iLocation[iLocateNo] = -2;
					}
				}
				arrSprite = new ArrayList<GameSprite>();
			} else {
				timeSprite.initDate(90, getApplicationContext(), true);// 初始90
				iScore = 0;
				// The level string is comma-separated, with at most 80 entries, one per inner cell
				// in row-major order. "0" marks an empty cell and any other value a cell to fill.
				// The number of non-"0" entries must be even, because tiles are handed out in
				// pairs.
				int strID = getResources().getIdentifier("level" + iLevel,
						"string", this.getPackageName());
				String strLevel = getString(strID);
				String[] arrLevel = strLevel.split(",");

				for (int i = 0; i < arrLevel.length; i++) {
					if (arrLevel[i].equals("0")) {
						iLocation[i] = -2;
					} else {
						iLocation[i] = -1;
						iGameSpriteNum++;
					}
				}

			}
		} else {
			if (!bGameDate) {// 复牌
				iGameSpriteNum = 0;
				int iLocateNo = -1;
				for (int i = 0; i < arrSprite.size(); i++) {
					GameSprite gSprite = arrSprite.get(i);
					if (gSprite.bInitRoad) {
						continue;
					}
					iLocateNo++;
					if (gSprite.iSort != -1) {
						iLocation[iLocateNo] = -1;
						iGameSpriteNum++;
					} else {
						iLocation[iLocateNo] = -2;
					}
				}
				arrSprite = new ArrayList<GameSprite>();
				Log.v("GameInfo", String.valueOf(iGameSpriteNum));
			} else {
				// When bInitTime is true, a challenge board starts at 20 seconds with a score of
				// 0. Otherwise, as for the next board after a win, both carry over. All 80 inner
				// cells are filled.
				if (bInitTime) {
					timeSprite.initDate(20, getApplicationContext(), false);
					iScore = 0;
				}
				iGameSpriteNum = iSpriteNum;

				for (int i = 0; i < iLocation.length; i++) {
					iLocation[i] = -1;
				}
			}
		}

		tvScore.setText(String.valueOf(iScore));
		tvTimer.setText(String.valueOf(timeSprite.iTime));

		ArrayList<Integer> arrSortSprite = new ArrayList<Integer>();

		// Builds iGameSpriteNum/2 pairs, with kinds cycling i % 12. For 80 tiles that gives 40
		// pairs: kinds 0 to 3 get 4 pairs each and kinds 4 to 11 get 3 pairs each, so every kind
		// appears an even number of times.
		for (int i = 0; i < iGameSpriteNum / 2; i++) {

			int iSort = i % iSortNum;
			arrSortSprite.add(iSort);
			arrSortSprite.add(iSort);

		}
		Collections.shuffle(arrSortSprite);
		Log.v("GameInfo",
				String.valueOf(iGameSpriteNum));
		int iSortNo = 0;
		// Shuffled kinds are handed out in order to the cells marked -1. Only afterwards does -2
		// become -1, which is the value an empty cell's iSort takes.
		for (int i = 0; i < iLocation.length; i++) {
			if (iLocation[i] == -1) {
				iLocation[i] = arrSortSprite.get(iSortNo);
				iSortNo++;
			}
		}

		// Two markers are needed because -1 means "fill this cell" during the loop above and means
		// "empty" from this point on.
		for (int i = 0; i < iLocation.length; i++) {
			if (iLocation[i] == -2) {
				iLocation[i] = -1;
			}
		}

		// 12 rows x 10 columns, the outer ring stays empty as route
		int iLocateNum = 0;
		// Cell position in pixels: x = column * width * density + iPaddingLeft, and y is computed
		// the same way from row. Ring cells get iSort -1 and bInitRoad. Inner cells consume
		// iLocation in order.
		for (int i = 0; i < 120; i++) {
			GameSprite gSprite = new GameSprite();
			gSprite.iPosition = i;

			gSprite.column = i % 10;
			gSprite.row = i / 10;
			gSprite.x = (int) (gSprite.column * gameConstant.width * gameConstant.density)
					+ gameConstant.iPaddingLeft;
			gSprite.y = (int) (gSprite.row * gameConstant.width * gameConstant.density)
					+ gameConstant.iPaddingTop;

			arrSprite.add(gSprite);

			if (gSprite.column == 0 || gSprite.column == 9 || gSprite.row == 0
					|| gSprite.row == 11) {
				gSprite.iSort = -1;
				gSprite.bInitRoad = true;
			} else {
				gSprite.iSort = iLocation[iLocateNum];
				iLocateNum++;
			}
		}
		iLocation = null;
		System.gc();
		// The canvas and the search action are pointed at the new list, any highlight is dropped,
		// and the game is unpaused.
		gameCanvas.drawArrayList = arrSprite;
		gameCanvas.beCheck = null;
		bPause = false;
		actionSearchAndBoom.doReset();
		bSuper = false;
		// Only a fresh game restarts the super cycle here. Reshuffles and the next challenge
		// boards rely on the existing MSG_CHG_SUPER messages, now that bSuper is false again.
		if (bInitTime) {
			actionSuper.setSuper();
		}
	}

	/**
	 * The order matters. requestWindowFeature must come before setContentView. tvTimer, tvScore,
	 * timeSprite, actionSearchAndBoom and actionSuper must all exist before initGameDate, which
	 * uses each of them.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(R.layout.activity_main);
		System.gc();
		gameConstant = (GameConstant) this.getApplication();
		shared = getSharedPreferences("GameInfo", MODE_PRIVATE);
		editor = shared.edit();

		// The intent must carry a "Mode" extra. Points mode also needs "Level" and hides the timer
		// label.
		iMode = this.getIntent().getExtras().getInt("Mode");

		sPicSort = shared.getString("Sort", GameSprite.Sort_Of_Food);

		tvTimer = (TextView) findViewById(R.id.tvTimer);
		tvScore = (TextView) findViewById(R.id.tvScore);
		if (iMode == GameConstant.MODE_Points) {
			iLevel = this.getIntent().getExtras()
					.getInt("Level");

			tvTimer.setVisibility(View.INVISIBLE);
		}

		// backSprite and timeSprite are created here, but timeSprite's time is set later, by
		// initGameDate.
		backSprite = new GameBackgroudSprite();
		backSprite.initGameBack(getApplicationContext());
		timeSprite = new GameTimerSprite();

		gameToolSprite = new GameToolSprite(getApplicationContext());

		GameSprite.gameMainActivity = this;

		gameCanvas = new GameCanvas(getApplicationContext());
		gameCanvas.gameMainActivity = this;

		gameCanvas.toolSprite = gameToolSprite;
		gameCanvas.setOnTouchListener(mTouch);
		actionSearchAndBoom = new Action_SearchAndBoom(arrSprite,
				GameMainActivity.this);

		actionSuper = new Action_Super(mHandle, GameMainActivity.this);

		initGameDate(true, true);

		LinearLayout lSuface = (LinearLayout) findViewById(R.id.llSuface);
		lSuface.addView(gameCanvas);

		btnRefash = (Button) findViewById(R.id.btnRefash);
		btnRefash.setTag(TAG_BTN_REFASH);
		btnRefash.setOnClickListener(onClick);

		btnBoom = (Button) findViewById(R.id.btnBoom);
		btnBoom.setTag(TAG_BTN_BOOM);
		btnBoom.setOnClickListener(onClick);

		btnRemind = (Button) findViewById(R.id.btnRemind);
		btnRemind.setTag(TAG_BTN_REMIND);
		btnRemind.setOnClickListener(onClick);

		btnStop = (Button) findViewById(R.id.btnStop);
		btnStop.setTag(TAG_BTN_STOP);
		btnStop.setOnClickListener(onClick);

		btnSetting = (Button) findViewById(R.id.btnSetting);
		btnSetting.setTag(TAG_BTN_SETTING);
		btnSetting.setOnClickListener(onClick);

		btnHelp =(Button) findViewById(R.id.btnHelp);
		btnHelp.setTag(TAG_BTN_HELP);
		btnHelp.setOnClickListener(onClick);

		btnPause = (Button) findViewById(R.id.btnPause);
		btnPause.setTag(TAG_BTN_PAUSE);
		btnPause.setOnClickListener(onClick);

		btnMusic = (Button) findViewById(R.id.btnMusic);
		if (getSharedPreferences("GameInfo", MODE_PRIVATE).getBoolean(
				"MusicOn", true)) {
			btnMusic.setBackgroundResource(R.drawable.btn_musicon_selector);
			btnMusic.setOnClickListener(onClick);
			btnMusic.setTag(TAG_BTN_MUSIC_ON);
		} else {
			btnMusic.setBackgroundResource(R.drawable.btn_musicoff_selector);
			btnMusic.setOnClickListener(onClick);
			btnMusic.setTag(TAG_BTN_MUSIC_OFF);

		
		}

		tvRefash = (TextView) this.findViewById(R.id.tvRefash);
		tvRemind = (TextView) this.findViewById(R.id.tvRemind);
		tvBoom = (TextView) this.findViewById(R.id.tvBoom);
		tvStop = (TextView) this.findViewById(R.id.tvStop);

		setToolsNum();

		// This message starts the countdown 300 ms after creation, by way of the MSG_REP_TIME
		// branch.
		mHandle.sendEmptyMessageDelayed(GameConstant.MSG_REP_TIME, 300);
		Log.v("GameInfo", "Create");

		// The first points level opens the help overlay with the game paused.
		if(iLevel == 1){
			bPause = true;
			bHelpDialogShow = true;
			showHelp();
		}
	}

	

	@Override
	protected void onDestroy() {
		super.onDestroy();
		Log.v("GameInfo", "Activity is Destroy");
		// Clears the root layout's children, which include the GameCanvas added under llSuface.
		FrameLayout frameLayout = (FrameLayout) findViewById(R.id.llmain);
		frameLayout.removeAllViews();
		// However the screen ends, its ticks, super search and help polling end with it.
		bHelpOver = true;
		actionSuper.stopAction();
		mHandle.removeCallbacksAndMessages(null);
		// The static field is cleared only if it still refers to this activity, so a newer
		// instance's reference is left in place.
		if (GameSprite.gameMainActivity == this)
			GameSprite.gameMainActivity = null;
	}

	/**
	 * A back press without repeat closes the pause overlay (and resumes music) or the help overlay
	 * first. Otherwise it ends the screen, and in points mode it opens GameMapActivity. Back
	 * always returns false, while other keys return whatever super.onKeyDown returns.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean bBackKey = false;
		if (keyCode == KeyEvent.KEYCODE_BACK
				&& event.getRepeatCount() == 0) {
			if (bPauseDialogShow) {
				// 退出暂停
				action_Pause.dismis();
				bPause = false;
				bPauseDialogShow = false;
				gameConstant.soundUtils.playBgMusic();
			}else if(bHelpDialogShow){
				helpDismis();
				bPause = false;
				bHelpDialogShow = false;
			} else {

				// A failure while dismissing the win or lose popup is only logged, so doEndThing
				// still runs.
				try {
					if(bWinOrOverShow && actionWinOrOver != null){
						
						actionWinOrOver.dismis();
					}
				} catch (Exception e) {	
					e.printStackTrace();
				}
				doEndThing();
				System.gc();

				// Only points mode returns to the level map. Challenge mode simply finishes.
				if (iMode == GameConstant.MODE_Points) {
					Intent intent = new Intent(GameMainActivity.this,
							GameMapActivity.class);
					startActivity(intent);
				}
			}

		} else {

			bBackKey = super.onKeyDown(keyCode, event);
		}

		return bBackKey;
	}

	
	
	/**
	 * Pauses music and the countdown whenever the activity leaves the foreground.
	 */
	@Override
	protected void onPause() {
		gameConstant.soundUtils.stopBgMusic();
		gameConstant.soundUtils.bPause = true;
		bPause = true;
		super.onPause();
	}

	@Override
	protected void onResume() {
		gameConstant.soundUtils.playBgMusic();
		gameConstant.soundUtils.bPause = false;

		// The game unpauses only if no pause or help overlay is open, so returning to the app does
		// not start the clock behind one.
		if (!bPauseDialogShow && !bHelpDialogShow) {
			bPause = false;
		}
		super.onResume();
		mHandle.sendEmptyMessage(MSG_SHOWHELP);
	}

	@Override
	protected void onStop() {
		super.onStop();
	}

	/**
	 * Releases the bitmaps of the background, tiles, timer and tool sprites in that order. The
	 * first exception is logged and skips the releases after it.
	 */
	public void recyleBitmap() {
		try {
			Log.v("GameInfo", "recyleBitmap");
			backSprite.recyleBitmap();
			GameSprite.recyBitmap();
			timeSprite.recycleBitmap();
			gameToolSprite.bmpRecyle();
		} catch (Exception e) {
			Log.v("GameInfo", "There has null pointer");

		}

	}

	/**
	 * The defaults here (3, 1, 3, 3) must match those used where each count is read and
	 * decremented, or the labels and the actual counts would differ for new installs.
	 */
	public void setToolsNum() {
		tvBoom.setText("" + shared.getInt("BoomNum", 3));
		tvRefash.setText("" + shared.getInt("RefashNum", 1));
		tvRemind.setText("" + shared.getInt("RemindNum", 3));
		tvStop.setText("" + shared.getInt("StopNum", 3));
	}

	/**
	 * Each call shows the overlay and runs init again, which starts a new poller. The previous
	 * poller ends because helpThread no longer refers to it.
	 */
	public void showHelp(){
		llHelp = (LinearLayout) findViewById(R.id.llHelp);
		llHelp.setVisibility(View.VISIBLE);
		init();
	};
	
	/**
	 * Over 300 ms the three buttons slide into place from above: music from +45 dp across, pause
	 * from -45 dp and help straight down, each from 40 dp up. For example, at density 2 music
	 * starts 90 px right and 80 px up.
	 */
	public void showSetting() {
		TranslateAnimation translateAnimation0 = new TranslateAnimation(
				45 * gameConstant.density, 0, -40 * gameConstant.density, 0);
		translateAnimation0.setDuration(300);

		TranslateAnimation translateAnimation1 = new TranslateAnimation(
				-45 * gameConstant.density, 0, -40 * gameConstant.density, 0);
		translateAnimation1.setDuration(300);

		TranslateAnimation translateAnimation2 = new TranslateAnimation(0, 0,
				-40 * gameConstant.density, 0);
		translateAnimation2.setDuration(300);

		btnMusic.setVisibility(View.VISIBLE);
		btnMusic.startAnimation(translateAnimation0);
		btnPause.setVisibility(View.VISIBLE);
		btnPause.startAnimation(translateAnimation1);
		btnHelp.setVisibility(View.VISIBLE);
		btnHelp.startAnimation(translateAnimation2);
	}

	/**
	 * This reverses showSetting, sliding each button back toward its start offset while setting it
	 * GONE.
	 */
	public void unShowSetting() {
		// 取消动画起点x开始 移动到x 起点Y开始 移动到Y
		TranslateAnimation translateAnimation0 = new TranslateAnimation(0,
				45 * gameConstant.density, 0, -40 * gameConstant.density);
		translateAnimation0.setDuration(300);

		TranslateAnimation translateAnimation1 = new TranslateAnimation(0,
				-45 * gameConstant.density, 0, -40 * gameConstant.density);
		translateAnimation1.setDuration(300);

		TranslateAnimation translateAnimation2 = new TranslateAnimation(0, 0,
				0, -40 * gameConstant.density);
		translateAnimation2.setDuration(300);

		btnMusic.setVisibility(View.GONE);
		btnMusic.startAnimation(translateAnimation0);
		btnPause.setVisibility(View.GONE);
		btnPause.startAnimation(translateAnimation1);
		btnHelp.setVisibility(View.GONE);
		btnHelp.startAnimation(translateAnimation2);
	}

}
