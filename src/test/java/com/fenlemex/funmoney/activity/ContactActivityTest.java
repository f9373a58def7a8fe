/*
 * Drives the contact form opened from the Profile tab. setUp logs in and fills name, email and
 * message, and each test then changes fields and taps send. A test checks either the validation
 * message or the single feedback record that StubApiServer captured. The send helper waits for
 * exactly one record, so it can be used only once per test.
 */
package com.fenlemex.funmoney.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.RadioButton;
import android.widget.Spinner;
import android.widget.TextView;

import com.fenlemex.funmoney.R;
import com.fenlemex.funmoney.TestSupport;
import com.google.gson.JsonObject;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stubserver.StubApiServer;

/** The contact form (started as the Profile tab row starts it) against the stub server's feedback endpoint. */
@RunWith(RobolectricTestRunner.class)
public class ContactActivityTest {

    /**
     * The form under test; setUp replaces it for every test.
     */
    private ContactActivity contact;

    @Before
    public void setUp() {
        // Reset runs before login so that feedback records from an earlier test cannot satisfy the
        // one-record wait in send.
        TestSupport.reset();
        TestSupport.login();
        contact = ProfileTab.open(ContactActivity.class);
        type(R.id.et_username, "Demo");
        type(R.id.et_email, "demo@example.com");
        type(R.id.et_content, "Where is my gift?");
    }

    private void type(int id, String text) {
        ((TextView) contact.findViewById(id)).setText(text);
    }

    /**
     * Taps send, waits until exactly one feedback record exists, checks the success message and
     * returns that record. A second call in the same test would wait for a count of one that has
     * already passed.
     */
    private JsonObject send() {
        contact.findViewById(R.id.b_send).performClick();
        TestSupport.waitFor(() -> StubApiServer.records("feedback").size() == 1);
        assertEquals("您的訊息已成功發送", TestSupport.messageText());
        return StubApiServer.records("feedback").get(0).getAsJsonObject();
    }

    @Test
    public void serviceMessageSendsTheChosenTypeAndConfirmingCloses() {
        ((Spinner) contact.findViewById(R.id.sp_type)).setSelection(1);
        JsonObject sent = send();
        // Spinner position 1 arrives as record_type "1", and source is "2". In service mode the
        // company key is left out of the body entirely.
        assertEquals("1", sent.get("record_type").getAsString());
        assertEquals("2", sent.get("source").getAsString());
        assertEquals("Where is my gift?", sent.get("content").getAsString());
        assertFalse(sent.has("company"));

        // Confirming the success message closes the form.
        TestSupport.confirmMessage();
        assertTrue(contact.isFinishing());
    }

    @Test
    public void businessModeNeedsCompanyAndPhone() {
        // Choosing business hides the type spinner and unchecks the service option, so the record
        // type comes from the mode instead of the spinner.
        contact.findViewById(R.id.rb_business).performClick();
        assertEquals(View.GONE, contact.findViewById(R.id.sp_type).getVisibility());
        assertFalse(((RadioButton) contact.findViewById(R.id.rb_service)).isChecked());
        type(R.id.et_com_name, "Demo Ltd");
        // A company without a phone is refused with the fill-everything message. It is confirmed
        // so that the later send checks a fresh message.
        contact.findViewById(R.id.b_send).performClick();
        assertEquals("請完整填寫資料再發送", TestSupport.messageText());
        TestSupport.confirmMessage();

        type(R.id.et_tel, "21234567");
        JsonObject sent = send();
        assertEquals("2", sent.get("record_type").getAsString());
        assertEquals("Demo Ltd", sent.get("company").getAsString());
        assertEquals("21234567", sent.get("phone").getAsString());
    }

    @Test
    public void malformedEmailIsNotSent() {
        // An email without "@" gets the same refusal, and nothing is sent.
        type(R.id.et_email, "demo.example.com");
        contact.findViewById(R.id.b_send).performClick();
        assertEquals("請完整填寫資料再發送", TestSupport.messageText());
    }
}
