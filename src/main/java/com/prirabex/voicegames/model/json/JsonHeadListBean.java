/*
 * System avatar response listing faces, each a desc and file pair.
 */
package com.prirabex.voicegames.model.json;

import java.util.List;

public class JsonHeadListBean {
	public String ret;
	public String msg;
	public SystemFaceListData data;
	
	public static class SystemFaceListData {
		public List<BasicsFriendInfo> faces;
		
		/**
		 * Shadows the package's BasicsFriendInfo inside this class.
		 */
		public static class BasicsFriendInfo {
			public String desc;
			public String file;
		}
	}
}
