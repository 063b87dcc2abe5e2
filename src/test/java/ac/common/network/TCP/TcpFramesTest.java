/*
 * Checks the byte frames that the relay packet builders produce. Each test fills a builder, drains
 * its buffer with bytes, and hands the array to assertFramed for the shared layout before checking
 * fields at fixed offsets.
 */
package ac.common.network.TCP;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

import org.junit.Test;

/** The cloud relay frames: 02 | len | msg_no | type | body | check | 03, little-endian. */
public class TcpFramesTest {

	private static byte[] bytes(ByteBuffer b) {
		// Copies from the buffer's current position to its limit, so the buffer is left fully
		// read.
		byte[] a = new byte[b.remaining()];
		b.get(a);
		return a;
	}

	/** len + 6 bytes on the wire; the check code XORs the body by even and odd offsets. */
	private static void assertFramed(byte[] f, int type) {
		ByteBuffer b = ByteBuffer.wrap(f).order(ByteOrder.LITTLE_ENDIAN);
		assertEquals(2, f[0]);
		// The length field is read at absolute offset 1 and the total is len plus six, so a
		// 50-byte frame carries 44.
		assertEquals(f.length, b.getShort(1) + 6);
		assertEquals(type, f[5]);
		assertEquals(3, f[f.length - 1]);
		byte[] check = new byte[2];
		// Body bytes start at even offset 6, so body offsets 0, 2, 4 fold into check[0] and 1, 3,
		// 5 into check[1]; the loop stops before the two check bytes.
		for (int i = 6; i < f.length - 3; i++) check[i % 2] ^= f[i];
		assertArrayEquals(check, new byte[] { f[f.length - 3], f[f.length - 2] });
	}

	@Test
	public void loginCarriesCustomerAndThirtyTwoCharacterAuth() {
		LoginPackageBuilder login = new LoginPackageBuilder();
		login.setFrom_cust_id(1001);
		login.setAuthString("0123456789abcdef0123456789abcdef");
		byte[] f = bytes(login.buildBuffer());
		assertFramed(f, 1);
		// 50 bytes: one byte at offset 6, the 8-byte customer id at 7 to 14, the 32 auth
		// characters at 15 to 46, then the check and end bytes.
		assertEquals(50, f.length);
		assertEquals(1001L, ByteBuffer.wrap(f, 7, 8).order(ByteOrder.LITTLE_ENDIAN).getLong());
		assertEquals('0', f[15]);
	}

	@Test
	public void heartbeatAndAckFrames() {
		HeartbeatPackageBuilder hb = new HeartbeatPackageBuilder();
		hb.setFrom_cust_id(1001);
		assertFramed(bytes(hb.buildBuffer()), 6);

		ACKBuilder ack = new ACKBuilder();
		ack.setMsg_no_ack((short) 0x1234);
		ack.setUser_id(1001);
		ack.setMsg_id(77);
		byte[] f = bytes(ack.buildBuffer());
		assertFramed(f, 8);
		// the ACK answers the server's message number, not its own
		assertEquals(0x34, f[3]);
		assertEquals(0x12, f[4]);
	}

	@Test
	public void messageFlagsGatewayPacketsAsBinaryAndTimersAsJson() {
		MessageBuilder bin = new MessageBuilder();
		bin.setChat_id(5005);
		bin.setUser_id(1001);
		bin.setContent(new byte[] { (byte) 0xaa, (byte) 0xbb });
		byte[] f = bytes(bin.buildBuffer());
		assertFramed(f, 3);
		assertEquals(40, f.length);
		assertEquals(1, f[34]);

		MessageBuilder json = new MessageBuilder();
		json.setJson();
		json.setContent("{}".getBytes());
		f = bytes(json.buildBuffer());
		assertFramed(f, 3);
		assertEquals(0, f[34]);
	}
}
