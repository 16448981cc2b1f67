/*
 * Checks that the person-details screen, started with cell 101 and a phone passed as a long, fills
 * its name, identity, address and phone fields from the gateway. The name is awaited first, and
 * the other fields are read only after it appears.
 */
package com.melmenia.smartsecurity.activity;

import android.content.Intent;
import android.widget.TextView;

import com.melmenia.smartsecurity.GatewayTestBase;
import com.melmenia.smartsecurity.R;

import org.junit.Test;
import org.robolectric.Robolectric;

import static org.junit.Assert.assertEquals;

public class OpenDoorPersonInfoActivityTest extends GatewayTestBase {

    private static String text(OpenDoorPersonInfoActivity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void showsTheGatewaysDetailsOfWhoOpened() throws Exception {
        Intent intent = new Intent(app, OpenDoorPersonInfoActivity.class)
                .putExtra(OpenDoorPersonInfoActivity.CELL_ID, 101)
                .putExtra(OpenDoorPersonInfoActivity.PHONE_STR, Long.parseLong(OTHER_OFFICER));
        final OpenDoorPersonInfoActivity activity = Robolectric.buildActivity(OpenDoorPersonInfoActivity.class, intent).setup().get();
        // The title is set at once, without any gateway reply.
        assertEquals("人员信息", text(activity, R.id.toolbar_title));
        waitUntil("the details show", () -> text(activity, R.id.person_name_tv).equals("李秀英"));
        assertEquals("业主", text(activity, R.id.person_id_tv));
        assertEquals("东城分局安定门派出所", text(activity, R.id.person_address_tv));
        assertEquals(OTHER_OFFICER, text(activity, R.id.person_phone_tv));
    }
}
