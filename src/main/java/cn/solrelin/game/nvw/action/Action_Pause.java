/*
 * Shows the pause menu as a popup over GameMainActivity, with three buttons that replay, return to
 * the menu or resume play. Each button's tag picks its branch in onClick, and every branch calls
 * dismis, which clears the activity's pause-dialog flag before the base popup closes.
 */
package cn.solrelin.game.nvw.action;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;

import cn.solrelin.game.nvw.GameMainActivity;
import cn.solrelin.game.nvw.R;
import cn.solrelin.game.nvw.common.BetterPopupWindow;

public class Action_Pause extends BetterPopupWindow implements View.OnClickListener {

	View contentView;

	private final int TAG_BTN_REPLAY = 1000;
	private final int TAG_BTN_MENU = 1001;
	private final int TAG_BTN_RESUME = 1002;

	int starnum;
	boolean bWin;

	Context context;

	public GameMainActivity gameMainActivity;

	public Action_Pause(View anchor, Context context) {
		super(anchor);
		this.context = context;
		// The context must be the GameMainActivity itself; the cast throws otherwise.
		this.gameMainActivity = (GameMainActivity) context;
		this.init();
	}

	@Override
	public void dismis() {
		// gameMainActivity is public and can be replaced, so the flag is only cleared when an
		// activity is attached.
		if (gameMainActivity != null)
		{
			gameMainActivity.bPauseDialogShow = false;
		}
		super.dismis();
	}

	public void init() {

		// 再玩一次
		Button btnReplay = (Button) contentView.findViewById(R.id.btnReplay);
		btnReplay.setOnClickListener(this);
		btnReplay.setTag(TAG_BTN_REPLAY);

		// 返回菜单
		Button btnMenu = (Button) contentView.findViewById(R.id.btnMenu);
		btnMenu.setOnClickListener(this);
		btnMenu.setTag(TAG_BTN_MENU);

		// 返回游戏
		Button btnResume = (Button) contentView.findViewById(R.id.btnResume);
		btnResume.setOnClickListener(this);
		btnResume.setTag(TAG_BTN_RESUME);

	}

	@Override
	public void onClick(View v) {
		switch ((Integer) v.getTag()) {
		case TAG_BTN_REPLAY:
			// The game data is re-initialised through the activity before the popup closes over
			// it.
			this.gameMainActivity.initGameDate(true, true);
			this.dismis();
			break;
		case TAG_BTN_MENU:
			// The popup closes first, then the activity's bitmaps are released and the activity
			// finishes. Background music is stopped through the shared GameConstant sound helper.
			this.dismis();
			this.gameMainActivity.recyleBitmap();
			this.gameMainActivity.finish();
			this.gameMainActivity.gameConstant.soundUtils.stopBgMusic();
			break;
		case TAG_BTN_RESUME:
			// Unpausing and restarting the music happen before dismis, which then only clears the
			// dialog-shown flag.
			this.gameMainActivity.bPause = false;
			this.gameMainActivity.gameConstant.soundUtils.playBgMusic();
			this.dismis();
			break;
		}

	}

	@Override
	protected void onCreate() {
		try {
			LayoutInflater inflator = (LayoutInflater) this.anchor.getContext()
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

			this.contentView = inflator.inflate(R.layout.pause_popwindow, null);
			
			// ARGB 0xCC000000 is black at alpha 204 of 255, about 80% opaque, so the game stays
			// dimly visible behind the menu.
			contentView.setBackgroundColor(0xCC000000);

			this.setContentView(contentView);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

}
