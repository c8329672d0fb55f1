/*
 * Shows a list of gift codes, each row giving a title and a card number, and opens a detail page
 * for the tapped row. The constructor puts its click listener on the given ListView, so that list
 * must be the one this adapter backs. getView fills text from the item at the same position the
 * click handler later reads.
 */
package cn.lorvaria.phoneassist.adapter;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import cn.lorvaria.phoneassist.ActivationCodeDetailPage;
import cn.lorvaria.phoneassist.R;
import cn.lorvaria.phoneassist.common.AppGiftNoData;

import java.util.List;

public class AppGiftNoDataAdapter  extends ArrayAdapter<AppGiftNoData> {
    private ListView listView;
    private Activity activity;

    public AppGiftNoDataAdapter(Activity activity, List<AppGiftNoData> data, ListView listView){
        super(activity,0, data);
        this.listView = listView;
        this.activity = activity;
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Clicks that report id -1, which ListView gives header and footer rows, open
                // nothing; for rows from this ArrayAdapter the id equals the position.
                if(id!=-1){
                    AppGiftNoData appGiftNoData = getItem(position);
                    Intent intent = new Intent(getContext(),ActivationCodeDetailPage.class);
                    Bundle extras = new Bundle();
                    // Only the item's aid is passed to the detail page, under the key "aid"; no
                    // other field of the item goes with it.
                    extras.putInt("aid", appGiftNoData.getAid());
                    intent.putExtras(extras);
                    ((Activity)getContext()).startActivity(intent);
                }

            }
        });
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        AppGiftNoData data = getItem(position);
        Activity activity = ((Activity)getContext());

        MyCardViewHolder holder = null;
        // A new row is inflated with no parent and its holder is stored as the tag, and a recycled
        // row brings that holder back. The two text views are still found by id on every bind.
        if (convertView == null) {
        convertView = activity.getLayoutInflater().inflate(R.layout.usercenter_mycard_item, null); // 加载布局
        holder = new MyCardViewHolder(convertView);
        convertView.setTag(holder);
        } else {
        holder = (MyCardViewHolder) convertView.getTag();
        }

        TextView name_text = (TextView)convertView.findViewById(R.id.giftno_list_item_name_text);
        name_text.setText(data.getTitle());

        TextView cardNo_text = (TextView)convertView.findViewById(R.id.giftno_list_item_cardNo_text);
        cardNo_text.setText(data.getCardNo());

            return convertView;
    }

}
