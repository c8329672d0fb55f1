/*
 * Queries the media store for each picture's id, path and folder name, and groups the rows into
 * ImageBucket objects, one per folder name, each with its ImageItem list and count. The singleton
 * keeps the last list, and init must supply a context before the first query.
 */
package cn.lorvaria.phoneassist.imagetools;

import android.content.Context;
import android.database.Cursor;
import android.provider.MediaStore.Images.Media;

import cn.lorvaria.phoneassist.common.ImageBucket;
import cn.lorvaria.phoneassist.common.ImageItem;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The pictures in the device's media store, grouped by folder (bucket). The list is read once and
 * kept; getBucketList(true) reads it again.
 */
public class ImageHelper {
	private static ImageHelper instance;
	private Context context;
	private List<ImageBucket> buckets;

	public static synchronized ImageHelper getInstance() {
		if (instance == null) {
			instance = new ImageHelper();
		}
		return instance;
	}

	public void init(Context context) {
		this.context = context;
	}

	public List<ImageBucket> getBucketList(boolean refresh) {
		if (buckets != null && !refresh) {
			return buckets;
		}
		Cursor cursor = context.getContentResolver().query(Media.EXTERNAL_CONTENT_URI,
				new String[] { Media._ID, Media.DATA, Media.BUCKET_DISPLAY_NAME }, null, null, null);
		// A null cursor returns null and leaves any earlier list in place for later calls without
		// refresh.
		if (cursor == null) {
			return null;
		}
		// A LinkedHashMap keeps the buckets in the order their first picture came from the cursor.
		Map<String, ImageBucket> map = new LinkedHashMap<String, ImageBucket>();
		try {
			while (cursor.moveToNext()) {
				String name = cursor.getString(cursor.getColumnIndexOrThrow(Media.BUCKET_DISPLAY_NAME));
				// Buckets are keyed by display name, so two folders with the same name share one
				// bucket.
				ImageBucket bucket = map.get(name);
				if (bucket == null) {
					bucket = new ImageBucket();
					bucket.bucketName = name;
					bucket.imageList = new ArrayList<ImageItem>();
					map.put(name, bucket);
				}
				ImageItem item = new ImageItem();
				item.imageId = cursor.getString(cursor.getColumnIndexOrThrow(Media._ID));
				item.imagePath = cursor.getString(cursor.getColumnIndexOrThrow(Media.DATA));
				bucket.imageList.add(item);
				bucket.count++;
			}
		} finally {
			cursor.close();
		}
		buckets = new ArrayList<ImageBucket>(map.values());
		return buckets;
	}
}
