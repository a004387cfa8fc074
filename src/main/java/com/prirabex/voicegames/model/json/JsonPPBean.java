/*
 * Response whose data carries one output string beside ret and msg.
 */
package com.prirabex.voicegames.model.json;

public class JsonPPBean {
	public String ret;

	public String msg;

	public OutPutData data;
	public class OutPutData {
		public String output;
	}
}
