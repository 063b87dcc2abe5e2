package ac.activity;

import com.dd.plist.NSArray;
import com.dd.plist.NSDictionary;

import java.nio.charset.StandardCharsets;

import net.sf.migbase64.CustomBase64;

/** A gateway profile as the app stores it (CustomBase64 of an XML plist): one floor, one connection. */
final class Profiles {

	static String text(String floor, String address) {
		NSDictionary section = new NSDictionary();
		section.put("label", floor);
		NSDictionary connection = new NSDictionary();
		connection.put("label", floor + " gateway");
		connection.put("address", address);
		connection.put("port", "9001");
		NSDictionary root = new NSDictionary();
		root.put("sections", new NSArray(section));
		root.put("connections", new NSArray(connection));
		return new String(CustomBase64.encodeToByte(root.toXMLPropertyList().getBytes(StandardCharsets.UTF_8), true),
				StandardCharsets.US_ASCII);
	}

	static byte[] bytes(String floor) {
		return text(floor, "127.0.0.1").getBytes(StandardCharsets.US_ASCII);
	}
}
