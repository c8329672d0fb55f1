/*
 * Gives typed access to the child views of one app download row held in root. Two lookup styles
 * are used side by side. The getters above getTitleView find their view once and cache it in a
 * field. getTitleView and the getters below it search root on every call and overwrite their
 * field. Three text getters return their field directly, with no lookup.
 */
package cn.lorvaria.phoneassist.adapter;

import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import cn.lorvaria.phoneassist.R;
import cn.lorvaria.phoneassist.view.CustomProgress;
import cn.lorvaria.phoneassist.view.NumberProgressBar;

/**
 * App Item Holder
 * 
 */
public class DownloadItemHolder {
    /**
     * These fields double as the cache for lazily found views; a null field means the view has not
     * been found yet, or root does not contain it.
     */
    private ImageView giftImage, icon, gradeImage;
    private TextView name, sizeText, hintText, noteText, remarkText,
            webNameText, webHttpText, gameSizeText;
    private View titleView, progressBox, installView,
            installedView, pauseView;
    private CustomProgress downloadProgress;
    private Button pauseButton, waitButton, preparingButton, updateButton,
            downloadButton, installingButton, installedButton;
    private TextView statusText, extraText;
    private NumberProgressBar numberProgressBar;

    /**
     * Every lookup goes through this view, and it never changes after construction.
     */
    private final View root;

    public DownloadItemHolder(View root) {
        this.root = root;
    }

    /**
     * Found on the first call and then cached. If findViewById returns null, the field stays null
     * and the search repeats on the next call.
     */
    public Button getPreparingButton() {
        return preparingButton == null ? this.preparingButton = (Button) this.root
                .findViewById(R.id.download_btn_zhunbeizhong)
                : this.preparingButton;
    }

    public Button getWaitButton() {
        return waitButton == null ? this.waitButton = (Button) this.root
                .findViewById(R.id.download_btn_wait) : this.waitButton;
    }

    public Button getInstallingButton() {
        return installingButton == null ? this.installingButton = (Button) this.root
                .findViewById(R.id.download_btn_anzhuangzhong)
                : this.installingButton;
    }

    /**
     * Same caching pattern as the button getters above, here for the game size label.
     */
    public TextView getGameSizeText() {
        return gameSizeText == null ? this.gameSizeText = (TextView) this.root
                .findViewById(R.id.game_size_tv) : this.gameSizeText;
    }

    public TextView getRemarkText() {
        return remarkText == null ? this.remarkText = (TextView) this.root
                .findViewById(R.id.remark) : this.remarkText;
    }

    public TextView getWebNameText() {
        return webNameText == null ? this.webNameText = (TextView) this.root
                .findViewById(R.id.app_list_item_webname_text) : this.webNameText;
    }

    public TextView getWebHttpText() {
        return webHttpText == null ? this.webHttpText = (TextView) this.root
                .findViewById(R.id.online_collect_webhttp_tv) : this.webHttpText;
    }

    public ImageView getGiftImage() {
        return giftImage == null ? this.giftImage = (ImageView) this.root
                .findViewById(R.id.app_list_item_gift_img1) : this.giftImage;
    }

    public ImageView getIcon() {
        return icon == null ? this.icon = (ImageView) this.root
                .findViewById(R.id.app_list_item_ico_img) : this.icon;
    }

    public TextView getHintText() {
        return hintText;
    }

    public TextView getName() {
        return name == null ? this.name = (TextView) this.root
                .findViewById(R.id.app_list_item_name_text1) : this.name;
    }

    public TextView getNoteText() {
        return noteText;
    }

    public TextView getSizeText() {
        return sizeText == null ? this.sizeText = (TextView) this.root
                .findViewById(R.id.app_list_item_size_text) : this.sizeText;
    }

    public ImageView getGradeImage() {
        return gradeImage == null ? this.gradeImage = (ImageView) this.root
                .findViewById(R.id.app_list_item_grade_img) : this.gradeImage;
    }

    /**
     * Unlike the getters above, this one and those below run findViewById on every call. The
     * assignment stores the result, but the field is never read back as a cache, so the result
     * always reflects root's current children.
     */
    public View getTitleView() {
        return titleView = this.root.findViewById(R.id.title);
    }

    public View getProgressBox() {
        return progressBox = this.root.findViewById(R.id.show_progress_box);
    }

    /**
     * The cast to NumberProgressBar throws ClassCastException if the view with this id is of
     * another type.
     */
    public NumberProgressBar getNumberProgressBar() {
        return numberProgressBar = (NumberProgressBar) this.root
                .findViewById(R.id.numberbar1);
    }

    public Button getDownloadButton() {
        return downloadButton = (Button) this.root
                .findViewById(R.id.download_btn_xiazai);
    }

    public View getInstallView() {
        return installView = this.root
                .findViewById(R.id.download_btn_anzhuang);
    }

    /**
     * The same cast rule applies to CustomProgress.
     */
    public CustomProgress getDownloadProgress() {
        return downloadProgress = (CustomProgress) this.root
                .findViewById(R.id.downloading_progress);
    }

    /**
     * Uses the same id as getInstalledButton. This getter returns it as a plain View and the other
     * casts it to Button, so both refer to one view.
     */
    public View getInstalledView() {
        return installedView = this.root
                .findViewById(R.id.download_btn_yianzhuang);
    }

    public View getPauseView() {
        // This id is separate from the one getPauseButton looks up, so the pause view and the
        // pause button are two different views.
        return pauseView = this.root.findViewById(R.id.download_btn_zanting);
    }

    public Button getPauseButton() {
        return pauseButton = (Button) this.root
                .findViewById(R.id.download_btn_pause);
    }

    public Button getUpdateButton() {
        return updateButton = (Button) this.root
                .findViewById(R.id.download_btn_gengxin);
    }

    public Button getInstalledButton() {
        return installedButton = (Button) this.root
                .findViewById(R.id.download_btn_yianzhuang);
    }

    public TextView getExtraText() {
        return extraText;
    }

}
