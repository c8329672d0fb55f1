package cn.lorvaria.phoneassist.gametools;

import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

/**
 * Shows or hides the soft keyboard for the view that has the focus (nothing happens for null).
 */
public class KeyboardUtils {

	public static void hideKeyboard(View view) {
		if (view != null) {
			manager(view).hideSoftInputFromWindow(view.getWindowToken(), 0);
		}
	}

	public static void showKeyboard(View view) {
		if (view != null) {
			manager(view).showSoftInput(view, InputMethodManager.SHOW_IMPLICIT);
		}
	}

	private static InputMethodManager manager(View view) {
		return (InputMethodManager) view.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
	}
}
