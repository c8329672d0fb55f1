/*
 * Base tab activity whose subclasses add one tab per page with addTabSpec; each tab shows an
 * inflated icon-and-label indicator and hosts an activity launched from an Intent that carries a
 * PAGE_TYPE extra. dispatchKeyEvent takes over back-key presses for a press-twice-to-exit gesture,
 * using a counter that a Timer thread resets, and opens an ActionSheet on the menu key. The
 * ActionSheet's chosen index comes back through onClick, which opens settings, checks for updates,
 * opens feedback, asks to confirm quitting, or calls onCancel.
 */
package cn.lorvaria.phoneassist;

import android.app.AlertDialog;
import android.app.TabActivity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TabHost;
import android.widget.TextView;
import android.widget.Toast;

import cn.lorvaria.phoneassist.common.UpdateManager;
import cn.lorvaria.phoneassist.view.ActionSheet;

import java.util.Timer;
import java.util.TimerTask;

public class BaseTabPage extends TabActivity implements
        DialogInterface.OnCancelListener, ActionSheet.ActionSheetListener {
    /**
     * A quarter of the screen width in pixels, set in onCreate (a 1080-pixel-wide display gives
     * 270); it stays 0 until onCreate has run.
     */
    public int mWidth;
    private static final int MENU_ADVISE = 0x0000;
    private static final int MENU_QUIT = 0x0001;
    private static final int MENU_SETTING = 0x0002;
    /**
     * Back presses counted since the last reset; dispatchKeyEvent increments it on the main thread
     * and a Timer thread sets it back to 0 three seconds after the first press.
     */
    private int keyBackClickCount = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        mWidth = dm.widthPixels / 4;
    }

    /**
     * Tabs appear in call order; the indicator is a fresh main_page_btn_view with the given
     * drawable and text, and the content activity reads pageType from the PAGE_TYPE extra.
     */
    public void addTabSpec(String tag, String name, int drawable,
            Class<?> cls, int pageType){
        TabHost.TabSpec spec = getTabHost().newTabSpec(tag);
        View view = View.inflate(this, R.layout.main_page_btn_view, null);

        ((ImageView) view.findViewById(R.id.tab_item_imageview))
                .setImageResource(drawable);
        ((TextView) view.findViewById(R.id.tab_item_text)).setText(name);

        Intent tabIntent = new Intent(this, cls);
        tabIntent.putExtra("PAGE_TYPE", pageType);
        spec.setContent(tabIntent);
        spec.setIndicator(view);
        getTabHost().addTab(spec);
    }
    
    public void addTabSpec(String tag, String name, int drawable,
            Class<?> cls){
        // Same as the five-argument form with pageType 0.
        addTabSpec(tag, name, drawable, cls, 0);
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK
                && event.getAction() == KeyEvent.ACTION_DOWN) {
            // The post-increment decides the branch: the first press reads 0, shows the toast and
            // schedules the reset; a second press within 3 seconds reads 1 and calls releaseAll;
            // further presses before the reset read 2 or more, match no case and are simply
            // swallowed.
            switch (keyBackClickCount++) {
            case 0:
                Toast.makeText(this, "再按一次退出程序", Toast.LENGTH_SHORT).show();
                Timer timer = new Timer();
                timer.schedule(new TimerTask() {
                    @Override
                    public void run() {
                        keyBackClickCount = 0;
                    }
                }, 3000);
                break;
            case 1:
                releaseAll();
                break;
            }
            // Returning true consumes every back key-down, so the default back handling never runs
            // for it and leaving goes only through releaseAll.
            return true;
        }else if (event.getKeyCode() == KeyEvent.KEYCODE_MENU
                && event.getAction() == KeyEvent.ACTION_DOWN){
            ActionSheet.show(this, this, this);
            return true;
        }

        // Key-up events and all other keys get the normal dispatch.
        return super.dispatchKeyEvent(event);
    }
    
    public void releaseAll(){
        
    }

    @Override
    protected void onStop() {

        super.onStop();
    }

    @Override
    public void onCancel(DialogInterface dialog) {

    }

     @Override
     public void onClick(int which) {
     // Indices follow the ActionSheet's item order: 0 settings, 1 update check against the
     // updateurl string resource, 2 feedback, 3 quit confirmation, 4 cancel; any other index does
     // nothing.
     switch (which) {
     case 0:
         startActivity(new Intent(this, SettingActivity.class));
     break;
     case 1: 
         UpdateManager.getUpdateManager().checkAppUpdate(this, true, getString(R.string.updateurl));
     break;
     case 2:
         startActivity(new Intent(this, FeedBackActivity.class));
     break;
     case 3:
         // The positive button dismisses the dialog and then calls releaseAll, the same step a
         // double back press triggers; the negative button only dismisses it.
         AlertDialog.Builder builder = new AlertDialog.Builder(this);
         builder.setIcon(R.drawable.notifi_quit_icon);
         builder.setTitle("温馨提示");
         builder.setMessage("您确认完全退出乐玩宝？");
         builder.setPositiveButton("退出", new DialogInterface.OnClickListener() {

         @Override
         public void onClick(DialogInterface dialog, int which) {
                 dialog.dismiss();
                 releaseAll();
             }
         });
     
         builder.setNegativeButton("取消",
                 new DialogInterface.OnClickListener() {
     
                     @Override
                     public void onClick(DialogInterface dialog, int which) {
                         dialog.dismiss();
                     }
                 });
     
         builder.show();
     break;
     case 4:
         // onCancel is passed a null dialog here, so its body must not use the argument.
         onCancel(null);
     break;
     }
     }

}
