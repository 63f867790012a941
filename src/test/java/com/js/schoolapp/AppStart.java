package com.js.schoolapp;

import android.widget.GridView;

import com.js.schoolapp.mvp.view.acties.HomeActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/**
 * The README's start command: the stand-in server, then SplashActivity as a first-time user sees
 * it, to the home screen; prints each screen's texts and saves a picture of it under screens/.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {
    @Test
    public void start() throws Exception {
        System.out.println("stand-in server at " + AppHost.startServer().url());
        AppHost.report = true;
        HomeActivity home = AppHost.launch();
        AppHost.waitFor("the home menu", () -> {
            GridView menu = AppHost.find(home.getWindow().getDecorView(), GridView.class);
            return menu.getAdapter() != null && menu.getAdapter().getCount() > 0;
        });
        AppHost.pump(1500);
        AppHost.report("HomeActivity", home);
    }
}
