/*
 * Tests the third tab of the main screen, whose own details come from the gateway and are stored
 * in the database and in app.ownerName. It also covers the cell list and its marked choice
 * surviving recreation, and the help list and change-number button. openMine selects tab 2 and
 * idles the main looper so the page is shown. text reads a TextView's string by id.
 */
package com.melmenia.smartsecurity.fragment.mine;

import android.database.sqlite.SQLiteDatabase;
import android.support.design.widget.TabLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.melmenia.smartsecurity.GatewayTestBase;
import com.melmenia.smartsecurity.MainActivity;
import com.melmenia.smartsecurity.R;
import com.melmenia.smartsecurity.activity.ChangeUserNumberActivity;
import com.melmenia.smartsecurity.database.DatabaseManager;
import com.melmenia.smartsecurity.helper.PersonCenterDatabaseUtil;

import org.junit.Test;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

@Config(qualifiers = "w360dp-h800dp")
public class MineFragmentTest extends GatewayTestBase {

    private static MainActivity openMine(MainActivity activity) {
        ((TabLayout) activity.findViewById(R.id.main_tabLayout)).getTabAt(2).select();
        shadowOf(activity.getMainLooper()).idle();
        return activity;
    }

    private static String text(MainActivity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void ownDetailsComeFromTheGatewayAndShowFromTheDatabaseWhenItIsDown() throws Exception {
        ActivityController<MainActivity> controller = launchMain();
        final MainActivity activity = openMine(controller.get());
        // Awaited because the name arrives from the gateway; the other fields are read once it
        // shows.
        waitUntil("the details show", () -> text(activity, R.id.mine_name_tv).equals("张伟"));
        assertEquals(OFFICER, text(activity, R.id.mine_phone_tv));
        assertEquals("110023", text(activity, R.id.mine_badge_tv));
        assertEquals("东城分局和平派出所", text(activity, R.id.mine_address_tv));
        // The name is also kept on the application object.
        assertEquals("张伟", app.ownerName);
        DatabaseManager manager = DatabaseManager.getInstance(activity);
        SQLiteDatabase db = manager.openDatabase();
        assertEquals("110023", PersonCenterDatabaseUtil.queryPersonInfoByCellId(db).getBadge());
        manager.closeDatabase();

        // With the gateway down and the cached name cleared, the recreated screen must show the
        // name from the database and set app.ownerName again.
        gateway.stop();
        app.ownerName = null;
        controller.recreate();
        assertEquals("张伟", text(openMine(controller.get()), R.id.mine_name_tv));
        assertEquals("张伟", app.ownerName);
    }

    /**
     * Returns the last row whose select mark is visible, or -1 if no row is marked.
     */
    private static int markedRow(ListView cells) {
        int marked = -1;
        for (int i = 0; i < cells.getChildCount(); i++) {
            if (cells.getChildAt(i).findViewById(R.id.mine_cell_item_select).getVisibility() == View.VISIBLE) {
                marked = i;
            }
        }
        return marked;
    }

    @Test
    public void theCellsAreListedAndTheChosenOneStaysMarked() throws Exception {
        ActivityController<MainActivity> controller = launchMain();
        final MainActivity activity = controller.get();
        // The cell list is opened only after the door grid has an adapter, as the wait label says
        // the doors are stored by then.
        waitUntil("the doors are stored", () -> ((RecyclerView) activity.findViewById(R.id.door_content_list)).getAdapter() != null);
        final ListView cells = (ListView) openMine(activity).findViewById(R.id.mine_cell_list);
        waitUntil("the cells are listed", () -> cells.getChildCount() == 3);
        assertEquals("东城区-和平街道-阳光花园", ((TextView) cells.getChildAt(1).findViewById(R.id.mine_cell_item_name)).getText().toString());
        // No row is marked before the user picks one.
        assertEquals(-1, markedRow(cells));
        // Clicks row 1 as both position and id, then idles so the mark is drawn.
        cells.performItemClick(cells.getChildAt(1), 1, 1);
        shadowOf(activity.getMainLooper()).idle();
        assertEquals(1, markedRow(cells));

        // The new instance must mark the same row, so the choice outlives recreation.
        controller.recreate();
        final ListView recreated = (ListView) controller.get().findViewById(R.id.mine_cell_list);
        waitUntil("the cells are listed again", () -> recreated.getChildCount() == 3);
        assertEquals(1, markedRow(recreated));
    }

    @Test
    public void theHelpRowsShowAndTheButtonOpensChangeNumber() throws Exception {
        MainActivity activity = openMine(launchMain().get());
        RecyclerView help = (RecyclerView) activity.findViewById(R.id.mine_help_list);
        String[] questions = activity.getResources().getStringArray(R.array.question);
        String[] answers = activity.getResources().getStringArray(R.array.answer);
        // One help row per question, and the answer array must be just as long for each row to
        // have its answer.
        assertEquals(questions.length, help.getAdapter().getItemCount());
        assertEquals(questions.length, answers.length);
        View first = help.getChildAt(0);
        assertEquals(questions[0], ((TextView) first.findViewById(R.id.help_item_head)).getText().toString());
        assertEquals(answers[0], ((TextView) first.findViewById(R.id.help_item_content)).getText().toString());

        // Nothing is started for a result before the click, so the intent read afterwards comes
        // from the button.
        assertNull(shadowOf(activity).getNextStartedActivityForResult());
        activity.findViewById(R.id.mine_change_number_bt).performClick();
        assertEquals(ChangeUserNumberActivity.class.getName(),
                shadowOf(activity).getNextStartedActivityForResult().intent.getComponent().getClassName());
    }
}
