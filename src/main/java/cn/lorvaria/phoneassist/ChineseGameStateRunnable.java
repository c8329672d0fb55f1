package cn.lorvaria.phoneassist;

/**
 * Copies the download states onto the shown list (off the UI thread).
 */
public class ChineseGameStateRunnable implements Runnable {
	private final ChineseGame game;

	public ChineseGameStateRunnable(ChineseGame game) {
		this.game = game;
	}

	@Override
	public void run() {
		ChineseGame.syncMissionStates(game, game.gameList, ChineseGame.adapter);
	}
}
