/*
 * Lists installed games, each row with an icon, a name, a play-time line and a start button.
 * getView inflates mygame_item only when no recycled row is offered. It stores a ViewHolder in the
 * row's tag, and the holder's getters look up each child view on first use and keep it. The play
 * time from InstalledGameData is treated as seconds and turned into text by timeChange. Pressing
 * start records the launch through the shared InstalledGameDao and then asks ApkInstaller to start
 * the package.
 */
package cn.lorvaria.phoneassist.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import cn.lorvaria.phoneassist.R;
import cn.lorvaria.phoneassist.common.InstalledGameData;
import cn.lorvaria.phoneassist.gametools.ApkInstaller;
import cn.lorvaria.phoneassist.database.InstalledGameDao;

import java.util.List;

public class MyGameList2Adapter extends ArrayAdapter<InstalledGameData> {

	private Activity activity;
	private InstalledGameDao installedGameDao;

	public MyGameList2Adapter(Activity activity,
			List<InstalledGameData> mygameAppList) {
		// Resource id 0 is passed because getView always inflates mygame_item itself and never
		// falls back to ArrayAdapter's default view creation.
		super(activity, 0, mygameAppList);
		this.activity = activity;
		this.installedGameDao = InstalledGameDao.getInstance(activity);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		final InstalledGameData myGameData = getItem(position);
		ViewHolder viewHolder;

		// A recycled row already carries its ViewHolder as tag, so the child lookups run at most
		// once per inflated row.
		if (convertView == null) {
			LayoutInflater inflater = (LayoutInflater) activity
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			convertView = inflater.inflate(R.layout.mygame_item, parent, false);
			viewHolder = new ViewHolder(convertView);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		viewHolder.getIvMyGameIcon().setImageDrawable(myGameData.getIcon());
		viewHolder.getTvmyGameName().setText(myGameData.getName());
		viewHolder.getTvPlayTime().setText(
				timeChange(myGameData.getPlaytime().intValue()));
		// The listener is replaced on every bind, so a recycled button launches the game now shown
		// in the row and not the one it was first built for.
		viewHolder.getBtnStart().setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				String packageName = myGameData.getPackageName();
				// The last-play time is written before the launch call, so it is recorded even
				// when the launched app takes over the screen.
				installedGameDao.updateLastTime(packageName);
				ApkInstaller.launchApp(packageName);
			}
		});
		return convertView;
	}

	/**
	 * 时长转换
	 */
	private String timeChange(int playSeconds) {
		// Splits the seconds into hours, minutes and seconds. Once a full hour is reached the
		// seconds are left out of the text. Example: 3725 gives h=1, temp=125, m=2 and s=5, shown
		// as 1 hour 2 minutes. 125 gives 2 minutes 5 seconds, 45 gives only 45 seconds, and 3600
		// gives 1 hour 0 minutes.
		String playTimeText = "";
		int h = 0;
		int m = 0;
		int s = 0;
		int temp = playSeconds % 3600;
		if (playSeconds >= 3600) {
			h = playSeconds / 3600;
			if (temp != 0) {
				if (temp >= 60) {
					m = temp / 60;
					if (temp % 60 != 0) {
						s = temp % 60;

					}
				} else {
					s = temp;
				}
			}
		} else {
			m = playSeconds / 60;
			if (playSeconds % 60 != 0) {
				s = playSeconds % 60;
			}
		}
		if (h > 0) {
			playTimeText = "已畅玩" + h + "小时" + m + "分";
		} else if (h == 0 && m == 0) {
			playTimeText = "已畅玩" + s + "秒";
		} else {
			playTimeText = "已畅玩" + m + "分" + s + "秒";
		}
		return playTimeText;
	}

	/**
	 * Keeps the row's root view and fills each child field by findViewById on the first getter
	 * call. Later calls return the stored view, so each lookup happens once per row.
	 */
	public class ViewHolder {
		private View view;
		private ImageView ivMyGameIcon;
		private TextView tvmyGameName;
		private TextView tvPlayTime;
		private Button btnStart;
		private TextView tvCard;
		private TextView tvRaiders;
		private TextView tvComment;

		public TextView getTvRaiders() {
			if (tvRaiders == null) {
				tvRaiders = (TextView) view.findViewById(R.id.tv_mygame_gonglue);
			}
			return tvRaiders;
		}

		public TextView getTvCard() {
			if (tvCard == null) {
				tvCard = (TextView) view.findViewById(R.id.tv_mygame_libao);
			}
			return tvCard;
		}

		public TextView getTvComment() {
			if (tvComment == null) {
				tvComment = (TextView) view.findViewById(R.id.tv_mygame_pinglun);
			}
			return tvComment;
		}

		public ViewHolder(View view) {
			this.view = view;
		}

		public ImageView getIvMyGameIcon() {
			if (ivMyGameIcon == null) {
				ivMyGameIcon = (ImageView) view.findViewById(R.id.iv_mygame_icon);
			}
			return ivMyGameIcon;
		}

		public TextView getTvmyGameName() {
			if (tvmyGameName == null) {
				tvmyGameName = (TextView) view.findViewById(R.id.tv_mygame_name);
			}
			return tvmyGameName;
		}

		public TextView getTvPlayTime() {
			if (tvPlayTime == null) {
				tvPlayTime = (TextView) view.findViewById(R.id.tv_playtime);
			}
			return tvPlayTime;
		}

		public Button getBtnStart() {
			if (btnStart == null) {
				btnStart = (Button) view.findViewById(R.id.btn_start);
			}
			return btnStart;
		}

	}
}
