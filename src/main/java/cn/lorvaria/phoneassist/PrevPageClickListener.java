package cn.lorvaria.phoneassist;

/**
 * Shows the previous page of the list in place of this one, down to the first page.
 */
public class PrevPageClickListener extends NextPageClickListener {
	public PrevPageClickListener(ClassifyViewSubpage subpage) {
		super(subpage);
	}

	@Override
	int step() {
		return subpage.pageNumber > 1 ? -1 : 0;
	}
}
