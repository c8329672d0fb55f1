/*
 * A Volley GET StringRequest for url whose answer and errors go to the given listeners.
 */
package cn.lorvaria.phoneassist;

import com.android.volley.Response;
import com.android.volley.toolbox.StringRequest;

class MainSearchRequest extends StringRequest {

	MainSearchRequest(MainPage page, String url, Response.Listener<String> listener, Response.ErrorListener errorListener) {
		super(url, listener, errorListener);
	}
}
