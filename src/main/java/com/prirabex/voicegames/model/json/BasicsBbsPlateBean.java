/*
 * Board list response: ret and msg, then data wrapping a list of boards, each with id, name,
 * description and two integer counts.
 */
package com.prirabex.voicegames.model.json;

import java.io.Serializable;
import java.util.List;

/**
 * 吐槽版块Model
 * 
 */
public class BasicsBbsPlateBean {
	public String ret;
	public String msg;
	public BasicsBbsPlate data;
	
	public class BasicsBbsPlate {
		public List<BasicsBbsPlateItem> list;
	}
	public static class BasicsBbsPlateItem implements Serializable{
		
		/**
		 * Leaves bbses and sortkey at 0.
		 */
		public BasicsBbsPlateItem(int id, String name,String des) {
			this.id = id;
			this.name = name;
			this.description = des;
		}		 
		public int id;
		public String name;
		public String description; 
		public int bbses;
		public int sortkey;
	}
}
