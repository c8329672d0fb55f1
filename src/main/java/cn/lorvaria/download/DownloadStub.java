/*
 * Empty class, used as the listener type in DownloadObservable's add and remove methods.
 */
package cn.lorvaria.download;

public class DownloadStub {

	
}
