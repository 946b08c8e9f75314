/*
 * Drives the session list screen end to end in Robolectric: row order and contents, tapping a row
 * to open replay, creating a session, and the row menu's resume, rename, note, export and delete.
 * It also checks that the text dialogs survive the activity being recreated, and that a failed
 * export is reported. Sessions and pings are seeded through TestSupport and the repository, and
 * stored state is read back through a SonarDataViewModel off the main thread. Because the list and
 * the database update asynchronously, each step waits on a condition before asserting.
 */
package com.torsarel.fsep.sessions;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.RecyclerView;

import com.torsarel.fsep.R;
import com.torsarel.fsep.TestSupport;
import com.torsarel.fsep.persistence.SonarDataRepository;
import com.torsarel.fsep.persistence.SonarDataViewModel;
import com.torsarel.fsep.persistence.session.Session;
import com.torsarel.fsep.persistence.sonarPing.SonarPing;
import com.torsarel.fsep.sonar.sonar_replay.SonarReplayActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class SessionListActivityTest {
    private Application app;
    private SonarDataViewModel model;

    @Before
    public void setUp() throws Exception {
        TestSupport.resetSingletons();
        app = RuntimeEnvironment.getApplication();
        model = new SonarDataViewModel(app);
    }

    /**
     * setup() takes the activity through create, start and resume, so the list observer is
     * registered when the activity is returned.
     */
    private SessionListActivity open() {
        return Robolectric.buildActivity(SessionListActivity.class).setup().get();
    }

    /**
     * Robolectric does not lay out views by itself, so the list is measured and laid out into a
     * 480 by 2000 area to make it bind view holders. Without this, the position has no holder, and
     * the call below throws a NullPointerException.
     */
    private static View row(SessionListActivity activity, int position) {
        RecyclerView list = activity.findViewById(R.id.recyclerview);
        list.measure(0, 0);
        list.layout(0, 0, 480, 2000);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    /**
     * Reads the adapter's item count, which needs no layout, so it can be polled while rows are
     * still loading.
     */
    private static int rowCount(SessionListActivity activity) {
        return ((RecyclerView) activity.findViewById(R.id.recyclerview)).getAdapter().getItemCount();
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    /**
     * Reads the session straight from the database, not from the screen, so assertions see what
     * was actually stored.
     */
    private Session stored(int id) {
        return TestSupport.offMain(() -> model.GetSession(id));
    }

    /**
     * Searches the view tree depth first and returns the first Button whose label matches exactly,
     * or null. Callers click the result directly, so a missing label ends the test with a
     * NullPointerException.
     */
    private static Button buttonWithText(View view, String text) {
        if (view instanceof Button && ((Button) view).getText().toString().equals(text)) return (Button) view;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                Button found = buttonWithText(((ViewGroup) view).getChildAt(i), text);
                if (found != null) return found;
            }
        }
        return null;
    }

    /** Types into the text dialog that the last menu pick opened, and presses OK. */
    private static void typeAndConfirm(Dialog previous, String text) {
        // The dialog opens after the menu pick has been handled, so this waits until the latest
        // dialog is no longer the one that was showing before the pick.
        TestSupport.waitUntil("the text dialog", () -> ShadowDialog.getLatestDialog() != previous);
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((TextView) dialog.findViewById(R.id.edit_text_box)).setText(text);
        ((AlertDialog) dialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    }

    @Test
    public void listShowsSessionsNewestFirstAndATapOpensTheirSonarReplay() {
        // The first session stored is the older one and not current, so it is listed second.
        int older = TestSupport.storeSession(app, "Llandegfedd", false);
        TestSupport.storeSession(app, "Chew Valley", true);
        TestSupport.offMain(() -> {
            // Three pings are stored for the older session, so its row shows a count of 3 while
            // the current session's row shows 0.
            for (int i = 0; i < 3; i++) SonarDataRepository.getRepository(app).insertPingDirect(new SonarPing(older));
            return null;
        });
        SessionListActivity activity = open();
        RecyclerView list = activity.findViewById(R.id.recyclerview);
        // The adapter fills asynchronously from the database, so the rows are not bound until both
        // sessions have arrived.
        TestSupport.waitUntil("two rows", () -> list.getAdapter().getItemCount() == 2);

        View first = row(activity, 0);
        assertEquals("Chew Valley", text(first, R.id.txtTitle));
        // The current session is the one whose title is drawn in cyan.
        assertEquals(Color.CYAN, ((TextView) first.findViewById(R.id.txtTitle)).getCurrentTextColor());
        View second = row(activity, 1);
        assertEquals("Llandegfedd", text(second, R.id.txtTitle));
        assertEquals("2026-12-02", text(second, R.id.txtDate));
        assertEquals("3", text(second, R.id.txtSize));
        assertEquals("0", text(first, R.id.txtSize));

        // Tapping a row starts the replay activity for that row's session. The id travels as the
        // "SessionId" extra, read with a default of -1, so a missing extra fails the comparison.
        second.performClick();
        Intent replay = shadowOf(activity).getNextStartedActivity();
        assertEquals(SonarReplayActivity.class.getName(), replay.getComponent().getClassName());
        assertEquals(older, replay.getIntExtra("SessionId", -1));
    }

    @Test
    public void newSessionDialogCreatesTheCurrentSession() {
        int old = TestSupport.storeSession(app, "Chew Valley", true);
        SessionListActivity activity = open();

        // The button is found by its label because the test has no view id to look it up by.
        buttonWithText(activity.getWindow().getDecorView(), "New session").performClick();
        // Confirms the new-session dialog without typing anything, which accepts the default title
        // checked below.
        TestSupport.answerLatestDialog(null, DialogInterface.BUTTON_POSITIVE);

        // The default title is today's date string from the repository, followed by "_Data".
        String created = SonarDataRepository.GetTodayDateString() + "_Data";
        TestSupport.waitUntil("the new current session", () -> created.equals(TestSupport.offMain(() -> model.GetSession(model.getCurrentSessionId())).getTitle()));
        // Creating a session takes the current flag away from the session that held it.
        assertFalse(stored(old).getCurrent());
    }

    @Test
    public void rowMenuResumesRenamesNotesExportsAndDeletes() throws Exception {
        int other = TestSupport.storeSession(app, "Llandegfedd", false);
        int current = TestSupport.storeSession(app, "Chew Valley", true);
        // A ping index of 7, depth bin 40 and depth scale 25 are set so that the exported CSV line
        // can be checked field by field.
        SonarPing ping = new SonarPing(other);
        ping.setPingIndex(7);
        ping.setDepthBin(40);
        ping.setDepthScale(25);
        TestSupport.offMain(() -> {
            SonarDataRepository.getRepository(app).insertPingDirect(ping);
            SonarDataRepository.getRepository(app).insertPingDirect(new SonarPing(current));
            return null;
        });
        SessionListActivity activity = open();
        RecyclerView list = activity.findViewById(R.id.recyclerview);
        TestSupport.waitUntil("two rows", () -> list.getAdapter().getItemCount() == 2);

        // The current session cannot be deleted.
        row(activity, 0).findViewById(R.id.menuButton).performClick();
        // Row 0 holds the current session, because the newest session is listed first, and
        // deleting it is refused with a toast.
        TestSupport.pickLatestMenuItem(R.id.context_delete);
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("Cannot delete Current Session"));

        // Resume makes the other one current, and only it.
        row(activity, 1).findViewById(R.id.menuButton).performClick();
        TestSupport.pickLatestMenuItem(R.id.context_resume);
        // Both flags are checked so that exactly one session is current after the resume.
        TestSupport.waitUntil("resumed", () -> stored(other).getCurrent() && !stored(current).getCurrent());

        // Rename and note are stored.
        row(activity, 1).findViewById(R.id.menuButton).performClick();
        // The dialog showing before the pick is kept, so that typeAndConfirm can wait for the new
        // one to replace it.
        Dialog before = ShadowDialog.getLatestDialog();
        TestSupport.pickLatestMenuItem(R.id.context_rename);
        typeAndConfirm(before, "Llandegfedd 23.3.18");
        TestSupport.waitUntil("renamed", () -> stored(other).getTitle().equals("Llandegfedd 23.3.18"));

        row(activity, 1).findViewById(R.id.menuButton).performClick();
        before = ShadowDialog.getLatestDialog();
        TestSupport.pickLatestMenuItem(R.id.context_note);
        typeAndConfirm(before, "Windy");
        TestSupport.waitUntil("noted", () -> "Windy".equals(stored(other).getNote()));

        // Export writes the dates, the note and one CSV line per ping.
        TestSupport.waitUntil("the new title and note shown", () -> text(row(activity, 1), R.id.txtTitle).equals("Llandegfedd 23.3.18")
                && text(row(activity, 1), R.id.txtNote).equals("Windy"));
        row(activity, 1).findViewById(R.id.menuButton).performClick();
        TestSupport.pickLatestMenuItem(R.id.context_export);
        TestSupport.waitUntil("the export toast", () -> "File export complete".equals(ShadowToast.getTextOfLatestToast()));
        // The export file is named after the session's new title, with a .log suffix, in a
        // SonarLogs folder under the public Documents directory.
        File log = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOCUMENTS), "SonarLogs/Llandegfedd 23.3.18.log");
        List<String> lines = Files.readAllLines(log.toPath());
        assertEquals("<created_date>2026-12-01</created_date>", lines.get(0));
        assertEquals("<note>Windy</note>", lines.get(2));
        assertEquals("<data>", lines.get(3));
        assertEquals(ping.toExportCsv(), lines.get(4));
        // The CSV line starts with the ping index, a boolean, the latitude and longitude with six
        // decimals, and then the depth bin and depth scale.
        assertTrue(lines.get(4).startsWith("7,false,0.000000, 0.000000,40, 25,"));
        assertEquals(5, lines.size());

        // Delete asks first, then removes the session with its pings.
        row(activity, 0).findViewById(R.id.menuButton).performClick();
        before = ShadowDialog.getLatestDialog();
        TestSupport.pickLatestMenuItem(R.id.context_delete);
        TestSupport.answerLatestDialog(before, DialogInterface.BUTTON_POSITIVE);
        TestSupport.waitUntil("deleted", () -> list.getAdapter().getItemCount() == 1);
        // The deleted session's ping goes with it, while the other session keeps its one ping.
        assertTrue(TestSupport.offMain(() -> model.getSessionPings(current)).isEmpty());
        assertEquals(1, TestSupport.offMain(() -> model.getSessionPings(other)).size());
    }

    @Test
    public void textDialogsStillWorkWhenThePhoneIsTurned() {
        int session = TestSupport.storeSession(app, "Llandegfedd", true);
        // The controller is kept so that the activity can be recreated, as happens when the screen
        // turns.
        ActivityController<SessionListActivity> controller = Robolectric.buildActivity(SessionListActivity.class).setup();
        TestSupport.waitUntil("the row", () -> rowCount(controller.get()) == 1);

        row(controller.get(), 0).findViewById(R.id.menuButton).performClick();
        TestSupport.pickLatestMenuItem(R.id.context_note);
        // The dialog is captured before recreate(), and typeAndConfirm then waits for a different
        // dialog. So the test passes only if the recreated activity shows the dialog again and the
        // typed text reaches the database.
        Dialog turned = ShadowDialog.getLatestDialog();
        controller.recreate();
        typeAndConfirm(turned, "Windy");
        TestSupport.waitUntil("noted", () -> "Windy".equals(stored(session).getNote()));

        // The recreated activity loads its list afresh, so its row is waited for before the menu
        // is used again.
        TestSupport.waitUntil("the row", () -> rowCount(controller.get()) == 1);
        row(controller.get(), 0).findViewById(R.id.menuButton).performClick();
        TestSupport.pickLatestMenuItem(R.id.context_rename);
        turned = ShadowDialog.getLatestDialog();
        controller.recreate();
        typeAndConfirm(turned, "Chew Valley");
        TestSupport.waitUntil("renamed", () -> stored(session).getTitle().equals("Chew Valley"));

        buttonWithText(controller.get().getWindow().getDecorView(), "New session").performClick();
        // Runs the main looper's pending work so that the new-session dialog is showing before it
        // is captured.
        shadowOf(Looper.getMainLooper()).idle();
        turned = ShadowDialog.getLatestDialog();
        controller.recreate();
        typeAndConfirm(turned, "Bala");
        // A title typed into the restored dialog becomes the title of the new current session.
        TestSupport.waitUntil("the new current session", () -> "Bala".equals(TestSupport.offMain(() -> model.GetSession(model.getCurrentSessionId())).getTitle()));
    }

    @Test
    public void anExportThatCannotBeWrittenSaysSo() {
        TestSupport.storeSession(app, "Bala", true);
        // A folder stands where the file would go.
        new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOCUMENTS), "SonarLogs/Bala.log").mkdirs();
        SessionListActivity activity = open();
        TestSupport.waitUntil("the row", () -> rowCount(activity) == 1);
        row(activity, 0).findViewById(R.id.menuButton).performClick();
        TestSupport.pickLatestMenuItem(R.id.context_export);
        // Waits for any toast to appear and then compares its text, so a wrong message is reported
        // as such and not as a timeout.
        TestSupport.waitUntil("the export toast", () -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("File export failed", ShadowToast.getTextOfLatestToast());
    }
}
