package cn.solrelin.ranking;

/**
 * Told whether the ranking server accepted a submitted score.
 */
public interface OnSubmitFinishListener
{
	public void onSubmitFinish(boolean bSuccess);
}
