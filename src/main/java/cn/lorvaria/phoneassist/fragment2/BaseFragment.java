/*
 * Base for fragments that fetch text over HTTP with Volley and show a loading dialog. requestData
 * puts a cacheable StringRequest on the application's shared queue. Its callbacks pass through
 * onSuccess or onError, which drop the result once the fragment has no activity, before reaching
 * the subclass's onDataLoaded or onRequestError. The loading dialog is created on first use,
 * reused after that, and dismissed when the view is destroyed.
 */
package cn.lorvaria.phoneassist.fragment2;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.Gravity;
import android.widget.Toast;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.RequestQueue;
import com.android.volley.RetryPolicy;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;

import cn.lorvaria.phoneassist.MainApplication;
import cn.lorvaria.phoneassist.view.LoadingDialog2;

public abstract class BaseFragment  extends Fragment {
    public LoadingDialog2 loadingDialog;
    /**
     * Copies the queue reference when the fragment is constructed; requestData reads
     * MainApplication.requestQueue directly instead.
     */
    public RequestQueue requestQueue = MainApplication.requestQueue;

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
    }

    public abstract void setupViews();

    public abstract void onRequestError(VolleyError arg0);

    public abstract void onDataLoaded(String json, boolean format);

    public abstract void loadData();

    /**
     * @param needFormat
     *            原样传给 onDataLoaded 的标记
     */
    public void requestData(String urlPath, boolean needFormat) {

        // Both lambdas capture needFormat, so each request carries its own flag back to
        // onDataLoaded.
        StringRequest        stringRequest = new StringRequest(urlPath,
                response -> onSuccess(needFormat, response),
                error -> onError(error)) {
            //超时设置
            private final RetryPolicy retryPolicy=new DefaultRetryPolicy(
                    DefaultRetryPolicy.DEFAULT_TIMEOUT_MS,
                    DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
                    DefaultRetryPolicy.DEFAULT_BACKOFF_MULT
            );

            @Override   
            public RetryPolicy getRetryPolicy() {
                return retryPolicy;
            }
        };
        // Volley may then answer a repeated URL from its cache.
        stringRequest.setShouldCache(true);
        MainApplication.requestQueue.add(stringRequest);
    }

    private void onSuccess(boolean needFormat, String response) {
        // A success is also dropped while the activity is finishing, but onError only checks for a
        // missing activity.
        if (getActivity() == null || getActivity().isFinishing()) {
            return;
        }
        onDataLoaded(response, needFormat);
    }

    /**
     * Dropped like a response once the fragment has no activity, since the error handlers build
     * toasts with it.
     */
    private void onError(VolleyError error) {
        if (getActivity() == null) {
            return;
        }
        onRequestError(error);
        // The dialog is hidden only on error; on success, hiding it is left to the subclass's
        // onDataLoaded.
        hideLoading();
    }

    public void showToast(String msg, int duration) {
        // Concatenating with "" turns a null msg into the text "null" instead of passing null.
        Toast toast = Toast.makeText(getActivity(), msg + "", duration);
        toast.setGravity(Gravity.CENTER, 0, 0);
        toast.show();
    }

    /**
     * 显示加载窗口

     */
    public void showLoading(String msg, boolean isCancelable) {
        try {
            // isCancelable is applied only when the dialog is first created; later calls change
            // only the message.
            if (loadingDialog == null) {
                loadingDialog = new LoadingDialog2(getActivity());
                loadingDialog.setCancelable(isCancelable);
                loadingDialog.setCanceledOnTouchOutside(isCancelable);
                loadingDialog.setMessage(msg);
            } else {
                loadingDialog.setMessage(msg);
            }

            loadingDialog.show();
            loadingDialog.setCancelable(true);
        } catch (Exception e) {
        }

    }

    public void hideLoading() {
        // The dialog is dismissed but kept, so the next showLoading reuses it.
        if (loadingDialog != null) {
            loadingDialog.dismiss();
        }

    }

    @Override
    public void  onDestroyView() {
        super.onDestroyView();
        // Dismissing here keeps the dialog from staying on screen after the fragment's views are
        // gone.
        if (loadingDialog != null) {
            loadingDialog.dismiss();
        }
    };
    @Override
    public void onResume() {
        super.onResume();
    };
}
