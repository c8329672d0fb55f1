/*
 * Lists received shared files. onCreate creates a handler on the main looper and an empty
 * shareFiles list, finds the list view, then starts ShareFileScanThread with this page. Both
 * fields exist before that thread starts. onResume and onPause report page timing to analytics.
 */
package cn.lorvaria.phoneassist;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.widget.ListView;

import cn.lorvaria.phoneassist.adapter.HistoryAdapter;
import cn.lorvaria.phoneassist.common.ShareFileEntity;
import cn.lorvaria.phoneassist.gametools.MainThreadHandler;

import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

public class FaceReceviceListPage extends Activity {

	ListView fileListView;
	List<ShareFileEntity> shareFiles;
	HistoryAdapter shareAdapter;
	Handler handler;

	private void initViews() {
		fileListView = (ListView) findViewById(R.id.recent_image_grid);
	}

	private void loadShareFiles() {
		new ShareFileScanThread(this).start();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.face_file_list);

		// Bound to the main looper explicitly, so it delivers on the UI thread whichever thread
		// posts to it.
		handler = new MainThreadHandler(Looper.getMainLooper());
		shareFiles = new ArrayList<ShareFileEntity>();

		initViews();
		loadShareFiles();
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("FaceReceviceListPage");
		MobclickAgent.onPause(this);
	}

	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onPageStart("FaceReceviceListPage");
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onStop() {
		super.onStop();
	}
}
