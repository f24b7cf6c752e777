package com.belnenex.update;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.widget.ScrollView;

public class SmartScrollView extends ScrollView {
	/** 最大高度,0:表示无效,不作限制 */
	private int maxHeight;

	public SmartScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
		readAttributes(attrs);
	}

	private void readAttributes(AttributeSet attrs) {
		TypedArray ta = getResources().obtainAttributes(attrs, R.styleable.SmartScrollView);
		int count = ta.getIndexCount();
		for (int i = 0; i < count; i++) {
			int index = ta.getIndex(i);
			if (index == R.styleable.SmartScrollView_maxHeight) {
				maxHeight = ta.getDimensionPixelSize(index, 0);
			}
		}
		ta.recycle();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int measureHeight = heightMeasureSpec;
		if (maxHeight > 0) {
			measureHeight = MeasureSpec.makeMeasureSpec(maxHeight, MeasureSpec.AT_MOST);
		}
		super.onMeasure(widthMeasureSpec, measureHeight);
	}
}
