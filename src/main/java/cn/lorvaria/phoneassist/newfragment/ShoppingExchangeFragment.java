/*
 * Runs the shop and exchange screen. onCreateView registers a login broadcast receiver, binds the
 * views and loads three featured prizes. Taps on the prize rows or the exchange row fetch a page
 * URL from the server and open it in CreditActivity, installing a static listener for that page's
 * share, login, copy-code and refresh callbacks. The gold balance is fetched whenever the fragment
 * becomes visible with a stored uid, and again when the login broadcast arrives. onCreateView must
 * run before the visibility hint or the receiver can touch the views or preferences.
 */
package cn.lorvaria.phoneassist.newfragment;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Build;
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
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.lorvaria.download.ContentDB;
import cn.lorvaria.phoneassist.CreditActivity;
import cn.lorvaria.phoneassist.ExchangeRecordActivity;
import cn.lorvaria.phoneassist.GiftExchangeActivity;
import cn.lorvaria.phoneassist.MainApplication;
import cn.lorvaria.phoneassist.R;
import cn.lorvaria.phoneassist.common.NetAddress;
import cn.lorvaria.phoneassist.common.PrizeData;
import cn.lorvaria.phoneassist.gametools.TelephoneUtils;
import cn.lorvaria.phoneassist.gametools.ToastUtils;
import cn.lorvaria.phoneassist.usermanager.UserLoginPage;
import cn.lorvaria.phoneassist.view.PercentLinearLayout;

import com.android.volley.Request.Method;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ShoppingExchangeFragment extends BaseFragment {

	private View view;
	private RequestQueue mQueue;
	private RelativeLayout rl_gift, rl_duihuan;
	private SharedPreferences sp;
	/**
	 * Static, and set afresh in onCreateView and cleared in onDestroyView, so it holds the
	 * receiver of the view that is currently alive.
	 */
	public static resultLoginReceive mLoginreceive;
	/**
	 * onLocalRefresh sends this same action as a literal, so changing it here also means changing
	 * it there.
	 */
	private String loginAction = "cn.lorvaria.LOGIN";
	private TextView tv_prize0, tv_prize1, tv_prize2;
	private ImageView iv_prize0, iv_prize1, iv_prize2;
	private LinearLayout lin_prize0, lin_prize1, lin_prize2;
	private PercentLinearLayout rl_info;
	private TextView tv_money,exchange_record;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Inflated with a null parent, so the root is not attached to container here; the fragment
		// framework attaches the returned view.
		view = inflater.inflate(R.layout.fragment_shopping_exchange, null);
		// The "uid" entry in these preferences decides login state throughout this class: -1, or a
		// missing entry, means no user.
		sp = getActivity().getSharedPreferences("phoneassist",
				Context.MODE_PRIVATE);
		
		// Registered here and unregistered in onDestroyView, so each view creation is matched by
		// one view teardown. The receiver instance is also kept in a static field.
		mLoginreceive = new resultLoginReceive();
		IntentFilter filter = new IntentFilter();
		filter.addAction(loginAction);
		getActivity().registerReceiver(mLoginreceive, filter);
		
		// Gold and page-URL requests go through this queue, while getPrizeInfo uses
		// MainApplication.queue instead.
		mQueue = MainApplication.queuecookie;
		// initView must come first because the prize response writes into the text and image
		// fields it binds.
		initView();
		getPrizeInfo();
		
		return view;
	}

	private void initView() {
		rl_gift = (RelativeLayout) view.findViewById(R.id.rl_gift);
		rl_duihuan = (RelativeLayout) view.findViewById(R.id.rl_duiba);
		tv_prize0 = (TextView) view.findViewById(R.id.tv_prize0);
		tv_prize1 = (TextView) view.findViewById(R.id.tv_prize1);
		tv_prize2 = (TextView) view.findViewById(R.id.tv_prize2);
		iv_prize0 = (ImageView) view.findViewById(R.id.iv_prize0);
		iv_prize1 = (ImageView) view.findViewById(R.id.iv_prize1);
		iv_prize2 = (ImageView) view.findViewById(R.id.iv_prize2);
		lin_prize0 = (LinearLayout) view.findViewById(R.id.lin_prize0);
		lin_prize1 = (LinearLayout) view.findViewById(R.id.lin_prize1);
		lin_prize2 = (LinearLayout) view.findViewById(R.id.lin_prize2);
		rl_info = (PercentLinearLayout) view.findViewById(R.id.rl_info);
		tv_money = (TextView) view.findViewById(R.id.goldnum);
		exchange_record = (TextView) view.findViewById(R.id.exchange_record);
		
		// Opens the gift screen directly, with no uid check, unlike the exchange record row.
		rl_gift.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				startActivity(new Intent(getActivity(),
						GiftExchangeActivity.class));
			}
		});
		// All three prize rows and rl_duihuan make the same request with an empty argument, so
		// which prize is tapped does not change the page opened.
		lin_prize0.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				getDuibaURl("");
			}
		});
		lin_prize1.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				getDuibaURl("");
			}
		});
		lin_prize2.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				getDuibaURl("");
			}
		});
		rl_duihuan.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				getDuibaURl("");
			}
		});
		exchange_record.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// No stored user, so the login page opens instead of the records screen.
				if (sp.getInt("uid", -1) == -1) {
					getActivity().startActivity(
							new Intent(getActivity(), UserLoginPage.class));
				} else {
					// Disabled for 1000 ms so a quick double tap cannot start two record screens;
					// the Handler is built on the UI thread inside the click and re-enables the
					// row there.
					exchange_record.setEnabled(false);
					startActivity(new Intent(getActivity(), ExchangeRecordActivity.class));
					
					new Handler(){
						public void handleMessage(android.os.Message msg) {
							super.handleMessage(msg);
							exchange_record.setEnabled(true);
						};
					}.sendEmptyMessageDelayed(0, 1000);
				}
				
			}
		});
	}
  
	
	private void getMyGold() {
		// The query carries the device MAC address and IMEI as the two parameter pairs.
		String url = NetAddress.getMyGold(new String[][] {
				{ "mac", TelephoneUtils.getMacAddress(getActivity()) },
				{ "imei", TelephoneUtils.getImei(getActivity()) } });
		StringRequest jRequest = new StringRequest(
				Method.GET, url,
		new Response.Listener<String>() {
					@Override
					public void onResponse(String response) {
						// getMyGoldData returns the gold count as an Integer at index 0, and -1
						// there falls through to showing zero.
						Object[] goldData = NetAddress.getMyGoldData(response);
						int gold = (Integer) goldData[0];
						String info = (String) goldData[2];
						if (gold != -1) {
							String main = "金币" + gold;
							SpannableString ss = new SpannableString(main);
							// Index 2 skips the two-character label, so only the number is
							// colored; for gold 35 the text is "金币35" and the span covers
							// characters 2 to 4.
							ss.setSpan(new ForegroundColorSpan(0xffec6941), 2,
									main.length(),
									Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
							tv_money.setText(ss);
						}else{
							String main = "金币" + "0";
							SpannableString ss = new SpannableString(main);
							ss.setSpan(new ForegroundColorSpan(0xffec6941), 2,
									main.length(),
									Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
							tv_money.setText(ss);
						}
					}
				}, new Response.ErrorListener() {
					// On error the label keeps whatever text it had before.
					@Override
					public void onErrorResponse(VolleyError error) {
						
					}
				});
		jRequest.setShouldCache(true);
		mQueue.add(jRequest);
	}
	
	private void getDuibaURl(final String redirect) {
		String url = NetAddress
				.getDuiBaURl(new String[][] { { "time",
						System.currentTimeMillis() + "" } });
		StringRequest jRequest = new StringRequest(Method.GET, url,
				new Response.Listener<String>() {
					@Override
					public void onResponse(String response) {
						// The response can arrive after the fragment is detached; without this
						// check the Intent and startActivity calls would have no activity.
						if (getActivity() == null) {
							return;
						}
						// The whole response body is used as the address CreditActivity loads.
						final String url = response;
						
						Intent intent = new Intent();
						intent.setClass(getActivity(), CreditActivity.class);
						intent.putExtra("navColor", "#118fe3");
						intent.putExtra("titleColor", "#ffffff");
						intent.putExtra("url", url);
						startActivity(intent);
						
						// The listener is a static field, replaced on every tap, and it refers
						// back to this fragment through getActivity().
						CreditActivity.creditsListener = new CreditActivity.CreditsListener() {
							@Override
							public void onShareClick(WebView mWebView, final String mUrl, final String linkIcon,
									final String title, final String desc) {
								// The four items are shown for reading only; they have no click
								// handler.
								new AlertDialog.Builder(mWebView.getContext()).setTitle(
										"分享信息").setItems(
										new String[] { "标题：" + title, "副标题：" + desc,
												"缩略图地址：" + linkIcon, "链接：" + mUrl }, null).setNegativeButton(
										"确定", null).show();
							}
							
							@Override
							public void onLoginClick(WebView webView,final String currentUrl) {
								new AlertDialog.Builder(webView.getContext()).setTitle("跳转登录")
										.setMessage("跳转到登录页面？").setPositiveButton("是", new DialogInterface.OnClickListener() {
											@Override
											public void onClick(DialogInterface dialog, int which) {
												// The page's current URL travels to the login page
												// as an extra; the receiver below re-requests a page
												// when a login broadcast carries a non-empty
												// "currentUrl".
												Intent intent = new Intent(getActivity(), UserLoginPage.class);
												intent.putExtra("currentUrl", currentUrl);
												getActivity().startActivity(intent);
												dialog.dismiss();
											}
										}).setNegativeButton("否", new DialogInterface.OnClickListener() {
											@Override
											public void onClick(DialogInterface dialog, int which) {
												dialog.dismiss();
											}
										}).show();
							}
							
							
							
							
							
							@Override
							public void onCopyCode(WebView webView,final String code) {
								new AlertDialog.Builder(webView.getContext())
								.setTitle("复制券码")
								.setMessage("已复制，券码为："+code)
								.setPositiveButton("是", new DialogInterface.OnClickListener() {
									
									@SuppressLint("NewApi")
									@Override
									public void onClick(DialogInterface dialog, int which) {
										//复制
										if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
											ClipboardManager cm = (ClipboardManager) getActivity()
													.getSystemService(Context.CLIPBOARD_SERVICE);
											ClipData cd = ClipData.newPlainText("code", code);
											cm.setPrimaryClip(cd);
										}else {
											android.text.ClipboardManager cm = (android.text.ClipboardManager) getActivity()
													.getSystemService(Context.CLIPBOARD_SERVICE);
											cm.setText(code);
										}
										ToastUtils.show(getActivity(), "已复制到剪贴板");
									}
								}).setNegativeButton("否", new DialogInterface.OnClickListener() {
									
									@Override
									public void onClick(DialogInterface dialog, int which) {
										dialog.dismiss();
									}
								})
								.show();
							}
							
							
							
							
							
							@Override
							public void onLocalRefresh(WebView mWebView,final String creditsTotal) {
								Intent intent = new Intent();
								// This is the same action as loginAction, so this fragment's own
								// receiver picks it up and reloads the gold balance.
								intent.setAction("cn.lorvaria.LOGIN");
								intent.putExtra("moneyrefresh", true);
								getActivity().sendBroadcast(intent);
							}
						};
						
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						// Guarded because the fragment may already be detached when the error
						// arrives.
						if (getActivity() != null) {
							ToastUtils.show(getActivity(), "网络异常，请稍后重试");
						}
					}
				});
		jRequest.setShouldCache(true);
		mQueue.add(jRequest);
	}

	private void getPrizeInfo() {
		// No query parameters are passed for the prize list.
		String url = NetAddress.getPrizeInfoURL(new String[][] {  });
		StringRequest jRequest = new StringRequest(Method.GET, url,
				new Response.Listener<String>() {
					@Override
					public void onResponse(String response) {
						List<PrizeData> list = NetAddress.getPrizeData(response);
						// The views are filled only when exactly three prizes come back; any other
						// count leaves the layout's default content.
						if (null!=list&&list.size() == 3) {
							tv_prize0.setText(list.get(0).getTitle());
							tv_prize1.setText(list.get(1).getTitle());
							tv_prize2.setText(list.get(2).getTitle());
							ContentDB.loadImageView(iv_prize0, list.get(0).getLitpic());
							ContentDB.loadImageView(iv_prize1, list.get(1).getLitpic());
							ContentDB.loadImageView(iv_prize2, list.get(2).getLitpic());
						}
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						
					}
				});
		jRequest.setShouldCache(true);
		// This request uses the shared MainApplication.queue rather than mQueue.
		MainApplication.queue.add(jRequest);
	}
	
	
	
	
	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		super.setUserVisibleHint(isVisibleToUser);
		// A pager can call this before onCreateView, when sp and rl_info are still null, so
		// nothing happens until the view exists.
		if (isVisibleToUser && sp != null && rl_info != null) {
			if (sp.getInt("uid", -1) != -1) {
				rl_info.setVisibility(View.VISIBLE);
				getMyGold();
			}else{
				rl_info.setVisibility(View.GONE);
			}
		}
	}
	
	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// Matches the registration in onCreateView; if the view is torn down without that
		// registration, unregisterReceiver throws IllegalArgumentException.
		getActivity().unregisterReceiver(mLoginreceive);
		mLoginreceive = null;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}
	
	/**
	 * Inner class, so it reaches this fragment's views and request methods; it is only registered
	 * between onCreateView and onDestroyView.
	 */
	class resultLoginReceive extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			// Every login broadcast, including the refresh one, reloads the gold and shows the
			// info row.
			getMyGold();
			rl_info.setVisibility(View.VISIBLE);
			// hasExtra comes first so getStringExtra is called only when the extra exists.
			if (intent.hasExtra("currentUrl")&&!intent.getStringExtra("currentUrl").equals("")) {
				getDuibaURl(intent.getStringExtra("currentUrl"));
			}
		}
	}
	
	   public static Map<String, String> URLRequest(String URL) { 
		      Map<String, String> mapRequest = new HashMap<String, String>(); 

		      String[] arrSplit=null; 

		      String strUrlParam=TruncateUrlPage(URL); 
		      // A URL with no '?' or no text after it gives an empty map, not null.
		      if(strUrlParam==null) 
		      { 
		         return mapRequest; 
		      } 
		        //每个键值为一组
		      arrSplit=strUrlParam.split("[&]"); 
		      for(String strSplit:arrSplit) 
		      { 
		         String[] arrSplitEqual=null;           
		         // A trailing '=' leaves a one-element array because split drops trailing empty
		         // strings, so "x=" takes the empty-value branch.
		         arrSplitEqual=strSplit.split("[=]"); 

		         //解析出键值 
		         if(arrSplitEqual.length>1) 
		         { 
		            //正确解析 
		            mapRequest.put(arrSplitEqual[0].toLowerCase(), arrSplitEqual[1]); 

		         } 
		         else 
		         { 
		            // Empty pieces from "&&" or a leading '&' are skipped rather than stored under
		            // an empty key.
		            if(!"".equals(arrSplitEqual[0])) 
		            { 
		               //只有参数没有值，值记为空串
		               mapRequest.put(arrSplitEqual[0].toLowerCase(), ""); 
		            } 
		         } 
		      } 
		      return mapRequest; 
		   } 
	   /**
	    * Returns the text between the first and second '?' of the trimmed URL, or
	    * null when there is no '?' or the string is at most one character. A null argument throws
	    * NullPointerException at trim().
	    */
	   private static String TruncateUrlPage(String strURL) 
	   { 
	      String strAllParam=null; 
	      String[] arrSplit=null; 

	      strURL=strURL.trim(); 

	      // For "a?b?c", arrSplit is [a, b, c], so only "b" is returned and anything after the
	      // second '?' is dropped.
	      arrSplit=strURL.split("[?]"); 
	      if(strURL.length()>1) 
	      { 
	         if(arrSplit.length>1) 
	         { 
	            if(arrSplit[1]!=null) 
	            { 
	            strAllParam=arrSplit[1]; 
	            } 
	         } 
	      } 

	      return strAllParam; 
	   } 

}
