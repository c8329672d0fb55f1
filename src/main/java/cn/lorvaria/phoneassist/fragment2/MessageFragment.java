/*
 * Fragment base class that offers centered toasts and one reusable loading dialog. Its lifecycle
 * overrides only call the superclass, and onCreateView adds no view of its own.
 */
package cn.lorvaria.phoneassist.fragment2;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import cn.lorvaria.phoneassist.view.LoadingDialog2;

public class MessageFragment extends Fragment {

	private LoadingDialog2 loadingDialog;
	
	@Override
	public View onCreateView(LayoutInflater inflater,
			ViewGroup container, Bundle savedInstanceState) {
		
		return super.onCreateView(inflater, container, savedInstanceState);
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		
		super.onCreate(savedInstanceState);
	}
	
	@Override
	public void onViewCreated(android.view.View view, Bundle savedInstanceState) {
		
		super.onViewCreated(view, savedInstanceState);
	}
	
	/** 当界面不可见时调用 */
	@Override
	public void onPause() {
		super.onPause();
	}
	
	/** 当页面可见时调用 */
	@Override
	public void onResume() {
		super.onResume();
	}
	
	
	/**
	 * 长显示Toast提示(来自String)
	 */
	public void showLongToast(String msg) {
		showToast(msg, Toast.LENGTH_LONG);
	}
	
	/**
	 * 短显示Toast提示(来自String)
	 */
	
	public void showShortToast(String msg) {
		showToast(msg, Toast.LENGTH_SHORT);
	}
	
	/**
	 * Toast提示
	 */
	
	private void showToast(String text, int duration) {
		// Concatenating with "" turns a null message into the text "null" instead of failing.
		Toast toast = Toast.makeText(getActivity(), "" + text, duration);
		toast.setGravity(Gravity.CENTER, 0, 0);
		toast.show();
	}
	
	/** 显示加载进度 */
	public void showLoading() {
		showDialog("正在加载", true);
	}
	
	/** 显示进度信息 */
	public void showMessageDialog(String msg) {
		showDialog(msg, false);
	}
	
	public void showDialog(String message, boolean cancelable) {
		
		// Any exception thrown while creating or showing the dialog is ignored, so callers get no
		// error.
		try {
			// The dialog is created once and the cancelable settings are applied only then; later
			// calls change just the message.
			if (loadingDialog == null) {
				loadingDialog = new LoadingDialog2(getActivity());
				loadingDialog.setCancelable(cancelable);
				loadingDialog.setCanceledOnTouchOutside(cancelable);
				loadingDialog.setMessage(message);
			} else {
				loadingDialog.setMessage(message);
			}
			loadingDialog.show();
			// After showing, the dialog is made cancelable whatever was requested, so passing
			// false only affects the state before show.
			loadingDialog.setCancelable(true);
		} catch (Exception e) {
		}
	}
	
	public void dismissDialog() {
		// Does nothing if showDialog never created the dialog.
		if (loadingDialog != null) {
			loadingDialog.dismiss();
		}
	}
	
}
