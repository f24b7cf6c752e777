package updatelib;

import com.belnenex.update.R;

public interface Styleable {
	int[] SMART_SCROLL_VIEW = R.styleable.SmartScrollView;
	int MAX_HEIGHT = R.styleable.SmartScrollView_maxHeight;
}
