/*
 * Loads images from the network into ImageViews. downloadDrawable is a blocking fetch that callers
 * must run off the UI thread. Each load method starts a plain Thread that downloads a Bitmap and
 * posts it to a Handler created on the calling thread, which then sets the image or shows a toast.
 * The user-face methods round the bitmap and save it by file name in the app's private files
 * folder. loadRoundedUserFace checks that folder first, so a face saved earlier needs no network.
 */
package cn.lorvaria.phoneassist.imagetools;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;
import android.widget.ImageView;
import android.widget.Toast;

import cn.lorvaria.phoneassist.R;
import cn.lorvaria.phoneassist.common.FileUtils;
import cn.lorvaria.phoneassist.common.ImageUtils;
import cn.lorvaria.phoneassist.common.StringUtils;
import cn.lorvaria.phoneassist.gametools.HttpUtils;
import cn.lorvaria.phoneassist.gametools.LogUtil;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;

public class ImageViewLoader {

	/**
	 * Blocks on network I/O, so it must run off the main thread. Any failure to open the URL is
	 * logged and gives null.
	 */
	public static Drawable downloadDrawable(String url) {
		InputStream content;
		try {
			// URL.getContent returns an Object. The cast expects a stream, and a
			// ClassCastException falls into the generic catch below.
			content = (InputStream) new URL(url).getContent();
		} catch (MalformedURLException e) {
			LogUtil.logException(e);
			return null;
		} catch (IOException e) {
			LogUtil.logException(e);
			return null;
		} catch (Exception e) {
			LogUtil.logException(e);
			return null;
		}
		try {
			// A decoding failure gives null, and the stream is closed in either case.
			return Drawable.createFromStream(content, "src");
		} finally {
			if (content != null) {
				try {
					content.close();
				} catch (IOException e) {
					LogUtil.logException(e);
				}
			}
		}
	}
	
	public static void loadRoundedUserFace(ImageView imageView, String url) {
		// Uses the user-face message as the default failure text.
		loadRoundedUserFace(imageView, url, imageView.getContext().getString(R.string.msg_load_userface_fail));
	}
	public static void loadUserFace(ImageView imageView, String url) {
		loadUserFace(imageView, url, imageView.getContext().getString(R.string.msg_load_userface_fail));
	}
	
	/**
	 * 通过图片路径加载用户头像图片
	 * 
	 * @param imageView
	 *            图片显示容器
	 * @param url
	 *            图片路径
	 */
	public static void loadRoundedUserFace(final ImageView imageView,
			final String url, String fail) {
		// Empty URLs and URLs ending in "portrait.gif" show the bundled default avatar and skip
		// any download.
		if (StringUtils.isEmpty(url)|| (url.endsWith("portrait.gif"))) {
			imageView.setImageBitmap(BitmapFactory.decodeResource(imageView.getResources(),
					R.drawable.default_person));
		}else {
			final String fileName = FileUtils.getFileName(url);
			String myFile = imageView.getContext().getFilesDir() + File.separator + fileName;
			// Reuses a copy saved by an earlier download: it is decoded, rounded with radius 180
			// and shown, and no thread starts.
			if (new File(myFile).exists()) {
				Bitmap bitmap = ImageUtils.getBitmap(imageView.getContext(), fileName); 
				imageView.setImageBitmap(ImageUtils.getRoundedCornerBitmap(bitmap,
						180f));
				return;
			}
			String msgFail = imageView.getContext().getString(
					R.string.msg_load_image_fail);
			// A non-empty fail text replaces the generic image-failure message.
			if (!StringUtils.isEmpty(fail)) {
				msgFail = fail;
			}
			final String msgfail = msgFail;
			// Handler() binds to the looper of the calling thread. This method must therefore be
			// called from a thread with a looper, normally the UI thread, and the view updates
			// then run there.
			final Handler handler = new Handler() {
				public void handleMessage(Message message) {
					if (message.what == 1 && message.obj != null) {
						imageView.setImageBitmap(ImageUtils.getRoundedCornerBitmap(
								(Bitmap) message.obj, 180f));
						try {
				        	// Saving under the same file name lets the local-copy check above
				        	// succeed next time.
				        	ImageUtils.saveImage(imageView.getContext(), fileName, (Bitmap) message.obj);
				        } catch (IOException ex) {
				            ex.printStackTrace();
				        }
					} else {
						// Reached both on an exception and when the download returned null with
						// what = 1.
						showToast(imageView.getContext(), msgfail);
					}
				}
			};
			// 处理网络连接
			Thread thread = new Thread() {
				public void run() {
					Message message = new Message();
					try {
						Bitmap bitmap = HttpUtils.downloadBitmap(url,
								imageView.getContext());
						message.what = 1;
						message.obj = bitmap;
					} catch (Exception e) {
						e.printStackTrace();
						// what = -1 marks failure. The handler ignores obj on this path and only
						// shows the toast.
						message.what = -1;
						message.obj = e;
					}
					handler.sendMessage(message);
				}
			};
			thread.start();
		}
		
	}

	public static void loadUserFace(final ImageView imageView,
			final String url, String fail) {	
		// Unlike loadRoundedUserFace, this never looks for a saved copy and always downloads,
		// though it still rounds and saves the result.
		if (StringUtils.isEmpty(url) || (url.endsWith("portrait.gif"))) {
			imageView.setImageBitmap(BitmapFactory.decodeResource(imageView.getResources(),
					R.drawable.default_person));
		}else {
			final String fileName = FileUtils.getFileName(url);

			String msgFail = imageView.getContext().getString(
					R.string.msg_load_image_fail);
			if (!StringUtils.isEmpty(fail)) {
				msgFail = fail;
			}
			final String msgfail = msgFail;
			final Handler handler = new Handler() {
				public void handleMessage(Message message) {
					if (message.what == 1 && message.obj != null) {
						imageView.setImageBitmap(ImageUtils.getRoundedCornerBitmap(
								(Bitmap) message.obj, 180f));
						try {
				        	ImageUtils.saveImage(imageView.getContext(), fileName, (Bitmap) message.obj);
				        } catch (IOException e) {
				            e.printStackTrace();
				        }
					} else {
						showToast(imageView.getContext(), msgfail);
					}
				}
			};
			// 处理网络连接
			Thread thread = new Thread() {
				public void run() {
					Message message = new Message();
					try {
						Bitmap bitmap = HttpUtils.downloadBitmap(url,
								imageView.getContext());
						message.what = 1;
						message.obj = bitmap;
					} catch (Exception e) {
						e.printStackTrace();
						message.what = -1;
						message.obj = e;
					}
					handler.sendMessage(message);
				}
			};
			thread.start();
		}
		
	}

	/**
	 * 加载广告图片
	 * 
	 * @param imageView
	 * @param url
	 */
	public static void loadAdvert(ImageView imageView, String url) {
		// Uses the advert message as the default failure text.
		loadAdvert(imageView, url,
				imageView.getContext().getString(R.string.msg_load_adverment));
	}

	public static void loadAdvert(final ImageView imageView,
			final String url, String fail) {
		String msgFail = imageView.getContext().getString(
				R.string.msg_load_image_fail);
		if (!StringUtils.isEmpty(fail)) {
			msgFail = fail;
		}
		final String msgfail = msgFail;
		final Handler handler = new Handler() {
			public void handleMessage(Message message) {
				if (message.what == 1 && message.obj != null) {
					// Shown exactly as downloaded, with no rounding and no local save.
					imageView.setImageBitmap((Bitmap) message.obj);
				} else {
					showToast(imageView.getContext(), msgfail);
				}
			}
		};
		// 处理网络连接
		Thread thread = new Thread() {
			public void run() {
				Message message = new Message();
				try {
					Bitmap bitmap = HttpUtils.downloadBitmap(url,
							imageView.getContext());
					message.what = 1;
					message.obj = bitmap;
				} catch (Exception e) {
					e.printStackTrace();
					message.what = -1;
					message.obj = e;
				}
				handler.sendMessage(message);
			}
		};
		thread.start();
	}

	/**
	 * 显示toast信心
	 */
	public static void showToast(Context context, String message) {
		// A Toast needs a looper thread. The callers in this class invoke it from their handlers,
		// which run on the thread that started the load.
		Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
	}
}
