/*
 * Inflates a floating dialog panel, copies its root layout's declared width and height into public
 * fields, and sends every way of leaving it to the shared FloatViewManager. The cancel button
 * hides the dialog and shows the main screen, while the back key and an outside touch call
 * switchToMainScreen; the home key is consumed.
 */
package cn.lorvaria.phoneassist.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;

import cn.lorvaria.phoneassist.R;

/**
 * 弹出式对话框的面板View
 */
public class FloatDialogView extends LinearLayout {
	public int width;
	public int height;

	private LayoutInflater inflater;
	// 取消按钮
	private Button cancelButton;
	// 悬浮窗口管理器
	private FloatViewManager manager;

	public FloatDialogView(Context context) {
		this(context, null);
	}

	public FloatDialogView(Context context, AttributeSet attrs) {
		super(context, attrs);
		inflater = LayoutInflater.from(context);
		inflater.inflate(R.layout.float_dialog_view, this);
		manager = FloatViewManager.getInstance(context);
		ViewGroup.LayoutParams params = this.findViewById(R.id.float_dialog_layout).getLayoutParams();
		width = params.width;
		height = params.height;
		initCancelButton();
		// Taking focus, including in touch mode, is what lets onKeyDown receive the back key,
		// since key events go to the focused view.
		setFocusable(true);
		setFocusableInTouchMode(true);
		requestFocus();
	}

	private void initCancelButton() {
		cancelButton = (Button) this.findViewById(R.id.float_dialog_cancel);
		cancelButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				manager.hideDialogView();
				manager.showMainScreen();
			}
		});
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			manager.switchToMainScreen();
			return true;
		} else if (keyCode == KeyEvent.KEYCODE_HOME) {
			return true;
		}
		return super.onKeyDown(keyCode, event);

	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent event) {
		// ACTION_OUTSIDE only arrives when the hosting window watches outside touches; returning
		// true keeps the event from the children.
		if (event.getAction() == MotionEvent.ACTION_OUTSIDE) {
			manager.switchToMainScreen();
			return true;
		}
		return super.dispatchTouchEvent(event);
	}

}
