/*
 * Shows one row per category label, with the label text and an icon chosen by an exact string
 * match on that label. The list passed in is kept as is, so getCount and getItem read it live and
 * it must not be null. getView inflates online_classy_item on every call, fills item_text with the
 * label and then sets a drawable on classify_icon.
 */
package cn.lorvaria.phoneassist.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import cn.lorvaria.phoneassist.R;

import java.util.List;

public class ClassifyAdapter extends BaseAdapter {

	/**
	 * Category labels indexed by adapter position; getItemId returns that position, so ids shift
	 * whenever the list changes.
	 */
	private final List<String> classNames;
	private final Context context;

    public ClassifyAdapter(List<String> classNames, Context context) {
        this.classNames = classNames;
        this.context=context;
    }
    @Override
    public int getCount() {
        return classNames.size();
    }

    @Override
    public Object getItem(int position) {
        return classNames.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A fresh row is inflated on each call and convertView is not consulted, so no icon or
        // text carries over from an earlier row.
        View v = View.inflate(context, R.layout.online_classy_item, null);
        TextView itemText = (TextView)v.findViewById(R.id.item_text);
        ImageView itemIcon = (ImageView)v.findViewById(R.id.classify_icon);
        itemText.setText(classNames.get(position));
        
        // Labels are matched with String.equals, so they must match exactly, including any spaces.
        // A label that matches no branch keeps whatever icon the layout gives classify_icon, and a
        // null entry throws here.
        if (classNames.get(position).equals("动作游戏")) {
        	itemIcon.setImageResource(R.drawable.gameclass_single_dongzuo);
		}else if (classNames.get(position).equals("冒险游戏")) {
			itemIcon.setImageResource(R.drawable.gameclass_single_maoxian);
		}else if (classNames.get(position).equals("体育运动")) {
			itemIcon.setImageResource(R.drawable.gameclass_single_tiyu);
		}else if (classNames.get(position).equals("益智休闲")) {
			itemIcon.setImageResource(R.drawable.xiuxian);
		}else if (classNames.get(position).equals("棋牌游戏")) {
			itemIcon.setImageResource(R.drawable.gameclass_single_qipai);
		}else if (classNames.get(position).equals("模拟经营")) {
			itemIcon.setImageResource(R.drawable.gameclass_single_moni);
		}else if (classNames.get(position).equals("策略战棋")) {
			itemIcon.setImageResource(R.drawable.gameclass_single_celue);
		}else if (classNames.get(position).equals("养成游戏")) {
			itemIcon.setImageResource(R.drawable.gameclass_single_yangcheng);
		}else if (classNames.get(position).equals("射击游戏")) {
			itemIcon.setImageResource(R.drawable.gameclass_single_sheji);
		}else if (classNames.get(position).equals("格斗游戏")) {
			itemIcon.setImageResource(R.drawable.gameclass_single_gedou);
		}else if (classNames.get(position).equals("飞行游戏")) {
			itemIcon.setImageResource(R.drawable.gameclass_single_feixing);
		}else if (classNames.get(position).equals("竞速游戏")) {
			itemIcon.setImageResource(R.drawable.gameclass_single_jingsu);
		}else if (classNames.get(position).equals("其他游戏")) {
			itemIcon.setImageResource(R.drawable.gameclass_single_qita);
		}
        
		else if (classNames.get(position).equals("回合")) {
			itemIcon.setImageResource(R.drawable.gameclass_ol_huihe);
		}else if (classNames.get(position).equals("策略")) {
			itemIcon.setImageResource(R.drawable.gameclass_single_celue);
		}else if (classNames.get(position).equals("休闲")) {
			itemIcon.setImageResource(R.drawable.xiuxian);
		}else if (classNames.get(position).equals("角色")) {
			itemIcon.setImageResource(R.drawable.gameclass_single_juese);
		}else if (classNames.get(position).equals("即时")) {
			itemIcon.setImageResource(R.drawable.gameclass_ol_jishi);
		}else if (classNames.get(position).equals("模拟")) {
			itemIcon.setImageResource(R.drawable.gameclass_single_moni);
		}else if (classNames.get(position).equals("养成")) {
			itemIcon.setImageResource(R.drawable.gameclass_single_yangcheng);
		}
        
        
        
		return v;
    }
}
