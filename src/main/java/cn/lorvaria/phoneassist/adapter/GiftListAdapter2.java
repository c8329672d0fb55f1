/*
 * Shows a RecyclerView list of gifts in which each row offers one of two ways to get a code,
 * chosen by the gift's status. With status 0, the play button runs a captcha flow. The user must
 * be logged in with a bound phone, and a CaptchaTask then pre-processes the Geetest challenge off
 * the main thread. showGeetestDialog shows the captcha, and a passed captcha starts a signed claim
 * request whose decoded number goes through resultCallback to a gift dialog. With any other
 * status, the tao button sends a time-signed request and shows up to three returned numbers in a
 * dialog. A single progressDialog field, SdkInit and GeetestLib are shared by every row, so
 * overlapping flows replace each other's progress dialog.
 */
package cn.lorvaria.phoneassist.adapter;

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
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import cn.lorvaria.download.ImageLoadUtils;
import cn.lorvaria.phoneassist.H5.DialogHelper;
import cn.lorvaria.phoneassist.H5.LorvariaH5DetailActivity;
import cn.lorvaria.phoneassist.H5.common.Connect;
import cn.lorvaria.phoneassist.H5.common.GiftData;
import cn.lorvaria.phoneassist.MainApplication;
import cn.lorvaria.phoneassist.R;
import cn.lorvaria.phoneassist.gametools.SignUtil;
import cn.lorvaria.phoneassist.gametools.SignUtils;
import cn.lorvaria.phoneassist.gametools.CardNumberDecoder;
import cn.lorvaria.phoneassist.gametools.ToastUtils2;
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
import com.bumptech.glide.Glide;
import com.geetest.sdk.GeetestLib;
import com.geetest.sdk.GtDialog;
import com.geetest.sdk.SdkInit;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GiftListAdapter2 extends RecyclerView.Adapter<GiftListAdapter2.GiftViewHolder> {

    private final List<GiftData> gifts;
    private final Activity activity;
    private ProgressDialog progressDialog;

    /**
     * Receives {stater, number, errcode, msg} from the claim response but reads only the first
     * two. It closes the progress dialog before showing the result. Nothing in this class calls
     * errorBackcall.
     */
    private final DataCallback resultCallback = new DataCallback() {
        @Override
        public void backcall(Object arg) {
            Object[] args = (Object[]) arg;
            String stater = (String) args[0];
            String number = (String) args[1];
            dismissProgress();
            DialogHelper.getInstance().showGiftDialog(activity, stater, number);
        }

        @Override
        public void errorBackcall(Object arg) {
        }
    };

    public GiftListAdapter2(List<GiftData> gifts, Activity activity) {
        this.gifts = gifts;
        this.activity = activity;
    }

    @Override
    public GiftViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.fragment_giftdata_list, parent, false);
        return new GiftViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final GiftViewHolder holder, int position) {
        // The holder keeps the bound gift, so the click listeners read the gift the row shows at
        // click time, not the one it showed when the listener was set.
        holder.gift = gifts.get(position);
        // When the gift has no icon, this clears any earlier Glide load on the recycled ImageView,
        // so the previous row's image is not carried over.
        if (holder.gift.getIcon() == null) {
            Glide.clear(holder.iconView);
        }
        ImageLoadUtils.loadImage(holder.iconView, holder.gift.getIcon(), activity);
        holder.nameText.setText(holder.gift.getDname());
        holder.descText.setText(holder.gift.getShorttitle());
        holder.progressText.setText(holder.gift.getProportion());
        holder.taoButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // id and time come from one clock read, so the URL time matches the signed time.
                long id = System.currentTimeMillis() / 1000L;
                long time = id;
                // Captured at click time because the holder may be rebound to another gift before
                // the response arrives; the dialog must name the gift that was clicked.
                final GiftData clickedGift = holder.gift;
                // The key is signed twice: the signature of SIGN_KEY is joined with the seconds
                // timestamp, and the result is signed again.
                String gamedogkey = SignUtils.sign(SignUtils.sign(SignUtils.SIGN_KEY) + time);
                String url = cn.lorvaria.phoneassist.H5.common.Connect.Tao + holder.gift.getAid() + "&gamedogkey="
                        + gamedogkey + "&time=" + id;
                StringRequest request = new StringRequest(url, new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        try {
                            // Stays all null unless data holds at least three entries. An entry
                            // without "number" leaves only its own slot null.
                            String number[] = new String[3];
                            JSONObject json = new JSONObject(response);
                            int errcode = 0;
                            String msg = "";
                            if (json.has("errcode")) {
                                // errcode is read as a string and parsed to int; without the key
                                // it stays 0.
                                errcode = Integer.parseInt(json.getString("errcode"));
                            }
                            if (json.has("msg")) {
                                msg = json.getString("msg");
                            }
                            // status is required: if it is missing, getInt throws and the catch
                            // below only logs, so no toast or dialog appears.
                            int status = json.getInt("status");
                            if (json.has("data")) {
                                JSONArray array = json.getJSONArray("data");
                                if (array.length() >= 3) {
                                    for (int i = 0; i < 3; i++) {
                                        try {
                                            number[i] = array.getJSONObject(i).getString("number");
                                        } catch (Exception e) {

                                        }
                                    }
                                }

                                // These two errcode toasts appear only when the response has data.
                                // The status check still runs after them, so a second toast or a
                                // dialog can follow.
                                if (errcode == -1) {
                                    ToastUtils2.showToast(activity, "手机时间不正确，获取数据失败，请调整手机时间为标准时间");
                                } else if (errcode == -2) {
                                    ToastUtils2.showToast(activity, "秘钥失效，获取数据失败，请重新登录");
                                }

                                if (status == 1) {
                                    //领号成功
                                    DialogHelper.getInstance().showThreeCardDialog(number, clickedGift.getDname(), activity, clickedGift);
                                } else {
                                    ToastUtils2.showToast(activity, "淘号失败, 请检查是否短时间内连续淘号.");
                                }
                            } else {
                                // A response without data counts as a failure, whatever its
                                // status.
                                ToastUtils2.showToast(activity, "淘号失败");
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        ToastUtils2.showToast(activity, "淘号失败，请重试");
                    }
                }) {
                    private final RetryPolicy retryPolicy = new DefaultRetryPolicy(2500, 1, 1.0f);

                    // Timeout is 2500 ms with one retry. A backoff of 1.0 doubles the retry's
                    // timeout to 5000 ms, so the error listener runs after about 7.5 s at worst.
                    @Override
                    public RetryPolicy getRetryPolicy() {
                        return retryPolicy;
                    }
                };
                // Caching is off, so a repeated tap is not answered from Volley's cache.
                request.setShouldCache(false);
                MainApplication.requestQueue.add(request);
            }
        });

        holder.playButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A uid of -1 sends the user to log in, and a bind flag of 0 sends them to bind a
                // phone. In both cases no captcha is loaded, and the user has to tap again
                // afterwards.
                if (LoginPrefs.getUid(activity) == -1) {
                    Intent intent = new Intent(activity, UserLoginPage.class);
                    activity.startActivity(intent);
                    return;
                } else if (LoginPrefs.getBindPhone(activity) == 0) {
                    Intent intent = new Intent(activity, UserBindPhone.class);
                    activity.startActivity(intent);
                    return;
                }
                // The progress dialog opened here is closed in onCaptchaReady once pre-processing
                // ends.
                showProgress("验证码加载中", activity);
                // Set on the shared GeetestLib before the task starts, because the task's
                // background preProcess call runs on this same instance.
                geetestLib.setCaptchaId(Connect.yzcode);
                new CaptchaTask(holder.gift, activity).execute(new Void[0]);
            }
        });

        holder.titleText.setText(holder.gift.getTitle());
        holder.moreDescText.setText(holder.gift.getReward());

        // Status 0 shows only the captcha claim button; any other status shows only the tao
        // button.
        if (holder.gift.getStatus() == 0) {
            holder.playButton.setVisibility(View.VISIBLE);
            holder.taoButton.setVisibility(View.GONE);
        } else {
            holder.playButton.setVisibility(View.GONE);
            holder.taoButton.setVisibility(View.VISIBLE);
        }

        holder.moreButton.setText("查看更多礼包(" + holder.gift.getKsum() + ")");
        holder.moreButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(activity, LorvariaH5DetailActivity.class);
                // The detail screen gets the gift's did under the "aid" key, plus a flag marking
                // that it was opened from a gift.
                intent.putExtra("aid", holder.gift.getDid());
                intent.putExtra("formgift", true);
                activity.startActivity(intent);
            }
        });
        try {
            // Proportion is a percent string: "75%" becomes 75. If it is null or not a number, the
            // exception is ignored and a recycled bar keeps its previous progress.
            int progress = Integer.valueOf(holder.gift.getProportion().replace("%", ""));
            holder.progressBar.setProgress(progress);
        } catch (Exception e) {
        }
    }

    @Override
    public int getItemCount() {
        return gifts.size();
    }

    public class GiftViewHolder extends RecyclerView.ViewHolder {
        public final View rootView;
        public final TextView nameText;
        public final TextView descText;
        public final ImageView iconView;
        public GiftData gift;
        public final ProgressBar progressBar;
        public final TextView progressText;
        public final Button playButton;
        public final Button taoButton;
        public final TextView titleText;
        public final TextView moreDescText;
        public final TextView moreButton;

        public GiftViewHolder(View view) {
            super(view);
            rootView = view;
            nameText = (TextView) view.findViewById(R.id.gife_name);
            descText = (TextView) view.findViewById(R.id.gift_dec);
            iconView = (ImageView) view.findViewById(R.id.gift_icon);
            playButton = (Button) view.findViewById(R.id.btn_play);
            taoButton = (Button) view.findViewById(R.id.btn_tao);
            titleText = (TextView) view.findViewById(R.id.gife_title);
            moreDescText = (TextView) view.findViewById(R.id.gift_moredesc);
            progressBar = (ProgressBar) view.findViewById(R.id.progrss);
            moreButton = (TextView) view.findViewById(R.id.more);
            progressText = (TextView) view.findViewById(R.id.txt_progress);
        }
    }

    //验证码
    private SdkInit sdkInit = new SdkInit();
    /**
     * Both objects are shared by all rows and all CaptchaTask runs. The challenge id read in
     * onCaptchaReady is therefore the one from the latest preProcess.
     */
    private GeetestLib geetestLib = new GeetestLib();

    /**
     * Raw AsyncTask whose doInBackground runs on a worker thread and forwards to runPreProcess.
     * Its onPostExecute runs on the main thread and passes the result to onCaptchaReady.
     */
    class CaptchaTask extends AsyncTask {
        private GiftData gift;
        private Activity activity;

        public CaptchaTask(GiftData gift, Activity activity) {
            this.gift = gift;
            this.activity = activity;
        }

        protected Integer runPreProcess(Void... params) {
            return geetestLib.preProcess();
        }

        /**
         * Closes the progress dialog first, whatever the result. Only a result of 1 opens the
         * captcha dialog, built from the shared SdkInit with the current challenge id and this
         * task's gift and activity.
         */
        protected void onCaptchaReady(Integer result) {
            try {
                dismissProgress();
            } catch (Exception e) {
            }
            // 根据判断的最终结果是否正确，进行下一步的逻辑操作
            if (result == 1) {
                sdkInit.setCaptcha_id(Connect.yzcode); // 设置captcha_id
                sdkInit.setChallenge_id(geetestLib.getChallengeId());
                sdkInit.setContext(activity);
                showGeetestDialog(sdkInit, gift, activity);
            } else {
                Toast.makeText(activity, "验证获取失败，请重试", Toast.LENGTH_LONG)
                        .show();
            }
        }

        @Override
        protected Object doInBackground(Object[] params) {
            // The cast works because the task is started with a Void array, which AsyncTask passes
            // through as params.
            return runPreProcess((Void[]) params);
        }

        @Override
        protected void onPostExecute(Object result) {
            onCaptchaReady((Integer) result);
        }
    }

    /**
     * gtResult opens a progress dialog before it checks the outcome. A failed captcha closes it at
     * once; a claim request closes it in its response or error listener.
     */
    public void showGeetestDialog(SdkInit sdkInit, final GiftData gift, final Activity activity) {
        // 对话框实例化
        GtDialog dialog = GtDialog.newInstance(sdkInit);
        dialog.setGtListener(new GtDialog.GtListener() {
            @Override
            public void gtResult(boolean status, String result) {
                showProgress("获取数据中", activity);
                Log.e("@@@!!!!!!!~~~~~~", result + status);
                if (status) {
                    ToastUtils2.showToast(activity, "正在提取卡号请稍后...");
                    // 获得以下三个参数，为流程走完后的情况
                    try {
                        JSONObject resultJson = new JSONObject(result);
                        String validate = resultJson.getString("geetest_validate");
                        String seccode = resultJson.getString("geetest_seccode");
                        String challenge = resultJson.getString("geetest_challenge");
                        // Unix seconds, sent as timestamp and included in the signed map.
                        long time = System.currentTimeMillis() / 1000L;
                        // This map only feeds the sign; the URL sends the same values.
                        Map<String, String> map = new HashMap<String, String>();
                        map.put("geetest_challenge", challenge);
                        map.put("signid", SignUtils.getSignId());
                        map.put("geetest_validate", validate);
                        map.put("geetest_seccode", seccode);
                        map.put("aid", String.valueOf(gift.getAid()));
                        map.put("uid", LoginPrefs.getUid(activity) + "");
                        map.put("timestamp", time + "");
                        map.put("version", VersionInfo.getVersionName(activity));

                        // The URL carries the same eight values as the map, plus the sign computed
                        // over them. Spaces and "|" in the assembled URL are then percent-encoded
                        // by hand.
                        String claimUrl = Connect.getNewYzUrl(new String[][]{
                                {"version", VersionInfo.getVersionName(activity)},
                                {"geetest_seccode", seccode}, {"geetest_validate", validate},
                                {"geetest_challenge", challenge}, {"timestamp", time + ""},
                                {"uid", LoginPrefs.getUid(activity) + ""}, {"signid", SignUtils.getSignId()},
                                {"aid", String.valueOf(gift.getAid())},
                                {"sign", SignUtil.createSign("", map)}}).replaceAll(" ", "%20").replace("|", "%7C");
                        StringRequest request = new StringRequest(claimUrl,
                                new Response.Listener<String>() {
                                    @Override
                                    public void onResponse(String response) {
                                        try {
                                            JSONObject json = new JSONObject(response);

                                            int errcode = 0;
                                            // 消息
                                            String msg = "";
                                            try {
                                                if (json.has("errcode")) {
                                                    errcode = Integer.parseInt(json.getString("errcode"));
                                                }
                                                if (json.has("msg")) {
                                                    msg = json.getString("msg");
                                                }
                                                String stater = "";
                                                String number = "";
                                                // If reading stater or number fails, or decoding
                                                // fails, the error is only logged. stater and number
                                                // keep what they held at that point, starting from
                                                // empty strings, and the callback still runs with
                                                // them.
                                                try {
                                                    //领号成功，返回领取状态和领的号码
                                                    stater = json.getString("stater");
                                                    number = json.getString("number");
                                                    number = new CardNumberDecoder().decode(number);
                                                } catch (Exception e) {
                                                    e.printStackTrace();
                                                }
                                                resultCallback.backcall(new Object[]{stater, number, errcode, msg});
                                            } catch (JSONException e) {
                                                e.printStackTrace();
                                            }
                                        } catch (JSONException e) {
                                            e.printStackTrace();
                                        } finally {
                                            // Runs for every response, even one that is not JSON,
                                            // so the progress dialog closes; when the callback
                                            // ran, it has already closed it.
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
                                // Same policy as the tao request: 2500 ms timeout, one retry
                                // whose timeout doubles to 5000 ms.
                                return retryPolicy;
                            }
                        };
                        request.setShouldCache(false);
                        MainApplication.requestQueue.add(request);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                } else {
                    // A failed captcha closes the dialog opened above and shows the raw result
                    // string in the toast.
                    dismissProgress();
                    ToastUtils2.showToast(activity, "正在提取卡号失败..." + result);
                }
            }

            @Override
            public void closeGt() {

            }
        });

        dialog.show();
    }

    /**
     * Overwrites the progressDialog field, so dismissProgress can close only the most recent
     * dialog. Any exception while showing is swallowed, and a touch outside cancels the dialog.
     */
    public void showProgress(String message, Context context) {
        try {
            progressDialog = ProgressDialog.show(context, null, message, false);
            progressDialog.setCanceledOnTouchOutside(true);
        } catch (Exception e) {
        }
    }

    /**
     * Does nothing when no dialog has been shown yet, and ignores any exception from dismissing.
     */
    public void dismissProgress() {
        try {
            if (progressDialog != null)
                progressDialog.dismiss();
        } catch (Exception e) {

        }
    }
}
