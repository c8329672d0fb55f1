/*
 * Lists this device's exchange records. loadRecords queries the server with the device's MAC
 * address and device id, and showRecords turns the JSON answer into rows for a SimpleAdapter. The
 * empty-view text carries the status: a Volley failure, the server's errmsg, or a default when no
 * rows come back.
 */
package cn.lorvaria.phoneassist;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import cn.lorvaria.phoneassist.common.NetAddress;
import cn.lorvaria.phoneassist.gametools.DeviceInfo2;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 兑换记录：本机账户的金币记录，每条显示名称、金币数与时间。
 */
public class ExchangeRecordActivity extends Activity {
	private ListView listView;
	private TextView emptyText;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_exchange_record);
		findViewById(R.id.lin_back).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		listView = (ListView) findViewById(R.id.exchange_record_list);
		emptyText = (TextView) findViewById(R.id.tv_exchange_record_empty);
		// The text view shows only while the list has no rows, so it also serves as the status for
		// failures and empty results.
		listView.setEmptyView(emptyText);
		loadRecords();
	}

	private void loadRecords() {
		String url = NetAddress.getExchangeList(new String[][] {
				{ "mac", DeviceInfo2.getMacAddress(this) },
				{ "imei", DeviceInfo2.getDeviceId(this) } });
		// Volley delivers both callbacks on the main thread, so they can touch the views directly.
		StringRequest request = new StringRequest(url, new Response.Listener<String>() {
			@Override
			public void onResponse(String response) {
				showRecords(response);
			}
		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				// A failure only sets the text; the list still has no adapter, so the empty view
				// shows this message.
				emptyText.setText("获取兑换记录失败");
			}
		});
		// The request goes onto the application's shared imageQueue.
		MainApplication.imageQueue.add(request);
	}

	/**
	 * 记录在 "data" 数组中，每条有 title、money、addtime；没有记录时显示 "errmsg" 或“暂无兑换记录”。
	 */
	private void showRecords(String response) {
		List<Map<String, String>> rows = new ArrayList<Map<String, String>>();
		String message = "暂无兑换记录";
		try {
			JSONObject json = new JSONObject(response);
			// errmsg replaces the default even when "data" also holds rows, but it is seen only if
			// the list ends up empty.
			if (json.has("errmsg")) {
				message = json.getString("errmsg");
			}
			JSONArray data = json.optJSONArray("data");
			// A missing or non-array "data" gives null here and so no rows.
			for (int i = 0; data != null && i < data.length(); i++) {
				JSONObject record = data.getJSONObject(i);
				Map<String, String> row = new HashMap<String, String>();
				row.put("title", record.optString("title"));
				// A money of 50 shows as "50金币"; a missing field gives an empty string, so only
				// "金币" shows.
				row.put("money", record.optString("money") + "金币");
				row.put("addtime", record.optString("addtime"));
				rows.add(row);
			}
		} catch (JSONException e) {
			// Rows parsed before the failure are still shown; only the status text changes.
			e.printStackTrace();
			message = "获取兑换记录失败";
		}
		emptyText.setText(message);
		// A new adapter replaces any earlier one, and the three keys map in order onto the title,
		// money and time views.
		listView.setAdapter(new SimpleAdapter(this, rows, R.layout.exchange_record_item,
				new String[] { "title", "money", "addtime" },
				new int[] { R.id.tv_record_title, R.id.tv_record_money, R.id.tv_record_time }));
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onPageStart("ExchangeRecordActivity");
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("ExchangeRecordActivity");
		MobclickAgent.onPause(this);
	}
}
