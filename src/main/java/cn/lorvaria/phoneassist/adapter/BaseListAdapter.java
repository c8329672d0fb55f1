/*
 * Generic adapter holding a list of E: subclasses build each row in createItemView, and getView
 * then wires any click listeners registered per child view id, so a callback receives the row, the
 * clicked child, the position and the item. Every list mutator calls notifyDataSetChanged so the
 * list redraws, and showToast posts its toast to the UI thread through the context.
 */
package cn.lorvaria.phoneassist.adapter;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Toast;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/** 
 * 基本的Adapter, 继承BaseAdapter, 封装了数据存储, 数据增删, 特定View/View内部组件点击监听, 弹出内容为adapter内容的Toast消息
 */  
@SuppressLint("UseSparseArrays")
public abstract class BaseListAdapter<E> extends BaseAdapter {
	public Context context;
	public List<E> items;
	public LayoutInflater inflater;
	/**
	 * Maps a child view id to its listener; it stays null until the first setViewClickListener
	 * call, and while it is null getView wires nothing.
	 */
	public Map<Integer, ChildClickListener> clickListeners;
	public List<E> getItems() {
		return items;
	}
	
	/**
	 * Keeps the caller's list by reference, so changes the caller later makes to it appear after
	 * the next notifyDataSetChanged.
	 */
	public void setItems(List<E> items) {
		this.items = items;
		notifyDataSetChanged();
	}
	public void addItem(E item) {
		items.add(item);
		notifyDataSetChanged();
	}
	public void addAllItems(List<E> items) {
		this.items.addAll(items);
		notifyDataSetChanged();
	}
	public void removeItem(int position) {
		this.items.remove(position);
		notifyDataSetChanged();
	}
	
	public BaseListAdapter(Context context, List<E> items) {
		this.context = context;
		this.items = items;
		inflater = LayoutInflater.from(context);
	}
	
	@Override
    public int getCount()
    {
        return items.size();
    }

    @Override
    public Object getItem(int position)
    {
        return items.get(position);
    }

    /**
     * Ids are positions, so an item's id changes when an earlier row is removed.
     */
    @Override
    public long getItemId(int position)
    {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent)
    {
        View view = createItemView(position, convertView, parent);
        // Listeners are attached on every getView, so a recycled row always reports the position
        // and item it was last bound to.
        attachClickListeners(view, position, items.get(position));
        return view;
    }
    
    /**
     * 设置监听
     */
    private void attachClickListeners(final View rootView, final Integer position, final Object item) {
        if (clickListeners == null) return;
        
        for (Integer vid: clickListeners.keySet()) {
            // A registered id that is missing from this row's layout gives null and is skipped.
            View v = rootView.findViewById(vid);
            final ChildClickListener ccl = clickListeners.get(vid);
            if(v != null&& ccl != null){
                v.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                            ccl.onChildClick(rootView, v, position, item);
                    }
                });
            }
        }
    }
    
    public void setViewClickListener(Integer viewId, ChildClickListener listener)
    {
        if (clickListeners == null) {
            clickListeners = new HashMap<Integer, ChildClickListener>();
        }
        // A second registration for the same id replaces the first.
        clickListeners.put(viewId, listener);
        
    }
    

    
    public interface ChildClickListener {
        public void onChildClick(View parentView, View childView, Integer position, Object data);
    }


//=======================================
//以下内容为Adapter单独都使用的函数
	
	public void showToast(final String msg)
    {
        // Null or empty messages show nothing; the cast requires the context to be an Activity,
        // otherwise it throws ClassCastException.
        if (!TextUtils.isEmpty(msg)) {
        	((Activity)context).runOnUiThread(new Runnable() {
        		
        		@Override
        		public void run() {
        			// One Toast is kept and its text replaced, so rapid calls update a single
        			// toast instead of queuing several.
        			if(toast==null)
        	    		toast = Toast.makeText(context, msg, Toast.LENGTH_SHORT);
        			else
        				toast.setText(msg);
        			toast.show();
        		}
        	});
        }
    }
    Toast toast;

    public abstract View createItemView(int position, View convertView, ViewGroup parent);
}
