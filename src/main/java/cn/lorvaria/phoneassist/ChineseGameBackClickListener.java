package cn.lorvaria.phoneassist;

import android.view.View;

public class ChineseGameBackClickListener implements View.OnClickListener {
	private final ChineseGame game;

	public ChineseGameBackClickListener(ChineseGame game) {
		this.game = game;
	}

	@Override
	public void onClick(View v) {
		game.finish();
	}
}
