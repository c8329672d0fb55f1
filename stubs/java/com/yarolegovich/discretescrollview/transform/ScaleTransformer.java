// Stand-in for discrete-scrollview's ScaleTransformer (com.yarolegovich), which no registry here serves.
// Scales the centre item to the largest size and its neighbours down to the smallest, about a pivot.
package com.yarolegovich.discretescrollview.transform;

import android.view.View;

import com.yarolegovich.discretescrollview.DiscreteScrollItemTransformer;

public class ScaleTransformer implements DiscreteScrollItemTransformer {
	private Pivot.X pivotX = Pivot.X.CENTER;
	private Pivot.Y pivotY = Pivot.Y.CENTER;
	private float minScale = 0.8f;
	private float maxMinDiff = 0.2f;

	@Override
	public void transformItem(View item, float position) {
		pivotX.setOn(item);
		pivotY.setOn(item);
		float scale = minScale + maxMinDiff * (1f - Math.abs(position));
		item.setScaleX(scale);
		item.setScaleY(scale);
	}

	public static class Builder {
		private final ScaleTransformer transformer = new ScaleTransformer();
		private float maxScale = 1f;

		public Builder setMinScale(float scale) {
			transformer.minScale = scale;
			return this;
		}

		public Builder setMaxScale(float scale) {
			maxScale = scale;
			return this;
		}

		public Builder setPivotX(Pivot.X pivot) {
			transformer.pivotX = pivot;
			return this;
		}

		public Builder setPivotY(Pivot.Y pivot) {
			transformer.pivotY = pivot;
			return this;
		}

		public ScaleTransformer build() {
			transformer.maxMinDiff = maxScale - transformer.minScale;
			return transformer;
		}
	}
}
