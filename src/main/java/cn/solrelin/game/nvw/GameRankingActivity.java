package cn.solrelin.game.nvw;

import android.os.Bundle;

import cn.solrelin.ranking.EMRankingActivity;

/**
 * Ranking board of challenge mode: submits the stored challenge best, then shows the board.
 */
public class GameRankingActivity extends EMRankingActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		int iBest = getSharedPreferences("GameInfo", MODE_PRIVATE).getInt("MODE_Challenge", 0);
		loading(true, iBest, "desc", GameConstant.MODE_Challenge, BuildConfig.DEBUG);
	}
}
