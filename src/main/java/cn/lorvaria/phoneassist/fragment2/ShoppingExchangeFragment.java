/*
 * Builds the gold exchange page: three prize tiles, a shop entry, a gift entry, an exchange-record
 * link and a gold balance panel. onCreateView registers GoldRefreshReceiver for the login action,
 * finds the views, wires their clicks and requests the prize list through Volley. When the page
 * becomes visible with a stored uid, setUserVisibleHint shows the balance panel, requests the gold
 * count and broadcasts the login action with moneyrefresh set. The receiver registered here
 * matches that action too, so it requests the gold again and shows the panel. The receiver is
 * unregistered in onDestroyView, and the static parseQuery helper splits a URL's query string into
 * a map.
 */
package cn.lorvaria.phoneassist.fragment2;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.lorvaria.download.ImageLoadUtils;
import cn.lorvaria.phoneassist.DuibaActivity;
import cn.lorvaria.phoneassist.ExchangeRecordActivity;
import cn.lorvaria.phoneassist.GiftExchangeActivity;
import cn.lorvaria.phoneassist.MainApplication;
import cn.lorvaria.phoneassist.R;
import cn.lorvaria.phoneassist.common.NetAddress;
import cn.lorvaria.phoneassist.common.PrizeData;
import cn.lorvaria.phoneassist.gametools.DeviceInfo2;
import cn.lorvaria.phoneassist.usermanager.LoginManager;
import cn.lorvaria.phoneassist.usermanager.UserLoginPage;
import cn.lorvaria.phoneassist.view.PercentLinearLayout;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ShoppingExchangeFragment extends MessageFragment {

    private View rootView;

    /**
     * Holds the stored uid; throughout this class a uid of -1, the default when the key is
     * missing, is treated as not logged in.
     */
    private SharedPreferences prefs;
    /**
     * Static, so one reference is shared by every instance; each onCreateView replaces it and
     * onDestroyView sets it to null.
     */
    public static GoldRefreshReceiver goldReceiver;
    private RelativeLayout giftLayout;
    private RelativeLayout duibaLayout;
    private TextView prizeText0, prizeText1, prizeText2, goldText;
    private ImageView prizeImage0, prizeImage1, prizeImage2;
    private LinearLayout prizeLayout0, prizeLayout1, prizeLayout2;
    private TextView recordText;
    private PercentLinearLayout infoLayout;
    private RequestQueue requestQueue;

    /**
     * The action GoldRefreshReceiver listens for; setUserVisibleHint sends the same action,
     * written out as a literal.
     */
    private String loginAction = "cn.lorvaria.LOGIN";

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_shopping_exchange, null);
        prefs = getActivity().getSharedPreferences("phoneassist",
                Context.MODE_PRIVATE);
        goldReceiver = new GoldRefreshReceiver();
        IntentFilter intentFilterTest = new IntentFilter();
        intentFilterTest.addAction(loginAction);
        // Paired with the unregisterReceiver call in onDestroyView.
        getActivity().registerReceiver(goldReceiver, intentFilterTest);
        // Gold requests go through this queue, while loadPrizes uses MainApplication.requestQueue
        // directly.
        requestQueue = MainApplication.imageQueue;
        initViews();
        loadPrizes();
        // Visibility calls that arrived before the views existed were skipped by the null check in
        // setUserVisibleHint, so the visible case is replayed now that infoLayout is set.
        if (getUserVisibleHint()) {
            setUserVisibleHint(true);
        }
        return rootView;
    }

    private void initViews() {
        giftLayout = (RelativeLayout) rootView.findViewById(R.id.rl_gift);
        duibaLayout = (RelativeLayout) rootView.findViewById(R.id.rl_duiba);
        prizeText0 = (TextView) rootView.findViewById(R.id.tv_prize0);
        prizeText1 = (TextView) rootView.findViewById(R.id.tv_prize1);
        prizeText2 = (TextView) rootView.findViewById(R.id.tv_prize2);
        prizeImage0 = (ImageView) rootView.findViewById(R.id.iv_prize0);
        prizeImage1 = (ImageView) rootView.findViewById(R.id.iv_prize1);
        prizeImage2 = (ImageView) rootView.findViewById(R.id.iv_prize2);
        prizeLayout0 = (LinearLayout) rootView.findViewById(R.id.lin_prize0);
        prizeLayout1 = (LinearLayout) rootView.findViewById(R.id.lin_prize1);
        prizeLayout2 = (LinearLayout) rootView.findViewById(R.id.lin_prize2);
        infoLayout = (PercentLinearLayout) rootView.findViewById(R.id.rl_info);
        goldText = (TextView) rootView.findViewById(R.id.goldnum);
        recordText = (TextView) rootView.findViewById(R.id.exchange_record);

        giftLayout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(),
                        GiftExchangeActivity.class);
                startActivity(intent);
            }
        });

        // Prize tiles 0, 1 and 2 and the shop entry all behave the same way: logged-in users get
        // DuibaActivity with the shop address in the weburl extra, and others get the login page.
        prizeLayout0.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                LoginManager loginManager = new LoginManager();
                if (loginManager
                        .isLoggedIn(getActivity())) {
                    Intent intent = new Intent(getActivity(),
                            DuibaActivity.class);
                    intent.putExtra(
                            "weburl",
                            "http://api.shop.example/index.php?m=shop");
                    startActivity(intent);
                } else {
                    Intent intent = new Intent(getActivity(),
                            UserLoginPage.class);
                    startActivity(intent);
                }
            }
        });
        prizeLayout1.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                LoginManager loginManager = new LoginManager();
                if (loginManager
                        .isLoggedIn(getActivity())) {
                    Intent intent = new Intent(getActivity(),
                            DuibaActivity.class);
                    intent.putExtra(
                            "weburl",
                            "http://api.shop.example/index.php?m=shop");
                    startActivity(intent);
                } else {
                    Intent intent = new Intent(getActivity(),
                            UserLoginPage.class);
                    startActivity(intent);
                }
            }
        });
        prizeLayout2.setOnClickListener(v -> onPrizeLayoutClick(v));
        duibaLayout.setOnClickListener(v -> onDuibaClick(v));

        recordText.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Login here is judged from the stored uid rather than from LoginManager as in the
                // prize tiles.
                if (prefs.getInt("uid", -1) == -1) {
                    getActivity().startActivity(
                            new Intent(getActivity(), UserLoginPage.class));
                } else {
                    // Disabling the link for one second keeps a quick double tap from opening two
                    // record screens. The Handler is created on the click's thread, the UI thread,
                    // so it re-enables the link there.
                    recordText.setEnabled(false);
                    Intent intent = new Intent(getActivity(),
                            ExchangeRecordActivity.class);
                    startActivity(intent);
                    Handler handler = new Handler() {
                        @Override
                        public void handleMessage(Message msg) {
                            super.handleMessage(msg);
                            recordText.setEnabled(true);
                        }
                    };
                    handler.sendEmptyMessageDelayed(0, 1000);
                }
            }
        });
    }

    private void onPrizeLayoutClick(View v) {
        LoginManager loginManager = new LoginManager();
        if (loginManager
                .isLoggedIn(getActivity())) {
            Intent intent = new Intent(getActivity(), DuibaActivity.class);
            intent.putExtra("weburl",
                    "http://api.shop.example/index.php?m=shop");
            startActivity(intent);
        } else {
            Intent intent = new Intent(getActivity(), UserLoginPage.class);
            startActivity(intent);
        }
    }

    private void onDuibaClick(View v) {
        LoginManager loginManager = new LoginManager();
        if (loginManager
                .isLoggedIn(getActivity())) {
            Intent intent = new Intent(getActivity(), DuibaActivity.class);
            intent.putExtra("weburl",
                    "http://api.shop.example/index.php?m=shop");
            startActivity(intent);
        } else {
            Intent intent = new Intent(getActivity(), UserLoginPage.class);
            startActivity(intent);
        }
    }

    // 获取金币
    private void loadGold() {

        // The query carries the device MAC and IMEI from DeviceInfo2, and NetAddress builds the
        // URL from these name-value pairs.
        String phoneInfoURL = null;

        String[][] valueMap1 = {{"mac", DeviceInfo2.getMacAddress(getActivity())},
                {"imei", DeviceInfo2.getDeviceId(getActivity())}};
        phoneInfoURL = NetAddress.getMyGold(valueMap1);

        Response.Listener<String> mListener = new Response.Listener<String>() {

            public void onResponse(String response) {
                parseGoldResponse(response);
            }

            protected void parseGoldResponse(String response) {
                Object myGoldData[] = null;
                myGoldData = NetAddress.getMyGoldData(response);
                // Index 0 holds the gold count; a count of -1 is taken as no balance and shown as
                // 0.
                int goldNum = (Integer) myGoldData[0];
                String tip = (String) myGoldData[2];

                if (goldNum != -1) {
                    String goldLabel = "金币" + goldNum;
                    SpannableString goldSpan = new SpannableString(goldLabel);
                    // The span starts at index 2, just past the two-character label, so only the
                    // number is coloured: goldNum 150 gives 金币150, length 5, and colours
                    // characters 2 to 4.
                    goldSpan.setSpan(new ForegroundColorSpan(0xFFEC6941), 2, goldLabel.length(),
                            Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
                    goldText.setText(goldSpan);

                } else {
                    SpannableString goldSpan = new SpannableString("金币" + "0");
                    goldSpan.setSpan(new ForegroundColorSpan(0xFFEC6941), 2, ("金币" + "0").length(),
                            Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
                    goldText.setText(goldSpan);
                }
            }
        };

        // A failed request leaves goldText showing whatever it had before.
        Response.ErrorListener mErrorListener = new Response.ErrorListener() {
            public void onErrorResponse(VolleyError error) {
            }
        };

        Request<String> mRequest = new StringRequest(phoneInfoURL,
                mListener, mErrorListener);
        // Allows Volley to store the response in its cache.
        mRequest.setShouldCache(true);
        requestQueue.add(mRequest);
    }

    /**
     * 加载兑换奖品
     */
    private void loadPrizes() {
        // No parameters are passed, so the prize URL depends only on NetAddress.
        String phoneInfoURL = NetAddress.getPrizeInfoURL(new String[0][0]);

        Response.Listener<String> mListener = new Response.Listener<String>() {
            public void onResponse(String response) {
                parsePrizeResponse(response);
            }

            protected void parsePrizeResponse(String response) {
                List<PrizeData> prizelist = NetAddress.getPrizeData(response);
                // Only a list of exactly three fills the tiles, one per fixed slot; a null list
                // or, say, four prizes leaves every tile unchanged.
                if (prizelist != null && prizelist.size() == 3) {
                    prizeText0.setText(prizelist.get(0).getTitle());
                    prizeText1.setText(prizelist.get(1).getTitle());
                    prizeText2.setText(prizelist.get(2).getTitle());
                    ImageLoadUtils.loadImage(prizeImage0, prizelist.get(0).getLitpic(), getActivity());
                    ImageLoadUtils.loadImage(prizeImage1, prizelist.get(1).getLitpic(), getActivity());
                    ImageLoadUtils.loadImage(prizeImage2, prizelist.get(2).getLitpic(), getActivity());
                }
            }
        };

        Response.ErrorListener mErrorListener = new Response.ErrorListener() {
            public void onErrorResponse(VolleyError error) {
            }
        };

        Request<String> mRequest = new StringRequest(phoneInfoURL,
                mListener, mErrorListener);
        mRequest.setShouldCache(true);
        MainApplication.requestQueue.add(mRequest);
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // Acts only once the views exist; before that infoLayout is null, and onCreateView replays
        // the visible case.
        if (isVisibleToUser && infoLayout != null) {
            if (prefs.getInt("uid", -1) != -1) {
                infoLayout.setVisibility(View.VISIBLE);
                loadGold();
                Intent intent = new Intent();
                intent.setAction("cn.lorvaria.LOGIN");
                intent.putExtra("moneyrefresh", true);
                getActivity().sendBroadcast(intent);
            } else {
                infoLayout.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // unregisterReceiver throws IllegalArgumentException for a receiver that isn't registered,
        // so the call is guarded, and the static reference is cleared either way.
        try {
            getActivity().unregisterReceiver(goldReceiver);
        } catch (Exception e) {
        }
        goldReceiver = null;
    }

    class GoldRefreshReceiver extends BroadcastReceiver {

        /**
         * Every login-action broadcast, including the one this fragment sends when it becomes
         * visible, refreshes the gold count and shows the balance panel.
         */
        @Override
        public void onReceive(Context context, Intent intent) {
            loadGold();
            infoLayout.setVisibility(View.VISIBLE);
            if (intent.hasExtra("currentUrl")) {
                String urlString = intent.getStringExtra("currentUrl");
                urlString.equals("");
            }
        }
    }

    /**
     * Splits the text after the first '?' on '&', then splits each pair on '=' and keeps only the
     * first two parts: page?x=1&y&k=a=b gives x to 1, y to an empty string and k to a. A URL with
     * no query gives an empty map. Values are not URL-decoded, and a later duplicate name
     * overwrites an earlier one.
     */
    public static Map<String, String> parseQuery(String url) {
        Map<String, String> params = new HashMap<String, String>();
        String query = extractQuery(url);
        if (query == null) {
            return params;
        }
        String[] pairs = query.split("[&]");
        for (String pair : pairs) {
            String[] nameValue = pair.split("[=]");
            if (nameValue.length > 1) {
                params.put(nameValue[0], nameValue[1]);
            } else if (!"".equals(nameValue[0])) {
                params.put(nameValue[0], "");
            }
        }
        return params;
    }

    private static String extractQuery(String url) {
        // Only the segment between the first and second '?' is returned, so a?b?c gives b. A URL
        // ending in '?' splits to one segment because split drops the trailing empty string, so it
        // returns null, as does a one-character URL.
        url = url.trim();
        String[] segs = url.split("[?]");

        if (url.length() > 1 && segs.length > 1 && segs[1] != null) {
            return segs[1];
        } else {
            return null;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Umeng page tracking: this onPageStart pairs with the onPageEnd in onPause under the same
        // page name.
        MobclickAgent.onPageStart("ShoppingExchangeFragment");
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("ShoppingExchangeFragment");
    }

}
