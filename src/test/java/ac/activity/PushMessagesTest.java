/*
 * Checks that push messages reach the local store in two ways: a message sent before login is
 * fetched when the home screen opens, and one sent after the relay login is pushed. It also checks
 * that the messages screen lists them, deletes them and formats their time. Counting the rows from
 * readPushDataFromDatabase shows that each path has delivered before the next step runs.
 */
package ac.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.ListView;

import java.util.GregorianCalendar;

import org.junit.Test;

import ac.common.network.TCP.MessageSender;
import ac.util.PushDataManager;

import com.sytezo.AppHarness;
import com.sytezo.d3a.R;

/** The gateway's push messages: fetched from the cloud at the start and pushed over the relay. */
public class PushMessagesTest extends AppHarness {

    @Test
    public void messagesAreListedAndDeleted() {
        String phone = cloud().addUser("secret1", true);
        long chatId = cloud().addDevice(phone, "0011223344556677", "Gateway", "127.0.0.1", "Home");
        // sent while the user was away: the home screen fetches it
        cloud().push(chatId, "Door opened");
        Activity home = logIn(phone, "secret1");
        until("the fetched message", () -> PushDataManager.readPushDataFromDatabase().size() == 1);
        // The second push waits for the relay login, so it can only arrive over the relay.
        until("the relay login", MessageSender::isTCPHostConnectedNew);
        cloud().push(chatId, "Window open");
        until("the pushed message", () -> PushDataManager.readPushDataFromDatabase().size() == 2);

        click(home, R.id.user_picture);
        Activity messages = openNext();
        assertEquals(HomeInfoActivity.class, messages.getClass());
        ListView list = messages.findViewById(R.id.pushDataList);
        assertEquals(2, list.getChildCount());
        // Row 0 is the older message. Each row's text starts with the content followed by a line
        // break.
        assertTrue(texts(list.getChildAt(0)).startsWith("Door opened\n"));
        list.getChildAt(0).findViewById(R.id.deleteButton).performClick();
        idle();
        assertEquals(1, list.getChildCount());
        // After the first row is deleted, the store keeps only the second message, and the list
        // shows it first.
        assertEquals("Window open", PushDataManager.readPushDataFromDatabase().get(0).getContent());
        assertTrue(texts(list).startsWith("Window open\n"));
    }

    /** A message's time shows on a 24-hour clock: 15:04, not 03:04. */
    @Test
    public void timeIsShownOnTheDayClock() {
        // GregorianCalendar months start at 0, and the ts field is in seconds, hence the division
        // by 1000. Hour 15 must appear as 15, not 03.
        long ts = new GregorianCalendar(2020, 0, 2, 15, 4, 5).getTimeInMillis() / 1000;
        // The message goes straight into the store as JSON bytes, with no login or cloud involved.
        PushDataManager.add(("{\"content\":\"Smoke\",\"ts\":" + ts + "}").getBytes());
        Activity messages = open(HomeInfoActivity.class, null);
        assertTrue(texts(messages).contains("Smoke\n2020-01-02 15:04:05\n"));
    }
}
