/*
 * Turns MediaStore queries into lists of display-ready records for audio, video, ringtones,
 * notification sounds, alarms and images, and fetches thumbnails for single files. Every list
 * method follows the same path: query one media table through the context's ContentResolver, walk
 * the cursor once, turn each row's size into a truncated M/K/b string, its duration into a clock
 * string via formatClock and its added date into a yyyy-MM-dd day, then close the cursor. The two
 * image filters rerun getImageList, and removeMatchingImages edits a list the caller supplies. No
 * state is kept beyond the context.
 */
package cn.lorvaria.phoneassist.gametools;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.provider.MediaStore;
import android.provider.MediaStore.Audio.Media;
import android.provider.MediaStore.Images;
import android.provider.MediaStore.Images.ImageColumns;
import android.provider.MediaStore.Video;

import cn.lorvaria.phoneassist.common.AudioInfo;
import cn.lorvaria.phoneassist.common.ImageInfo;
import cn.lorvaria.phoneassist.common.PicSimpleInfo;
import cn.lorvaria.phoneassist.common.RingInfo;
import cn.lorvaria.phoneassist.common.VideoInfo;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.TimeZone;

public class MediaLibraryReader {
    /**
     * Held for the object's lifetime; every query and thumbnail lookup takes its ContentResolver
     * from it.
     */
    private final Context context;
 
    public MediaLibraryReader(Context context){
    	this.context=context;
    }
    
    // Formats a duration as a clock time. Formatting in UTC adds no zone offset, so 65,000 ms
    // shows as "00:01:05".
    private static String formatClock(int duration){
    	// A new formatter is built per call, and HH is hour of day, so durations of 24 hours or
    	// more wrap: 90,000,000 ms (25 h) prints as "01:00:00".
    	SimpleDateFormat clock=new SimpleDateFormat("HH:mm:ss");
    	clock.setTimeZone(TimeZone.getTimeZone("UTC"));
    	// The int is boxed, and format treats a Number as milliseconds from the epoch.
    	return clock.format(duration);
    }
    
    //所有的音频信息
    public List<AudioInfo> getAudioList(){
    	ContentResolver resolver = context.getContentResolver();
    	String orderBy = "title_key";
    	// Reads every column of the external audio table, sorted by the title_key sort column
    	// rather than the raw title.
    	Cursor audioCursor = resolver.query(Media.EXTERNAL_CONTENT_URI, null, null, null, orderBy);
    	List<AudioInfo> list=new ArrayList<AudioInfo>();
    	while(audioCursor.moveToNext()){
        	AudioInfo audioInfo=new AudioInfo();
        	String id=audioCursor.getInt(audioCursor.getColumnIndexOrThrow(Media._ID))+"";
        	audioInfo.setId(id);
        	String title=audioCursor.getString(audioCursor.getColumnIndexOrThrow(Media.TITLE));
        	audioInfo.setTitle(title);
			String album=audioCursor.getString(audioCursor.getColumnIndexOrThrow(Media.ALBUM));
			audioInfo.setAlbum(album);
			String artist=audioCursor.getString(audioCursor.getColumnIndexOrThrow(Media.ARTIST));
			audioInfo.setArtname(artist);
			String url=audioCursor.getString(audioCursor.getColumnIndexOrThrow(Media.DATA));
			audioInfo.setUrl(url);
			// MediaStore durations are in milliseconds, which is the unit formatClock expects.
			int duration=audioCursor.getInt(audioCursor.getColumnIndexOrThrow(Media.DURATION));
			String time=formatClock(duration);
			audioInfo.setTime(time);
			long sizeBytes=audioCursor.getLong(audioCursor.getColumnIndexOrThrow(Media.SIZE));
			String size="";
			// Sizes are truncated, not rounded, and the tests are strict: 5,500,000 bytes gives
			// 5,500,000/1024/1024 = 5, so "5M"; exactly 1,048,576 bytes fails the first test and
			// becomes "1024K"; 1,024 bytes stays "1024b".
			if(sizeBytes>1024*1024){
				size=sizeBytes/ 1024/1024+"M";
			}else if(sizeBytes>1024){
				size=sizeBytes/ 1024+"K";
			}else{
				size=sizeBytes+"b";
			}
			audioInfo.setSize(size);
			long dateAdded=audioCursor.getLong(audioCursor.getColumnIndexOrThrow(Media.DATE_ADDED));
			// DATE_ADDED is in seconds, so it is scaled to milliseconds before formatting as a day
			// in the device's default time zone.
			String addtime=new SimpleDateFormat("yyyy-MM-dd").format(dateAdded*1000)+"";
			audioInfo.setAddtime(addtime);
			list.add(audioInfo);
        }
    	// Closed only once every row has been copied out; the returned list holds no reference to
    	// the cursor.
    	audioCursor.close();
    	return list;
    }
    
    //所有的视频信息
    @SuppressWarnings("null")
    public List<VideoInfo> getVideoList(){
    	ContentResolver resolver = context.getContentResolver();
    	String orderBy = "title";
    	// Same row-to-record path as getAudioList, but over the external video table and ordered
    	// by the plain title column.
    	Cursor videoCursor = resolver.query(Video.Media.EXTERNAL_CONTENT_URI, null, null, null, orderBy);
    	List<VideoInfo> list=new ArrayList<VideoInfo>();
    	VideoInfo videoInfo=null;
    	String id=null;
    	String title=null;
    	while(videoCursor.moveToNext()){
    		videoInfo=new VideoInfo();
        	id=videoCursor.getInt(videoCursor.getColumnIndexOrThrow(Media._ID))+"";
        	videoInfo.setId(id);
        	// The title is suffixed with ".png" to match the fixed type set below, so a video
        	// titled "clip" is recorded as "clip.png".
        	title=videoCursor.getString(videoCursor.getColumnIndexOrThrow(Media.TITLE))+".png";
        	videoInfo.setTitle(title);
			String album=videoCursor.getString(videoCursor.getColumnIndexOrThrow(Media.ALBUM));
			videoInfo.setAlbum(album);
			String type=".png";
			videoInfo.setType(type);
			String artist=videoCursor.getString(videoCursor.getColumnIndexOrThrow(Media.ARTIST));
			videoInfo.setArtname(artist);
			String url=videoCursor.getString(videoCursor.getColumnIndexOrThrow(Media.DATA));
			videoInfo.setUrl(url);
			int duration=videoCursor.getInt(videoCursor.getColumnIndexOrThrow(Media.DURATION));
			String time=formatClock(duration);
			videoInfo.setTime(time);
			long sizeBytes=videoCursor.getLong(videoCursor.getColumnIndexOrThrow(Media.SIZE));
			String size="";
			if(sizeBytes>1024*1024){
				size=sizeBytes/ 1024/1024+"M";
			}else if(sizeBytes>1024){
				size=sizeBytes/ 1024+"K";
			}else{
				size=sizeBytes+"b";
			}
			videoInfo.setSize(size);
			long dateAdded=videoCursor.getLong(videoCursor.getColumnIndexOrThrow(Media.DATE_ADDED));
			
			String addtime=new SimpleDateFormat("yyyy-MM-dd").format(dateAdded*1000)+"";
			videoInfo.setAddtime(addtime);
			list.add(videoInfo);
        }
    	videoCursor.close();
    	return list;
    }
    
    //---------------铃声管理------------------
    //所有外部存储卡铃声
    public List<RingInfo> getExternalRingList(){
    	ContentResolver resolver = context.getContentResolver();
    	// String.valueOf returns the column-name constant unchanged, so the selection reads
    	// "is_ringtone != ?" with "0": rows whose flag is set are kept, and under SQL comparison
    	// rules rows where the flag is NULL are dropped as well.
    	String flagColumn = String.valueOf(Media.IS_RINGTONE);
    	String[] selectionArgs = { "0" };//条件值
    	//query 如果传递"is_ringtone=?"第三个参数为 "1"
    	String orderBy = "title_key";
    	// External storage only; every row gets the same fixed type label and the SD-card location
    	// label, and a sound also flagged as a notification or alarm still appears here.
    	Cursor audioCursor = resolver.query(Media.EXTERNAL_CONTENT_URI, null, flagColumn+" != ?", selectionArgs, orderBy);
    	List<RingInfo> list=new ArrayList<RingInfo>();
    	RingInfo audioInfo=null;
    	String id=null;
    	String title=null;
    	while(audioCursor.moveToNext()){
    		audioInfo=new RingInfo();
        	id=audioCursor.getInt(audioCursor.getColumnIndexOrThrow(Media._ID))+"";
        	audioInfo.setId(id);
        	title=audioCursor.getString(audioCursor.getColumnIndexOrThrow(Media.TITLE));
        	audioInfo.setTitle(title);
        	// The label is constant for every row; which sounds appear is decided by the query
        	// alone.
        	audioInfo.setType("来电铃声");
			String url=audioCursor.getString(audioCursor.getColumnIndexOrThrow(Media.DATA));
			audioInfo.setUrl(url);
			audioInfo.setLocation("SD卡");
			int duration=audioCursor.getInt(audioCursor.getColumnIndexOrThrow(Media.DURATION));
			String time=formatClock(duration);
			audioInfo.setTime(time);
			long sizeBytes=audioCursor.getLong(audioCursor.getColumnIndexOrThrow(Media.SIZE));
			String size="";
			if(sizeBytes>1024*1024){
				size=sizeBytes/ 1024/1024+"M";
			}else if(sizeBytes>1024){
				size=sizeBytes/1024+"K";
			}else{
				size=sizeBytes+"b";
			}
			audioInfo.setSize(size);
			long dateAdded=audioCursor.getLong(audioCursor.getColumnIndexOrThrow(Media.DATE_ADDED));
		
			String addtime=new SimpleDateFormat("yyyy-MM-dd").format(dateAdded*1000)+"";
			audioInfo.setAddtime(addtime);
			list.add(audioInfo);
        }
    	audioCursor.close();
    	return list;
    }
    
    //所有系统铃声
    public List<RingInfo> getInternalRingList(){
    	ContentResolver resolver = context.getContentResolver();
    	String flagColumn = String.valueOf(Media.IS_RINGTONE);
    	String[] selectionArgs = { "0" };//条件值
    	//query 如果传递"is_ringtone=?"第三个参数为 "1"
    	String orderBy = "title_key";
    	// Same filter and mapping as getExternalRingList, but against the internal audio table,
    	// with the system location label.
    	Cursor audioCursor = resolver.query(Media.INTERNAL_CONTENT_URI, null, flagColumn+" != ?", selectionArgs, orderBy);
    	List<RingInfo> list=new ArrayList<RingInfo>();
    	RingInfo audioInfo=null;
    	String id=null;
    	String title=null;
    	while(audioCursor.moveToNext()){
    		audioInfo=new RingInfo();
        	id=audioCursor.getInt(audioCursor.getColumnIndexOrThrow(Media._ID))+"";
        	audioInfo.setId(id);
        	title=audioCursor.getString(audioCursor.getColumnIndexOrThrow(Media.TITLE));
        	audioInfo.setTitle(title);
        	audioInfo.setType("来电铃声");
			String url=audioCursor.getString(audioCursor.getColumnIndexOrThrow(Media.DATA));
			audioInfo.setUrl(url);
			audioInfo.setLocation("系统");
			int duration=audioCursor.getInt(audioCursor.getColumnIndexOrThrow(Media.DURATION));
			String time=formatClock(duration);
			audioInfo.setTime(time);
			long sizeBytes=audioCursor.getLong(audioCursor.getColumnIndexOrThrow(Media.SIZE));
			String size="";
			if(sizeBytes>1024*1024){
				size=sizeBytes/ 1024/1024+"M";
			}else if(sizeBytes>1024){
				size=sizeBytes/1024+"K";
			}else{
				size=sizeBytes+"b";
			}
			audioInfo.setSize(size);
			long dateAdded=audioCursor.getLong(audioCursor.getColumnIndexOrThrow(Media.DATE_ADDED));
		
			String addtime=new SimpleDateFormat("yyyy-MM-dd").format(dateAdded*1000)+"";
			audioInfo.setAddtime(addtime);
			list.add(audioInfo);
        }
    	audioCursor.close();
    	return list;
    }
    
    
    //所有系统通知
    public List<RingInfo> getInternalNotificationList(){
    	ContentResolver resolver = context.getContentResolver();
    	// Filters on the notification flag instead of the ringtone flag; the "!= 0" selection
    	// behaves the same way, NULL rows included.
    	String flagColumn = String.valueOf(Media.IS_NOTIFICATION);
    	String[] selectionArgs = { "0" };//条件值
    	String orderBy = "title_key";
    	// Internal table, so every row gets the system location label.
    	Cursor audioCursor = resolver.query(Media.INTERNAL_CONTENT_URI, null, flagColumn+" != ?", selectionArgs, orderBy);
    	List<RingInfo> list=new ArrayList<RingInfo>();
    	RingInfo audioInfo=null;
    	String id=null;
    	String title=null;
    	while(audioCursor.moveToNext()){
    		audioInfo=new RingInfo();
        	id=audioCursor.getInt(audioCursor.getColumnIndexOrThrow(Media._ID))+"";
        	audioInfo.setId(id);
        	title=audioCursor.getString(audioCursor.getColumnIndexOrThrow(Media.TITLE));
        	audioInfo.setTitle(title);
        	audioInfo.setType("通知");
			String url=audioCursor.getString(audioCursor.getColumnIndexOrThrow(Media.DATA));
			audioInfo.setUrl(url);
			audioInfo.setLocation("系统");
			int duration=audioCursor.getInt(audioCursor.getColumnIndexOrThrow(Media.DURATION));
			String time=formatClock(duration);
			audioInfo.setTime(time);
			long sizeBytes=audioCursor.getLong(audioCursor.getColumnIndexOrThrow(Media.SIZE));
			String size="";
			if(sizeBytes>1024*1024){
				size=sizeBytes/ 1024/1024+"M";
			}else if(sizeBytes>1024){
				size=sizeBytes/1024+"K";
			}else{
				size=sizeBytes+"b";
			}
			audioInfo.setSize(size);
			long dateAdded=audioCursor.getLong(audioCursor.getColumnIndexOrThrow(Media.DATE_ADDED));
		
			String addtime=new SimpleDateFormat("yyyy-MM-dd").format(dateAdded*1000)+"";
			audioInfo.setAddtime(addtime);
			list.add(audioInfo);
        }
    	audioCursor.close();
    	return list;
    }
    
    
    //所有外部通知
    public List<RingInfo> getExternalNotificationList(){
    	ContentResolver resolver = context.getContentResolver();
    	// Notification flag again, this time over external storage, so the results pair with
    	// getInternalNotificationList.
    	String flagColumn = String.valueOf(Media.IS_NOTIFICATION);
    	String[] selectionArgs = { "0" };//条件值
    	//query 如果传递"is_notification=?"第三个参数为 "1"
    	String orderBy = "title_key";
    	Cursor audioCursor = resolver.query(Media.EXTERNAL_CONTENT_URI, null, flagColumn+" != ?", selectionArgs, orderBy);
    	List<RingInfo> list=new ArrayList<RingInfo>();
    	RingInfo audioInfo=null;
    	String id=null;
    	String title=null;
    	while(audioCursor.moveToNext()){
    		audioInfo=new RingInfo();
        	id=audioCursor.getInt(audioCursor.getColumnIndexOrThrow(Media._ID))+"";
        	audioInfo.setId(id);
        	title=audioCursor.getString(audioCursor.getColumnIndexOrThrow(Media.TITLE));
        	audioInfo.setTitle(title);
        	audioInfo.setType("通知");
			String url=audioCursor.getString(audioCursor.getColumnIndexOrThrow(Media.DATA));
			audioInfo.setUrl(url);
			audioInfo.setLocation("sd卡");
			int duration=audioCursor.getInt(audioCursor.getColumnIndexOrThrow(Media.DURATION));
			String time=formatClock(duration);
			audioInfo.setTime(time);
			long sizeBytes=audioCursor.getLong(audioCursor.getColumnIndexOrThrow(Media.SIZE));
			String size="";
			if(sizeBytes>1024*1024){
				size=sizeBytes/ 1024/1024+"M";
			}else if(sizeBytes>1024){
				size=sizeBytes/1024+"K";
			}else{
				size=sizeBytes+"b";
			}
			audioInfo.setSize(size);
			long dateAdded=audioCursor.getLong(audioCursor.getColumnIndexOrThrow(Media.DATE_ADDED));
			
			String addtime=new SimpleDateFormat("yyyy-MM-dd").format(dateAdded*1000)+"";
			audioInfo.setAddtime(addtime);
			list.add(audioInfo);
        }
    	audioCursor.close();
    	return list;
    }
    
    
  //闹钟(外部sd卡)
    public List<RingInfo> getExternalAlarmList(){
    	ContentResolver resolver = context.getContentResolver();
    	// Alarm flag with the same "!= 0" selection; a file flagged as both alarm and ringtone is
    	// listed by both kinds of method.
    	String flagColumn = String.valueOf(Media.IS_ALARM);
    	String[] selectionArgs = { "0" };//条件值
    	//query 如果传递"is_alarm=?"第三个参数为 "1"
    	String orderBy = "title_key";
    	// External table, labelled with the SD-card location.
    	Cursor audioCursor = resolver.query(Media.EXTERNAL_CONTENT_URI, null, flagColumn+" != ?", selectionArgs, orderBy);
    	List<RingInfo> list=new ArrayList<RingInfo>();
    	RingInfo audioInfo=null;
    	String id=null;
    	String title=null;
    	while(audioCursor.moveToNext()){
    		audioInfo=new RingInfo();
        	id=audioCursor.getInt(audioCursor.getColumnIndexOrThrow(Media._ID))+"";
        	audioInfo.setId(id);
        	title=audioCursor.getString(audioCursor.getColumnIndexOrThrow(Media.TITLE));
        	audioInfo.setTitle(title);
        	audioInfo.setType("闹铃");
			String url=audioCursor.getString(audioCursor.getColumnIndexOrThrow(Media.DATA));
			audioInfo.setUrl(url);
			audioInfo.setLocation("sd卡");
			int duration=audioCursor.getInt(audioCursor.getColumnIndexOrThrow(Media.DURATION));
			String time=formatClock(duration);
			audioInfo.setTime(time);
			long sizeBytes=audioCursor.getLong(audioCursor.getColumnIndexOrThrow(Media.SIZE));
			String size="";
			if(sizeBytes>1024*1024){
				size=sizeBytes/ 1024/1024+"M";
			}else if(sizeBytes>1024){
				size=sizeBytes/1024+"K";
			}else{
				size=sizeBytes+"b";
			}
			audioInfo.setSize(size);
			long dateAdded=audioCursor.getLong(audioCursor.getColumnIndexOrThrow(Media.DATE_ADDED));
			
			String addtime=new SimpleDateFormat("yyyy-MM-dd").format(dateAdded*1000)+"";
			audioInfo.setAddtime(addtime);
			list.add(audioInfo);
        }
    	audioCursor.close();
    	return list;
    }
    
  //闹钟(手机自带的)
    public List<RingInfo> getInternalAlarmList(){
    	ContentResolver resolver = context.getContentResolver();
    	String flagColumn = String.valueOf(Media.IS_ALARM);
    	String[] selectionArgs = { "0" };//条件值
    	//query 如果传递"is_alarm=?"第三个参数为 "1"
    	String orderBy = "title_key";
    	// Internal counterpart of getExternalAlarmList, labelled with the system location.
    	Cursor audioCursor = resolver.query(Media.INTERNAL_CONTENT_URI, null, flagColumn+" != ?", selectionArgs, orderBy);
    	List<RingInfo> list=new ArrayList<RingInfo>();
    	RingInfo audioInfo=null;
    	String id=null;
    	String title=null;
    	while(audioCursor.moveToNext()){
    		audioInfo=new RingInfo();
        	id=audioCursor.getInt(audioCursor.getColumnIndexOrThrow(Media._ID))+"";
        	audioInfo.setId(id);
        	title=audioCursor.getString(audioCursor.getColumnIndexOrThrow(Media.TITLE));
        	audioInfo.setTitle(title);
        	audioInfo.setType("闹铃");
			String url=audioCursor.getString(audioCursor.getColumnIndexOrThrow(Media.DATA));
			audioInfo.setUrl(url);
			audioInfo.setLocation("系统");
			int duration=audioCursor.getInt(audioCursor.getColumnIndexOrThrow(Media.DURATION));
			String time=formatClock(duration);
			audioInfo.setTime(time);
			long sizeBytes=audioCursor.getLong(audioCursor.getColumnIndexOrThrow(Media.SIZE));
			String size="";
			if(sizeBytes>1024*1024){
				size=sizeBytes/ 1024/1024+"M";
			}else if(sizeBytes>1024){
				size=sizeBytes/1024+"K";
			}else{
				size=sizeBytes+"b";
			}
			audioInfo.setSize(size);
			long dateAdded=audioCursor.getLong(audioCursor.getColumnIndexOrThrow(Media.DATE_ADDED));
			
			String addtime=new SimpleDateFormat("yyyy-MM-dd").format(dateAdded*1000)+"";
			audioInfo.setAddtime(addtime);
			list.add(audioInfo);
        }
    	audioCursor.close();
    	return list;
    }
    
    
    //------------------图片管理-------------------
    public List<ImageInfo> getImageList(){
    	ContentResolver resolver = context.getContentResolver();
    	// SQL sorts ascending by default, so the least recently modified images come first.
    	String orderBy = "date_modified";

    	Cursor imgCursor = resolver.query(Images.Media.EXTERNAL_CONTENT_URI, null, null, null, orderBy);
    	List<ImageInfo> iList = new ArrayList<ImageInfo>();
    	ImageInfo info = null;
    	String id = null;
    	while (imgCursor.moveToNext()) {
			info = new ImageInfo();
			id = imgCursor.getInt(imgCursor.getColumnIndexOrThrow(Media._ID)) + "";
			info.setId(id);
			String title = imgCursor.getString(imgCursor
					.getColumnIndexOrThrow(ImageColumns.DISPLAY_NAME));
			info.setTitle(title);
			// DATA is the file-path column shared by the media tables, so the video constant names
			// the same column in this image query.
			String path = imgCursor.getString(imgCursor.getColumnIndexOrThrow(MediaStore.Video.Media.DATA));
			String type = null;
			// Order matters and the tests are case-sensitive: "wallpaper" is checked first, so
			// "/sdcard/DCIM/wallpaper/x.jpg" is a wallpaper, while "/sdcard/DCIM/Camera/a.jpg"
			// becomes an album image and anything else falls into the third label.
			if(path.contains("wallpaper")){
				type = "壁纸";
			}else if(path.contains("DCIM")){
				type = "相册";
			}else{
				type = "其他";
			}
			info.setType(type);
			info.setUrl(path);
			long bytes = imgCursor.getLong(imgCursor.getColumnIndexOrThrow(Media.SIZE));
			String size = "";
			if(bytes>1024*1024){
				size=bytes/ 1024/1024+"M";
			}else if(bytes>1024){
				size=bytes/ 1024+"K";
			}else{
				size=bytes+"b";
			}
			info.setSize(size);
			// Same seconds-to-milliseconds scaling as the audio and video lists.
			long dateAdded = imgCursor.getLong(imgCursor.getColumnIndexOrThrow(Media.DATE_ADDED));
			String addtime = new SimpleDateFormat("yyyy-MM-dd").format(dateAdded * 1000) + "";
			info.setAddtime(addtime);
			iList.add(info);
		}
    	imgCursor.close();
    	return iList;
    }
    

    //查询相册图片

    public List<ImageInfo> getAlbumImageList(){
    	// Each call reruns the full image query instead of reusing an earlier result.
    	List<ImageInfo> all = getImageList();
    	List<ImageInfo> albumImage = new ArrayList<ImageInfo>();
    	for(int i =0;i<all.size();i++){
    		// getImageList gives every entry one of three non-null labels, so this test never
    		// meets a null type.
    		if(all.get(i).getType().contains("相册")){
    			albumImage.add(all.get(i));
    		}
    	}
    	return albumImage;
    }
    
    //查询相册以外的图片
    public List<ImageInfo> getNonAlbumImageList(){
    	// Keeps exactly the entries getAlbumImageList drops from one query's results, so
    	// wallpapers and other images both land here.
    	List<ImageInfo> all = getImageList();
    	List<ImageInfo> otherImages = new ArrayList<ImageInfo>();
    	for(int i =0;i<all.size();i++){
    		if(!all.get(i).getType().contains("相册")){
    			otherImages.add(all.get(i));
    		}
    	}
    	return otherImages;
    }
    
    
   
    
    /**
     * Removes matching images from the passed list in place and returns that same list. An image
     * matches when its title minus its extension appears inside any array entry, so
     * "pic01.jpeg" is compared as "pic01".
     */
    public List<ImageInfo> removeMatchingImages(String[] array,List<ImageInfo> list){
    	List<String> slist = new ArrayList<String>();
    	List<ImageInfo> newslist = new ArrayList<ImageInfo>();
    	for(int j = 0;j<list.size();j++){
    		for(int i = 0;i<array.length;i++){
    			String title = list.get(j).getTitle();
    			// Requiring dot > 0 keeps names that start with a dot, like ".nomedia", whole. An
    			// empty title is contained in every string, so it is removed whenever the array is
    			// non-empty; an empty array removes nothing.
    			int dot = title.lastIndexOf('.');
    			if(array[i].contains(dot > 0 ? title.substring(0,dot) : title)){
    				// Example: with titles [a.jpg, b.jpg] and array ["xa"], a.jpg is removed at j
    				// = 0, j drops to -1, and the loop's j++ returns it to 0 so b.jpg is tested
    				// next.
    				list.remove(list.get(j));
    				// 删除后当前位置是下一个元素,需重新检查
    				j--;
    				// Stops scanning the array once the element is gone, so the next array entry
    				// is never tested against the element that shifted into slot j.
    				break;
    			}
    		}
    	}
    	return list;
    }
    
    /**
     * Treats the input as whole seconds, unlike formatClock's milliseconds: 3725 gives second 5,
     * temp 62, minute 2 and hour 1, so "1时2分5秒". Hours are not capped at 24.
     */
    public String formatDuration(int duration){
        int second=duration%60;
        int temp=duration/60;
        int minute=temp%60;
        int hour=temp/60;
        return hour+"时"+minute+"分"+second+"秒";
    }
    
    /**
     * Turns a file path into its video row id, then asks MediaStore for that id's mini thumbnail.
     * It returns null when the cursor is null or no row has exactly that path.
     */
    public Bitmap getVideoThumbnail(String uri) {
		ContentResolver resolver = context.getContentResolver();
		String[] projection = new String[] { Media.DATA, Media._ID };
		String where = Media.DATA + " = ?";
		
		// String.valueOf turns a null path into the text "null", so a null argument searches for
		// that literal path.
		Cursor cursor = resolver.query(Video.Media.EXTERNAL_CONTENT_URI,
				projection, where, new String[] { String.valueOf(uri) }, null);
		if(cursor == null || cursor.getCount() == 0){
			if(cursor != null) cursor.close();
			return null;
		}
        int  id = 0 ;
        if (cursor.moveToFirst()){
        	int idIndex = cursor.getColumnIndex( Media._ID );
            int dataIndex = cursor.getColumnIndex(Media.DATA);
            // When several rows share the path, the loop leaves id set to the last of them.
            do {
                id = cursor.getInt(idIndex);
                String str = cursor.getString(dataIndex);
            }while(cursor.moveToNext());
        }
		cursor.close();
		

        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inDither = false ;
        // RGB_565 stores 2 bytes per pixel with no alpha channel, half the memory of ARGB_8888.
        options.inPreferredConfig = Bitmap.Config.RGB_565;
        Bitmap bitmap = Video.Thumbnails.getThumbnail(resolver, id,Video.Thumbnails.MINI_KIND,
        		options);// 根据id 返回 Thumbnail 图片,未指定则为 NULL .
		
		return bitmap;
	}
    
    /**
     * Same path-to-id lookup as getVideoThumbnail, but against the image table and returning the
     * smaller micro thumbnail.
     */
    public Bitmap getImageThumbnail(String uri) {
		ContentResolver resolver = context.getContentResolver();
		String[] projection = new String[] { Media.DATA, Media._ID };
		String where = Media.DATA + " = ?";
		
		Cursor cursor = resolver.query(Images.Media.EXTERNAL_CONTENT_URI,
				projection, where, new String[] { String.valueOf(uri) }, null);
		if(cursor == null || cursor.getCount() == 0){
			if(cursor != null) cursor.close();
			return null;
		}
        int  id = 0 ;
        if (cursor.moveToFirst()){
        	int idIndex = cursor.getColumnIndex( Media._ID );
            int dataIndex = cursor.getColumnIndex(Media.DATA);
            do {
                id = cursor.getInt(idIndex);
                String str = cursor.getString(dataIndex);
            }while(cursor.moveToNext());
        }
		cursor.close();

        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inDither = false ;
        options.inPreferredConfig = Bitmap.Config.RGB_565;
        Bitmap bitmap = MediaStore.Images.Thumbnails.getThumbnail(resolver, id,Images.Thumbnails.MICRO_KIND,
        		options);// 根据id 返回 Thumbnail 图片,未指定则为 NULL .
        return bitmap;
	}

	public List<PicSimpleInfo> getSimpleImageList() {
		return null;
	}


}
