package cn.lorvaria.phoneassist;

/**
 * A later answer of the list: handled as the first, added to the adapter.
 */
public class GameInstallCallback extends GameStateCallback {
	public GameInstallCallback(NewGameActivity activity) {
		super(activity);
	}
}
