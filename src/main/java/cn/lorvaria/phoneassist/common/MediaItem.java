/*
 * Holds one audio track's metadata, filled either from a MediaStore cursor row or from a
 * Properties map keyed by the same MediaStore column names. A row read as properties can therefore
 * rebuild the same item. COLUMNS lists the projection a cursor query needs so that the cursor
 * constructor finds every column it reads.
 */
package cn.lorvaria.phoneassist.common;

import android.database.Cursor;
import android.provider.MediaStore;

import java.util.Properties;

public class MediaItem {

	String mData;
	String mTitle;
	String mAlbum;
	String mArtist;
	String mMimeType;
	long mSize;
	long mDuration;
	long mId;
	


	public final static String[] COLUMNS = { MediaStore.Audio.Media._ID,MediaStore.MediaColumns.DATA,
											 MediaStore.MediaColumns.TITLE,MediaStore.Audio.Media.MIME_TYPE,
											 MediaStore.Audio.Media.ARTIST,MediaStore.Audio.Media.ALBUM,
											 MediaStore.Audio.Media.SIZE,MediaStore.Audio.Media.DURATION};

	public MediaItem(Cursor cursor) {

		// A null, closed or exhausted cursor leaves every field at its default: null strings and
		// zero numbers. The cursor must already be positioned on a row.
		if (cursor != null && !cursor.isClosed() && !cursor.isAfterLast()) {

			mId = cursor.getLong(cursor
					.getColumnIndex(MediaStore.Audio.Media._ID));
			mSize = cursor.getLong(cursor
					.getColumnIndex(MediaStore.Audio.Media.SIZE));
			mDuration = cursor.getLong(cursor
					.getColumnIndex(MediaStore.Audio.Media.DURATION));
			mData = cursor.getString(cursor
					.getColumnIndex(MediaStore.MediaColumns.DATA));
			mTitle = cursor.getString(cursor
					.getColumnIndex(MediaStore.MediaColumns.TITLE));
			mMimeType = cursor.getString(cursor
					.getColumnIndex(MediaStore.Audio.Media.MIME_TYPE));
			mArtist = cursor.getString(cursor
					.getColumnIndex(MediaStore.Audio.Media.ARTIST));
			mAlbum = cursor.getString(cursor
					.getColumnIndex(MediaStore.Audio.Media.ALBUM));
		}

	}
	public MediaItem(Properties properties) {
		// A missing key makes getProperty return null, and parseInt then throws
		// NumberFormatException. Text outside int range such as "3000000000" throws the same way.
		// Each case is logged and the field stays 0.
		try {
			mId = Integer.parseInt(properties.getProperty(
					MediaStore.Audio.Media._ID));
		} catch(NumberFormatException e) {
			e.printStackTrace();
		}
		
		try {
			mSize = Integer.parseInt(properties.getProperty(
					MediaStore.Audio.Media.SIZE));
		} catch(NumberFormatException e) {
			e.printStackTrace();
		}
		
		try {
			mDuration = Integer.parseInt(properties.getProperty(
					MediaStore.Audio.Media.DURATION));
		} catch(NumberFormatException e) {
			e.printStackTrace();
		}
		mData = properties.getProperty(MediaStore.MediaColumns.DATA);
		
		mTitle = properties.getProperty(MediaStore.MediaColumns.TITLE);
		
		mMimeType = properties.getProperty(MediaStore.Audio.Media.MIME_TYPE);
		
		mArtist = properties.getProperty(MediaStore.Audio.Media.ARTIST);
		
		mAlbum = properties.getProperty(MediaStore.Audio.Media.ALBUM);
	
	}


}
