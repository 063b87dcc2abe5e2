/*
 * Keeps one static TCP connection to a relay server: it logs in, sends heartbeats, and turns
 * framed replies into connection-state updates, acknowledgements and forced logouts.
 * loginToTCPServer opens the socket, starts a ReceiveThread, sends a login packet and restarts the
 * retry timer through startCheck. ReceiveThread reads frames that begin with byte 2 and a
 * little-endian length, checks them with checkReturnData, fires any listener keyed by the sequence
 * field, and posts a copy to receiveHandler keyed by the type byte at offset 5. The socket,
 * receive thread, heartbeat timer and connected flag are shared static state, and
 * close_Socket_ReceivingThread_Heartbeat resets all of them together.
 */
package ac.common.network.TCP;

import ac.activity.LoginActivity;
import ac.common.HomeSettingManager;
import ac.common.PreferenceManager;
import ac.common.network.DataProvider;
import ac.util.NetworkConnectionStatusUtil;
import ac.util.PushDataManager;
import ac.util.TCPUtil;

import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.d3a.defs.Defs;
import com.sytezo.MyApp;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.Objects;
import java.util.Timer;
import java.util.TimerTask;

public class TCPSenderTao {

    /**
     * ReceiveThread calls success with the checked frame whose short at offset 3 matches the
     * listener's key in listenersNew.
     */
    interface TCPSendListener{
        public void success(ByteBuffer bb);
        public void fail(ByteBuffer bb);
    }

	/**
	 * In milliseconds; checkHeartbeat marks the host disconnected once this much time has passed
	 * since the last login success or heartbeat reply.
	 */
	private static long maxToleranceNoHeartbeat = 1000 * 60;//一分钟
	/**
	 * Starts at 0, so the first checkHeartbeat before any reply always marks the host
	 * disconnected.
	 */
	private static long lastReceiveHeartbeatTime = 0;
	private static Socket socket;
    public static final String IP = "203.0.113.10";
	private static final int PORT = 7000;
	private static final String TAG = "TCPSender";
    private static final int LOGIN_RETURN = 2;
	private static final int MSG_RETURN = 4;
	private static final int MSG_RECEIVE = 5;
	private static final int HEARTBEAT = 6;
	private static final int OFF_LINE = 7;
	private static final int PUSH = 9;
	private static Timer heartBeatTimer;
    private static Timer keepRetryLoginTimer;
	private static Thread receiveThread;
	/**
	 * Dispatches on the frame type byte; types without a case, such as PUSH, are dropped but still
	 * reported as handled.
	 */
	private static Handler receiveHandler = new Handler(new Handler.Callback() {
		@Override
		public boolean handleMessage(Message msg) {
			switch (msg.what) {
			case LOGIN_RETURN:
				handlerLogin((byte[]) msg.obj);
				break;
			case MSG_RETURN:
				handleMsgReturn((byte[]) msg.obj);
				break;
			case MSG_RECEIVE:
				handleMessageReceived((byte[]) msg.obj);
				break;
			case HEARTBEAT:
				handleHeartbeat();
				break;
			case OFF_LINE:
				handleOffLine((byte[]) msg.obj);
				break;
			}
			return true;
		}
	});

    /**
     * Keyed by the 16-bit sequence at offset 3; an entry is removed right after its success call,
     * so each listener fires at most once.
     */
    private static Map<Short, TCPSendListener> listenersNew = new HashMap<Short, TCPSendListener>();

	/**
	 * 登录成功并获取到考虑到异常退出时的 userauth 值
	 */
	public static boolean isLoginedToServer(){
		// Reads preferences through the stored context, so setActivityNew must have been called
		// first.
		long custId = PreferenceManager.getCustID(activity);
		String userauth = PreferenceManager.getUserAuthNew(activity);
		return custId >= 0 && userauth != null && userauth.length() > 0;
	}

    private static Context activity;
    public static void setActivityNew(Context context){
        activity = context;
    }
    private static Fragment fragment;
    public static void setFragmentNew(Fragment fm){
        fragment = fm;
    }

	/**
	 * Login reply status is a little-endian short at offset 15; 200 means success, and anything
	 * else logs the user out.
	 */
	private static void handlerLogin(byte[] data) {
		ByteBuffer bb = ByteBuffer.wrap(data);
	    bb.order(ByteOrder.LITTLE_ENDIAN);
	    bb.position(15);
	    short status = bb.getShort();
	    if (status == 200) {
			lastReceiveHeartbeatTime = System.currentTimeMillis();
			MessageSender.setTcpHostConnected(true);
			new Thread(new Runnable() {
				@Override
				public void run() {
					if (HomeSettingManager.getCurrentDeviceId() != null) {
						MyApp.packagemanager().checkDeiveConnectedBySendReadingData();
					}
				}
			}).start();


			// Created only once per connection; every 10 s after a 10 s delay it sends a heartbeat
			// carrying the customer id, until the close method cancels it.
			if (heartBeatTimer == null) {
				heartBeatTimer = new Timer();
				heartBeatTimer.schedule(
						new TimerTask() {
							@Override
							public void run() {
								HeartbeatPackageBuilder hbb = new HeartbeatPackageBuilder();
								hbb.setFrom_cust_id(PreferenceManager.getCustID(activity));
								ByteBuffer bb = hbb.buildBuffer();
								send(bb);
							}
						}, 10000, 10000);
			}
		}else{
	    	loginFailAndPullLoginPage();
		}
	}

	/**
	 * A heartbeat sent here makes the server reply, and handleHeartbeat then refreshes the device
	 * check; resetting the UDP login state to NO lets the next loginToUDP tick log in again.
	 */
	public static void refreshDeviceConnectStatus(){
        if(MessageSender.isTCPHostConnectedNew()) {
            //send a pk
            HeartbeatPackageBuilder hbb = new HeartbeatPackageBuilder();
            hbb.setFrom_cust_id(PreferenceManager.getCustID(activity));
            ByteBuffer bb = hbb.buildBuffer();
            send(bb);
        }

		MyApp.udpmanager().clearAllWaitingPackets();

		MyApp.authmanager().setLoginState(Defs.LoginState.NO);
	}

	/**
	 * Tears the connection down and clears stored credentials before opening the login screen, so
	 * isLoginedToServer stays false and the retry timer stops reconnecting.
	 */
	private static void loginFailAndPullLoginPage(){
		close_Socket_ReceivingThread_Heartbeat();
		PreferenceManager.clearAllExpceptPhoneSoundAndFirstUseFlag(activity);
		//pull out the Login Page
		if( !(activity instanceof LoginActivity) ){
            DataProvider.unbindDeviceToNewServer(activity);
			Intent i = new Intent(activity, LoginActivity.class);
			i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
			i.putExtra("isOffLine", true);
			activity.startActivity(i);
		}
	}

	/**
	 * Any heartbeat reply restarts the one-minute tolerance window checked by checkHeartbeat.
	 */
	private static void handleHeartbeat() {
		lastReceiveHeartbeatTime = System.currentTimeMillis();
		MessageSender.setTcpHostConnected(true);
		new Thread(new Runnable() {
			@Override
			public void run() {
				if (HomeSettingManager.getCurrentDeviceId() != null) {
					MyApp.packagemanager().checkDeiveConnectedBySendReadingData();
				}
			}
		}).start();
	}
	private static void handleOffLine(byte[] data) {
		ByteBuffer bb = ByteBuffer.wrap(data);
	    bb.order(ByteOrder.LITTLE_ENDIAN);
	    bb.position(15);
	    short status = bb.getShort();
	    // Only status 700 forces a logout; other offline statuses are ignored.
	    if(status == 700){
	    	loginFailAndPullLoginPage();
	    }
	}

	//return device is online state
	private static void handleMsgReturn(byte[] data) {
		ByteBuffer bb = ByteBuffer.wrap(data);
	    bb.order(ByteOrder.LITTLE_ENDIAN);
	    // For this reply type the device-online status sits at offset 32 rather than 15.
	    bb.position(32);
	    short status = bb.getShort();
	    if (status == 200) {
			MessageSender.setTcpDeviceConnect(true);
	    }else{
			MessageSender.setTcpDeviceConnect(false);
	    }
	}

	/**
	 * Layout: sequence at 3, sender id at 7, message id at 31, body length at 39, a bin/json flag
	 * at 41, and the body from 42; a 10-byte body therefore needs at least 52 bytes.
	 */
	private static void handleMessageReceived(byte[] data) {
		System.out.println("receive data from server");
		if (data == null || data.length < 42) {
			Log.e(TAG, "message too short");
			return;
		}
		ByteBuffer bb = ByteBuffer.wrap(data);
	    bb.order(ByteOrder.LITTLE_ENDIAN);

	    bb.position(3);
	    short msg_no_ack = bb.getShort();

	    bb.position(31);
	    long msgid = bb.getLong(); 	//long type 8 bytes

	    bb.position(39);
	    short msgIn_bodyLen = bb.getShort();

	    byte bin_json = bb.get();
	    // Masking reads the length as unsigned, so 0xFFFF becomes 65535 rather than -1, and the
	    // bounds check below rejects it.
	    int bodyLen = msgIn_bodyLen & 0xffff;
	    if (42 + bodyLen > data.length) {
	    	Log.e(TAG, "message body length exceeds packet size");
	    	return;
	    }
	    byte msgIn_body[] = Arrays.copyOfRange(bb.array(), 42, bodyLen + 42);

	    if(bin_json == 1){
			System.out.println("bin");
	    	bb.position(7);
	    	Long send_from_user_id = bb.getLong();
			// Binary payloads are passed on only when the sender id, as a decimal string, equals
			// the current device id.
			if(Objects.equals(HomeSettingManager.getCurrentDeviceId(), send_from_user_id.toString()))
				MyApp.udpmanager().analyzePacket(msgIn_body);	//data reach application layer
	    }else if(bin_json == 0){
			System.out.println("json");
			PushDataManager.add(msgIn_body);
		}else{
	    	Log.e(TAG, "unknow type(json or bin)");
	    }
	    // An ACK is sent for every message that passed the length checks, whatever its type and
	    // whether it was used.
	    ACKBuilder ab = new ACKBuilder();
	    ab.setUser_id(PreferenceManager.getCustID(activity));
	    ab.setMsg_id(msgid);
	    ab.setMsg_no_ack(msg_no_ack);
	    ByteBuffer outputBuffer = ab.buildBuffer();
	    send(outputBuffer);
	}

	static class ReceiveThread extends Thread{
		public void run() {

			// The 3-byte header is start byte plus length; the data buffer grows when a frame is
			// larger and is reused otherwise.
			byte len[] = new byte[3];
			byte data[] = new byte[2048];
			try {
				if (socket != null) {
					if (!socket.isClosed()) {
						InputStream is = socket.getInputStream();
						while (true) {
							if(Thread.currentThread().isInterrupted()){
								break;
							}
							if(socket == null || !socket.isConnected() ){
								break;
							}
							int fetchedLenth = 0;
							while (fetchedLenth < 3) {
								int lenth = is.read(len, fetchedLenth,
										3 - fetchedLenth);
								// End of stream or a zero-byte read counts as a lost connection:
								// the thread closes everything and tries to log in again.
								if (lenth <= 0) {
									close_Socket_ReceivingThread_Heartbeat();
									TCPSenderTao.loginToTCPServer();
									Thread.currentThread().interrupt();
									return;
								} else {
									fetchedLenth += lenth;
								}
							}
							// A frame that does not start with 2 desynchronises the stream, so the
							// connection is dropped and rebuilt.
							if (len[0] != 2) {
								close_Socket_ReceivingThread_Heartbeat();
								TCPSenderTao.loginToTCPServer();
								Thread.currentThread().interrupt();
								return;
							}
							// Little-endian length, e.g. bytes 0x10, 0x01 give 16 + 256 = 272; 3
							// more bytes follow it (2 check bytes and the end byte).
							int length = (len[1] & 0xff) + (len[2] & 0xff) * 256;
							if (3 + length > data.length) {
								data = new byte[3 + length];
							}
							fetchedLenth = 0;
							while (fetchedLenth < 3 + length) {
								int lenth = is.read(data, fetchedLenth,
										3 + length - fetchedLenth);
								if (lenth == -1 || lenth == 0) {
									close_Socket_ReceivingThread_Heartbeat();
									TCPSenderTao.loginToTCPServer();
									Thread.currentThread().interrupt();
									return;
								}
								fetchedLenth += lenth;
							}
							int datalen = length + 6;
							if (datalen < 0) {
								continue;
							}
							// Header and remainder are joined into one buffer so the checks and
							// handlers see the whole frame from offset 0.
							ByteBuffer returnbb = ByteBuffer.allocate(datalen);
							returnbb.order(ByteOrder.LITTLE_ENDIAN);
							returnbb.put(len);
							returnbb.put(data, 0, 3 + length);
							returnbb.flip();

							//data check
							if (checkReturnData(returnbb)) {

						    	returnbb.position(3);
							    short msg_no_ack = returnbb.getShort();
							    if( listenersNew.get(msg_no_ack) != null){
							    	(listenersNew.get(msg_no_ack)).success(returnbb);
							    	listenersNew.remove(msg_no_ack);
							    }

							    returnbb.position(5);
							    byte type = returnbb.get();
							    Message msgObj = new Message();
							    msgObj.what = type;
							    // The handler gets its own copy of the frame bytes.
							    msgObj.obj = Arrays.copyOfRange(returnbb.array(), 0,
										datalen);

							    receiveHandler.sendMessage(msgObj);
			        		}
						}
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
				close_Socket_ReceivingThread_Heartbeat();
			}
		}
	}

	/**
	 * Each call replaces the timer, which runs once a second after a 5 s delay; since each login
	 * attempt calls this, retries come about every five seconds while not connected.
	 */
	public static void startCheck(){
		if(keepRetryLoginTimer == null){
			keepRetryLoginTimer = new Timer();
			keepRetryLoginTimer.schedule(new TimerTask(){
				@Override
				public void run() {

					// After too long in the background the connection is closed instead of
					// retried.
					if(MyApp.tooLongInBackground()){
						close_Socket_ReceivingThread_Heartbeat();
					}else{
						checkHeartbeat();
						loginToTCPServer();
						loginToUDP();
					}

				}
			}, 5000, 1000);
	    }else{
	    	keepRetryLoginTimer.cancel();
	    	keepRetryLoginTimer = null;
	    	startCheck();
	    }
	}

	private static void checkHeartbeat(){
		// E.g. with the last heartbeat at t, a tick at t + 60001 ms marks the host disconnected,
		// and loginToTCPServer on the same tick starts a new login.
		if( System.currentTimeMillis() - lastReceiveHeartbeatTime > maxToleranceNoHeartbeat){
			MessageSender.setTcpHostConnected(false);
		}
	}

	/**
	 * this method should decide by connections : tcp and udp connected and BIN content
	 */
	public static void loginToUDP(){
		// UDP is needed when the current device is not reachable over TCP or the user does not
		// prefer TCP.
		boolean needUdp = !MessageSender.isCurrentDeviceTcpConnectedNew() || !MessageSender.isTcpPreferedByUsr();
		if( isLoginedToServer()
			&& MyApp.authmanager().getLoginState() == Defs.LoginState.NO
			&& needUdp){
			Defs.vlog("try to login to udp host");
			new Thread(new Runnable() {
				@Override
				public void run() {
					MyApp.authmanager().newLogin();
				}
			}).start();
		}

    }


	public static void loginToTCPServer() {

		try {
			//should tell tcpConnected to false if reachable is false
			if( !NetworkConnectionStatusUtil.isHostReachable() ){
				Defs.vlog("host is not reachable");
				close_Socket_ReceivingThread_Heartbeat();
			}


			//dont have 'user auth new' means not login yet.
			if( !isLoginedToServer() ){
				return;
			}

			// The connected flag is set only by a successful login reply or a heartbeat reply.
			if( MessageSender.isTCPHostConnectedNew() ){
				return;
			}

			Defs.vlog("try to login to tcp server");
            // Host and port can be overridden with the d3a.relay.host and d3a.relay.port system
            // properties; connect blocks the calling thread.
            if (socket == null) {
                socket = new Socket();
				if(socket != null){
					socket.setKeepAlive(true);
					socket.connect(
							new InetSocketAddress(System.getProperty("d3a.relay.host", IP), Integer.getInteger("d3a.relay.port", PORT)));
				}

            }
            if (receiveThread == null) {
                receiveThread = new ReceiveThread();
                receiveThread.start();
            }

            // The reply to this packet is handled by handlerLogin, which starts the heartbeat
            // timer.
            LoginPackageBuilder lbb = new LoginPackageBuilder();
			long custId = PreferenceManager.getCustID(activity);
			String authNew = PreferenceManager.getUserAuthNew(activity);
            lbb.setFrom_cust_id(custId);
            lbb.setAuthString(authNew);
            ByteBuffer outputBuffer = lbb.buildBuffer();
            send(outputBuffer);

			startCheck();

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Only the thread creation is synchronized; each write runs on its own thread, so packets sent
	 * close together may go out in any order.
	 */
	public static synchronized void send(final ByteBuffer outputBuffer) {
		new Thread(new Runnable() {
			@Override
			public void run() {

				try {
					// Copies limit() bytes from the current position, so the buffer must be at
					// position zero.
					byte b[] = new byte[outputBuffer.limit()];
					outputBuffer.get(b);

					// Reads the field once, since the close method can null it from another
					// thread; while not connected the packet is dropped.
					Socket s = socket;
					if(s != null && s.isConnected()){
						OutputStream os = s.getOutputStream();
						os.write(b);
					}

				} catch (IOException e) {
					e.printStackTrace();
				}
			}

		}).start();
	}
	

	public static void close_Socket_ReceivingThread_Heartbeat() {
		System.out.println("TCPSender.close");
		try {
			if (socket != null) {
				if( !socket.isClosed()){
					socket.close();
				}
				socket = null;
			}
	        if (receiveThread != null) {
	            receiveThread.interrupt();
				receiveThread = null;
	        }
			if (heartBeatTimer != null) {
				heartBeatTimer.cancel();
				heartBeatTimer = null;
			}

			// Clearing the flag makes the next retry-timer tick attempt a new login.
			MessageSender.setTcpHostConnected(false);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	

	/**
	 * A valid frame is 2, a short length, the payload, two check bytes, then 3, for length + 6
	 * bytes in all; e.g. length 20 gives limit 26, check bytes at 23–24 and the end byte at 25.
	 */
	private static boolean checkReturnData(ByteBuffer bb) {
		if (bb == null) {
			System.out.println("check failed because bb is null");
			return false;
		}
		if (bb.limit() == 0) {
			System.out.println("check failed because bb.limit() is 0");
			return false;
		}
		if (bb.get() != 2) {
			System.out.println("check failed because bb head is error");
			return false;
		}
		// Read as a signed short, so lengths of 32768 or more come out negative and fail the size
		// check.
		short len = bb.getShort();
		int bodySize = bb.limit();
		if (len + 6 != bodySize) {
			System.out.println("check failed because bb length is error len:"
					+ len + " length:" + bodySize);
			return false;
		}
		if (bb.get(bodySize - 1) != 3) {
			System.out.println("check failed because bb end is error");
			return false;
		}
		byte b[] = new byte[] { bb.get(bodySize - 3), bb.get(bodySize - 2) };
		byte checkData[] = TCPUtil.getMsgCheckCode(bb, TCPUtil.CHECK_BEGIN, bb.limit() - TCPUtil.CHECK_END_OFFSET);
		if (!Arrays.equals(b, checkData)) {
			System.out.println("check failed because bb check code is error");
		}
		return Arrays.equals(b, checkData);
	}
}
