package cn.lorvaria.phoneassist.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;

/**
 * A layout around a scrolling view: pulled down while its content is at the top it asks for a
 * refresh, pulled up while the content is at its end it asks for more.
 */
public class PullToRefreshView extends LinearLayout {
	private static final int PULL = 60;
	private RefreshListener refreshListener;
	private LoadMoreListener loadMoreListener;
	private float downY;

	public PullToRefreshView(Context context) {
		super(context);
	}

	public PullToRefreshView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setOnRefreshListener(RefreshListener listener) {
		refreshListener = listener;
	}

	public void setOnLoadMoreListener(LoadMoreListener listener) {
		loadMoreListener = listener;
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent event) {
		View content = getChildCount() > 0 ? getChildAt(0) : null;
		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			downY = event.getY();
		} else if (event.getAction() == MotionEvent.ACTION_MOVE && content != null) {
			float dy = event.getY() - downY;
			return dy > PULL && !content.canScrollVertically(-1) || dy < -PULL && !content.canScrollVertically(1);
		}
		return false;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (event.getAction() == MotionEvent.ACTION_UP) {
			float dy = event.getY() - downY;
			if (dy > PULL && refreshListener != null) {
				refreshListener.onRefresh(this);
			} else if (dy < -PULL && loadMoreListener != null) {
				loadMoreListener.onLoadMore();
			}
		}
		return true;
	}
}
