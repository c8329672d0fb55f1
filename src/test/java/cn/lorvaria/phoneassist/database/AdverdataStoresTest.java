/*
 * Each test starts from DbTestSupport.freshContext, so the store singletons open new database
 * files. The helpers build rows whose fields carry the aid, so each field can be checked after
 * saving and reading back. The tests cover saving, lookup, deleting by aid, and a second row with
 * the same aid being dropped while the store keeps working.
 */
package cn.lorvaria.phoneassist.database;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import cn.lorvaria.phoneassist.common.CollectData;
import cn.lorvaria.phoneassist.common.adData;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

/** AdDataStore and CollectDataStore, the two tables of adverdata.db behind DatabaseHelper. */
@RunWith(RobolectricTestRunner.class)
public class AdverdataStoresTest {
	private Context context;

	@Before
	public void setUp() throws Exception {
		context = DbTestSupport.freshContext();
	}

	private static adData ad(int aid, String litpic) {
		adData d = new adData();
		d.setAid(aid);
		d.setUrl("http://127.0.0.1/ad/" + aid);
		d.setLitpic(litpic);
		d.setName("ad " + aid);
		d.setToken("t" + aid);
		// Status 9 set here is not what comes back; saveAd's second argument is read back as the
		// status.
		d.setStatus(9);
		return d;
	}

	private static CollectData news(int aid, String title) {
		CollectData d = new CollectData();
		d.setAid(aid);
		d.setTitle(title);
		d.setShortTitle("s" + aid);
		d.setDesc("d" + aid);
		// Only a single-digit aid gives a well-formed date: aid 3 gives "2016-05-03".
		d.setPubdate("2016-05-0" + aid);
		d.setLitpic("p" + aid + ".png");
		d.setArcurl("a" + aid);
		return d;
	}

	@Test
	public void adIsFoundByLitpicWithTagAsStatusUntilDeleted() {
		AdDataStore store = AdDataStore.getInstance(context);
		store.saveAd(ad(7, "start.png"), 2);
		store.saveAd(ad(8, "other.png"), 1);

		List<adData> found = store.queryByLitpic("start.png");
		assertEquals(1, found.size());
		adData d = found.get(0);
		assertEquals(7, d.getAid());
		assertEquals("http://127.0.0.1/ad/7", d.getUrl());
		assertEquals("ad 7", d.getName());
		assertEquals("t7", d.getToken());
		// The tag 2 passed to saveAd replaces the item's own status of 9.
		assertEquals(2, d.getStatus());

		store.deleteAd(7);
		assertTrue(store.queryByLitpic("start.png").isEmpty());
		// Deleting aid 7 leaves aid 8's row in place.
		assertEquals(1, store.queryByLitpic("other.png").size());
	}

	@Test
	public void duplicateAdAidKeepsFirstRowAndStoreStaysUsable() {
		AdDataStore store = AdDataStore.getInstance(context);
		store.saveAd(ad(7, "first.png"), 1);
		// A second save with the same aid throws nothing and does not replace the row; the first
		// litpic is kept.
		store.saveAd(ad(7, "second.png"), 1);

		assertEquals(1, store.queryByLitpic("first.png").size());
		assertTrue(store.queryByLitpic("second.png").isEmpty());
	}

	@Test
	public void collectIsListedAndFoundByAidUntilDeleted() {
		CollectDataStore store = CollectDataStore.getInstance(context);
		// An empty table gives an empty list, not null.
		assertTrue(store.queryByAid(3).isEmpty());
		store.save(news(3, "three"));
		store.save(news(4, "four"));

		assertEquals(2, store.queryAll().size());
		List<CollectData> found = store.queryByAid(3);
		assertEquals(1, found.size());
		CollectData d = found.get(0);
		assertEquals("three", d.getTitle());
		assertEquals("s3", d.getShortTitle());
		assertEquals("d3", d.getDesc());
		assertEquals("2016-05-03", d.getPubdate());
		assertEquals("p3.png", d.getLitpic());
		assertEquals("a3", d.getArcurl());

		store.delete(3);
		assertTrue(store.queryByAid(3).isEmpty());
		// Only aid 3's row was removed; aid 4 remains.
		assertEquals(1, store.queryAll().size());
	}

	@Test
	public void duplicateCollectAidKeepsFirstRowAndStoreStaysUsable() {
		CollectDataStore store = CollectDataStore.getInstance(context);
		store.save(news(3, "first"));
		store.save(news(3, "second"));

		List<CollectData> all = store.queryAll();
		assertEquals(1, all.size());
		assertEquals("first", all.get(0).getTitle());
	}
}
