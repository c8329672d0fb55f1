package cn.lorvaria.phoneassist.adapter;

import android.util.SparseArray;
import android.view.View;

/**
 * Used for caching view finds, to prevent duplicate look up's. Casts
 * automatically for found view types
 * 
 */
public class ViewFinder {
	/**
	 * Find a view (which may be nested in the parent) and cache it to reduce
	 * the need to find it again later. Cache is retrieved and stored from the
	 * first parent.
	 * 
	 * @param parent
	 *            the parent
	 * @param id
	 *            the id of the view to find
	 * @return the required view
	 */
	@SuppressWarnings("unchecked")
	public static <T extends View> T findViewByIdCached(final View parent,
			final int id) {
		// The parent's tag must be either null or the SparseArray created here. Any other tag
		// makes the cast below throw ClassCastException.
		Object cache = parent.getTag();
		SparseArray<View> cacheMap = null;
		if (cache == null) {
			cacheMap = new SparseArray<View>();
			parent.setTag(cacheMap);
		} else {
			cacheMap = (SparseArray<View>) cache;
		}

		View view = cacheMap.get(id);
		if (view == null) {
			view = parent.findViewById(id);
			// A null result is stored too, but get then returns null, so a missing id is searched
			// again on every call.
			cacheMap.put(id, view);
		}
		return (T) view;
	}

}
