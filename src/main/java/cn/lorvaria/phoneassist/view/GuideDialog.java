package cn.lorvaria.phoneassist.view;

import android.app.Dialog;
import android.content.Context;
import android.view.View;

import cn.lorvaria.phoneassist.R;

/**
 * Full-screen guide shown on the first start. It closes only through its two buttons, confirm or
 * skip, each of which dismisses it and then runs its listener.
 */
public class GuideDialog extends Dialog {
	private View.OnClickListener confirmListener;
	private View.OnClickListener skipListener;

	public GuideDialog(Context context) {
		super(context, android.R.style.Theme_Light_NoTitleBar_Fullscreen);
		setContentView(R.layout.dialog_guide);
		setCancelable(false);
		findViewById(R.id.guide_confirm).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
				if (confirmListener != null) {
					confirmListener.onClick(v);
				}
			}
		});
		findViewById(R.id.guide_skip).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
				if (skipListener != null) {
					skipListener.onClick(v);
				}
			}
		});
	}

	public void setOnConfirmListener(View.OnClickListener listener) {
		confirmListener = listener;
	}

	public void setOnSkipListener(View.OnClickListener listener) {
		skipListener = listener;
	}
}
