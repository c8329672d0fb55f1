package cn.lorvaria.phoneassist.common;

/**
 * Interface with no default methods, so implementors must provide all three callbacks.
 */
public interface DataTransferListener {
	/**
	 * 传输开始
	 * 
	 * @param file
	 */
	void onBegin(ShareFileEntity file);

	/**
	 * 传输进度
	 * 
	 * @param file
	 * @param haveTransferLength
	 * @param totalLength
	 *            总长度
	 */
	void onProgress(ShareFileEntity file, long haveTransferLength,
			long totalLength);

	/**
	 * 传输结束
	 * 
	 * @param file
	 */
	void onEnd(ShareFileEntity file);
}
