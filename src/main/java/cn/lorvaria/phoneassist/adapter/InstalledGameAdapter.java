/*
 * Lists installed games, each row with an icon, a name and a SwitchButton bound to the game's
 * float flag. The switch shows the flag read from InstalledGameData, and each user change is
 * written through InstalledGameDao.updateFloatFlag as "true" or "false", keyed by package name.
 * Icons come from a URL through Volley or ImageCache, or from the game's own Drawable when the URL
 * is null.
 */
package cn.lorvaria.phoneassist.adapter;

import android.app.Activity;
import android.os.Build;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import cn.lorvaria.phoneassist.MainApplication;
import cn.lorvaria.phoneassist.R;
import cn.lorvaria.phoneassist.cache.ImageCache;
import cn.lorvaria.phoneassist.common.InstalledGameData;
import cn.lorvaria.phoneassist.database.InstalledGameDao;
import cn.lorvaria.phoneassist.gametools.BitmapCache2;
import cn.lorvaria.phoneassist.gametools.RowIcons;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.ImageLoader;
import com.kyleduo.switchbutton.SwitchButton;

import java.util.List;

public class InstalledGameAdapter extends ArrayAdapter<InstalledGameData> {

    private final Activity activity;
    private final RequestQueue requestQueue;
    private final ImageLoader imageLoader;

    public InstalledGameAdapter(Activity context, List<InstalledGameData> data) {
        super(context, 0, data);
        this.activity = context;
        requestQueue = MainApplication.requestQueue;
        imageLoader = new ImageLoader(requestQueue, new BitmapCache2());
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final InstalledGameData game = getItem(position);
        GameViewHolder holder = null;

        if (null == convertView) {
            convertView = activity.getLayoutInflater()
                    .inflate(R.layout.float_layer_item, null);
            holder = new GameViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (GameViewHolder) convertView.getTag();
        }

        convertView.setPadding(0, 0, 0, 0);

        // Above HONEYCOMB_MR2 (API 13), a URL goes through RowIcons with default_image as the
        // placeholder, and RowIcons.cancel runs on the view before a local Drawable is set. At API
        // 13 or below, ImageCache displays the URL.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.HONEYCOMB_MR2) {
            if (null == game.getImageUrl()) {
                RowIcons.cancel(holder.getIconView());
                holder.getIconView().setImageDrawable(game.getIcon());
            } else {
                RowIcons.load(imageLoader, holder.getIconView(), game.getImageUrl(), R.drawable.default_image);
            }
        } else if (null == game.getImageUrl()) {
            holder.getIconView().setImageDrawable(game.getIcon());
        } else {
            new ImageCache(activity).display(game.getImageUrl(), holder.getIconView());
        }
        holder.getNameView().setText(game.getName());
        SwitchButton switchButton = holder.getSwitchButton();
        // The listener is cleared before setChecked, so binding a recycled row does not fire the
        // old listener and write this game's flag under the previous game's package name. Only the
        // exact string "true" turns the switch on.
        switchButton.setOnCheckedChangeListener(null);
        switchButton.setChecked(game.getFlag().equals("true"));

        switchButton.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView,
                                         boolean isChecked) {
                if (isChecked) {
                    InstalledGameDao.getInstance(getContext()).updateFloatFlag(game.getPackageName(), "true");
                } else {
                    InstalledGameDao.getInstance(getContext()).updateFloatFlag(game.getPackageName(),"false");
                }
            }
        });

        return convertView;
    }


    /**
     * Keeps the row view and looks up its children on demand. The view fields are not assigned in
     * this class, so each getter calls findViewById on itemView.
     */
    private class GameViewHolder {

        private ImageView iconView;
        private TextView nameView;
        private SwitchButton switchButton;
        private final View itemView;
        public GameViewHolder(View view) {
            itemView = view;
        }

        public ImageView getIconView() {
            return iconView == null ? (ImageView) itemView.findViewById(R.id.float_layer_icon_img) : iconView;
        }

        public TextView getNameView() {
            return nameView == null ? (TextView) itemView.findViewById(R.id.float_layer_name_tv) : nameView;
        }

        public SwitchButton getSwitchButton(){
            return switchButton == null ? (SwitchButton) itemView.findViewById(R.id.float_layer_open_btn) : switchButton;
        }

    }

}
