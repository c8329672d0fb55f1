package cn.lorvaria.phoneassist.net;

/**
 * Receives the body of a server answer, or hears that none came.
 */
public interface ResponseCallback {

	void handleServerResponse(String response);

	void noResponse();
}
