/*
 * Shows a four-item floating wheel menu and runs the action for the tapped position through
 * FloatViewManager. Positions 0, 1 and 3 hide the wheel and open another view. Position 2 hides
 * the wheel, then on a new thread starts a su shell, checks external storage, runs screencap and
 * afterwards restores the main screen. Work that must reach the UI, namely toasts and the return
 * to the main screen, is wrapped in TaskHandler.Task objects and sent to a handler built on the
 * main looper. The su process is held in a static field, so it is shared across wheel instances.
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
import android.view.LayoutInflater;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.Toast;

import cn.lorvaria.phoneassist.R;
import cn.lorvaria.phoneassist.common.FileUtils;
import cn.lorvaria.phoneassist.common.RootShell;
import cn.lorvaria.phoneassist.gametools.LogUtil;
import cn.lorvaria.phoneassist.gametools.TaskHandler;

import com.gallalio.wheelsample.com.gallalio.wheelview.MaterialColor;
import com.gallalio.wheelsample.com.gallalio.wheelview.TextDrawable;
import com.gallalio.wheelsample.com.gallalio.wheelview.WheelView;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;

public class FloatWheelView extends LinearLayout {

    private FloatViewManager controller;
    private WindowManager windowManager;
    private WheelView wheelView;
    private static int itemCount = 4;// 小圆圈的个数
    private RootShell rootShell;
    // Static, because the manager builds a new wheel each time it is shown; the next screenshot
    // destroys the shell that the last one started.
    private static Process shellProcess;
    private TaskHandler handler;

    public FloatWheelView(Context context) {
        this(context, null);
    }

    public FloatWheelView(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater.from(context).inflate(R.layout.float_wheelview, this);

        controller = FloatViewManager.getInstance(context);
        // Built on the main looper, so messages sent from the screenshot thread are handled on the
        // UI thread.
        handler = new TaskHandler(Looper.getMainLooper());
        // 响应key事件
        setFocusable(true);
        setFocusableInTouchMode(true);
        requestFocus();

        initWheel();

        windowManager = (WindowManager) getContext().getSystemService(
                Context.WINDOW_SERVICE);
    }

    private void initWheel() {
        wheelView = (WheelView) findViewById(R.id.wheelview);

        // itemCount must stay equal to the four cases in the click listener and in
        // WheelMenuAdapter.getDrawable. A position without a case gets no action and no icon layers.
        List<Map.Entry<String, Integer>> items = new ArrayList<Map.Entry<String, Integer>>(
                itemCount);

        // Each entry only supplies a colour; the icons shown come from
        // WheelMenuAdapter.getDrawable by position.
        for (int i = 0; i < itemCount; i++) {
            items.add(MaterialColor.random(getContext(),
                    "\\D*_500$"));
        }

        wheelView.setAdapter(new WheelMenuAdapter(items));

        wheelView.setOnWheelItemSelectedListener(new WheelView.OnWheelItemSelectListener() {
            @Override
            public void onWheelItemSelected(WheelView parent, int position) {
                Map.Entry<String, Integer> item = (Map.Entry<String, Integer>) ((WheelMenuAdapter) parent
                        .getAdapter()).getItem(position);
                // Once any item is selected, the selection colour becomes white, replacing the
                // contrast colour set at the end of initWheel.
                parent.setSelectionColor(Color.WHITE);
            }
        });

        wheelView.setOnWheelItemClickListener(new WheelView.OnWheelItemClickListener() {
            @Override
            public void onWheelItemClick(WheelView parent, int position, boolean isSelected) {
                switch (position) {
                    case 0:
                        // The wheel is hidden before the next view is shown, in each case.
                        controller.hideWheelView();
                        controller.showStrategyView();
                        break;
                    case 1:
                        controller.hideWheelView();
                        controller.showPrefectureView();
                        break;
                    case 2:
                        controller.hideWheelView();
                        // Brings the main screen back about 1.5 s after the capture. The capture
                        // runs on this thread; the view change is passed through handler so it
                        // runs on the main thread rather than on this one.
                        new Thread() {
                            public void run() {
                                // 截图
                                takeScreenshot(getContext());
                                try {
                                    sleep(1500);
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

                                // Sent from the worker thread; the task's showMainScreen call is
                                // left to the main-looper handler.
                                handler.sendMessage(message);
                            }

                            ;
                        }.start();

                        break;
                    case 3:

                        controller.hideWheelView();
                        controller.showSettingView();

                        break;
                }
            }
        });

        // The initial selection colour is derived from the first random entry; see getEntryColor.
        wheelView.setSelectionColor(getEntryColor(items.get(0)));
    }

    /**
     * Runs on the worker thread started by the click listener, in this order: restart the su
     * process, check storage and free space, create the save directory, build the command, wait
     * 1.5 s, then run it or report that root is missing.
     */
    @SuppressLint("SimpleDateFormat")
    private void takeScreenshot(Context context) {
        // If exec throws, shellProcess stays null. A null value later means the
        // no-root toast is shown.
        rootShell = new RootShell();

        // Destroying the previous su process first keeps at most one of them alive.
        if (shellProcess != null) {
            shellProcess.destroy();
            shellProcess = null;
        }
        try {
            shellProcess = Runtime.getRuntime().exec("su ");
        } catch (IOException e) {
            e.printStackTrace();
        }

        if (!FileUtils.checkSaveLocationExists()) {
            showToast(context, "SD卡不存在, 截图功能无法使用.",
                    Toast.LENGTH_LONG);
            return;
        }

        if (!hasFreeSpace()) {
            showToast(context, "SD卡空间已满, 截图功能无法使用.",
                    Toast.LENGTH_LONG);
            return;
        }

        // The directory is created only when the card is mounted; otherwise screencap is still
        // issued with the same path.
        if (Environment.getExternalStorageState().equals(
                Environment.MEDIA_MOUNTED)) {
            File sdcardDir = new File(FileUtils.SCREENSHOT_SAVEPATH);
            if (!sdcardDir.exists()) {
                sdcardDir.mkdirs();
            }
        }

        // /////////图片名称//////////
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyyMMddHHmmss");
        // The name uses fourteen digits, from the year down to the second, so two captures taken
        // within the same second get the same file name and the second one overwrites the first.
        String date = dateFormat.format(new Date());

        // 分别截图到两个保存路径
        String command = "screencap -p /storage/sdcard0/screenshot/phoneassist_" + date + ".png" + "\n"
                + "screencap -p " + FileUtils.SCREENSHOT_SAVEPATH + "phoneassist_" + date + ".png";

        try {
            // This runs on the caller's thread. From the click listener that is a background
            // thread, so the UI thread stays free to hide the wheel during the 1.5 s.
            Thread.sleep(1500);
            String[] commands = {command};
            // Success is judged only by su having started; the toast does not depend on what
            // invokeShellCmd or screencap return.
            if (shellProcess != null) {// root权限
                rootShell.invokeShellCmd(shellProcess, commands);

                showToast(context,
                        "截屏图片已保存至" + FileUtils.SCREENSHOT_SAVEPATH
                                + "目录下",
                        Toast.LENGTH_SHORT);
            } else {
                showToast(context, "截图失败，您的手机需要获取root最高权限！",
                        Toast.LENGTH_SHORT);
            }
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
    }

    /**
     * The Toast is created inside the posted task, so it is built on the main looper's thread.
     * takeScreenshot calls this from a plain Thread that has no looper of its own.
     */
    private void showToast(final Context context, final String text, final int duration) {
        Message message = Message.obtain();
        message.obj = new TaskHandler.Task() {
            @Override
            public void exec() {
                Toast.makeText(context, text, duration).show();
            }
        };
        handler.sendMessage(message);
    }

    private int getEntryColor(Map.Entry<String, Integer> entry) {
        // Looks up the entry's colour name and returns the contrast colour MaterialColor gives for
        // it.
        return MaterialColor.getContrastColor(
                MaterialColor.getColorName(entry));
    }

    private boolean hasFreeSpace() {
        StatFs stat = new StatFs(Environment.getExternalStorageDirectory().getPath());
        // Integer division truncates. With 4096-byte blocks, 5120 free blocks give 20971520 bytes,
        // which is 20 MB, so the result is true; 5119 blocks come to 19 MB after truncation, so
        // the result is false.
        long blockSize = stat.getBlockSizeLong();
        // True only when at least 20 MB are free, the same minimum as FloatView's check.
        return stat.getAvailableBlocksLong() * blockSize / 1024L / 1024L >= 20L;
    }

    /**
     * Wheel adapter whose list supplies the entries returned by getItem, while getDrawable ignores
     * them and builds each icon from the position alone.
     */
    static class WheelMenuAdapter extends com.gallalio.wheelsample.com.gallalio.wheelview.adapter.WheelArrayAdapter<Map.Entry<String, Integer>> {
        WheelMenuAdapter(List<Map.Entry<String, Integer>> list) {
            super(list);
        }

        @Override
        public Drawable getDrawable(int position) {
            // A new LayerDrawable is built on every call, with no caching: a coloured dot at the
            // bottom and a text label drawn over it.
            Drawable icon = null;
            Drawable[] layers = null;
            switch (position) {
                case 0:
                    // 攻略
                    layers = new Drawable[2];
                    layers[0] = createDot(0xFFFFB13B);
                    layers[1] = new TextDrawable(
                            "攻略");
                    break;
                case 1:
                    // 专区
                    layers = new Drawable[2];
                    layers[0] = createDot(0xFFA2CE2F);
                    layers[1] = new TextDrawable(
                            "专区");
                    break;
                case 2:
                    // 截图
                    layers = new Drawable[2];
                    layers[0] = createDot(0xFF4BC7C7);
                    layers[1] = new TextDrawable("截图");
                    break;
                case 3:
                    // 设置
                    layers = new Drawable[2];
                    layers[0] = createDot(0xFFF34E4A);
                    layers[1] = new TextDrawable("设置");
                    break;
            }
            icon = new LayerDrawable(layers);
            return icon;
        }

        private Drawable createDot(int color) {
            // The oval has no size of its own; it fills whatever bounds the LayerDrawable assigns
            // it.
            ShapeDrawable drawable = new ShapeDrawable(new OvalShape());
            drawable.getPaint().setColor(color);
            return drawable;
        }
    }

}
