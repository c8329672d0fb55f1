/*
 * Lists games from the play history. Each row shows an icon, name, registration time, relative
 * last-play time and a formatted play duration. getView reuses rows through a PlayedGameViewHolder
 * stored in the row's tag. It loads icons with Volley's ImageLoader on newer platform levels and
 * falls back to ImageCache on older ones. formatPlayTime turns a duration in seconds into hour,
 * minute and second text.
 */
package cn.lorvaria.phoneassist.adapter;

import android.app.Activity;
import android.os.Build;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import cn.lorvaria.phoneassist.MainApplication;
import cn.lorvaria.phoneassist.R;
import cn.lorvaria.phoneassist.cache.ImageCache;
import cn.lorvaria.phoneassist.common.AppHisGameData;
import cn.lorvaria.phoneassist.common.StringUtils;
import cn.lorvaria.phoneassist.gametools.BitmapCache2;
import cn.lorvaria.phoneassist.gametools.TaskHandler;
import cn.lorvaria.phoneassist.view.MyListview;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.ImageLoader;

import java.text.DecimalFormat;
import java.util.List;

public class PlayedGameAdapter extends ArrayAdapter<AppHisGameData> {

	private final MyListview listView;
	private final ImageLoader imageLoader;
	private final TaskHandler mainHandler;
	private final RequestQueue requestQueue;
	private DecimalFormat timeFormat=new DecimalFormat("0.00");

	public PlayedGameAdapter(Activity activity, List<AppHisGameData> objects,
                             MyListview listView) {
		// Resource id 0 is passed because getView inflates playgame_item itself and never relies
		// on ArrayAdapter's default view creation.
		super(activity, 0, objects);
		this.listView = listView;

		mainHandler = new TaskHandler(Looper.getMainLooper());
		// Uses the application-wide request queue held statically by MainApplication, so these
		// image requests share it with the rest of the app.
		requestQueue = MainApplication.requestQueue;
		// Each adapter instance gets its own BitmapCache2 as the ImageLoader's in-memory cache.
		imageLoader = new ImageLoader(requestQueue,
				new BitmapCache2());

		// itemClickListener is a field initializer, and Java runs field initializers before the
		// constructor body, so it is already non-null at this point.
		listView.setOnItemClickListener(itemClickListener);
	}

	/**
	 * Finds each child view of one row on first use and keeps it. As a non-static inner class,
	 * every holder also holds a reference to the adapter.
	 */
	public class PlayedGameViewHolder {

		private ImageView icon;
		private TextView name;

		private TextView regTime;
        private TextView lastPlaytime;
        private TextView abnormalTime;
        private final View root;

		public ImageView getIcon() {
			return icon == null ? this.icon = (ImageView) this.root
					.findViewById(R.id.usercenter_game_item_icon) : this.icon;
		}

		public TextView getName() {
			return name == null ? this.name = (TextView) this.root
					.findViewById(R.id.usercenter_game_name_tv) : this.name;
		}
        public TextView getLastPlaytime() {
            return lastPlaytime == null ? this.lastPlaytime = (TextView) this.root
                    .findViewById(R.id.tv_last_playtime) : this.lastPlaytime;
        }
		public TextView getRegTime() {
			return regTime == null ? this.regTime = (TextView) this.root
					.findViewById(R.id.tv_mygame_time) : this.regTime;
		}

        public TextView getAbnormalTime() {
            return abnormalTime == null ? this.abnormalTime = (TextView) this.root
                    .findViewById(R.id.tv_yichangwan) : this.abnormalTime;
        }


		public PlayedGameViewHolder(View root) {
			this.root = root;
		}
	}

	@Override
	public View getView(int position, View root, ViewGroup parent) {
		PlayedGameViewHolder holder = null;
		AppHisGameData entryItem = getItem(position);
		Activity activity = (Activity) getContext();
		// On a row's first use, playgame_item is inflated and a holder is attached with setTag.
		// Recycled rows get their holder back from the tag, so that tag must hold only this
		// holder.
		if (root == null) {
			root = activity.getLayoutInflater().inflate(R.layout.playgame_item, null);
			holder = new PlayedGameViewHolder(root);
			root.setTag(holder);
		} else {
			holder = (PlayedGameViewHolder) root.getTag();
		}

		// HONEYCOMB_MR2 is API 13, so the Volley path runs on API 14 and above; lower levels use
		// ImageCache.
		if (Build.VERSION.SDK_INT > Build.VERSION_CODES.HONEYCOMB_MR2) {
			try {
				// default_image shows while the request loads and again if it fails. Any exception
				// thrown while starting the request is printed, and the row is still filled in.
				ImageLoader.ImageListener listener = ImageLoader.getImageListener(
						holder.getIcon(),
						R.drawable.default_image,
						R.drawable.default_image);
				imageLoader.get(entryItem.getImageUrl(), listener);
			} catch (Exception e) {
				e.printStackTrace();
			}
		} else {
			// A new ImageCache is created for every bind on this path.
			new ImageCache(activity)
					.display(entryItem.getImageUrl(), holder.getIcon());
		}

		holder.getName().setText(entryItem.getName());
		holder.getRegTime().setText(entryItem.getRegisttime());
        holder.getLastPlaytime().setText(StringUtils.friendly_time(entryItem.getPubdate()));
        holder.getAbnormalTime().setText(formatPlayTime(entryItem.getPlaytime()));
		return root;
	}


    /**
     * 格式化游戏时间显示
     */
    private String formatPlayTime(int playTime) {
        // The input is in seconds. For example, 45 gives "45秒", 125 gives "2分5秒", and 3725 gives
        // "1小时2分".
        String time = "";
        int hour = 0;
        int minute = 0;
        int second = 0;
        // Up to 3600 seconds, the value splits into minutes and seconds only. For example, 125
        // gives minute 2 and second 5.
        if(playTime<=3600) { //不超过一个小时的时间
            minute = playTime/60;
            second = playTime%60;
            if(second!=0){
                second = second;
            }
        }else if(playTime>3600){ //大于一个小时的时间
            // Above an hour, the remainder after whole hours is split again. For example, 3725
            // gives hour 1 and a remainder of 125, which becomes minute 2 and second 5.
            hour = playTime/3600;
            int h = playTime%3600;
            if(h!=0) {
                if(h>=60) {
                    minute = h/60;
                    h = h%60;
                    if(h!=0){
                        second = h;
                    }
                }else{
                    second = h;
                }
            }
        }
        // The format depends on magnitude. When there are hours, seconds are left out. When there
        // are neither hours nor minutes, only seconds show, so 0 gives "0秒".
        if (hour>0) {
            time =   hour+"小时"+minute+"分";
        }else if(hour==0&&minute==0){
            time = second+"秒";
        }else{
            time = minute+"分"+second+"秒";
        }
        return time;
    }

	private final AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> adapterView, View view,
				int position, long id) {
		}

	};

}
