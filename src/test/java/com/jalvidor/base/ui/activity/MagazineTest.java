/*
 * Walks the magazine screens against canned answers. The first test opens the latest volume from
 * the list, then goes from "view all" to the volume list, opens one volume to read, and adds then
 * cancels it as a favourite, checking the queries sent. The second starts the read screen directly
 * for an h5 volume that is already a favourite and cancels it, checking the icon swap. open turns
 * the next recorded start into a built activity, and tap uses find to click a view by its text.
 */
package com.jalvidor.base.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.jalvidor.base.R;
import com.jalvidor.base.StandInTest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * Magazines as the discover tab opens them: the list, all volumes of one, reading a volume and
 * marking it a favourite.
 */
@RunWith(RobolectricTestRunner.class)
public class MagazineTest extends StandInTest {

    @Test
    public void readAVolumeAndFavourIt() throws Exception {
        logIn();
        // last_update_vol_id is the volume the list's image opens directly, as the extra checked
        // below shows.
        answer("magazine/list.json", "{\"body\": [{\"id\": 5, \"title\": \"Learning Weekly\", \"last_update_vol\": \"No. 12\","
                + " \"last_update_vol_id\": 512, \"last_update_type\": \"img\", \"total_count\": 2}]}");
        answer("magazine/vol/list.json", "{\"body\": {\"id\": 5, \"title\": \"Learning Weekly\", \"total_count\": 2,"
                + " \"volumes\": [{\"volume_id\": 512, \"volume\": \"No. 12\", \"type\": \"img\"}, {\"volume_id\": 511, \"volume\": \"No. 11\", \"type\": \"img\"}]}}");
        answer("magazine/vol/detail.json", "{\"body\": {\"isFavor\": 0, \"imgs\": [\"p1.jpg\", \"p2.jpg\"]}}");
        answer("magazine/favor/add.json", "{\"body\": null}");
        answer("magazine/favor/cancel.json", "{\"body\": null}");

        final MagazineListActivity list = Robolectric.buildActivity(MagazineListActivity.class).setup().get();
        await(() -> shows(list.getWindow().getDecorView(), "Learning Weekly"));
        list.findViewById(R.id.magazinefg_image).performClick();
        Intent latest = shadowOf(list).getNextStartedActivity();
        // The default of 0 makes a missing extra fail the check.
        assertEquals(512, latest.getLongExtra("EXTRA_MAGAZINE_SUBITEM", 0));
        list.findViewById(R.id.magazine_viewall).performClick();
        final MagazineDetailActivity detail = open(list, MagazineDetailActivity.class);
        await(() -> shows(detail.getWindow().getDecorView(), "No. 11"));
        tap(detail.getWindow().getDecorView(), "No. 11");
        final MagazineReadActivity read = open(detail, MagazineReadActivity.class);
        // The answer has two images, so the page counter reads 1/2 on the first page.
        await(() -> shows(read.getWindow().getDecorView(), "1/2"));
        // The magazine id comes from the list and the volume id from the row tapped, not the
        // latest volume.
        assertEquals("magazine_id=5&volume_id=511", server.lastTo("magazine/vol/detail").query);

        // isFavor starts at 0, so the first click adds the favourite. Each wait checks both the
        // request and the model flag, so the second click starts from the updated state.
        read.findViewById(R.id.mgread_ding).performClick();
        await(() -> server.lastTo("magazine/favor/add") != null && read.magazine.getIsFavor() == 1);
        read.findViewById(R.id.mgread_ding).performClick();
        await(() -> server.lastTo("magazine/favor/cancel") != null && read.magazine.getIsFavor() == 0);
        assertEquals("volume_id=511", server.lastTo("magazine/favor/cancel").query);
    }

    @Test
    public void favourAnH5Volume() throws Exception {
        logIn();
        answer("magazine/vol/detail.json", "{\"body\": {\"isFavor\": 1}}");
        answer("magazine/favor/cancel.json", "{\"body\": null}");
        Activity caller = Robolectric.buildActivity(Activity.class).setup().get();
        // start fires its intent from caller, so open below can pick it up; the h5 URL points at
        // the test server.
        MagazineReadActivity.start(caller, "No. 13", 5, 513, "h5", server.getBaseUrl() + "magazine/513.html");
        final MagazineReadActivity read = open(caller, MagazineReadActivity.class);
        // The favour icon is looked up until it exists, since the screen only has it after the
        // detail answer.
        await(() -> read.findViewById(R.id.iv_favor) != null);
        ImageView favor = (ImageView) read.findViewById(R.id.iv_favor);
        // The detail answer says isFavor 1, so the pressed icon shows from the start.
        assertEquals(R.drawable.zan_press, shadowOf(favor.getDrawable()).getCreatedFromResId());

        // Clicking an already favoured volume sends cancel and switches to the normal icon.
        favor.performClick();
        await(() -> server.lastTo("magazine/favor/cancel") != null && read.magazine.getIsFavor() == 0);
        assertEquals(R.drawable.zan_normal, shadowOf(favor.getDrawable()).getCreatedFromResId());
    }

    private static <T extends Activity> T open(Activity from, Class<T> screen) {
        // getNextStartedActivity removes the intent it returns, so successive calls walk through
        // the starts in order; if nothing was started, intent is null and getComponent throws.
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(screen, intent).setup().get();
    }

    /**
     * Clicks the nearest clickable view around the TextView showing text.
     */
    private static void tap(View root, String text) {
        View view = find(root, text);
        // The matched TextView often has no listener of its own, so the loop climbs to the first
        // ancestor that has one, such as a list row.
        while (!view.hasOnClickListeners()) {
            view = (View) view.getParent();
        }
        view.performClick();
    }

    /**
     * Depth-first in child order, it returns the first TextView whose whole text equals text, or
     * null if none does.
     */
    private static View find(View root, String text) {
        if (root instanceof TextView && text.equals(((TextView) root).getText().toString())) {
            return root;
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                View found = find(((ViewGroup) root).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
