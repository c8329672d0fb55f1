// Stand-in for the android-wheel picker library (com.wheel.widget), which no registry here serves:
// the rows of a WheelView, each a text. A row is the item layout given (its text view found by id), or a
// plain centred TextView when no layout is given.
package com.wheel.widget.adapters;

import android.content.Context;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

public abstract class AbstractWheelTextAdapter {

	protected Context context;
	private final int itemResource;
	private int itemTextResource;
	/** In sp; 0 keeps the text size the row has. */
	private int textSize;

	protected AbstractWheelTextAdapter(Context context, int itemResource, int itemTextResource) {
		this.context = context;
		this.itemResource = itemResource;
		this.itemTextResource = itemTextResource;
	}

	public void setItemTextResource(int itemTextResource) {
		this.itemTextResource = itemTextResource;
	}

	public void setTextSize(int textSize) {
		this.textSize = textSize;
	}

	public abstract int getItemsCount();

	protected abstract CharSequence getItemText(int index);

	public View getItem(int index, View convertView, ViewGroup parent) {
		if (index < 0 || index >= getItemsCount()) {
			return null;
		}
		View row = convertView;
		if (row == null) {
			if (itemResource != 0) {
				row = LayoutInflater.from(context).inflate(itemResource, parent, false);
			} else {
				TextView text = new TextView(context);
				text.setGravity(Gravity.CENTER);
				int padding = (int) (8 * context.getResources().getDisplayMetrics().density);
				text.setPadding(0, padding, 0, padding);
				row = text;
			}
		}
		TextView text = (TextView) (itemTextResource != 0 ? row.findViewById(itemTextResource) : row);
		text.setText(getItemText(index));
		if (textSize > 0) {
			text.setTextSize(TypedValue.COMPLEX_UNIT_SP, textSize);
		}
		return row;
	}
}
