/*
 * Process-wide friend cache kept as a lazily created singleton. Every instance method is
 * synchronized on it, so list access and the database writes made from these methods happen one at
 * a time. updateFriendList rebuilds the cache from DB_MyFriends after merging server data.
 * addFriendToList writes to both the list and the table, while DeleteFriendInFriendList changes
 * only the list and leaves the table to the caller.
 */
package com.prirabex.voicegames.init;

import com.prirabex.voicegames.common.StringUtils;
import com.prirabex.voicegames.db.DB_MyFriends;
import com.prirabex.voicegames.model.json.BasicsFriendInfo;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * 内存中的好友列表，与数据库表 DB_MyFriends 保持一致。
 */
public class FriendList {

	private final List<BasicsFriendInfo> friendList = new ArrayList<BasicsFriendInfo>();

	public static FriendList getInstance() {
		return FriendListHolder.INSTANCE;
	}

	/**
	 * 按用户ID查找好友，不是好友时返回null
	 */
	public synchronized BasicsFriendInfo SearchUserInFriendList(long friendId) {
		for (BasicsFriendInfo info : friendList) {
			if (info != null && info.friendId == friendId) {
				return info;
			}
		}
		return null;
	}

	/**
	 * 新加好友：加入列表并写入数据库
	 */
	public synchronized void addFriendToList(BasicsFriendInfo friendInfo) {
		// A duplicate friendId is ignored, so neither the list nor the table gets a second entry.
		// The nested synchronized call works because Java monitors are reentrant.
		if (friendInfo == null || SearchUserInFriendList(friendInfo.friendId) != null) {
			return;
		}
		friendList.add(friendInfo);
		DB_MyFriends.insertFriendInfo(friendInfo);
	}

	/**
	 * 从列表中删除好友(数据库由调用者删除)
	 */
	public synchronized void DeleteFriendInFriendList(long friendId) {
		BasicsFriendInfo info = SearchUserInFriendList(friendId);
		if (info != null) {
			friendList.remove(info);
		}
	}

	public synchronized void clearFriendList() {
		friendList.clear();
	}

	/**
	 * 好友列表的副本(供界面使用)
	 */
	public synchronized List<BasicsFriendInfo> getFriendList() {
		return new ArrayList<BasicsFriendInfo>(friendList);
	}

	/**
	 * 服务器返回的好友写入数据库(已有的更新，没有的插入)，再从数据库重新读取列表。
	 * @param isFirstRequest true: 登录后拉取的全部好友，不在其中的本地好友会被删除；false: 刷新得到的变化部分
	 */
	public synchronized void updateFriendList(List<BasicsFriendInfo> netList, boolean isFirstRequest) {
		Set<Long> netIds = new HashSet<Long>();
		if (netList != null) {
			for (BasicsFriendInfo info : netList) {
				if (info == null) {
					continue;
				}
				netIds.add(info.friendId);
				// If updateFriendInfo returns false, the row is taken as absent and inserted
				// instead.
				if (!DB_MyFriends.updateFriendInfo(info.friendId, info)) {
					DB_MyFriends.insertFriendInfo(info);
				}
			}
		}
		List<BasicsFriendInfo> dbList = DB_MyFriends.getDB_FriendList(LoginUserSession.getInstance().getUsserId());
		// On a full sync, rows the server no longer lists are deleted and the table is read again,
		// so the cache leaves them out.
		if (isFirstRequest) {
			for (BasicsFriendInfo info : dbList) {
				if (!netIds.contains(info.friendId)) {
					DB_MyFriends.deleteFriendBy(info.friendId);
				}
			}
			dbList = DB_MyFriends.getDB_FriendList(LoginUserSession.getInstance().getUsserId());
		}
		friendList.clear();
		friendList.addAll(dbList);
	}

	/**
	 * 同步好友信息前，比较新旧签名：签名变了标记为已更新、未读；没变保留原来的状态。
	 * @param newInfo 服务器返回的好友信息(将写入数据库)
	 * @param oldInfo 数据库中已有的好友信息
	 */
	public static void updateInitSignState(BasicsFriendInfo newInfo, BasicsFriendInfo oldInfo) {
		// An empty or unchanged new sign keeps the old flags. oldInfo must not be null, and
		// newInfo is changed in place.
		if (!StringUtils.stringEmpty(newInfo.sign) && !newInfo.sign.equals(oldInfo.sign)) {
			newInfo.signIsUpgrade = 1;
			newInfo.signIsRead = 0;
		} else {
			newInfo.signIsUpgrade = oldInfo.signIsUpgrade;
			newInfo.signIsRead = oldInfo.signIsRead;
		}
	}

	/**
	 * The holder class creates the instance once, through class initialization on the first
	 * getInstance call.
	 */
	private static class FriendListHolder {
		private static final FriendList INSTANCE = new FriendList();
	}
}
