/*
 * Holds one level's lock flag, unlocked by default, and an integer state flag, both read and set
 * through plain accessors.
 */
package cn.solrelin.game.nvw.common;

public class LevelItem {

	private boolean unlockflag = true;
	private int Stateflag;

	public LevelItem() {
		super();
	}

	public int getStateflag() {
		return Stateflag;
	}

	public boolean isunLockflag() {
		return unlockflag;
	}

	public void setStateflag(int stateflag) {
		Stateflag = stateflag;
	}

	public void setunLockflag(boolean unlockflag) {
		this.unlockflag = unlockflag;
	}

}
