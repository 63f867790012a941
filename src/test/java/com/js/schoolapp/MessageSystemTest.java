/*
 * Drives the app under Robolectric end to end against AppHost's HTTP server, covering the message
 * list, push notifications from the polling service, version checks and downloads, the system info
 * pages, and the guide and news ticker. Each test reaches its screen through AppHost helpers that
 * log in, open menus and follow started activities, then asserts on views, toasts, notifications
 * and started intents. Robolectric only records service starts, so run() takes the queued start
 * intent for one service type and drives its create and start command itself. Server state such as
 * the version and one-shot faults is shared across calls, so a test that raises the version puts
 * it back in finally.
 */
package com.js.schoolapp;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.provider.OpenableColumns;
import android.support.v4.content.FileProvider;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import com.js.schoolapp.mvp.entity.MessageEntity;
import com.js.schoolapp.mvp.view.acties.ArticleActivity;
import com.js.schoolapp.mvp.view.acties.GuideActivity;
import com.js.schoolapp.mvp.view.acties.HomeActivity;
import com.js.schoolapp.mvp.view.acties.MemberCenterActivity;
import com.js.schoolapp.mvp.view.acties.MessageActivity;
import com.js.schoolapp.mvp.view.acties.MessageDetailActivity;
import com.js.schoolapp.mvp.view.acties.SystemActivity;
import com.js.schoolapp.mvp.view.frags.DownLoadFragmentDialog;
import com.js.schoolapp.service.AppUpdateService;
import com.js.schoolapp.service.MessageService;
import com.js.schoolapp.update.UpdateService;
import com.js.schoolapp.widget.AutoVerticalScrollTextView;
import com.js.schoolapp.wrapper.ListItemView;
import com.js.schoolapp.wrapper.SlideItemLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.stream.Collectors;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MessageSystemTest {
    /**
     * The Robolectric application; the started-activity and started-service queues, broadcasts and
     * the activity and notification manager shadows are all read from it.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void messagesPageOpenMarkedReadAndDeleteBySwipe() throws Exception {
        HomeActivity home = AppHost.loginAsMemberOne();
        AppHost.openMenu(home, "消息中心");
        MessageActivity messages = AppHost.follow(home, MessageActivity.class);
        // The first page holds exactly ten rows; older messages arrive only after the upward pull
        // below.
        AppHost.waitFor("the first page", () -> rows(messages).size() == 10);
        // reduce keeps the last row on screen that shows "New", and get() fails the test if no row
        // is unread.
        ListItemView unread = rows(messages).stream().filter(r -> AppHost.texts(r).contains("New")).reduce((a, b) -> b).get();
        // The title is kept because the same row is looked up again by title after the list has
        // been refreshed from the server.
        String title = unread.getTitle();
        unread.performClick();
        MessageDetailActivity detail = AppHost.follow(messages, MessageDetailActivity.class);
        String shown = String.join(" ", AppHost.texts(detail));
        assertTrue(shown, shown.contains(title) && shown.contains("条校园通知的内容"));
        // Waits until the latest dialog is no longer showing before leaving the detail screen, so
        // the later refresh sees whatever that screen sent.
        AppHost.waitFor("read_notice", () -> !ShadowDialog.getLatestDialog().isShowing());
        detail.finish();
        AppHost.back(messages);
        // A pull of -400 drags upward to load further pages until the oldest notice's title is
        // listed.
        AppHost.pull(messages, -400, "the oldest message", () -> titles(messages).contains("校园通知1"));
        List<String> all = titles(messages);
        // Comparing the HashSet size with the list size catches a page appended twice.
        assertTrue(all.toString(), all.size() > 10 && new HashSet<>(all).size() == all.size());
        // Each ListItemView sits inside a SlideItemLayout, and that parent is the view that takes
        // the swipe.
        View row = (View) rows(messages).get(0).getParent();
        // Starting 20 px inside the right edge at mid height and dragging 300 px left slides the
        // row open to reveal its delete button.
        AppHost.drag(row, row.getWidth() - 20, row.getHeight() / 2f, -300, 0);
        View delete = row.findViewById(R.id.submit);
        assertEquals(View.VISIBLE, delete.getVisibility());
        delete.performClick();
        AppHost.toast("删除成功");
        // Removal is checked at once, then again after a downward refresh, so the row must also be
        // gone on the server.
        assertFalse(titles(messages).contains(all.get(0)));
        AppHost.pull(messages, 400, "the refreshed list", () -> ShadowToast.showedToast("获取成功"));
        assertFalse(titles(messages).contains(all.get(0)));
        // After the refresh the message opened earlier no longer shows "New", so its read state
        // came back from the server.
        assertFalse(AppHost.texts(rows(messages).get(titles(messages).indexOf(title))).contains("New"));
    }

    @Test
    public void pushPollsWhileLoggedInAndNotifiesEachMessageOnce() throws Exception {
        AppHost.startServer();
        HomeActivity home = AppHost.launch();
        // With auto-schedule on, alarms the service sets fire as the looper clock advances, which
        // is what drives the polls.
        ShadowAlarmManager.setAutoSchedule(true);
        // Android lists the app's task while it runs.
        ActivityManager.RunningTaskInfo task = new ActivityManager.RunningTaskInfo();
        // The task's base activity is HomeActivity, so any check of running tasks finds the app.
        task.baseActivity = new ComponentName(app, HomeActivity.class);
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setTasks(Collections.singletonList(task));
        // Takes the service start the app queued at launch and runs it.
        run(MessageService.class);
        AppHost.server.addNotice("1", "停水通知", "明天上午宿舍区停水");
        AppHost.server.addNotice("1", "停电通知", "明晚教学楼停电");
        // A poll cycle before login must post no notification at all.
        polls();
        assertEquals(0, notifications("停").size());
        AppHost.login(home, "1001", "中原实验学校", "20230001", "123456");
        // After login the two notices, both titled with the same first character, each become one
        // notification.
        AppHost.waitFor("the notifications", () -> notifications("停").size() == 2);
        polls();
        // A further poll cycle leaves the count at two, so a message already notified is not
        // posted again.
        assertEquals(2, notifications("停").size());
        List<Notification> posted = notifications("停水");
        assertEquals(1, posted.size());
        assertEquals("明天上午宿舍区停水", posted.get(0).extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        // Tapping each notification opens its message.
        while (shadowOf(app).getNextStartedActivity() != null) ;
        for (Notification shown : notifications("停")) {
            // Sending the PendingIntent makes Robolectric record the activity start it holds.
            shown.contentIntent.send();
            Intent opened = shadowOf(app).getNextStartedActivity();
            assertEquals(MessageActivity.class.getName(), opened.getComponent().getClassName());
            // The MessageEntity passed as "msg" must carry the same title as the notification.
            assertEquals(shown.extras.getCharSequence(Notification.EXTRA_TITLE), ((MessageEntity) opened.getSerializableExtra("msg")).getTitle());
        }
    }

    @Test
    public void versionCheckSaysCurrentOrDownloadsAndInstalls() throws Exception {
        SystemActivity system = system();
        // Before the version is raised, the check must report the app as current.
        AppHost.clickText(system, "版本检测");
        AppHost.toast("当前已是最新版本");
        // Version 47 makes the check find a newer build; finally puts 46 back so later tests on
        // the same server see no update.
        AppHost.server.setVersion(47);
        try {
            // Only the next download request fails, so the first attempt toasts a failure and a
            // second check must retry and succeed.
            AppHost.server.faultNext("download/school.apk");
            AppHost.clickText(system, "版本检测");
            AppHost.toast("正在下载");
            run(UpdateService.class);
            AppHost.toast("下载失败");
            AppHost.clickText(system, "版本检测");
            AppHost.toast("正在下载");
            run(UpdateService.class);
            // A finished download posts exactly one install notification.
            AppHost.waitFor("the install notification", () -> notifications("下载完成，点击安装").size() == 1);
            assertApkOpens(installer());
        } finally {
            AppHost.server.setVersion(46);
        }
    }

    @Test
    public void homeUpdateDialogDownloadsAndOffersInstall() throws Exception {
        HomeActivity home = downloadedFromTheUpdateDialog();
        Dialog shown = updateDialog(home).getDialog();
        // Some broadcast sent during the download carried the extra action "download".
        assertTrue(shadowOf(app).getBroadcastIntents().stream().anyMatch(i -> "download".equals(i.getStringExtra("action"))));
        // The tips text reads 100% once the download has completed.
        assertEquals("100%", ((TextView) shown.findViewById(R.id.tips)).getText().toString());
        shown.findViewById(R.id.btnInstall).performClick();
        assertApkOpens(installer());
    }

    @Test
    public void homeUpdateDialogDoesNotOutliveARecreatedHome() throws Exception {
        HomeActivity home = downloadedFromTheUpdateDialog();
        updateDialog(home).getDialog().findViewById(R.id.btnInstall).performClick();
        // A rotation within the second before the installer opens.
        HomeActivity again = AppHost.recreate(home);
        // Two seconds of main-looper time cover the delay after the install tap; the recreated
        // HomeActivity must hold no update dialog by then.
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
        assertNull(updateDialog(again));
    }

    /** From a start that finds version 47, the update dialog's foreground download, until it offers install. */
    private HomeActivity downloadedFromTheUpdateDialog() throws Exception {
        // The server starts at version 47, so the launch finds a newer build and shows the dialog.
        AppHost.startServer();
        AppHost.server.setVersion(47);
        HomeActivity home = AppHost.launch();
        AppHost.waitFor("the update dialog", () -> updateDialog(home) != null);
        updateDialog(home).getDialog().findViewById(R.id.frontground_upgrade).performClick();
        // The foreground button starts AppUpdateService with the extra type set to "front".
        assertEquals("front", run(AppUpdateService.class).getStringExtra("type"));
        // The install button is looked up once and its visibility polled until the download
        // reports done.
        View install = updateDialog(home).getDialog().findViewById(R.id.btnInstall);
        AppHost.waitFor("the install button", () -> install.getVisibility() == View.VISIBLE);
        return home;
    }

    private static DownLoadFragmentDialog updateDialog(HomeActivity home) {
        // Returns null when no fragment has the tag, which the recreation test asserts.
        return (DownLoadFragmentDialog) home.getSupportFragmentManager().findFragmentByTag("VersionDialogFragment");
    }

    @Test
    public void systemPagesShowManualQaAboutPoliciesAndTakeFeedback() throws Exception {
        // Recreating first and then counting fragments checks that the system screen does not add
        // a second fragment on recreation.
        SystemActivity system = AppHost.recreate(system());
        assertEquals(1, system.getSupportFragmentManager().getFragments().size());
        AppHost.clickText(system, "使用手册");
        AppHost.clickText(system, "农业银行充值指南");
        AppHost.shows(system, "选择“农业银行”渠道，输入金额后在银行页面完成支付。");
        AppHost.pull(system, 400, "the manual reloaded", () -> ShadowToast.showedToast("获取成功"));
        // After the reload the step's text appears exactly once, so a refresh replaces the content
        // rather than appending to it.
        assertEquals(1, AppHost.texts(system).stream().filter(t -> t.contains("输入金额后在银行页面完成支付")).count());
        system.onBackPressed();
        // Two back presses leave the article and then the manual list.
        system.onBackPressed();
        AppHost.clickText(system, "常见问题");
        AppHost.shows(system, "充值后多久到账？");
        system.onBackPressed();
        AppHost.clickText(system, "关于我们");
        AppHost.shows(system, "示例软件集团");
        system.onBackPressed();
        // The first privacy request fails; after 500 ms of pumping the screen is left and
        // reopened, and the second load must show the policy.
        AppHost.server.faultNext("api/privacy_policy");
        AppHost.clickText(system, "隐私政策");
        AppHost.pump(500);
        system.onBackPressed();
        AppHost.clickText(system, "隐私政策");
        waitPage(system, "我们仅收集提供校园卡服务所必需的信息");
        system.onBackPressed();
        AppHost.clickText(system, "用户协议");
        waitPage(system, "欢迎使用校园卡服务");
        system.onBackPressed();
        AppHost.clickText(system, "意见反馈");
        // Submitting with no text is refused with a prompt toast.
        AppHost.clickText(system, "提交");
        AppHost.toast("请输入您宝贵的意见或建议");
        AppHost.submit(system, "希望增加电子发票");
        AppHost.toast("感谢您的反馈");
        // After feedback is accepted the system list with its version check row is showing again.
        AppHost.shows(system, "版本检测");
    }

    @Test
    public void guideOpensOnceAndTickerOpensArticle() throws Exception {
        AppHost.startServer();
        HomeActivity home = AppHost.launch();
        // The first launch shows the ticker's first headline and also starts the guide.
        AppHost.shows(home, "校园卡线上充值正式上线");
        GuideActivity guide = AppHost.follow(home, GuideActivity.class);
        // The guide's ViewPager holds three pages.
        assertEquals(3, AppHost.find(guide.getWindow().getDecorView(), ViewPager.class).getAdapter().getCount());
        AppHost.clickText(guide, "关闭");
        assertTrue(guide.isFinishing());
        HomeActivity again = AppHost.launch();
        AppHost.shows(again, "关于校园卡系统升级维护的通知");
        // A second launch starts no activity, so the guide shows only once.
        assertNull(shadowOf(again).getNextStartedActivity());
        // Only the next article request fails; the article screen opened by the first tap is
        // finished once the network error toast has appeared.
        AppHost.server.faultNext("api/get_article");
        AppHost.find(again.getWindow().getDecorView(), AutoVerticalScrollTextView.class).performClick();
        AppHost.follow(again, ArticleActivity.class).finish();
        AppHost.toast(AppHost.NETWORK_ERROR);
        AppHost.back(again);
        AppHost.find(again.getWindow().getDecorView(), AutoVerticalScrollTextView.class).performClick();
        ArticleActivity article = AppHost.follow(again, ArticleActivity.class);
        AppHost.shows(article, "本周六 0:00-6:00 校园卡系统升级维护，期间暂停充值。");
        AppHost.shows(article, "作者:信息中心");
    }

    /** The member centre's overflow item opens the system screen. */
    private static SystemActivity system() throws Exception {
        HomeActivity home = AppHost.loginAsMemberOne();
        AppHost.openMenu(home, "个人中心");
        MemberCenterActivity member = AppHost.follow(home, MemberCenterActivity.class);
        // Clicks the options menu item with id 1 on the member centre.
        shadowOf(member).clickMenuItem(1);
        SystemActivity system = AppHost.follow(member, SystemActivity.class);
        AppHost.shows(system, "版本检测");
        return system;
    }

    /** The message rows shown. */
    private static List<ListItemView> rows(Activity activity) {
        ListView list = AppHost.find(activity.getWindow().getDecorView(), ListView.class);
        List<ListItemView> rows = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            // Only SlideItemLayout children are message rows; other children of the list are
            // skipped, and a ListView has children only for rows on screen.
            if (list.getChildAt(i) instanceof SlideItemLayout) {
                rows.add(list.getChildAt(i).findViewById(R.id.container));
            }
        }
        return rows;
    }

    private static List<String> titles(Activity activity) {
        // Titles follow the on-screen order of the rows.
        return rows(activity).stream().map(ListItemView::getTitle).collect(Collectors.toList());
    }

    /** Lets a 5 s poll interval pass and the answers arrive. */
    private static void polls() {
        // Six seconds of looper time pass one 5 s interval, and pump(1000) lets the HTTP answers
        // arrive.
        ShadowLooper.idleMainLooper(6, TimeUnit.SECONDS);
        AppHost.pump(1000);
    }

    /** Runs the started service of the type as Android would. */
    private Intent run(Class<? extends Service> type) {
        Intent intent;
        do {
            intent = shadowOf(app).getNextStartedService();
        } while (!type.getName().equals(intent.getComponent().getClassName()));
        // Flags 0 and start id 1, as for a first start.
        Robolectric.buildService(type, intent).create().startCommand(0, 1);
        return intent;
    }

    private List<Notification> notifications(String title) {
        // Matches by title prefix; String.valueOf turns a missing title into the text "null" so
        // startsWith cannot throw.
        return shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications().stream()
                .filter(n -> String.valueOf(n.extras.getCharSequence(Notification.EXTRA_TITLE)).startsWith(title))
                .collect(Collectors.toList());
    }

    /** The activity the app started last to view a file. */
    private Intent installer() {
        Intent[] found = new Intent[1];
        // Each pass drains every started activity and keeps the last ACTION_VIEW one; the one-slot
        // array lets the lambda write the result.
        AppHost.waitFor("the installer", () -> {
            for (Intent i; (i = shadowOf(app).getNextStartedActivity()) != null; ) {
                found[0] = Intent.ACTION_VIEW.equals(i.getAction()) ? i : found[0];
            }
            return found[0] != null;
        });
        return found[0];
    }

    /** The installer opens the whole downloaded APK through the app's FileProvider. */
    private void assertApkOpens(Intent intent) throws Exception {
        assertEquals("application/vnd.android.package-archive", intent.getType());
        assertEquals("com.js.schoolapp.fileprovider", intent.getData().getAuthority());
        // FileProvider is not created on its own under Robolectric, so it is built from the
        // provider info that the package manager resolves for the authority.
        Robolectric.buildContentProvider(FileProvider.class).create(app.getPackageManager()
                .resolveContentProvider("com.js.schoolapp.fileprovider", PackageManager.GET_META_DATA));
        try (Cursor file = app.getContentResolver().query(intent.getData(), null, null, null, null)) {
            assertTrue(file.moveToFirst());
            try (InputStream apk = new URL(AppHost.server.url() + "download/school.apk").openStream()) {
                // The size reported through the provider must equal the byte count the server
                // serves for the APK, so the whole file was saved.
                assertEquals(apk.readAllBytes().length, file.getLong(file.getColumnIndex(OpenableColumns.SIZE)));
            }
        }
    }

    /** Waits for a web page of the activity to show the server's HTML holding the text. */
    private static void waitPage(Activity activity, String text) {
        // All WebViews in the window are checked, since the page may be held by any of them.
        AppHost.waitFor(text, () -> AppHost.findAll(activity.getWindow().getDecorView(), WebView.class).stream()
                .anyMatch(w -> shadowOf(w).getLastLoadDataWithBaseURL() != null && shadowOf(w).getLastLoadDataWithBaseURL().data.contains(text)));
    }
}
