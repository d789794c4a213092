/*
 * Drives the Time Controls menu. Forward and backward step a speed exponent and a direction, stop
 * either settles the sky on the shown time or opens the date picker, and the picker moves the sky
 * to a chosen moment. timeControls must run first in each test, since it starts the clock and
 * fills the main and clock fields that tap and image use. Asserts read the adapter's fields and
 * its sun animation directly, and advance runs the Robolectric looper so that the displayed time
 * and the animations move.
 */
package com.solnorio.celestialclock;

import static com.solnorio.celestialclock.ClockTestSupport.*;
import static org.junit.Assert.*;

import android.os.SystemClock;
import android.view.View;
import android.widget.DatePicker;
import android.widget.TimePicker;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.TimeZone;

/** Time Controls and the date picker, from Menu > Time Controls. */
@RunWith(RobolectricTestRunner.class)
public class TimeControlsTest {

	/**
	 * Filled by timeControls; null before it runs.
	 */
	MainActivity main;
	ClockAdapter clock;

	void timeControls() {
		main = startClock();
		clock = adapter(main);
		ClockScreenTest.menuShown(main);
		click(main.findViewById(R.id.B_menu03_timecontrol));
	}

	void tap(int id) {
		click(main.findViewById(id));
	}

	int image(int id) {
		return LayerDialogsTest.drawableOf(main, id);
	}

	@Test
	public void dateDisplayStartsAndRunsAtTheChosenSpeed() {
		timeControls();
		assertTrue(clock.DATEDISPLAYSTARTED);
		// The date text reads month/day/year hours:minutes:seconds.
		assertTrue(clock.TV_Date.getText().toString(), clock.TV_Date.getText().toString().matches("\\d\\d/\\d\\d/\\d{4} \\d\\d:\\d\\d:\\d\\d"));
		long shown = clock.dateDisplayMillis;
		// The shown time starts within a minute of real time.
		assertTrue(shown + " vs " + System.currentTimeMillis(), Math.abs(shown - System.currentTimeMillis()) < 60000);

		tap(R.id.B_menu33_forward);
		long realBefore = System.currentTimeMillis();
		long before = clock.dateDisplayMillis;
		advance(500);
		// Real elapsed time is measured around advance, and the bound adds 50 ms of slack to it.
		long realPassed = System.currentTimeMillis() - realBefore;
		// step 1 runs 1500 * 4 = 6000 times real time
		long moved = clock.dateDisplayMillis - before;
		assertTrue(moved > 0 && moved <= 6000 * (realPassed + 50));
	}

	@Test
	public void forwardAndBackwardStepTheSpeedAndTheirImages() {
		timeControls();
		tap(R.id.B_menu33_forward);
		// One forward tap from rest sets exponent 1, direction 1 and continuous mode, and the stop
		// button switches to its stop image.
		assertEquals(1, clock.timeControlExponent);
		assertEquals(1, clock.continuousDirection);
		assertTrue(clock.isContinuous);
		assertEquals(R.drawable.button_forward1, image(R.id.B_menu33_forward));
		assertEquals(R.drawable.button_stop, image(R.id.B_menu33_stop));
		tap(R.id.B_menu33_forward);
		assertEquals(2, clock.timeControlExponent);
		assertEquals(R.drawable.button_forward2, image(R.id.B_menu33_forward));
		// At exponent 2, the sun animation lasts a day in milliseconds divided by 1500 * 4^2:
		// 86400000 / 24000 = 3600 ms.
		assertEquals((long) (86400000f / (1500 * 16)), clock.sunAnim.getDuration());

		// backward while running forward takes a step off, and at 0 it stops
		tap(R.id.B_menu33_backward);
		assertEquals(1, clock.timeControlExponent);
		assertEquals(R.drawable.button_forward1, image(R.id.B_menu33_forward));
		tap(R.id.B_menu33_backward);
		assertEquals(0, clock.timeControlExponent);
		assertFalse(clock.isContinuous);
		assertEquals(R.drawable.button_forward0, image(R.id.B_menu33_forward));
		assertEquals(R.drawable.button_stopdatepick, image(R.id.B_menu33_stop));

		// from rest, backward runs time backward
		tap(R.id.B_menu33_backward);
		assertEquals(-1, clock.continuousDirection);
		assertEquals(1, clock.timeControlExponent);
		assertEquals(R.drawable.button_backward1, image(R.id.B_menu33_backward));
	}

	@Test
	public void theSixthStepAndTheStepBackShowTheirOwnImages() {
		timeControls();
		for (int i = 0; i < 6; i++) {
			tap(R.id.B_menu33_forward);
		}
		assertEquals(R.drawable.button_forward6, image(R.id.B_menu33_forward));
		tap(R.id.B_menu33_forward);
		// Past the sixth step, the exponent still rises to 7 but the image stays at forward6; two
		// backward taps bring the exponent to 5 and its own image.
		assertEquals(7, clock.timeControlExponent);
		assertEquals(R.drawable.button_forward6, image(R.id.B_menu33_forward));
		tap(R.id.B_menu33_backward);
		tap(R.id.B_menu33_backward);
		assertEquals(5, clock.timeControlExponent);
		assertEquals(R.drawable.button_forward5, image(R.id.B_menu33_forward));
	}

	@Test
	public void stopSettlesOnTheShownTimeThenOpensTheDatePicker() {
		timeControls();
		// From rest, backward taps start time running backward, and advance lets it move before
		// stop is pressed.
		tap(R.id.B_menu33_backward);
		tap(R.id.B_menu33_backward);
		advance(300);
		// The first stop while running only stops, leaving exponent 0 and the date-pick image on
		// the stop button; a second stop at rest opens the picker.
		tap(R.id.B_menu33_stop);
		assertEquals(0, clock.timeControlExponent);
		assertFalse(clock.isContinuous);
		assertEquals(R.drawable.button_backward0, image(R.id.B_menu33_backward));
		assertEquals(R.drawable.button_stopdatepick, image(R.id.B_menu33_stop));
		// the sky lands on the shown time, by the short way, in the adjust time
		assertEquals(ClockAdapter.ADJUSTSEQUENCETIME, clock.sunAnim.getDuration());
		// Settling by the short way turns the sun by at most 180 degrees either way.
		assertTrue(Math.abs(clock.sundelta) <= 180f);
		assertFalse(clock.D_DatePickerDialog.isShowing());

		tap(R.id.B_menu33_stop);
		assertTrue(clock.D_DatePickerDialog.isShowing());
	}

	@Test
	public void stopFromAHighSpeedLandsGoingOnTheSameWay() {
		timeControls();
		for (int i = 0; i < 3; i++) {
			tap(R.id.B_menu33_forward);
		}
		// the shown time is 12:00; the sun layer has run to 200 degrees, a little past it
		clock.dateDisplayMillis = new GregorianCalendar(2021, 0, 15, 12, 0).getTimeInMillis();
		clock.continuousStartTime = SystemClock.uptimeMillis();
		clock.sunangle = 200f;
		main.findViewById(R.id.B_menu33_stop).performClick();
		float noon = 180f + clock.DST + clock.SUNFUDGE;
		// The sun lands on noon's angle: 180 plus DST plus SUNFUDGE.
		assertEquals(noon, clock.sunangle, 1e-3);
		// forward once more round to land, not back by the short way
		assertEquals(noon - 200f + 360f, clock.sundelta, 1e-3);
		assertEquals(ClockAdapter.ADJUSTSEQUENCETIME, clock.sunAnim.getDuration());
	}

	void pick(int year, int month, int day, int hour, int minute) {
		// The clock is at rest here, so a single stop tap opens the picker.
		tap(R.id.B_menu33_stop);
		((DatePicker) clock.D_DatePickerDialog.findViewById(R.id.DP_datepicker)).updateDate(year, month, day);
		TimePicker time = (TimePicker) clock.D_DatePickerDialog.findViewById(R.id.TP_timepicker);
		// The time picker stays GONE until the pick-time-too button shows it, so hour and minute
		// are set only after that click.
		assertEquals(View.GONE, time.getVisibility());
		click(clock.D_DatePickerDialog, R.id.B_datepickerdialog_picktimetoo);
		time.setCurrentHour(hour);
		time.setCurrentMinute(minute);
		click(clock.D_DatePickerDialog, R.id.B_datepickerdialog_set);
	}

	@Test
	public void setMovesTheSkyToThePickedDateAndTime() {
		timeControls();
		// Months are 0-based in both DatePicker and GregorianCalendar, so 5 is June, shown as 06.
		pick(2020, 5, 15, 18, 30);
		assertFalse(clock.D_DatePickerDialog.isShowing());
		long picked = new GregorianCalendar(2020, 5, 15, 18, 30).getTimeInMillis();
		assertEquals(picked, clock.dateDisplayMillis);
		// A short advance lets the date text refresh from dateDisplayMillis.
		advance(20);
		assertEquals("06/15/2020 18:30:00", clock.TV_Date.getText().toString());
		// the sun layer turns to 18:30, a quarter hour back in summer time, less its fudge
		float expected = 360f * (18.5f / 24f) + clock.DST + clock.SUNFUDGE;
		// 18.5 / 24 of a turn is 277.5 degrees, before DST and SUNFUDGE are added.
		assertEquals(expected, clock.sunangle, 1e-3);
		assertEquals(0, clock.adjustmentMode);
	}

	@Test
	public void withAUtcOverrideThePickerOpensOnTheShownTime() {
		// the override saved to the app as Settings saves it, nine hours from the device's zone
		CCSettings settings = adapter(startClock()).mCCSettings;
		// The override is saved with save(1) before timeControls starts a fresh clock that reads
		// it.
		settings.UTCOVERRIDE = true;
		// The offset is the device zone's raw offset in whole hours plus 9; integer division drops
		// any half hour, hence the 1800000 ms tolerance below.
		settings.utcoffset = TimeZone.getDefault().getRawOffset() / 3600000 + 9;
		settings.save(1);
		timeControls();
		// nine hours, or eight and a half in a zone on the half hour
		assertEquals(9 * 3600000, clock.utcOverrideOffset, 1800000);
		String shown = ClockAdapter.getDateString(clock.dateDisplayMillis, "MM/dd/yyyy HH:mm");

		tap(R.id.B_menu33_stop);
		DatePicker date = (DatePicker) clock.D_DatePickerDialog.findViewById(R.id.DP_datepicker);
		TimePicker time = (TimePicker) clock.D_DatePickerDialog.findViewById(R.id.TP_timepicker);
		// DatePicker months are 0-based, so 1 is added; the result is compared with the first 13
		// characters of the shown string, "MM/dd/yyyy HH".
		String opened = String.format("%02d/%02d/%04d %02d", date.getMonth() + 1, date.getDayOfMonth(), date.getYear(), time.getCurrentHour());
		assertEquals(shown.substring(0, 13), opened);
		click(clock.D_DatePickerDialog, R.id.B_datepickerdialog_set);
		// Setting without changes keeps the shown time to the minute, with the override applied.
		assertEquals(shown, ClockAdapter.getDateString(clock.dateDisplayMillis, "MM/dd/yyyy HH:mm"));
	}

	@Test
	public void aLaterDateSpinsForwardAndAnEarlierOneBackward() {
		timeControls();
		Calendar now = GregorianCalendar.getInstance();
		pick(now.get(Calendar.YEAR) + 1, now.get(Calendar.MONTH), 1, 12, 0);
		// A date a year ahead turns the sun forward by more than half a turn and at most a turn
		// and a half; the 2001 date turns it backward within the same range.
		assertTrue(clock.sundelta > 180f && clock.sundelta <= 540f);
		pick(2001, 0, 1, 12, 0);
		assertTrue(clock.sundelta < -180f && clock.sundelta >= -540f);
	}

	@Test
	public void setToCurrentTimeReturnsToNowAndCancelKeepsTheShownTime() {
		timeControls();
		pick(2001, 0, 1, 12, 0);
		tap(R.id.B_menu33_stop);
		click(clock.D_DatePickerDialog, R.id.B_datepickerdialog_cancel);
		assertFalse(clock.D_DatePickerDialog.isShowing());
		// Cancel keeps the picked 2001 time.
		assertEquals(new GregorianCalendar(2001, 0, 1, 12, 0).getTimeInMillis(), clock.dateDisplayMillis);

		tap(R.id.B_menu33_stop);
		click(clock.D_DatePickerDialog, R.id.B_datepickerdialog_settocurrenttime);
		assertTrue(Math.abs(clock.dateDisplayMillis - System.currentTimeMillis()) < 60000);
		// Set-to-current returns to now and uses the initial sun sequence duration, not the adjust
		// one.
		assertEquals(ClockAdapter.INITSUNSEQUENCETIME, clock.sunAnim.getDuration());
	}
}
