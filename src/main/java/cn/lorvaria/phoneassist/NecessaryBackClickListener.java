/*
 * The back click for NecessaryGameActivity, handled wholly by BackClickListener.
 */
package cn.lorvaria.phoneassist;

public class NecessaryBackClickListener extends BackClickListener {
	public NecessaryBackClickListener(NecessaryGameActivity activity) {
		super(activity);
	}
}
