package updatelib;

import com.belnenex.update.R;

public interface Ids {
	int CONTENT_CONTAINER = R.id.content_container;
	int PROGRESS_CONTAINER = R.id.progress_container;
	int DESCRIPTION_TEXT = R.id.description_text;
	int VERSION_TEXT = R.id.version_text;
	int PROGRESS_TEXT = R.id.progress_text;
	int PROGRESS_BAR = R.id.progress_bar;
	int DOWNLOAD_BUTTON = R.id.download_button;
	int CANCEL_BUTTON = R.id.cancel_button;
	int HIDE_BUTTON = R.id.hide_button;
}
