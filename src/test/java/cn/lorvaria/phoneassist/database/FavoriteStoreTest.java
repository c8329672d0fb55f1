/*
 * Round-trips AppListItemData through FavoriteStore, on a database opened fresh for each test.
 * game() gives every field its own value so each one can be checked after reading back. Rows from
 * saveFavorite are type 0 and keyed by id, so saving the same id again replaces the row. Rows from
 * saveFavoriteByName are type 1 and are matched on both litpic and typename.
 */
package cn.lorvaria.phoneassist.database;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import cn.lorvaria.phoneassist.common.AppListItemData;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class FavoriteStoreTest {
	private FavoriteStore store;

	@Before
	public void setUp() throws Exception {
		// freshContext drops the old store singleton, so getInstance opens a new database.
		store = FavoriteStore.getInstance(DbTestSupport.freshContext());
	}

	private static AppListItemData game(int id, String name) {
		AppListItemData item = new AppListItemData();
		item.setId(id);
		item.setName(name);
		item.setImageUrl("i" + id);
		item.setSize(12.5f);
		item.setToken("t" + id);
		item.setVersion("1.2");
		item.setPackageName("com.example.g" + id);
		item.setVerionCode(12);
		item.setZT(true);
		item.setKA(false);
		item.setShortName("short" + id);
		item.setClassId(3);
		item.setGrade(4);
		item.setLitpic("l" + id);
		item.setState(1);
		item.setTypename("rpg");
		// Type 1 on the item is set only to show that the store ignores it.
		item.setType(1);
		item.setDid(77);
		item.setZq("zone");
		return item;
	}

	@Test
	public void savedGameIsListedAsType0AndFoundByIdUntilDeleted() {
		store.saveFavorite(game(5, "five"));

		List<AppListItemData> byId = store.queryById(5);
		assertEquals(1, byId.size());
		AppListItemData d = byId.get(0);
		assertEquals("five", d.getName());
		assertEquals("i5", d.getImageUrl());
		assertEquals(12.5f, d.getSize(), 0f);
		assertEquals("t5", d.getToken());
		assertEquals("1.2", d.getVersion());
		assertEquals("com.example.g5", d.getPackageName());
		assertEquals(12, d.getVerionCode());
		assertTrue(d.getZT());
		assertFalse(d.getKA());
		assertEquals("short5", d.getShortName());
		assertEquals(3, d.getClassId());
		assertEquals(4, d.getGrade());
		assertEquals("l5", d.getLitpic());
		assertEquals(1, d.getState());
		assertEquals("rpg", d.getTypename());

		// saveFavorite always stores type 0, whatever the item says
		List<AppListItemData> type0 = store.getFavoritesType0();
		assertEquals(1, type0.size());
		assertEquals(0, type0.get(0).getType());
		// did and zq are checked through the type-0 list rather than through queryById.
		assertEquals(77, type0.get(0).getDid());
		assertEquals("zone", type0.get(0).getZq());
		assertTrue(store.getFavoritesType1().isEmpty());

		store.deleteById(5);
		assertTrue(store.queryById(5).isEmpty());
		assertTrue(store.getFavoritesType0().isEmpty());
	}

	@Test
	public void savingTheSameIdAgainReplacesTheRow() {
		store.saveFavorite(game(5, "old"));
		// A second save with id 5 leaves one row, holding the newer name.
		store.saveFavorite(game(5, "new"));

		List<AppListItemData> type0 = store.getFavoritesType0();
		assertEquals(1, type0.size());
		assertEquals("new", type0.get(0).getName());
	}

	@Test
	public void favoriteByNameIsMatchedOnLitpicAndTypename() {
		assertTrue(store.isNotFavorite("zone.png", "news"));
		// The row shows up in the type-1 list with litpic read back as name and typename as
		// shortName.
		store.saveFavoriteByName("zone.png", "news", 1);

		assertFalse(store.isNotFavorite("zone.png", "news"));
		// The same litpic with another typename still counts as not a favorite, so both values
		// must match.
		assertTrue(store.isNotFavorite("zone.png", "video"));
		List<AppListItemData> type1 = store.getFavoritesType1();
		assertEquals(1, type1.size());
		assertEquals("zone.png", type1.get(0).getName());
		assertEquals("news", type1.get(0).getShortName());
	}
}
