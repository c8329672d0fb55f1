// Stand-in for discrete-scrollview's DiscreteScrollItemTransformer (com.yarolegovich), which no registry here serves.
// Changes an item by its distance from the centre: 0 in the centre, -1 and 1 one item to either side.
package com.yarolegovich.discretescrollview;

import android.view.View;

public interface DiscreteScrollItemTransformer {
	void transformItem(View item, float position);
}
