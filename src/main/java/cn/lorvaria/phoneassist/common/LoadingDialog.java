/*
 * A dialog with a single centred loading view whose text can be changed after construction. The
 * constructor inflates the layout, keeps its text view for setLoadText, and adjusts the window
 * attributes once.
 */
package cn.lorvaria.phoneassist.common;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import cn.lorvaria.phoneassist.R;

public class LoadingDialog extends Dialog {

	private Context mContext;
	private WindowManager.LayoutParams lp;
	private LayoutInflater inflater;
	private TextView loadtext;

	public LoadingDialog(Context context) {
		super(context, R.style.Dialog);
		this.mContext = context;
		inflater = (LayoutInflater) mContext
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View v = inflater.inflate(R.layout.loadingdialog, null);
		loadtext = (TextView) v.findViewById(R.id.loading_text);

		this.setContentView(v);
		lp = getWindow().getAttributes();
		lp.gravity = Gravity.CENTER;
		// dimAmount 0 leaves the screen behind undimmed, and alpha 1.0 keeps the dialog fully
		// opaque.
		lp.dimAmount = 0;
		lp.alpha = 1.0f;
		getWindow().setAttributes(lp);
	}

	public void setLoadText(String str) {
		// Works only because the constructor stored loadtext from the inflated view.
		loadtext.setText(str);
	}

}
