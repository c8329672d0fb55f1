/*
 * Shows a list of H5 games, one row per H5Data, with an icon, title, description, a play button
 * and up to three coloured tag labels. bindHolder fills each recycled BannerHolder and installs
 * two click listeners. The play button opens the game only for a logged-in user and sends everyone
 * else to the login page. A tap anywhere else on the row opens the game's detail screen. Both
 * listeners read holder.data when the click happens, so a recycled row always acts on the item it
 * currently shows.
 */
package cn.lorvaria.phoneassist.H5.adapter;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import cn.lorvaria.download.ImageLoadUtils;
import cn.lorvaria.phoneassist.H5.LorvariaH5DetailActivity;
import cn.lorvaria.phoneassist.H5.XYXActivity;
import cn.lorvaria.phoneassist.H5.common.H5Data;
import cn.lorvaria.phoneassist.R;
import cn.lorvaria.phoneassist.gametools.ToastUtils2;
import cn.lorvaria.phoneassist.usermanager.LoginPrefs;
import cn.lorvaria.phoneassist.usermanager.UserLoginPage;

import java.util.List;

public class BannerAdapter extends RecyclerView.Adapter {

    /**
     * The list reference is kept as given. getItemCount and bindHolder read it directly, so the
     * caller must notify the adapter after changing the list.
     */
    private final List<H5Data> items;
    /**
     * Used to start every screen this adapter opens, to load icons, to read the login state and to
     * show toasts.
     */
    private final Activity activity;

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder vh, int i) {
        // The cast holds because onCreateViewHolder only ever returns BannerHolder instances made
        // by createHolder.
        BannerHolder holder = (BannerHolder) vh;

        bindHolder(holder, i);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        BannerHolder holder = createHolder(viewGroup, i);

        return holder;
    }

    public BannerAdapter(List<H5Data> items, Activity activity) {
        this.items = items;
        this.activity = activity;

    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    /**
     * Looks up the row's views once per inflated row. data is replaced on every bind, and the
     * click listeners read it at click time rather than capturing it.
     */
    public class BannerHolder extends RecyclerView.ViewHolder {

        public final View root;
        public final TextView nameText;
        public final TextView descText;
        public final Button playButton;
        public final ImageView iconImage;
        public final TextView flagOne, flagTwo, flagThree;
        public H5Data data;

        public BannerHolder(View itemView) {
            super(itemView);
            root = itemView;
            nameText = (TextView) itemView.findViewById(R.id.lorvaria_tyadapter_appname);
            descText = (TextView) itemView.findViewById(R.id.tv_task_des);
            playButton = (Button) itemView.findViewById(R.id.btn_play);
            iconImage = (ImageView) itemView.findViewById(R.id.lorvaria_tyadapter_icon);
            flagOne = (TextView) itemView.findViewById(R.id.flag1);
            flagTwo = (TextView) itemView.findViewById(R.id.flag2);
            flagThree = (TextView) itemView.findViewById(R.id.flag3);

        }
    }

    /**
     * viewType is ignored because every row uses the same layout. attachToRoot is false so that
     * RecyclerView can attach the view itself while it still gets the parent's layout params.
     */
    public BannerHolder createHolder(ViewGroup parent, int viewType) {
        // 创建一个View
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.fragment_bannerdata, parent, false);

        // 创建一个ViewHolder
        BannerHolder holder = new BannerHolder(view);


        return holder;
    }

    /**
     * Shows the tag text, then picks a colour and background from the first keyword the text
     * contains, tested in the order below. For example, "热门礼包" contains both 热门 and 礼包, but 热门 is
     * tested first, so it gets orange text on the yellow background. A tag with none of the
     * keywords keeps whatever text colour and background the view already had.
     */
    private void applyLabel(TextView tx, String value) {
        tx.setText(value);
        tx.setVisibility(View.VISIBLE);
        if (value.contains("热门")) {
            tx.setTextColor(0xFFFE8A25);
            tx.setBackgroundResource(R.drawable.banner_adapter_play_ground_yellow);
        } else if (value.contains("首发")) {
            tx.setTextColor(0xFFC760E9);
            tx.setBackgroundResource(R.drawable.banner_adapter_play_ground_zi);
        } else if (value.contains("独家")) {
            tx.setTextColor(0xFFFF3030);
            tx.setBackgroundResource(R.drawable.banner_adapter_play_ground_red);
        } else if (value.contains("新游")) {
            tx.setTextColor(0xFF00A0E9);
            tx.setBackgroundResource(R.drawable.banner_adapter_play_ground_blue);
        } else if (value.contains("礼包")) {
            tx.setTextColor(0xFF00A0E9);
            tx.setBackgroundResource(R.drawable.banner_adapter_play_ground_blue);
        } else if (value.contains("精品")) {
            tx.setTextColor(0xFFFE8A25);
            tx.setBackgroundResource(R.drawable.banner_adapter_play_ground_yellow);
        } else if (value.contains("良心")) {
            tx.setTextColor(0xFFFF3030);
            tx.setBackgroundResource(R.drawable.banner_adapter_play_ground_red);
        } else if (value.contains("今日")) {
            tx.setTextColor(0xFFFF3030);
            tx.setBackgroundResource(R.drawable.banner_adapter_play_ground_red);
        }
    }

    public void bindHolder(final BannerHolder holder, final int position) {

        // The item is stored on the holder before the listeners are set. The listeners read
        // holder.data when clicked, so rebinding this holder to another row also redirects its
        // clicks.
        holder.data = items.get(position);

        ImageLoadUtils.loadImage(holder.iconImage, holder.data.getIcon(), activity);
        holder.nameText.setText(holder.data.getTitle());
        holder.descText.setText(holder.data.getDescription());
        holder.playButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // A uid of -1 counts as not logged in. That case goes to UserLoginPage with a
                // toast, and the game is not opened.
                if (LoginPrefs.getUid(activity) != -1) {
                    Intent intent = new Intent(activity, XYXActivity.class);
                    // Every "/146/" in the play URL is replaced with "/412/" before the URL is
                    // passed as weburl. Name and icon go along for the game screen's header.
                    intent.putExtra("weburl", holder.data.getPlayurl().replace("/146/", "/412/"));
                    intent.putExtra("name", holder.data.getTitle());
                    intent.putExtra("icon", holder.data.getIcon());

                    activity.startActivity(intent);
                } else {
                    Intent intent = new Intent(activity, UserLoginPage.class);
                    activity.startActivity(intent);
                    ToastUtils2.showToast(activity, "请先登陆");
                }
            }
        });

        holder.root.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only the item's aid is passed on; the detail screen gets everything else from
                // that id.
                Intent intent = new Intent(activity, LorvariaH5DetailActivity.class);
                intent.putExtra("aid", holder.data.getAid());
                activity.startActivity(intent);
            }
        });

        String value = holder.data.getLabel();

        // The label is a comma-separated list of tags. Two parts fill flagOne and flagTwo. Any
        // other split count fills up to three flags, one per part.
        // All flags are hidden first; each branch then shows only the flags it fills.
        holder.flagOne.setVisibility(View.GONE);
        holder.flagTwo.setVisibility(View.GONE);
        holder.flagThree.setVisibility(View.GONE);
        // A null label and an empty string both take the else branch, so no flag is shown.
        if (value != null && !value.equals("")) {

            if (value.contains(",")) {
                // String.split drops trailing empty parts. So "热门," gives one part and fills only
                // flagOne, while "a,b,c,d" fills three flags and ignores "d".
                String[] split = value.split(",");

                if (split.length == 2) {
                    applyLabel(holder.flagOne, split[0]);
                    applyLabel(holder.flagTwo, split[1]);
                } else {
                    if (split.length > 0) applyLabel(holder.flagOne, split[0]);
                    if (split.length > 1) applyLabel(holder.flagTwo, split[1]);
                    if (split.length > 2) applyLabel(holder.flagThree, split[2]);
                }

            } else {
                // A label with no comma is a single tag and always lands in flagOne.
                applyLabel(holder.flagOne, value);
            }
        } else {
            // An empty or null label leaves all flags hidden. The other branches only set the flags
            // they fill.
            holder.flagOne.setVisibility(View.GONE);
            holder.flagTwo.setVisibility(View.GONE);
            holder.flagThree.setVisibility(View.GONE);
        }

    }


}
