package cn.lorvaria.phoneassist;

/**
 * FindPage's feedback entry.
 */
class EighthMenuClickListener extends FindMenuClickListener {

	EighthMenuClickListener(FindPage page) {
		// FindMenuClickListener is given FindPage and FeedBackActivity and supplies the click
		// behaviour.
		super(page, FeedBackActivity.class);
	}
}
