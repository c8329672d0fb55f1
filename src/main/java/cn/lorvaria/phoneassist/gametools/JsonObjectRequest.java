/*
 * Volley request that sends an optional JSON object as the body. The reply goes to the success
 * listener as a JSONObject, or to the error listener as a ParseError when the bytes are not valid
 * JSON.
 */
package cn.lorvaria.phoneassist.gametools;

import android.util.Log;

import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;
import com.android.volley.toolbox.JsonRequest;

import java.io.UnsupportedEncodingException;

import org.json.JSONException;
import org.json.JSONObject;

public class JsonObjectRequest extends JsonRequest<JSONObject> {

	/**
	 * json请求
	 * @param method 请求方式
	 * @param url 链接的url
	 * @param jsonRequest 请求体，为空时不带请求体
	 * @param listener 成功回调
	 * @param errorListener 失败回调
	 */
    public JsonObjectRequest(int method, String url, JSONObject jsonRequest,
                             Response.Listener<JSONObject> listener, Response.ErrorListener errorListener) {
        // A null object yields a null body string, so the request carries no body.
        super(method, url, (jsonRequest == null) ? null : jsonRequest.toString(), listener,
                errorListener);
    }
	/**
	 * json请求
	 * 
	 * @param url
	 *            String：链接的url
	 * @param jsonRequest
	 *            JSONObject ：有值的jsonREQUEST则加载POST， 否则则是GET
	 * @param listener
	 *            成功回调
	 * @param errorListener
	 *            失败回调
	 */
    public JsonObjectRequest(String url, JSONObject jsonRequest,
                             Response.Listener<JSONObject> listener, Response.ErrorListener errorListener) {
        // No body means GET and any body means POST; the four-argument constructor then serializes
        // the body.
        this(jsonRequest == null ? Method.GET : Method.POST, url, jsonRequest,
                listener, errorListener);
    }
	/**
	 * 将byte[]网络响应转化为对应的json
	 */
	@Override
	protected Response<JSONObject> parseNetworkResponse(NetworkResponse response) {
		try {
			// The body is decoded as UTF-8 whatever charset the response headers declare.
			String jsonString = new String(response.data, "UTF-8");
			Log.i("time",jsonString);
			// parseCacheHeaders turns the response headers into Volley's cache entry for this
			// reply.
			return Response.success(new JSONObject(jsonString),
					HttpHeaderParser.parseCacheHeaders(response));
		} catch (UnsupportedEncodingException e) {
			return Response.error(new ParseError(e));
		} catch (JSONException je) {
			return Response.error(new ParseError(je));
		}
	}

}
