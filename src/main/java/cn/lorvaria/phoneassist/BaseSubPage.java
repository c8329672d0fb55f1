/*
 * Base activity whose onKeyDown returns false for Menu and Back without calling super, skipping
 * Activity's default handling of those key presses, while other keys pass through.
 */
package cn.lorvaria.phoneassist;

import android.app.Activity;
import android.view.KeyEvent;

public class BaseSubPage extends Activity {

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_MENU
                || keyCode == KeyEvent.KEYCODE_BACK) {
            return false;
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

}
