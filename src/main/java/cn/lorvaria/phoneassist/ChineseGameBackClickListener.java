/*
 * Back control for a ChineseGame screen; BackClickListener, which is given the game, supplies all
 * of its behaviour.
 */
package cn.lorvaria.phoneassist;

public class ChineseGameBackClickListener extends BackClickListener {
	public ChineseGameBackClickListener(ChineseGame game) {
		super(game);
	}
}
