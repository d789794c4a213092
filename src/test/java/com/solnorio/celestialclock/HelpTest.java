/*
 * Follows the Help button from menu stage 3 to the activity intent it starts, builds
 * CCHelpViewPager from that intent and swipes one page. shownPage finds the page on screen by its
 * position, because the pager also keeps neighbouring pages as children.
 */
package com.solnorio.celestialclock;

import static com.solnorio.celestialclock.ClockTestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Menu > Help starts the help screen, which pages through the tutorials' texts. */
@RunWith(RobolectricTestRunner.class)
public class HelpTest {

	@Test
	public void helpButtonStartsTheHelpScreenWhichPagesThroughTheTutorials() {
		MainActivity main = startClock();
		ClockScreenTest.menuShown(main);
		click(main.findViewById(R.id.B_menu03_help));
		Intent started = shadowOf(main).getNextStartedActivity();
		assertEquals(CCHelpViewPager.class.getName(), started.getComponent().getClassName());

		CCHelpViewPager help = Robolectric.buildActivity(CCHelpViewPager.class, started).setup().get();
		assertEquals(help.getString(R.string.tut01_text), shownPage(help));
		help.mViewPager.beginFakeDrag();
		// Ten drags of 40 px to the left move the pager 400 px, and the test expects the pager to
		// settle on page 1 once the drag ends and the scroll has run.
		for (int i = 0; i < 10; i++) {
			help.mViewPager.fakeDragBy(-40);
		}
		help.mViewPager.endFakeDrag();
		advance(1000);
		assertEquals(1, help.mViewPager.getCurrentItem());
		assertEquals(help.getString(R.string.tut02_text), shownPage(help));
	}

	static String shownPage(CCHelpViewPager help) {
		int current = help.mViewPager.getCurrentItem();
		for (int i = 0; i < help.mViewPager.getChildCount(); i++) {
			TextView page = (TextView) help.mViewPager.getChildAt(i);
			// Each page is looked for at its index times the pager's width, so the current page's
			// left edge equals that product.
			if (page.getLeft() == current * help.mViewPager.getWidth()) {
				return page.getText().toString();
			}
		}
		return null;
	}
}
