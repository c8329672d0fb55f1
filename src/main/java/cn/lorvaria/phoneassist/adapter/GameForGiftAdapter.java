/*
 * Shows games that have gifts in a ListView, binding each row's icon, title and gift count. Both a
 * row tap and the row's gift button open LorvaRiaGameForGiftListPage with the whole
 * GameForGiftData as the serializable extra "gameForGiftData". Icons load through a Volley
 * ImageLoader on the application's shared request queue on newer API levels, and through
 * ImageCache otherwise.
 */
package cn.lorvaria.phoneassist.adapter;

import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import cn.lorvaria.phoneassist.LorvaRiaGameForGiftListPage;
import cn.lorvaria.phoneassist.MainApplication;
import cn.lorvaria.phoneassist.R;
import cn.lorvaria.phoneassist.cache.ImageCache;
import cn.lorvaria.phoneassist.common.GameForGiftData;
import cn.lorvaria.phoneassist.gametools.BitmapCache2;
import cn.lorvaria.phoneassist.gametools.RowIcons;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.ImageLoader;

import java.util.List;

/**
 * ListView Adapter
 *
 */
public class GameForGiftAdapter extends ArrayAdapter<GameForGiftData> {

    /**
     * Constructor
     * @param activity host activity
     * @param gameForGiftDataList the data to represent in the ListView
     * @param gameListView parent ListView
     */
    public GameForGiftAdapter(Activity activity,
                              List<GameForGiftData> gameForGiftDataList, ListView gameListView) {

        // Resource id 0 is passed because getView inflates its own layout.
        super(activity, 0, gameForGiftDataList);

        // itemClickListener is already set here although it is declared further down: field
        // initializers run right after super() returns, before the rest of the constructor body.
        gameListView.setOnItemClickListener(itemClickListener);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        final GameForGiftData lorvaRiaApp = getItem(position);

        Activity activity     = (Activity) getContext();
        // use already instanced views first
        if(convertView == null) {
            convertView   = activity.getLayoutInflater()
                        .inflate(R.layout.noviciate_card_item_view, null);
            final DownloadItemHolder holder = new DownloadItemHolder(convertView);
            convertView.setTag(holder);
        } else {
            final DownloadItemHolder holder = (DownloadItemHolder)convertView.getTag();
        }
        //绑定数据
        ImageView ivIcon      = (ImageView) convertView.findViewById(R.id.noviciate_card_item_ico_img);
        ivIcon.setTag(lorvaRiaApp.getId());
        /**
         * 根据API版本选择不同的图片加载器
         */
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
            // Above ICE_CREAM_SANDWICH, that is API 15 and later, RowIcons loads the icon with the
            // Volley loader and default_image; older devices create a new ImageCache on every
            // bind.
            RowIcons.load(imageLoader, ivIcon, lorvaRiaApp.getIcon(), R.drawable.default_image);
        }else{
            new ImageCache(activity).display(lorvaRiaApp.getIcon(), ivIcon);
        }
        ((TextView)convertView.findViewById(R.id.noviciate_card_item_name_tv)).setText(lorvaRiaApp.getTitle());
        ((TextView)convertView.findViewById(R.id.noviciate_card_item_gift_number_tv)).setText(lorvaRiaApp.getGiftNumber()+"");
        ((ImageView)convertView.findViewById(R.id.noviciate_card_item_btn)).setOnClickListener(new GiftButtonClickListener(lorvaRiaApp));
        return convertView;
    }

    /**
     * GiftButton 的OnClickListener
     */
    private class GiftButtonClickListener implements View.OnClickListener {

        /**
         * The listener keeps the item it was made for; getView makes a new one on each bind, so a
         * recycled row's button opens the entry it currently shows.
         */
        private final GameForGiftData gameForGiftData;

        public GiftButtonClickListener(GameForGiftData gameForGiftData) {
            this.gameForGiftData = gameForGiftData;
        }

        @Override
        public void onClick(View view) {
            Intent intent=new Intent(getContext(), LorvaRiaGameForGiftListPage.class);
            Bundle bundle=new Bundle();
            bundle.putSerializable("gameForGiftData", gameForGiftData);
            intent.putExtras(bundle);
            ((Activity)getContext()).startActivity(intent);
        }

    }

    /**
     * MainListView Item 的OnClickListener
     */
    private final AdapterView.OnItemClickListener itemClickListener =
            new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                    // Rows with id -1 are skipped; the item is read through the AdapterView rather
                    // than from this adapter directly.
                    if(id != -1){
                        GameForGiftData gameForGiftData = (GameForGiftData) adapterView.getItemAtPosition(position);
                        Intent intent=new Intent(getContext(), LorvaRiaGameForGiftListPage.class);
                        Bundle bundle=new Bundle();
                        bundle.putSerializable("gameForGiftData", gameForGiftData);
                        intent.putExtras(bundle);
                        ((Activity)getContext()).startActivity(intent);
                    }
                }
            };


    /**
     * 图片加载器
     */
    private final RequestQueue requestQueue = MainApplication.requestQueue;
    /**
     * The shared queue is read once when the adapter is built, and each adapter gets its own
     * ImageLoader with a fresh BitmapCache2.
     */
    private final ImageLoader imageLoader = new ImageLoader(requestQueue, new BitmapCache2());


}
