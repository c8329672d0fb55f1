/*
 * Base fragment that gives subclasses centered toasts and one loading dialog, created on first use
 * and reused after that. Later showProgressDialog calls update only the message, and
 * hideProgerssDialog dismisses the dialog if one exists. The lifecycle overrides only call super.
 */
package cn.lorvaria.phoneassist.newfragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import cn.lorvaria.phoneassist.view.LoadingDialog2;

public class BaseFragment extends Fragment {
    private LoadingDialog2 progress;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {

        super.onViewCreated(view, savedInstanceState);
    }

    @Override
    public void onPause() {
        super.onPause();

    }

    @Override
    public void onResume() {
        super.onResume();

    }

    /**
     * 显示Toast
     */
    public void showMyToastLong(String message) {
        showToast(message, Toast.LENGTH_LONG);
    }

    public void showMyToastShort(String message) {
        showToast(message, Toast.LENGTH_SHORT);
    }

    /**
     * Concatenating with "" makes a null message show as the text "null" rather than being passed
     * as null.
     */
    private void showToast(String msg, int duration) {
        Toast toast = Toast.makeText(getActivity(), "" + msg, duration);
        toast.setGravity(Gravity.CENTER, 0, 0);
        toast.show();
    }

    /**
     * Shows the default loading text with cancelling allowed, while the single-argument form
     * passes false.
     */
    public void showProgressDialog() {
        showProgressDialog("正在加载", true);
    }

    public void showProgressDialog(String message) {
        showProgressDialog(message, false);
    }

    public void showProgressDialog(String message, boolean canCancel) {
        try {
            // The cancel settings apply only when the dialog is first created. Later calls change
            // only the message.
            if (progress == null) {
                progress = new LoadingDialog2(getActivity());
                progress.setCancelable(canCancel);
                progress.setCanceledOnTouchOutside(canCancel);
                progress.setMessage(message);
            } else {
                progress.setMessage(message);
            }
            progress.show();
            // After showing, back-button cancelling is always turned on, even when canCancel was
            // false. Outside-touch cancelling keeps its first setting.
            progress.setCancelable(true);
        } catch (Exception e) {
        }
    }

    /**
     * Does nothing if no dialog has been created yet.
     */
    public void hideProgerssDialog() {
        if (progress != null)
            progress.dismiss();
    }
}
