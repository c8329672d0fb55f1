package cn.lorvaria.phoneassist.view;

import android.content.Context;

import cn.lorvaria.phoneassist.common.LoadingDialog;

/**
 * The loading dialog of the base pages and fragments: common.LoadingDialog, with its text set
 * through setMessage.
 */
public class LoadingDialog2 extends LoadingDialog {

	public LoadingDialog2(Context context) {
		super(context);
	}

	public void setMessage(String message) {
		setLoadText(message);
	}
}
