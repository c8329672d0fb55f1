package cn.lorvaria.phoneassist.fragment2;

import android.support.v4.app.Fragment;

/**
 * Base of the main page's tab fragments; the tab fragment builds its own view and child tabs.
 */
public class BaseMainFragment extends Fragment {
}
