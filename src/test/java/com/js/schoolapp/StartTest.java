package com.js.schoolapp;

import android.widget.GridView;

import com.js.schoolapp.mvp.view.acties.HomeActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class StartTest {
    @Test
    public void splashReachesHomeWithTheServersBannersMenuAndNews() throws Exception {
        AppHost.startServer();
        HomeActivity home = AppHost.launch();
        GridView menu = AppHost.find(home.getWindow().getDecorView(), GridView.class);
        AppHost.waitFor("the home menu", () -> menu.getAdapter() != null && menu.getAdapter().getCount() == 3);
        AppHost.pump(300);
        List<String> texts = AppHost.texts(home);
        assertTrue(texts.toString(), texts.contains("校园卡") && texts.contains("个人中心") && texts.contains("消息中心"));
        assertTrue(texts.toString(), texts.contains("校园卡线上充值正式上线"));
        assertTrue(texts.toString(), texts.stream().anyMatch(t -> t.startsWith("关于校园卡系统升级维护的通知")));
    }
}
