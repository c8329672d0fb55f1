package cn.lorvaria.phoneassist;

/**
 * The list asked for again at its end: handled as the first answer.
 */
public class NecessaryStateCallback extends NecessaryLoadCallback {
	public NecessaryStateCallback(NecessaryGameActivity activity) {
		super(activity);
	}
}
