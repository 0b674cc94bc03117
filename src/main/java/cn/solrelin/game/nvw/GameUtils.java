/*
 * Static helpers: the highest reached level is kept in the "GameInfo" preferences under "maxnum",
 * with 1 when nothing is stored. Bitmap arrays are loaded from numbered drawables and recycled,
 * and stored level scores are summed into one total.
 */
package cn.solrelin.game.nvw;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

/**
 * 游戏辅助工具类
 */
public class GameUtils {

  public static int getMaxLevel(Context context) {
    SharedPreferences sp = context.getSharedPreferences("GameInfo", Context.MODE_PRIVATE);
    return sp.getInt("maxnum", 1);
  }

  public static void setMaxLevel(int maxLevel, Context context) {

    SharedPreferences sp = context.getSharedPreferences("GameInfo", Context.MODE_PRIVATE);
    sp.edit().putInt("maxnum", maxLevel).commit();
  }

  public static void initBitmap(Bitmap[] target, String name, Context c) {
    Resources r = c.getResources();
    for (int i = 0; i < target.length; i++) {
      // Element i is loaded from the drawable named name plus i + 1, so a three-element array
      // loads name1, name2 and name3.
      target[i] =
          BitmapFactory.decodeResource(r,
              r.getIdentifier(String.format("%s%d", name, i + 1), "drawable", c.getPackageName()));
    }
  }

  public static void recyBitmap(Bitmap[] source) {
    for (Bitmap b : source) {
      if (b != null && !b.isRecycled()) {
        b.recycle();
      }
    }
  }

  public static void remberMaxScore(SharedPreferences settings) {
    // Adds levelscore1 up to levelscore(maxnum - 1): maxnum 4 sums three scores. Here a missing
    // maxnum reads as 0, and then nothing is written.
    int iCount = settings.getInt("maxnum", 0);
    int iScore = 0;
    if (iCount != 0) {
      for (int i = 1; i < iCount; i++) {
        iScore += settings.getInt("levelscore" + i, 0);
      }
      settings.edit().putInt("MODE_Point", iScore).commit();
    }
  }

}
