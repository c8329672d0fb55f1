/*
 * Callback receiving an Intent and a Context; GDMiniServer invokes it once per request.
 */
package com.lorvaria.marketminiserver;

import android.content.Context;
import android.content.Intent;

public interface MyInferface {

	public void method(Intent data,Context ctx);

}
