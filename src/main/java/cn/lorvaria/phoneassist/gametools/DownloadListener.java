/*
 * Callback contract for a download: progress, stop, completion, cancellation, start by URL, and
 * errors with a state flag.
 */
package cn.lorvaria.phoneassist.gametools;

public interface DownloadListener {
	public void onDownloading(Object obj);
	public void onStop(Object obj);
	public void onDone(Object obj);
	public void onCancel(Object obj);
	public void starDownload(String url);
	public void onError(Object obj,boolean state);
}
