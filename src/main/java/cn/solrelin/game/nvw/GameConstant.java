/*
 * Application object that holds game constants and screen layout values, computed once in onCreate
 * and read by the activities through getApplication(). Grid cells are square, width dp wide, and
 * getTouchLocation turns a touch point into a cell index.
 */
package cn.solrelin.game.nvw;

import android.app.Application;
import android.util.DisplayMetrics;

import cn.solrelin.game.nvw.common.MySoundUtils;

public class GameConstant extends Application {

    public static final int MAXLEVEL = 80;
    public static final int MODE_Points = 0;
    public static final int MODE_Challenge = 1;

    public static final int MSG_CHG_TIME = 1005;
    public static final int MSG_REP_TIME = 1006;
    public static final int MSG_CHG_SUPER = 1007;
    public static final int MSG_SHOW_WIN = 1008;
    public static final int MSG_READYREP_TIME = 1009;

    public int width;
    public int height;
    public static int maxColumn = 10;
    public static int maxRow = 12;

    public int displayWidth;
    public int displayHeight;
    public float density;

    public int iPaddingLeft;
    public int iPaddingTop;

    public MySoundUtils soundUtils;

    public int getTouchLocation(float x, float y) {
        // Gives row * maxColumn + column. With padding 0, width 36 and density 2, a touch at (100,
        // 150) gives row 150 / 72 = 2 and column 100 / 72 = 1, so cell 21.
        return (int) ((y - iPaddingTop) / (height * density)) * maxColumn + (int) ((x - iPaddingLeft) / (width * density));
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // 获取屏幕的分辨率
        DisplayMetrics dm = getApplicationContext().getResources().getDisplayMetrics();
        density = dm.density;

        this.displayWidth = dm.widthPixels;
        this.displayHeight = dm.heightPixels;

        // Cell size in dp: with 720 px and density 2, 720 / 2 / 10 = 36.
        this.width = (int) (this.displayWidth / dm.density / maxColumn);
        this.height = this.width;

        // Centres the maxColumn x maxRow grid and keeps 50 dp out of the vertical space.
        this.iPaddingLeft = (int) (dm.widthPixels - this.width * dm.density * maxColumn) / 2;
        this.iPaddingTop = (int) (dm.heightPixels - 50 * dm.density - this.width * dm.density * maxRow) / 2;

        soundUtils = new MySoundUtils(getApplicationContext());
    }
}
