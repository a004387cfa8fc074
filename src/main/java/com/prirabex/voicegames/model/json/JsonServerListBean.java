/*
 * Server list response: data gives two ServiceInfo lists, servers and nat, each entry an ip, port,
 * type and ping string.
 */
package com.prirabex.voicegames.model.json;

import java.util.List;

public class JsonServerListBean {
	public String ret;
	public String msg;
	public Data data;
	
	public static class Data {
		public List<ServiceInfo> servers;
		public List<ServiceInfo> nat;

		public static class ServiceInfo {
			public String ip;
			public int port;
			public int type;
			public String ping;
		}
	}
}
