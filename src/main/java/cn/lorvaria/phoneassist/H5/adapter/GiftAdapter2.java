/*
 * Lists the gift packs of one game. Each row shows either a claim button or a "tao" button, chosen
 * by the gift's status, together with a percentage progress bar. Claiming requires login and a
 * bound phone. It then runs a Geetest captcha: CaptchaTask pre-processes off the UI thread,
 * runGeetest shows the captcha dialog, and on success a signed claim request is queued, whose
 * answer reaches callback and opens the gift dialog. The tao button fetches up to three card
 * numbers with a time-keyed request and shows them in a dialog. One GeetestLib, one SdkInit and
 * one progress dialog are shared by every row and every click.
 */
package cn.lorvaria.phoneassist.H5.adapter;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import cn.lorvaria.phoneassist.H5.DialogHelper;
import cn.lorvaria.phoneassist.H5.common.Connect;
import cn.lorvaria.phoneassist.H5.common.GiftData;
import cn.lorvaria.phoneassist.MainApplication;
import cn.lorvaria.phoneassist.R;
import cn.lorvaria.phoneassist.gametools.CardNumberDecoder;
import cn.lorvaria.phoneassist.gametools.SignUtil;
import cn.lorvaria.phoneassist.gametools.ToastUtils2;
import cn.lorvaria.phoneassist.gametools.SignUtils;
import cn.lorvaria.phoneassist.gametools.VersionInfo;
import cn.lorvaria.phoneassist.network.DataCallback;
import cn.lorvaria.phoneassist.usermanager.LoginPrefs;
import cn.lorvaria.phoneassist.usermanager.UserBindPhone;
import cn.lorvaria.phoneassist.usermanager.UserLoginPage;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Response;
import com.android.volley.RetryPolicy;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.geetest.sdk.GeetestLib;
import com.geetest.sdk.GtDialog;
import com.geetest.sdk.SdkInit;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GiftAdapter2 extends RecyclerView.Adapter {

    /**
     * The list reference is kept as given and read directly by getItemCount and bindHolder.
     */
    private final List<GiftData> gifts;
    private final Activity activity;

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder vh, int i) {
        GiftHolder holder = (GiftHolder) vh;

        bindHolder(holder, i);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        GiftHolder holder = createHolder(viewGroup, i);

        return holder;
    }

    public GiftAdapter2(List<GiftData> gifts, Activity activity) {
        this.gifts = gifts;
        this.activity = activity;

    }

    @Override
    public int getItemCount() {
        return gifts.size();
    }

    /**
     * Caches the row's views. gift is replaced on every bind, and the listeners read it from the
     * holder at click time.
     */
    public class GiftHolder extends RecyclerView.ViewHolder {

        public final View root;
        public final Button playButton, taoButton;
        public final TextView title;
        public final TextView rewardText;
        public final ProgressBar progressBar;
        public final TextView progressText;
        public GiftData gift;

        public GiftHolder(View itemView) {
            super(itemView);
            root = itemView;
            playButton = (Button) itemView.findViewById(R.id.btn_play);
            taoButton = (Button) itemView.findViewById(R.id.btn_tao);
            title = (TextView) itemView.findViewById(R.id.gife_title);
            rewardText = (TextView) itemView.findViewById(R.id.gift_moredesc);
            progressBar = (ProgressBar) itemView.findViewById(R.id.progrss);
            progressText = (TextView) itemView.findViewById(R.id.txt_progress);

        }
    }

    public GiftHolder createHolder(ViewGroup parent, int viewType) {
        // 创建一个View
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.fragment_detailgiftdata_list, parent, false);

        // 创建一个ViewHolder
        return new GiftHolder(view);
    }

    /**
     * Sets both buttons' listeners and then the texts, button visibility and progress for the gift
     * at position.
     */
    public void bindHolder(final GiftHolder holder, int position) {
        holder.gift = gifts.get(position);

        // getProportion is shown as text here and parsed again further down to set the bar.
        holder.progressText.setText(holder.gift.getProportion());

        holder.taoButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The timestamp is in whole seconds. The key signs the signed SIGN_KEY with the
                // time appended, and the same time value is sent, so the server can recompute the
                // key from the same two values.
                final long time = System.currentTimeMillis() / 1000;
                // The gift is captured at click time, so the response still refers to the gift
                // that was clicked even if this holder is rebound before the reply arrives.
                final GiftData clickedGift = holder.gift;
                String key = SignUtils.sign(SignUtils.SIGN_KEY)
                        + time;
                key = SignUtils.sign(key);

                String url = Connect.Tao + holder.gift.getAid() + "&gamedogkey="
                        + key + "&time=" + time;

                StringRequest request = new StringRequest(url,
                        new Response.Listener<String>() {
                            @Override
                            public void onResponse(String response) {

                                // Three slots, each left null unless a card number is read into it
                                // below.
                                String[] numbers = new String[3];


                                try {

                                    JSONObject json = new JSONObject(response);

                                    int errcode = 0;
                                    String msg = "";


                                    // errcode arrives as a string and is parsed to an int. If it
                                    // is absent it stays 0, which matches neither error toast.
                                    if (json.has("errcode")) {
                                        errcode = Integer.parseInt(json.getString("errcode"));
                                    }

                                    if (json.has("msg")) {
                                        msg = json.getString("msg");
                                    }


                                    // status is required. If it is missing, getInt throws
                                    // JSONException, which the catch below only prints, so the
                                    // user sees no toast.
                                    int status = json.getInt("status");


                                    // Without a data array the request counts as failed, and
                                    // neither the errcode toasts nor the status check run.
                                    if (!json.has("data")){
                                        ToastUtils2.showToast(activity, "淘号失败");
                                        return;
                                    }


                                    JSONArray array = json.getJSONArray("data");


                                    // Numbers are read only when there are at least three entries,
                                    // and then only the first three. With fewer entries all slots
                                    // stay null. An entry without a number leaves just its own
                                    // slot null.
                                    if (array.length() >= 3) {


                                        for (int i = 0; i < 3; i++) {

                                            try {
                                                JSONObject card = array.getJSONObject(i);

                                                String number = card.getString("number");
                                                numbers[i] = number;

                                            } catch (Exception e) {

                                            }
                                        }

                                    }
                                    // These errcode toasts are independent of status, so a failed
                                    // status can show a second toast right after one of them.
                                    if (errcode == -1) {
                                        ToastUtils2.showToast(activity, "手机时间不正确，获取数据失败，请调整手机时间为标准时间");
                                    } else if (errcode == -2) {
                                        ToastUtils2.showToast(activity, "秘钥失效，获取数据失败，请重新登录");
                                    }


                                    // Only status 1 opens the dialog. It gets the three slots,
                                    // some of which may be null.
                                    if (status == 1) {

                                        DialogHelper.getInstance().showThreeCardDialog(numbers, clickedGift.getDname(), activity, clickedGift);

                                    } else {

                                        ToastUtils2.showToast(activity, "淘号失败, 请检查是否短时间内连续淘号.");

                                    }

                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }

                            }
                        }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        ToastUtils2.showToast(activity, "淘号失败");
                    }
                }) {
                    // A 2500 ms timeout, one retry and a backoff multiplier of 1.0, so the retry
                    // waits the same 2500 ms.
                    private final RetryPolicy retryPolicy = new DefaultRetryPolicy(
                            2500, 1, 1.0f);

                    @Override
                    public RetryPolicy getRetryPolicy() {
                        return retryPolicy;
                    }
                };

                // Caching is off so that each click sends a fresh request with a new time and key.
                request.setShouldCache(false);
                MainApplication.requestQueue.add(request);


            }
        });

        holder.playButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {


                // A uid of -1 means no user is logged in. The user is sent to the login page and
                // no captcha is started.
                if (LoginPrefs.getUid(activity) == -1) {
                    Intent intent = new Intent(activity, UserLoginPage.class);
                    activity.startActivity(intent);
                    return;
                }

                // A bindPhone value of 0 means no bound phone. The user is sent to bind one first.
                if (LoginPrefs.getBindPhone(activity) == 0) {
                    Intent intent = new Intent(activity, UserBindPhone.class);
                    activity.startActivity(intent);
                    return;
                }

                // This dialog is closed by handleCaptchaReady once pre-processing finishes.
                showProgress("验证码加载中", activity);


                // The captcha id is set on the shared GeetestLib before the task calls preProcess
                // on it in the background.
                geetest.setCaptchaId(Connect.yzcode);

                new CaptchaTask(holder.gift, activity).execute();


            }

        });
        holder.title.setText(holder.gift.getTitle());

        holder.rewardText.setText(holder.gift.getReward());


        // Status 0 shows only the claim button. Any other status shows only the tao button.
        if (holder.gift.getStatus() == 0) {
            holder.playButton.setVisibility(View.VISIBLE);
            holder.taoButton.setVisibility(View.GONE);

        } else {
            holder.playButton.setVisibility(View.GONE);
            holder.taoButton.setVisibility(View.VISIBLE);
        }


        try {
            // A proportion such as "45%" becomes 45. Any text that does not parse is caught, and
            // the bar keeps the value it already had.
            int progress = Integer.valueOf(holder.gift.getProportion().replace("%", ""));


            holder.progressBar.setProgress(progress);


        } catch (Exception e) {

        }


    }


    /**
     * These two fields belong to the adapter, so every row and every click reconfigures the same
     * instances.
     */
    private SdkInit sdkInit = new SdkInit();
    private GeetestLib geetest = new GeetestLib();


    /**
     * doInBackground runs the Geetest pre-processing off the UI thread. onPostExecute then handles
     * the result on the UI thread, where dialogs and toasts can be shown.
     */
    class CaptchaTask extends AsyncTask<Void, Void, Integer> {

        private GiftData gift;
        private Activity activity;

        public CaptchaTask(GiftData gift, Activity activity) {
            this.gift = gift;
            this.activity = activity;
        }

        @Override
        protected Integer doInBackground(Void... params) {
            return runPreProcess(params);
        }

        @Override
        protected void onPostExecute(Integer preProcessResult) {
            handleCaptchaReady(preProcessResult);
        }

        protected Integer runPreProcess(Void... params) {

            return geetest.preProcess();
        }

        protected void handleCaptchaReady(Integer preProcessResult) {
            try {
                // Any exception from closing the loading dialog is ignored, so the result is still
                // handled.
                dismissProgress();
            } catch (Exception e) {

            }


            // Only a result of 1 continues to the captcha dialog. The challenge id read here comes
            // from the same shared geetest instance that preProcess just ran on.
            if (preProcessResult == 1) {

                sdkInit.setCaptcha_id(Connect.yzcode);
                sdkInit.setChallenge_id(geetest.getChallengeId());
                sdkInit.setContext(activity);


                runGeetest(sdkInit, gift, activity);


            } else {
                Toast.makeText(activity, "验证获取失败，请重试", Toast.LENGTH_LONG).show();
            }
        }
    }

    /**
     * Shows the captcha dialog. On a successful result it builds a signed claim URL from the
     * returned challenge, validate and seccode, then queues it. The reply is passed to callback,
     * which shows the card.
     */
    public void runGeetest(SdkInit sdkInit, final GiftData gift, final Activity activity) {
        final GtDialog captchaDialog = GtDialog.newInstance(sdkInit);

        captchaDialog.setGtListener(new GtDialog.GtListener() {

            @Override
            public void gtResult(boolean success, String result) {


                // Replaces the shared progressDialog reference with a new dialog, for both the
                // success and the failure branch.
                showProgress("获取数据中", activity);

                Log.e("@@@!!!!!!!~~~~~~", result + success);
                if (success) {
                    ToastUtils2.showToast(activity, "正在提取卡号请稍后...");


                    try {
                        // The result must be JSON with all three geetest fields. A missing field
                        // throws JSONException, which is printed, and no request is sent.
                        JSONObject captchaResult = new JSONObject(result);
                        String challenge = captchaResult.getString("geetest_challenge");
                        String validate = captchaResult.getString("geetest_validate");
                        final String seccode = captchaResult.getString("geetest_seccode");
                        //验证码回传后进行领号


                        long timestamp = System.currentTimeMillis() / 1000;

                        // The map holds the same eight values as the URL below, except the sign.
                        // SignUtil.createSign computes the sign over this map.
                        Map<String, String> requestParam = new HashMap<>();
                        requestParam.put("geetest_challenge", challenge);
                        requestParam.put("signid", SignUtils.getSignId());
                        requestParam.put("geetest_validate", validate);
                        requestParam.put("geetest_seccode", seccode);
                        String aid = String.valueOf(gift.getAid());
                        requestParam.put("aid", aid);
                        requestParam.put("uid", LoginPrefs.getUid(activity) + "");
                        requestParam.put("timestamp", timestamp + "");
                        requestParam.put("version", VersionInfo.getVersionName(activity));

                        // The sign is appended as one more URL parameter. Afterwards only spaces
                        // and "|" are percent-encoded; every other character goes into the URL
                        // unchanged.
                        String url = Connect.getNewYzUrl(new String[][]{
                                new String[]{"version", VersionInfo.getVersionName(activity)},
                                new String[]{"geetest_seccode", seccode},
                                new String[]{"geetest_validate", validate},
                                new String[]{"geetest_challenge", challenge},
                                new String[]{"timestamp", timestamp + ""},
                                new String[]{"uid", LoginPrefs.getUid(activity) + ""},
                                new String[]{"signid", SignUtils.getSignId()},
                                new String[]{"aid", aid},
                                new String[]{"sign", SignUtil.createSign("", requestParam)},
                        }).replaceAll(" ", "%20").replace("|", "%7C");


                        StringRequest request = new StringRequest(url, new Response.Listener<String>() {

                            @Override
                            public void onResponse(String response) {


                                try {
                                    JSONObject resp = new JSONObject(response);


                                    int errcode = 0;
                                    String errmsg = "";
                                    if (resp.has("errcode")) {
                                        errcode = Integer.parseInt(resp.getString("errcode"));
                                    }

                                    if (resp.has("msg")) {
                                        errmsg = resp.getString("msg");
                                    }
                                    // An error code is reported only when no number came back. If
                                    // errcode is non-zero but a number is present, the claim still
                                    // continues to the callback.
                                    if (errcode != 0 && !resp.has("number")) {
                                        ToastUtils2.showToast(activity, errmsg);
                                        return;
                                    }
                                    // Both fields are optional. A missing field leaves its value
                                    // empty, and if decode throws, cardnumber keeps the raw
                                    // string. Past the errcode check, the callback still runs
                                    // either way.
                                    String cardnumber = "";
                                    String CK = "";
                                    try {
                                        CK = resp.getString("stater");
                                        cardnumber = resp.getString("number");
                                        CardNumberDecoder d = new CardNumberDecoder();

                                        cardnumber = d.decode(cardnumber);
                                    } catch (Exception e) {
                                        e.printStackTrace();

                                    }


                                    // The array carries the stater value, the card number, errcode
                                    // and errmsg, in that order.
                                    callback.backcall(new Object[]{CK, cardnumber, errcode, errmsg});


                                } catch (JSONException e) {
                                    e.printStackTrace();

                                } finally {
                                    // The dialog is closed here whether parsing succeeded or
                                    // threw.
                                    dismissProgress();
                                }


                            }

                        }, new Response.ErrorListener() {
                            @Override
                            public void onErrorResponse(VolleyError error) {
                                dismissProgress();
                                ToastUtils2.showToast(activity, "领号失败，请重试");
                            }
                        }) {
                            private final RetryPolicy retryPolicy = new DefaultRetryPolicy(
                                    2500, 1, 1.0f);

                            @Override
                            public RetryPolicy getRetryPolicy() {
                                return retryPolicy;
                            }
                        };

                        // The request shares the tao request's retry policy: 2500 ms timeout, one
                        // retry.
                        MainApplication.requestQueue.add(request);

                    } catch (JSONException e) {
                        e.printStackTrace();
                    } finally {
                        // This runs as soon as the request is queued, so the loading dialog closes
                        // before the reply arrives.
                        dismissProgress();
                    }


                } else {
                    // On failure the raw captcha result string is appended to the toast.
                    dismissProgress();
                    ToastUtils2.showToast(activity, "正在提取卡号失败..." + result);
                }
            }

            @Override
            public void closeGt() {
            }
        });
        captchaDialog.show();
    }

    /**
     * Reads only the first two entries, the stater value and the card number, and passes them to
     * the gift dialog after closing the progress dialog.
     */
    private final DataCallback callback = new DataCallback() {
        @Override
        public void backcall(Object object) {

            Object[] objs = (Object[]) object;
            String CK = (String) objs[0];
            String cardnumber = (String) objs[1];

            dismissProgress();

            DialogHelper.getInstance().showGiftDialog(activity, CK, cardnumber);
        }

        @Override
        public void errorBackcall(Object object) {

        }
    };

    /**
     * Holds only the most recent dialog. Each showProgress overwrites it, and dismissProgress acts
     * on whatever is stored here.
     */
    private ProgressDialog progressDialog;

    /**
     * Shows a dialog that the user can close by touching outside it. Any exception while showing
     * is swallowed, and the field then keeps its previous dialog.
     */
    public void showProgress(String msg, Context context) {

        try {

            progressDialog = ProgressDialog.show(context, null, msg, false);
            progressDialog.setCanceledOnTouchOutside(true);
        } catch (Exception e) {

        }
    }

    /**
     * The field is not cleared after dismissing, so later calls dismiss the same dialog again.
     * Exceptions are swallowed.
     */
    public void dismissProgress() {

        try {
            if (progressDialog != null)
                progressDialog.dismiss();
        } catch (Exception e) {

        }
    }


}
