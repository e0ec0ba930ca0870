/*
 * Robolectric tests that build each screen with an intent, act on its views and check what the
 * screen leaves behind. That can be the cloud user's nickname, the result code and extra, the
 * pager and dot state and dialog texts, a loaded image, or whether the activity is finishing. The
 * rename test first prepares the cloud account through Await.freshCloud and then waits for the
 * screen to finish. The image test serves a PNG from a local HTTP server and polls until the
 * dialog's ImageView has a drawable.
 */
package com.aliyun.iot.ilop.demo.page;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.support.v4.view.ViewPager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.aliyun.iot.aep.sdk.login.LoginBusiness;
import com.aliyun.iot.ilop.demo.page.ilopmain.AppOperatingManualActivity;
import com.aliyun.iot.ilop.demo.page.ilopmain.EditTextAccountNameActivity;
import com.aliyun.iot.ilop.demo.page.ilopmain.EditTextActivity;
import com.aliyun.iot.ilop.demo.page.ilopmain.ElectronicBoxDirectionActivity;
import com.aliyun.iot.ilop.demo.tgData.Account;
import com.aliyun.iot.ilop.demo.view.PromptDialog;
import com.sun.net.httpserver.HttpServer;
import com.tengen.master.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.io.ByteArrayOutputStream;
import java.net.InetSocketAddress;

import standin.Await;

import static com.aliyun.iot.ilop.demo.page.Screens.text;
import static com.aliyun.iot.ilop.demo.page.Screens.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Job 13: rename the account, edit one value, the manual pages, the electronic box screen. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class AccountScreensTest {
    /**
     * Built but never set up, it serves only as a Context for intents and string resources.
     */
    private final Activity app = Robolectric.buildActivity(Activity.class).get();

    @Test
    public void renameTheAccount() throws Exception {
        Await.freshCloud("13800000001", "123456");
        Account account = new Account();
        account.email = "zhangsan@example.com";
        // The screen gets the account object and the signed-in user's id under the iotID key.
        Intent intent = new Intent(app, EditTextAccountNameActivity.class).putExtra("Account", account)
                .putExtra(app.getString(R.string.intent_key_iotID), LoginBusiness.getUserInfo().userId);
        EditTextAccountNameActivity screen = Robolectric.buildActivity(EditTextAccountNameActivity.class, intent).setup().get();
        ((EditText) screen.findViewById(R.id.editText)).setText(" 张小三 ");
        screen.findViewById(R.id.top_right_text).performClick();
        // The nickname is read only after the screen is finishing, which is waited for with a
        // limit of 5.
        waitFor(5, screen::isFinishing);
        assertEquals("张小三", LoginBusiness.getUserInfo().userNick);
    }

    @Test
    public void editOneValueReturnsItOnlyWhenChanged() {
        Intent intent = new Intent(app, EditTextActivity.class).putExtra(app.getString(R.string.intent_key_common_message), "客厅");
        EditTextActivity same = Robolectric.buildActivity(EditTextActivity.class, intent).setup().get();
        assertEquals("客厅", text(same, R.id.edittext));
        // Leaving with the text unchanged finishes the screen without setting any result intent.
        same.findViewById(R.id.top_back).performClick();
        assertTrue(same.isFinishing());
        assertNull(shadowOf(same).getResultIntent());

        EditTextActivity changed = Robolectric.buildActivity(EditTextActivity.class, intent).setup().get();
        ((EditText) changed.findViewById(R.id.edittext)).setText(" 主卧 ");
        changed.findViewById(R.id.top_back).performClick();
        // A changed value comes back trimmed with result code 1, so " 主卧 " gives "主卧".
        assertEquals(1, shadowOf(changed).getResultCode());
        assertEquals("主卧", shadowOf(changed).getResultIntent().getStringExtra(app.getString(R.string.intent_key_request_data)));
    }

    @Test
    public void manualHasSixPagesAndMoreOfTheCurrentOne() {
        AppOperatingManualActivity manual = Robolectric.buildActivity(AppOperatingManualActivity.class).setup().get();
        ViewPager pager = manual.findViewById(R.id.manual_pager);
        LinearLayout dots = manual.findViewById(R.id.manual_point_ll);
        // One dot per page: the adapter and the dot row must both count 6.
        assertEquals(6, pager.getAdapter().getCount());
        assertEquals(6, dots.getChildCount());
        pager.setCurrentItem(3);
        // Only the dot of the current page, index 3, uses the selected drawable.
        assertEquals(R.drawable.icon_dot_select, shadowOf(dots.getChildAt(3).getBackground()).getCreatedFromResId());
        assertEquals(R.drawable.icon_dot_normal, shadowOf(dots.getChildAt(0).getBackground()).getCreatedFromResId());
        // More opens a dialog for the current page: index 3 gives the title 电量显示 and the fourth
        // string of user_manual_more.
        manual.findViewById(R.id.manual_more).performClick();
        assertEquals("电量显示", text(ShadowDialog.getLatestDialog().getWindow().getDecorView(), R.id.prompt_title));
        assertEquals(manual.getResources().getStringArray(R.array.user_manual_more)[3],
                text(ShadowDialog.getLatestDialog().getWindow().getDecorView(), R.id.prompt_content));
    }

    @Test
    public void promptWithAnImageUrlShowsTheImage() throws Exception {
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, png);
        // Port 0 lets the system pick a free port, which getAddress reads back for the URL.
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/plant.png", exchange -> {
            // The content length is sent first, so the whole image is written before the exchange
            // closes.
            exchange.sendResponseHeaders(200, png.size());
            exchange.getResponseBody().write(png.toByteArray());
            exchange.close();
        });
        server.start();
        PromptDialog prompt = new PromptDialog(Robolectric.setupActivity(Activity.class), R.style.dialog,
                "http://127.0.0.1:" + server.getAddress().getPort() + "/plant.png", "绿萝", "植物", 1, null);
        prompt.show();
        ImageView image = prompt.findViewById(R.id.prompt_image);
        // Polls through Await.until until the image view has a drawable; only then is the server
        // stopped.
        Await.until(() -> image.getDrawable() != null);
        server.stop(0);
    }

    @Test
    public void electronicBoxScreenOpensAndGoesBack() {
        ElectronicBoxDirectionActivity box = Robolectric.buildActivity(ElectronicBoxDirectionActivity.class).setup().get();
        // The back button alone is enough to finish this screen.
        box.findViewById(R.id.top_back).performClick();
        assertTrue(box.isFinishing());
    }
}
