/*
 * Shows one row per category, with the category name, the icon of the first game in that category
 * and the names of its first two games. getView reuses rows through a ClassViewCache kept in the
 * row tag, turns the category name into a numeric type with getTypeId and passes it to getNetInfo.
 * getNetInfo tags the row's ImageView with that type so that answers arriving after the row is
 * recycled are dropped. On newer API levels it sends a Volley request on the shared queue, and on
 * older ones it starts a thread that calls DataGeterImpl. In both cases the row is updated by a
 * task posted to a MessageHandler bound to the main looper.
 */
package cn.lorvaria.phoneassist.adapter;

import android.app.Activity;
import android.os.Build;
import android.os.Looper;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import cn.lorvaria.phoneassist.MainApplication;
import cn.lorvaria.phoneassist.R;
import cn.lorvaria.phoneassist.common.AppListItemData;
import cn.lorvaria.phoneassist.common.ClassifyAppListItemData;
import cn.lorvaria.phoneassist.common.NetAddress;
import cn.lorvaria.phoneassist.MessageHandler;
import cn.lorvaria.phoneassist.gametools.BitmapCache2;
import cn.lorvaria.phoneassist.webinterface.DataGeterImpl;
import cn.lorvaria.phoneassist.webinterface.GetDataBackcall;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.RetryPolicy;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.JsonObjectRequest;

import java.util.List;

import org.json.JSONObject;

public class ClassifyAppListAdapter extends ArrayAdapter<ClassifyAppListItemData> {

	private ImageView imageView;

	/**
	 * This shared application queue serves both the list requests and the ImageLoader's icon
	 * downloads.
	 */
	private final RequestQueue requestQueue = MainApplication.queue;

	public ClassifyAppListAdapter(Activity context, List<ClassifyAppListItemData> items, ListView listView) {
		super(context, 0, items);
		this.listView = listView;
		// Icon bitmaps go through BitmapCache2, so rows that show the same URL again can reuse the
		// bitmap.
		imageLoader = new ImageLoader(requestQueue, new BitmapCache2());
		// Bound to the main looper, so tasks posted from worker threads change views on the UI
		// thread.
		messageHandler = new MessageHandler(Looper.getMainLooper());
	}

	@Override
	public View getView(int position, View view, ViewGroup parent) {
		final Activity context = (Activity) getContext();

		// Inflate the views from XML
		View rowView = view;
		ClassViewCache viewCache;
		// A row is inflated only when there is no recycled view to reuse, and its widget cache is
		// stored in the tag so the else branch can read it back.
		if (rowView == null) {
			LayoutInflater inflater = context.getLayoutInflater();
			rowView = inflater.inflate(R.layout.classify_page_view, null);
			viewCache = new ClassViewCache(rowView);
			rowView.setTag(viewCache);
		} else {
			viewCache = (ClassViewCache) rowView.getTag();
		}
		final ClassifyAppListItemData item = getItem(position);

		// Trigger the download of the URL asynchronously into the image view.

		ImageView image = viewCache.getImageView();
		TextView appname1 = viewCache.getTextappname1();
		TextView appname2 = viewCache.getTextappname2();

		TextView textView = viewCache.getTextView();
		textView.setText(item.getNameString());

		// The type is passed as a string. For example, "策略" becomes "522". Any name that getTypeId
		// does not know becomes "0".
		getNetInfo(context, getTypeId(item.getNameString()) + "", image, appname1, appname2);

		return rowView;
	}

	private void getNetInfo(final Activity activity, String type, final ImageView image, final TextView appname1, final TextView appname2) {

		// The tag records which type this row is waiting for. When the row is recycled for another
		// category, the tag changes and older answers fail the equals check.
		image.setTag(type);
		// HONEYCOMB_MR2 is API 13, so API 14 and above use Volley and older devices use the thread
		// branch.
		if (Build.VERSION.SDK_INT > Build.VERSION_CODES.HONEYCOMB_MR2) {
			// Asks for page 1 of the category, sorted by weight. Only the first two entries are
			// used.
			String url = NetAddress.getListGame(new String[][] { { "order", "weight" }, { "type", type }, { "page", "1" } });

			JsonObjectRequest request = new JsonObjectRequest(url, null, new Response.Listener<JSONObject>() {

				@Override
				public void onResponse(final JSONObject response) {

					Message message = Message.obtain();
					message.obj = new MessageHandler.Task() {

						@Override
						public void exec() {
							// Stale answer for a row that has since been given another category.
							// It is ignored so the row is not overwritten.
							if (!type.equals(image.getTag())) {
								return;
							}
							List<AppListItemData> appItemList = NetAddress.getAppList(response, activity);
							// An empty result resets the row so a recycled row does not keep the
							// previous category's icon and names.
							if (appItemList.isEmpty()) {
								resetRow(image, appname1, appname2);
								return;
							}

							// A null icon URL shows the default drawable directly. Otherwise
							// ImageLoader shows the default while loading and again on failure.
							if (appItemList.get(0).getImageUrl() != null) {
								ImageLoader.ImageListener listener = ImageLoader.getImageListener(image, R.drawable.default_image, R.drawable.default_image);
								imageLoader.get(appItemList.get(0).getImageUrl(), listener);
							} else {
								image.setImageResource(R.drawable.default_image);
							}
							appname1.setText(appItemList.get(0).getName());
							// With a single app the second name is cleared, so text from a
							// recycled row does not remain.
							appname2.setText(appItemList.size() > 1 ? appItemList.get(1).getName() : "");
						}
					};
					messageHandler.sendMessage(message);
				}
			}, new Response.ErrorListener() {

				// On error the row falls back to the default icon and empty names.
				@Override
				public void onErrorResponse(VolleyError error) {
					// The failed request is applied only if the row still waits for this type.
					if (type.equals(image.getTag())) {
						resetRow(image, appname1, appname2);
					}
				}
			}) {
				// Each attempt times out after 5000 ms and is retried once. The 1.0 backoff keeps
				// the timeout the same, so there are at most two attempts.
				private final RetryPolicy retryPolicy = new DefaultRetryPolicy(5000, 1, 1.0f);

				@Override
				public RetryPolicy getRetryPolicy() {

					return retryPolicy;
				}
			};
			// Lets Volley's cache answer repeated requests for the same URL, which happen each
			// time a row for that category is rebound.
			request.setShouldCache(true);
			requestQueue.add(request);

		} else {
			// Starts a new thread for each getView call, so fast scrolling can start many
			// overlapping fetches. The tag check keeps only the latest one for each row.
			new Thread(new Runnable() {

				@Override
				public void run() {
					new DataGeterImpl().getListData(new String[][] { { "order", "weight" }, { "type", type }, { "page", "1" } }, new GetDataBackcall() {

						@Override
						public void errorBackcall(Object option) {
						}

						@Override
						public void backcall(Object option) {

							// The callback's option must be an Object[] whose first element is the
							// app list. Any other shape throws a ClassCastException on this worker
							// thread.
							final List<AppListItemData> appItemList = (List<AppListItemData>) ((Object[]) option)[0];

							Message message = Message.obtain();
							message.obj = new MessageHandler.Task() {

								@Override
								public void exec() {

									// Same stale-row check as in the Volley branch, run on the
									// main thread before any view is touched.
									if (!type.equals(image.getTag())) {
										return;
									}
									if (appItemList.isEmpty()) {
										resetRow(image, appname1, appname2);
										return;
									}
									if (appItemList.get(0).getImageUrl() != null) {
										ImageLoader.ImageListener listener = ImageLoader.getImageListener(image, R.drawable.default_image, R.drawable.default_image);
										imageLoader.get(appItemList.get(0).getImageUrl(), listener);
									} else {
										image.setImageResource(R.drawable.default_image);
									}
									appname1.setText(appItemList.get(0).getName());
									appname2.setText(appItemList.size() > 1 ? appItemList.get(1).getName() : "");
								}
							};
							messageHandler.sendMessage(message);
						}
					}, activity);
				}
			}).start();
		}
	}

	private final ImageLoader imageLoader;
	private final ListView listView;

	private final MessageHandler messageHandler;

	/**
	 * Puts a row back to the default icon with both app names blank. It is used for empty results
	 * and for failed requests.
	 */
	private void resetRow(ImageView image, TextView appname1, TextView appname2) {
		image.setImageResource(R.drawable.default_image);
		appname1.setText("");
		appname2.setText("");
	}

	/**
	 * Needs an exact match with one of the listed category names and returns 0 for any other name.
	 * A null name throws a NullPointerException at the first equals call.
	 */
	private int getTypeId(String name) {
		int CHID = 0;
		if (name.equals("回合")) {
			CHID = 521;
		} else if (name.equals("策略"))
			CHID = 522;
		else if (name.equals("休闲"))
			CHID = 523;
		else if (name.equals("角色"))
			CHID = 571;
		else if (name.equals("即时"))
			CHID = 520;
		else if (name.equals("模拟"))
			CHID = 576;
		else if (name.equals("养成"))
			CHID = 525;
		else if (name.equals("角色扮演"))
			CHID = 161;
		else if (name.equals("动作游戏"))
			CHID = 162;
		else if (name.equals("冒险游戏"))
			CHID = 163;
		else if (name.equals("体育运动"))
			CHID = 164;
		else if (name.equals("益智休闲"))
			CHID = 165;
		else if (name.equals("棋牌游戏"))
			CHID = 166;
		else if (name.equals("模拟经营"))
			CHID = 167;
		else if (name.equals("策略战棋"))
			CHID = 168;
		else if (name.equals("养成游戏"))
			CHID = 169;
		else if (name.equals("射击游戏"))
			CHID = 266;
		else if (name.equals("格斗游戏"))
			CHID = 267;
		else if (name.equals("飞行游戏"))
			CHID = 268;
		else if (name.equals("其他游戏"))
			CHID = 271;
		else if (name.equals("竞速游戏"))
			CHID = 269;

		return CHID;

	}

}
