/*
 * A BackClickListener for NewGameActivity, with no behaviour of its own.
 */
package cn.lorvaria.phoneassist;

public class GameBackClick extends BackClickListener {
	public GameBackClick(NewGameActivity activity) {
		super(activity);
	}
}
