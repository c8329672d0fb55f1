/*
 * Lists installed games with a checkbox on each row, lets the user tick several, and keeps a
 * running count that switches the page's submit button between its active and grey forms. A tap on
 * the row and a tap on the box both update the same state: the item's check flag, a per-position
 * array and selectedCount. Both then ask for a rebind. getView attaches a new box listener on each
 * bind and then sets the box while updatingCheckBoxes is true, so the adapter's own setChecked
 * calls are not counted. The buttons are static fields of MyGameAddPage, so that page must have
 * set them before the first tick.
 */
package cn.lorvaria.phoneassist.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import cn.lorvaria.phoneassist.MyGameAddPage;
import cn.lorvaria.phoneassist.R;
import cn.lorvaria.phoneassist.common.FileUtils;
import cn.lorvaria.phoneassist.common.InstalledGameData;

import java.util.List;

public class MyGameAddAdapter extends ArrayAdapter<InstalledGameData> {
    private ListView listView;
    private Activity activity;
    /**
     * Sized once from the list given at construction and indexed by position. Entries are only
     * ever set to true, so it is the item's flag that makes a box show unticked.
     */
    private boolean[] checkedStates;
    /**
     * Goes up by one for each tick and down by one for each untick. For example, ticking two games
     * gives 2 and shows the submit button; unticking both brings it back to 0 and shows the grey
     * button.
     */
    private int selectedCount = 0;
    /**
     * True only while the adapter itself calls setChecked, which tells the box listener to ignore
     * that change.
     */
    private boolean updatingCheckBoxes = false;

    public MyGameAddAdapter(Activity activity, List<InstalledGameData> data, ListView listView) {
        super(activity, 0, data);
        this.activity = activity;

        this.listView = listView;
        checkedStates = new boolean[data.size()];
        // 为每个游戏项设置监听当点击时改变游戏的勾选状态
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Unticking goes through the checkbox with its change listener held off.
                // Ticking only sets the flags and relies on the rebind below to tick the box.
                CheckBox checkBox = (CheckBox) view.findViewById(R.id.checkBox_select_game);
                InstalledGameData game = getItem(position);
                if (checkBox.isChecked()) {
                    updatingCheckBoxes = true;
                    checkBox.setChecked(false);
                    updatingCheckBoxes = false;
                    game.setIscheck(false);
                    selectedCount -= 1;
                } else {
                    checkedStates[position] = true;
                    game.setIscheck(true);
                    selectedCount += 1;
                }

                // Any count above zero shows the active submit button and hides the grey one, and
                // a count of zero does the reverse.
                if (selectedCount > 0) {
                    MyGameAddPage.submitButton.setVisibility(View.VISIBLE);
                    MyGameAddPage.submitHuiButton.setVisibility(View.GONE);
                } else {
                    MyGameAddPage.submitButton.setVisibility(View.GONE);
                    MyGameAddPage.submitHuiButton.setVisibility(View.VISIBLE);
                }

                // Makes getView run for the visible rows, so each box is set again from the item
                // flag and checkedStates.
                MyGameAddAdapter.this.notifyDataSetChanged();
            }
        });
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        MyGameAddViewHolder holder = null;
        if (convertView == null) {
            LayoutInflater inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = inflater.inflate(R.layout.mygames_add_item, parent, false);
            holder = new MyGameAddViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (MyGameAddViewHolder) convertView.getTag();
        }
        // position and data are final so that the listener below keeps the row it was bound for. A
        // recycled box gets a new listener on each bind, which replaces the old one.
        final InstalledGameData data = getItem(position);
        holder.getIcon().setImageDrawable(data.getIcon());
        holder.getName().setText(data.getName());
        holder.getSize().setText(FileUtils.formatFileSize(data.getSizelength()));
        // 处理勾选逻辑
        holder.getCheckBox().setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (updatingCheckBoxes) {
                    return;
                }
                // A direct tap on the box comes here and does the same bookkeeping as a row click.
                if (isChecked) {
                    checkedStates[position] = true;
                    data.setIscheck(true);
                    selectedCount += 1;
                } else {
                    data.setIscheck(false);
                    selectedCount -= 1;
                }
                if (selectedCount > 0) {
                    MyGameAddPage.submitButton.setVisibility(View.VISIBLE);
                    MyGameAddPage.submitHuiButton.setVisibility(View.GONE);
                } else {
                    MyGameAddPage.submitButton.setVisibility(View.GONE);
                    MyGameAddPage.submitHuiButton.setVisibility(View.VISIBLE);
                }
                MyGameAddAdapter.this.notifyDataSetChanged();
            }

        });

        // This runs after the listener is attached, so the listener is held off while the
        // state is set here.
        updatingCheckBoxes = true;
        // The box shows ticked only when the item flag and checkedStates[position] are both true.
        // For example, after a tick and then an untick the array still holds true, but the flag is
        // false, so the box shows unticked.
        if(data.isIscheck()){
            holder.getCheckBox().setChecked(checkedStates[position]);
        }else{
            holder.getCheckBox().setChecked(false);
        }
        updatingCheckBoxes = false;
        return convertView;
    }

    /**
     * Each getter finds its child view on first use and keeps it, so later binds of a recycled row
     * skip findViewById.
     */
    public class MyGameAddViewHolder {
        private View itemView;
        private ImageView icon;
        private TextView nameView;
        private TextView sizeView;
        private CheckBox checkBox;

        public MyGameAddViewHolder(View item) {
            itemView = item;
        }

        public ImageView getIcon() {
            if (icon == null) {
                icon = (ImageView) itemView.findViewById(R.id.add_game_item_icon);
            }
            return icon;
        }

        public TextView getName() {
            if (nameView == null) {
                nameView = (TextView) itemView.findViewById(R.id.add_game_name_tv);
            }
            return nameView;
        }

        public TextView getSize() {
            if (sizeView == null) {
                sizeView = (TextView) itemView.findViewById(R.id.tv_mygame_add_size);
            }
            return sizeView;
        }


        public CheckBox getCheckBox() {
            if (checkBox == null) {
                checkBox = (CheckBox) itemView.findViewById(R.id.checkBox_select_game);
            }
            return checkBox;
        }

    }
}
