/*
 * A smaller row holder built the same way: it wraps one row view and returns its children by id.
 * The first four getters look up a view once and reuse the stored reference, while the
 * download-state getters search baseView on every call. Some ids differ from ViewCache's for
 * getters with the same name, so the two holders expect different row layouts.
 */
package cn.lorvaria.phoneassist.adapter;

import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import cn.lorvaria.phoneassist.R;

public class ViewcacheTest {
	private final View baseView;

	
	private TextView nameTextView;
	private ImageView icoImgView;
	private View downloadBox;

	private View installedView;
	private View zantingView;
	private View downloadedView;
	private TextView sizeTextView;
	private View downingView;

	private Button startButton;
	private Button downloadBtn;
	

	private Button updateBtn;

	private ImageView gradeImgView;
	private TextView verTextView;
	private ImageView giftHintView;
	private TextView tvGameType;
	

	
	public ViewcacheTest(View baseView) {
		this.baseView = baseView;
	}

	public ImageView getIcoImgView() {
		if(icoImgView==null)
			icoImgView = (ImageView) baseView.findViewById(R.id.app_list_item_ico_img);
		return icoImgView;
	}
	public TextView getTvGameType() {
		// This reads game_size_tv, the id that ViewCache uses for getTvSize, not
		// online_collect_type_tv.
		if(tvGameType==null)
			tvGameType = (TextView) baseView.findViewById(R.id.game_size_tv);
		return tvGameType;
	}
	
	public TextView getNameTextView() {
		if(nameTextView==null)
			nameTextView = (TextView) baseView.findViewById(R.id.app_list_item_name_text);
		// This uses app_list_item_name_text, while ViewCache's getter reads
		// app_list_item_name_text1.
		return nameTextView;
	}

	public TextView getSizeTextView() {
		if(sizeTextView==null)
			sizeTextView = (TextView) baseView.findViewById(R.id.app_list_item_size_text);
		return sizeTextView;
	}


	public View getDownloadBox() {
		downloadBox = baseView.findViewById(R.id.download_btn);
		return downloadBox;
	}
	public Button getDownloadBtn() {
		downloadBtn = (Button) baseView.findViewById(R.id.download_btn_xiazai);
		return downloadBtn;
	}
	public View getDownloadInstallView() {
		downloadedView = baseView.findViewById(R.id.download_btn_anzhuang);
		return downloadedView;
	}
	public View getDowningView() {
		// This returns a plain View from download_btn_xiazaizhong, so it needs no cast and cannot
		// throw a cast error.
		downingView =  baseView.findViewById(R.id.download_btn_xiazaizhong);
		return downingView;
	}
	public View getInstalledView() {
		installedView =  baseView.findViewById(R.id.download_btn_yianzhuang);
		return installedView;
	}
	public View getzantingView() {
		zantingView =  baseView.findViewById(R.id.download_btn_zanting);
		return zantingView;
	}
	public Button getUpdateBtn() {
		updateBtn = (Button) baseView.findViewById(R.id.download_btn_gengxin);
		return updateBtn;
	}
	public Button getStartBtn() {
		// This uses the same id as getInstalledView, so both return the same view, cast here to
		// Button.
		startButton = (Button)  baseView.findViewById(R.id.download_btn_yianzhuang);
		return startButton;
	}
	

}
