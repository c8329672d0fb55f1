/*
 * Shows the user's games with icon, name and time played, plus views that launch the game, open
 * its guide page or open its gift list. Each bind reads one InstalledGameData and builds new click
 * listeners that capture it, so a recycled row acts on the game it currently shows. formatPlaytime
 * turns the stored count of seconds into the row's play-time text.
 */
package cn.lorvaria.phoneassist.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import cn.lorvaria.phoneassist.DetailWebViewActivity;
import cn.lorvaria.phoneassist.LorvaRiaGameForGiftListPage;
import cn.lorvaria.phoneassist.R;
import cn.lorvaria.phoneassist.common.GameForGiftData;
import cn.lorvaria.phoneassist.common.InstalledGameData;
import cn.lorvaria.phoneassist.database.InstalledGameDao;
import cn.lorvaria.phoneassist.gametools.ApkInstaller;

import java.util.List;

public class MyGameListAdapter extends ArrayAdapter<InstalledGameData> {
    private Activity activity;
    /**
     * A shared instance from InstalledGameDao.getInstance; here it is used only to record the last
     * play time.
     */
    private InstalledGameDao gameManager;

    public MyGameListAdapter(Activity activity, List<InstalledGameData> data) {
        super(activity, 0, data);
        this.activity = activity;
        gameManager = InstalledGameDao.getInstance(activity);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final InstalledGameData game = getItem(position);
        MyGameListViewHolder viewHolder = null;
        if (convertView == null) {
            LayoutInflater inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = inflater.inflate(R.layout.mygame_item, parent, false);
            viewHolder = new MyGameListViewHolder(convertView);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (MyGameListViewHolder) convertView.getTag();
        }
        viewHolder.getIcon().setImageDrawable(game.getIcon());
        viewHolder.getName().setText(game.getName());
        viewHolder.getPlaytimeView().setText(formatPlaytime(game.getPlaytime()));
        viewHolder.getStartButton().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String packageName = game.getPackageName();
                // Records the package's last play time in the database first, then gives the same
                // package name to ApkInstaller to start the app.
                gameManager.updateLastTime(packageName);
                ApkInstaller.launchApp(packageName);
            }
        });
        viewHolder.getStrategyView().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The guide page gets the game's id, its zq value as the url, its name, image url
                // and package name, and fixed type and token strings.
                Intent intent = new Intent(getContext(), DetailWebViewActivity.class);
                Bundle bundle = new Bundle();
                bundle.putInt("id", game.getId());
                bundle.putString("url", game.getZq());
                bundle.putString("name", game.getName());
                bundle.putString("image", game.getImageUrl());
                bundle.putString("packagename", game.getPackageName());
                bundle.putString("type", "-1");
                bundle.putString("token", "10086");
                intent.putExtras(bundle);
                ((Activity) getContext()).startActivity(intent);
            }
        });
        viewHolder.getGiftView().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getContext(), LorvaRiaGameForGiftListPage.class);
                Bundle bundle = new Bundle();
                GameForGiftData gift = new GameForGiftData();
                gift.setId(game.getId());
                gift.setTitle(game.getName());
                gift.setIcon(game.getImageUrl());
                gift.setAppkey(game.getPackageName());
                gift.setClassid("10086");
                // A did of 0 is passed on as -1, and any other did is copied unchanged: 0 becomes
                // -1 and 7 stays 7.
                if (game.getDid() == 0)
                    gift.setDid(-1);
                else
                    gift.setDid(game.getDid());
                // The whole GameForGiftData goes across as a Serializable extra under
                // "gameForGiftData", with the package name as its appkey and a fixed class id.
                bundle.putSerializable("gameForGiftData", gift);
                intent.putExtras(bundle);
                ((Activity) getContext()).startActivity(intent);
            }
        });
        viewHolder.getCommentView().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });
        return convertView;
    }

    /**
     * Splits a count of seconds into hours, minutes and seconds and picks one of three formats.
     * Above 3600 it shows hours and minutes: 3725 leaves a remainder of 125, which is 2 minutes
     * and 5 seconds, so it shows 1 hour 2 minutes. From 60 up to 3600 it shows minutes and
     * seconds: 125 gives 2 minutes 5 seconds, and 3600 gives 60 minutes 0 seconds. Under 60 it
     * shows seconds only, so 45 gives 45 seconds.
     */
    private String formatPlaytime(int ptime) {
        int sysctime = ptime % 3600;
        int h = 0;
        int m = 0;
        if (ptime > 3600) {
            h = ptime / 3600;
            if (sysctime != 0) {
                if (sysctime >= 60) {
                    m = sysctime / 60;
                    sysctime = sysctime % 60;
                    if (sysctime != 0) {
                        ptime = sysctime;
                    } else
                        ptime = 0;
                } else
                    ptime = sysctime;
            } else {
                m = 0;
                ptime = 0;
            }
        } else {
            m = ptime / 60;
            sysctime = ptime % 60;
            if (sysctime != 0) {
                ptime = sysctime;
            } else
                ptime = 0;
        }
        // When hours are present the seconds worked out above are not shown. The seconds-only form
        // applies only when both hours and minutes are zero.
        return h > 0 ? "已畅玩" + h + "小时" + m + "分" : (h == 0 && m == 0) ? "已畅玩" + ptime + "秒" : "已畅玩" + m + "分" + ptime + "秒";
    }

    /**
     * Each getter finds its child view on first request and keeps it, so a recycled row calls
     * findViewById once per view.
     */
    public class MyGameListViewHolder {
        private View itemView;
        private ImageView icon;
        private TextView nameView;
        private TextView playtimeView;
        private Button startButton;
        private TextView strategyView;
        private TextView giftView;
        private TextView commentView;

        public MyGameListViewHolder(View itemView) {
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
