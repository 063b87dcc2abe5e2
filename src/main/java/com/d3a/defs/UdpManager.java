/*
 * Runs a UDP link to a device. load opens the socket, starts a sender thread with its own Looper
 * and Handler, and then starts a receiver thread that parses replies. Outgoing packets wait in
 * four synchronized queues, and the sender handles one at a time, repeating it every two seconds
 * until a reply carries its sequence number or the retry limit forces a new login. The receiver
 * checks each frame, stores control values and hands auth codes to the listener. It reaches the
 * sender only through Handler messages whose obj is either a command ID or a sequence number. When
 * MessageSender reports TCP, data and delay packets skip the queues.
 */
package com.d3a.defs;

import ac.common.HomeSettingManager;
import ac.common.network.TCP.MessageSender;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

import com.sytezo.MyApp;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.CountDownLatch;

public class UdpManager {

	/**
	 * Set by load and run on the sender thread created there.
	 */
	private Runnable sendRunnable;
	/**
	 * Created on the sender thread inside its Looper; load waits for it before starting the
	 * receiver, which posts to it.
	 */
	private Handler mSendHandler;
	/**
	 * Blocking receive loop on the shared socket; each datagram goes through analyzePacket.
	 */
	class receivedRunnable implements Runnable
	{
		@Override
		public void run() {
			while (true) 
			{
				try 
				{
					// 作为接收者与发送端绑定在同一个端口上
					byte[] message = new byte[128];
					// A datagram longer than 128 bytes is cut to the buffer size, so its checksum
					// and end byte would not sit where analyzePacket looks for them.
					DatagramPacket datagramPacket = new DatagramPacket(message, message.length);

					udpSocket.receive(datagramPacket);
					if (datagramPacket.getLength() == 0) {
						continue;
					}

					 analyzePacket(datagramPacket);
				} 
				catch (Exception e1) 
				{
					// Any failure is logged and the loop keeps receiving.
					Defs.vlog("listening exception");
				}
			}			
		}//run
		
		/**
		 * Reads the frame like this: byte 0 is 0x68, byte 1 holds the command flag in bit 7 and
		 * the sequence number in bits 0-6, byte 2 packs year and month nibbles, byte 3 is day,
		 * byte 4 control ID, byte 5 value type, byte 6 parameter, and the payload starts at byte
		 * 7, followed by the checksum and a final 0x16. A frame that fails any check is dropped
		 * without notice.
		 */
		public synchronized void analyzePacket(DatagramPacket datagramPacket)
		{
			logPacket(datagramPacket, false);
			byte[] b =  datagramPacket.getData();

			byte[] receivedAuthcodeBytes = new byte[8];
			byte[] errorMsgBytes = new byte[4];
			Defs.ReceivePacketType receivedType = Defs.ReceivePacketType.Unknown;
			
			boolean sentFromServer = false;
			boolean denyByServer = false;
			
			int offset = 0;
			int value = 0;
			float fFloatValue = 0.0f;
			int bValue = 0;
			
			int length = datagramPacket.getLength();
			// Shorter frames are rejected before any fixed index is read.
			if (length < 9) {
				return;
			}
			if ((b[0] & 0xff) != 0x68) {
				return;
			}
			if ((b[length - 1] & 0xff) != 0x16) {
				return;
			}
			
			// checksum: sum of all bytes before the checksum byte, modulo 256
			int logicalCheckSum = 0;
			int i = 0;
			// Sums bytes 0 through length-3 and leaves i at length-2, the checksum position. For a
			// 9-byte frame, bytes 0..6 are summed and compared with byte 7. The byte cast makes
			// only the low eight bits count.
			for (i = 0; i < length - 2; i++) {
				logicalCheckSum += b[i];
				if (logicalCheckSum >= 256) {
					logicalCheckSum -= 256;
				}
			}
			if ((byte) logicalCheckSum != b[i]) {
				return;
			}

			int receivedCmdFlag = b[0 + 1] & 0x80;
			if (receivedCmdFlag != 0) {
				receivedCmdFlag = 1;
			} else {
				receivedCmdFlag = 0;
			}
			offset++;
			int sequenceNumber = b[0 + offset] & 0x7f;

			if (sequenceNumber < 0 || sequenceNumber > 127) {
				return;
			}

			offset++;
			// The high nibble becomes year and the low nibble month; for example, 0x3A gives 3 and
			// 10.
			int temp = b[0 + offset] & 0xff;
			int year = (temp >> 4) & 0x0F;
			int month = temp & 0x0F;

			offset++;
			int day = b[offset + 0] & 0xff;

			// This string is the key under which the received values are stored.
			String currentState = String.format("%d/%d/%d", year, month, day & 0xff);

			offset++;
			int ctrlID = b[offset + 0] & 0xff;

			offset++;
			int valueType = b[offset + 0] & 0xff;
			// Maps wire codes 0x00, 0x01 and 0x04 to 0 (int), 1 (string) and 2 (auth code); any
			// other code ends parsing.
			if (valueType == 0x00) {
				valueType = 0;
			} else if (valueType == 0x01) {
				valueType = 1;
			} else if (valueType == 0x04) {
				valueType = 2;
			} else {
				return;
			}
			
			offset++;
			int parameter = b[offset + 0] & 0xff;
			
			
			// AC, DC parameter 的范围修正
			if (parameter != 0 && parameter != 1 && parameter != 2 && parameter != 0x03 && parameter != 0x40 && parameter != 0x80)
			{
				return;
			}
			
						
			if (valueType == 0) //int
			{
				// Int values are accepted only with parameter 0x40 or 0x80.
				if (parameter != 0x40 && parameter != 0x80)
				{
					return;
				}

				offset++;
				value = b[offset + 0] & 0xff;

				if (ctrlID == 0x00) // lower 4 bits only
				{
					value = value & 0x0f;
					receivedType = Defs.ReceivePacketType.Int;
				} 
				else if (ctrlID == 0x01) // whole byte
				{
					receivedType = Defs.ReceivePacketType.Int;
				}
				else if (ctrlID == 0x02) // two bytes: float value
				{
					// Also reads byte 8. Example: 0x0C64 (3172) gives sign 0, exponent 1 and
					// mantissa 1124, so the result is 1124 * 0.01 * 2 = 22.48. The raw 16-bit word
					// is kept in bValue.
					value = value * 256 + (b[offset + 1] & 0xff);
					boolean isNegative = (((value >> 15) & 1) == 1);
					int exponent = ((value >> 11) & 0x0F);
					int mantissa = (value & 0x07FF);
					if (isNegative) { // two's complement over 12 bits, the sign bit included
						mantissa = 2048 - mantissa;
					}
					
					// pow(-1, ...) turns the sign flag into a factor of -1 or 1.
					float realValue = (float)(Math.pow(-1, isNegative ? 1 : 0) * mantissa * 0.01f * Math.pow(2.0f, exponent));
					fFloatValue = realValue;
					bValue = value;
					receivedType = Defs.ReceivePacketType.FloatAndByte;
				}
				else
				{
					return;					
				}		
				
			} 
			else if (valueType == 1) // string
			{ 
				// String frames with the command flag set are ignored.
				if (receivedCmdFlag == 1) {
					return;
				}

				// Parameters 0x00 and 0x01 acknowledge a sent packet. 0x02 is a denial that leads
				// to a relogin, and with control ID 0x04 it carries a four-byte error text
				// starting at byte 7.
				if (parameter == 0x00 || parameter == 0x01)
				{	
					sentFromServer = true;
				} 
				else if (parameter == 0x02)
				{
					if (ctrlID == 0x04) {
						System.arraycopy(b, 7, errorMsgBytes, 0, errorMsgBytes.length);
						receivedType = Defs.ReceivePacketType.Error;
					}

					denyByServer = true;
				}
				else {
					return;
				}
			}
			else // auth code
			{
				if (parameter != 0x03 || ctrlID != 0x08) {
					return;
				}

				// The eight auth bytes start right after the header, at byte 7.
				System.arraycopy(b, 0x07, receivedAuthcodeBytes, 0,
						receivedAuthcodeBytes.length);
				receivedType = Defs.ReceivePacketType.AuthCode;

				sentFromServer = true;
			}

			if (receivedType == Defs.ReceivePacketType.Int) {
				MyApp.ctrlstatemanager().setControlState((float) value, currentState);
			}
			else if (receivedType == Defs.ReceivePacketType.FloatAndByte) {
				MyApp.ctrlstatemanager().setControlState(fFloatValue, currentState);
				// 再设置msg
				MyApp.ctrlstatemanager().setControlState((float) bValue, "msgwarning" + currentState);
			}
			else if (receivedType == Defs.ReceivePacketType.AuthCode)
			{
				MyApp.authmanager().setAuthBytesUsedByResultFromServer(receivedAuthcodeBytes);			
				
				String plainAuthcode = MyApp.authmanager().getPlainAuthcode();
				String encodedAuthcode = MyApp.authmanager().getEncodedAuthcode();
				
				// For frames passed in through analyzePacket(byte[]), the packet has no address,
				// so this is null.
				InetAddress ina = datagramPacket.getAddress();

				if (listener!=null){
					listener.add(plainAuthcode,ina,encodedAuthcode);
				}	
			}
			else if (receivedType == Defs.ReceivePacketType.Error) {

				Defs.vlog("Denied by server or Error"); 

				// Each of the four bytes is printed as one character.
				String errorMsg = String.format("%c%c%c%c", errorMsgBytes[0], errorMsgBytes[1], errorMsgBytes[2], errorMsgBytes[3]);
				MyApp.uithread().setErrorCode(errorMsg);
			}

			// Sends the sequence number to the sender thread, which treats it as an
			// acknowledgement.
			if (sentFromServer) {
				Defs.vlog("Confirmed by server"); 

				Message msg = new Message();
				msg.obj = sequenceNumber;
				mSendHandler.sendMessage(msg);
			}

			// Ends in relogin on the sender thread.
			if (denyByServer) {
				Defs.vlog("Denied by server");

				Message msg = new Message();
				msg.obj = Defs.THREAD_MSG_ID_ERROR_RESPOND;
				mSendHandler.sendMessage(msg);
			}
		}//analyzePacket
		
		// Just for debug, consider that datagramPacket is valid in this method.
		public void logPacket(DatagramPacket datagramPacket, boolean send) {
			byte[] bytes = datagramPacket.getData();
			String packetString = "";
			for (int j = 0; j < datagramPacket.getLength(); j++) {
				packetString += String.format("%02X ", bytes[j]);
			}
			String logHeading;
			if (send) {
				logHeading = "Send";
			} else {
				logHeading = "Received";
			}
			Defs.vlog(logHeading + ": " + packetString + "(" + datagramPacket.getAddress() + ": " + datagramPacket.getPort() + ")");
		}
	}//class receivedRunnable
	
	/**
	 * Created at the end of load, so the byte[] overload of analyzePacket needs load to have run
	 * first.
	 */
	private receivedRunnable receiveRunnable;
	
	/**
	 * Wraps raw bytes in a packet without an address so they pass the same checks and dispatch as
	 * received datagrams.
	 */
	public void analyzePacket(byte[] message)
	{
		DatagramPacket temp = new DatagramPacket(message, message.length);
		receiveRunnable.analyzePacket(temp);
	}
	
	public interface SearchListener
	{
	    void add(String id,InetAddress address,String data);
	}
	
	private SearchListener listener;

	public void setListener(SearchListener listener) {
		this.listener = listener;
	}
	
	/**
	 * Pending packets by kind; runCycle takes from them in this field order. They stay null until
	 * load succeeds, so the add methods need load first.
	 */
	private List authList;
	private List loginList;
	private List dataList;
	private List heartbeatList;
	
	/**
	 * Bound by load to Defs.UDP_SELF_PORT and shared by both threads.
	 */
	DatagramSocket udpSocket = null;
	
	private Activity context;

	public void setContext(Activity context) {
		this.context = context;
	}
	
	private Timer timer;
	private Timer delayTimer;
	
	/**
	 * Drops queued packets only; the packet now being resent stays in the sender's state.
	 */
	public void clearAllWaitingPackets()
	{
		authList.clear();
		loginList.clear();
		dataList.clear();
		heartbeatList.clear();
	}
	
	/**
	 * The sender ignores this while a cycle is running; the cycle picks up queued packets itself
	 * when it moves on.
	 */
	public void sendMessageToSendingThread()
	{
		Message msg = new Message();
		msg.obj = Defs.THREAD_MSG_ID_SEND_PACKET;
		mSendHandler.sendMessage(msg);		
	}
	
	public void addAuthPacket(byte[] message)
	{
		authList.add(getPacketWithData(message));
		sendMessageToSendingThread();
	}
	
	/**
	 * Without a device in the current home, login and heartbeat packets are discarded.
	 */
	public void addLoginPacket(byte[] message)
	{
		if (HomeSettingManager.currentHomeHasDevice() == false)
		{
			return;
		}
		loginList.add(getPacketWithData(message));
		sendMessageToSendingThread();
	}
	
	public void addHeartbeatPacket(byte[] message)
	{
		if (HomeSettingManager.currentHomeHasDevice() == false)
		{
			return;
		}
		heartbeatList.add(getPacketWithData(message));
		sendMessageToSendingThread();
	}
	
	public void addDataPacket(byte[] message)
	{
		send(message);
	}
	
	/**
	 * TCP sends at once. Otherwise UDP queues the message only when the current home has a device;
	 * in any other case the message is dropped.
	 */
	private void send(byte[] message)	{

		if (MessageSender.getDeviceConnectNew() == MessageSender.TCP) {
			MessageSender.sendDataViaTcp(message);
		}else if (HomeSettingManager.currentHomeHasDevice())	{
			DatagramPacket dp = getPacketWithData(message);
			dataList.add(dp);
			sendMessageToSendingThread();
		}
		return;
	}
	
	public void addDelay(int time)
	{
		if (time > 0)
		{
			time &= 0xFFFF;
			
			if (MessageSender.getDeviceConnectNew() == MessageSender.TCP) {
				byte[] bytes = MyApp.packagemanager().assembleDelayPacket(time);
				MessageSender.sendDataViaTcp(bytes);
			}else if (HomeSettingManager.currentHomeHasDevice())	{
				DatagramPacket dp = getDelayPacket(time);
				dataList.add(dp);
				sendMessageToSendingThread();
			}
		}
		return;
	}
	
	public void load()
	{
		try
		{
			// If binding fails, load returns before creating the queues or threads.
			udpSocket = new DatagramSocket(Defs.UDP_SELF_PORT);
		}
		catch(Exception e)
		{
			Defs.vlog("fail to init udp socke");
			e.printStackTrace();
			return;
		}
		
		authList = Collections.synchronizedList(new ArrayList());
		loginList = Collections.synchronizedList(new ArrayList());
		dataList = Collections.synchronizedList(new ArrayList());
		heartbeatList = Collections.synchronizedList(new ArrayList());
		
		// Lets load block until mSendHandler exists, so the receiver never posts to a null
		// handler.
		final CountDownLatch handlerReady = new CountDownLatch(1);
		sendRunnable = new Runnable()
		{
			// Cycle state, used by the synchronized methods below and by the handler on this
			// thread's Looper.
			boolean inSendingCycle;
			int resendCount;
			DatagramPacket sendingPacket;
			boolean isAuthPacket;

			@Override
			public void run() {
				inSendingCycle = false;
				Looper.prepare();
				mSendHandler = new Handler()
				{
					@Override
					public void handleMessage(Message msg) {
						// process incoming messages here
						int obj = ((Integer)msg.obj).intValue();
						// obj is one of two command IDs; any other value is an acknowledged
						// sequence number.
						if (obj == Defs.THREAD_MSG_ID_SEND_PACKET)
						{
							// A running cycle fetches the next packet itself, so this send request
							// is dropped.
							if (inSendingCycle)
							{
								return;
							}
							runCycle();
						}
						else if (obj == Defs.THREAD_MSG_ID_ERROR_RESPOND)
						{
							relogin();
						}
						else 
						{
							receiveResponse(obj);
						}	
					}
				};				
				handlerReady.countDown();
				Looper.loop();
			}
			
			// Resets the retry count, marks the session logged out, starts a login and then runs a
			// new cycle.
			public synchronized void relogin()
			{
				resendCount = 0;
				MyApp.authmanager().setLoginState(Defs.LoginState.NO);
				MyApp.authmanager().login();
				
				runCycle();
			}

			public synchronized void runCycle()
			{
				Defs.vlog("start a sending cycle now");
				
				inSendingCycle = true;
				sendingPacket = null;			
				isAuthPacket = false;

				// Priority order is auth, login, data, heartbeat; only the auth queue sets
				// isAuthPacket.
				if (authList.isEmpty() == false)
				{
					sendingPacket = (DatagramPacket)authList.get(0);
					isAuthPacket = true;
					authList.remove(0);
				}
				else if (loginList.isEmpty() == false)
				{
					sendingPacket = (DatagramPacket)loginList.get(0);
					loginList.remove(0);
				}
				else if (dataList.isEmpty() == false)
				{
					sendingPacket = (DatagramPacket)dataList.get(0);
					dataList.remove(0);
				}		
				else if (heartbeatList.isEmpty() == false)
				{
					sendingPacket = (DatagramPacket)heartbeatList.get(0);
					heartbeatList.remove(0);
				}
				// Heartbeats still queued are discarded every cycle, so only the one just taken
				// can go out.
				heartbeatList.clear();
								
				resendCount = 0;
				if (sendingPacket == null)				
				{
					// Nothing to send; clearing the flag lets the next send request start a cycle.
					inSendingCycle = false;
				}
				else			
				{
					int nPort = sendingPacket.getPort();					
					// A delay entry is never sent. Its address holds the wait in ms, and a timer
					// starts the next cycle after it while inSendingCycle stays true.
					if (nPort == Defs.UDP_DELAY_PORT)
					{
						String ia = sendingPacket.getAddress().toString();
						Defs.vlog("delay:" + ia);						
						int delay = 10;
					
						try
						{
							String[] sz = ia.substring(1).split("\\."); 
							delay = Integer.parseInt(sz[0])*255 + Integer.parseInt(sz[1]);
						}
						catch(Exception e)
						{
							e.printStackTrace();
						}
						
						Defs.vlog("delaydelay: " + delay);
						TimerTask resendTask = new TimerTask()
						{
							public void run()
							{
								runCycle();
							}
						};
						delayTimer = new Timer();
						delayTimer.schedule(resendTask, delay);
					}
					else
					{
						resend();
					}					
				}			

				Defs.vlog("finish a sending cycle just now");
			}
			
			// Each call counts one attempt and arms a new two-second timer. Once resendCount
			// passes Defs.UDP_RESEND_TIMES, a relogin replaces further sends.
			public synchronized void resend()
			{
				if (sendingPacket == null)
				{
					return;
				}

				if (resendCount > Defs.UDP_RESEND_TIMES)
				{
					relogin();
					return;
				}

				try
				{
					// A non-auth packet is sent only when authenticated, and nothing goes out
					// while the app is in the background, yet the attempt still counts.
					if (isAuthPacket || MyApp.authmanager().getAuthState())
					{
						if (MyApp.getAppActive()) {
							logPacket(sendingPacket, true);
							udpSocket.send(sendingPacket);
						} else
							Defs.vlog("In Background");
					}
					else
					{
						Defs.vlog("Unauthed");
					}
					resendCount++;

					// The sending packet of this cycle needs not adding back to list,
					// Because we still can track it by sendingPacket.
					final DatagramPacket resendPacket = sendingPacket;
					TimerTask resendTask = new TimerTask() {
						public void run() {
							resendIfCurrent(resendPacket);
						}
					};
					timer = new Timer();
					timer.schedule(resendTask, 2000);
				}
				catch(Exception e)
				{
					inSendingCycle = false;
					relogin();
					Defs.vlog("sending exception");
				}
			}
	
			// Runs on the timer thread; the identity check makes timers left from an earlier
			// packet do nothing.
			private synchronized void resendIfCurrent(DatagramPacket packet)
			{
				if (sendingPacket == packet)
				{
					resend();
				}
			}
	
			public synchronized void receiveResponse(int sequenceNumber)
			{
				if (sendingPacket == null)
				{
					return;
				}
				
				if (sendingPacket.getLength() > 2) 
				{ // Check if it's a regular packet which has sequence number set.
					// Matches the low seven bits of byte 1 of the outgoing packet against the
					// reply's number. On a match the pending resend timer is cancelled before the
					// next cycle starts.
					int bytes = sendingPacket.getData()[1] & 0x7f;
					if (sequenceNumber == bytes) 
					{
						timer.cancel();
						MyApp.observingservice().postNotification(String.format("Frm%d", sequenceNumber));
						runCycle();
					}
				}
			}
			
			public void logPacket(DatagramPacket sendingPacket, boolean send) {
				byte[] bytes = sendingPacket.getData();
				String packetString = "";
				for (int j = 0; j < sendingPacket.getLength(); j++) {
					packetString += String.format("%02X ", bytes[j]);
				}
				String logHeading;
				if (send) {
					logHeading = "Send";
				} else {
					logHeading = "Received";
				}
				Log.v("test", logHeading + ": " + packetString + "(" + sendingPacket.getAddress() + ": " + sendingPacket.getPort() + ")");
			}
		};
		
		Thread threadSend = new Thread(sendRunnable);
		threadSend.start();	
			
		try {
			handlerReady.await();
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
		}
			
		receiveRunnable = new receivedRunnable();
		Thread threadReceived = new Thread(receiveRunnable);
		threadReceived.start(); // Start a thread to listen	
	}//load
	
	private DatagramPacket getPacketWithData(byte[] byteArray)
	{
		// get IP and Port
		String ipAddress;
		InetAddress dataGramTargetIP;
		int port;

		try 
		{
			ipAddress = HomeSettingManager.getCurrentDeviceIp();
			dataGramTargetIP = InetAddress.getByName(ipAddress);
			if (MyApp.packagemanager().getBroadcast()) {
				dataGramTargetIP = InetAddress.getByName(System.getProperty("d3a.broadcast", "255.255.255.255"));
			}
			port = MyApp.settingmanager().getProfileSelectedPort();

			// build DataGramPacket
			DatagramPacket dgp = new DatagramPacket(byteArray, byteArray.length, dataGramTargetIP, port);
			return dgp;

		} 
		catch (Exception e)
		{
			Defs.vlog("dataexception");
			e.printStackTrace();
		}
		return null;
	}
	
	private DatagramPacket getPacketWithDataForMe(byte[] byteArray)
	{
		// get IP and Port
		String ipAddress;
		InetAddress dataGramTargetIP;
		int port;

		try 
		{
			ipAddress = "127.0.0.1";
			dataGramTargetIP = InetAddress.getByName(ipAddress);
			
			port = MyApp.settingmanager().getProfileSelectedPort();

			// build DataGramPacket
			DatagramPacket dgp = new DatagramPacket(byteArray, byteArray.length, dataGramTargetIP, port);
			return dgp;

		} 
		catch (Exception e)
		{
			Defs.vlog("datameexception");
		}
		return null;
	}
	
	private DatagramPacket getDelayPacket(int delay)
	{
		try 
		{
			// Encodes the delay in an address like "X.Y.0.1" with UDP port 8796; the sending routine waits X*255+Y milliseconds before it performs the next packet in the pending list
			Defs.vlog("delayrun0");
			InetAddress ia = InetAddress.getByName((delay/255) + "." + (delay%255) + ".0.1");
			Defs.vlog("delayrun1");
			// The eight-byte payload is never sent; runCycle reads only the port and address of
			// this packet.
			byte[] byteArray = new byte[8];
			Defs.vlog("delayrun2");
			DatagramPacket dgp = new DatagramPacket(byteArray, byteArray.length, ia, Defs.UDP_DELAY_PORT);
			Defs.vlog("delayrun3");
			return dgp;
		} 
		catch (Exception e) 
		{
			Defs.vlog("delayexception");
			e.printStackTrace();
		}
	return null;
	}
}
