/*
 * Tests the dialogs in Dialogs and the pickers and elapsed-time call in DateTime, on a Unity
 * activity handed to GLOBAL.InitializeThisLib. Each test opens a dialog, acts on the newest one
 * through its Robolectric shadow, and compares the "Unity" log messages with the expected answer.
 * told() runs pending main-looper work, joins the messages without their shared prefix, and clears
 * the log, so each check sees only what happened after the previous one. The final boolean
 * argument to the Dialogs calls makes a dialog cancelable.
 */
package xyz.alneno.mtassets.nat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.os.SystemClock;

import com.unity3d.player.UnityPlayerActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowSystemClock;
import org.robolectric.shadows.ShadowTimePickerDialog;

import java.time.Duration;
import java.util.List;

import xyz.alneno.mtassets.nat.AAR.STATIC.GLOBAL;

/** Alert, confirmation and neutral dialogs, radio and checkbox lists, pickers, elapsed time. */
@RunWith(RobolectricTestRunner.class)
public class DialogsTest {

    private Activity game;

    @Before
    public void startGame() {
        game = Robolectric.buildActivity(UnityPlayerActivity.class).setup().get();
        // The library keeps this activity in static state and shows its dialogs on it.
        GLOBAL.InitializeThisLib(game);
    }

    /** Every "NAT Data Bridge" message told to the game since the last call, emptied after reading. */
    private static String told() {
        // Button listeners may post their message, so the looper is idled before the log is read.
        shadowOf(Looper.getMainLooper()).idle();
        StringBuilder out = new StringBuilder();
        List<ShadowLog.LogItem> logs = ShadowLog.getLogsForTag("Unity");
        for (ShadowLog.LogItem item : logs) {
            // Example: "NAT Data Bridge RadialListDialog_Done 2" becomes "RadialListDialog_Done
            // 2"; further messages are joined with "|".
            out.append(out.length() == 0 ? "" : "|").append(item.msg.replace("NAT Data Bridge ", "").trim());
        }
        // Clearing makes the next told() start empty.
        ShadowLog.clear();
        return out.toString();
    }

    /** Presses a button (or cancels when which is 0) on the latest alert dialog. */
    private static String press(int which) {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // onBackPressed cancels the dialog, which takes the library's cancel path instead of a
        // button.
        if (which == 0) dialog.onBackPressed(); else dialog.getButton(which).performClick();
        String result = told();
        // Every answer is expected to close the dialog.
        assertFalse(dialog.isShowing());
        return result;
    }

    @Test
    public void confirmationAndNeutralButtonsAndCancelTellTheirMessage() {
        ShadowLog.clear();
        String[] confirmation = {"ConfirmationDialog_YesButton", "ConfirmationDialog_NoButton", "ConfirmationDialog_Cancel"};
        // The 0 entry stands for cancelling, as press() treats it.
        int[] buttons = {DialogInterface.BUTTON_POSITIVE, DialogInterface.BUTTON_NEGATIVE, 0};
        for (int i = 0; i < buttons.length; i++) {
            Dialogs.ShowConfirmationDialog(game, "Quit?", "Progress is saved.", "Yes", "No", true);
            assertEquals("Yes", ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).getText().toString());
            assertEquals(confirmation[i], press(buttons[i]));
        }

        String[] neutral = {"NeutralDialog_YesButton", "NeutralDialog_NoButton", "NeutralDialog_NeutralButton", "NeutralDialog_CancelButton"};
        buttons = new int[]{DialogInterface.BUTTON_POSITIVE, DialogInterface.BUTTON_NEGATIVE, DialogInterface.BUTTON_NEUTRAL, 0};
        for (int i = 0; i < buttons.length; i++) {
            Dialogs.ShowNeutralDialog(game, "Save?", "Choose.", "Yes", "No", "Later", true);
            AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
            assertEquals("Save?", shadowOf(dialog).getTitle().toString());
            assertEquals("Later", dialog.getButton(DialogInterface.BUTTON_NEUTRAL).getText().toString());
            assertEquals(neutral[i], press(buttons[i]));
        }
    }

    @Test
    public void simpleAlertCancelsOnlyWhenCancelable() {
        // The log is cleared first so that activity start-up lines do not reach told().
        ShadowLog.clear();
        Dialogs.ShowSimpleAlertDialog(game, "Note", "Saved.", true);
        assertEquals("Saved.", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        assertEquals("SimpleAlertDialog_Cancel", press(0));

        Dialogs.ShowSimpleAlertDialog(game, "Note", "Must read.", false);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        dialog.onBackPressed();
        // A non-cancelable alert ignores back and reports nothing.
        assertEquals("", told());
        assertTrue(dialog.isShowing());
    }

    @Test
    public void radioListTellsTheTappedIndexAndCheckboxListEveryState() {
        ShadowLog.clear();
        Dialogs.ShowRadialListDialog(game, "Difficulty", "OK", new String[]{"Easy", "Normal", "Hard"}, 0, true);
        ShadowAlertDialog radio = shadowOf(ShadowAlertDialog.getLatestAlertDialog());
        assertEquals(3, radio.getItems().length);
        // Selecting a row sends nothing; only the Done button reports the chosen index.
        radio.clickOnItem(2);
        assertEquals("", told());
        assertEquals("RadialListDialog_Done 2", press(DialogInterface.BUTTON_POSITIVE));

        // The rows start as true,false,true; tapping rows 1 and 2 flips them, so Done reports
        // true,true,false.
        Dialogs.ShowCheckboxListDialog(game, "Options", "OK", new String[]{"Music", "Sound", "Hints"}, new boolean[]{true, false, true}, true);
        shadowOf(Looper.getMainLooper()).idle(); // lays the list out, which marks the checked rows
        ShadowAlertDialog checks = shadowOf(ShadowAlertDialog.getLatestAlertDialog());
        checks.clickOnItem(1);
        checks.clickOnItem(2);
        assertEquals("CheckboxListDialog_Done true,true,false", press(DialogInterface.BUTTON_POSITIVE));
    }

    @Test
    public void hourAndDatePickersTellTheChosenValues() {
        ShadowLog.clear();
        DateTime.OpenHourPicker(game, "Alarm");
        TimePickerDialog hour = (TimePickerDialog) ShadowDialog.getLatestDialog();
        ShadowTimePickerDialog shadowHour = (ShadowTimePickerDialog) shadowOf(hour);
        assertTrue(shadowHour.getIs24HourView());
        // The hour picker is not cancelable, so back leaves it showing.
        hour.onBackPressed(); // not cancelable
        assertTrue(hour.isShowing());
        hour.updateTime(21, 5);
        hour.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Hour and minute are sent as plain integers, so the minute 5 is not zero-padded.
        assertEquals("DateTime_HourPickerDone 21,5", told());

        long min = 1704067200000L; // 2024-01-01 UTC
        long max = 1735603200000L; // 2024-12-31 UTC
        DateTime.OpenDatePicker(game, "Birthday", min, max);
        DatePickerDialog date = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // The millisecond bounds are passed straight to the DatePicker.
        assertEquals(min, date.getDatePicker().getMinDate());
        assertEquals(max, date.getDatePicker().getMaxDate());
        date.updateDate(2024, 0, 15); // January is month 0 in the picker
        date.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The library adds one to the picker's month, so month 0 is reported as 1.
        assertEquals("DateTime_DatePickerDone 2024,1,15", told());
    }

    @Test
    public void elapsedRealtimeFollowsTheSystemClock() {
        long before = DateTime.GetElapsedRealtimeSinceBoot();
        assertEquals(SystemClock.elapsedRealtime(), before);
        ShadowSystemClock.advanceBy(Duration.ofSeconds(90));
        // 90 s of shadow clock time adds 90000 ms to the reported value.
        assertEquals(before + 90000, DateTime.GetElapsedRealtimeSinceBoot());
    }
}
