package com.solnelix.hitthenote;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.content.Context;
import android.content.Intent;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class MainMenuActivityTest {

    /** Starts the app as the launcher does. */
    static MainMenuActivity launch() {
        Context context = RuntimeEnvironment.getApplication();
        Intent intent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        assertEquals(MainMenuActivity.class.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(MainMenuActivity.class, intent).setup().get();
    }

    @Test
    public void launcherShowsSixButtonsAndSetsUpTheHelper() {
        Global.mHelper = null;
        MainMenuActivity activity = launch();
        int[] buttons = {R.id.btnSingle, R.id.btnMultiPlayer, R.id.btnSignIn, R.id.btnRules,
                R.id.btnAchievement, R.id.btnLeaderBoards};
        for (int id : buttons) {
            assertEquals(View.VISIBLE, activity.findViewById(id).getVisibility());
        }
        assertNotNull(Global.mHelper.getApiClient());
        System.out.println("Main menu started: " + buttons.length + " buttons shown");
    }
}
