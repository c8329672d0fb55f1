/*
 * Builds a dialog from the actionsheet layout, anchors it to the bottom of the screen and shows it
 * at once. Each of the five entries reports a fixed index to the caller's listener and then
 * dismisses the dialog: 0 for menu_setting, 1 for menu_update, 2 for menu_help, 3 for menu_exit
 * and 4 for menu_cancel. The optional cancel listener is attached only when it is non-null.
 */
package cn.lorvaria.phoneassist.view;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.lorvaria.phoneassist.R;

public class ActionSheet {
	private ActionSheet() {
	}

	public static Dialog show(Context context, final ActionSheetListener actionListener, DialogInterface.OnCancelListener cancelListener) {
		final Dialog dialog = new Dialog(context, R.style.ActionSheet);
		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		LinearLayout layout = (LinearLayout) inflater.inflate(R.layout.actionsheet, null);
		// A minimum width far larger than any screen makes the sheet measure as wide as the dialog
		// window allows.
		final int cFullFillWidth = 10000;
		layout.setMinimumWidth(cFullFillWidth);

		TextView menu_setting = (TextView) layout.findViewById(R.id.menu_setting);
		TextView menu_update = (TextView) layout.findViewById(R.id.menu_update);
		TextView menu_help = (TextView) layout.findViewById(R.id.menu_help);
		TextView menu_exit = (TextView) layout.findViewById(R.id.menu_exit);
		TextView menu_cancel = (TextView) layout.findViewById(R.id.menu_cancel);
		menu_setting.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// actionListener must be non-null, because every entry calls it before dismissing.
				// Dismissing does not cancel, so none of the five taps, including menu_cancel,
				// reaches cancelListener.
				actionListener.onClick(0);
				dialog.dismiss();
			}
		});
		menu_update.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				actionListener.onClick(1);
				dialog.dismiss();
			}
		});
		menu_help.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				actionListener.onClick(2);
				dialog.dismiss();
			}
		});
		menu_exit.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				actionListener.onClick(3);
				dialog.dismiss();
			}
		});
		menu_cancel.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				actionListener.onClick(4);
				dialog.dismiss();
			}
		});

		final Window dialogWindow = dialog.getWindow();
		WindowManager.LayoutParams lp = dialogWindow.getAttributes();
		lp.x = 0;
		lp.y = -1000;
		// With gravity BOTTOM, the window sits at the bottom edge and x and y are read as offsets
		// from that gravity.
		lp.gravity = Gravity.BOTTOM;
		dialog.onWindowAttributesChanged(lp);
		// Outside touches no longer close the sheet. The back key can still cancel it, which is
		// the path that reaches cancelListener.
		dialog.setCanceledOnTouchOutside(false);

		if (cancelListener != null) dialog.setOnCancelListener(cancelListener);

		dialog.setContentView(layout);
		dialog.show();
		// The dialog is returned already showing, so the caller can dismiss it itself.
		return dialog;
	}

	public interface ActionSheetListener {
		public void onClick(int tag);
	}
}
