package cn.lorvaria.phoneassist;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import cn.lorvaria.phoneassist.adapter.AppGiftNoDataAdapter;
import cn.lorvaria.phoneassist.common.AppGiftNoData;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class NoviciateCardDetailPageTest {

	@Test
	public void aCardRowOpensItsDetail() throws Exception {
		LocalNetwork net = new LocalNetwork();
		MainApplication.requestQueue = net.queue;
		net.answer("m=apizhushou&a=view&aid=31", "{title:'新手卡',proportion:62,operat:'星乐游戏',"
				+ "dateline:'2020-05-01',endline:'2020-06-01',reward:'<b>金币x100</b>',"
				+ "introduction:'进入游戏后兑换',icon:null}");

		Activity cards = Robolectric.buildActivity(Activity.class).setup().get();
		ListView list = new ListView(cards);
		List<AppGiftNoData> data = new ArrayList<AppGiftNoData>();
		AppGiftNoData card = new AppGiftNoData(31, "新手卡", "", "", "", "", "", 0, 0, 0, null, "", 0, "", 0);
		card.setCardNo("XS-001");
		data.add(card);
		AppGiftNoDataAdapter adapter = new AppGiftNoDataAdapter(cards, data, list);
		list.setAdapter(adapter);
		View row = adapter.getView(0, null, new FrameLayout(cards));
		assertEquals("XS-001", ((TextView) row.findViewById(R.id.giftno_list_item_cardNo_text)).getText().toString());

		list.performItemClick(row, 0, 0);
		Intent open = shadowOf(cards).getNextStartedActivity();
		assertEquals(NoviciateCardDetailPage.class.getName(), open.getComponent().getClassName());

		NoviciateCardDetailPage page = Robolectric.buildActivity(NoviciateCardDetailPage.class, open).setup().get();
		TextView title = (TextView) page.findViewById(R.id.card_detail_title);
		LocalNetwork.idleUntil(() -> title.getText().length() > 0);
		assertEquals("新手卡", title.getText().toString());
		assertEquals("62%", ((TextView) page.findViewById(R.id.card_detail_proportion)).getText().toString());
		assertEquals(62, ((ProgressBar) page.findViewById(R.id.card_detail_proportion_bar)).getProgress());
		assertEquals("2020-05-01 - 2020-06-01", ((TextView) page.findViewById(R.id.card_detail_time)).getText().toString());
		assertEquals("金币x100", ((TextView) page.findViewById(R.id.card_detail_reward)).getText().toString());
	}
}
