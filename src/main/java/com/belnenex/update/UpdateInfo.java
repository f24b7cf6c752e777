/*
 * Holds one update's details in a Bundle under fixed string keys and lets them travel between
 * components as a Parcelable. Getters read the keys and setters write them. Parceling writes the
 * whole Bundle, and CREATOR rebuilds the object from that Bundle.
 */
package com.belnenex.update;

import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

public class UpdateInfo implements Parcelable {
	public static final Creator<UpdateInfo> CREATOR = new Creator<UpdateInfo>() {
		@Override
		public UpdateInfo createFromParcel(Parcel in) {
			return new UpdateInfo(in.readBundle());
		}

		@Override
		public UpdateInfo[] newArray(int size) {
			return new UpdateInfo[size];
		}
	};

	private final Bundle values;

	public UpdateInfo() {
		this(new Bundle());
	}

	/**
	 * Keeps the given Bundle itself, so setters also change the caller's Bundle.
	 */
	public UpdateInfo(Bundle values) {
		this.values = values;
	}

	public String getPackageName() {
		return values.getString("packageName");
	}

	public void setPackageName(String packageName) {
		values.putString("packageName", packageName);
	}

	public String getTitle() {
		return values.getString("title");
	}

	public String getVersion() {
		return values.getString("version");
	}

	public String getSize() {
		return values.getString("size");
	}

	public String getDate() {
		return values.getString("date");
	}

	public String getDescription() {
		return values.getString("description");
	}

	public String getUrl() {
		return values.getString("url");
	}

	public String getFilePath() {
		return values.getString("filePath");
	}

	public void setFilePath(String filePath) {
		values.putString("filePath", filePath);
	}

	public void setInstallType(int installType) {
		values.putInt("installType", installType);
	}

	/**
	 * A missing key reads as false, while the string getters return null.
	 */
	public boolean isForceUpdate() {
		return values.getBoolean("forceUpdate");
	}

	@Override
	public int describeContents() {
		// No file descriptors are written, so there are no content flags.
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeBundle(values);
	}
}
