package cn.lorvaria.phoneassist.network;

/**
 * Result of a network call: backcall with the parsed data, errorBackcall with what went wrong.
 */
public interface DataCallback {

	void backcall(Object data);

	void errorBackcall(Object data);
}
