package cn.lorvaria.phoneassist.net;

/**
 * What a screen does when a download it asked for is to start; registered with
 * DownloadStarter.registerCallback.
 */
public abstract class DownloadStartCallbackTemplate {

	public abstract void download();
}
