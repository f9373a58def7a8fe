package com.fenlemex.funmoney.activity;

import static com.fenlemex.funmoney.TestSupport.confirmMessage;
import static com.fenlemex.funmoney.TestSupport.messageText;
import static org.junit.Assert.assertEquals;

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
        assertEquals("", messageText());
        view(R.id.btn_enter).performClick();
        assertFinished();
    }

    @Test
    public void gameStepFinishesTheMission() {
        open(108);
        view(R.id.btn_enter).performClick();
        assertFinished();
    }

    @Test
    public void confirmOnlyStepSubmitsOnConfirm() {
        open(107);
        confirmMessage();
        assertFinished();
    }
}
