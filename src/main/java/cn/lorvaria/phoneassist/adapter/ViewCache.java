/*
 * Holds one inflated list row and returns its child views by id, so an adapter can keep one holder
 * per row. The getters work in two ways. The first group looks up a child once and returns the
 * stored reference on later calls. The download-state getters, from getDownloadBox onward, run
 * findViewById on every call and only overwrite their field. Each getter returns whatever
 * findViewById yields, which is null when the row layout has no view with that id.
 */
package cn.lorvaria.phoneassist.adapter;

import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import cn.lorvaria.phoneassist.R;
import cn.lorvaria.phoneassist.view.CustomProgress;
import cn.lorvaria.phoneassist.view.NumberProgressBar;

public class ViewCache {
	
	/**
	 * This is the row root that every lookup searches. It is fixed at construction, so each getter
	 * only finds children of the row this holder was built for.
	 */
	private final View baseView;
	private TextView nameTextView;
	private TextView gameNameTextView;
	private ImageView icoImgView;
	private View downloadBox;
	private View showprogressbox;

	private View installedView;
	private View zantingView;
	private View downloadedView;
	private TextView sizeTextView;
	private CustomProgress downingView;
	private NumberProgressBar numProgress;
	private Button startButton;
	private Button downloadBtn;
	private Button pauseBtn;
	private Button updateBtn;

	private ImageView gradeImgView;
	private TextView verTextView;
	private ImageView giftHintView;
	private TextView tvGameType;
	private TextView tvRemark;
	private TextView tvWebname;
	private TextView tvWebhttp;
	private TextView tvSize;
	private Button anzhuangzhongButton;
	private Button waiting;
	private Button zhunbeizhong;
	private TextView progresstxt;
	
	
	
	public Button getZhunbeizhong() {
		// This is a lazy lookup: once the result is non-null it is kept, and later calls skip the
		// tree search. A null result is not kept, because the null check runs again on the next
		// call.
		if(zhunbeizhong==null)
			zhunbeizhong = (Button) baseView.findViewById(R.id.download_btn_zhunbeizhong);
		return zhunbeizhong;
	}

	public Button getWaiting() {
		if(waiting==null)
			waiting = (Button) baseView.findViewById(R.id.download_btn_wait);
		return waiting;
	}
	
	
	public Button getAnzhuangzhong() {
		if(anzhuangzhongButton==null)
			anzhuangzhongButton = (Button) baseView.findViewById(R.id.download_btn_anzhuangzhong);
		return anzhuangzhongButton;
	}

	public TextView getTvSize() {
		if(tvSize==null)
			tvSize = (TextView) baseView.findViewById(R.id.game_size_tv);
		return tvSize;
	}


	public TextView getRemark() {
		if(tvRemark==null)
			tvRemark = (TextView) baseView.findViewById(R.id.remark);
		return tvRemark;
	}

	public TextView getTvWebname() {
		if(tvWebname==null)
			tvWebname = (TextView) baseView.findViewById(R.id.app_list_item_webname_text);
		return tvWebname;
	}
	public TextView getTvWebhttp() {
		if(tvWebhttp==null)
			tvWebhttp = (TextView) baseView.findViewById(R.id.online_collect_webhttp_tv);
		return tvWebhttp;
	}
	

	/**
	 * The holder does not search for any view until a getter is called, so building it costs
	 * nothing.
	 */
	public ViewCache(View baseView) {
		this.baseView = baseView;
	}

	public ImageView getGiftHintView() {
		if(giftHintView==null)
			giftHintView = (ImageView) baseView.findViewById(R.id.app_list_item_gift_img1);
		return giftHintView;
	}

	public ImageView getIcoImgView() {
		if(icoImgView==null)
			icoImgView = (ImageView) baseView.findViewById(R.id.app_list_item_ico_img);
		return icoImgView;
	}
	public TextView getTvGameType() {
		if(tvGameType==null)
			tvGameType = (TextView) baseView.findViewById(R.id.online_collect_type_tv);
		return tvGameType;
	}
	
	public TextView getNameTextView() {
		if(nameTextView==null)
			nameTextView = (TextView) baseView.findViewById(R.id.app_list_item_name_text1);
		return nameTextView;
	}
	public TextView getGameNameTextView() {
		if(gameNameTextView==null)
			gameNameTextView = (TextView) baseView.findViewById(R.id.app_list_item_name_text_game);
		return gameNameTextView;
	}
	public TextView getSizeTextView() {
		if(sizeTextView==null)
			sizeTextView = (TextView) baseView.findViewById(R.id.app_list_item_size_text);
		return sizeTextView;
	}
	public ImageView getGradeImgView() {
		if(gradeImgView==null)
			gradeImgView = (ImageView) baseView.findViewById(R.id.app_list_item_grade_img);
		return gradeImgView;
	}


	/**
	 * This lookup runs on every call, so the result always reflects the current children of
	 * baseView. The stored field is written but never read back.
	 */
	public View getDownloadBox() {
		downloadBox = baseView.findViewById(R.id.title);
		return downloadBox;
	}
	public View getShowProgress(){
		showprogressbox=baseView.findViewById(R.id.show_progress_box);
		return showprogressbox;
	}
	public NumberProgressBar getnumProgress(){
		// The cast throws ClassCastException if the view at numberbar1 is not a NumberProgressBar.
		numProgress = (NumberProgressBar)baseView.findViewById(R.id.numberbar1);
		return numProgress;
	}
	
	
	
	public Button getDownloadBtn() {
		downloadBtn = (Button) baseView.findViewById(R.id.download_btn_xiazai);
		return downloadBtn;
	}
	public View getDownloadInstallView() {
		// The cast to View has no effect, because findViewById already returns a View.
		downloadedView = (View) baseView.findViewById(R.id.download_btn_anzhuang);
		return downloadedView;
	}
	public CustomProgress getDowningView() {
		// The cast throws ClassCastException if the view at downloading_progress is not a
		// CustomProgress.
		downingView =  (CustomProgress) baseView.findViewById(R.id.downloading_progress);
		return downingView;
	}
	public View getInstalledView() {
		installedView = (View) baseView.findViewById(R.id.download_btn_yianzhuang);
		return installedView;
	}
	public View getzantingView() {
		zantingView = (View) baseView.findViewById(R.id.download_btn_zanting);
		return zantingView;
	}
	public Button getPause() {
		pauseBtn = (Button) baseView.findViewById(R.id.download_btn_pause);
		return pauseBtn;
	}
	public Button getUpdateBtn() {
		updateBtn = (Button) baseView.findViewById(R.id.download_btn_gengxin);
		return updateBtn;
	}
	public Button getStartBtn() {
		// This uses the same id as getInstalledView, so both return the same view, cast here to
		// Button.
		startButton = (Button) baseView.findViewById(R.id.download_btn_yianzhuang);
		return startButton;
	}
	

	public TextView getVerTextView() {
		return verTextView;
	}

}
