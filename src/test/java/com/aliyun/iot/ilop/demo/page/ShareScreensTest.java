/*
 * Drives the share screens against the cloud returned by Screens.signedInWith for gw1: adding
 * share users, accepting and declining shares made to the signed-in account, cancelling one by a
 * left swipe, and clearing all. Account changes go through cloud.signIn, and each switch away is
 * followed by a switch back to the first account before the screens are touched again. Results are
 * checked on the lists and also through WebAPI.getShareDevices, which refills Cache, and
 * cloud.boundIotIds, which shows what an account has bound.
 */
package com.aliyun.iot.ilop.demo.page;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.aliyun.iot.ilop.demo.page.fragment.ShareFragment;
import com.aliyun.iot.ilop.demo.page.ilopmain.DeviceUserAddActivity;
import com.aliyun.iot.ilop.demo.tgData.Cache;
import com.aliyun.iot.ilop.demo.tgData.ShareDevice;
import com.aliyun.iot.ilop.demo.tgData.WebAPI;
import com.tengen.master.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;

import standin.Await;
import standin.StandInCloud;

import static com.aliyun.iot.ilop.demo.page.Screens.dialogText;
import static com.aliyun.iot.ilop.demo.page.Screens.text;
import static com.aliyun.iot.ilop.demo.page.Screens.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

/** Job 12: shares of mine and to me, accept, decline, clear, cancel by swipe, add a share user. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class ShareScreensTest {
    private StandInCloud cloud;

    @Before
    public void loadFirstGateway() throws Exception {
        cloud = Screens.signedInWith("gw1");
    }

    /**
     * Opens the add-user screen, enters the name and taps save. An empty name must raise the
     * prompt dialog; any other name must make the screen finish within the waitFor limit of 5, so
     * a rejected name fails the test at that wait.
     */
    private void addUser(String name) throws Exception {
        DeviceUserAddActivity add = Robolectric.buildActivity(DeviceUserAddActivity.class).setup().get();
        ((EditText) add.findViewById(R.id.device_user_name)).setText(name);
        add.findViewById(R.id.top_right_text).performClick();
        if (name.isEmpty()) {
            assertEquals("请输入用户名", dialogText());
        } else {
            waitFor(5, add::isFinishing);
        }
    }

    /**
     * Reads the record through the adapter rather than the row view, so it names the data behind a
     * position.
     */
    private static String recordId(ListView list, int position) {
        return ((ShareDevice) list.getAdapter().getItem(position)).recordId;
    }

    /**
     * Sends DOWN, two MOVEs and UP at the row's vertical centre, sharing one down time and 20 ms
     * apart: x goes 300, 250, 150, 30, a 270 px drag to the left over 60 ms. Each event is
     * recycled after dispatch, since MotionEvent.obtain takes it from a pool.
     */
    private static void swipeLeft(View list, View row) {
        float y = row.getTop() + row.getHeight() / 2f;
        long t = SystemClock.uptimeMillis();
        float[] xs = {300, 250, 150, 30};
        for (int i = 0; i < xs.length; i++) {
            int action = i == 0 ? MotionEvent.ACTION_DOWN : i == xs.length - 1 ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE;
            MotionEvent event = MotionEvent.obtain(t, t + i * 20, action, xs[i], y, 0);
            list.dispatchTouchEvent(event);
            event.recycle();
        }
    }

    @Test
    public void addShareUsersByPhoneAndByEmailThenCancelOneBySwipe() throws Exception {
        addUser("");
        addUser("13800000002");
        addUser("lisi@example.com");
        ShareFragment shares = Robolectric.buildActivity(ShareFragment.class).setup().get();
        ListView mine = shares.findViewById(R.id.manager_list);
        // the gateway share 李四 declined, then the current gateway shared by phone and by email
        waitFor(5, () -> mine.getChildCount() == 3);
        assertEquals("tengen_gw_0001", text(mine.getChildAt(1), R.id.share_owner));
        assertEquals("13800000002", text(mine.getChildAt(2), R.id.share_subordinate));
        String byPhone = recordId(mine, 1);
        // 李四 accepts that share: the gateway and its breakers, one batch
        String batch = ((ShareDevice) mine.getAdapter().getItem(1)).batchId;
        cloud.signIn("13800000002", "654321");
        Await.ok((l, e) -> WebAPI.confirmShare(batch, 1, l, e));
        cloud.signIn("13800000001", "123456");
        assertTrue(cloud.boundIotIds("u2").contains("bk11"));
        // The delete control only appears after the swipe; it is found by its text inside row 1,
        // and the first match is clicked.
        swipeLeft(mine, mine.getChildAt(1));
        ArrayList<View> delete = new ArrayList<>();
        mine.getChildAt(1).findViewsWithText(delete, "删除", View.FIND_VIEWS_WITH_TEXT);
        delete.get(0).performClick();
        // Both counts must drop: getCount is the adapter's data and getChildCount the laid-out
        // rows, so the wait covers the refresh reaching the screen.
        waitFor(5, () -> mine.getCount() == 2 && mine.getChildCount() == 2);
        assertNotEquals(byPhone, recordId(mine, 1));
        Await.ok((l, e) -> WebAPI.getShareDevices(l, e));
        for (ShareDevice left : Cache.getShareDevices()) {
            assertNotEquals(batch, left.batchId);
        }
        // Cancelling the accepted share also takes the gateway and its breakers from the second
        // account, leaving only gw3 bound.
        assertEquals(Arrays.asList("gw3"), cloud.boundIotIds("u2"));
    }

    @Test
    public void sharingToAnAccountThatDoesNotExistTellsSo() {
        DeviceUserAddActivity add = Robolectric.buildActivity(DeviceUserAddActivity.class).setup().get();
        ((EditText) add.findViewById(R.id.device_user_name)).setText("13900000000");
        add.findViewById(R.id.top_right_text).performClick();
        // The not-found message arrives as a toast, so Await.until polls the latest toast text;
        // the screen must stay open.
        Await.until(() -> "该账号不存在".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(add.isFinishing());
    }

    @Test
    public void acceptBindsTheDevicesDeclineAndClearAll() throws Exception {
        // a second gateway share from 李四, still open
        cloud.signIn("13800000002", "654321");
        // Made as the second account; the first signs back in before the screen opens, so the list
        // loads with this share too.
        Await.ok((l, e) -> WebAPI.createShareDevices(true, "13800000001", Arrays.asList("gw3", "bk31"), l, e));
        cloud.signIn("13800000001", "123456");
        ShareFragment shares = Robolectric.buildActivity(ShareFragment.class).setup().get();
        ListView toMe = shares.findViewById(R.id.shares_list);
        waitFor(5, () -> toMe.getChildCount() == 2);
        assertEquals("(初始化)", text(toMe.getChildAt(0), R.id.share_receiver));

        toMe.performItemClick(toMe.getChildAt(0), 0, 0);
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Accepting row 0 through the dialog's positive button must both bind gw3 to the first
        // account and relabel the row; the wait needs both.
        waitFor(5, () -> cloud.boundIotIds("u1").contains("gw3") && "(同意)".equals(text(toMe.getChildAt(0), R.id.share_receiver)));

        String declined = ((ShareDevice) toMe.getAdapter().getItem(1)).batchId;
        toMe.performItemClick(toMe.getChildAt(1), 1, 1);
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        // Each poll calls getShareDevices again, so Cache.getShareOwners reflects the cloud, not
        // the copy loaded when the screen opened; the wait ends once the declined batch shows
        // status 1.
        waitFor(5, () -> {
            Await.ok((l, e) -> WebAPI.getShareDevices(l, e));
            for (ShareDevice share : Cache.getShareOwners()) {
                if (share.batchId.equals(declined) && share.status == 1) {
                    return true;
                }
            }
            return false;
        });
        waitFor(5, () -> "(拒绝)".equals(text(toMe.getChildAt(1), R.id.share_receiver)));   // the list shows it declined

        // Clearing goes through a confirmation; after its positive button the owned list must
        // empty, and a fresh fetch must find no shares of either kind.
        shares.findViewById(R.id.top_right_text).performClick();
        AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ListView mine = shares.findViewById(R.id.manager_list);
        waitFor(5, () -> mine.getCount() == 0);
        Await.ok((l, e) -> WebAPI.getShareDevices(l, e));
        assertTrue(Cache.getShareDevices().isEmpty() && Cache.getShareOwners().isEmpty());
    }
}
