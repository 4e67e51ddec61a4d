/*
 * Checks the push debug screen against JPushInterface. The alias button refuses an empty field
 * with a toast. An alias and a comma-separated tag list are then set and read back from the
 * client. The switch button stops the push service and changes its label to match.
 */
package com.jalvidor.base.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.Button;
import android.widget.EditText;

import com.jalvidor.base.R;
import com.jalvidor.base.StandInTest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.HashSet;

import cn.jpush.android.api.JPushInterface;

/**
 * The push debug screen: the push service switch, the device's alias and tags.
 */
@RunWith(RobolectricTestRunner.class)
public class JPushMessageActivityTest extends StandInTest {

    @Test
    public void aliasTagsAndTheSwitchReachThePushClient() throws Exception {
        JPushMessageActivity activity = Robolectric.buildActivity(JPushMessageActivity.class).setup().get();

        activity.findViewById(R.id.btn_alias).performClick();
        // The alias field is still empty here, so the click must stop at the toast.
        assertEquals("别名不能为空", ShadowToast.getTextOfLatestToast());

        ((EditText) activity.findViewById(R.id.et_alias)).setText("alex");
        activity.findViewById(R.id.btn_alias).performClick();
        ((EditText) activity.findViewById(R.id.et_tag)).setText("sales,north");
        activity.findViewById(R.id.btn_tag).performClick();
        // Drains the main looper so work posted by the alias and tag clicks has run before the
        // toast is read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("设置成功", ShadowToast.getTextOfLatestToast());
        assertEquals("alex", JPushInterface.getAlias(activity));
        // The text sales,north is split on the comma into a set of two tags.
        assertEquals(new HashSet<>(Arrays.asList("sales", "north")), JPushInterface.getTags(activity));

        Button push = (Button) activity.findViewById(R.id.btn_jpush);
        push.performClick();
        // One click stops the service, and the button text changes with it.
        assertTrue(JPushInterface.isPushStopped(activity));
        assertEquals("服务已关闭，点击开启", push.getText().toString());
    }
}
