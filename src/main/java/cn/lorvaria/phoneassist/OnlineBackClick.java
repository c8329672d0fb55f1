/*
 * BackClickListener for OnlineClassify that adds no behaviour of its own.
 */
package cn.lorvaria.phoneassist;

public class OnlineBackClick extends BackClickListener {
	public OnlineBackClick(OnlineClassify activity) {
		super(activity);
	}
}
