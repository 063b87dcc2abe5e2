package com.sytezo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import ac.common.network.TCP.MessageSender;

import org.junit.Test;

import com.kyleduo.switchbutton.SwitchButton;
import com.sytezo.d3a.R;

/** How commands reach the gateway when it is not online on the relay: over UDP, behind the licence check. */
public class TransportTest extends GatewayHomeHarness {

	/**
	 * The app asks the gateway for its auth code (that frame goes out unlicensed) and is answered;
	 * its login and the commands stay held back, as the app has no licence for that code.
	 */
	@Test
	public void udpHoldsLoginAndCommandsWhileUnlicensed() {
		NewRowSwitch row = find(room(home(EVERY_CONTROL, false), "Living"), NewRowSwitch.class, "");
		((SwitchButton) row.findViewById(R.id.sb_default)).setChecked(true);
		until("the gateway's auth code", () -> gateway.authCode.equals(MyApp.authmanager().getPlainAuthcode()));
		pause(1000); // a licensed app sends its login right after the auth reply
		assertFalse(MyApp.authmanager().getAuthState());
		assertEquals(MessageSender.DISCONNECT, MessageSender.getDeviceConnectNew());
		// Any frame other than an auth-code query, such as a login or a command, fails here.
		for (byte[] f : gateway.received) assertEquals("only auth-code queries", 4, f[5]);
		// The switch's write never reached the gateway, so the group address has no value.
		assertNull(gateway.value("1/0/1"));
	}
}
