/*
 * Map screen with five houses, each standing for a block of 16 levels. initUI runs on every
 * onResume, reads the highest reached level from GameUtils and highlights and animates one house
 * per block reached, so the map reflects progress made since the last visit. It also positions the
 * houses by margins scaled to the screen height taken from GameConstant, which onCreate fetches
 * before any resume. Tapping a house opens GamePointActivity with that house's number as the
 * "frame" extra and closes the map. onStop stops the button animations started in initUI.
 */
package cn.solrelin.game.nvw;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AnimationSet;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

public class GameMapActivity extends Activity {

    private LinearLayout llHouse1;
    private LinearLayout llHouse2;
    private LinearLayout llHouse3;
    private LinearLayout llHouse4;
    private LinearLayout llHouse5;

    private ImageView imgvHouse1;
    private ImageView imgvHouse2;
    private ImageView imgvHouse3;
    private ImageView imgvHouse4;
    private ImageView imgvHouse5;

    private Button btnHouse1;
    private Button btnHouse2;
    private Button btnHouse3;
    private Button btnHouse4;
    private Button btnHouse5;

    /**
     * These tags, 1 to 5, are passed on as the "frame" extra, and GamePointActivity turns that
     * into the block of levels it lists.
     */
    private final int TAG_BTN_HOUSE1 = 1;
    private final int TAG_BTN_HOUSE2 = 2;
    private final int TAG_BTN_HOUSE3 = 3;
    private final int TAG_BTN_HOUSE4 = 4;
    private final int TAG_BTN_HOUSE5 = 5;

    GameConstant gameConstant;

    public void initUI() {

        AnimationSet myAnimationSet = (AnimationSet) AnimationUtils.loadAnimation(getApplicationContext(), R.anim.animation_go);
        AnimationSet myAnimationSet1 = (AnimationSet) AnimationUtils.loadAnimation(getApplicationContext(), R.anim.animation_go1);

        llHouse1 = (LinearLayout) findViewById(R.id.llHouse1);
        llHouse2 = (LinearLayout) findViewById(R.id.llHouse2);
        llHouse3 = (LinearLayout) findViewById(R.id.llHouse3);
        llHouse4 = (LinearLayout) findViewById(R.id.llHouse4);
        llHouse5 = (LinearLayout) findViewById(R.id.llHouse5);

        imgvHouse1 = (ImageView) findViewById(R.id.imgvHouse1);
        imgvHouse2 = (ImageView) findViewById(R.id.imgvHouse2);
        imgvHouse3 = (ImageView) findViewById(R.id.imgvHouse3);
        imgvHouse4 = (ImageView) findViewById(R.id.imgvHouse4);
        imgvHouse5 = (ImageView) findViewById(R.id.imgvHouse5);

        btnHouse1 = (Button) findViewById(R.id.btnHouse1);
        btnHouse1.setTag(TAG_BTN_HOUSE1);
        btnHouse1.setOnClickListener(onClick);

        btnHouse2 = (Button) findViewById(R.id.btnHouse2);
        btnHouse2.setTag(TAG_BTN_HOUSE2);
        btnHouse2.setOnClickListener(onClick);

        btnHouse3 = (Button) findViewById(R.id.btnHouse3);
        btnHouse3.setTag(TAG_BTN_HOUSE3);
        btnHouse3.setOnClickListener(onClick);

        btnHouse4 = (Button) findViewById(R.id.btnHouse4);
        btnHouse4.setTag(TAG_BTN_HOUSE4);
        btnHouse4.setOnClickListener(onClick);

        btnHouse5 = (Button) findViewById(R.id.btnHouse5);
        btnHouse5.setTag(TAG_BTN_HOUSE5);
        btnHouse5.setOnClickListener(onClick);

        // One house per started block of 16 levels: max level 1 or 16 gives 1, 17 gives 2 and 80
        // gives 5.
        int houseCount = (GameUtils.getMaxLevel(this) - 1) / 16 + 1;
        // House 1 always animates, and the next houses alternate between the two animations.
        btnHouse1.startAnimation(myAnimationSet);

        // Only the background and the animation depend on houseCount; all five buttons got their
        // click listener above.
        if (houseCount > 1) {
            imgvHouse2.setBackgroundResource(R.drawable.bg_house2_chose);
            btnHouse2.startAnimation(myAnimationSet1);
        }
        if (houseCount > 2) {
            imgvHouse3.setBackgroundResource(R.drawable.bg_house3_chose);
            btnHouse3.startAnimation(myAnimationSet);
        }
        if (houseCount > 3) {
            imgvHouse4.setBackgroundResource(R.drawable.bg_house4_chose);
            btnHouse4.startAnimation(myAnimationSet1);
        }
        if (houseCount > 4) {
            imgvHouse5.setBackgroundResource(R.drawable.bg_house5_chose);
            btnHouse5.startAnimation(myAnimationSet);
        }

        // 设置layout位置
        RelativeLayout.LayoutParams layout = (RelativeLayout.LayoutParams) this.llHouse1.getLayoutParams();
        layout.bottomMargin = (int) (70 * (gameConstant.displayHeight / 480f));
        layout.rightMargin = (int) (20 * (gameConstant.displayHeight / 320f));

        layout = (RelativeLayout.LayoutParams) this.llHouse2.getLayoutParams();
        layout.bottomMargin = (int) (170 * (gameConstant.displayHeight / 480f));
        layout.rightMargin = (int) (10 * (gameConstant.displayHeight / 320f));

        layout = (RelativeLayout.LayoutParams) this.llHouse3.getLayoutParams();
        layout.bottomMargin = (int) (170 * (gameConstant.displayHeight / 480f));
        layout.leftMargin = (int) (10 * (gameConstant.displayHeight / 320f));

        layout = (RelativeLayout.LayoutParams) this.llHouse4.getLayoutParams();
        layout.bottomMargin = (int) (250 * (gameConstant.displayHeight / 480f));
        layout.rightMargin = (int) (10 * (gameConstant.displayHeight / 320f));

        layout = (RelativeLayout.LayoutParams) this.llHouse5.getLayoutParams();
        layout.bottomMargin = (int) (280 * (gameConstant.displayHeight / 480f));
        layout.leftMargin = (int) (30 * (gameConstant.displayHeight / 320f));

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_map);

        gameConstant = (GameConstant) this.getApplication();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void onResume() {
        // The map is rebuilt on every resume.
        initUI();
        super.onResume();
    }

    OnClickListener onClick = new OnClickListener() {

        @Override
        public void onClick(View v) {
            Intent intent = new Intent(GameMapActivity.this, GamePointActivity.class);
            // The tag was stored as an int, so it comes back boxed and is cast to Integer.
            intent.putExtra("frame", (Integer) v.getTag());
            startActivity(intent);
            // The map is closed here; the back key in GamePointActivity starts it again.
            GameMapActivity.this.finish();
        }
    };

    @Override
    protected void onStop() {
        // The five button fields are set in initUI, which ran in onResume before any stop.
        btnHouse1.clearAnimation();
        btnHouse2.clearAnimation();
        btnHouse3.clearAnimation();
        btnHouse4.clearAnimation();
        btnHouse5.clearAnimation();
        super.onStop();
    }
}
