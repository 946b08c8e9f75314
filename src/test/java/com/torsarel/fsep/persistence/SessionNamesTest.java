/*
 * Checks the names that the session store proposes. The name for a new session is today's date
 * string plus _Data when that is free, and otherwise adds the lowest unused suffix from _1. The
 * resume name is the current session's title, or empty when there is none.
 */
package com.torsarel.fsep.persistence;

import static org.junit.Assert.assertEquals;

import android.app.Application;

import com.torsarel.fsep.TestSupport;
import com.torsarel.fsep.persistence.session.SessionNames;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SessionNamesTest {
    private Application app;
    private SonarDataViewModel model;
    private final String today = SonarDataRepository.GetTodayDateString() + "_Data";

    @Before
    public void setUp() throws Exception {
        TestSupport.resetSingletons();
        app = RuntimeEnvironment.getApplication();
        model = new SonarDataViewModel(app);
    }

    private SessionNames names() {
        // The Kotlin callback fills a one-element array, because a Java lambda can assign only
        // through an effectively final holder. It returns kotlin.Unit, as a Kotlin function type
        // requires.
        SessionNames[] names = new SessionNames[1];
        model.getSessionNames(loaded -> {
            names[0] = loaded;
            return kotlin.Unit.INSTANCE;
        });
        TestSupport.waitUntil("the names", () -> names[0] != null);
        return names[0];
    }

    @Test
    public void createNameTakesTheFirstFreeNumberAndResumeNameIsTheCurrentTitle() {
        SessionNames names = names();
        assertEquals(today, names.getCreateName());
        assertEquals("", names.getResumeName());

        TestSupport.storeSession(app, today, false);
        TestSupport.storeSession(app, today + "_2", false);
        TestSupport.storeSession(app, "Chew Valley", true);
        names = names();
        // With the plain name and _2 taken, _1 is the first free suffix.
        assertEquals(today + "_1", names.getCreateName());
        assertEquals("Chew Valley", names.getResumeName());

        TestSupport.storeSession(app, today + "_1", false);
        // Once _1 is taken as well and _2 is still in use, the next free suffix is _3.
        assertEquals(today + "_3", names().getCreateName());
    }
}
