/*
 * Robolectric tests of the main screen against the gateway from the inherited base class. They
 * cover tab titles and the cell spinner, the pager that refuses swipes, the back-key exit prompt,
 * and the door grid built from gateway data grouped by cell. launch starts the activity, keeps its
 * controller and waits until the grid has more than twelve children. holder and showsImage read
 * that grid, so every door test must call launch first. A door tap is checked on screen and also
 * by asking the gateway how many open records it holds in a window around the current time.
 */
package com.melmenia.smartsecurity;

import android.app.Dialog;
import android.content.DialogInterface;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.drawable.Drawable;
import android.os.Looper;
import android.support.design.widget.AppBarLayout;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.melmenia.smartsecurity.database.DatabaseManager;
import com.melmenia.smartsecurity.fragment.door.DoorFragment;
import com.melmenia.smartsecurity.fragment.door.DoorItemViewHolder;
import com.melmenia.smartsecurity.fragment.door.HeadViewHolder;
import com.melmenia.smartsecurity.helper.CellsDatabaseUtil;
import com.melmenia.smartsecurity.helper.DoorsDatabaseUtil;
import com.melmenia.smartsecurity.service.OpenDoorSectionRecordNet;
import com.melmenia.smartsecurity.widget.CustomViewPager;

import org.junit.Test;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/**
 * The tall screen gives the grid room for all thirteen items the tests read; a position that is
 * not laid out would give a null holder from findViewHolderForAdapterPosition.
 */
@Config(qualifiers = "w360dp-h1000dp")
public class MainActivityTest extends GatewayTestBase {

    /**
     * Set by launch and kept so that a test can recreate the activity and reach the new instance.
     */
    private ActivityController<MainActivity> controller;
    /**
     * Set by launch; holder and showsImage depend on it, so they fail if called before launch.
     */
    private RecyclerView doorList;

    private MainActivity launch() throws Exception {
        controller = launchMain();
        doorList = (RecyclerView) controller.get().findViewById(R.id.door_content_list);
        // More than twelve children means all thirteen items (headers at 0, 7 and 11, plus doors
        // and padding) are bound before any test reads a holder.
        waitUntil("the doors show", () -> doorList.getAdapter() != null && doorList.getChildCount() > 12);
        return controller.get();
    }

    /**
     * A null title means the tab shows the cell spinner instead of the text title; expanded says
     * whether the app bar should sit at top 0 or be scrolled away.
     */
    private static void assertTab(MainActivity activity, int position, String title, boolean expanded) throws Exception {
        final AppBarLayout appBar = (AppBarLayout) activity.findViewById(R.id.app_bar_layout);
        // Waits rather than asserting at once, because the app bar settles after the tab change.
        waitUntil("the app bar settles", () -> (appBar.getTop() == 0) == expanded);
        // The tab bar and the pager must agree on the position, so each is checked separately.
        assertEquals(position, ((TabLayout) activity.findViewById(R.id.main_tabLayout)).getSelectedTabPosition());
        assertEquals(position, ((CustomViewPager) activity.findViewById(R.id.main_view_pager)).getCurrentItem());
        TextView titleView = (TextView) activity.findViewById(R.id.toolbar_title);
        View spinner = activity.findViewById(R.id.cell_spinner);
        assertEquals(title == null ? View.GONE : View.VISIBLE, titleView.getVisibility());
        assertEquals(title == null ? View.VISIBLE : View.GONE, spinner.getVisibility());
        if (title != null) {
            assertEquals(title, titleView.getText().toString());
        }
    }

    @Test
    public void tabsShowTheirPageTitleOrSpinnerAndAppBarAndSurviveRecreation() throws Exception {
        MainActivity activity = launch();
        TabLayout tabs = (TabLayout) activity.findViewById(R.id.main_tabLayout);
        assertTab(activity, 0, "门禁控制", true);
        tabs.getTabAt(1).select();
        // Tab 1 is the only page that shows the spinner and no title.
        assertTab(activity, 1, null, false);
        tabs.getTabAt(2).select();
        assertTab(activity, 2, "我的", false);
        tabs.getTabAt(0).select();
        assertTab(activity, 0, "门禁控制", true);
        // Leaves tab 2 selected so the recreate below must restore a tab other than the first.
        tabs.getTabAt(2).select();

        controller.recreate();
        assertTab(controller.get(), 2, "我的", false);
    }

    @Test
    public void thePagerTakesNoSwipesUnlessPagingIsEnabled() throws Exception {
        CustomViewPager pager = (CustomViewPager) launch().findViewById(R.id.main_view_pager);
        MotionEvent down = MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 100, 100, 0);
        // With paging off, the pager neither intercepts nor handles a plain down event at (100,
        // 100); the same event is reused after paging is enabled.
        assertFalse(pager.onInterceptTouchEvent(down) || pager.onTouchEvent(down));
        pager.setPagingEnabled(true);
        assertTrue(pager.onTouchEvent(down));
    }

    @Test
    public void backAsksBeforeLeavingTheApp() throws Exception {
        MainActivity activity = launch();
        // Returning true shows that back is consumed, and a dialog opens instead of the activity
        // finishing.
        assertTrue(activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("确定要退出智能安防吗", ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        // Idling runs the dismissal posted by the click, so isShowing reads false afterwards.
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(dialog.isShowing());
        assertFalse(activity.isFinishing());

        activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        Dialog exitDialog = ShadowDialog.getLatestDialog();
        // Called just before the confirming click; the test expects the exit to surface as the
        // SecurityException caught below with message "exit 0", and fail runs only if nothing is
        // thrown.
        blockExit();
        try {
            ((AlertDialog) exitDialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            shadowOf(Looper.getMainLooper()).idle();
            fail("the process should end");
        } catch (SecurityException e) {
            assertEquals("exit 0", e.getMessage());
        }
        // The activity is already finishing when the exit is attempted.
        assertTrue(activity.isFinishing());
    }

    /**
     * Returns Object because position decides the holder type: HeadViewHolder at 0, 7 and 11,
     * DoorItemViewHolder elsewhere.
     */
    private Object holder(int position) {
        return doorList.findViewHolderForAdapterPosition(position);
    }

    private boolean showsImage(int position, int mipmap) {
        Drawable drawable = ((DoorItemViewHolder) holder(position)).doorImage.getDrawable();
        // Each call gets a new Drawable, so images are compared by constant state, which matches
        // when both come from the same resource.
        return drawable.getConstantState().equals(app.getResources().getDrawable(mipmap, null).getConstantState());
    }

    private int recordsOf(String device) throws Exception {
        // Epoch seconds as int; with now = 1000 the window asked for is 400 to 1600.
        int now = (int) (System.currentTimeMillis() / 1000);
        // 101 is the cell of the first header group, the group that holds the gate and the
        // carport.
        return OpenDoorSectionRecordNet.getDoorOpenRecode(app, 101, now - 600, now + 600, device.getBytes()).size();
    }

    @Test
    public void doorsComeFromTheGatewayGroupedByCellWithHeadersAndOnlineState() throws Exception {
        MainActivity activity = launch();
        // 101: header, four doors, two padding cells; 102: header, two doors, one padding; 103: header, one door
        String[] heads = {"幸福小区", "阳光花园", "和谐家园"};
        int[] headPositions = {0, 7, 11};
        // A null entry means the header hides its days label; only the first cell is expected that
        // way.
        String[] days = {null, "有效期30天", "有效期0天"};
        for (int i = 0; i < 3; i++) {
            HeadViewHolder head = (HeadViewHolder) holder(headPositions[i]);
            assertEquals(heads[i], head.headTitleTV.getText().toString());
            if (days[i] == null) {
                assertEquals(View.GONE, head.headTitleDays.getVisibility());
            } else {
                assertEquals(days[i], head.headTitleDays.getText().toString());
            }
        }
        // Indexed by position minus 1; null marks a padding cell, and the entries at positions 7
        // and 11 are headers that the loop skips.
        String[] doors = {"东大门", "1单元", "1号电梯", "地下车库", null, null, null, "南门", "2单元", null, null, "北门"};
        for (int position = 1; position < 13; position++) {
            if (position != 7 && position != 11) {
                DoorItemViewHolder door = (DoorItemViewHolder) holder(position);
                String name = doors[position - 1];
                assertEquals(name == null ? View.GONE : View.VISIBLE, door.view.getVisibility());
                // For padding only visibility is really checked, since both sides become an empty
                // string.
                assertEquals(name == null ? "" : name, name == null ? "" : door.doorName.getText().toString());
            }
        }
        assertTrue(showsImage(1, R.mipmap.door_gate_door_on_line));
        assertTrue(showsImage(3, R.mipmap.door_lift_door_online));
        assertTrue(showsImage(4, R.mipmap.door_carport_door_off_line));

        DatabaseManager manager = DatabaseManager.getInstance(activity);
        SQLiteDatabase db = manager.openDatabase();
        // Seven doors and three cells are stored, matching the 4 + 2 + 1 doors and three headers
        // on screen.
        assertEquals(7, DoorsDatabaseUtil.queryAllDoors(db).size());
        assertEquals(3, CellsDatabaseUtil.queryCells(db).size());
        manager.closeDatabase();
    }

    @Test
    public void theStoredDoorsShowWhenTheirStateCannotBeFetched() throws Exception {
        launch();
        // Stopping the gateway before recreate forces the new instance to build the grid from
        // stored rows alone.
        gateway.stop();
        controller.recreate();
        final RecyclerView doors = (RecyclerView) controller.get().findViewById(R.id.door_content_list);
        waitUntil("the stored doors show", () -> doors.getAdapter() != null && doors.getChildCount() > 12);
    }

    @Test
    public void theDoorGridIsBuiltAgainForANewView() throws Exception {
        FragmentManager manager = launch().getSupportFragmentManager();
        Fragment doors = null;
        for (Fragment page : manager.getFragments()) {
            // Keeps the last DoorFragment among the pages; doors stays null if there is none and
            // the detach then fails.
            doors = page instanceof DoorFragment ? page : doors;
        }
        // Detaching destroys the fragment's view and attaching builds a new one; commitNow applies
        // each step before the next line runs.
        manager.beginTransaction().detach(doors).commitNow();
        manager.beginTransaction().attach(doors).commitNow();
        // The grid is looked up again because the old view is gone.
        final RecyclerView grid = (RecyclerView) doors.getView().findViewById(R.id.door_content_list);
        waitUntil("the doors show again", () -> grid.getAdapter() != null && grid.getChildCount() > 12);
    }

    @Test
    public void anOnlineDoorOpensForASecondAndTheGatewayRecordsIt() throws Exception {
        launch();
        // Position 1 holds GATE, the online gate of cell 101.
        tap(((DoorItemViewHolder) holder(1)).view);
        waitUntil("the gate shows opening", () -> showsImage(1, R.mipmap.door_gate_door_opening));
        // Exactly one record shows the tap reached the gateway once.
        assertEquals(1, recordsOf(GATE));
        // Moves the main looper clock on by one second so the delayed close runs and the image
        // returns to online.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        waitUntil("the gate shows closed", () -> showsImage(1, R.mipmap.door_gate_door_on_line));
    }

    @Test
    public void offlineAndExpiredDoorsSendNothing() throws Exception {
        launch();
        // Position 4 is the offline carport: no toast follows, and the short sleep gives any
        // request time to start before the check.
        tap(((DoorItemViewHolder) holder(4)).view);
        Thread.sleep(300);
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(ShadowToast.getLatestToast());

        // Position 12 is the door of the expired cell; its toast shows at once, with no wait.
        tap(((DoorItemViewHolder) holder(12)).view);
        assertEquals("该小区已到期，请先充值再使用！", ShadowToast.getTextOfLatestToast());
        Thread.sleep(300);
        // The sum is zero only if neither tap reached the gateway.
        assertEquals(0, recordsOf(OFFLINE_CARPORT) + recordsOf(EXPIRED_CELL_DOOR));
    }

    @Test
    public void aRefusalFromTheGatewayShowsItsToast() throws Exception {
        launch();
        gateway.stop();
        List<String> data = gatewayData();
        // Only the gate's line changes from online to offline, in the restarted gateway; the grid
        // still shows the online state loaded before.
        data.set(data.indexOf("door|" + GATE + "|101|东大门|0|online|camera"), "door|" + GATE + "|101|东大门|0|offline|camera");
        gateway = startGateway(data);
        tap(((DoorItemViewHolder) holder(1)).view);
        waitUntil("the refusal shows", () -> "链路不通".equals(ShadowToast.getTextOfLatestToast()));
        // After the refusal toast, the gate keeps its online image rather than showing it as
        // opening.
        assertTrue(showsImage(1, R.mipmap.door_gate_door_on_line));
    }
}
