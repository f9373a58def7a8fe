package com.fenlemex.funmoney.activity;

import static com.fenlemex.funmoney.TestSupport.confirmMessage;
import static com.fenlemex.funmoney.TestSupport.messageText;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.widget.TextView;

import com.fenlemex.funmoney.R;
import com.fenlemex.funmoney.TestSupport;
import com.fenlemex.funmoney.application.MyApplication;
import com.fenlemex.funmoney.fragment.Mission_GoogleMapFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;

import stubserver.StubApiServer;

/** Place check-in steps: Google map with two places, AMap with one; the device location is its last known fix. */
@RunWith(RobolectricTestRunner.class)
public class MapStepsTest extends StepTestBase {

    private static void standAt(double latitude, double longitude) {
        LocationManager manager = (LocationManager) MyApplication.getAppContext().getSystemService(Context.LOCATION_SERVICE);
        Location here = new Location(LocationManager.GPS_PROVIDER);
        here.setLatitude(latitude);
        here.setLongitude(longitude);
        here.setTime(System.currentTimeMillis());
        shadowOf(manager).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        shadowOf(manager).setLastKnownLocation(LocationManager.GPS_PROVIDER, here);
    }

    /** Lets location fixes come (one each 10 s) until the check-in button is enabled, then taps it. */
    private void checkInWhenInRange() {
        TestSupport.waitFor(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
            return step.bottomButton.isEnabled();
        });
        step.bottomButton.performClick();
    }

    /** Taps the place's thumbnail until it is picked (taps do nothing until both places' pictures are in). */
    private void pick(int thumbnail, String place) {
        TestSupport.waitFor(() -> {
            view(thumbnail).performClick();
            return place.equals(((TextView) view(R.id.tv_title)).getText().toString());
        });
    }

    @Test
    public void googleMapCheckInAtBothPlaces() {
        standAt(22.2871, 114.1611);
        open(112);
        // A look at the second place and back: a check-in redraws the markers, so the pictures must be in.
        pick(R.id.iv_map_two_right, "Harbour Promenade");
        pick(R.id.iv_map_two_left, "Central Pier");
        checkInWhenInRange();
        TestSupport.waitFor(() -> !step.bottomButton.isEnabled());

        pick(R.id.iv_map_two_right, "Harbour Promenade");
        assertFalse(step.bottomButton.isEnabled());
        standAt(22.2934, 114.1699);
        checkInWhenInRange();
        assertFinished();
    }

    /** Location updates stop while the step screen is hidden and come again when it shows. */
    @Test
    public void googleMapFollowsTheLocationOnlyWhileShown() {
        standAt(22.3000, 114.2000);
        open(112);
        controller.pause().stop();
        standAt(22.2871, 114.1611);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(30));
        assertFalse(step.bottomButton.isEnabled());
        controller.restart().start().resume();
        TestSupport.waitFor(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
            return step.bottomButton.isEnabled();
        });
    }

    /** The Google map with a single place (shown in the step screen of mission 113's place). */
    @Test
    public void googleMapCheckInAtItsOnlyPlace() {
        standAt(22.5430, 114.0580);
        open(113);
        Mission_GoogleMapFragment google = new Mission_GoogleMapFragment();
        google.setDetail(step.missionEffectsDetail);
        step.getSupportFragmentManager().beginTransaction().replace(R.id.fl_middle_content, google).commitNow();
        TestSupport.waitFor(() -> ReflectionHelpers.getField(google, "markerA") != null);
        google.submitCheckIn();
        assertFinished();
    }

    @Test
    public void aMapCheckIn() {
        standAt(22.5430, 114.0580);
        open(113);
        checkInWhenInRange();
        assertFinished();
    }

    @Test
    public void aMapFailedCheckInIsShownAndTheStepStays() {
        standAt(22.5430, 114.0580);
        open(113);
        TestSupport.waitFor(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
            return step.bottomButton.isEnabled();
        });
        StubApiServer.stop();
        step.bottomButton.performClick();
        assertTrue(messageText().contains("Failed to connect"));
        confirmMessage();
        assertFalse(step.isFinishing());
    }

    @Test
    public void aMapWithoutALocationFixClosesTheStep() {
        open(113);
        assertEquals("定位失败,13: no location fix", messageText());
        confirmMessage();
        TestSupport.waitFor(step::isFinishing);
    }
}
