package cn.lorvaria.phoneassist;

/**
 * A later answer of the list: handled as the first, added to the adapter.
 */
public class ClassicAdapterCallback extends ClassicDownloadCallback {
	public ClassicAdapterCallback(ClassicActivity activity) {
		super(activity);
	}
}
