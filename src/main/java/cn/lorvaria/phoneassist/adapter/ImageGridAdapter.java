/*
 * Fills one date group's GridView with image thumbnails and selection check boxes. Thumbnails come
 * from NativeImageLoader by file path, and a later callback finds its target ImageView by the path
 * tag. Check-box changes go to FindImagePage.setImageChecked with this group's folder name and the
 * path. What a tap on a cell does is fixed when the adapter is built, from the visibility of
 * FindImagePage.modifyView.
 */
package cn.lorvaria.phoneassist.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.GridView;
import android.widget.ImageView;

import cn.lorvaria.phoneassist.FindImageBigPage;
import cn.lorvaria.phoneassist.FindImagePage;
import cn.lorvaria.phoneassist.R;
import cn.lorvaria.phoneassist.common.ImageBeanInfo;
import cn.lorvaria.phoneassist.common.NativeImageLoader;

import java.util.List;

public class ImageGridAdapter extends BaseAdapter {
	//获得当前路径下的所有图片
	private List<ImageBeanInfo> imageList;
	private GridView gridView;
	protected LayoutInflater inflater;
	private String folderName;

	public ImageGridAdapter(final Context context, List<ImageBeanInfo> imageList,GridView gridView,String folderName) {
		super();
		this.imageList = imageList;
		this.gridView = gridView;
		this.inflater = LayoutInflater.from(context);
		this.folderName = folderName;

		// When modifyView is VISIBLE, a tap opens FindImageBigPage with the image path as "url".
		// When it is GONE, a tap toggles the cell's check box, which fires the listener set in
		// getView. When it is INVISIBLE, no item listener is set here.
		if (FindImagePage.modifyView.getVisibility() == View.VISIBLE){
			gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view,
										int position, long id) {
					Intent intent = new Intent();
					intent.setClass(context, FindImageBigPage.class);
					intent.putExtra("url", ImageGridAdapter.this.imageList.get(position).getImagePath());
					context.startActivity(intent);	
				}
			});	
		}else if (FindImagePage.modifyView.getVisibility() == View.GONE){
			gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view,
										int position, long id) {
					CheckBox cbx = (CheckBox)view.findViewById(R.id.checkBox_select);
					if (cbx.isChecked()) {
						cbx.setChecked(false);
					}else {
						cbx.setChecked(true);
					}
				}
			});
		}
	}

	@Override
	public int getCount() {
		return imageList.size();
	}

	@Override
	public Object getItem(int position) {
		return imageList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ImageGridViewHolder viewHolder=null;
		if(null==convertView){
			convertView = inflater.inflate(R.layout.screenshot_grid_item, null);
			viewHolder = new ImageGridViewHolder();
			viewHolder.imageView = (ImageView)convertView.findViewById(R.id.iv_findimage_icon);
			viewHolder.checkBox = (CheckBox)convertView.findViewById(R.id.checkBox_select);
			convertView.setTag(viewHolder);
		}else {
			viewHolder = (ImageGridViewHolder)convertView.getTag();
		}

		final String path=imageList.get(position).getImagePath();
		// The path tag lets the load callback find this cell with findViewWithTag. A recycled cell
		// gets a new tag, so a late bitmap for its old path no longer finds it.
		viewHolder.imageView.setTag(path);

		if (imageList.get(position).isVisible()) {
			viewHolder.checkBox.setVisibility(View.VISIBLE);
		}else {
			viewHolder.checkBox.setVisibility(View.GONE);
		}

		//判断是否选择，要注意重用的问题避免显示不正常
		viewHolder.checkBox.setOnCheckedChangeListener(null);
		// The listener was removed just above, so restoring a recycled cell's checked state does
		// not report a change to FindImagePage. The listener is attached again right after.
		if (imageList.get(position).isCheck()) {
			viewHolder.checkBox.setChecked(true);
		}else {
			viewHolder.checkBox.setChecked(false);
		}

		viewHolder.checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				FindImagePage.setImageChecked(folderName,path,isChecked);
			}
		});

		Bitmap bitmap =null;
		bitmap=NativeImageLoader.getInstance().loadNativeImage(path, new NativeImageLoader.NativeImageCallBack() {

			@Override
			public void onImageLoader(Bitmap bitmap, String path) {
				ImageView img = (ImageView)gridView.findViewWithTag(path);
				if (bitmap != null && img != null) {
					img.setImageBitmap(bitmap);
				}
			}
		});
		// A bitmap returned at once is shown immediately; otherwise default_image is set. A bitmap
		// delivered later through the callback replaces it only if a view in the grid still
		// carries this path.
		if (bitmap != null) {
			viewHolder.imageView.setImageBitmap(bitmap);
		}
		if (bitmap==null){
			viewHolder.imageView.setImageResource(R.drawable.default_image);
		}
		return convertView;
	}
	
	/**
	 * 更新图片列表
	 * @param imageList
	 */
	public void setImageList(List<ImageBeanInfo> imageList) {
		// Does not notify the grid, so call notifyDataSetChanged afterwards.
		this.imageList = imageList;
	}

	public static class ImageGridViewHolder{			
		private ImageView imageView;
		private CheckBox checkBox;
	}
}
