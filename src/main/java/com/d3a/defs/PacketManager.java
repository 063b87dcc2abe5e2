/*
 * Builds the byte frames this client sends to a gateway and hands them to the app's UDP manager or
 * to MessageSender. Control, read, auth, login and heartbeat frames start with 0x68, carry a
 * rolling frame number with its high bit set and a two-byte group address or 0xFF 0xFF. They then
 * have a few command bytes, an 8-bit sum of the preceding bytes, and end with 0x16. Auth, login
 * and heartbeat frames register an observer under "Frm" plus the frame number; when notified, it
 * removes itself and posts to a Handler that calls the auth manager. load() must run first, on a
 * thread with a Looper, because it creates those observers and handlers.
 */
package com.d3a.defs;

import ac.common.HomeSettingManager;
import ac.common.network.TCP.MessageSender;

import android.os.Handler;
import android.os.Message;

import com.sytezo.MyApp;
import com.dd.plist.NSNumber;

import java.util.Observable;
import java.util.Observer;

public class PacketManager {

	/**
	 * Set by authBroadcast and cleared by auth or by the first getBroadcast call that sees it
	 * true.
	 */
	public boolean isBroadcast;
	/**
	 * Next frame number, kept in 0..127 by getFrameNum; frames carry it plus 0x80.
	 */
	private int frmNum; //传输帧编号

	//自动登录各步骤的回调handler
	private Handler loginhandler; // 最终自动登录成功的handler

	private Handler authHandler; // 登录验证的 handler

	private Handler heartHandler; // 心跳包的 handler

	private Observer loginObserver;

	private Observer authObserver;

	private Observer heartObserver;

	
	public void load() {
		frmNum = 0;

		// Each observer is one-shot: it unregisters itself before posting, so a later notification
		// on the same key, once frame numbers wrap, does not reach it again.
		loginObserver = new Observer() {
			@Override
			public void update(Observable observable, Object data) {
				observable.deleteObserver(this);
				loginhandler.sendEmptyMessage(0);
			}
		};

		authObserver = new Observer() {
			@Override
			public void update(Observable observable, Object data) {
				observable.deleteObserver(this);
				authHandler.sendEmptyMessage(0);
			}
		};

		heartObserver = new Observer() {
			@Override
			public void update(Observable observable, Object data) {
				observable.deleteObserver(this);
				heartHandler.sendEmptyMessage(0);
			}
		};

		// Handler() binds to the Looper of the thread running load(), so these callbacks run
		// there, not on the thread that notifies the observers.
		loginhandler = new Handler() {
			@Override
			public void handleMessage(Message mes) {
				MyApp.authmanager().setLoginState(Defs.LoginState.YES);
			}
		};

		authHandler = new Handler() {
			@Override
			public void handleMessage(Message mes) {
				MyApp.authmanager().dispatchAuthResultNofificationFromServer(); 
			}
		};

		heartHandler = new Handler() {
			@Override
			public void handleMessage(Message mes) {
				MyApp.authmanager().getHeartbeatResponseFromServer();
			}
		};

	}

	//===================
	// Public
	//===================

	//发送auth包
	public void auth() {
		isBroadcast = false;
		sendDataToGetAuthCode();
	}

	//读取广播标志并将其清除
	public boolean getBroadcast() {
		// Read-and-clear: a true value is returned once; later calls return false until
		// authBroadcast runs again.
		boolean ret = isBroadcast;
		if (isBroadcast) {
			isBroadcast = false;
		}
		return ret;
	}

	//发送广播auth包
	public void authBroadcast() {
		isBroadcast = true;
		sendDataToGetAuthCode();
	}

	//获取帧编号
	private int getFrameNum() {
		// Returns the current number and advances it, wrapping 127 back to 0, so "num + 0x80"
		// always fits one byte as 0x80..0xFF.
		int num = frmNum;
		frmNum++;
		if (frmNum >= 0x80) 
			frmNum = 0;
		return num;
	}

	//为payload加校验
	private byte getDataSumVerify(byte[] bytes) {
		// Adds every array byte as a signed value; signed and unsigned sums agree mod 256, and the
		// cast keeps the low eight bits. Example: 0x68, 0xFF, 0xFF give 104-1-1 = 102 = 0x66.
		// Callers call this before filling the checksum and footer slots, which are still zero and
		// add nothing.
		int sumVerify = 0;

		for (byte b : bytes) {
			sumVerify += b;

			if (sumVerify >= 0x100) {
				sumVerify -= 0x100;
			}
		}
		return (byte) sumVerify;
	}

	//获取地址int
	public int getIntFromAddressString(String in) {
		// Parses "a/b/c" into high byte a*16+b and low byte c, each 0..255; a wrong part count,
		// non-numbers or out-of-range bytes give Defs.INVALID_ADDRESS_INT. Example "12/0/0":
		// 12*16+0 = 192, 192*256+0 = 49152 (0xC000). Only the sum a*16+b is bounded, not b itself.
		int ret = Defs.INVALID_ADDRESS_INT;
		String[] numstrs = in.split("/");
		if (numstrs.length == 3) {
			try {
				int mainAdr = Integer.parseInt(numstrs[0]);

				int adr2 = Integer.parseInt(numstrs[1]);

				int subAdr = Integer.parseInt(numstrs[2]);

				int bus = mainAdr * 16 + adr2;

				if (bus < 0 || bus > 255)
					return ret;

				if (subAdr < 0 || subAdr > 255)
					return ret;

				ret = bus * 256 + subAdr;
			} catch (Exception e) {
				return ret;
			}

		}

		return ret;
	}

	//获取一个字节的 int
	public int getIntFromOneByteValue(NSNumber value, Defs.ValueType type) {
		// Null gives 0, while a type other than BIT1, BIT4 or BYTE1 gives -1, which sendData
		// treats as "send nothing". BIT1 maps any non-zero value to 1, BIT4 keeps the low nibble,
		// BYTE1 the low byte.
		if (value == null)
			return 0;
		int ret = -1;
		if (type == Defs.ValueType.BIT1) {
			ret = value.intValue();
			if (ret != 0)
				ret = 1;
		} else if (type == Defs.ValueType.BIT4) {
			ret = value.intValue() & 0x0f;
		} else if (type == Defs.ValueType.BYTE1) {
			ret = value.intValue() & 0xff;
		}
		return ret;
	}

	//将浮点转化为两个字节的数据类型
	public int getIntFromTwoByteValue(NSNumber value) {
		// Packs a float as a sign in bit 15, a 4-bit exponent in bits 11..14 and an 11-bit
		// mantissa equal to value*100 divided by 2^exponent.
		if (value == null)
			return 0;
		float val = value.floatValue();
		int sign = val < 0 ? 1 : 0;
		float numm = Math.abs(val);
		int exponent = 0;
		int basevalue = Math.round(numm * 100);
		// Halves until value*100 rounds below 0x800 (2048), at most ten times. Example 20.5: 2050
		// is too big, so the exponent becomes 1, 10.25 gives 1025, and the result is 1025 | 1<<11
		// = 0x0C01.
		for (int i = 0; i < 10; i++) {
			if (basevalue < 0 || basevalue >= 0x800) {
				exponent += 1;
				numm = numm / 2.0f;
				basevalue = Math.round(numm * 100);
			} else {
				break;
			}
		}

		// A magnitude still too large after ten halvings returns -1, which sendData treats as a
		// rejected value.
		if (basevalue < 0 || basevalue >= 0x800) {
			return -1;
		}

		int basebit = 0;
		// Negative values store the mantissa in two's complement, since ~(m-1) equals -m. Example
		// -1.0: mantissa 100, -100 masked to 0x79C, plus the sign gives 0x879C.
		if (sign == 1) {
			basebit = basevalue;
			basebit -= 1;
			basebit = ~basebit;
		} else {
			basebit = basevalue;
		}
		int ret = ((basebit & 0x07FF) | (exponent & 0x0F) << 11 | (sign & 0x01) << 15);

		return ret;
	}

	//发送控制data包
	public void sendData(NSNumber value, Defs.ValueType type, String addr) {

		// Layout: header, frame, address high/low, a length code (1 for BYTE1, 2 for BYTE2, 0 for
		// other types), 0, 0x80, one or two value bytes, checksum and footer, so 10 or 11 bytes.
		if (type == Defs.ValueType.Unknown)
			return;

		byte[] bytes;
		int dataType = 0;

		if (type == Defs.ValueType.BYTE1) {
			dataType = 1;
		}

		if (type == Defs.ValueType.BYTE2) {
			dataType = 2;
			bytes = new byte[11];
		} else {
			bytes = new byte[10];
		}

		bytes[0] = this.getDataHeader();
		// The frame number is taken before the address is checked, so an invalid address still
		// consumes one.
		bytes[1] = (byte) (this.getFrameNum() + 0x80);

		int gpa = this.getIntFromAddressString(addr);
		if (gpa == Defs.INVALID_ADDRESS_INT)
			return;
		bytes[2] = (byte) (gpa >> 8 & 0xff);
		bytes[3] = (byte) (gpa & 0xff);
		bytes[4] = (byte) dataType;
		bytes[5] = 0;
		bytes[6] = -128;

		// Code 0 still carries one value byte, hence the mapping to 1; this puts checksum and
		// footer at 8/9 or 9/10.
		int valDataType = dataType == 0 ? 1 : dataType;
		if (valDataType == 1) {
			int val = this.getIntFromOneByteValue(value, type);
			if (val == -1)
				return;

			bytes[7] = (byte) val;
		} else if (valDataType == 2) {
			int val = this.getIntFromTwoByteValue(value);
			if (val == -1)
				return;

			bytes[7] = (byte) (val >> 8 & 0xff);
			bytes[8] = (byte) (val & 0xff);
		}

		bytes[7 + valDataType] = this.getDataSumVerify(bytes);
		bytes[8 + valDataType] = this.getDataFooter();

		MyApp.udpmanager().addDataPacket(bytes);

	}

	//立即检测设备是否在线 
	public void checkDeiveConnectedBySendReadingData() {

		// Fixed address "12/0/0" becomes 0xC0 0x00 in the frame.
		String deviceAddress = "12/0/0";
		sendCheckDeviceReadingData(deviceAddress);
	}

	//根据设备地址立即检测设备是否在线 
	public void checkDeiveConnectedBySendReadingData(String deviceAddress) {

		sendCheckDeviceReadingData(deviceAddress);
	}

	//发送检测设备是否在线data包
	private void sendCheckDeviceReadingData(String deviceAddress) {
		// Same read frame as sendReadingData but sent through MessageSender.sendCheckDeviceData
		// rather than the UDP queue; an unparsable address sends nothing.
		byte[] bytes = readingFrame(deviceAddress);
		if (bytes != null)
			MessageSender.sendCheckDeviceData(bytes);
	}

	// read frame: asks the gateway for the state of an address
	public void sendReadingData(String address) {
		byte[] bytes = readingFrame(address);
		if (bytes != null)
			MyApp.udpmanager().addDataPacket(bytes);
	}

	// the 9-byte read frame of an address (null: not an address)
	private byte[] readingFrame(String deviceAddress) {
		byte[] bytes = new byte[9];

		bytes[0] = this.getDataHeader();
		bytes[1] = (byte) (this.getFrameNum() + 0x80);

		int gpa = this.getIntFromAddressString(deviceAddress);
		if (gpa == Defs.INVALID_ADDRESS_INT)
			return null;
		bytes[2] = (byte) (gpa >> 8 & 0xff);
		bytes[3] = (byte) (gpa & 0xff);
		// Bytes 4..6 stay zero, where a control frame carries a length code and 0x80.
		bytes[4] = 0;
		bytes[5] = 0;
		bytes[6] = 0;

		bytes[7] = this.getDataSumVerify(bytes);
		bytes[8] = this.getDataFooter();

		return bytes;
	}

	//将延时转化为byte
	public byte[] assembleDelayPacket(int delayTime) {

		// Splits the delay in base 255: 600 gives 2 and 90, and packetIsDelay rebuilds 2*255+90 =
		// 600. Values 0..65279 round-trip.
		byte[] ret = { this.getDataHeader(), (byte) (delayTime / 255), (byte) (delayTime % 255), this.getDataFooter() };
		Defs.vlog("byte in: " + ret);
		return ret;

	}

	//解析延时包，不是延时包则返回0
	public int packetIsDelay(byte[] packet) {
		int ret = 0;
		// Recognised only by length 4 with matching header and footer; a return of 0 means either
		// "not a delay packet" or a delay of 0.
		if (packet.length == 4 && (packet[0] & 0xff) == this.getDataHeader() &&
				(packet[3] & 0xff) == this.getDataFooter()) {

			int delay = (packet[1] & 0xff) * 255 + (packet[2] & 0xff);

			ret = delay;

		}
		return ret;
	}

	public void sendDelay(int num) {

	}
	public void sendDataToGetAuthCode() {
		byte[] bytes = new byte[9];

		bytes[0] = this.getDataHeader();

		int currentFrame = this.getFrameNum();
		// Keyed by the raw frame number (0..127) and registered before the packet is queued, so
		// the observer is in place before any reply to this frame.
		MyApp.observingservice().addObserver(String.format("Frm%d", currentFrame), authObserver);

		bytes[1] = (byte) (currentFrame + 0x80);
		bytes[2] = -1;
		bytes[3] = -1;
		bytes[4] = 0;
		bytes[5] = 4;
		bytes[6] = 3;
		bytes[7] = getDataSumVerify(bytes);
		bytes[8] = getDataFooter();

		MyApp.udpmanager().addAuthPacket(bytes);
	}

	// 发送登录包
	public void sendLoginData() {
		byte[] bytes = new byte[17];
		bytes[0] = this.getDataHeader();
		int currentFrame = this.getFrameNum();
		MyApp.observingservice().addObserver(String.format("Frm%d", currentFrame), loginObserver);
		bytes[1] = (byte) (currentFrame + 0x80);
		bytes[2] = (byte) 0xff;
		bytes[3] = (byte) 0xff;
		bytes[4] = 8;
		bytes[5] = 2;
		bytes[6] = 0;

		// The auth code is a hex string that must decode to exactly 8 bytes, copied to bytes
		// 7..14; otherwise nothing is sent, though the frame number and observer registration have
		// already happened.
		byte[] clientID = QuickFile.cvtHexStringToByte(HomeSettingManager.getCurrentDeviceAuthCode());
		if (clientID != null && clientID.length == 8) {
			for (int i = 0; i < clientID.length; i++) {
				bytes[7 + i] = clientID[i];
			}
			bytes[15] = this.getDataSumVerify(bytes);
			bytes[16] = this.getDataFooter();

			MyApp.udpmanager().addLoginPacket(bytes);
		}
	}

	//发送心跳包
	public void sendHeartbeatData() {
		Defs.vlog("send heartbeat package from packetmanager");
		byte[] bytes = new byte[9];
		bytes[0] = this.getDataHeader();
		int currentFrame = this.getFrameNum();
		// Same 9-byte shape as the auth frame with command bytes 2, 2; notification on its key
		// ends in getHeartbeatResponseFromServer.
		MyApp.observingservice().addObserver(String.format("Frm%d", currentFrame), heartObserver);
		bytes[1] = (byte) (currentFrame + 0x80);
		bytes[2] = (byte) 0xff;
		bytes[3] = (byte) 0xff;
		bytes[4] = 0;
		bytes[5] = 2;
		bytes[6] = 2;
		bytes[7] = this.getDataSumVerify(bytes);
		bytes[8] = this.getDataFooter();

		MyApp.udpmanager().addHeartbeatPacket(bytes);

	}

	private byte getDataFooter() {
		return 0x16;
	}

	private byte getDataHeader() {
		return 0x68;
	}

}
