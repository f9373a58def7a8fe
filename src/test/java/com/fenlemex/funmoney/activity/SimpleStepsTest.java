/*
 * Opens each mission's step through StepTestBase and taps the one button the step's fragment
 * shows, or confirms the only message, then checks that the finished screen was started.
 */
package com.fenlemex.funmoney.activity;

import static com.fenlemex.funmoney.TestSupport.confirmMessage;
import static com.fenlemex.funmoney.TestSupport.messageText;
import static org.junit.Assert.assertEquals;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.view.ViewGroup;

import com.fenlemex.funmoney.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Steps completed by one tap on the step's own button (shopping, web 1002/1010, game) and the confirm-only step. */
@RunWith(RobolectricTestRunner.class)
public class SimpleStepsTest extends StepTestBase {

    @Test
    public void shoppingStepFinishesTheMission() {
        open(101);
        view(R.id.btn_shopping).performClick();
        assertFinished();
    }

    @Test
    public void webStepWithoutClaimsShowsNoneAndFinishesTheMission() {
        open(110);
        view(R.id.iv_step).performClick();
        // Mission 110's step has no claims, so its instructions message is empty.
        assertEquals("", messageText());
        view(R.id.btn_enter).performClick();
        assertFinished();
    }

    @Test
    public void gameStepFinishesTheMission() {
        open(108);
        FragmentManager fragments = step.getSupportFragmentManager();
        Fragment game = fragments.findFragmentByTag("gameFragment");
        // Detaching and attaching the game fragment with commitNow rebuilds its view at once,
        // after which the list shows both games.
        fragments.beginTransaction().detach(game).commitNow();
        fragments.beginTransaction().attach(game).commitNow();
        assertEquals(2, ((ViewGroup) view(R.id.ll_game_list)).getChildCount());
        view(R.id.btn_enter).performClick();
        assertFinished();
    }

    @Test
    public void confirmOnlyStepSubmitsOnConfirm() {
        open(107);
        // Mission 107's step opens straight into a message, and confirming it submits the step.
        confirmMessage();
        assertFinished();
    }
}
