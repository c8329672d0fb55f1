/*
 * Base for AppCompat screens: onCreate stores the context, reports app start to Umeng push, locks
 * portrait and tints the status and navigation bars. Subclasses supply initViews, initData and the
 * two request result handlers. requestData queues a Volley StringRequest on the shared
 * MainApplication queue; success goes to onRequestSuccess, and failure goes to onRequestError and
 * then hides the loading dialog. The loading dialog is created on first use, reused after that,
 * and dismissed in onDestroy.
 */
package cn.lorvaria.phoneassist;

import android.content.Context;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.Gravity;
import android.widget.Toast;

import cn.lorvaria.phoneassist.gametools.StatusBarHelper;
import cn.lorvaria.phoneassist.view.LoadingDialog2;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.RetryPolicy;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.umeng.message.PushAgent;

/**
 * 抽象基础界面
 * 定义了统一的网络请求模板和显示消息方法
 */
public abstract class AbstractBaseActivity extends AppCompatActivity {
  public Context context;
  /**
   * Copied from MainApplication when the activity is constructed; requestData adds to
   * MainApplication.requestQueue directly rather than to this field.
   */
  public RequestQueue requestQueue = MainApplication.requestQueue;
  private LoadingDialog2 loadingDialog;
  /**
   * Read when a request is built, so disableCache and enableCache affect only later requests;
   * requestData's cache argument does not change it.
   */
  private boolean shouldCache = true;
  @Override
  protected void onCreate(Bundle savedInstanceState){
    super.onCreate(savedInstanceState);
    context = this;
    
    //友盟推送启动统计
    PushAgent.getInstance(this).onAppStart();
    //设置统一竖屏
    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
  
    //设置状态栏
    initStatusBar();
  
  }
  
  public void initStatusBar(){
    StatusBarHelper bar = new StatusBarHelper(this);
    bar.setStatusBarTintEnabled(true);
    bar.setNavigationBarTintEnabled(true);
  }


  public abstract void initViews();
  public abstract void initData();
  
  /**
   * Shows an empty message and cannot be cancelled.
   */
  private void showDefaultLoading(){
    showLoading("" ,false);
  }
  
  public void disableCache(){
    shouldCache = false;
  }
  
  public void enableCache(){
    shouldCache = true;
  }
  
  public void requestData(String url ,boolean cache){

    StringRequest request = new StringRequest(url , new Response.Listener<String>(){

          @Override
          public void onResponse(String response) {
            
                  // The cache flag is only passed on to the subclass; the success path does not
                  // hide the loading dialog, so a subclass that showed it must hide it here.
                  onRequestSuccess(response ,cache);
              
            
          }
      
    }, new Response.ErrorListener(){

          @Override
          public void onErrorResponse(VolleyError error) {
              onRequestError(error);
            hideLoading();
          }
      }){
          // Built once for each request and returned on every getRetryPolicy call.
          private final RetryPolicy retryPolicy = new DefaultRetryPolicy(2500, 1, 1.0f);
    
          @Override
          public RetryPolicy getRetryPolicy() {
            // 2500 ms timeout, 1 retry and a backoff multiplier of 1.0 allow at most two attempts,
            // of 2500 ms and 5000 ms.
            return retryPolicy;
          }

      };
    request.setShouldCache(shouldCache);
    MainApplication.requestQueue.add(request);
  }
  
  
  
  public abstract void onRequestSuccess(String dataString ,boolean cache);
  
  public abstract void onRequestError(VolleyError error);
  
  
  public void showToast(String msg,int duration){

    // Prepending "" turns a null msg into the text "null" instead of failing.
    Toast toast = Toast.makeText(this,""+msg, duration);
    toast.setGravity(Gravity.CENTER,0,0);
    toast.show();
  }
  /**
   * Any exception from creating or showing the dialog is swallowed, so a failed show ends
   * silently.
   */
  public void showLoading(String msg , boolean cancel){
    
    try{
      // Touch-outside cancelling is applied only when the dialog is first created; later calls
      // change the message and the cancelable flag.
      if(loadingDialog == null){
        loadingDialog = new LoadingDialog2(this);
        loadingDialog.setCancelable(cancel);
        loadingDialog.setCanceledOnTouchOutside(cancel);
        //初始化提示文字
        loadingDialog.setMessage(msg);
       
      }else{
        
        loadingDialog.setMessage(msg);
      }
      loadingDialog.show();
      // The cancelable flag is applied again after each show, so each call's value takes effect
      // even when the dialog is reused.
      loadingDialog.setCancelable(cancel);
    }catch(Exception e){
    
    }
  
  }
  public void hideLoading(){
    if(loadingDialog != null){
      loadingDialog.dismiss();
    }
  }
  @Override
  protected void onDestroy(){
    super.onDestroy();
    // Dismissed here so the dialog does not stay attached to a window that is being destroyed.
    if(loadingDialog != null){
      loadingDialog.dismiss();
    }
  }

  @Override
  protected void onStop() {
    super.onStop();
  }
}
