package cn.lorvaria.phoneassist;

/**
 * A tag picked in the grid: the grid closes and the list shows that tag's first page.
 */
public class TagItemClickListener extends TypeItemClickListener {
	public TagItemClickListener(ClassifyViewSubpage subpage) {
		super(subpage);
	}
}
