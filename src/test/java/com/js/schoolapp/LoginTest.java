package com.js.schoolapp;

import com.js.schoolapp.mvp.db.MemberTable;
import com.js.schoolapp.mvp.view.acties.HomeActivity;
import com.js.schoolapp.mvp.view.acties.MemberCenterActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class LoginTest {
    @Test
    public void loginFromTheHomeMenuOpensTheMemberCentreAfterwards() throws Exception {
        AppHost.startServer();
        HomeActivity home = AppHost.launch();
        AppHost.login(home, "1001", "中原实验学校", "20230001", "123456");
        assertEquals(true, MemberTable.Builder().by(home).read("LOGIN_STATE", false));
        AppHost.openMenu(home, "个人中心");
        assertTrue(AppHost.follow(home, MemberCenterActivity.class) != null);
    }
}
