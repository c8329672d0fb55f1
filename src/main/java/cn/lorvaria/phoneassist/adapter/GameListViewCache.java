/*
 * Looks up the views of a game list row from the row view passed in: icon, rank, name, type and
 * size labels, the download and progress area, and the buttons for each download state. Most
 * getters return their field when it is set and otherwise call findViewById on the row. The
 * progress getters redo the lookup on every call and store the result in their field. Any getter
 * returns null if the row's layout has no view with that id.
 */
package cn.lorvaria.phoneassist.adapter;

import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import cn.lorvaria.phoneassist.R;
import cn.lorvaria.phoneassist.view.CustomProgress;
import cn.lorvaria.phoneassist.view.NumberProgressBar;

public class GameListViewCache {
	private final View baseView;
	private ImageView imgGameItemIcon;
	private TextView tvRankNumber;
	private TextView tvGameName;
	private TextView tvGameType;
	private TextView tvGameSize;
	private View downloadBox;
	private View showprogressbox;
	private Button btnZanting;
	private NumberProgressBar numProgress;
	private CustomProgress progress;
	private Button btnPreparing;
	private Button btnDownload;
	
	private Button btnInstall;
	private Button btnPause;
	private Button btnStart;
	private Button btnUpdate;
	private Button btnInstalling ;
	private Button btnWait ;
	

	public GameListViewCache(View baseView) {
		this.baseView = baseView;
	}
	/**
	 * getShowProgress, getnumProgress and getProgress assign their field and return it, so each
	 * call looks the view up again.
	 */
	public View getShowProgress() {
		showprogressbox = baseView.findViewById(R.id.show_progress_box);
		return showprogressbox;
	}
	public NumberProgressBar getnumProgress() {
		numProgress =(NumberProgressBar) baseView.findViewById(R.id.numberbar1);
		return numProgress;
	}
	public ImageView getImgGameItemIcon() {
		return imgGameItemIcon != null ? imgGameItemIcon : (ImageView) baseView.findViewById(R.id.online_game_item_icon);
	}
	public View getDownloadBox() {
		// The download box is the view whose id is title.
		return downloadBox != null ? downloadBox : baseView.findViewById(R.id.title);
	}
	/**
	 * Declared to return View even though the field is a Button, so callers get no Button methods
	 * without a cast.
	 */
	public View getBtnZanting() {
		return btnZanting != null ? btnZanting : baseView.findViewById(R.id.download_btn_zanting);
	}
	public Button getBtnPreparing() {
		return btnPreparing != null ? btnPreparing : (Button) baseView.findViewById(R.id.online_game_preparing_btn);
	}
	public Button getBtnDownLoad() {
		return btnDownload != null ? btnDownload : (Button) baseView.findViewById(R.id.online_game_download_btn);
	}
	
	public Button getBtnWait() {
		return btnWait != null ? btnWait : (Button) baseView.findViewById(R.id.download_btn_wait);
	}

	public Button getBtnInstall() {
		return btnInstall != null ? btnInstall : (Button) baseView.findViewById(R.id.online_game_install_btn);
	}

	public Button getBtnInstalling() {
		return btnInstalling != null ? btnInstalling : (Button) baseView.findViewById(R.id.online_game_anzhuangzhong_btn);
	}
	
	public Button getBtnPause() {
		return btnPause != null ? btnPause : (Button) baseView.findViewById(R.id.online_game_pause_btn);
	}

	public Button getBtnStart() {
		return btnStart != null ? btnStart : (Button) baseView.findViewById(R.id.online_game_start_btn);
	}

	public Button getBtnUpdate() {
		return btnUpdate != null ? btnUpdate : (Button) baseView.findViewById(R.id.online_game_update_btn);
	}

	public TextView getRankNumber() {
		return tvRankNumber != null ? tvRankNumber : (TextView) baseView.findViewById(R.id.online_game_rank_tv);
	}

	public TextView getGameName() {
		return tvGameName != null ? tvGameName : (TextView) baseView.findViewById(R.id.online_game_name_tv);
	}

	public TextView getGameType() {
		return tvGameType != null ? tvGameType : (TextView) baseView.findViewById(R.id.online_game_type_tv);
	}

	public TextView getGameSize() {
		return tvGameSize != null ? tvGameSize : (TextView) baseView.findViewById(R.id.online_game_size_tv);
	}
	
	public CustomProgress getProgress() {
		// The cast throws ClassCastException if the view with this id is not a CustomProgress.
		progress=(CustomProgress) baseView.findViewById(R.id.downloading_progress);
		return progress;
	}
}
