package cn.lorvaria.phoneassist.common;

import android.app.Activity;
import android.view.View;

import cn.lorvaria.phoneassist.R;

/**
 * to create the broken network layout
 * 
 */
public class BrokenNetView {

	/**
	 * to create the view
	 * @param context    the context
	 * @param brokenNet  call back
	 * @return   the broken net view
	 */
	public static View initBrokenNetView(Activity context,
			final IBrokenNet brokenNet) {
		// Inflated with a null parent, so the caller must attach the returned view, and the root's
		// XML layout params are not applied.
		View view = context.getLayoutInflater().inflate(
				R.layout.broken_network_view, null);
		view.findViewById(R.id.broken_net_refresh).setOnClickListener(
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						// brokenNet is used only here, when the refresh button is clicked, not
						// while the view is built.
						brokenNet.callBack();
					}
				});
		return view;
	}

	/**
	 * network call back
	 * 
	 */
	public interface IBrokenNet {
		/**
		 * Call the broken net 
		 */
		void callBack();
	}
}
