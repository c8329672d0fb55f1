package cn.lorvaria.phoneassist.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * List Adapter 基类.
 */
public abstract class HolderListAdapter<T> extends BaseAdapter {

	protected Context context;
	protected List<T> items;
	/**　Item布局资源Id. */
	protected int layoutId;
	protected ItemListener itemListener;

	/**
	 * 构造函数.
	 */
	public HolderListAdapter(Context context) {
		this.context = context;
		items = new ArrayList<T>();
	}

	/**
	 * 构造函数.
	 * 
	 * @param layoutId 布局资源Id
	 */
	public HolderListAdapter(Context context, int layoutId) {
		this(context);
		this.layoutId = layoutId;
	}

	/**
	 * 构造函数.
	 * 
	 * @param items List集合类
	 * @param layoutId 布局资源Id
	 */
	public HolderListAdapter(Context context, int layoutId, List<T> items) {
		this(context, layoutId);
		if (items != null && !items.isEmpty()) {
			this.items.addAll(items);
		}
	}

	@Override
	public int getCount() {
		return items.size();
	}

	@Override
	public T getItem(int positiob) {
		return items.get(positiob);
	}

	/**
	 * 取得基础的内容列表数据.
	 * @return 由T组成的列表
	 */
	public List<T> getItems() {
		return items;
	}
	
	/**
	 * 在列表最前面增加一批新的纪录项并通知数据激活.
	 * @param newItems 要添加待的纪录列表
	 */
	public void addItemsFirst(List<T> newItems) {
		if (newItems != null && !newItems.isEmpty()) {
			items.addAll(0, newItems);
			notifyDataSetChanged();
		}
	}

	/**
	 * 添加一批新的纪录项并通知数据激活.
	 * @param newItems 要添加待的纪录列表
	 */
	public void addItems(List<T> newItems) {
		if (newItems != null && !newItems.isEmpty()) {
			items.addAll(newItems);
			notifyDataSetChanged();
		}
	}

	/**
	 * 设置新的纪录项并通知数据激活.
	 * <p>直接传入一批新的纪录项覆盖ListAdapter以前的内容</p>
	 * @param newItems 纪录项集合
	 */
	public void setItems(List<T> newItems) {
		items.clear();
		if (newItems != null && !newItems.isEmpty()) {
			items.addAll(newItems);
		}
		notifyDataSetChanged();
	}

	/**
	 * 清除列表对象的数据并通知数据激活
	 */
	public void clear() {
		items.clear();
		notifyDataSetChanged();
	}

	/**
	 * 删除列表集合中的元素并通知数据激活
	 * @param index 要删除成员对象的位移（0开始）
	 */
	public void removeAt(int index) {
		items.remove(index);
		notifyDataSetChanged();
	}

	/**
	 * 删除列表中的元素并通知数据激活.
	 * 
	 * @param object 要删除的对象
	 */
	public void removeItem(T object) {
		items.remove(object);
		notifyDataSetChanged();
	}

	/**
	 * 在指定的位移插入一个项并通知数据激活
	 * @param index 位移
	 * @param item 添加的项
	 */
	public void insertItem(int index, T item) {
		items.add(index, item);
		notifyDataSetChanged();
	}
	
	/**
	 * 向列表头部加入一个元素.
	 * @param item 要添加的元素成员
	 */
	public void addFirst(T item) {
		insertItem(0, item);
	}
	
	/**
	 * 向列表尾部加入一个元素.
	 * @param item 要添加的元素成员
	 */
	public void addLast(T item) {
		insertItem(items.size(), item);
	}
	
	/**
	 * 更新指定位移的元素数据.
	 * @param index 要修改对象所在的位移（从0开始）
	 * @param item  新的对象
	 */
	public void setItemAt(int index, T item) {
		items.set(index, item);
		notifyDataSetChanged();
	}
	
	/**
	 * 用指定的对象更新指定的对象.
	 * 
	 * @param oldItem 要修改对象.
	 * @param newItem 修改为新的对象.
	 */
	public void replaceItem(T oldItem, T newItem) {
		setItemAt(items.indexOf(oldItem), newItem);
	}

	/**
	 * 交换指定位移的元素.
	 * @param x 元素位移x
	 * @param y 元素位移y
	 */
	public void swapItems(int x, int y) {
		Collections.swap(items, x, y);
		notifyDataSetChanged();
	}
	
	@Override
	public long getItemId(int position) {
		return position;
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		RecyclerViewHolder holder = RecyclerViewHolder.create(convertView, parent, layoutId);
		holder.setItemListener(this.itemListener);
		holder.setPosition(position);
		initHolder(holder);
		bindHolder(holder, position, getItem(position));
		return holder.getItemView();
	}

	/**
	 * 设置单条项目监听器
	 * @param listener 监听器
	 */
	public void setItemListener(ItemListener listener) {
		this.itemListener = listener;
	}
	
	/**
	 * 初始化Holder，比如将View对象捆绑到Holder中.
	 * 
	 * @param holder RecyclerViewHolder
	 */
	protected abstract void initHolder(RecyclerViewHolder holder);

	/**
	 * 捆绑数据.
	 * 
	 * @param holder RecyclerViewHolder
	 * @param position Item位置
	 * @param item Item数据
	 */
	protected abstract void bindHolder(RecyclerViewHolder holder, int position, T item);
	
}
