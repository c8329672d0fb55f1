package cn.lorvaria.phoneassist.net;

/**
 * Hears the answer of a request that DownloadStarter made: its body, or that none came.
 */
public interface ResponseCallback {
	void handleServerResponse(String response);

	void noResponse();
}
