/*
 * Exercises the scene tab's timer page against a gateway home. It adds a timer, edits its name,
 * repeat days, device action and time, and checks the timerlist.xml the app uploads to the cloud
 * under the gateway's chatId. It also checks the updatetimers message that the relay passes to the
 * gateway. timerPage opens the page in edit mode for both tests, and uploadedTimers parses the
 * uploaded plist and returns its alarm array. The second test reorders and removes timers, saves
 * them, then switches one off outside edit mode.
 */
package ac.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.TimePicker;

import org.junit.Test;

import ac.common.ACSettingManager;

import com.dd.plist.NSArray;
import com.dd.plist.NSDictionary;
import com.dd.plist.NSNumber;
import com.dd.plist.PropertyListParser;
import com.mobeta.android.dslv.DragSortListView;
import com.sytezo.GatewayHomeHarness;
import com.sytezo.NewRowSwitch;
import com.sytezo.RectFloor;
import com.sytezo.TimerModeRow;
import com.sytezo.d3a.R;

/** Timers: the scene tab's timer page (a gateway that runs timers), editing, saving to the cloud and telling the gateway. */
public class TimerTest extends GatewayHomeHarness {

	/** The timer page, in edit mode. */
	private HomeActivity timerPage() {
		HomeActivity home = home(SMALL_HOME);
		click(home, R.id.homeActivityIndicatorScene);
		click(home, R.id.button_left); // the timer page
		click(home, R.id.button_right); // edit
		return home;
	}

	private NSArray uploadedTimers() throws Exception {
		// The file lives under deviceconfig, in a folder named by the gateway's chatId.
		byte[] file = cloud().file("/deviceconfig/" + chatId + "/timerlist.xml");
		return (NSArray) ((NSDictionary) PropertyListParser.parse(file)).objectForKey("alarm");
	}

	@Test
	public void anAddedTimerIsEditedSavedToTheCloudAndTheGatewayToldToFetchIt() throws Exception {
		HomeActivity home = timerPage();
		click(home, R.id.button_right); // add
		// The first row's button opens the editor for the new timer.
		views(home, TimerModeRow.class).get(0).findViewById(R.id.button).performClick();
		Activity editor = openNext();
		assertEquals(TimerEditActivity.class, editor.getClass());

		click(editor, R.id.timerName);
		Activity input = openNext();
		type(input, R.id.inputText, "Wake up");
		click(input, R.id.button_right);
		deliverResult(input, editor);

		click(editor, R.id.timerRepeat);
		Activity repeat = openNext();
		click(repeat, R.id.l1); // Monday
		click(repeat, R.id.l3); // Wednesday
		// The left button closes the repeat screen, keeping the ticked days.
		click(repeat, R.id.button_left);
		deliverResult(repeat, editor);

		click(editor, R.id.timerDevice);
		Activity devices = openNext();
		// The first floor opens a room, and the room's first switch row is the light that the
		// timer will turn on.
		views(devices, RectFloor.class).get(0).findViewById(R.id.button).performClick();
		Activity room = openNext();
		NewRowSwitch light = views(room, NewRowSwitch.class).get(0);
		light.findViewById(R.id.editingbutton).performClick();
		light.findViewById(R.id.sb_default).performClick(); // on
		room.finish();
		actionBar(devices, 0);
		deliverResult(devices, editor);
		assertEquals("1", texts(editor.findViewById(R.id.timerDevice)).trim());

		TimePicker time = editor.findViewById(R.id.time_picker);
		time.setCurrentHour(7);
		time.setCurrentMinute(30);
		click(editor, R.id.button_right); // done: saved and uploaded
		assertTrue(editor.isFinishing());
		// The relay's JSON escapes the slash as \/, hence the doubled backslash in the Java
		// string.
		until("the relay's updatetimers message", () -> cloud().deviceJson.stream()
				.anyMatch(j -> j.contains("\"command\":\"updatetimers\"") && j.contains(chatId + "\\/timerlist.xml")));
		NSDictionary timer = (NSDictionary) uploadedTimers().objectAtIndex(0);
		assertEquals("Wake up", timer.objectForKey("label").toString());
		// Cron order is minute, hour, day of month, month, weekday. 7:30 on Monday and Wednesday
		// gives 30 7 * * 1,3, with a trailing space.
		assertEquals("30 7 * * 1,3 ", timer.objectForKey("crontab").toString());
		NSDictionary action = (NSDictionary) timer.objectForKey("action"); // the light on
		// Event 0 with value 1 is the chosen light switched on.
		assertEquals(0, ((NSNumber) ((NSArray) action.objectForKey("events")).objectAtIndex(0)).intValue());
		assertEquals(1, ((NSNumber) ((NSArray) action.objectForKey("valueList")).objectAtIndex(0)).intValue());
	}

	/**
	 * Joins the timers' ID fields with commas and no trailing comma; two timers with IDs 0 and 1
	 * give 0,1.
	 */
	private static String ids(NSArray timers) {
		StringBuilder ids = new StringBuilder();
		for (int i = 0; i < timers.count(); i++)
			ids.append(((NSDictionary) timers.objectAtIndex(i)).objectForKey("ID")).append(i + 1 < timers.count() ? "," : "");
		return ids.toString();
	}

	@Test
	public void timersAreReorderedRemovedSavedAndSwitchedOff() throws Exception {
		HomeActivity home = timerPage();
		// New timers go to the top, so three adds leave the rows as timer 2, timer 1, timer 0.
		for (int i = 0; i < 3; i++) click(home, R.id.button_right); // add: new timers go first
		DragSortListView list = views(home, DragSortListView.class).get(0);
		list.moveItem(1, 0); // the row [timer 0] above [timer 2, timer 1]
		// Child indexes count the list's header views, so the first item row sits at
		// getHeaderViewsCount().
		list.getChildAt(list.getHeaderViewsCount()).findViewById(R.id.click_remove2).performClick(); // timer 2
		idle();
		assertEquals("All on", ACSettingManager.getPmng().getSceneFirstNameAtFloor(0)); // the scenes are left alone
		click(home, R.id.button_left); // save
		until("the upload", () -> cloud().file("/deviceconfig/" + chatId + "/timerlist.xml") != null);
		// Two timers remain after the removal, saved as 0,1.
		assertEquals("0,1", ids(uploadedTimers()));

		views(home, TimerModeRow.class).get(0).findViewById(R.id.button).performClick(); // out of edit mode: off
		// uploadedTimers throws a checked Exception, which the lambda cannot throw, so it is
		// rethrown as an AssertionError.
		until("timer 0 uploaded off", () -> {
			try {
				return "0".equals(((NSDictionary) uploadedTimers().objectAtIndex(0)).objectForKey("enable").toString());
			} catch (Exception e) {
				throw new AssertionError(e);
			}
		});
	}
}
