package cn.lorvaria.phoneassist;

import android.content.Intent;
import android.view.View;

/**
 * The manage button opens the download manager.
 */
public class ChineseGameManageClickListener implements View.OnClickListener {
	private final ChineseGame game;

	public ChineseGameManageClickListener(ChineseGame game) {
		this.game = game;
	}

	@Override
	public void onClick(View v) {
		game.startActivity(new Intent(game, DownloadManagerActivity.class));
	}
}
