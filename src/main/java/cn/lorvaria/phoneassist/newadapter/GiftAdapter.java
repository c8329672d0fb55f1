/*
 * Backs a gift list in a ListView: each AppGiftNoData row shows a name, title, reward, icon, an
 * optional coin price and one of four status buttons. Tapping the row or the visible button opens
 * ActivationCodeDetailPage with the gift's aid and icon as extras. The constructor attaches the
 * row-click listener to the ListView it is given. getContext() is cast to Activity throughout,
 * which holds because the constructor only accepts an Activity.
 */
package cn.lorvaria.phoneassist.newadapter;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import cn.lorvaria.download.ImageLoadUtils;
import cn.lorvaria.phoneassist.ActivationCodeDetailPage;
import cn.lorvaria.phoneassist.R;
import cn.lorvaria.phoneassist.common.AppGiftNoData;

import com.bumptech.glide.Glide;

import java.util.List;

/**
 * 类名:GiftAdapter
 * 包名:cn.lorvaria.phoneassist.newadapter
 * 功能描述: 礼包详情列表
 */
public class GiftAdapter extends ArrayAdapter<AppGiftNoData> {

    /**
     * Held from construction; the row-click listener is attached to it there.
     */
    private ListView listView;

    public GiftAdapter(Activity activity, List<AppGiftNoData> data, ListView listView) {
        super(activity, 0, data);
        this.listView = listView;
        this.listView.setOnItemClickListener(listener);
    }

    /**
     * Opens the detail page for the tapped row with the same aid and icon extras the button
     * listener sends, so both entry points land on the same screen. ArrayAdapter reports each
     * item's position as its id, so rows this adapter supplies never have id -1 and are always
     * handled.
     */
    private final AdapterView.OnItemClickListener listener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            if (id != -1) {
                final AppGiftNoData gift = getItem(position);
                Intent intent = new Intent(getContext(), ActivationCodeDetailPage.class);
                Bundle extras = new Bundle();
                extras.putInt("aid", gift.getAid());
                extras.putString("icon", gift.getIcon());
                intent.putExtras(extras);
                ((Activity) getContext()).startActivity(intent);
            }
        }
    };

    /**
     * Binds one row with the view-holder pattern. A new row is inflated and its child views are
     * looked up once, then stored as the view's tag; a recycled convertView reuses that tag. Every
     * shown field is then reset, because a recycled row still holds the previous gift's state.
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        View view=null;
        final AppGiftNoData gift = getItem(position);
        Activity activity = (Activity) getContext();

        if (convertView == null) {
            holder = new ViewHolder();
            view = activity.getLayoutInflater().inflate(R.layout.gift_item, null);
            holder.titleView = (TextView) view.findViewById(R.id.game_gift_item_name_tv);

            holder.tvStartValidity = (TextView) view.findViewById(R.id.game_gift_item_shorttitle);
            holder.tvfinalValidity = (TextView) view.findViewById(R.id.game_gift_item_reward);
            holder.iconview = (ImageView) view.findViewById(R.id.icon);
            holder.btnGrabNumber_linghao = (Button) view.findViewById(R.id.game_gift_item_btn);//领号
            holder.btnGrabNumber_taohao = (Button) view.findViewById(R.id.game_gift_item_btn_yellow);//套号
            holder.btnGrabNumber_guoqi = (Button) view.findViewById(R.id.game_gift_item_btn_overtime);//过期
            holder.btnGrabNumber_wait = (Button) view.findViewById(R.id.game_gift_item_btn_wait);//待定
            holder.game_gift_item_gold = (TextView) view.findViewById(R.id.game_gift_item_gold);
            holder.game_gift_item_gold_text = (TextView) view.findViewById(R.id.game_gift_item_gold_text);
            view.setTag(holder);
        } else {
            view = convertView;
            holder = (ViewHolder) view.getTag();
        }
        holder.titleView.setText(gift.getDname());
        holder.tvStartValidity.setText(gift.getTitle());
        // getReward must not be null here, since trim is called on it; surrounding whitespace is
        // stripped before display.
        holder.tvfinalValidity.setText(gift.getReward().trim());
        // When the icon is empty no load is started, and the load a recycled row had is cleared.
        if (!TextUtils.isEmpty(gift.getIcon())){
            ImageLoadUtils.loadImage(holder.iconview, gift.getIcon(), getContext());

        } else {
            Glide.clear(holder.iconview);
        }
        // A price of 0 hides both the amount and its label; any other value, e.g. 20, shows both,
        // with the amount text "20".
        if (gift.getMoney() == 0) {
            holder.game_gift_item_gold.setVisibility(View.GONE);
            holder.game_gift_item_gold_text.setVisibility(View.GONE);
        } else {
            holder.game_gift_item_gold.setVisibility(View.VISIBLE);
            holder.game_gift_item_gold_text.setVisibility(View.VISIBLE);
            holder.game_gift_item_gold.setText(gift.getMoney() + "");
        }
        // Exactly one of the four buttons stays visible, chosen by status: -2, -3 and 0 each have
        // their own button, and any other value, e.g. 1 or -1, falls to the last branch. Each
        // branch sets all four buttons so a recycled row never keeps two visible.
        if (-2 == gift.getStatus()) {//套号
            holder.btnGrabNumber_taohao.setVisibility(View.VISIBLE);
            holder.btnGrabNumber_linghao.setVisibility(View.GONE);
            holder.btnGrabNumber_guoqi.setVisibility(View.GONE);
            holder.btnGrabNumber_wait.setVisibility(View.GONE);
        } else if (-3 == gift.getStatus()) {//过期
            holder.btnGrabNumber_guoqi.setVisibility(View.VISIBLE);
            holder.btnGrabNumber_linghao.setVisibility(View.GONE);
            holder.btnGrabNumber_taohao.setVisibility(View.GONE);
            holder.btnGrabNumber_wait.setVisibility(View.GONE);
        } else if (gift.getStatus() == 0) {//领号
            holder.btnGrabNumber_guoqi.setVisibility(View.GONE);
            holder.btnGrabNumber_linghao.setVisibility(View.VISIBLE);
            holder.btnGrabNumber_taohao.setVisibility(View.GONE);
            holder.btnGrabNumber_wait.setVisibility(View.GONE);
        } else {//待定
            holder.btnGrabNumber_guoqi.setVisibility(View.GONE);
            holder.btnGrabNumber_linghao.setVisibility(View.GONE);
            holder.btnGrabNumber_taohao.setVisibility(View.GONE);
            holder.btnGrabNumber_wait.setVisibility(View.VISIBLE);
        }

        // New listeners are built on every bind so a recycled row opens the gift it now shows, not
        // the one it was first inflated for. Hidden buttons get one too, ready for a later bind
        // that shows them.
        holder.btnGrabNumber_linghao.setOnClickListener(new ClickListener(gift.getAid(),gift.getIcon()));
        holder.btnGrabNumber_taohao.setOnClickListener(new ClickListener(gift.getAid(),gift.getIcon()));
        holder.btnGrabNumber_guoqi.setOnClickListener(new ClickListener(gift.getAid(),gift.getIcon()));
        holder.btnGrabNumber_wait.setOnClickListener(new ClickListener(gift.getAid(),gift.getIcon()));
        return view;
    }

    /**
     * Button click handler holding the aid and icon URL captured at bind time; it builds the same
     * intent and extras as the row-click listener.
     */
    private class ClickListener implements View.OnClickListener {

        private final int aid;
        private final String url;

        public ClickListener(int aid ,String url) {
            this.aid = aid;
            this.url = url;
        }

        @Override
        public void onClick(View v) {
            Intent intent = new Intent(getContext(), ActivationCodeDetailPage.class);
            Bundle extras = new Bundle();
            extras.putInt("aid", aid);
            extras.putString("icon", url);
            intent.putExtras(extras);
            ((Activity) getContext()).startActivity(intent);
        }
    }

    /**
     * Cached child views of one row, kept as the row view's tag so recycled rows skip the
     * findViewById lookups.
     */
    private class ViewHolder {
        ImageView iconview;

        private TextView titleView; //名称
        TextView tvStartValidity; //描述
        TextView tvfinalValidity; //奖励

        Button btnGrabNumber_linghao;
        Button btnGrabNumber_taohao;
        Button btnGrabNumber_guoqi;
        Button btnGrabNumber_wait;

        TextView game_gift_item_gold; //礼包兑换游币
        TextView game_gift_item_gold_text; //兑换游币(文字)
    }
}
