/*
 * Gives NewTestActivity the shared BackClickListener behaviour, adding nothing of its own.
 */
package cn.lorvaria.phoneassist;

public class TestBackClick extends BackClickListener {
	public TestBackClick(NewTestActivity activity) {
		super(activity);
	}
}
