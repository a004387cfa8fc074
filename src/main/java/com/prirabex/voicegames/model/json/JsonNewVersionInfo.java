/*
 * Response of the update check: ret and msg carry the status and data holds the release.
 * VersionInfo is Parcelable so it can travel in an Intent or a Bundle.
 */
package com.prirabex.voicegames.model.json;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 版本升级检查返回的Model
 */
public class JsonNewVersionInfo {
	public String ret;
	public String msg;
	public VersionInfo data;

	public static class VersionInfo implements Parcelable {
		public String ver;// 版本号
		public String desc;// 升级说明
		public int isUpdate;// 1:强制升级 0:可选升级
		public String md5;// 安装包md5
		public String url;// 安装包下载地址

		public String getVer() {
			return ver;
		}

		public String getDesc() {
			return desc;
		}

		public int getIsUpdate() {
			return isUpdate;
		}

		public String getMd5() {
			return md5;
		}

		public String getUrl() {
			return url;
		}

		@Override
		public int describeContents() {
			return 0;
		}

		@Override
		public void writeToParcel(Parcel dest, int flags) {
			// The write order here must match createFromParcel exactly, because Parcel reads by
			// position: ver, desc, isUpdate, md5, url.
			dest.writeString(ver);
			dest.writeString(desc);
			dest.writeInt(isUpdate);
			dest.writeString(md5);
			dest.writeString(url);
		}

		public static final Parcelable.Creator<VersionInfo> CREATOR = new Parcelable.Creator<VersionInfo>() {
			@Override
			public VersionInfo createFromParcel(Parcel source) {
				VersionInfo info = new VersionInfo();
				info.ver = source.readString();
				info.desc = source.readString();
				info.isUpdate = source.readInt();
				info.md5 = source.readString();
				info.url = source.readString();
				return info;
			}

			@Override
			public VersionInfo[] newArray(int size) {
				return new VersionInfo[size];
			}
		};
	}
}
