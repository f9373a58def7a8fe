package com.fenlemex.funmoney.activity;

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
    public void webStepsFinishTheirMissionsAndShowTheirOwnClaims() {
        open(102);
        view(R.id.iv_step).performClick();
        assertEquals("1、Open the page and look around", messageText());
        view(R.id.btn_enter).performClick();
        assertFinished();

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
        messageDialog().findViewById(R.id.tv_messsage_confirm).performClick();
        assertFinished();
    }
}
