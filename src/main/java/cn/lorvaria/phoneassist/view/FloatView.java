/*
 * Floating icon that the user drags around the screen. When released it docks to the nearer side
 * edge; a tap opens a wheel menu. Touches and keys go through onTouchEvent, dispatchTouchEvent and
 * onKeyDown, which track the drag state and the menuOpen flag. These methods call FloatViewManager
 * to move, hide and show this icon, the wheel and the other panels. The two wheels and two sets of
 * menu TextViews map to the same four actions: guide, zone, screenshot and settings. A screenshot
 * starts a "su" process, checks storage, then runs screencap through RootShell after a 1500 ms
 * delay on the main looper. The main screen returns 3000 ms after the click.
 */
package cn.lorvaria.phoneassist.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.OvalShape;
import android.os.Environment;
import android.os.Looper;
import android.os.Message;
import android.os.StatFs;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.lorvaria.phoneassist.R;
import cn.lorvaria.phoneassist.common.FileUtils;
import cn.lorvaria.phoneassist.common.RootShell;
import cn.lorvaria.phoneassist.gametools.LogUtil;
import cn.lorvaria.phoneassist.gametools.TaskHandler;

import com.gallalio.wheelsample.com.gallalio.wheelview.WheelView;
import com.gallalio.wheelsample.com.gallalio.wheelview.MaterialColor;
import com.gallalio.wheelsample.com.gallalio.wheelview.TextDrawable;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;

/*
 * 本类为统一载有悬浮按钮布局内容的views容器，各按钮点击事件也全在此实现。
 */

public class FloatView extends LinearLayout {
	/**
	 * Set by each drag release and read by toggleMenu: docked left uses menuLayout2 and
	 * prefectureTv2, otherwise menuLayout and prefectureTv. As a static it holds across instances.
	 */
	public static boolean dockedLeft = true;
	private final WindowManager windowManager;
	private ImageView iconImage;
	private LinearLayout menuLayout;
	private LinearLayout menuLayout2;
	private TextView printScreenTv;
	private TextView strategyTv;
	private TextView prefectureTv;
	private TextView settingTv;

	private TextView printScreenTv2;
	private TextView strategyTv2;
	private TextView prefectureTv2;
	private TextView settingTv2;

	private WheelView leftWheel;
	private WheelView rightWheel;
	/**
	 * Raw screen coordinates of the last point handled. Moves update them after each step, so
	 * every move passes only the change since the previous event.
	 */
	private int lastX;
	private int lastY;
	private int rawX;
	private int rawY;
	/**
	 * Set once the pointer moves more than 20 px from lastX or lastY on either axis. On ACTION_UP
	 * it decides between toggling the menu and docking.
	 */
	private boolean dragged = false;
	private boolean menuOpen = false;
	private final FloatViewManager controller;
	private final DisplayMetrics metrics;
	/**
	 * Static, because the manager builds a new FloatView each time the icon comes back; the next
	 * screenshot destroys the shell that the last one started.
	 */
	private static Process process;
	private RootShell rootShell;
	public int width;
	public int height;
	/**
	 * The most recently built FloatView, assigned in the constructor.
	 */
	public static FloatView instance;
	private TaskHandler handler;
	private int screenWidth;

	public FloatView(Context context, AttributeSet attrs) {
		super(context, attrs);
		instance = this;
		LayoutInflater.from(context).inflate(R.layout.float_view, this);
		controller = FloatViewManager.getInstance(context);
		handler = new TaskHandler(Looper.getMainLooper());
		initViews();
		bindClickListeners();
		this.setFocusable(true);
		this.setFocusableInTouchMode(true);
		this.requestFocus();

		// Used by onTouchEvent, which reads the display metrics on every event, so screenWidth
		// follows the current display.
		windowManager = (WindowManager) getContext().getSystemService(
				Context.WINDOW_SERVICE);
		metrics = new DisplayMetrics();
	}

	public FloatView(Context context) {
		this(context, null);
	}

	private void initViews() {

		iconImage = (ImageView) findViewById(R.id.float_layer_icon);
		printScreenTv = (TextView) findViewById(R.id.float_printscreen_tv);
		strategyTv = (TextView) findViewById(R.id.float_strategy_tv);
		prefectureTv = (TextView) findViewById(R.id.prefecture);
		settingTv = (TextView) findViewById(R.id.float_setting_tv);
		menuLayout = (LinearLayout) findViewById(R.id.float_layer_menu);
		menuLayout.setVisibility(View.GONE);

		printScreenTv2 = (TextView) findViewById(R.id.float_printscreen_tv2);
		strategyTv2 = (TextView) findViewById(R.id.float_strategy_tv2);
		prefectureTv2 = (TextView) findViewById(R.id.prefecture2);
		settingTv2 = (TextView) findViewById(R.id.float_setting_tv2);
		menuLayout2 = (LinearLayout) findViewById(R.id.float_layer_menu2);
		leftWheel = (WheelView) findViewById(R.id.wheelview);
		rightWheel = (WheelView) findViewById(R.id.wheelviewright);
		// Four entries, one per wheel slot. Both wheels get this same list, so a given position
		// has the same dot colour on either wheel.
		List<Map.Entry<String, Integer>> items = new ArrayList<Map.Entry<String, Integer>>(
				4);
		Map.Entry<String, Integer> entry;
		for (int i = 0; i < 4; i++) {
			entry = MaterialColor.random(getContext(), "\\D*_500$");
			items.add(entry);
		}
		leftWheel.setAdapter(new IconWheelAdapter(items));
		// Selecting a slot sets the wheel's selection colour to the contrast colour of that entry.
		leftWheel.setOnWheelItemSelectedListener(new WheelView.OnWheelItemSelectListener() {
			@Override
			public void onWheelItemSelected(WheelView parent, int position) {
				Map.Entry<String, Integer> item = ((IconWheelAdapter) parent
						.getAdapter()).getItem(position);
				parent.setSelectionColor(entryColor(item));
			}
		});

		leftWheel.setOnWheelItemClickListener(new WheelView.OnWheelItemClickListener() {

			@Override
			public void onWheelItemClick(WheelView parent, int position, boolean isSelected) {
				// Position order must match IconWheelAdapter.getDrawable: 0 guide, 1 zone, 2 screenshot, 3
				// settings.
				switch (position) {
				case 0:
					controller.hideFloatView();
					controller.showStrategyView();
					break;
				case 1:
					controller.hideFloatView();
					controller.showPrefectureView();
					break;
				case 2:
					controller.hideFloatView();
					takeScreenshot(getContext());
					
					// Waits 3000 ms on a separate thread, then posts showMainScreen to the main
					// looper through TaskHandler.
					new Thread() {
						@Override
						public void run() {
							try {
								sleep(3000);
							} catch (InterruptedException e) {
								LogUtil.logException(e);
							}
							
							Message message = Message.obtain();
							message.obj = new TaskHandler.Task() {
								
								@Override
								public void exec() {
									controller.showMainScreen();
								}
							};
							
							handler.sendMessage(message);
						}
					}.start();
					
					break;
				case 3:
					controller.hideFloatView();
					controller.showSettingView();
					break;
				}
			}
		});
		// The left wheel starts with a white selection, while the right wheel starts with the
		// contrast colour of entry 0.
		leftWheel.setSelectionColor(Color.WHITE);

		rightWheel.setAdapter(new IconWheelAdapter(items));
		rightWheel.setOnWheelItemSelectedListener(new WheelView.OnWheelItemSelectListener() {

			@Override
			public void onWheelItemSelected(WheelView parent, int position) {
				Map.Entry<String, Integer> item = ((IconWheelAdapter) parent
						.getAdapter()).getItem(position);
				parent.setSelectionColor(entryColor(item));
			}
		});
		rightWheel.setOnWheelItemClickListener(new WheelView.OnWheelItemClickListener() {

			@Override
			public void onWheelItemClick(WheelView parent, int position, boolean isSelected) {
				// Same position mapping as the left wheel.
				switch (position) {
				case 0:
					controller.hideFloatView();
					controller.showStrategyView();
					break;
				case 1:
					controller.hideFloatView();
					controller.showPrefectureView();
					break;
				case 2:
					controller.hideFloatView();
					takeScreenshot(getContext());
					
					new Thread() {
						@Override
						public void run() {
							try {
								sleep(3000);
							} catch (InterruptedException e) {
								LogUtil.logException(e);
							}
							
							Message message = Message.obtain();
							message.obj = new TaskHandler.Task() {
								
								@Override
								public void exec() {
									controller.showMainScreen();
								}
							};
							
							handler.sendMessage(message);
						}
					}.start();
					
					break;
				case 3:
					controller.hideFloatView();
					controller.showSettingView();
					break;
				}
			}
		});
		rightWheel.setSelectionColor(entryColor(items.get(0)));

		menuLayout2.setVisibility(View.GONE);

		// Taken from the icon's layout params, not the whole view, so these give the icon's
		// declared size.
		width = iconImage.getLayoutParams().width;
		height = iconImage.getLayoutParams().height;
	}
	
	/**
	 * Turns an entry into the contrast colour of its colour name, for use as a wheel selection
	 * colour.
	 */
	private int entryColor(Map.Entry<String, Integer> item) {
		return MaterialColor.getContrastColor(MaterialColor.getColorName(item));
	}

	private final android.view.View.OnClickListener clickListener = new View.OnClickListener() {
		public void onClick(View view) {
			// Each action has two ids, one in each menu layout, and both run the same code.
			switch (view.getId()) {
			case R.id.float_strategy_tv:
			case R.id.float_strategy_tv2:
				controller.hideFloatView();
				controller.showStrategyView();
				break;
			case R.id.prefecture:
			case R.id.prefecture2:
				controller.hideFloatView();
				controller.showPrefectureView();
				break;
			case R.id.float_setting_tv:
			case R.id.float_setting_tv2:
				controller.hideFloatView();
				controller.showSettingView();
				break;
			case R.id.float_printscreen_tv:
			case R.id.float_printscreen_tv2:
				// The float view is hidden before the capture is scheduled. The capture runs 1500
				// ms later and the main screen is shown after 3000 ms.
				controller.hideFloatView();
				takeScreenshot(getContext());
				
				new Thread() {
					@Override
					public void run() {
						try {
							sleep(3000);
						} catch (InterruptedException e) {
							LogUtil.logException(e);
						}
						
						Message message = Message.obtain();
						message.obj = new TaskHandler.Task() {
							
							@Override
							public void exec() {
								controller.showMainScreen();
							}
						};
						
						handler.sendMessage(message);
					}
				}.start();
				
				break;
			}

		}
	};

	private void bindClickListeners() {
		strategyTv.setOnClickListener(clickListener);
		prefectureTv.setOnClickListener(clickListener);
		printScreenTv.setOnClickListener(clickListener);
		settingTv.setOnClickListener(clickListener);

		strategyTv2.setOnClickListener(clickListener);
		prefectureTv2.setOnClickListener(clickListener);
		printScreenTv2.setOnClickListener(clickListener);
		settingTv2.setOnClickListener(clickListener);
	}

	/*
	 * 关闭菜单
	 */
	public void closeMenu() {
		// Hides the wheel, restores the main screen and clears menuOpen, so the next tap opens the
		// menu again.
		controller.hideWheelView();
		controller.showMainScreen();
		menuOpen = false;
	}

	/*
	 * 开关菜单
	 */
	private void toggleMenu() {
		if (menuOpen) {
			closeMenu();
		} else {
			menuOpen = true;
			controller.showWheelView();
			LinearLayout theLayout;
			TextView thePrefectureView;

			// The menu layout is chosen by the dock side; only the prefecture item's visibility is
			// changed here.
			if (dockedLeft) {
				theLayout = menuLayout2;
				thePrefectureView = prefectureTv2;
			} else {
				theLayout = menuLayout;
				thePrefectureView = prefectureTv;
			}
			setItemVisibility(theLayout, thePrefectureView);

			// The icon is hidden while the wheel is shown.
			controller.hideFloatView();

		}

	}

	/*
	 * 平移Animation
	 */
	private void animateSlide(LinearLayout theLayout, float pos, float end,
			int duration) {
		Animation animation = new TranslateAnimation(pos, end, 0.0F, 0.0F);
		animation.setFillAfter(true);
		animation.setDuration(duration);
		theLayout.startAnimation(animation);
	}

	/*
	 * FloatView的touch事件响应, 判断dragged标志位, 然后有移动和点击(toggleMenu)事件
	 */
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Metrics are read on every event, so the halfway line used for docking matches the
		// current screen width.
		windowManager.getDefaultDisplay().getMetrics(metrics);
		screenWidth = metrics.widthPixels;

		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			// A new gesture starts undragged from the touch-down point.
			lastX = (int) event.getRawX();
			lastY = (int) event.getRawY();
			dragged = false;
			break;
		case MotionEvent.ACTION_UP:
			// Release without passing the drag threshold counts as a tap.
			if (!dragged) {
				toggleMenu();
			}else {
				rawX = (int) event.getRawX();
				rawY = (int) event.getRawY();
				
				// Docks to the nearer edge. With screenWidth 1080, a release at rawX 500 (≤ 540)
				// passes 0 and sets dockedLeft; rawX 700 passes 1080 and clears it. The vertical
				// change since the last point is passed with either.
				if (rawX <= screenWidth / 2) {
					controller.moveFloatViewYBy(FloatView.this,  0,  rawY - lastY);
					lastX = 0;
					dockedLeft = true;
				}else {
					controller.moveFloatViewYBy(FloatView.this, screenWidth,  rawY - lastY);
					lastX = screenWidth;
					dockedLeft = false;
				}
				
				lastY = rawY;
			}
			
			break;
		case MotionEvent.ACTION_MOVE:
			rawX = (int) event.getRawX();
			rawY = (int) event.getRawY();

			// Example: a move from (100, 100) to (115, 125) gives |25| > 20 on y, so the gesture
			// becomes a drag.
			if (Math.abs(rawX - lastX) > 20 || Math.abs(rawY - lastY) > 20) {
				dragged = true;
			}

			if (dragged) {
				// Dragging with the menu open closes it and consumes the event without moving the
				// icon.
				if (menuOpen) {
					closeMenu();
					return true;
				}

				// lastX and lastY are updated after each move, so moveFloatViewBy gets the step
				// since the previous event, not since touch-down.
				controller.moveFloatViewBy(this, rawX - lastX, rawY - lastY);
				lastX = rawX;
				lastY = rawY;
			}

			break;
		}
		return super.onTouchEvent(event);
	}

	private int setItemVisibility(LinearLayout theLayout, TextView thePrefecture) {
		// The prefecture item is hidden only when the manager returns the string "false".
		if (controller.getPrefectureData().equals("false"))
			thePrefecture.setVisibility(View.GONE);
		else
			thePrefecture.setVisibility(View.VISIBLE);

		int result = theLayout.getLayoutParams().width;
		return result;
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent event) {
		// Outside touches close an open menu and are consumed either way.
		if (event.getAction() == MotionEvent.ACTION_OUTSIDE) {
			if (menuOpen) {
				closeMenu();
			}
			return true;
		}
		return super.dispatchTouchEvent(event);
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back is always consumed; it only closes the menu when one is open.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (menuOpen) {
				closeMenu();
			}
			return true;
		}
		
		return super.onKeyDown(keyCode, event);
	}

	// 截屏: 先检查SD卡, 再以root执行screencap
	@SuppressLint("SimpleDateFormat")
	private void takeScreenshot(final Context context) {
		rootShell = new RootShell();
		// Only one root shell is kept: the one from the previous screenshot is destroyed before a
		// new one starts.
		if (process != null) {
			process.destroy();
			process = null;
		}
		try {
			// If exec throws, process stays null and the delayed task later shows the
			// root-required toast.
			process = Runtime.getRuntime().exec("su ");
		} catch (IOException e) {
			e.printStackTrace();
		}
		// Storage checks come after the shell is started; either failure shows a toast and
		// schedules no capture.
		if (!FileUtils.checkSaveLocationExists()) {
			Toast.makeText(context, "SD卡不存在, 截图功能无法使用.",
					Toast.LENGTH_LONG).show();
			return;
		}
		if (!hasFreeSpace()) {
			Toast.makeText(context, "SD卡空间已满, 截图功能无法使用.",
					Toast.LENGTH_LONG).show();
			return;
		}
		// The save folder is created only while external storage is mounted.
		if (Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED)) {

			File file = new File(FileUtils.SCREENSHOT_SAVEPATH);
			if (!file.exists()) {
				file.mkdirs();
			}

		}
		// A 14-digit timestamp down to seconds names the file, so two shots in the same second
		// share a name.
		String saveDate = new SimpleDateFormat("yyyyMMddHHmmss")
				.format(new Date());

		StringBuilder cmds = new StringBuilder();
		// Two screencap commands, one to a fixed path and one to FileUtils.SCREENSHOT_SAVEPATH,
		// joined by a newline into one string. The string is passed as a single array element.
		cmds.append("screencap -p /storage/sdcard0/screenshot/phoneassist_")
				.append(saveDate).append(".png").append("\n")
				.append("screencap -p ").append(FileUtils.SCREENSHOT_SAVEPATH)
				.append("phoneassist_").append(saveDate).append(".png");
		
		// The capture command runs on the main looper after 1500 ms.
		final String cmd = cmds.toString();
		Message message = Message.obtain();
		message.obj = new TaskHandler.Task() {

			@Override
			public void exec() {
				String[] cmdArray = {cmd};
				// A null process means "su" could not start, so the failure toast is shown instead
				// of running the commands.
				if (process != null) {
					rootShell.invokeShellCmd(process, cmdArray);

					Toast.makeText(context, "截屏图片已保存至" + FileUtils.SCREENSHOT_SAVEPATH
							+ "目录下", Toast.LENGTH_SHORT).show();
				} else {
					Toast.makeText(context, "截图失败，您的手机需要获取root最高权限！",
							Toast.LENGTH_SHORT).show();
				}
			}
		};
		handler.sendMessageDelayed(message, 1500);
	}

	/**
	 * True only when at least 20 MB are free.
	 */
	private boolean hasFreeSpace() {

		StatFs stat = new StatFs(Environment.getExternalStorageDirectory()
				.getPath());

		// Bytes are integer-divided to KB and then MB. Example: 4096-byte blocks × 5000 =
		// 20,480,000 bytes gives 20000 KB and then 19 MB, which is under 20, so false.
		long blockSize = stat.getBlockSizeLong();
		long availableBlocks = stat.getAvailableBlocksLong();
		long avalialbeBytes = blockSize * availableBlocks;

		long avaliableKBytes = avalialbeBytes / 1024;
		int minspace = 20;
		long availableMBytes = avaliableKBytes / 1024;
		return availableMBytes >= minspace;
	}
	
	/**
	 * Draws each wheel entry as a dot coloured by the entry's Integer value, layered with a TextDrawable
	 * built from the label. Only positions 0 to 3 are handled, matching the four entries.
	 */
	static class IconWheelAdapter extends com.gallalio.wheelsample.com.gallalio.wheelview.adapter.WheelArrayAdapter<Map.Entry<String, Integer>> {
		IconWheelAdapter(List<Map.Entry<String, Integer>> items) {
			super(items);
		}

		@Override
		public Drawable getDrawable(int position) {
			// Each case layers the coloured dot under the text label of its action.
			Drawable[] drawables;
			
			switch (position) {
			case 0:
				drawables = new Drawable[] {
						createDotDrawable(getItem(position).getValue()), new TextDrawable("攻略")
				};
				break;
				
			case 1:
				drawables = new Drawable[] {
						createDotDrawable(getItem(position).getValue()), new TextDrawable("专区")
				};
				break;
			case 2:
				drawables = new Drawable[] {
						createDotDrawable(getItem(position).getValue()), new TextDrawable("截图")
				};
				break;
			case 3:
				drawables = new Drawable[] {
						createDotDrawable(getItem(position).getValue()), new TextDrawable("设置")
				};
				break;

			default:
				drawables = null;
				break;
			}
			
			return new LayerDrawable(drawables);
		}

		/**
		 * A filled oval whose paint takes the entry's Integer value as its colour.
		 */
		private Drawable createDotDrawable(int color) {
			ShapeDrawable drawable = new ShapeDrawable(new OvalShape());
			drawable.getPaint().setColor(color);
			return drawable;
		}
	}
}
