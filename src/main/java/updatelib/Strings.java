package updatelib;

import com.belnenex.update.R;

public interface Strings {
	int DOWNLOAD_ERROR_MESSAGE = R.string.download_error_message;
	int INSTALL_ERROR_MESSAGE = R.string.install_error_message;
	int DESCRIPTION_FORMAT = R.string.description_format;
	int VERSION_FORMAT = R.string.version_format;
}
