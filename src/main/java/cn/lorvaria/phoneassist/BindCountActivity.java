/*
 * Lets a user link an account, by username and password, to the openid and unionid stored in the
 * "phoneassist" preferences. A tap on the bind button checks that both fields are filled and shows
 * a progress dialog that also blocks repeat taps. It then URL-encodes the credentials and passes
 * the built URL to the base class's requestData. onRequestSuccess and onRequestError handle the
 * outcome, and each of their paths dismisses that shared dialog. A numeric uid above -1 is saved
 * under "uid", a login broadcast is sent and the activity finishes with result code 90.
 */
package cn.lorvaria.phoneassist;

import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import cn.lorvaria.phoneassist.common.DataTypeMap;
import cn.lorvaria.phoneassist.gametools.HttpUtils;
import cn.lorvaria.phoneassist.gametools.ToastUtils2;

import com.android.volley.RequestQueue;
import com.android.volley.VolleyError;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import org.json.JSONException;
import org.json.JSONObject;

public class BindCountActivity extends AbstractBaseActivity {


    /**
     * Main-looper handler that receives Message objects whose obj is a MessageHandler.Task; the
     * offline failure toast is delivered this way.
     */
    private Handler handler;
    private EditText usernameInput;
    private EditText passwordInput;
    private Button bindButton;
    private ProgressDialog progressDialog;
    private RequestQueue volleyQueue;
    private SharedPreferences prefs;
    /**
     * Editor over prefs, opened once in onCreate and used to save the uid after a successful bind.
     */
    public android.content.SharedPreferences.Editor editor;
    /**
     * Read once in onCreate, so an openid written to the preferences later is not seen here; it is
     * an empty string when none is stored.
     */
    private String openId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.bd_layout);
        handler = new MessageHandler(Looper.getMainLooper());
        volleyQueue=MainApplication.requestQueue;
        prefs = getSharedPreferences("phoneassist", MODE_PRIVATE);
        openId=prefs.getString("openid","");
        editor = prefs.edit();
        disableCache();
        // The layout must be set before initViews looks up views, and initViews must run before
        // initData because the listeners it adds use those view fields.
        initViews();
        initData();
    }

    @Override
    public void initViews() {
        usernameInput=(EditText)findViewById(R.id.usermanage_username);
        passwordInput=(EditText)findViewById(R.id.usermanage_passwd);
        bindButton=(Button)findViewById(R.id.usermanage_btn_bind);
        ImageView backBtn = (ImageView) findViewById(R.id.back_btn);
        backBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    @Override
    public void initData() {
        bindButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only a fully empty field is refused; a value made of spaces passes and is sent
                // encoded.
                if(usernameInput.getText().toString().equals("")){
                    Toast.makeText(BindCountActivity.this,"用户名不能为空！",Toast.LENGTH_LONG).show();
                    return;
                }
                if(passwordInput.getText().toString().equals("") ){
                    Toast.makeText(BindCountActivity.this,"密码不能为空！",Toast.LENGTH_LONG).show();
                    return;
                }
                // The dialog doubles as a busy flag: the first tap creates and shows it, and while
                // it is still showing any later tap returns here. It is cancelable, so the user
                // can close it.
                if ( progressDialog == null ) {
                    progressDialog = ProgressDialog.show(BindCountActivity.this, null,
                            "正在绑定,请稍等...", true, true);
                } else {
                    if (progressDialog.isShowing()) {
                        return;
                    }
                }
                // URLEncoder turns a space into "+" and non-ASCII characters into %XX bytes of
                // their UTF-8 form.
                if (HttpUtils.isNetworkAvailable(BindCountActivity.this)) {
                    String username = "";
                    String password = "";
                    try {
                        // If encoding throws, the username and password stay empty strings in the URL.
                        username = URLEncoder.encode(usernameInput.getText().toString(),"UTF-8");
                        password = URLEncoder.encode(passwordInput.getText().toString(),"UTF-8");
                    } catch (UnsupportedEncodingException e) {
                        e.printStackTrace();
                    }
                    //注意字符集的编码转化。不转化会出现乱码
                    String url= DataTypeMap.NetHeadURL.WX_bind(openId,prefs.getString("unionid",""), username, password);
                    // The unionid is read from preferences at tap time, unlike openId, and the
                    // request goes through the base class with isRefresh false.
                    requestData(
                            url, false);
                } else {
                    // Here the dialog is either the one just created above, which is showing, or
                    // an older one already dismissed; in the second case the tap ends with no
                    // message.
                    if (progressDialog != null && !progressDialog.isShowing()) {
                        return;
                    }

                    // Dismissing the dialog and clearing the field lets the next tap create and
                    // show a new dialog.
                    if ( progressDialog != null ) {
                        progressDialog.dismiss();
                        progressDialog = null;
                    }

                    // The failure toast is wrapped in a Task and posted through handler rather
                    // than shown directly.
                    Message msg = Message.obtain();

                    msg.obj = new MessageHandler.Task() {
                        @Override
                        public void exec() {
                            Toast.makeText(BindCountActivity.this,"请检查网络是否正常,绑定失败",Toast.LENGTH_LONG).show();
                        }
                    };

                    handler.sendMessage(msg);
                }
            }
        });
        // While the field has focus, its hint is moved into the view's tag and cleared; when focus
        // is lost, the hint is restored from the tag. Restoring relies on an earlier focus gain
        // having stored the tag.
        usernameInput.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean hasFocus) {
                if(!hasFocus){
                    usernameInput.setHint(usernameInput.getTag().toString());
                }else {
                    String hint = usernameInput.getHint().toString();
                    usernameInput.setTag(hint);
                    usernameInput.setHint("");
                }
            }
        });
        passwordInput.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean hasFocus) {
                if(!hasFocus){
                    passwordInput.setHint(passwordInput.getTag().toString());
                }else {
                    String hint = passwordInput.getHint().toString();
                    passwordInput.setTag(hint);
                    passwordInput.setHint("");
                }
            }
        });
    }

    @Override
    public void requestData(String url, boolean isRefresh) {
        // Adds nothing to the base implementation.
        super.requestData(url, isRefresh);
    }

    /**
     * The response takes one of three shapes. "errcode" shows the server "msg", "uid" is a bind
     * result, and anything else is a generic failure, as is unparseable JSON.
     */
    @Override
    public void onRequestSuccess(String json, boolean isCache) {
        try {
            JSONObject jsonObject = new JSONObject(json);
            if(jsonObject.has("errcode")){
                try {
                    Toast.makeText(BindCountActivity.this,jsonObject.getString("msg"),Toast.LENGTH_LONG).show();
                    progressDialog.dismiss();
                } catch (JSONException e) {
                    e.printStackTrace();
                    bindFailed();
                }
            }else if(jsonObject.has("uid")){
                try {
                    // The uid arrives as a string and is trimmed before parsing. A non-numeric
                    // value throws NumberFormatException and counts as a failure.
                    int uid=Integer.valueOf(jsonObject.getString("uid").trim());
                    // Worked example: a uid of " 12 " becomes 12, is saved under "uid" and the
                    // bind succeeds. A uid of -1 shows the wrong-credentials toast and clears both
                    // fields so the user can retry.
                    if(uid>-1){
                        editor.putInt("uid", uid);
                        editor.commit();
                        Toast.makeText(BindCountActivity.this,"绑定成功",Toast.LENGTH_LONG).show();
                        progressDialog.dismiss();
                        // On success the login broadcast is sent, and the caller gets result code
                        // 90 with the original intent before the activity closes.
                        Intent loginIntent = new Intent().setAction("cn.lorvaria.LOGIN");
                        sendBroadcast(loginIntent);
                        setResult(90,getIntent());
                        finish();
                    }else{
                        Toast.makeText(BindCountActivity.this,"绑定失败，请坚持账号密码是否正确",Toast.LENGTH_LONG).show();
                        progressDialog.dismiss();
                        usernameInput.setText("");
                        passwordInput.setText("");
                    }
                } catch (NumberFormatException e) {
                    e.printStackTrace();
                    bindFailed();
                } catch (JSONException e) {
                    e.printStackTrace();
                    bindFailed();
                }
            }else{
                bindFailed();
            }
        } catch (JSONException e) {
            e.printStackTrace();
            bindFailed();
        }
    }

    /**
     * Common failure path: a generic toast, then the dialog is dismissed. The dialog must already
     * exist; every request here is started by the click handler after it creates one.
     */
    private void bindFailed() {
        Toast.makeText(BindCountActivity.this,"绑定失败",Toast.LENGTH_LONG).show();
        progressDialog.dismiss();
    }

    @Override
    public void onRequestError(VolleyError error) {
        // Volley errors end here with a short toast and a dismissed dialog; the entered fields are
        // kept.
        ToastUtils2.showToast(this, "操作失败");
        progressDialog.dismiss();
    }

    private void showDefaultLoading() {
    }

}
