package cn.solrelin.game.nvw.common;

/**
 * 物品选择监听器
 * 
 */
public interface OnItemSelectedListener {

	/**
	 * 当物品被选择
	 * 
	 * @param position
	 *            该物品的位置
	 */
	public void onItemSelected(int position);

}
