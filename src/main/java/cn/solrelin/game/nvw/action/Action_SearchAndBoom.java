package cn.solrelin.game.nvw.action;

import android.content.Context;

import cn.solrelin.game.nvw.GameMainActivity;
import cn.solrelin.game.nvw.common.MySoundUtils;
import cn.solrelin.game.nvw.sprite.GameSprite;

import java.util.ArrayList;

public class Action_SearchAndBoom {

	/**
	 * Board index of the currently selected tile, or -1 when none is selected.
	 */
	public int iCheck = -1;
	/**
	 * Board index the walkers treat as their goal; the caller sets it before each walk.
	 */
	public int iReach = -1;
	public GameSprite beginSprite = null;
	public GameSprite endSprite = null;
	// 炸弹判断
	public boolean bBoom = false;
	/**
	 * Path cells between the two tiles in walk order, never including either tile itself.
	 * valTwoInflection may replace it with a new list.
	 */
	public ArrayList<GameSprite> arrRoute = new ArrayList<GameSprite>();
	public GameMainActivity activity;
	private Context context;

	public Action_SearchAndBoom(ArrayList<GameSprite> arrGameSprite,
			Context context) {
		super();
		this.context = context;
		// The context must be the GameMainActivity; the cast throws otherwise.
		activity = (GameMainActivity) this.context;
	}

	/** 复位 **/
	public void arrReset(ArrayList<GameSprite> arrGameSprite) {
		// Used on valTwoInflection's scratch list to clear the directions and route flags left by
		// an abandoned walk before the next direction is tried.
		for (GameSprite gameSprite : arrGameSprite) {
			gameSprite.iDirection = -1;
			gameSprite.bRoute = false;
		}
		arrGameSprite.clear();
	}

	/** 炸弹 */
	public boolean doBoom(int i) {

		// An empty cell cannot explode. Otherwise the first other tile in arrSprite with the same
		// iSort is paired with it. The iPosition test assumes each sprite's list index equals its
		// iPosition.
		if (activity.arrSprite.get(i).iSort != -1) {

			for (final GameSprite gameSprite : activity.arrSprite) {

				if (gameSprite.iSort == activity.arrSprite.get(i).iSort) {

					if (i != gameSprite.iPosition) {

						// Both tiles become empty and start their explosion at time 0. Route and
						// selection state are then cleared so no half-built path remains.
						activity.arrSprite.get(i).bBoom = true;

						activity.arrSprite.get(i).iBoomTime = 0;
						activity.arrSprite.get(i).iSort = -1;

						gameSprite.bBoom = true;
						gameSprite.iBoomTime = 0;
						gameSprite.iSort = -1;

						bBoom = false;

						resetRoute();
						doReset();

						return true;
					}
				}
			}
		}

		return false;
	}

	/** 点击验证 **/
	public boolean doCheck(int i, boolean needMove) {

		// 记录目标位置
		iReach = i;

		// Callers must set beginSprite and endSprite first. iReach now holds the target index i,
		// which the walkers inside valNoInflection use as their goal.
		boolean bSuccess = false;

		// 判断是否同类图片
		if (beginSprite.iSort != endSprite.iSort) {
			// Tiles of different kinds never link. When needMove is set, the tapped tile becomes
			// the new selection instead, iCheck moves to it and a touch sound plays.
			if (needMove) {
				endSprite.bCheck = true;
				beginSprite.bCheck = false;
				beginSprite = endSprite;
				endSprite = null;
				iCheck = i;
				activity.gameConstant.soundUtils.playSoundByid(MySoundUtils.SOUND_TOUCH, 0);
			}
			return bSuccess;
		}

		// 判断无折点消除
		if (valNoInflection(beginSprite, endSprite)) {
			// Simpler shapes are tried first, so arrRoute holds the path of the first shape that
			// succeeds.
			bSuccess = true;
		}

		// 判断一折点消除
		else if (valOneInflection(beginSprite, endSprite)) {
			bSuccess = true;
		}

		// 判断二折点消除
		else if (valTwoInflection(beginSprite, endSprite)) {
			bSuccess = true;
		}

		else if (needMove) {

			// A same-kind pair with no path of up to two corners: with needMove, the second tile
			// simply becomes the selection.
			activity.gameConstant.soundUtils.playSoundByid(MySoundUtils.SOUND_TOUCH, 0);

			endSprite.bCheck = true;
			beginSprite.bCheck = false;
			beginSprite = endSprite;
			endSprite = null;
			iCheck = i;
		}

		return bSuccess;
	}

	/** 标记消除成功的两张图片 **/
	public void doGood() {

		// Both tiles become empty (iSort -1) so later searches can pass through them, and their
		// bGood timers restart at 0. beginSprite and endSprite stay set until doReset.
		if (beginSprite != null) {
			beginSprite.bCheck = false;
		}

		iCheck = -1;
		iReach = -1;

		if (beginSprite != null) {
			beginSprite.iSort = -1;
			beginSprite.bGood = true;
			beginSprite.iGoodTime = 0;
		}
		if (endSprite != null) {
			endSprite.iSort = -1;
			endSprite.bGood = true;
			endSprite.iGoodTime = 0;
		}
		activity.bAnimation = false;
	}

	/** 判断 提示 **/
	public void doRemind() {

		// 没有图片时直接返回
		if (activity.arrSprite.size() == 0) {

			// There is nothing to hint on an empty board.
			return;
		}

		// 复位
		if (iCheck != -1) {
			// Drops the selection highlight, because the search below overwrites beginSprite and
			// ends with doReset.
			activity.arrSprite.get(iCheck).bCheck = false;
			beginSprite.bCheck = false;
		}

		// 结束提示
		boolean bFound = false;

		// 遍历所有数组
		for (int i = 0; i < 120; i++) {
			// Checks every pair i < j over the 120 cells and stops at the first pair that links.
			// If cell i is empty, its iSort of -1 differs from j's, so doCheck rejects the pair at
			// once. The bounds assume arrSprite holds 120 cells whenever it is non-empty.
			for (int j = i + 1; j < 120; j++) {

				if (activity.arrSprite.get(j).iSort != -1) {

					beginSprite = activity.arrSprite.get(i);
					endSprite = activity.arrSprite.get(j);

					// 不验证移动
					if (doCheck(j, false)) {
						// Only the hint flags are kept. Route and selection are cleared, so no
						// path is drawn and nothing stays selected.
						beginSprite.bRemind = true;
						endSprite.bRemind = true;
						resetRoute();
						doReset();
						bFound = true;
						break;
					} else {
						resetRoute();
						doReset();
					}
				}
			}
			if (bFound) {
				break;
			}
		}
	}

	/** 重设 */
	public void doReset() {

		// Clears the selection, both endpoints and the animation flag; the route list is cleared
		// separately by resetRoute.
		if (beginSprite != null) {
			beginSprite.bCheck = false;
		}

		iCheck = -1;
		iReach = -1;
		beginSprite = null;
		endSprite = null;
		activity.bAnimation = false;
	}

	/** 得到方向 */
	public void getDirection(GameSprite spriteCorner, GameSprite beginSprite,
			GameSprite endSprite) {

		// 向右看
		if (spriteCorner.row == beginSprite.row) {
			// Sets the turn shape at the corner of a one-corner path. Example: begin at row 1
			// column 5, end at row 4 column 2, corner at row 1 column 2. The corner shares begin's
			// row, 5 > 2, and corner.row 1 is not > 4, so the result is Direct_LeftToDown. A
			// corner on neither row keeps its old direction.
			if (beginSprite.column > endSprite.column) {
				// 向右看，角在左下方
				if (spriteCorner.row > endSprite.row) {
					spriteCorner.iDirection = GameSprite.Direct_LeftToUp;
				}
				// 向右看，角在左上方
				else {
					spriteCorner.iDirection = GameSprite.Direct_LeftToDown;
				}
			} else {
				// 向右看，角在右下方
				if (spriteCorner.row > endSprite.row) {
					spriteCorner.iDirection = GameSprite.Direct_RightToUp;
				}
				// 向右看，角在右上方
				else {
					spriteCorner.iDirection = GameSprite.Direct_RightToDown;
				}
			}
		}

		// 向下看
		else if (spriteCorner.row == endSprite.row) {
			if (beginSprite.column > endSprite.column) {

				// 向下看，走右边 - 上
				if (spriteCorner.row > beginSprite.row) {
					spriteCorner.iDirection = GameSprite.Direct_DownToLeft;
				} else {
					spriteCorner.iDirection = GameSprite.Direct_UpToLeft;
				}
			} else {
				// 向下看，走左边 - 下
				if (spriteCorner.row > beginSprite.row) {
					spriteCorner.iDirection = GameSprite.Direct_DownToRight;
				} else {
					spriteCorner.iDirection = GameSprite.Direct_UpToRight;
				}
			}
		}
	}

	/** 重设路径 **/
	public void resetRoute() {
		for (GameSprite gameSprite : arrRoute) {
			gameSprite.iDirection = -1;
			gameSprite.bRoute = false;
		}
		arrRoute.clear();
	}

	/** 设置路径 **/
	public void setRoute() {
		for (int i = 0; i < arrRoute.size(); i++) {
			// The first cell gets arrRoute.size() as its second argument and the last gets 1; with
			// three cells the values are 3, 2, 1.
			arrRoute.get(i).toDrawRoute(8, arrRoute.size() - i);
		}
	}

	/** 向下查找 */
	public boolean toDown(int position, ArrayList<GameSprite> arrGameSprite) {

		// A recursive straight walk: it succeeds when the next cell is iReach, and otherwise steps
		// only into empty cells on the board. Cells are appended as the recursion unwinds,
		// farthest first, so the outermost call (passed null) copies them into arrRoute in
		// reverse. Example: from 12 with iReach 42, the list builds as [32, 22] and arrRoute
		// receives 22, 32.
		boolean bOK = false;

		boolean bFirst = false;

		if (arrGameSprite == null) {
			arrGameSprite = new ArrayList<GameSprite>();
			bFirst = true;
		}

		// 计算线路 - 到达判定
		if (position + 10 == iReach) {
			bOK = true;
		}

		// 如果没找到,尝试向下移动
		else if (position + 10 <= 119) {
			if (activity.arrSprite.get(position + 10).iSort == -1) {
				if (toDown(position + 10, arrGameSprite)) {

					activity.arrSprite.get(position + 10).iDirection = GameSprite.Direct_Down;
					arrGameSprite.add(activity.arrSprite.get(position + 10));

					if (bFirst) {
						for (int i = 0; i < arrGameSprite.size(); i++) {
							arrRoute.add(arrGameSprite
									.get(arrGameSprite.size() - 1 - i));
						}
					}
					bOK = true;
				}
			}
		}

		return bOK;
	}

	/** 向左查找 */
	public boolean toLeft(int position, ArrayList<GameSprite> arrGameSprite) {

		boolean bOK = false;
		boolean bFirst = false;

		if (arrGameSprite == null) {
			arrGameSprite = new ArrayList<GameSprite>();
			bFirst = true;
		}

		// position % 10 is the column. Stopping at column 0 keeps the walk from wrapping onto the
		// row above; position 20 gives -1.
		int nPositionX = position % 10 - 1;

		// 计算线路 - 到达判定
		if (position - 1 == iReach) {
			bOK = true;
		}

		// 如果没找到,尝试向左移动
		else if (nPositionX >= 0) {

			if (activity.arrSprite.get(position - 1).iSort == -1) {
				if (toLeft(position - 1, arrGameSprite)) {

					activity.arrSprite.get(position - 1).iDirection = GameSprite.Direct_Left;
					arrGameSprite.add(activity.arrSprite.get(position - 1));

					if (bFirst) {
						for (int i = 0; i < arrGameSprite.size(); i++) {
							arrRoute.add(arrGameSprite
									.get(arrGameSprite.size() - 1 - i));
						}
					}
					bOK = true;
				}
			}
		}

		return bOK;
	}

	/** 向右查找 */
	public boolean toRight(int position, ArrayList<GameSprite> arrGameSprite) {

		boolean bOK = false;

		boolean bFirst = false;

		if (arrGameSprite == null) {
			arrGameSprite = new ArrayList<GameSprite>();
			bFirst = true;
		}

		// 计算线路 - 到达判定
		int nPositionX = position % 10 + 1;

		if (position + 1 == iReach) {
			bOK = true;
		}

		// 如果没找到,尝试向右移动
		else if (nPositionX <= 9) {
			if (activity.arrSprite.get(position + 1).iSort == -1) {
				if (toRight(position + 1, arrGameSprite)) {

					activity.arrSprite.get(position + 1).iDirection = GameSprite.Direct_Right;
					arrGameSprite.add(activity.arrSprite.get(position + 1));

					if (bFirst) {
						for (int i = 0; i < arrGameSprite.size(); i++) {
							arrRoute.add(arrGameSprite
									.get(arrGameSprite.size() - 1 - i));
						}
					}
					bOK = true;
				}
			}
		}

		return bOK;
	}

	/** 向上查找 */
	public boolean toTop(int position, ArrayList<GameSprite> arrGameSprite) {

		boolean bOK = false;

		boolean bFirst = false;

		if (arrGameSprite == null) {
			arrGameSprite = new ArrayList<GameSprite>();
			bFirst = true;
		}

		// 计算线路 - 到达判定
		if (position - 10 == iReach) {
			bOK = true;
		}

		// 如果没找到,尝试向上移动
		else if (position - 10 >= 0) {
			// Only cells with position - 10 >= 0 exist, so row 0 ends the upward walk.
			if (activity.arrSprite.get(position - 10).iSort == -1) {
				if (toTop(position - 10, arrGameSprite)) {

					activity.arrSprite.get(position - 10).iDirection = GameSprite.Direct_Up;
					arrGameSprite.add(activity.arrSprite.get(position - 10));

					if (bFirst) {
						for (int i = 0; i < arrGameSprite.size(); i++) {
							arrRoute.add(arrGameSprite
									.get(arrGameSprite.size() - 1 - i));
						}
					}
					bOK = true;
				}
			}
		}

		return bOK;
	}

	/** 无折点判定 **/
	public boolean valNoInflection(GameSprite beginSprite, GameSprite endSprite) {
		// Only pairs sharing a row or column qualify, and the walker is chosen by where end lies.
		// iReach is not set here, so the caller must already have pointed it at endSprite's index.
		boolean bSuccess = false;
		do {
			if (beginSprite.column != endSprite.column
					&& beginSprite.row != endSprite.row) {
				break;
			}

			// 同一列
			if (beginSprite.column == endSprite.column) {

				// 向上
				if (beginSprite.row > endSprite.row) {
					bSuccess = toTop(beginSprite.iPosition, null);
				}
				// 向下
				else {
					bSuccess = toDown(beginSprite.iPosition, null);
				}
			}

			else if (beginSprite.row == endSprite.row) {
				// 向左
				if (beginSprite.column > endSprite.column) {
					bSuccess = toLeft(beginSprite.iPosition, null);
				}
				// 向右
				else {
					bSuccess = toRight(beginSprite.iPosition, null);
				}
			}

		} while (false);
		return bSuccess;
	}

	/** 一折点判定 **/
	public boolean valOneInflection(GameSprite beginSprite, GameSprite endSprite) {
		// Tries the two cells that form a right angle with both tiles: first (begin.column,
		// end.row), then (end.column, begin.row). Example: begin 12 and end 45 give corners 42 and
		// 15. A corner must be empty, which also rules out aligned pairs, whose corner is one of
		// the tiles.
		boolean bSuccess = false;
		boolean bSuccess1 = false;

		// 计算中间点
		GameSprite spriteCorner = activity.arrSprite.get(beginSprite.column
				+ endSprite.row * 10);

		do {
			// 中间点是否被阻隔，或者为一点目标点
			if (spriteCorner.iSort != -1) {
				arrRoute.clear();
				break;
			}

			// 第一段可达，记录到达点
			iReach = spriteCorner.iPosition;
			// Each leg is a straight walk with iReach pointed at its goal. arrRoute collects the
			// first leg's cells, the corner, then the second leg's cells.
			if (valNoInflection(beginSprite, spriteCorner)) {
				bSuccess1 = true;
				arrRoute.add(spriteCorner);
			} else {
				// 不可达
				arrRoute.clear();
				bSuccess1 = false;
			}

			// 第二段可达，记录到达点
			iReach = endSprite.iPosition;
			arrRoute.add(spriteCorner);
			// valNoInflection runs before !bSuccess1 is tested, so the second leg is walked even
			// after the first failed; its cells are then dropped by the clear.
			if (!valNoInflection(spriteCorner, endSprite) || !bSuccess1) {
				// 不可达，结束查找
				arrRoute.clear();
				bSuccess1 = false;
				break;
			}

			bSuccess1 = true;
			getDirection(spriteCorner, beginSprite, endSprite); // 获得方向

		} while (false);

		if (!bSuccess1) {
			// 计算中间点
			spriteCorner = activity.arrSprite.get(endSprite.column
					+ beginSprite.row * 10);

			do {
				// 中间点是否被阻隔，或者为一点目标点
				if (spriteCorner.iSort != -1) {
					arrRoute.clear();
					break;
				}

				// 第一段可达，记录到达点
				iReach = spriteCorner.iPosition;
				if (valNoInflection(beginSprite, spriteCorner)) {
					arrRoute.add(spriteCorner);
					bSuccess = true;
				} else {
					// 不可达
					arrRoute.clear();
					bSuccess = false;
				}

				// 第二段可达，记录到达点
				iReach = endSprite.iPosition;
				arrRoute.add(spriteCorner);
				if (!valNoInflection(spriteCorner, endSprite) || !bSuccess) {
					// 不可达，结束查找
					arrRoute.clear();
					bSuccess = false;
					break;
				}

				bSuccess = true;
				getDirection(spriteCorner, beginSprite, endSprite); // 获得方向

			} while (false);

		} else {
			// The first corner succeeded, so the second is never tried.
			bSuccess = true;
		}
		return bSuccess;
	}

	/** 两折点判定 **/
	public boolean valTwoInflection(GameSprite beginSprite, GameSprite endSprite) {

		// save和search都是同参
		ArrayList<GameSprite> arrGameSprite = new ArrayList<GameSprite>();

		// Walks from begin up, then down, left and right across empty cells, testing each cell
		// reached as the start of a one-corner path to end. The first cell that succeeds is the
		// second turn. The walked cells, from begin outward, followed by that one-corner route
		// become arrRoute. A blocked cell or the board edge ends a direction.
		boolean bSuccess = false;

		// 向上查找
		int nPosition = beginSprite.iPosition;
		do {
			nPosition -= 10;
			if (nPosition < 0) {
				break;
			}
			GameSprite spriteCorner = activity.arrSprite.get(nPosition);
			// 如果没被阻挡，向上查找是否有一次折点可达
			if (spriteCorner.iSort == -1) {
				if (valOneInflection(spriteCorner, endSprite)) { // 可达
					arrGameSprite.add(spriteCorner);

					if (beginSprite.column > endSprite.column) {
						spriteCorner.iDirection = GameSprite.Direct_UpToLeft;
					} else {
						spriteCorner.iDirection = GameSprite.Direct_UpToRight;
					}

					bSuccess = true;
					break;
				}

				// A cell that does not lead on stays as a straight piece, in case a farther cell
				// succeeds.
				spriteCorner.iDirection = GameSprite.Direct_Up;
				arrGameSprite.add(spriteCorner);

			}
			// 路径被阻挡，结束循环
			else {
				break;
			}

		} while (true);

		if (!bSuccess) {
			nPosition = beginSprite.iPosition;
			// Clears the failed upward walk before the downward walk reuses the list.
			arrReset(arrGameSprite);
			do {
				nPosition += 10;
				if (nPosition > 119) {
					break;
				}
				GameSprite spriteCorner = activity.arrSprite.get(nPosition);
				// 如果没被阻挡，向下查找是否有一次折点可达
				if (spriteCorner.iSort == -1) {
					// 可达
					if (valOneInflection(spriteCorner, endSprite)) {
						arrGameSprite.add(spriteCorner);

						if (beginSprite.column > endSprite.column) {
							spriteCorner.iDirection = GameSprite.Direct_DownToLeft;
						} else {
							spriteCorner.iDirection = GameSprite.Direct_DownToRight;
						}

						bSuccess = true;
						break;
					} else {
						spriteCorner.iDirection = GameSprite.Direct_Down;
						arrGameSprite.add(spriteCorner);
					}

				}
				// 路径被阻挡，结束循环
				else {
					break;
				}

			} while (true);

			if (bSuccess) {
				// Walked cells come first, so arrRoute runs from begin toward end. The field now
				// refers to this new list.
				arrGameSprite.addAll(arrRoute);
				arrRoute = arrGameSprite;
				return true;
			}

			nPosition = beginSprite.iPosition;
			arrReset(arrGameSprite);
			do {
				// The left walk stops at column 0 so it stays on begin's row.
				int nPositionX = nPosition % 10 - 1;
				if (nPositionX < 0) {
					break;
				}
				nPosition -= 1;
				GameSprite spriteCorner = activity.arrSprite.get(nPosition);
				// 如果没被阻挡，向左查找是否有一次折点可达
				if (spriteCorner.iSort == -1) {
					// 可达
					if (valOneInflection(spriteCorner, endSprite)) {
						arrGameSprite.add(spriteCorner);

						if (beginSprite.row > endSprite.row) {
							spriteCorner.iDirection = GameSprite.Direct_LeftToUp;
						} else {
							spriteCorner.iDirection = GameSprite.Direct_LeftToDown;
						}

						bSuccess = true;
						break;
					} else {
						spriteCorner.iDirection = GameSprite.Direct_Left;
						arrGameSprite.add(spriteCorner);
					}

				}
				// 路径被阻挡，结束循环
				else {
					break;
				}

			} while (true);

			if (bSuccess) {
				arrGameSprite.addAll(arrRoute);
				arrRoute = arrGameSprite;
				return true;
			}

			nPosition = beginSprite.iPosition;
			arrReset(arrGameSprite);
			do {
				// The right walk stops at column 9.
				int nPositionX = nPosition % 10 + 1;
				if (nPositionX > 9) {
					break;
				}
				nPosition += 1;
				GameSprite spriteCorner = activity.arrSprite.get(nPosition);
				// 如果没被阻挡，向右查找是否有一次折点可达
				if (spriteCorner.iSort == -1) {
					// 可达
					if (valOneInflection(spriteCorner, endSprite)) {
						arrGameSprite.add(spriteCorner);

						if (beginSprite.row > endSprite.row) {
							spriteCorner.iDirection = GameSprite.Direct_RightToUp;
						} else {
							spriteCorner.iDirection = GameSprite.Direct_RightToDown;
						}

						bSuccess = true;
						break;
					} else {

						spriteCorner.iDirection = GameSprite.Direct_Right;
						arrGameSprite.add(spriteCorner);
					}

				}
				// 路径被阻挡，结束循环
				else {
					break;
				}

			} while (true);
			if (bSuccess) {
				arrGameSprite.addAll(arrRoute);
				arrRoute = arrGameSprite;
				return true;
			}

			// All four directions failed, so the scratch cells are reset and nothing links.
			arrReset(arrGameSprite);
			return false;
		}

		else {
			// The upward walk succeeded; its cells are merged the same way as in the other
			// directions.
			arrGameSprite.addAll(arrRoute);

			arrRoute = arrGameSprite;
			return true;
		}

	}
}
