/*
 * Joins several adapters into one list, placing a header row before each section's items;
 * subclasses draw the headers in getSectionView. Each lookup walks the sections in order,
 * subtracting a section's item count plus one from the position until it falls inside a section.
 * For sections of 2 and 3 items, positions 0 and 3 are headers, 1–2 map to the first adapter's
 * items 0–1 and 4–6 to the second's items 0–2.
 */
package cn.lorvaria.phoneassist.adapter;

import android.database.DataSetObserver;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Adapter;
import android.widget.BaseAdapter;

import java.util.ArrayList;
import java.util.List;

public abstract class MergeAdapter extends BaseAdapter {

	private final List<Section> sections = new ArrayList<Section>();
	private static int headerViewType = 0;

	public void addAdapter(String caption, Adapter adapter) {
		sections.add(new Section(caption, adapter));
		// A change in any section's adapter is passed on as a change of this adapter, so the list
		// refreshes.
		adapter.registerDataSetObserver(new ForwardingObserver());
	}

	@Override
	public Object getItem(int position) {
		for (Section section : sections) {
			if (position == 0) {
				return section;
			}
			int size = section.adapter.getCount() + 1;
			if (position < size) {
				return section.adapter.getItem(position - 1);
			}
			// otherwise jump into next section
			position -= size;
		}

		return null;
	}

	@Override
	public int getCount() {
		int total = 0;

		for (Section section : sections) {
			total += section.adapter.getCount() + 1;
		}

		return total;
	}

	@Override
	public int getViewTypeCount() {
		int total = 1;

		// 此处添加1的原因是，由于新增带header
		for (Section section : sections) {
			// The starting 1 is the header type; AbsListView reads this count when the adapter is
			// attached, so sections are added before that.
			total += section.adapter.getViewTypeCount();
		}

		return total;
	}

	@Override
	public int getItemViewType(int position) {
		int type = headerViewType + 1;

		for (Section section : sections) {
			if (position == 0) {
				return headerViewType;
			}
			int size = section.adapter.getCount() + 1;
			if (position < size) {
				// Section types are shifted past the header type and past all earlier sections'
				// types: with type counts 1 and 2, the first section uses type 1 and the second
				// types 2 and 3.
				return type + section.adapter.getItemViewType(position - 1);
			}
			// otherwise jump into next section
			position -= size;
			type += section.adapter.getViewTypeCount();
		}
		return -1;
	}

	@Override
	public boolean isEnabled(int position) {
		// Header rows cannot be tapped or selected; a position past the end gives type -1 and
		// counts as enabled.
		return (getItemViewType(position) != headerViewType);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		int sectionnum = 0;
		for (Section section : sections) {
			if (position == 0) {
				return getSectionView(section.title, sectionnum, convertView, parent);
			}
			int size = section.adapter.getCount() + 1;
			if (position < size) {
				return section.adapter.getView(position - 1, convertView, parent);
			}
			// otherwise jump into next section
			position -= size;
			sectionnum += 1;
		}
		return null;
	}

	protected abstract View getSectionView(String title, int position, View convertView, ViewGroup parent);

	@Override
	public boolean areAllItemsEnabled() {
		return false;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	private class ForwardingObserver extends DataSetObserver {

		@Override
		public void onChanged() {
			notifyDataSetChanged();
		}

		@Override
		public void onInvalidated() {
			notifyDataSetInvalidated();
		}
	}

	class Section {
		String title;
		Adapter adapter;

		Section(String title, Adapter adapter) {
			this.title = title;
			this.adapter = adapter;
		}
	}

}
