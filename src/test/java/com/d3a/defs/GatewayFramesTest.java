package com.d3a.defs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import com.dd.plist.NSNumber;
import com.sytezo.AppHarness;
import com.sytezo.MyApp;

import org.junit.Test;

/**
 * The gateway frames (notes/core.md §3): how the app packs values and group addresses, and how it
 * reads the gateway's answers. The licence check stays in force: no frame here needs it.
 */
public class GatewayFramesTest extends AppHarness {

	/** KNX DPT 9: 0.01 * M * 2^E, M a 12-bit two's complement whose sign is bit 15. */
	@Test
	public void floatsPackAsKnx() {
		PacketManager p = MyApp.packagemanager();
		// 21.0 is 2100 hundredths, more than 2047, so E=1 and M=1050 (0x41A). E in bits 11–14
		// gives 0x0800 | 0x041A = 0x0C1A.
		assertEquals(0x0C1A, p.getIntFromTwoByteValue(new NSNumber(21.0f)));
		assertEquals(0x0000, p.getIntFromTwoByteValue(new NSNumber(0.0f)));
		// -500 fits at E=0. In 12-bit two's complement it is 0xE0C; moving its sign bit 11 to bit
		// 15 gives 0x860C.
		assertEquals(0x860C, p.getIntFromTwoByteValue(new NSNumber(-5.0f)));
		// -3000 needs E=1, so M=-1500 (0xA24). The sign goes to bit 15 and E to bit 11, giving
		// 0x8A24.
		assertEquals(0x8A24, p.getIntFromTwoByteValue(new NSNumber(-30.0f)));
		// 70,000,000 hundredths is more than 2047 * 2^15, the largest value E can reach.
		assertEquals(-1, p.getIntFromTwoByteValue(new NSNumber(700000.0f))); // out of range: not sent
	}

	@Test
	public void groupAddressesPackIntoTwoBytes() {
		PacketManager p = MyApp.packagemanager();
		// Main, middle and sub get 4, 4 and 8 bits: 1<<12 | 2<<8 | 3.
		assertEquals(0x1203, p.getIntFromAddressString("1/2/3"));
		assertEquals(0xFFFF, p.getIntFromAddressString("15/15/255"));
		// 16 does not fit in 4 bits, 256 does not fit in 8, and a two-part address is rejected.
		assertEquals(-1, p.getIntFromAddressString("16/0/0"));
		assertEquals(-1, p.getIntFromAddressString("1/2/256"));
		assertEquals(-1, p.getIntFromAddressString("1/2"));
	}

	private static byte[] frame(int... b) {
		byte[] f = new byte[b.length + 2];
		int sum = 0;
		// The checksum is the low byte of the byte sum; sign extension does not change the low 8
		// bits. 0x16 ends the frame.
		for (int i = 0; i < b.length; i++) sum += f[i] = (byte) b[i];
		f[b.length] = (byte) sum;
		f[b.length + 1] = 0x16;
		return f;
	}

	private static Object state(String address) {
		return MyApp.ctrlstatemanager().getControlState(address);
	}

	@Test
	public void stateFramesOfEachDataType() {
		UdpManager u = MyApp.udpmanager();
		u.analyzePacket(frame(0x68, 0, 0x12, 0x03, 0, 0, 0x40, 0x1F)); // 1-/4-bit: the low nibble
		assertEquals(15f, state("1/2/3"));
		u.analyzePacket(frame(0x68, 0, 0x12, 0x04, 1, 0, 0x80, 200)); // byte
		assertEquals(200f, state("1/2/4"));
		u.analyzePacket(frame(0x68, 0, 0x12, 0x05, 2, 0, 0x40, 0x86, 0x0C)); // float -5.0
		assertEquals(-5f, state("1/2/5"));
		// The raw two-byte value is also kept, under the address with a "msgwarning" prefix.
		assertEquals((float) 0x860C, state("msgwarning1/2/5"));
	}

	@Test
	public void malformedFramesAreDropped() {
		UdpManager u = MyApp.udpmanager();
		byte[] badSum = frame(0x68, 0, 0x12, 0x03, 0, 0, 0x40, 1);
		// Offset 8 is this 8-byte frame's checksum.
		badSum[8]++;
		u.analyzePacket(badSum);
		byte[] badEnd = frame(0x68, 0, 0x12, 0x03, 0, 0, 0x40, 1);
		// Offset 9 is the end byte, which must be 0x16.
		badEnd[9] = 0x17;
		u.analyzePacket(badEnd);
		u.analyzePacket(frame(0x68, 0, 0x12, 0x03, 0, 0, 0x00, 1)); // another client's read, not a state
		u.analyzePacket(frame(0x68, 0, 0x12, 0x03, 3, 0, 0x40, 1)); // no such data type
		assertNull(state("1/2/3"));
	}

	@Test
	public void aDenialShowsItsErrorCode() {
		MyApp.udpmanager().analyzePacket(frame(0x68, 5, 0, 0, 4, 1, 2, '1', '0', '0', '8'));
		until("the error shown", () -> Defs.ERR_1008.equals(toast()));
	}

	/** The auth-code reply tells the gateway's code; without a licence for it the app stays unlicensed. */
	@Test
	public void authCodeReplyLeavesTheAppUnlicensed() {
		MyApp.udpmanager().analyzePacket(frame(0x68, 0, 0xFF, 0xFF, 8, 4, 3, 0, 0x11, 0x22, 0x33, 0x44, 0x55, 0x66, 0x77));
		assertEquals("0011223344556677", MyApp.authmanager().getPlainAuthcode());
		assertFalse(MyApp.authmanager().getAuthState());
	}
}
