/*
 * Upload response: data returns the stored url and a recorderLenth value.
 */
package com.prirabex.voicegames.model.json;

public class JsonUploadResultBean {
	public String ret;
	public String msg;
	public MessageResult data;
	
	public class MessageResult{
		public String url;
		public long recorderLenth;
	}
}
