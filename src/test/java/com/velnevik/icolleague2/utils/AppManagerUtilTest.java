/*
 * Checks needUpdate(current, offered) on dotted version texts, run under Robolectric with a plain
 * Application.
 */
package com.velnevik.icolleague2.utils;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** needUpdate decides whether a newer init file or app version replaces the one in use. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class AppManagerUtilTest {

    @Test
    public void versionsCompareNumericallyPartByPart() {
        assertTrue(AppManagerUtil.needUpdate("2.3.1709131", "2.3.1709132"));
        // Parts compare as numbers, so 10 is above 9 although "10" sorts before "9" as text.
        assertTrue(AppManagerUtil.needUpdate("2.9", "2.10"));
        assertFalse(AppManagerUtil.needUpdate("2.10", "2.9"));
        assertFalse(AppManagerUtil.needUpdate("2.3.1", "2.3.1"));
        // An extra part makes 1.0.1 newer than 1.0, but 1.0 is not newer than 1.0.0, so a missing
        // part counts as zero.
        assertTrue(AppManagerUtil.needUpdate("1.0", "1.0.1"));
        assertFalse(AppManagerUtil.needUpdate("1.0.0", "1.0"));
    }

    @Test
    public void missingOldVersionUpdatesMissingNewVersionNever() {
        // An empty or null current version asks for the update; an empty offered version does not.
        assertTrue(AppManagerUtil.needUpdate("", "1.0"));
        assertTrue(AppManagerUtil.needUpdate(null, "1.0"));
        assertFalse(AppManagerUtil.needUpdate("1.0", ""));
    }
}
