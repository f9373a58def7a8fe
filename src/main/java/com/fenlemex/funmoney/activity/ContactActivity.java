/*
 * Collects a contact message in one of two modes and sends it to the backend. onCreate binds the
 * views, puts the form into service mode, then attaches listeners. The service and business radio
 * buttons each uncheck the other and swap which fields show: service shows the type spinner, while
 * business shows company name and phone. Pressing send walks a validation chain and shows an
 * incomplete-info dialog at the first failure. Otherwise it shows a wait dialog and calls
 * submitMessage, whose callbacks close that wait dialog and report the outcome.
 */
package com.fenlemex.funmoney.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.Spinner;
import android.widget.Toast;

import com.fenlemex.funmoney.R;
import com.fenlemex.funmoney.api.ApiService;
import com.fenlemex.funmoney.api.ResultCallback;
import com.fenlemex.funmoney.application.MyApplication;
import com.fenlemex.funmoney.bean.ErrorMessage;
import com.fenlemex.funmoney.bean.SuccessMessage;
import com.fenlemex.funmoney.util.AnalyticsTracker;
import com.fenlemex.funmoney.util.DialogManager;
import com.fenlemex.funmoney.util.StringUtils;

public class ContactActivity extends Activity {

    private ImageView returnButton;
    private RadioButton serviceRadio;
    private RadioButton businessRadio;
    private Spinner typeSpinner;
    private EditText companyNameEdit;
    private EditText usernameEdit;
    private EditText telEdit;
    private EditText emailEdit;
    private EditText contentEdit;
    private Button sendButton;
    /**
     * Built when the activity instance is constructed, before onCreate; its two entries are the
     * spinner choices, whose positions 0 and 1 submitMessage maps to info types 1 and 2.
     */
    private String[] typeOptions = {StringUtils.getResString(R.string.contact_list1), StringUtils.getResString(R.string.contact_list2)};

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_contact);
        bindViews();
        // initDefaults runs before setListeners, so its setChecked calls fire no listener and it
        // must set the field visibility itself.
        initDefaults();
        setListeners();

        AnalyticsTracker.trackScreen("聯絡我們");
    }

    private void bindViews() {
        returnButton = (ImageView) findViewById(R.id.iv_return);
        serviceRadio = (RadioButton) findViewById(R.id.rb_service);
        businessRadio = (RadioButton) findViewById(R.id.rb_business);
        typeSpinner = (Spinner) findViewById(R.id.sp_type);
        companyNameEdit = (EditText) findViewById(R.id.et_com_name);
        usernameEdit = (EditText) findViewById(R.id.et_username);
        telEdit = (EditText) findViewById(R.id.et_tel);
        emailEdit = (EditText) findViewById(R.id.et_email);
        contentEdit = (EditText) findViewById(R.id.et_content);
        sendButton = (Button) findViewById(R.id.b_send);
    }

    private void initDefaults() {
        serviceRadio.setChecked(true);
        typeSpinner.setVisibility(View.VISIBLE);
        companyNameEdit.setVisibility(View.GONE);
        telEdit.setVisibility(View.GONE);
        businessRadio.setChecked(false);

        ArrayAdapter adapter = new ArrayAdapter(this, android.R.layout.simple_spinner_item, typeOptions);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        typeSpinner.setAdapter(adapter);
        // Position 0 is selected by default, which submitMessage turns into info type 1.
        typeSpinner.setSelection(0);
    }

    private void setListeners() {

        returnButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        serviceRadio.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Only a change to checked acts; the uncheck triggered by the other listener
                // arrives with isChecked false and changes nothing.
                if (isChecked) {
                    typeSpinner.setVisibility(View.VISIBLE);
                    companyNameEdit.setVisibility(View.GONE);
                    telEdit.setVisibility(View.GONE);
                    businessRadio.setChecked(false);
                }
            }
        });

        businessRadio.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    typeSpinner.setVisibility(View.GONE);
                    companyNameEdit.setVisibility(View.VISIBLE);
                    telEdit.setVisibility(View.VISIBLE);
                    serviceRadio.setChecked(false);
                }
            }
        });

        sendButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Checks run in the order username, email present, email format, content, then, in
                // business mode only, company name and phone; the first failure shows the
                // incomplete-info dialog. For example, business mode with a valid email and
                // content but an empty company name stops at the company check.
                if(StringUtils.isEmpty(usernameEdit.getText().toString())){
                    showIncompleteInfoDialog();
                }else{
                    String email = emailEdit.getText().toString();
                    if(StringUtils.isEmpty(email)){
                        showIncompleteInfoDialog();
                    }else if(StringUtils.isEmail(email)){
                        if(StringUtils.isEmpty(contentEdit.getText().toString())){
                            showIncompleteInfoDialog();
                        }else if(serviceRadio.isChecked() == false){
                            if(StringUtils.isEmpty(companyNameEdit.getText().toString())){
                                showIncompleteInfoDialog();
                            }else if(StringUtils.isEmpty(telEdit.getText().toString())){
                                showIncompleteInfoDialog();
                            }else{
                                // The wait dialog is shown before the request so the callbacks in
                                // submitMessage have it to dismiss.
                                DialogManager.showAnimationWaitDialog(ContactActivity.this);
                                submitMessage();
                            }
                        }else{
                            DialogManager.showAnimationWaitDialog(ContactActivity.this);
                            submitMessage();
                        }

                    }else{
                        showIncompleteInfoDialog();
                    }
                }
            }
        });
    }

    private void showIncompleteInfoDialog() {
        // Closes any dialog DialogManager is currently showing before the prompt appears; the
        // prompt's own button closes the prompt.
        DialogManager.dismissDialog();
        DialogManager.showMessageDialog(this, "請完整填寫資料再發送", "確認", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DialogManager.dismissDialog();
            }
        });
    }

    public void submitMessage(){
        // Type becomes 1 when the service radio is checked and 2 otherwise, so the initial 0 is
        // always overwritten.
        int type = 0;
        if(serviceRadio.isChecked())
            type = 1;
        else
            type = 2;

        // Spinner position 0 gives info type 1 and position 1 gives 2; any other position,
        // including no selection, keeps the default 1.
        int infoType = 1;
        if(typeSpinner.getSelectedItemPosition() == 0)
            infoType = 1;
        else if(typeSpinner.getSelectedItemPosition() == 1)
            infoType = 2;

        // All fields are sent regardless of mode, so in service mode the hidden company name and
        // phone fields go out with whatever text they hold. The application context is passed to
        // getInstance rather than the activity.
        ApiService.getInstance(MyApplication.getAppContext()).submitFeedback(contentEdit.getText().toString(), type, infoType, usernameEdit.getText().toString(), emailEdit.getText().toString(), companyNameEdit.getText().toString() ,telEdit.getText().toString(), new ResultCallback() {
            @Override
            public void onSuccess(Object t) {
                // The wait dialog is dismissed first so the success dialog replaces it; confirming
                // that dialog also closes the activity.
                DialogManager.dismissDialog();
                SuccessMessage successMessage = (SuccessMessage) t;
                DialogManager.showMessageDialog(ContactActivity.this, "您的訊息已成功發送", "確認", new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        DialogManager.dismissDialog();
                        finish();
                    }

                });
            }

            @Override
            public void onError(Object t) {
                ErrorMessage errorMessage = (ErrorMessage) t;
                // Concatenating with an empty string turns a null message into the text null
                // instead of passing null to makeText.
                Toast.makeText(ContactActivity.this, "" + errorMessage.getMessage(), Toast.LENGTH_SHORT).show();
                DialogManager.dismissDialog();
            }
        });
    }
}
