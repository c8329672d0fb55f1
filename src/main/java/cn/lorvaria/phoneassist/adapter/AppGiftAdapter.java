/*
 * Shows gift entries in a ListView, one row each with a title, a validity start and end date, and
 * one of four buttons picked by the entry's status. Tapping a row or its visible button opens
 * ActivationCodeDetailPage with the entry's aid as the int extra "aid". The constructor installs
 * the row listener on the given ListView. getView then rebinds text, button visibility and button
 * listeners on every call, so a recycled row never keeps an earlier entry's state.
 */
package cn.lorvaria.phoneassist.adapter;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import cn.lorvaria.phoneassist.ActivationCodeDetailPage;
import cn.lorvaria.phoneassist.R;
import cn.lorvaria.phoneassist.common.AppGiftNoData;

import java.util.List;

/**
 * ListView Adapter
 *
 */
public class AppGiftAdapter extends ArrayAdapter<AppGiftNoData> {

    /**
     * Constructor
     * @param activity host activity
     * @param appGiftNoData the data to represent in the ListView
     * @param listView parent ListView
     */
    public AppGiftAdapter(final Activity activity,
                          List<AppGiftNoData> appGiftNoData, ListView listView) {
        // Resource id 0 is passed because getView inflates its own layout instead of relying on
        // ArrayAdapter's default text view.
        super(activity, 0, appGiftNoData);
        //点击列表项，进入详情页
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Rows that report id -1 are ignored; any other row looks up its entry by position
                // and forwards only its aid.
                if(id != -1){
                    AppGiftNoData appGiftNoData =getItem(position);
                    Intent intent=new Intent(getContext(), ActivationCodeDetailPage.class);
                    Bundle bundle=new Bundle();
                    bundle.putInt("aid", appGiftNoData.getAid());
                    intent.putExtras(bundle);
                    ((Activity)getContext()).startActivity(intent);
                }
            }
        });
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        final AppGiftNoData appGiftNoData = getItem(position);

        // The cast holds because the constructor only accepts an Activity and hands it to super,
        // so getContext() returns it; it is needed to reach the activity's layout inflater.
        Activity activity     = (Activity) getContext();
        // use already instanced views first
        if(convertView == null) {
            convertView   = activity.getLayoutInflater()
                    .inflate(R.layout.search_gift_item, null);
            final DownloadItemHolder holder = new DownloadItemHolder(convertView);
            convertView.setTag(holder);
        } else {
            final DownloadItemHolder holder = (DownloadItemHolder)convertView.getTag();
        }
        //绑定数据
        ((TextView)convertView.findViewById(R.id.game_gift_item_name_tv)).setText(appGiftNoData.getTitle());
        ((TextView)convertView.findViewById(R.id.game_gift_item_validity_start_tv)).setText(appGiftNoData.getDateline());
        ((TextView)convertView.findViewById(R.id.game_gift_item_validity_final_tv)).setText(appGiftNoData.getEndline());
        //Button全部
        Button getGift = (Button) convertView.findViewById(R.id.game_gift_item_btn);
        //Button黄色
        Button onlyView = (Button) convertView.findViewById(R.id.game_gift_item_btn_yellow);
        //Button过期
        Button moreGift = (Button) convertView.findViewById(R.id.game_gift_item_btn_overtime);
        //Button等待领取
        Button giftFull = (Button) convertView.findViewById(R.id.game_gift_item_btn_wait);

        // Status picks exactly one visible button: -2 shows the yellow one, -3 the overtime one, 0
        // the general one, and any other value (for example 1 or -1) the waiting one.
        int getStatus = appGiftNoData.getStatus();

        // Every branch sets all four visibilities, because a recycled row may still show the
        // button of the entry it held before.
        if (-2==getStatus) {
            onlyView.setVisibility(View.VISIBLE);
            getGift.setVisibility(View.GONE);
            moreGift.setVisibility(View.GONE);
            giftFull.setVisibility(View.GONE);
        }else if(-3==getStatus){
            moreGift.setVisibility(View.VISIBLE);
            getGift.setVisibility(View.GONE);
            onlyView.setVisibility(View.GONE);
            giftFull.setVisibility(View.GONE);
        }else if(getStatus==0){
            moreGift.setVisibility(View.GONE);
            getGift.setVisibility(View.VISIBLE);
            onlyView.setVisibility(View.GONE);
            giftFull.setVisibility(View.GONE);
        }else{
            moreGift.setVisibility(View.GONE);
            getGift.setVisibility(View.GONE);
            onlyView.setVisibility(View.GONE);
            giftFull.setVisibility(View.VISIBLE);
        }
        // Each bind replaces all four listeners with new ones holding this entry's aid, so a
        // recycled button never opens the previous entry; all four lead to the same detail page as
        // a row tap.
        getGift.setOnClickListener(new GiftClickListener(appGiftNoData.getAid()));
        onlyView.setOnClickListener(new GiftClickListener(appGiftNoData.getAid()));
        moreGift.setOnClickListener(new GiftClickListener(appGiftNoData.getAid()));
        giftFull.setOnClickListener(new GiftClickListener(appGiftNoData.getAid()));

        return convertView;
    }

    /**
     * 进入新手卡详情
     */
    private class GiftClickListener implements View.OnClickListener {

        /**
         * The aid is copied when the row is bound rather than looked up at click time.
         */
        private final int aid;

        public GiftClickListener(int aid) {
            this.aid = aid;
        }

        @Override
        public void onClick(View v) {
            // Builds the same intent as a row tap: ActivationCodeDetailPage with the bound aid
            // under the "aid" key, started from the host activity.
            Intent intent=new Intent(getContext(), ActivationCodeDetailPage.class);
            Bundle bundle=new Bundle();
            bundle.putInt("aid", aid);
            intent.putExtras(bundle);
            ((Activity)getContext()).startActivity(intent);
        }
    }
}
