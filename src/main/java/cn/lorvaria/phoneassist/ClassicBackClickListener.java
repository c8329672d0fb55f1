/*
 * Back control for ClassicActivity; BackClickListener, which is given the activity, supplies all
 * of its behaviour.
 */
package cn.lorvaria.phoneassist;

public class ClassicBackClickListener extends BackClickListener {
	public ClassicBackClickListener(ClassicActivity activity) {
		super(activity);
	}
}
