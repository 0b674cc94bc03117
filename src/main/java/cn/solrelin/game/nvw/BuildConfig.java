package cn.solrelin.game.nvw;

public final class BuildConfig {
    public final static boolean DEBUG = true;
}
