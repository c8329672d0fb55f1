/*
 * Back button of CollectsubActivity; closes it just as BackClickListener does.
 */
package cn.lorvaria.phoneassist;

public class AlbumBackClickListener extends BackClickListener {
	public AlbumBackClickListener(CollectsubActivity activity) {
		super(activity);
	}
}
