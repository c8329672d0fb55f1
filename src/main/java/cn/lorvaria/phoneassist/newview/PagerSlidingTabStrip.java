/*
 * Tabs are plain TextViews in one horizontal LinearLayout inside this HorizontalScrollView, built
 * by setViewPager from the pager's adapter. A PageListener keeps two states apart:
 * selectedPosition, set when a page is selected, picks the tab text color, while currentPosition
 * and currentPositionOffset follow the pager's scrolling to place the bar in onDraw and to scroll
 * the row. Style setters store a value, then restyle every tab or redraw. The adapter is read once
 * in setViewPager, so tabs are not rebuilt when its pages change later.
 */
package cn.lorvaria.phoneassist.newview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * Row of tabs for a ViewPager, one per page, titled by the adapter's page titles. Tapping a tab
 * opens its page; a bar under the tabs follows the pager as it moves, and the row scrolls to keep
 * the current tab in sight. With shouldExpand, tabs that fit share the whole width.
 */
public class PagerSlidingTabStrip extends HorizontalScrollView {

	private final LinearLayout tabsContainer;
	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private ViewPager pager;

	/** The page the pager shows (its text is drawn in selectedTextColor). */
	private int selectedPosition;
	/** Page and fraction the pager has moved from it, for the bar while pages move. */
	private int currentPosition;
	private float currentPositionOffset;

	private boolean shouldExpand;
	private int indicatorColor = 0xff666666;
	private int indicatorHeight;
	private int dividerColor = 0x1a000000;
	private final int dividerWidth;
	private final int dividerPadding;
	private final int tabPadding;
	/**
	 * Distance kept left of the target tab when scrolling to it, so part of the row before it
	 * stays visible.
	 */
	private final int scrollOffset;
	private int textSize;
	private int textColor = 0xff666666;
	private int selectedTextColor = 0xff666666;
	private int tabBackground;

	public PagerSlidingTabStrip(Context context) {
		this(context, null);
	}

	public PagerSlidingTabStrip(Context context, AttributeSet attrs) {
		super(context, attrs);
		// setFillViewport stretches the tab container to at least the strip's width;
		// setWillNotDraw(false) makes sure onDraw runs for the bar and dividers.
		setFillViewport(true);
		setHorizontalScrollBarEnabled(false);
		setWillNotDraw(false);
		tabsContainer = new LinearLayout(context);
		tabsContainer.setOrientation(LinearLayout.HORIZONTAL);
		tabsContainer.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		addView(tabsContainer);
		indicatorHeight = dp(8);
		// Kept at least 1 px, since dp(1) truncates to 0 at densities below 1.
		dividerWidth = Math.max(1, dp(1));
		dividerPadding = dp(12);
		tabPadding = dp(24);
		scrollOffset = dp(52);
		textSize = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 12,
				getResources().getDisplayMetrics());
	}

	/**
	 * Converts dp to pixels by truncation: 8 dp at density 1.5 gives 12 px, and 1 dp at 0.75 gives
	 * 0.
	 */
	private int dp(int value) {
		return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value,
				getResources().getDisplayMetrics());
	}

	/**
	 * Builds one tab per page of the pager's adapter, which must be set before.
	 */
	public void setViewPager(ViewPager pager) {
		this.pager = pager;
		pager.addOnPageChangeListener(new PageListener());
		tabsContainer.removeAllViews();
		int count = pager.getAdapter().getCount();
		for (int i = 0; i < count; i++) {
			// A final copy per tab, so each click listener opens its own page.
			final int position = i;
			TextView tab = new TextView(getContext());
			tab.setText(pager.getAdapter().getPageTitle(i));
			tab.setGravity(Gravity.CENTER);
			tab.setSingleLine();
			tab.setPadding(tabPadding, 0, tabPadding, 0);
			tab.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					PagerSlidingTabStrip.this.pager.setCurrentItem(position);
				}
			});
			// Tabs wrap their text; onMeasure may later switch them to equal weights.
			tabsContainer.addView(tab, new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT,
					LayoutParams.MATCH_PARENT));
		}
		// Both positions start at the pager's page, so the bar and colors match before any
		// scrolling.
		selectedPosition = pager.getCurrentItem();
		currentPosition = selectedPosition;
		currentPositionOffset = 0f;
		updateTabStyles();
	}

	private void updateTabStyles() {
		for (int i = 0; i < tabsContainer.getChildCount(); i++) {
			TextView tab = (TextView) tabsContainer.getChildAt(i);
			tab.setBackgroundResource(tabBackground);
			tab.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
			// Only the selected page's tab gets selectedTextColor; both colors start equal, so
			// selection shows no difference until one is set.
			tab.setTextColor(i == selectedPosition ? selectedTextColor : textColor);
		}
		invalidate();
	}

	private void scrollToChild(int position, int offset) {
		// Ignores positions that have no tab, such as before setViewPager has built any.
		if (position < 0 || position >= tabsContainer.getChildCount()) {
			return;
		}
		int newScrollX = tabsContainer.getChildAt(position).getLeft() + offset;
		// Only the very start of the row scrolls to 0; any other target is moved left by
		// scrollOffset, and HorizontalScrollView.scrollTo clamps a negative result to 0.
		if (position > 0 || offset > 0) {
			newScrollX -= scrollOffset;
		}
		scrollTo(newScrollX, 0);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		// Expands only with shouldExpand and a known width; an unspecified width gives nothing to
		// share.
		if (!shouldExpand || MeasureSpec.getMode(widthMeasureSpec) == MeasureSpec.UNSPECIFIED) {
			return;
		}
		// Tabs that are narrower together than the strip are widened to share it evenly.
		int tabsWidth = 0;
		for (int i = 0; i < tabsContainer.getChildCount(); i++) {
			View tab = tabsContainer.getChildAt(i);
			// Weighted tabs were already expanded by an earlier pass, so the check stops here and
			// keeps them.
			if (((LinearLayout.LayoutParams) tab.getLayoutParams()).weight > 0) {
				return;
			}
			tabsWidth += tab.getMeasuredWidth();
		}
		// Three tabs of 100, 120 and 80 px total 300: in a 400 px strip they fit, get weight 1
		// each and the row is measured again; in a 250 px strip they keep their widths and the row
		// scrolls.
		if (tabsWidth > 0 && tabsWidth <= getMeasuredWidth()) {
			for (int i = 0; i < tabsContainer.getChildCount(); i++) {
				tabsContainer.getChildAt(i).setLayoutParams(
						new LinearLayout.LayoutParams(0, LayoutParams.MATCH_PARENT, 1.0f));
			}
			super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		}
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		super.onLayout(changed, l, t, r, b);
		// Every layout pass scrolls back to the current tab, so it stays in sight after a resize.
		scrollToChild(currentPosition, 0);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		int count = tabsContainer.getChildCount();
		if (isInEditMode() || count == 0 || currentPosition >= count) {
			return;
		}
		int height = getHeight();

		// The bar runs under the current tab and slides towards the next one as the pager moves.
		View current = tabsContainer.getChildAt(currentPosition);
		float left = current.getLeft();
		float right = current.getRight();
		// Between pages both edges of the bar are interpolated: with offset 0.25, the current tab
		// at 0..100 and the next at 100..220, the bar spans 25..130.
		if (currentPositionOffset > 0f && currentPosition < count - 1) {
			View next = tabsContainer.getChildAt(currentPosition + 1);
			left = currentPositionOffset * next.getLeft() + (1f - currentPositionOffset) * left;
			right = currentPositionOffset * next.getRight() + (1f - currentPositionOffset) * right;
		}
		paint.setColor(indicatorColor);
		// The bar fills the bottom indicatorHeight pixels of the strip.
		canvas.drawRect(left, height - indicatorHeight, right, height, paint);

		paint.setColor(dividerColor);
		// A divider follows each tab except the last, inset at top and bottom by dividerPadding.
		for (int i = 0; i < count - 1; i++) {
			View tab = tabsContainer.getChildAt(i);
			canvas.drawRect(tab.getRight(), dividerPadding, tab.getRight() + dividerWidth,
					height - dividerPadding, paint);
		}
	}

	private class PageListener implements ViewPager.OnPageChangeListener {

		@Override
		public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
			currentPosition = position;
			currentPositionOffset = positionOffset;
			if (position < tabsContainer.getChildCount()) {
				// The row scrolls with the pager by that fraction of the current tab's width; 0.5
				// across a 200 px tab adds 100 px.
				scrollToChild(position, (int) (positionOffset * tabsContainer.getChildAt(position).getWidth()));
			}
			invalidate();
		}

		@Override
		public void onPageSelected(int position) {
			selectedPosition = position;
			updateTabStyles();
		}

		@Override
		public void onPageScrollStateChanged(int state) {
			// When scrolling stops, the bar snaps to the pager's page with no fraction left,
			// whatever the last onPageScrolled offset was.
			if (state == ViewPager.SCROLL_STATE_IDLE) {
				currentPosition = pager.getCurrentItem();
				currentPositionOffset = 0f;
				scrollToChild(currentPosition, 0);
				invalidate();
			}
		}
	}

	public void setShouldExpand(boolean shouldExpand) {
		this.shouldExpand = shouldExpand;
		// Layout is requested because tab expansion is decided in onMeasure.
		requestLayout();
	}

	public void setDividerColor(int color) {
		dividerColor = color;
		invalidate();
	}

	public void setIndicatorHeight(int heightPx) {
		indicatorHeight = heightPx;
		invalidate();
	}

	public void setIndicatorColor(int color) {
		indicatorColor = color;
		invalidate();
	}

	/** Text size in pixels. */
	public void setTextSize(int textSizePx) {
		textSize = textSizePx;
		updateTabStyles();
	}

	public void setTextColor(int color) {
		textColor = color;
		updateTabStyles();
	}

	public void setSelectedTextColor(int color) {
		selectedTextColor = color;
		updateTabStyles();
	}

	/** Background drawable of each tab; 0 for none. */
	public void setTabBackground(int resId) {
		tabBackground = resId;
		updateTabStyles();
	}
}
