/*
 * Sends device data through a TCP server, using static state that all callers share.
 * sendDataViaTcp adds the bytes to a concurrent queue and wakes a single background thread that
 * runs a Looper; each send cycle drains the queue through didSendTcpData. didSendTcpData wraps
 * each payload in a MessageBuilder frame addressed to the current device and passes it to
 * TCPSenderTao. The connection flags and getDeviceConnectNew decide whether callers use TCP or
 * UDP. setContext must be called before any send, because the user id is read from preferences
 * with that context.
 */
package ac.common.network.TCP;

import ac.common.HomeSettingManager;
import ac.common.PreferenceManager;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.d3a.defs.Defs;
import com.sytezo.MyApp;

import java.net.DatagramPacket;
import java.net.InetAddress;
import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;

public class MessageSender {
	public static final int TCP = 342;
	public static final int UDP = 4395;
	public static final int DISCONNECT = 432;
	/**
	 * Shared by every send; it stays null until setContext is called.
	 */
	private static Context context;
	private static boolean isTCPPreferedByUser = true;
	private static boolean TCPHostConnected = false;
	private static boolean TCPDeviceConnected = false;
	private static Handler mSendHandler;
	private static Runnable sendingRunnable;
	private static Thread sendingThread;
	private static Queue<byte[]> tcpDataQueue;
    public static boolean isTcpPreferedByUsr() {
    	return isTCPPreferedByUser;
    }
    public static boolean isTCPHostConnectedNew() {
    	return TCPHostConnected;
    }
    public static boolean isCurrentDeviceTcpConnectedNew() {
    	return TCPHostConnected && TCPDeviceConnected && TCPSenderTao.isLoginedToServer();
    }

	public static void setTcpPrefered(boolean isTcpPrefered) {
		MessageSender.isTCPPreferedByUser = isTcpPrefered;
	}

	/**
	 * Losing the host connection also clears the device flag, because the device is only reachable
	 * through the host.
	 */
	public static void setTcpHostConnected(boolean isConnected) {
		MessageSender.TCPHostConnected = isConnected;
		if (isConnected == false) {
			MessageSender.TCPDeviceConnected = false;
		}
	}

	/**
	 * A connected device implies a connected host, so setting the device flag also sets the host
	 * flag.
	 */
	public static void setTcpDeviceConnect(boolean isConnected) {
		MessageSender.TCPDeviceConnected = isConnected;
		if (isConnected) {
			MessageSender.TCPHostConnected = true;
		}
	}

	/**
	 * The first call starts the thread; later calls wake it through its handler.
	 */
	public static void runSendingThread() {
		if (sendingThread == null) {
			sendingRunnable = new Runnable() {
				private boolean isSending = false;

				@Override
				public void run() {
					isSending = false;
					// The handler must be created after Looper.prepare on this thread. The first
					// cycle sends what was queued before the handler existed.
					Looper.prepare();
					mSendHandler = new Handler() {
						@Override
						public void handleMessage(Message msg) {
							if (!isSending) {
								runSendCycle();
							}
						}
					};
					runSendCycle();
					Looper.loop();
				}

				private void runSendCycle() {
					Defs.vlog("runSendCycle");
					if (tcpDataQueue == null || tcpDataQueue.size() == 0) {
						isSending = false;
						return;
					} else {
						isSending = true;
					}
					// When packetIsDelay reports a positive delay, the thread sleeps that many
					// milliseconds and goes on to the next packet. Only packets with no delay
					// reach didSendTcpData.
					while (tcpDataQueue.size() > 0) {
						byte[] data = tcpDataQueue.poll();
						if (data != null && data.length != 0) {
							int delay = MyApp.packagemanager().packetIsDelay(data);
							Defs.vlog("delay:" + delay);
							if (delay > 0) {
								try {
									Thread.sleep(delay);
								} catch (InterruptedException e) {
									e.printStackTrace();
								}
							} else {
								didSendTcpData(data);
							}
						}
					}
					isSending = false;
				}
			};
			sendingThread = new Thread(sendingRunnable);
			sendingThread.start();
		} else if (mSendHandler != null) {
			// before the handler exists, the thread's first cycle sends the queued data
			mSendHandler.sendEmptyMessage(0);
		}
	}

	public static Queue<byte[]> tcpDataQueue() {
		if (tcpDataQueue == null) {
			tcpDataQueue = new ConcurrentLinkedQueue<byte[]>();
		}
		return tcpDataQueue;
	}

	/**
	 * The queue is filled here and polled on the sending thread, so it is a concurrent one.
	 */
	public static void sendDataViaTcp(byte[] dataAsByte) {
		Defs.vlog("send data via tcp");
		if (tcpDataQueue == null) {
			tcpDataQueue = new ConcurrentLinkedQueue<byte[]>();
		}
		tcpDataQueue.add(dataAsByte);
		runSendingThread();
	}

	/**
	 * Sends on the caller's thread at once, without using the queue or the sending thread.
	 */
	public static void sendCheckDeviceData(byte[] dataAsByte) {
		didSendTcpData(dataAsByte);
	}

	private static DatagramPacket getPacketWithDataForMe(byte[] data) {
		InetAddress localhost;
		DatagramPacket dataForMePacket;
		try {
			localhost = InetAddress.getByName("127.0.0.1");
			dataForMePacket = new DatagramPacket(data, data.length, localhost, MyApp.settingmanager().getProfileSelectedPort());
		} catch (Exception e) {
			Defs.vlog("datameexception");
			return null;
		}
		return dataForMePacket;
	}

	private static void didSendTcpData(byte[] bytes) {
		if (!HomeSettingManager.currentHomeHasDevice()) {
			return;
		}
		// The local state manager is given a loopback copy of the data before the data goes out
		// over TCP.
		MyApp.ctrlstatemanager().setControlState(getPacketWithDataForMe(bytes));
		MessageBuilder messageBuilder = new MessageBuilder();
		messageBuilder.setUser_id(PreferenceManager.getUserInf(context).getCust_id());
		messageBuilder.setContent(bytes);
		// Long.valueOf throws NumberFormatException if the current device id is not a decimal
		// number.
		messageBuilder.setChat_id(Long.valueOf(HomeSettingManager.getCurrentDeviceId()));
		TCPSenderTao.send(messageBuilder.buildBuffer());
	}

	public static void sendJson(byte[] bytes) {
		String hex = "";
		for (int i = 0; i < bytes.length; i++) {
			hex += String.format("%02x", bytes[i]);
			if (i>0&&i%4==0) {
				hex +=" ";
			}
		}
		MessageBuilder messageBuilder = new MessageBuilder();
		messageBuilder.setUser_id(PreferenceManager.getUserInf(context).getCust_id());
		messageBuilder.setJson();
		messageBuilder.setContent(bytes);
		messageBuilder.setChat_id(Long.valueOf(HomeSettingManager.getCurrentDeviceId()));
		TCPSenderTao.send(messageBuilder.buildBuffer());
	}

	public static void setContext(Context theContext) {
		context = theContext;
	}

	/**
	 * Example: login on, device connected and TCP preferred gives TCP, and with TCP not preferred
	 * it gives UDP. Login on without a TCP connection gives UDP, and login off with a connection
	 * gives TCP. Neither gives DISCONNECT.
	 */
	public static int getDeviceConnectNew() {
		if ((MyApp.authmanager().getLoginOnoff() && isCurrentDeviceTcpConnectedNew())) {
			if (MessageSender.isTcpPreferedByUsr()) {
				return TCP;
			} else {
				return UDP;
			}
		} else if (MyApp.authmanager().getLoginOnoff()) {
			return UDP;
		} else if (isCurrentDeviceTcpConnectedNew()) {
			return TCP;
		} else {
			return DISCONNECT;
		}
	}
}
