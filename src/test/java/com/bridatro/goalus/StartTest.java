package com.bridatro.goalus;

import android.content.Intent;

import com.bridatro.goalus.activity.LandingPageActivity;
import com.bridatro.goalus.activity.SplashActivity;

import org.junit.Test;
import org.robolectric.annotation.GraphicsMode;

/**
 * The app's start (the README's start command): the launcher with no stored session reaches the
 * landing screen, whose picture is written to target/start.png.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartTest extends AppTest {

    @Test
    public void launchWithNoStoredSessionEndsOnLandingScreen() throws Exception {
        launch(SplashActivity.class, new Intent(Intent.ACTION_MAIN));
        screenshot(next(LandingPageActivity.class), "target/start.png");
    }
}
