package cn.lorvaria.phoneassist.fragment2;

import android.support.v4.app.Fragment;

/**
 * Base of the plain tab fragments: a support Fragment that builds its own view and loads nothing
 * itself.
 */
public class SimpleFragment extends Fragment {
}
