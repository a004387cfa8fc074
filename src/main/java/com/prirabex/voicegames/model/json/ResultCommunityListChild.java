/*
 * Nested reply adding cid and flags; the left-display flag starts true and, outside the class, is
 * reached only through its getter and setter.
 */
package com.prirabex.voicegames.model.json;

public class ResultCommunityListChild extends BasicsBBSLookBean{
	
	public int cid;
	public boolean isStartAnim = false;//不赋值，使用json反射的默认值
	private boolean childIsShowLeft = true;
	public boolean isChildIsShowLeft() {
		return childIsShowLeft;
	}
	public void setChildIsShowLeft(boolean childIsShowLeft) {
		this.childIsShowLeft = childIsShowLeft;
	}
}
