/*
 * The back click for MyotherPhoneassist, handled wholly by BackClickListener.
 */
package cn.lorvaria.phoneassist;

public class MyotherBackListener extends BackClickListener {
	public MyotherBackListener(MyotherPhoneassist activity) {
		super(activity);
	}
}
