/*
 * Shows the help screen as a popup over the game. onCreate inflates the layout, then init wires up
 * the close and arrow buttons and starts a polling thread. The thread reads the scroll offset
 * every 10 ms and posts what codes 1000 or 1001 to mHandle, which switches which arrow is visible
 * on the handler's thread. Closing through dismis sets bOver so that thread ends, stops the arrow
 * animations and clears the activity's pause and help-shown flags.
 */
package cn.solrelin.game.nvw.action;

import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.Button;
import android.widget.ScrollView;

import cn.solrelin.game.nvw.GameConstant;
import cn.solrelin.game.nvw.GameMainActivity;
import cn.solrelin.game.nvw.R;
import cn.solrelin.game.nvw.common.BetterPopupWindow;

public class Action_Help extends BetterPopupWindow implements View.OnClickListener {

	GameConstant gameConstant;

	View contentView;

	private final int TAG_BTN_DOWN = 1000;
	private final int TAG_BTN_UP = 1001;
	private final int TAG_BTN_CLOSE = 1002;

	Context context;

	GameMainActivity gameActivity;

	/**
	 * Written by dismis and read by the polling thread; volatile so the loop sees the change and
	 * stops.
	 */
	volatile boolean bOver;

	ScrollView scrollView;

	public Action_Help(View anchor, Context context) {
		super(anchor);
		this.context = context;
		// Both casts assume the application object is a GameConstant and the context is the
		// GameMainActivity itself; anything else throws ClassCastException here.
		this.gameConstant = (GameConstant) context.getApplicationContext();
		this.gameActivity = (GameMainActivity) context;
		bOver = false;
		// init dereferences contentView, so the layout must already have been inflated by onCreate
		// when this runs.
		this.init();
	}

	@Override
	public void dismis() {
		btnDown.clearAnimation();
		btnUp.clearAnimation();
		// Clears the activity flags so it no longer counts as paused or as showing the help popup.
		this.gameActivity.bPause = false;
		this.gameActivity.bHelpDialogShow = false;
		bOver = true;
		this.gameActivity = null;
		super.dismis();
	}

	Button btnClose;
	Button btnUp;
	Button btnDown;

	public void init() {
		scrollView = (ScrollView) contentView.findViewById(R.id.scroller);

		btnClose = (Button) contentView.findViewById(R.id.btnClose);
		btnClose.setOnClickListener(this);
		btnClose.setTag(TAG_BTN_CLOSE);

		btnDown = (Button) contentView.findViewById(R.id.btnArrowDown);
		btnDown.setTag(TAG_BTN_DOWN);
		btnDown.setOnClickListener(this);
		btnDown.setBackgroundResource(R.anim.animation_arrowdown);
		final AnimationDrawable animation = (AnimationDrawable) btnDown
				.getBackground();
		// The frame animation starts on the first pre-draw pass, when the button is attached and
		// about to draw. mFirst stops later frames from restarting it, and returning true lets
		// every draw go ahead.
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

		btnUp = (Button) contentView.findViewById(R.id.btnArrowUp);
		btnUp.setTag(TAG_BTN_UP);
		btnUp.setOnClickListener(this);
		btnUp.setBackgroundResource(R.anim.animation_arrowup);
		final AnimationDrawable animation1 = (AnimationDrawable) btnUp
				.getBackground();
		// Same one-time start for the up arrow.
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

		Thread t1 = new Thread() {
			public void run() {
				while (!bOver) {
					// This is an exact float comparison. With density 2.0 and displayHeight 1200,
					// only scrollY 720 (1920 - 1200) matches and sends 1000. scrollY 0 sends 1001,
					// and any other offset sends nothing, so the arrows keep their last state.
					if (960 * gameConstant.density
							- gameConstant.displayHeight == scrollView
							.getScrollY()) {
						mHandle.sendEmptyMessage(1000);
					} else if (scrollView.getScrollY() == 0) {
						mHandle.sendEmptyMessage(1001);
					}
					try {
						sleep(10);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				}
			};
		};

		t1.start();

	}

	/**
	 * Created during field initialisation, which runs after super(anchor) and before the
	 * constructor calls init, so it exists before the thread posts to it. Messages are handled on
	 * the looper of the thread that built the popup, not on the polling thread.
	 */
	private Handler mHandle = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (msg.what == 1000) {
				btnDown.setVisibility(View.INVISIBLE);
				btnUp.setVisibility(View.VISIBLE);
			} else if (msg.what == 1001) {
				btnDown.setVisibility(View.VISIBLE);
				btnUp.setVisibility(View.INVISIBLE);
			}
		}
	};

	@Override
	public void onClick(View v) {
		// The tags were set in init as boxed Integers, so unboxing them matches the three TAG
		// constants.
		switch ((Integer) v.getTag()) {
		case TAG_BTN_DOWN:
			// ScrollView clamps scrollBy to its content, so 1000 px stops at the end of shorter
			// content. The arrows swap at once instead of waiting for the next poll.
			scrollView.scrollBy(0, 1000);
			btnDown.setVisibility(View.INVISIBLE);
			btnUp.setVisibility(View.VISIBLE);
			break;
		case TAG_BTN_UP:
			scrollView.scrollBy(0, -1000);
			btnDown.setVisibility(View.VISIBLE);
			btnUp.setVisibility(View.INVISIBLE);
			break;
		case TAG_BTN_CLOSE:
			this.dismis();
			break;
		}
	}

	@Override
	protected void onCreate() {
		try {
			LayoutInflater inflator = (LayoutInflater) this.anchor.getContext()
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

			// The layout is inflated with no parent. Exceptions are only printed, in which case
			// contentView stays null.
			this.contentView = inflator.inflate(R.layout.activity_help, null);

			this.setContentView(contentView);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

}
