/*
 * Runs two Robolectric start-up tests after starting a server through AppHost. One follows the
 * splash screen to HomeActivity and checks the menu, banner and news texts. The other drives the
 * policy dialog and the permission prompt by hand, then counts HomeActivity starts. The steps of
 * the second test must keep their order: deny, agree, press neutral, then grant and report.
 */
package com.js.schoolapp;

import android.Manifest;
import android.app.Application;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.widget.GridView;

import com.js.schoolapp.mvp.view.acties.HomeActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.List;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class StartTest {
    @Test
    public void splashReachesHomeWithTheServersBannersMenuAndNews() throws Exception {
        AppHost.startServer();
        HomeActivity home = AppHost.launch();
        GridView menu = AppHost.find(home.getWindow().getDecorView(), GridView.class);
        // Waits until the grid holds exactly three entries, which are the three menu texts
        // asserted below.
        AppHost.waitFor("the home menu", () -> menu.getAdapter() != null && menu.getAdapter().getCount() == 3);
        AppHost.pump(300);
        List<String> texts = AppHost.texts(home);
        assertTrue(texts.toString(), texts.contains("校园卡") && texts.contains("个人中心") && texts.contains("消息中心"));
        assertTrue(texts.toString(), texts.contains("校园卡线上充值正式上线"));
        // The notice is matched by prefix, so any text after this title still passes.
        assertTrue(texts.toString(), texts.stream().anyMatch(t -> t.startsWith("关于校园卡系统升级维护的通知")));
    }

    @Test
    public void permissionsGrantedAtTheSystemPromptOpenHomeOnce() throws Exception {
        AppHost.startServer();
        Application app = RuntimeEnvironment.getApplication();
        String[] asked = {Manifest.permission.READ_PHONE_STATE, Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE};
        shadowOf(app).denyPermissions(asked);
        ActivityController<SplashActivity> controller = Robolectric.buildActivity(SplashActivity.class).setup();
        SplashActivity splash = controller.get();
        // Runs pending main-looper work so the policy dialog fragment exists before it is looked
        // up by tag.
        shadowOf(Looper.getMainLooper()).idle();
        ((DialogFragment) splash.getFragmentManager().findFragmentByTag("PolicyAndAgreementDialog")).getView()
                .findViewById(R.id.agree).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(125, shadowOf(splash).getLastRequestedPermission().requestCode);
        // The user grants them at the prompt, which then closes.
        shadowOf(app).grantPermissions(asked);
        // An all-zero result array reports every permission as PERMISSION_GRANTED, whose value is
        // 0.
        splash.onRequestPermissionsResult(125, asked, new int[asked.length]);
        // Pause and resume imitate the prompt closing, which is a second chance to open home;
        // exactly one start must follow.
        controller.pause().resume();
        ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);
        int homes = 0;
        // Drains every recorded start and counts only those whose component is HomeActivity.
        for (Intent next; (next = shadowOf(splash).getNextStartedActivity()) != null; ) {
            homes += new Intent(splash, HomeActivity.class).getComponent().equals(next.getComponent()) ? 1 : 0;
        }
        assertEquals(1, homes);
    }
}
