/*
 * Handles a failed past-tests request exactly as FutureTestError does.
 */
package cn.lorvaria.phoneassist;

public class HistoryTestError extends FutureTestError {
	public HistoryTestError(NewTestActivity activity) {
		super(activity);
	}
}
