/*
 * Lists a video's episodes as numbered labels. The row count comes from the supplied list, but
 * each row shows only its 1-based position, not the list's string. A null list gives zero rows.
 */
package cn.lorvaria.phoneassist.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import cn.lorvaria.phoneassist.R;

import java.util.List;

public class EpisodeAdapter extends BaseAdapter {

    private Context context;
    private List<String> videoEpisode;

    public EpisodeAdapter(Context context, List<String> list) {
        this.context = context;
        this.videoEpisode = list;
    }

    @Override
    public int getCount() {
        return videoEpisode != null ? videoEpisode.size() : 0;
    }

    @Override
    public Object getItem(int position) {
        return videoEpisode != null ? videoEpisode.get(position) : null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A new row is inflated on every call, and convertView is ignored.
        View view = View.inflate(context, R.layout.video_item, null);
        TextView number = (TextView)view.findViewById(R.id.number);
        // Position 0 shows "第1集" and position 4 shows "第5集"; the string stored at that index is
        // never displayed.
        number.setText("第"+(position+ 1)+"集");
        return view;
    }
}
