/*
 * Scans the screenshot folder on a worker thread for PNG files, groups them by last-modified day
 * in a TreeMap keyed by an integer of the form yyyyMMdd, and shows one list row per day through
 * DateGroupAdapter, newest day first. The map, the view buttons and the two counters are static,
 * so the public static setImageChecked can toggle one image without an instance. The modify button
 * turns on edit mode by making every image's check control visible. Select-all, cancel and delete
 * then change the checked flags, and updateButtons picks the visible buttons from checkedCount and
 * totalCount. The click handlers find each group by parsing a folder name back into its map key,
 * so folders must be rebuilt whenever the map changes.
 */
package cn.lorvaria.phoneassist;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import cn.lorvaria.phoneassist.adapter.DateGroupAdapter;
import cn.lorvaria.phoneassist.common.FileUtils;
import cn.lorvaria.phoneassist.common.ImageBean;
import cn.lorvaria.phoneassist.common.ImageBeanInfo;
import cn.lorvaria.phoneassist.gametools.DeviceInfo;

import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

/**
 * 查找-图片功能类
 **/
@SuppressLint("SdCardPath")
public class FindImagePage extends Activity {
	private ListView listView;
	private RelativeLayout emptyLayout;
	private LinearLayout backLayout;
	private DateGroupAdapter adapter;
	/**
	 * Static so setImageChecked and updateButtons can reach them; onDestroy clears them only when
	 * they belong to the instance being destroyed.
	 */
	public static ImageView modifyView;
	public static Button selectAllButton, cancelSelectButton, deleteButton, hideDeleteButton;

	/**
	 * Keys are eight-digit yyyyMMdd numbers, so the TreeMap's ascending order is also
	 * oldest-day-first.
	 */
	public static TreeMap<Integer, List<ImageBeanInfo>> imageGroups;

	/**
	 * One ImageBean per non-empty group, newest day first; each folder name is the group's key
	 * written as a string.
	 */
	public List<ImageBean> folders;

	private boolean editMode = false;// 是否出现删除按钮

	/**
	 * Both counters are static and outlive any one activity, so onCreate resets them before the
	 * scan adds to totalCount.
	 */
	private static int totalCount;// 总共图片数量
	private static int checkedCount;// 当前选中数量

	private ProgressDialog progressDialog;

	/** Called when the activity is first created. */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.findmain_image);
		// A fresh map is needed here because the worker thread adds into imageGroups directly and
		// would otherwise append to a previous instance's groups.
		imageGroups = new TreeMap<Integer, List<ImageBeanInfo>>();
		totalCount = 0;
		checkedCount = 0;
		folders = new ArrayList<ImageBean>();
		initViews();
		loadImages();
	}

	/**
	 * 初始化界面
	 */
	private void initViews() {
		listView = (ListView) findViewById(R.id.lv_image);
		// A transparent selector, so rows show no highlight when pressed.
		listView.setSelector(new ColorDrawable(0));
		emptyLayout = (RelativeLayout) findViewById(R.id.findimage_none_result_layout);

		backLayout = (LinearLayout) findViewById(R.id.lin_back);
		modifyView = (ImageView) findViewById(R.id.btn_facesharing_bigimg_modity);
		deleteButton = (Button) findViewById(R.id.btn_image_delete);
		hideDeleteButton = (Button) findViewById(R.id.btn_image_delete_hui);
		selectAllButton = (Button) findViewById(R.id.btn_facesharing_bigimg_select);
		cancelSelectButton = (Button) findViewById(R.id.btn_facesharing_bigimg_cacel);

		backLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Back leaves edit mode first: it hides and unchecks every image and restores the
				// modify button, and only a second press closes the page.
				if (editMode) // 如果处于编辑模式，则恢复编辑按钮
				{
					for (int i = 0, length = folders.size(); i < length; i++) {
						// The folder name is the group key as text, so parsing it gives the
						// TreeMap key back.
						List<ImageBeanInfo> childList = imageGroups.get(Integer.parseInt(folders.get(i).getFolderName()));
						for (int j = 0, childCount = childList.size(); j < childCount; j++) {
							ImageBeanInfo bean = childList.get(j);
							bean.setVisible(false);
							bean.setCheck(false);
						}

						adapter.setImagesByDate(imageGroups);
						adapter.notifyDataSetChanged();
					}

					checkedCount = 0;
					selectAllButton.setVisibility(View.GONE);
					cancelSelectButton.setVisibility(View.GONE);
					deleteButton.setVisibility(View.GONE);
					hideDeleteButton.setVisibility(View.GONE);
					modifyView.setVisibility(View.VISIBLE);
					editMode = false;
				} else {
					finish();
				}
			}
		});

		// Entering edit mode only reveals the check controls; checkedCount is unchanged, so
		// updateButtons shows select-all and the greyed delete while nothing is checked.
		modifyView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				for (int i = 0, length = folders.size(); i < length; i++) {
					List<ImageBeanInfo> childList = imageGroups.get(Integer.parseInt(folders.get(i).getFolderName()));
					for (int j = 0, childCount = childList.size(); j < childCount; j++) {
						ImageBeanInfo bean = childList.get(j);
						bean.setVisible(true);
					}
					adapter.setImagesByDate(imageGroups);
					adapter.notifyDataSetChanged();
				}
				modifyView.setVisibility(View.GONE);
				editMode = true;
				updateButtons();
			}
		});

		selectAllButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				for (int i = 0, length = folders.size(); i < length; i++) {
					List<ImageBeanInfo> childList = imageGroups.get(Integer.parseInt(folders.get(i).getFolderName()));
					for (int j = 0, childCount = childList.size(); j < childCount; j++) {
						ImageBeanInfo bean = childList.get(j);
						bean.setCheck(true);
					}
					adapter.setImagesByDate(imageGroups);
					adapter.notifyDataSetChanged();
				}
				// Every image is now checked, so the counter is set straight to the total instead
				// of being counted.
				checkedCount = totalCount;
				updateButtons();
			}
		});

		cancelSelectButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				for (int i = 0, length = folders.size(); i < length; i++) {
					List<ImageBeanInfo> childList = imageGroups.get(Integer.parseInt(folders.get(i).getFolderName()));
					for (int j = 0, childCount = childList.size(); j < childCount; j++) {
						ImageBeanInfo bean = childList.get(j);
						bean.setCheck(false);
					}
					adapter.setImagesByDate(imageGroups);
					adapter.notifyDataSetChanged();
				}
				checkedCount = 0;
				updateButtons();
			}
		});

		deleteButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				new AlertDialog.Builder(FindImagePage.this).setMessage("确定删除吗？").setPositiveButton("确定", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						for (int i = 0, length = folders.size(); i < length; i++) {
							List<ImageBeanInfo> childList = imageGroups.get(Integer.parseInt(folders.get(i).getFolderName()));
							// Removes the checked images from this group's list in place, so
							// imageGroups itself loses them.
							deleteCheckedImages(childList);
							updateButtons();
						}

						// Emptied groups stay in imageGroups as empty lists, so buildFolderList
						// skips them and returns an empty list, not null, and the size check
						// reaches the empty state.
						folders = buildFolderList(imageGroups);
						if (folders.size() == 0) {
							emptyLayout.setVisibility(View.VISIBLE);
							selectAllButton.setVisibility(View.GONE);
							cancelSelectButton.setVisibility(View.GONE);
							hideDeleteButton.setVisibility(View.GONE);
							deleteButton.setVisibility(View.GONE);
						}
						// updateData is given both the changed map and the new folder list because
						// deleted days have dropped out of folders.
						adapter.updateData(imageGroups, folders);
						adapter.notifyDataSetChanged();

						Toast.makeText(FindImagePage.this, "删除成功", Toast.LENGTH_LONG).show();
						dialog.dismiss();
					}
				}).setNegativeButton("取消", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				}).show();
			}
		});
	}

	/**
	 * On each checked bean it lowers both counters, deletes the file and removes the bean, then
	 * calls itself to rescan the shortened list from index 0. Example: with [A checked, B checked,
	 * C], A is removed, the recursive call removes B from [B, C], and the call on [C] finds
	 * nothing.
	 */
	private void deleteCheckedImages(List<ImageBeanInfo> childList) {
		for (int j = 0; j < childList.size(); j++) {
			ImageBeanInfo bean = childList.get(j);
			if (bean.isCheck()) {
				checkedCount--;
				totalCount--;
				DeviceInfo.deleteFile(new File(bean.getImagePath()));
				childList.remove(bean);
				deleteCheckedImages(childList);
			}
		}
	}

	@SuppressLint("HandlerLeak")
	private void loadImages() {
		// A cancelable dialog that is still showing means a scan is running, so a second call
		// returns without starting another thread.
		if (progressDialog == null) {
			progressDialog = ProgressDialog.show(this, null, "正在刷新，请稍后...", true, true);
		} else if (progressDialog.isShowing())
			return;

		final Handler handler = new Handler() {
			public void handleMessage(Message msg) {
				// If the user cancelled the progress dialog, or the views were released at destroy,
				// the result is dropped and the list is not built.
				if (progressDialog != null && !progressDialog.isShowing())
					return;
				// modifyView is set to null in onDestroy, so this drops a result that arrives
				// after the page is gone.
				if (modifyView == null)
					return;

				if (progressDialog != null) {
					progressDialog.dismiss();
					progressDialog = null;
				}

				// The worker sets what to 1 on success and -1 when any exception was caught during
				// the scan.
				if (msg.what == 1) {
					// The worker filled the same map in place, so this assigns back the object
					// imageGroups already refers to.
					imageGroups = (TreeMap<Integer, List<ImageBeanInfo>>) msg.obj;
					folders = buildFolderList(imageGroups);
					// buildFolderList returns null for an empty map, so both checks are needed to
					// reach the empty state.
					if (folders == null || folders.size() == 0) {
						emptyLayout.setVisibility(View.VISIBLE);
						modifyView.setVisibility(View.GONE);
					} else {
						adapter = new DateGroupAdapter(FindImagePage.this, folders, imageGroups);
						listView.setAdapter(adapter);
						emptyLayout.setVisibility(View.GONE);
					}
				} else {
					Toast.makeText(FindImagePage.this, "读取图片错误...", Toast.LENGTH_SHORT).show();
				}
			}
		};
		new Thread() {
			@Override
			public void run() {
				Message msg = new Message();
				try {
					List<File> paths = new ArrayList<File>();
					// Only the screenshot directory is scanned; the list form lets more roots be
					// added to the same loop.
					paths.add(new File(FileUtils.SCREENSHOT_SAVEPATH));

					for (File path : paths) {
						if (path.exists()) {
							File[] files = path.listFiles();
							for (int i = 0, length = files.length; i < length; i++) {
								if (files[i].isFile() && files[i].getPath().endsWith(".png")) {

									// 获取到当前图片最后的修改时间,返回是一个Long型的数字
									Long modified = files[i].lastModified();
									// 把获取到的Long型数字转换为Date格式时间
									Date modifiedDate = new Date(modified);
									// Date.toString gives "EEE MMM dd HH:mm:ss zzz yyyy" in the
									// default time zone, so characters 4 to 7 are the month name,
									// 8 to 10 the day and the last four the year.
									String dateformat = modifiedDate.toString();
									int textLength = dateformat.length();
									// 按 年+月+日 拼出分组键
									String monthName = dateformat.substring(4, 7);
									// An unmatched month returns null, which makes the key text
									// contain "null"; parseInt then throws and the whole scan
									// reports what = -1.
									String monthNumber = monthToNumber(monthName);
									// Year, then month number, then day: a month of "Mar" and day
									// "05" become "03" and "05" after the four year digits, giving
									// an eight-digit number that sorts by date.
									String dateKey = dateformat.substring(textLength - 4, textLength) + monthNumber + dateformat.substring(8, 10);
									int key = Integer.parseInt(dateKey);

									String absolutePath = files[i].getAbsolutePath();

									// Counts every PNG that is grouped, and this total decides
									// whether updateButtons treats all images as checked.
									totalCount++;

									if (!imageGroups.containsKey(key)) {
										List<ImageBeanInfo> childList = new ArrayList<ImageBeanInfo>();
										childList.add(new ImageBeanInfo(absolutePath, false, false));
										imageGroups.put(key, childList);

									} else {
										imageGroups.get(key).add(new ImageBeanInfo(absolutePath, false, false));
									}
								}
							}
						}
					}
					msg.what = 1;
					msg.obj = imageGroups;
				} catch (Exception e) {
					msg.what = -1;
					msg.obj = e;
				}

				handler.sendMessage(msg);
			}
		}.start();
	}

	public void onResume() {
		super.onResume();
		MobclickAgent.onPageStart("FindImagePage");
		MobclickAgent.onResume(this);
	}

	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("FindImagePage");
		MobclickAgent.onPause(this);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Comparing the context keeps a newer instance's buttons, already stored in the same
		// static fields, from being cleared by an older instance's destroy.
		if (modifyView != null && modifyView.getContext() == this) {
			modifyView = null;
			selectAllButton = null;
			cancelSelectButton = null;
			deleteButton = null;
			hideDeleteButton = null;
		}
	}

	/**
	 * 月份转数字
	 */
	private String monthToNumber(String month) {
		// Matches the English month abbreviations that Date.toString produces; any other text
		// returns null.
		if (month.equals("Jan")) {
			return "01";
		} else if (month.equals("Feb")) {
			return "02";
		} else if (month.equals("Mar")) {
			return "03";
		} else if (month.equals("Apr")) {
			return "04";
		} else if (month.equals("May")) {
			return "05";
		} else if (month.equals("Jun")) {
			return "06";
		} else if (month.equals("Jul")) {
			return "07";
		} else if (month.equals("Aug")) {
			return "08";
		} else if (month.equals("Sep")) {
			return "09";
		} else if (month.equals("Oct")) {
			return "10";
		} else if (month.equals("Nov")) {
			return "11";
		} else if (month.equals("Dec")) {
			return "12";
		} else {
			return null;
		}
	}

	protected List<ImageBean> buildFolderList(TreeMap<Integer, List<ImageBeanInfo>> results) {
		// An empty map gives null instead of an empty list, which callers must check.
		if (results.size() == 0)
			return null;
		List<ImageBean> folderList = new ArrayList<ImageBean>();
		for (Map.Entry<Integer, List<ImageBeanInfo>> entry : results.entrySet()) {
			ImageBean folder = new ImageBean();
			Integer key = entry.getKey();
			List<ImageBeanInfo> value = entry.getValue();
			// Days whose images were all deleted are left out, so they produce no row.
			if (value.size() != 0) {
				folder.setFolderName(key + "");
				folder.setImageCount(value.size());
				// The cover is the first image added for that day, in listFiles order.
				folder.setTopImagePath(value.get(0).getImagePath());// 设置文件夹的封面图
				folderList.add(folder);
			}
		}

		List<ImageBean> newList = new ArrayList<ImageBean>();
		// 设置倒叙
		for (int i = 0, length = folderList.size(); i < length; i++) {
			// Walks the ascending list from the end, so keys k1 < k2 < k3 come out as k3, k2, k1.
			newList.add(folderList.get(folderList.size() - i - 1));
		}

		return newList;
	}

	/**
	 * 设置某张图片“选中”状态 , 如果数组已经完成初始化，调用该值后会自动更新所有选中按钮以及
	 * 计算选中数量等信息，因此必须在数据初始化完成之后再调用
	 */
	public static void setImageChecked(String folderName, String fileName, boolean checked) {
		// Each image in the named group whose path equals fileName gets the new flag, moves
		// checkedCount by one and refreshes the buttons. A null folder name matches no group, and
		// a name that is not a number makes parseInt throw.
		if (imageGroups.size() == 0) {
			return;
		}
		for (Map.Entry<Integer, List<ImageBeanInfo>> entry : imageGroups.entrySet()) {
			Integer key = entry.getKey();

			if (folderName == null) {
				continue;
			} else // 准确查找并设置选中参数
			{
				if (key.intValue() == Integer.parseInt(folderName)) {
					List<ImageBeanInfo> imageBeanInfos = entry.getValue();
					for (ImageBeanInfo thisBean : imageBeanInfos) {
						if (thisBean.getImagePath().equals(fileName)) {
							thisBean.setCheck(checked);
							if (checked)
								checkedCount++;
							else
								checkedCount--;
							updateButtons();
						}
					}
				}
			}
		}
	}

	/**
	 * 更新界面按钮状态
	 */
	private static void updateButtons() {
		// The all-checked test runs first, so with no images and nothing checked the cancel and
		// delete buttons are shown.
		if (checkedCount == totalCount) {
			selectAllButton.setVisibility(View.GONE);
			cancelSelectButton.setVisibility(View.VISIBLE);
			deleteButton.setVisibility(View.VISIBLE);
			hideDeleteButton.setVisibility(View.GONE);
		} else if (checkedCount == 0) {
			selectAllButton.setVisibility(View.VISIBLE);
			cancelSelectButton.setVisibility(View.GONE);
			deleteButton.setVisibility(View.GONE);
			hideDeleteButton.setVisibility(View.VISIBLE);
		} else {
			selectAllButton.setVisibility(View.VISIBLE);
			cancelSelectButton.setVisibility(View.GONE);
			deleteButton.setVisibility(View.VISIBLE);
			hideDeleteButton.setVisibility(View.GONE);
		}
	}
}
