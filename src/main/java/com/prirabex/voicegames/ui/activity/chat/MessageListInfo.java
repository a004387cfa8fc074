/*
 * Message row extended with a per-user message count for list display.
 */
package com.prirabex.voicegames.ui.activity.chat;

public class MessageListInfo extends MessageBody
{
	

	/**用户的消息数量 */
	public int count;
}
