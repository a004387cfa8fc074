/*
 * Callback contract for a third-party sign-in: success delivers a ThirdAuthInfo filled through its
 * setters, and failure delivers a message.
 */
package com.prirabex.voicegames.event;

/**
 * 第三方(微信/QQ/新浪微博)授权结果回调
 */
public interface ThirdAuthListener {

	void onAuthSuccess(ThirdAuthInfo info);

	void onAuthFailure(String msg);

	/**
	 * 授权得到的用户信息
	 */
	class ThirdAuthInfo {
		private String openID;
		private String nickName;
		/** 0:男 1:女 -1:未知 */
		private int sex = -1;
		/** 1:微信 2:QQ 3:新浪微博 */
		private int thirdType;

		public String getOpenID() {
			return openID;
		}

		public void setOpenID(String openID) {
			this.openID = openID;
		}

		public String getNickName() {
			return nickName;
		}

		public void setNickName(String nickName) {
			this.nickName = nickName;
		}

		/**
		 * Returns -1 (unknown) until setSex has been called.
		 */
		public int getSex() {
			return sex;
		}

		public void setSex(int sex) {
			this.sex = sex;
		}

		public int getThirdType() {
			return thirdType;
		}

		public void setThirdType(int thirdType) {
			this.thirdType = thirdType;
		}
	}
}
