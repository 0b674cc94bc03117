/*
 * Level picker for one house of the map. onCreate reads the "frame" extra sent by GameMapActivity,
 * and initData fills a grid with the 16 levels of that frame, marking those above the stored max
 * level as locked. Tapping an unlocked level starts GameMainActivity in points mode with that
 * level and closes this screen; the back key returns to the map.
 */
package cn.solrelin.game.nvw;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Gallery;
import android.widget.GridView;

import cn.solrelin.game.nvw.common.LevelItem;
import cn.solrelin.game.nvw.common.PointAdapter;

import java.util.ArrayList;

public class GamePointActivity extends Activity {
    private float density;
    int pagenum;
    private ArrayList<PointAdapter> arrAdapter;
    int iFrame;

    private boolean bCreate = false;

    public Gallery gallery;

    public void initData() {
        int iMaxLevel = GameUtils.getMaxLevel(this);

        // 主界面添加关卡
        GridView gvView = (GridView) findViewById(R.id.gvLevel);
        ArrayList<LevelItem> listItem = new ArrayList<LevelItem>();
        for (int i = 0; i < 16; i++) {
            // Level numbers start at 1: frame 2 covers levels 17 to 32.
            int iLevel = i + 1 + (iFrame - 1) * 16;
            LevelItem li = new LevelItem();
            // Locked levels get state -1; unlocked ones carry their own level number.
            if (iLevel > iMaxLevel) {
                li.setStateflag(-1);
            } else {
                li.setStateflag(iLevel);
            }
            listItem.add(li);
        }
        PointAdapter pointAdapter = new PointAdapter(GamePointActivity.this, R.id.pointitem, listItem);
        arrAdapter.add(pointAdapter);
        gvView.setAdapter(pointAdapter);

        gvView.setOnItemClickListener(new OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int pos, long id) {
                // pos is zero-based, so iClickLevel + 1 is the level number; the same max-level
                // test as above keeps locked cells from starting a game.
                int iClickLevel = pos + (iFrame - 1) * 16;
                if (iClickLevel + 1 <= iMaxLevel) {
                    Intent intent = new Intent(GamePointActivity.this, GameMainActivity.class);
                    intent.putExtra("Mode", GameConstant.MODE_Points);
                    intent.putExtra("Level", iClickLevel + 1);
                    startActivity(intent);
                    GamePointActivity.this.finish();
                }
            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.levelactivity);


        // The extra is set by GameMapActivity from the house tag, 1 to 5.
        iFrame = getIntent().getExtras().getInt("frame");

        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        density = dm.density;

        this.arrAdapter = new ArrayList<PointAdapter>();
        initData();
    }


    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // A repeat count of 0 means a held key does not start the map again on each repeat; the
        // event still goes on to super.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
            startActivity(new Intent(this, GameMapActivity.class));
            finish();
        }
        return super.onKeyDown(keyCode, event);
    }
}
