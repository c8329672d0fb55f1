/*
 * Shows the user's games on the same row layout, with icon, name and time played, and wires only
 * the start button. Each bind captures its own game in the start listener, which records the last
 * play time through the shared InstalledGameDao and then launches the package. formatPlaytime
 * builds the play-time text with the same rules as the one in MyGameListAdapter.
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
import cn.lorvaria.phoneassist.database.InstalledGameDao;
import cn.lorvaria.phoneassist.gametools.ApkInstaller;

import java.util.List;

public class MyGameSimpleAdapter extends ArrayAdapter<InstalledGameData> {
    private Activity activity;
    /**
     * A shared instance from InstalledGameDao.getInstance, used here only to record the last play
     * time.
     */
    private InstalledGameDao gameManager;

    public MyGameSimpleAdapter(Activity activity, List<InstalledGameData> data) {
        super(activity, 0, data);
        this.activity = activity;
        gameManager = InstalledGameDao.getInstance(activity);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final InstalledGameData game = getItem(position);
        MyGameViewHolder holder = null;
        if (convertView == null) {
            LayoutInflater inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = inflater.inflate(R.layout.mygame_item, parent, false);
            holder = new MyGameViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (MyGameViewHolder) convertView.getTag();
        }
        holder.getIcon().setImageDrawable(game.getIcon());
        holder.getName().setText(game.getName());
        holder.getPlaytimeView().setText(formatPlaytime(game.getPlaytime()));
        // The listener is replaced on every bind, so a recycled row launches the game it currently
        // shows. The layout's other action views get no listener in this adapter.
        holder.getStartButton().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String packageName = game.getPackageName();
                gameManager.updateLastTime(packageName);
                ApkInstaller.launchApp(packageName);
            }
        });
        return convertView;
    }

    /**
     * Above 3600 seconds the count becomes hours and minutes and the seconds are dropped, so 7260
     * gives 2 hours 1 minute. From 60 up to 3600 it becomes minutes and seconds: 61 gives 1 minute
     * 1 second, and 3600 gives 60 minutes 0 seconds. Below 60 it shows seconds only, so 59 gives
     * 59 seconds.
     */
    private String formatPlaytime(int seconds) {
        int hour = 0;
        int minute = 0;
        if (seconds > 3600) {
            hour = seconds / 3600;
            int sysc = seconds % 3600;
            // A remainder of 0 means a whole number of hours, so minutes and seconds both become
            // 0; 7200 gives 2 hours 0 minutes.
            if (sysc != 0) {
                // A remainder under 60 leaves minute at 0 and keeps the remainder as seconds,
                // which are then not shown because hour is positive.
                if (sysc >= 60) {
                    minute = sysc / 60;
                    sysc = sysc % 60;
                    if (sysc != 0) {
                        seconds = sysc;
                    } else
                        seconds = 0;
                } else
                    seconds = sysc;
            } else {
                minute = 0;
                seconds = 0;
            }
        } else {
            minute = seconds / 60;
            int sysc = seconds % 60;
            if (sysc != 0) {
                seconds = sysc;
            } else
                seconds = 0;
        }
        return hour > 0 ? "已畅玩" + hour + "小时" + minute + "分" : (hour == 0 && minute == 0) ? "已畅玩" + seconds + "秒" : "已畅玩" + minute + "分" + seconds + "秒";
    }

    /**
     * Each getter finds its child view on first use and keeps it in the holder, so a recycled row
     * skips findViewById on later binds.
     */
    public class MyGameViewHolder {
        private View itemView;
        private ImageView icon;
        private TextView nameView;
        private TextView playtimeView;
        private Button startButton;
        private TextView strategyView;
        private TextView giftView;
        private TextView commentView;

        public MyGameViewHolder(View itemView) {
            this.itemView = itemView;
        }

        public ImageView getIcon() {
            if (icon == null) {
                icon = (ImageView) itemView.findViewById(R.id.iv_mygame_icon);
            }
            return icon;
        }

        public TextView getName() {
            if (nameView == null) {
                nameView = (TextView) itemView.findViewById(R.id.tv_mygame_name);
            }
            return nameView;
        }

        public TextView getPlaytimeView() {
            if (playtimeView == null) {
                playtimeView = (TextView) itemView.findViewById(R.id.tv_playtime);
            }
            return playtimeView;
        }

        public Button getStartButton() {
            if (startButton == null) {
                startButton = (Button) itemView.findViewById(R.id.btn_start);
            }
            return startButton;
        }

        public TextView getStrategyView() {
            if (strategyView == null) {
                strategyView = (TextView) itemView.findViewById(R.id.tv_mygame_gonglue);
            }
            return strategyView;
        }

        public TextView getGiftView() {
            if (giftView == null) {
                giftView = (TextView) itemView.findViewById(R.id.tv_mygame_libao);
            }
            return giftView;
        }

        public TextView getCommentView() {
            if (commentView == null) {
                commentView = (TextView) itemView.findViewById(R.id.tv_mygame_pinglun);
            }
            return commentView;
        }
    }
}
