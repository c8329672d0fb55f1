package cn.lorvaria.phoneassist.H5;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import cn.lorvaria.phoneassist.R;

/**
 * The H5 games box (H5MainFragment) as a screen of its own, opened from the home page's H5 button.
 */
public class LorvaRiaH5Activity extends AppCompatActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_lorvaria_h5);
		if (savedInstanceState == null) {
			getSupportFragmentManager().beginTransaction().add(R.id.container, new H5MainFragment()).commit();
		}
	}
}
