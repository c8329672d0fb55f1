/*
 * Checks how MergeAdapter joins section adapters into one list, with a header row carrying the
 * title before each adapter's rows. setUp merges a two-row ArrayAdapter of one view type with a
 * three-row TwoTypeAdapter, giving 1+2+1+3 = 7 positions. It also overrides getSectionView to
 * record each header request as title#position in headers. The tests read positions, view types,
 * enabled state, views and change notices only through the merged adapter.
 */
package cn.lorvaria.phoneassist.adapter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.database.DataSetObserver;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class MergeAdapterTest {
	private Application app;
	private ArrayAdapter<String> games;
	private TwoTypeAdapter gifts;
	private MergeAdapter merged;
	private final List<String> headers = new ArrayList<String>();

	/** A section with two row types: even rows type 0, odd rows type 1. */
	static class TwoTypeAdapter extends BaseAdapter {
		/**
		 * A mutable list, so the change test can add g3.
		 */
		final List<String> items = new ArrayList<String>(Arrays.asList("g0", "g1", "g2"));

		@Override
		public int getCount() {
			return items.size();
		}

		@Override
		public Object getItem(int position) {
			return items.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public int getViewTypeCount() {
			return 2;
		}

		@Override
		public int getItemViewType(int position) {
			// g0 and g2 are type 0 and g1 is type 1; merged, they become types 2 and 3.
			return position % 2;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// A new TextView on each call, ignoring convertView, so every returned view carries
			// its own text.
			TextView view = new TextView(parent.getContext());
			view.setText(items.get(position));
			return view;
		}
	}

	@Before
	public void setUp() {
		app = RuntimeEnvironment.getApplication();
		games = new ArrayAdapter<String>(app, android.R.layout.simple_list_item_1,
				new ArrayList<String>(Arrays.asList("a0", "a1")));
		gifts = new TwoTypeAdapter();
		// Headers are built only here, and each call is recorded in headers.
		merged = new MergeAdapter() {
			@Override
			protected View getSectionView(String title, int position, View convertView, ViewGroup parent) {
				headers.add(title + "#" + position);
				TextView view = new TextView(parent.getContext());
				view.setText(title);
				return view;
			}
		};
		merged.addAdapter("游戏", games);
		merged.addAdapter("礼包", gifts);
	}

	@Test
	public void eachSectionIsAHeaderFollowedByItsRows() {
		// Positions run: 0 header, 1–2 a0 and a1, 3 header, 4–6 g0, g1 and g2.
		assertEquals(7, merged.getCount());
		assertEquals("游戏", ((MergeAdapter.Section) merged.getItem(0)).title);
		assertEquals("a0", merged.getItem(1));
		assertEquals("a1", merged.getItem(2));
		assertEquals("礼包", ((MergeAdapter.Section) merged.getItem(3)).title);
		assertEquals("g0", merged.getItem(4));
		assertEquals("g2", merged.getItem(6));
		// Past the end, getItem gives null rather than throwing.
		assertNull(merged.getItem(7));
	}

	@Test
	public void rowTypesAreShiftedPastTheHeaderAndEarlierSections() {
		// header type 0, games' single type 1, gifts' two types 2 and 3
		assertEquals(4, merged.getViewTypeCount());
		assertEquals(0, merged.getItemViewType(0));
		assertEquals(1, merged.getItemViewType(2));
		assertEquals(0, merged.getItemViewType(3));
		assertEquals(2, merged.getItemViewType(4));
		assertEquals(3, merged.getItemViewType(5));
		// Position 7 is past the end and gets type -1.
		assertEquals(-1, merged.getItemViewType(7));
		// Header rows are disabled and gift rows are enabled, so not all items are enabled.
		assertFalse(merged.isEnabled(3));
		assertTrue(merged.isEnabled(5));
		assertFalse(merged.areAllItemsEnabled());
	}

	@Test
	public void headersComeFromGetSectionViewAndRowsFromTheirAdapter() {
		ViewGroup parent = new FrameLayout(app);
		assertEquals("礼包", ((TextView) merged.getView(3, null, parent)).getText().toString());
		// The header at merged position 3 is requested with position 1, not 3.
		assertEquals(Arrays.asList("礼包#1"), headers);
		assertEquals("g1", ((TextView) merged.getView(5, null, parent)).getText().toString());
		// A row from the first section, asked for after one from the second, still comes from its
		// own adapter.
		assertEquals("a1", ((TextView) merged.getView(2, null, parent)).getText().toString());
	}

	@Test
	public void aSectionChangeIsPassedOnAndCounted() {
		final int[] changes = {0};
		merged.registerDataSetObserver(new DataSetObserver() {
			@Override
			public void onChanged() {
				changes[0]++;
			}
		});
		gifts.items.add("g3");
		gifts.notifyDataSetChanged();
		// One notifyDataSetChanged on gifts reaches the merged observer once. The count then grows
		// from 7 to 8, with g3 at position 7.
		assertEquals(1, changes[0]);
		assertEquals(8, merged.getCount());
		assertEquals("g3", merged.getItem(7));
	}
}
