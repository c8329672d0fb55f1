/*
 * Abstract Observable base: subclasses supply add and remove for DownloadStub listeners;
 * notifyUpdate does nothing.
 */
package cn.lorvaria.download;

import java.util.Observable;

/**
 * 可被观察的下载监听基类
 *
 */
public abstract class DownloadObservable extends Observable{
	
	public abstract void addListener(DownloadStub stub);
	
	public abstract void removeListener(DownloadStub stub);
	
	public void notifyUpdate(){
	}
}
