package cn.lorvaria.phoneassist;

import android.os.Bundle;

import cn.lorvaria.phoneassist.common.CollectData;
import cn.lorvaria.phoneassist.database.CollectDataStore;
import cn.lorvaria.phoneassist.gametools.TaskHandler;

/**
 * Saves the collection shown (its id, title, description and image, as the intent named them) to
 * the saved collections; one already saved stays as it is.
 */
public class SaveCollectRunnable implements TaskHandler.Task {
	private final CollectsubActivity activity;

	public SaveCollectRunnable(CollectsubActivity activity) {
		this.activity = activity;
	}

	@Override
	public void exec() {
		Bundle extras = activity.getIntent().getExtras();
		CollectData data = new CollectData();
		data.setAid(activity.albumId);
		data.setTitle(extras.getString("shorttitle"));
		data.setShortTitle(extras.getString("shorttitle"));
		data.setDesc(extras.getString("dsc"));
		data.setLitpic(extras.getString("image"));
		CollectDataStore.getInstance(activity).save(data);
	}
}
