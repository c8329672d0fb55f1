package cn.lorvaria.phoneassist;

import android.app.Activity;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import cn.lorvaria.download.ImageLoadUtils;
import cn.lorvaria.phoneassist.common.NetAddress;
import cn.lorvaria.phoneassist.gametools.ToastUtils2;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 新手卡详情: the gift card given by the "aid" extra, with its title, what is left in percent, the
 * operator, the time it can be used in, what it gives and how to use it. An "icon" extra is shown
 * at once, before the detail arrives.
 */
public class NoviciateCardDetailPage extends Activity {

	private int aid;
	private ImageView iconImage;
	private TextView titleText;
	private TextView proportionText;
	private ProgressBar proportionBar;
	private TextView operatText;
	private TextView timeText;
	private TextView rewardText;
	private TextView introText;
	private ProgressBar loadingBar;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.noviciate_card_detail);
		Bundle extras = getIntent().getExtras();
		aid = extras == null ? 0 : extras.getInt("aid");

		iconImage = (ImageView) findViewById(R.id.card_detail_icon);
		titleText = (TextView) findViewById(R.id.card_detail_title);
		proportionText = (TextView) findViewById(R.id.card_detail_proportion);
		proportionBar = (ProgressBar) findViewById(R.id.card_detail_proportion_bar);
		operatText = (TextView) findViewById(R.id.card_detail_operat);
		timeText = (TextView) findViewById(R.id.card_detail_time);
		rewardText = (TextView) findViewById(R.id.card_detail_reward);
		introText = (TextView) findViewById(R.id.card_detail_intro);
		loadingBar = (ProgressBar) findViewById(R.id.card_detail_loading);
		findViewById(R.id.card_detail_back).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		if (extras != null && extras.getString("icon") != null) {
			ImageLoadUtils.loadImage(iconImage, extras.getString("icon"), this);
		}
		loadDetail();
	}

	private void loadDetail() {
		String url = NetAddress.getNewFullUrl("m=apizhushou&a=view",
				new String[][] { { "aid", String.valueOf(aid) } });
		StringRequest request = new StringRequest(url, new Response.Listener<String>() {
			@Override
			public void onResponse(String response) {
				loadingBar.setVisibility(View.GONE);
				try {
					showCard(new JSONObject(response));
				} catch (JSONException e) {
					e.printStackTrace();
					ToastUtils2.showToast(NoviciateCardDetailPage.this, "加载失败，请检查网络状态");
				}
			}
		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				loadingBar.setVisibility(View.GONE);
				ToastUtils2.showToast(NoviciateCardDetailPage.this, "数据加载失败，请检查网络链接");
			}
		});
		MainApplication.requestQueue.add(request);
	}

	private void showCard(JSONObject json) throws JSONException {
		titleText.setText(json.getString("title"));
		// proportion is a percentage used as both the label and the bar's progress.
		int proportion = json.getInt("proportion");
		proportionText.setText(proportion + "%");
		proportionBar.setProgress(proportion);
		operatText.setText(json.optString("operat"));
		timeText.setText(json.getString("dateline") + " - " + json.getString("endline"));
		rewardText.setText(Html.fromHtml(json.getString("reward")));
		introText.setText(Html.fromHtml(json.getString("introduction")));
		ImageLoadUtils.loadImage(iconImage, json.getString("icon"), this);
	}
}
