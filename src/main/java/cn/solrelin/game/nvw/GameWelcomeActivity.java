/*
 * Shows a welcome screen with a loading logo for one second, then a delayed handler message hides
 * that logo, slides the game logo in from the left, slides the button panel up from below and
 * slides the more button in. A single click listener reads each button's integer tag and either
 * starts the map, challenge or ranking activity, toggles the category picker, or saves the chosen
 * sprite category in the "GameInfo" preferences. The settings button flips its own tag between two
 * values, so the same listener both opens and closes the picker. onCreate must look up the views
 * and assign tags before chgSetting and initGameContext run.
 */
package cn.solrelin.game.nvw;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import cn.solrelin.game.nvw.common.MySoundUtils;
import cn.solrelin.game.nvw.sprite.GameSprite;

import com.cn.android.gavin.sky.funlianliankan.MoreApp;

/**
 * 欢迎界面
 */
public class GameWelcomeActivity extends Activity {

	/** 信息显示更新消息  */
	public static final int MSG_CHG_TVINFO = 10000;
	/** 消息，表示隐藏加载界面上的Logo，显示游戏的Logo  */
	public static final int MSG_SHOW_FRAME = 3001;
	/** 设置标志的TAG */
	private final int TAG_BTN_MODEPOINT = 1001;
	private final int TAG_BTN_RANKING = 1002;
	private final int TAG_BTN_SETTING = 1003;
	private final int TAG_BTN_MODECHALLENGE = 1004;

	private final int TAG_BTN_FOOD = 1006;
	private final int TAG_BTN_FRUIT = 1007;
	private final int TAG_BTN_ANIMAL = 1008;
	private final int TAG_BTN_SETTING_OFF = 1009;
	private final int TAG_BTN_MORE = 1010;
	Button btnMode;
	Button btnMode1;
	Button btnFood;
	Button btnFruit;
	Button btnAnimal;
	ImageView imgvLoadingLogo;
	ImageView imgvLogo;
	ImageView imgvLogo1;
	ImageView imgvLogo2;
	Button btnMore;
	GameConstant gameConstant;
	SharedPreferences shared;

	/**
	 * Holds the mode buttons; the MSG_SHOW_FRAME handler makes it visible and animates it in.
	 */
	RelativeLayout rlBtn;
	
	/** 按钮的事件 */
	View.OnClickListener mClick = new View.OnClickListener() {
		public void onClick(View v) {
			// The click sound plays before the switch, so it plays for every click, whatever the
			// tag. Every view given this listener needs an Integer tag, because the switch unboxes
			// it.
			gameConstant.soundUtils.playSoundByid(MySoundUtils.SOUND_CLICK, 0);	
			switch ((Integer)v.getTag()) {
			case TAG_BTN_MODEPOINT:{
				Intent intent = new Intent(GameWelcomeActivity.this, GameMapActivity.class);
				GameWelcomeActivity.this.startActivity(intent);
				break;
			}
			case TAG_BTN_SETTING:{
				showSetting();
				// Swapping the tag means the next click on this same button takes the
				// TAG_BTN_SETTING_OFF branch and closes the picker.
				v.setTag(TAG_BTN_SETTING_OFF);
				break;
			}
			case TAG_BTN_SETTING_OFF:{
				unShowSetting();
				v.setTag(TAG_BTN_SETTING);
				break;
			}
			case TAG_BTN_MODECHALLENGE:{	
				Intent intent = new Intent(GameWelcomeActivity.this, GameMainActivity.class);
				intent.putExtra("Mode", GameConstant.MODE_Challenge);
				GameWelcomeActivity.this.startActivity(intent);
				break;
			}
			case TAG_BTN_FOOD:{
				// commit() writes synchronously, so chgSetting reads back the new value.
				shared.edit().putString("Sort", GameSprite.Sort_Of_Food).commit();
				chgSetting();
				break;
			}
			case TAG_BTN_FRUIT:{
				shared.edit().putString("Sort", GameSprite.Sort_Of_Fruits).commit();
				chgSetting();
				break;
			}			
			case TAG_BTN_ANIMAL:{
				shared.edit().putString("Sort", GameSprite.Sort_Of_Animal).commit();
				chgSetting();
				break;
			}
			case TAG_BTN_MORE:{
				MoreApp.showMoreApp();
				break;
			}
			case TAG_BTN_RANKING: {
				startActivity(new Intent(GameWelcomeActivity.this, GameRankingActivity.class));
				break;
			}
			}
		}
	};

	/**
	 * Repaints the three category buttons so that the stored category uses its "chose" drawable
	 * and the other two use their selectors.
	 */
	private void chgSetting(){
		// Defaults to food, so food shows as chosen when nothing is stored. An unknown stored value
		// leaves all three backgrounds as they are.
		if(shared.getString("Sort", GameSprite.Sort_Of_Food).equals(GameSprite.Sort_Of_Animal)){
			btnAnimal.setBackgroundResource(R.drawable.btn_animal_chose);
			btnFood.setBackgroundResource(R.drawable.btn_food_selector);
			btnFruit.setBackgroundResource(R.drawable.btn_fruit_selector);
		}else if(shared.getString("Sort", GameSprite.Sort_Of_Food).equals(GameSprite.Sort_Of_Food)){
			btnAnimal.setBackgroundResource(R.drawable.btn_animal_selector);
			btnFood.setBackgroundResource(R.drawable.btn_food_chose);
			btnFruit.setBackgroundResource(R.drawable.btn_fruit_selector);
		}else if(shared.getString("Sort", GameSprite.Sort_Of_Food).equals(GameSprite.Sort_Of_Fruits)){
			btnAnimal.setBackgroundResource(R.drawable.btn_animal_selector);
			btnFood.setBackgroundResource(R.drawable.btn_food_selector);
			btnFruit.setBackgroundResource(R.drawable.btn_fruit_chose);
		}		
	}
	
	/** 消息处理 */
	private Handler mHandle = new Handler() {
		// Only MSG_SHOW_FRAME is handled; any other message, MSG_CHG_TVINFO included, is ignored.
		public void handleMessage(Message msg) {
			switch (msg.what) {
			/* 显示欢迎画面 */
			case MSG_SHOW_FRAME: {
				imgvLoadingLogo.setVisibility(View.GONE);
				imgvLogo.setVisibility(View.VISIBLE);
				// Translation values are offsets from the view's own position. fromX = -(width +
				// left), so for a width of 480 and a left of 0 the logo starts at -480, fully past
				// the left edge, and ends at 0.
				TranslateAnimation ta = new TranslateAnimation(0
						- imgvLogo.getWidth() - imgvLogo.getLeft(), 0, 0, 0);
				ta.setDuration(500);
				imgvLogo.startAnimation(ta);
				rlBtn.setVisibility(View.VISIBLE);
				// fromY = displayHeight starts the panel a full screen height below its position,
				// for example 800 pixels on an 800-pixel screen.
				ta = new TranslateAnimation(
						0,
						0,
						gameConstant.displayHeight,
						rlBtn.getTop());
				ta.setDuration(500);
				rlBtn.startAnimation(ta);
				
				btnMore.setVisibility(View.VISIBLE);
				// For a density of 1.5 this starts the button 90 pixels to the left of its place.
				ta = new TranslateAnimation(-60*gameConstant.density, 0, 0,0);
				ta.setDuration(500);
				btnMore.startAnimation(ta);
			}
			}
		}
	};
	
	/** 初如化Context */
	private void initGameContext(){

		// The bitmap is decoded only to read its size, so the logo can fill the display width and
		// keep its aspect ratio.
		Bitmap bmp = BitmapFactory.decodeResource(this.getResources(),R.drawable.imgv_logo_en);
		int w = bmp.getWidth();
		int h = bmp.getHeight();
		// The float division keeps the fraction. For a 400x200 bitmap on a 480-wide display,
		// 480/400 = 1.2 and nh = 240, while integer division would give 1 and a height of 200.
		int nh = (int)(((float)gameConstant.displayWidth / w) * h);
		ViewGroup.LayoutParams layoutParams = imgvLogo.getLayoutParams();
		layoutParams.height = nh;
		layoutParams.width = gameConstant.displayWidth;
		imgvLogo.setLayoutParams(layoutParams);
		// The pixels are no longer needed once the width and height have been read.
		bmp.recycle();
		
		// Only displays exactly 480 pixels tall get these fixed pixel margins; other heights keep
		// the margins from the layout.
		if(gameConstant.displayHeight == 480){
			((RelativeLayout.LayoutParams)imgvLogo.getLayoutParams()).topMargin = 110;
			((RelativeLayout.LayoutParams)imgvLogo1.getLayoutParams()).topMargin = 50;
		}
	}

	/**
	 * 控件显示动画
	 * 
	 * @param v
	 */
	public void animationIn(View v) {
		// 透明度动画
		AlphaAnimation alpha = new AlphaAnimation(0, 1);
		alpha.setDuration(1000);
		v.startAnimation(alpha);
	}

	/**
	 * 控件隐藏动画
	 * 
	 * @param v
	 */
	public void animationOut(final View v) {
		// 透明度动画
		AlphaAnimation alpha = new AlphaAnimation(1, 0);
		// A fade does not change the view's real visibility, so without the end listener the view
		// would show again once the animation finishes.
		alpha.setDuration(1000);
		v.startAnimation(alpha);
		alpha.setAnimationListener(new Animation.AnimationListener() {
			public void onAnimationStart(Animation animation) {
			}
			public void onAnimationRepeat(Animation animation) {
			}
			public void onAnimationEnd(Animation animation) {
				v.setVisibility(View.INVISIBLE);
			}
		});
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Window features must be requested before setContentView, which is why these calls come
		// first.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		this.getWindow().setFlags(
				WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_welcome);
		// The Application object is a GameConstant that supplies the display size, density and
		// sound utilities to this activity.
		gameConstant = (GameConstant)this.getApplication();
		shared = getSharedPreferences("GameInfo", MODE_PRIVATE);
		rlBtn = (RelativeLayout)this.findViewById(R.id.rlBtn);
		imgvLogo = (ImageView) this.findViewById(R.id.imgv_Logo);
		imgvLogo1 = (ImageView) this.findViewById(R.id.imgv_Logo1);
		imgvLogo2 = (ImageView) this.findViewById(R.id.imgv_Logo2);
		imgvLoadingLogo = (ImageView) this.findViewById(R.id.imgv_LoadingLogo);

		btnMode = (Button) this.findViewById(R.id.btnMode);
		btnMode.setTag(TAG_BTN_MODEPOINT);
		btnMode.setOnClickListener(mClick);  

		btnMode1 = (Button) this.findViewById(R.id.btnMode1);
		btnMode1.setTag(TAG_BTN_MODECHALLENGE);
		btnMode1.setOnClickListener(mClick);
		  
		btnMore = (Button) this.findViewById(R.id.btnMore);
		btnMore.setTag(TAG_BTN_MORE);
		btnMore.setOnClickListener(mClick); 

		Button btnRanking = (Button) this.findViewById(R.id.btnRanking);
		btnRanking.setTag(TAG_BTN_RANKING);
		btnRanking.setOnClickListener(mClick);
		  
		Button btnSetting = (Button) this.findViewById(R.id.btnSetting);
		btnSetting.setTag(TAG_BTN_SETTING);
		btnSetting.setOnClickListener(mClick); 

		btnFood = (Button) this.findViewById(R.id.btnFood);
		btnFood.setTag(TAG_BTN_FOOD);
		btnFood.setOnClickListener(mClick); 
		
		btnFruit = (Button) this.findViewById(R.id.btnFruit);
		btnFruit.setTag(TAG_BTN_FRUIT);
		btnFruit.setOnClickListener(mClick);  
 
		btnAnimal = (Button) this.findViewById(R.id.btnAnimal);
		btnAnimal.setTag(TAG_BTN_ANIMAL);
		btnAnimal.setOnClickListener(mClick);

		// Both calls use the views looked up above, so they must stay after the findViewById
		// calls.
		chgSetting();
		initGameContext();
		// 加载Logo显示一秒后显示游戏界面
		mHandle.sendEmptyMessageDelayed(MSG_SHOW_FRAME, 1000);
	}

	protected void onDestroy() {
		System.gc();
		super.onDestroy();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Only the first key-down of a back press stops the background music and finishes the
		// activity; held-key repeats are ignored. The event is still passed on to super.
		if (keyCode == KeyEvent.KEYCODE_BACK 
				&& event.getRepeatCount() == 0) {
			gameConstant.soundUtils.stopBgMusic();
			this.finish();
		}
		return super.onKeyDown(keyCode, event);
	}

	protected void onPause() {
		if(gameConstant.soundUtils != null){
			// Sets the sound utilities' pause flag while the activity is not in the foreground;
			// onResume clears it.
			gameConstant.soundUtils.bPause = true;
		}
		super.onPause();
	}

	protected void onResume() {
		// soundUtils may be null when the activity pauses or resumes.
		if(gameConstant.soundUtils != null){
			gameConstant.soundUtils.bPause = false;
		}
		super.onResume();
	}

	public void showSetting(){
		// Each picker button becomes visible and slides from an offset to its layout position:
		// food from 48 density units below, animal from 70 to the left, and fruit from 43 to the
		// left and 37 below. For a density of 2, food starts 96 pixels lower.
		TranslateAnimation ta = new TranslateAnimation(0, 0,gameConstant.density*48, 0);
		ta.setDuration(500);
		btnFood.setVisibility(View.VISIBLE);
		btnFood.startAnimation(ta);
		ta = new TranslateAnimation(-70*gameConstant.density, 0, 0,0);
		ta.setDuration(500);
		btnAnimal.setVisibility(View.VISIBLE);
		btnAnimal.startAnimation(ta);
		ta = new TranslateAnimation(-43*gameConstant.density, 0, 37*gameConstant.density,0);
		ta.setDuration(500);
		btnFruit.setVisibility(View.VISIBLE);
		btnFruit.startAnimation(ta);
		
	}
	
	public void unShowSetting(){
		// Uses the same offsets in reverse, so each button slides back toward where showSetting
		// started it.
		TranslateAnimation ta = new TranslateAnimation(0, 0, 0,gameConstant.density*48);
		ta.setDuration(500);
		btnFood.setVisibility(View.INVISIBLE);
		btnFood.startAnimation(ta);
		ta = new TranslateAnimation(0,-70*gameConstant.density, 0,0);
		ta.setDuration(500);
		btnAnimal.setVisibility(View.INVISIBLE);
		btnAnimal.startAnimation(ta);
		ta = new TranslateAnimation(0,-43*gameConstant.density, 0,37*gameConstant.density);
		ta.setDuration(500);
		btnFruit.setVisibility(View.INVISIBLE);
		btnFruit.startAnimation(ta);
		
	}

}
