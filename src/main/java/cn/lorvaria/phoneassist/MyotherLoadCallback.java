package cn.lorvaria.phoneassist;

import cn.lorvaria.phoneassist.net.ResponseRelay;

/**
 * The album fetched without Volley: handled like the Volley answer.
 */
public class MyotherLoadCallback extends ResponseRelay {
	public MyotherLoadCallback(MyotherPhoneassist activity) {
		super(activity, new MyotherResponseListener(activity), new MyotherErrorListener(activity));
	}
}
