/*
 * Opens HTTP GET streams, downloads bitmaps and posts multipart uploads, first asking
 * getNetworkMode whether the active mobile connection uses a carrier WAP APN. When it does and the
 * system reports a default proxy host and port, the request goes through that HTTP proxy;
 * otherwise it connects directly. getNetworkMode reads the connectivity service, the preferred-APN
 * content provider and the network's extra info, and falls back to MODE_DIRECT whenever none of
 * its checks match or something throws. The fetch methods differ in retries and timeouts:
 * openStream retries after I/O errors for up to ten attempts, while openStreamSingle and
 * openStreamFast try once, and callers must close any stream they get back.
 */
package cn.lorvaria.phoneassist.gametools;

import android.annotation.SuppressLint;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Proxy;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.URL;
import java.util.List;
import java.util.UUID;

public class HttpUtils {

	/**
	 * APN names matched by getNetworkMode: the first three are compared with the lowercased
	 * network extra info to select MODE_MOBILE_WAP, and CTWAP_APN is a prefix tested against the
	 * preferred APN's user column to select MODE_CTWAP.
	 */
	public final static String CMWAP_APN = "cmwap";// 中国移动
	public final static String GWAP3_APN = "3gwap";// 中国联通
	public final static String UNIWAP_APN = "uniwap";// 中国联通

	public final static String CTWAP_APN = "ctwap";// 电信

	/**
	 * Connection modes returned by getNetworkMode, which produces only MODE_MOBILE_WAP, MODE_CTWAP
	 * and MODE_DIRECT; every caller treats the two WAP modes alike by routing through the default
	 * proxy.
	 */
	public static final int MODE_NONE = 0;
	public static final int MODE_MOBILE_WAP = 4;
	public static final int MODE_CTWAP = 5;
	public static final int MODE_DIRECT = 6;

	/**
	 * Preferred APN row of the telephony provider, queried by getNetworkMode for its user and
	 * proxy columns; any exception from that query makes the mode fall back to MODE_DIRECT.
	 */
	public static Uri PREFERRED_APN_URI = Uri.parse("content://telephony/carriers/preferapn");

	/**
	 * Number of attempts openStream makes before giving up with null.
	 */
	private final static int MAX_RETRY_COUNT = 10;

	/**
	 * 打开 HTTP 数据流。请注意最后要关闭。根据当前网络设置（代理或直连）自动选择网络连接方式。
	 *
	 * @param urlString HTTP 地址
	 * @return 数据流。请注意在确保不使用时关闭。
	 */
	@SuppressLint("DefaultLocale")
	public static InputStream openStream(String urlString, Context context) {

		HttpURLConnection urlConnection;
		InputStream inputStream = null;
		boolean isRedo = true;// 如果连接异常，继续尝试连接直到10次达上限
		int retryCount = 0;

		while (isRedo) {
			// Checked before each attempt, and the count rises at the end of every pass, so the
			// loop makes at most ten attempts; only an IOException leads to another pass.
			if (retryCount == MAX_RETRY_COUNT) // 如果10次访问均失败
				return null;

			try {
				URL requestURL = new URL(urlString);

				// getNetworkMode may run twice in this condition, each time querying the
				// connectivity service and possibly the APN provider.
				if (getNetworkMode(context) == MODE_MOBILE_WAP
						|| getNetworkMode(context) == MODE_CTWAP) { // 如果是wap网络

					// 将proxy设置为运营商给出的代理设置，连接主机设置为代理，目的地址在请求头
					String proxyHost = Proxy.getDefaultHost();
					int proxyPort = Proxy.getDefaultPort();
					// Proxy.getDefaultPort returns -1 when no proxy is configured, and in that
					// case the WAP branch connects without a proxy.
					if (proxyHost != null && proxyPort != -1) {
						InetSocketAddress socketAddress = new InetSocketAddress(
								proxyHost, proxyPort);

						// 这里通过 openConnection(proxy) 传递代理设置
						java.net.Proxy proxy = new java.net.Proxy(java.net.Proxy.Type.HTTP, socketAddress);

						urlConnection = (HttpURLConnection) requestURL.openConnection(proxy);
					} else {
						urlConnection = (HttpURLConnection) requestURL.openConnection();
					}
				} else { // 如果是非wap网络，直接连接，无需设置代理
					urlConnection = (HttpURLConnection) requestURL.openConnection();
					urlConnection.setConnectTimeout(10000);
					urlConnection.setReadTimeout(10000);
					urlConnection.setRequestMethod("GET");
					// The direct path returns from inside the loop: a 200 gives the body stream
					// and any other status gives null at once, so on this path only an IOException
					// triggers a retry.
					if (urlConnection.getResponseCode() == HttpURLConnection.HTTP_OK) {
						return urlConnection.getInputStream();
					}
					return null;
				}

				urlConnection.setConnectTimeout(10000);
				urlConnection.setReadTimeout(10000);
				urlConnection.setRequestMethod("GET");// 设置http请求方法

				// A non-200 status leaves inputStream null, yet isRedo is still cleared below, so
				// the method returns null without retrying.
				if (urlConnection.getResponseCode() == HttpURLConnection.HTTP_OK) {
					inputStream = urlConnection.getInputStream();
				}
				// 已收到响应，不再重试
				isRedo = false;

			} catch (IOException e) {
				Log.i("String", e.toString());
				e.printStackTrace();
			}

			retryCount++;
		}

		return inputStream;
	}

	/**
	 * Makes one GET attempt with the same proxy choice as openStream and no retry; it returns the
	 * body stream, or null after an IOException or a non-200 direct response.
	 */
	public static InputStream openStreamSingle(String urlString, Context context) {

		HttpURLConnection urlConnection;
		InputStream inputStream = null;

		try {
			URL requestURL = new URL(urlString);

			if (getNetworkMode(context) == MODE_MOBILE_WAP
					|| getNetworkMode(context) == MODE_CTWAP) { // 如果是wap网络

				// 将proxy设置为运营商给出的代理设置，连接主机设置为代理，目的地址在请求头
				String proxyHost = Proxy.getDefaultHost();
				int proxyPort = Proxy.getDefaultPort();
				if (proxyHost != null && proxyPort != -1) {
					InetSocketAddress socketAddress = new InetSocketAddress(
							proxyHost, proxyPort);

					// 这里通过 openConnection(proxy) 传递代理设置
					java.net.Proxy proxy = new java.net.Proxy(java.net.Proxy.Type.HTTP, socketAddress);

					urlConnection = (HttpURLConnection) requestURL.openConnection(proxy);
				} else {
					urlConnection = (HttpURLConnection) requestURL.openConnection();
				}

				// The WAP path reads the body without checking the status; HttpURLConnection
				// reports error statuses by throwing from getInputStream, and the catch turns that
				// into null.
				urlConnection.connect();
				inputStream = urlConnection.getInputStream();

			} else { // 如果是非wap网络，直接连接，无需设置代理
				urlConnection = (HttpURLConnection) requestURL.openConnection();

				// 添加超时时间限制
				urlConnection.setReadTimeout(50000);

				urlConnection.setRequestMethod("GET");// 设置http请求方法

				if (urlConnection.getResponseCode() == HttpURLConnection.HTTP_OK) {
					inputStream = urlConnection.getInputStream();
				}
			}

		} catch (IOException e) {
			e.printStackTrace();
		}

		return inputStream;
	}

	/**
	 * Classifies the active network. MODE_CTWAP wins over MODE_MOBILE_WAP because the APN user
	 * check runs first, and every other case, including no network, Wi-Fi or an exception, yields
	 * MODE_DIRECT.
	 */
	public static int getNetworkMode(Context context) {
		int netMode;
		try {
			ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
			NetworkInfo netWorkInfo = manager.getActiveNetworkInfo();

			// 1. 如果没有网络，返回MODE_DIRECT
			if ((netWorkInfo == null) || (!netWorkInfo.isAvailable())) {
				Log.i("", "=====================>无网络");
				netMode = MODE_DIRECT;

				// 2. 如果是WIFI，视为直连
			} else if (netWorkInfo.getType() == ConnectivityManager.TYPE_WIFI) {
				Log.i("", "=====================>wifi网络");
				netMode = MODE_DIRECT;

				// 3. 如果是手机网络
			} else if (netWorkInfo.getType() == ConnectivityManager.TYPE_MOBILE) {
				// Consulted only for mobile networks; a null cursor skips straight to the
				// extra-info check.
				Cursor c = context.getContentResolver().query(PREFERRED_APN_URI, null, null, null, null);

				if (c != null) {
					try {
						// On an empty cursor moveToFirst returns false and the following getString
						// throws; the finally still closes the cursor and the outer catch returns
						// MODE_DIRECT.
						c.moveToFirst(); // 从第一条记录中查

						String username = c.getString(c.getColumnIndex("user"));
						if (!TextUtils.isEmpty(username)) {
							Log.i("", "=====================>代理：" + c.getString(c.getColumnIndex("proxy")));

							// This is a prefix match, so any user value beginning with ctwap
							// counts; returning here still runs the finally that closes the
							// cursor.
							if (username.startsWith(CTWAP_APN)) {
								Log.i("", "=====================>电信wap网络");
								netMode = MODE_CTWAP;
								return netMode;
							}
						}
					} finally {
						c.close();
					}
				}

				// The extra info is compared as the APN name after lowercasing, so CMWAP and cmwap
				// both match; a null value or any other name falls through to MODE_DIRECT.
				String apnName = netWorkInfo.getExtraInfo();
				Log.i("", "netMode ================== " + apnName);
				if (apnName != null) {
					apnName = apnName.toLowerCase();

					if (apnName.equals(CMWAP_APN) || apnName.equals(GWAP3_APN) || apnName.equals(UNIWAP_APN)) {
						netMode = MODE_MOBILE_WAP; // 移动、联通wap用同一种方法读取
						Log.i("", "=====================>移动联通wap网络");
						return netMode;
					}
				}

				netMode = MODE_DIRECT;

				// 4. 网络种类为WIFI、手机网络外的其他网络
			} else {
				netMode = MODE_DIRECT;
			}

			return netMode;
		} catch (Exception e) {
			e.printStackTrace();
			return MODE_DIRECT;
		}
	}

	/**
	 * True when an active network exists and is connected or connecting; a missing service or any
	 * other exception yields false.
	 */
	public static boolean isNetworkAvailable(Context context) {
		try {
			ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
			NetworkInfo info = manager.getActiveNetworkInfo();
			return info != null && info.isConnectedOrConnecting();
		} catch (Exception e) {
			return false;
		}
	}

	/**
	 * Generated once when the class loads and shared by every upload in the process; the
	 * Content-Type header and all part separators must use this same value.
	 */
	private static final String BOUNDARY = UUID.randomUUID().toString();

	/**
	 * 上传文件到服务器
	 * @param urlString 地址
	 * @param formLists 请求参数
	 * @param fileLists 上传的文件集合，每个元素代表含义：表单属性名字、文件名字、文件类型、文件源路劲
	 * @return 上传成功的输出信息
	 */
	public static byte[] uploadMultipartForm(String urlString, List<String[]> formLists, List<String[]> fileLists, Context context) throws Exception {
		// Each formLists entry is read as {name, value} and each fileLists entry as {field name,
		// file name, content type, path}; shorter arrays throw inside the try, and every failure
		// here is caught and printed, so callers get null rather than an exception.
		byte[] data = null;
		ByteArrayOutputStream baos = null;
		InputStream is = null;
		HttpURLConnection conn = null;
		OutputStream os = null;

		try {
			URL url = new URL(urlString);

			if (getNetworkMode(context) == MODE_MOBILE_WAP
					|| getNetworkMode(context) == MODE_CTWAP) { // 如果是wap网络

				String proxyHost = Proxy.getDefaultHost();
				int proxyPort = Proxy.getDefaultPort();
				if (proxyHost != null && proxyPort != -1) {
					InetSocketAddress socketAddress = new InetSocketAddress(proxyHost, proxyPort);

					//这里通过 openConnection(proxy) 传递代理设置
					java.net.Proxy proxy = new java.net.Proxy(java.net.Proxy.Type.HTTP, socketAddress);

					conn = (HttpURLConnection) url.openConnection(proxy);
				} else {
					conn = (HttpURLConnection) url.openConnection();
				}
			} else {
				conn = (HttpURLConnection) url.openConnection();
			}

			conn.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + BOUNDARY);
			conn.setRequestProperty("Charsert", "UTF-8");
			conn.setDoOutput(true);
			conn.setDoInput(true);
			conn.setUseCaches(false);
			conn.setRequestMethod("POST");
			// With doOutput set, getOutputStream opens the request, so all request properties and
			// the method have to be set before this line.
			os = conn.getOutputStream();

			String boundary = BOUNDARY;
			StringBuffer sb = new StringBuffer();
			//分隔线   --boundary[回车][换行]
			sb.append("\r\n");
			final String endBoundary = "\r\n--" + boundary + "--\r\n";

			// Every field part ends with its own boundary line, so the next part starts right
			// after it. For one field a=1 and boundary B, the write below sends --B, CRLF,
			// Content-Disposition: form-data; name="a", a blank line, 1, CRLF, then --B and CRLF.
			if (formLists != null) {
				for (String[] fields : formLists) {
					final String name = fields[0];
					final String value = fields[1];

					sb.append("Content-Disposition: form-data; name=\"").append(name).append("\"").append("\r\n")
							.append("\r\n").append(value).append("\r\n").append("--").append(boundary).append("\r\n");
				}
			}
			os.write(("--" + boundary + sb.toString()).getBytes("utf-8"));//分隔线

			sb = new StringBuffer();
			if (fileLists != null) {
				String fileType;
				String fileName;
				String fileKey;
				String filePath;
				DataInputStream inFile;
				byte[] buffer;
				int bytes;
				File file;
				final int size = fileLists.size();
				for (int i = 0; i < size; i++) {
					final String[] fields = fileLists.get(i);
					// Cleared for each file because the part header is rebuilt every time.
					sb.setLength(0);
					fileKey = fields[0];
					fileName = fields[1];
					fileType = fields[2];
					filePath = fields[3];

					sb.append("Content-Disposition: form-data; name=\"").append(fileKey)
							.append("\"; filename=\"").append(fileName).append("\"").append("\r\n")
							.append("Content-Type: ").append(fileType).append("\r\n").append("\r\n");

					// The part header goes out first, then the raw file bytes are copied in 5 KB
					// chunks with no text encoding.
					os.write(sb.toString().getBytes("utf-8"));
					file = new File(filePath);
					// A missing file throws FileNotFoundException here, which the outer handler
					// catches, so the whole upload returns null.
					inFile = new DataInputStream(new FileInputStream(file));
					buffer = new byte[1024 * 5];

					try {
						while ((bytes = inFile.read(buffer)) != -1) {
							os.write(buffer, 0, bytes);
						}
					} finally {
						inFile.close();
					}
					// Separators go only between files and the last file is followed by the
					// closing boundary, so two files produce exactly one middle separator.
					if (i < size - 1) {
						os.write(("\r\n--" + boundary + "\r\n").getBytes("utf-8"));//文件之间写入分隔线
					}
				}
			}

			os.write(endBoundary.getBytes("utf-8"));//分隔线

			// The request body must be finished before the response is read; an error status then
			// throws from getInputStream and also ends in null.
			os.close();
			// getInputStream 会隐式建立连接
			is = conn.getInputStream();
			baos = new ByteArrayOutputStream();
			int ch;
			// Reads one byte at a time into memory, so the whole response is held in the returned
			// array.
			while ((ch = is.read()) != -1) {
				baos.write(ch);
			}
			data = baos.toByteArray();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			try {
				if(baos != null) baos.close();
				if(is != null) is.close();
				if(os != null) os.close();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return data;
	}

	/**
	 * 下载图片
	 *
	 * @param context   上下文
	 * @param urlString 图片地址
	 * @return bitmap对象
	 */
	public static Bitmap downloadBitmap(String urlString, Context context) {
		// Returns the decoded image, or null on an IOException; decodeStream itself returns null
		// for data it cannot decode.
		HttpURLConnection urlConnection;

		try {
			URL requestURL = new URL(urlString);

			if (getNetworkMode(context) == MODE_MOBILE_WAP
					|| getNetworkMode(context) == MODE_CTWAP) { // 如果是wap网络

				// 将proxy设置为运营商给出的代理设置，连接主机设置为代理，目的地址在请求头
				String proxyHost = Proxy.getDefaultHost();
				int proxyPort = Proxy.getDefaultPort();
				if (proxyHost != null && proxyPort != -1) {
					InetSocketAddress socketAddress = new InetSocketAddress(proxyHost, proxyPort);

					// 这里通过 openConnection(proxy) 传递代理设置
					java.net.Proxy proxy = new java.net.Proxy(java.net.Proxy.Type.HTTP, socketAddress);

					urlConnection = (HttpURLConnection) requestURL.openConnection(proxy);
				} else {
					urlConnection = (HttpURLConnection) requestURL.openConnection();
				}
			} else {
				urlConnection = (HttpURLConnection) requestURL.openConnection();
				// Before API 18 the request asks the server to close the connection after the
				// response instead of keeping it alive.
				if (Build.VERSION.SDK != null
						&& Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR2)// < API Level18(Android 4.3)
					urlConnection.setRequestProperty("Connection", "close");

				// 添加超时时间限制
				urlConnection.setReadTimeout(50000);

				urlConnection.setRequestMethod("GET");// 设置http请求方法

				// A non-200 direct response skips this return and continues to the shared read
				// below on the same connection.
				if (urlConnection.getResponseCode() == HttpURLConnection.HTTP_OK) {
					InputStream in = urlConnection.getInputStream();
					Bitmap bmp = BitmapFactory.decodeStream(in);
					in.close();
					return bmp;
				}
			}

			// For the WAP path this connects and reads without a status check; an error status
			// throws from getInputStream and lands in the catch.
			urlConnection.connect();
			InputStream inputStream = urlConnection.getInputStream();
			Bitmap bitmap = BitmapFactory.decodeStream(inputStream);
			inputStream.close();
			return bitmap;

		} catch (IOException e) {
			e.printStackTrace();
			return null;
		}
	}


	/**
	 * Single-attempt variant with short timeouts: the count reaches 1 after the first pass, so the
	 * body runs once, and only a 200 response yields a stream; any other outcome returns null.
	 */
	@SuppressLint("DefaultLocale")
	public static InputStream openStreamFast(String urlString, Context context) {

		HttpURLConnection urlConnection;
		InputStream inputStream = null;
		boolean isRedo = true;// 只尝试连接1次
		int retryCount = 0;

		while (isRedo) {
			if (retryCount == 1) // 如果1次访问均失败
				return null;

			try {
				URL requestURL = new URL(urlString);

				if (getNetworkMode(context) == MODE_MOBILE_WAP
						|| getNetworkMode(context) == MODE_CTWAP) { // 如果是wap网络

					// 将proxy设置为运营商给出的代理设置，连接主机设置为代理，目的地址在请求头
					String proxyHost = Proxy.getDefaultHost();
					int proxyPort = Proxy.getDefaultPort();
					if (proxyHost != null && proxyPort != -1) {
						InetSocketAddress socketAddress = new InetSocketAddress(
								proxyHost, proxyPort);

						// 这里通过 openConnection(proxy) 传递代理设置
						java.net.Proxy proxy = new java.net.Proxy(java.net.Proxy.Type.HTTP, socketAddress);

						urlConnection = (HttpURLConnection) requestURL.openConnection(proxy);

						/**
						 * 设置连接超时时间，如果不设置，默认为0，永不超时
						 */
						urlConnection.setConnectTimeout(1 * 1000);
						urlConnection.setReadTimeout(1 * 1000);

					} else {
						urlConnection = (HttpURLConnection) requestURL.openConnection();

						/**
						 * 设置连接超时时间，如果不设置，默认为0，永不超时
						 */
						urlConnection.setConnectTimeout(1 * 1000);
						urlConnection.setReadTimeout(1 * 1000);
					}
				} else { // 如果是非wap网络，直接连接，无需设置代理
					urlConnection = (HttpURLConnection) requestURL.openConnection();

					/**
					 * 设置连接超时时间，如果不设置，默认为0，永不超时
					 */
					urlConnection.setConnectTimeout(1 * 1000);
					urlConnection.setReadTimeout(1 * 1000);
					urlConnection.setRequestMethod("GET");
					if (urlConnection.getResponseCode() == HttpURLConnection.HTTP_OK) {
						return urlConnection.getInputStream();
					}
				}

				// These 100 ms values replace the one-second ones set above, so the WAP request
				// runs with 100 ms connect and read timeouts; a non-200 direct response also
				// reaches this point on its already-answered connection.
				urlConnection.setConnectTimeout(100);
				urlConnection.setReadTimeout(100);

				urlConnection.setRequestMethod("GET");// 设置http请求方法

				if (urlConnection.getResponseCode() == HttpURLConnection.HTTP_OK) {
					inputStream = urlConnection.getInputStream();
					isRedo = false;
				}

			} catch (IOException e) {
				// The flag stays set, but the count check at the next pass returns null, so
				// failures are not retried.
				isRedo = true;
			}

			retryCount++;
		}

		return inputStream;
	}
}
