/*
 * Keeps two address lists, voice (IM) servers and NAT servers, fetched from the server list API
 * and cached in AppSharedData. requestServerList fetches on its own thread, replaces the lists,
 * marks them loaded and calls startPing, which times UDP round trips to every NAT server on the
 * global thread pool, sorts them and saves the result. getIMServerInfo and getNextIMServerInfo
 * share m_serverIndex to pick and rotate the current IM server, and saveCurrentIMServer stores
 * that server's address as the default for a later lookup. getNatServers waits for a running ping
 * to finish before it reports the saved NAT list.
 */
package com.prirabex.voicegames.net;

import com.prirabex.voicegames.AppContext;
import com.prirabex.voicegames.init.AppSharedData;
import com.prirabex.voicegames.init.LoginUserSession;
import com.prirabex.voicegames.model.json.JsonServerListBean;
import com.prirabex.voicegames.webapi.ServerApi;

import java.io.IOException;
import java.io.Serializable;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.SocketException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * 从服务器获取IM服务器和Nat服务器地址
 */
public class GetServerIp
{
	
	/**
	 * Current IM candidates; replaced by fresh API results or, when empty, refilled from
	 * AppSharedData.
	 */
	private ArrayList<IMServerInfo>	m_voipServerList	= new ArrayList<IMServerInfo>();
	
	private ArrayList<IMServerInfo>	m_natServerList		= new ArrayList<IMServerInfo>();
	
	/**
	 * Position in m_voipServerList of the current IM server, -1 until first chosen; it can sit one
	 * past the end after getNextIMServerInfo, and getIMServerInfo wraps it back to 0.
	 */
	private int						m_serverIndex		= -1;
	
	/**
	 * True while the ping task runs; startPing uses it to refuse a second run and getNatServers
	 * polls it. It is written and read from different threads.
	 */
	private boolean					m_pinging			= false;
	
	/**
	 * Becomes true only after a successful server list response; until then startPing returns
	 * without pinging.
	 */
	private boolean					m_serverLoaded		= false;
	
	private static GetServerIp		getServerIp			= null;
	
	/**
	 * Creates the shared instance lazily on first call; the public constructor still allows
	 * separate instances with their own lists.
	 */
	public static GetServerIp getInstance()
	{
		if (getServerIp == null)
		{
			getServerIp = new GetServerIp();
		}
		return getServerIp;
	}
	
	public GetServerIp()
	{
	}
	
	/**
	 * Parameter for IMServerInfo
	 */
	public static class IMServerInfo implements Serializable
	{
		public int		serverType;
		public String	serverIP;
		public int		serverPort;
		public String	serverPing;
		
		/**
		 * Sum of round-trip milliseconds over all rounds of the last ping run, with 2000 added for
		 * each unanswered round; this is the sort key for NAT servers.
		 */
		public int		pingTime	= 0;
		
		/**
		 * Counts pings sent to this server in the last run; the ping task resets it to 0 at the
		 * start of each run.
		 */
		public int		pingCount	= 0;
		
		public IMServerInfo(int server_type, String server_ip, int server_port, String server_ping)
		{
			this.serverType = server_type;
			this.serverIP = server_ip;
			this.serverPort = server_port;
			this.serverPing = server_ping;
		}
		
	}
	
	/**
	 * 获取当前使用的IM服务器
	 * 
	 * @return 当前IM服务器, 没有可用服务器时返回null
	 */
	public IMServerInfo getIMServerInfo()
	{
		IMServerInfo server = null;
		if (m_voipServerList == null)
		{
			m_voipServerList = new ArrayList<IMServerInfo>();
			saveLocalServerList(AppSharedData.getServerList());
		}
		
		// An empty list is refilled from the copy saved in AppSharedData before a server is
		// picked.
		if (m_voipServerList.size() == 0)
		{
			saveLocalServerList(AppSharedData.getServerList());
		}
		
		if (m_voipServerList.size() > 0)
		{
			// On first use, prefer the server whose address matches the default stored by
			// saveCurrentIMServer.
			if (m_serverIndex == -1)
			{
				/**
				 * 从SharedPreferences中读取上次使用IM ip地址
				 */
				String dft_server = AppSharedData.getDefaultIMServer();
				for (int i = 0; i < m_voipServerList.size(); i++)
				{
					if (dft_server.equals(m_voipServerList.get(i).serverIP))
					{
						m_serverIndex = i;
						break;
					}
				}
				
				System.out.println("xue get default server=" + dft_server + ", index=" + m_serverIndex);
			}
			
			// 随机生成地址
			if (m_serverIndex == -1)
			{
				// With no saved match, the clock modulo the list size picks a start; for example a
				// clock of 1000 ms with 3 servers gives index 1.
				m_serverIndex = (int) (System.currentTimeMillis() % m_voipServerList.size());
			}
			
			// 超过index的大小
			if (m_serverIndex >= m_voipServerList.size())
			{
				// Wraps an index that getNextIMServerInfo advanced past the end, e.g. 3 in a
				// 3-element list becomes 0.
				m_serverIndex = 0;
			}
			
			if (m_serverIndex > -1 && m_serverIndex <= m_voipServerList.size() - 1)
			{
				server = m_voipServerList.get(m_serverIndex);
			}
		}
		
		return server;
	}
	
	/**
	 * 获取下一个IM服务器地址
	 */
	public void getNextIMServerInfo()
	{
		if (m_voipServerList == null)
		{
			m_voipServerList = new ArrayList<IMServerInfo>();
			saveLocalServerList(AppSharedData.getServerList());
		}
		
		if (m_voipServerList.size() == 0)
		{
			saveLocalServerList(AppSharedData.getServerList());
		}
		
		if (m_voipServerList.size() > 0)
		{
			if (m_serverIndex == -1)
			{
				//从SharedPreferences中读取上次使用IM ip地址
				String dft_server = AppSharedData.getDefaultIMServer();
				for (int i = 0; i < m_voipServerList.size(); i++)
				{
					if (dft_server.equals(m_voipServerList.get(i).serverIP))
					{
						m_serverIndex = i;
						break;
					}
				}
			}
			if (m_serverIndex == -1)
			{
				m_serverIndex = (int) (System.currentTimeMillis() % m_voipServerList.size());
			}
			
			// Only advances the index, which may become equal to the list size; the wrap to 0
			// happens in the next getIMServerInfo call, so call that to get the actual server.
			m_serverIndex++;
		}
	}
	
	/**
	 * Persists the current server's address as the default that getIMServerInfo looks up on a
	 * fresh index; does nothing before an index is chosen or when it is out of range.
	 */
	public void saveCurrentIMServer()
	{
		if (m_serverIndex != -1 && m_voipServerList != null && m_serverIndex < m_voipServerList.size())
		{
			IMServerInfo i = m_voipServerList.get(m_serverIndex);
			AppSharedData.saveDefaultIMServer(i.serverIP);
		}
	}
	
	public String getNatServers()
	{
		// Polls every 100 ms until a running ping task clears m_pinging, so the times returned
		// come from a finished run.
		while (m_pinging)
		{
			try
			{
				Thread.sleep(100, 0);
			}
			catch (Exception e)
			{
				
			}
		}
		// Builds ip:pingTime pairs joined by commas from the saved NAT list, e.g. two servers give
		// ip1:350,ip2:10000; returns an empty string when none are saved.
		String str = "";
		List<IMServerInfo> serverList = AppSharedData.getNatList();
		
		if (serverList != null)
		{
			for (int i = 0; i < serverList.size(); i++)
			{
				IMServerInfo ii = serverList.get(i);
				str += ii.serverIP;
				str += ":";
				str += ii.pingTime;
				if (i < serverList.size() - 1)
				{
					str += ",";
				}
			}
		}
		return str;
	}
	
	/**
	 * Orders servers by ascending pingTime, so the fastest-answering NAT server comes first.
	 */
	class SortByPingValue implements Comparator
	{
		@Override
		public int compare(Object o1, Object o2)
		{
			IMServerInfo info1 = (IMServerInfo) o1;
			IMServerInfo info2 = (IMServerInfo) o2;
			return info1.pingTime - info2.pingTime;
		}
	}
	
	/**
	 * 远程的ping地址
	 */
	public void startPing()
	{
		// Skips the run if one is already going, the server list has not loaded, or there are no
		// NAT servers to ping.
		if (m_pinging)
		{
			return;
		}
		if (m_natServerList == null)
		{
			m_natServerList = new ArrayList<IMServerInfo>();
			m_natServerList.addAll(AppSharedData.getNatList());
		}
		
		if (!m_serverLoaded || m_natServerList == null || m_natServerList.size() <= 0)
		{
			return;
		}
		
		// Set before handing off to the pool so a second call cannot start another run; the task
		// clears it when done.
		m_pinging = true;
		AppContext.getInstance().getGlobalThreadPools().execute(new Runnable()
		{
			@Override
			public void run()
			{
				DatagramSocket pingSocket = null;
				try
				{
					pingSocket = new DatagramSocket();
					// Each receive waits at most 2 seconds and then throws, which ends the wait
					// for that server.
					pingSocket.setSoTimeout(2000);
				}
				catch (SocketException e)
				{
					e.printStackTrace();
				}
				
				PingPacket sendData = new PingPacket();
				PingPacket recvData = new PingPacket();
				for (int indx = 0; indx < m_natServerList.size(); indx++)
				{
					IMServerInfo serverInfo = m_natServerList.get(indx);
					serverInfo.pingCount = 0;
					serverInfo.pingTime = 0;
				}
				
				// Five rounds; every server gets one ping per round, sent and awaited one at a
				// time.
				int maxPingCount = 5;
				for (int i_ping = 0; i_ping < maxPingCount; i_ping++)
				{
					long startTick = System.currentTimeMillis();
					for (int indx = 0; indx < m_natServerList.size(); indx++)
					{
						IMServerInfo serverInfo = m_natServerList.get(indx);
						serverInfo.pingCount++;
						sendData.setPacketIndex(i_ping);
						sendData.setServerIndex(indx);
						sendData.setTimeStamp(System.currentTimeMillis());
						try
						{
							// Sends the 10-byte packet to the port just after the server's listed
							// port.
							DatagramPacket sendPacket = new DatagramPacket(sendData.packet, 10, InetAddress.getByName(serverInfo.serverIP),
									serverInfo.serverPort + 1);
							pingSocket.send(sendPacket);
						}
						catch (IOException e)
						{
							e.printStackTrace();
						}
						
						// Stays 2000 when no matching reply arrives before the timeout, charging
						// an unanswered ping the full wait; over five rounds a silent server
						// totals 10000.
						long pingTime = 2000;
						while (true) // 如果接收到的PingPacket不是当前发送的,继续接收
						{
							try
							{
								DatagramPacket recvPacket = new DatagramPacket(recvData.packet, 10);
								pingSocket.receive(recvPacket);
								long now = System.currentTimeMillis();
								// Only a reply carrying this round's and this server's indices
								// counts; late replies from earlier pings are discarded and the
								// loop keeps waiting.
								if (recvData.getPacketIndex() == i_ping && recvData.getServerIndex() == indx)
								{
									// The timestamp is read from the returned packet, so this is
									// the round trip when the server echoes the bytes unchanged.
									pingTime = now - recvData.getTimeStamp();
									break;
								}
								else
								{
									System.out.println("Recv wrong packet!");
								}
							}
							catch (IOException e)
							{
								e.printStackTrace();
								break;
							}
						}
						
						serverInfo.pingTime += pingTime;
					}
					
					long timeUsed = System.currentTimeMillis() - startTick;
					// Keeps each round at least 300 ms long: a round that took 120 ms sleeps
					// another 180.
					if (timeUsed < 300)
					{
						try
						{
							Thread.sleep(300 - timeUsed, 0);
						}
						catch (Exception e)
						{
							
						}
					}
				}
				// Sorted in place, so m_natServerList itself ends in ping order before it is
				// saved.
				Collections.sort(m_natServerList, new SortByPingValue());
				
				if (m_natServerList != null && m_natServerList.size() > 0)
				{
					AppSharedData.saveNatList(m_natServerList);
				}
				
				m_pinging = false;
				
			}
		});
		
	}
	
	// 请求服务器列表
	public void requestServerList()
	{
		// Cleared first so startPing refuses to run while the new list is in flight; on failure it
		// stays false.
		m_serverLoaded = false;
		new Thread()
		{
			
			public void run()
			{
				
				String json_result;
				/** 访问Http获取Ip地址 */
				json_result = ServerApi.getInstance().getServerList(LoginUserSession.getInstance().getUsserId(), 0);
				
				/** 解析Http返回的数据 */
				ResponseParse.getInstance().parseJsonData(json_result, JsonServerListBean.class, new ResponseListener()
				{
					
					@Override
					public void requestSuccess(Object object)
					{
						// Each list is replaced only when the response carries a non-empty one,
						// otherwise the old entries stay; loaded is set and pinging starts even if
						// neither list changed.
						if (object != null)
						{
							JsonServerListBean serverResult = (JsonServerListBean) object;
							JsonServerListBean.Data jsonData = serverResult.data;
							
							if (jsonData != null)
							{
								// 将IM服务器地址转换为IMServerInfo列表
								if (jsonData.servers != null && jsonData.servers.size() > 0)
								{
									saveNetResponseServerList(jsonData.servers);
								}
								
								if (jsonData != null && jsonData.nat != null && jsonData.nat.size() > 0)
								{
									saveNetResponseNatList(jsonData.nat);
								}
							}
							m_serverLoaded = true;
							startPing();
						}
					}
					
					// Failures are ignored, which leaves m_serverLoaded false.
					@Override
					public void requestFailure(int code, String desc)
					{
						
					}
				});
			}
		}.start();
	}
	
	private void saveNetResponseNatList(List<JsonServerListBean.Data.ServiceInfo> serverList)
	{
		// Clears before the null check, so a null argument empties the NAT list; nothing is
		// persisted here, since the ping task saves the list after sorting.
		m_natServerList.clear();
		if (serverList == null || serverList.size() <= 0)
		{
			return;
		}
		
		for (JsonServerListBean.Data.ServiceInfo serviceInfo : serverList)
		{
			if (serviceInfo != null)
			{
				IMServerInfo imInfo = new IMServerInfo(serviceInfo.type, serviceInfo.ip, serviceInfo.port, serviceInfo.ping);
				m_natServerList.add(imInfo);
			}
		}
	}
	
	private void saveNetResponseServerList(List<JsonServerListBean.Data.ServiceInfo> serverList)
	{
		// The new IM list is saved to AppSharedData at once so an empty in-memory list can be
		// reloaded later; null entries are skipped and m_serverIndex is kept as it was.
		this.m_voipServerList.clear();
		if (serverList == null || serverList.size() <= 0)
		{
			return;
		}
		
		for (JsonServerListBean.Data.ServiceInfo serviceInfo : serverList)
		{
			if (serviceInfo != null)
			{
				IMServerInfo imInfo = new IMServerInfo(serviceInfo.type, serviceInfo.ip, serviceInfo.port, serviceInfo.ping);
				m_voipServerList.add(imInfo);
			}
		}
		
		if (m_voipServerList != null && m_voipServerList.size() > 0)
		{
			AppSharedData.saveServerList(m_voipServerList);
		}
	}
	
	public void saveLocalServerList(List<IMServerInfo> localServerList)
	{
		// Replaces the in-memory list without saving it; a null or empty argument leaves the list
		// empty.
		this.m_voipServerList.clear();
		if (localServerList == null || localServerList.size() <= 0)
		{
			return;
		}
		
		this.m_voipServerList.addAll(localServerList);
	}
	
	public class PingPacket
	{
		
		/**
		 * Layout: byte 0 holds the server index, byte 1 the round, and bytes 2 to 9 the send time
		 * in big-endian order.
		 */
		public byte[]	packet	= new byte[10];
		
		public void setServerIndex(int sn)
		{
			// Stored as one signed byte that getServerIndex reads back sign-extended, so values
			// round-trip unchanged from 0 to 127.
			packet[0] = (byte) sn;
		}
		
		public int getServerIndex()
		{
			return (int) packet[0];
		}
		
		public void setPacketIndex(int i)
		{
			packet[1] = (byte) i;
		}
		
		public int getPacketIndex()
		{
			return (int) packet[1];
		}
		
		public void setTimeStamp(long time)
		{
			setLong(time, packet, 2, 10);
		}
		
		public long getTimeStamp()
		{
			return getLong(packet, 2, 10);
		}
		
		private void setLong(long n, byte[] data, int begin, int end)
		{
			// Fills from the last byte backwards, low byte first, e.g. 258 in two bytes gives 0x01
			// 0x02.
			for (int i = end - 1; i >= begin; i--)
			{
				data[i] = (byte) (n % 256);
				n >>= 8;
			}
		}
		
		@SuppressWarnings("unused")
		private void setInt(int n, byte[] data, int begin, int end)
		{
			setLong(n, data, begin, end);
		}
		
		@SuppressWarnings("unused")
		private int getInt(byte[] data, int begin, int end)
		{
			return (int) getLong(data, begin, end);
		}
		
		private long getLong(byte[] data, int begin, int end)
		{
			long n = 0;
			for (int i = begin; i < end; i++)
			{
				n <<= 8;
				// Masking with 0xFF stops sign extension, so byte 0xFF adds 255 rather than -1;
				// 0x01 0x02 reads back as 258.
				n += (data[i] & 0xFF);
			}
			return n;
		}
	}
}
