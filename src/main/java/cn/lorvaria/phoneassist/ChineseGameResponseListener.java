package cn.lorvaria.phoneassist;

import android.view.View;

import cn.lorvaria.phoneassist.adapter.AppListAdapter;
import cn.lorvaria.phoneassist.common.AppListItemData;
import cn.lorvaria.phoneassist.common.NetAddress;

import com.android.volley.Response;

import java.util.List;

import org.json.JSONObject;

/**
 * A page of the list arrived: the first page makes the adapter, later ones are added to it. An
 * empty page is the end of the list.
 */
public class ChineseGameResponseListener implements Response.Listener<String> {
	private final ChineseGame game;

	public ChineseGameResponseListener(ChineseGame game) {
		this.game = game;
	}

	@Override
	public void onResponse(String response) {
		List<AppListItemData> page;
		try {
			page = NetAddress.getAppList(new JSONObject(response), game);
		} catch (Exception e) {
			new ChineseGameErrorListener(game).onErrorResponse(null);
			return;
		}
		game.progressBar.setVisibility(View.GONE);
		if (page.isEmpty()) {
			game.hasMore = false;
		} else if (game.gameList == null || ChineseGame.adapter == null) {
			game.gameList = page;
			ChineseGame.adapter = new AppListAdapter(game, game.gameList, ChineseGame.listView);
			ChineseGame.listView.setAdapter(ChineseGame.adapter);
			ChineseGame.listView.setVisibility(View.VISIBLE);
			game.pageNumber++;
		} else {
			game.gameList.addAll(page);
			ChineseGame.adapter.notifyDataSetChanged();
			game.pageNumber++;
		}
		game.canLoadMore = true;
	}
}
