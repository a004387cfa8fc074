/*
 * Post reply with nested child replies and display flags over BasicsBBSLookBean fields.
 */
package com.prirabex.voicegames.model.json;

import java.util.List;

public class ResultCommunityList extends BasicsBBSLookBean {

	public boolean isShowContentLeft = true;// 是否直接显示内容,右边特殊处理
	public List<ResultCommunityListChild> child;
	public boolean isStartAnim = false;// 不赋值，使用json反射的默认值
}
