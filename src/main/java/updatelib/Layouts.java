package updatelib;

import com.belnenex.update.R;

public interface Layouts {
	int UPDATE_ACTIVITY = R.layout.update_activity;
}
