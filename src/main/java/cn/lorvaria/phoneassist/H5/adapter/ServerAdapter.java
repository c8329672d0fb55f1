/*
 * Lists a game's servers, one row per ServerData, with the server name and its opening time. Each
 * row is styled with the "today" or the default background, dot and text colour, depending on
 * whether its dateline falls on the current calendar day. isToday parses the dateline with the
 * pattern "yyyy-MM-dd HH:mm" and compares the year, month and day against the device clock.
 */
package cn.lorvaria.phoneassist.H5.adapter;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import cn.lorvaria.phoneassist.H5.common.ServerData;
import cn.lorvaria.phoneassist.R;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class ServerAdapter extends RecyclerView.Adapter {

    /**
     * The list reference is kept as given and read directly by getItemCount and bindHolder.
     */
    private final List<ServerData> servers;
    private final Activity activity;

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder vh, int i) {
        ServerHolder holder = (ServerHolder) vh;

        bindHolder(holder, i);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        ServerHolder holder = createHolder(viewGroup, i);

        return holder;
    }

    public ServerAdapter(List<ServerData> servers, Activity activity) {
        this.servers = servers;
        this.activity = activity;

    }

    @Override
    public int getItemCount() {
        return servers.size();
    }

    /**
     * Caches the dot, date and zone views once per inflated row. server is replaced on every bind.
     */
    public class ServerHolder extends RecyclerView.ViewHolder {

        public final View root;
        public final ImageView dotImage;
        public final TextView dateText;
        public final TextView zoneText;
        public ServerData server;

        public ServerHolder(View itemView) {
            super(itemView);
            root = itemView;
            dotImage = (ImageView) itemView.findViewById(R.id.service_dot_img);
            dateText = (TextView) itemView.findViewById(R.id.service_date_text);
            zoneText = (TextView) itemView.findViewById(R.id.service_zone_text);

        }
    }

    public ServerHolder createHolder(ViewGroup parent, int viewType) {
        // 创建一个View
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.game_server_list, parent, false);

        // 创建一个ViewHolder
        ServerHolder holder = new ServerHolder(view);


        return holder;
    }


    public void bindHolder(final ServerHolder holder, int position) {
        holder.server = servers.get(position);

        try {
            // If isToday throws, for example on a dateline that does not parse, the catch prints
            // the error, leaves the styling as it was, and the texts below are still set.
            if (isToday(holder.server.getDateline(), "yyyy-MM-dd HH:mm")) {
                holder.zoneText.setBackgroundResource(R.drawable.bg_service_today);
                // Today's rows get white text; other rows get grey text.
                holder.zoneText.setTextColor(0xFFffffff);
                holder.dotImage.setImageResource(R.drawable.ic_service_dot_today);
            } else {
                holder.zoneText.setBackgroundResource(R.drawable.bg_service_default);
                holder.zoneText.setTextColor(0xFF6A6C6F);
                holder.dotImage.setImageResource(R.drawable.ic_service_dot_default);

            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        holder.zoneText.setText(holder.server.getSname());
        // Drops the first five characters, the "yyyy-" of the pattern, so "yyyy-MM-dd HH:mm" is
        // shown as "MM-dd HH:mm". A dateline shorter than five characters would throw here.
        holder.dateText.setText(holder.server.getDateline().substring(5, holder.server.getDateline().length()));


    }

    /**
     * Compares calendar year, month and day in the device's default time zone, ignoring the time
     * of day. So any time on the current date returns true, including one that is already past.
     */
    public static boolean isToday(String targetTime, String format) throws Exception {
        SimpleDateFormat df = new SimpleDateFormat(format);
        Date date = null;
        try {
            // A ParseException is swallowed and date stays null. The Calendar call below then
            // throws, and that exception reaches the caller.
            date = df.parse(targetTime);
        } catch (ParseException e) {
        }

        // 目标日期
        Calendar targetCal = Calendar.getInstance();
        targetCal.setTime(date);
        int targetYear = targetCal.get(Calendar.YEAR);
        // Calendar months start at 0, hence the +1. Both sides add it, so the comparison would
        // match even without it.
        int targetMonth = targetCal.get(Calendar.MONTH) + 1;
        int targetDay = targetCal.get(Calendar.DAY_OF_MONTH);

        Calendar nowCal = Calendar.getInstance();
        nowCal.setTime(new Date());
        int nowYear = nowCal.get(Calendar.YEAR);
        int nowMonth = nowCal.get(Calendar.MONTH) + 1;
        int nowDay = nowCal.get(Calendar.DAY_OF_MONTH);

        if (targetYear == nowYear && targetMonth == nowMonth && targetDay == nowDay) {
            return true;
        }
        return false;

    }


}
