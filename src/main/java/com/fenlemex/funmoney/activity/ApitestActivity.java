/*
 * Offers a manual test screen where each button fires one backend request and shows or logs what
 * comes back. onCreate binds every button from the apitest layout and attaches a listener that
 * calls one method. Each method gets the ApiService singleton, or EffectTypesManager for effect
 * types, with this activity as context and passes an anonymous ResultCallback. Callbacks receive a
 * plain Object and cast it to the type each request is expected to deliver. Results surface as
 * toasts or as verbose log lines under the tag FUNMONEY, and several requests ignore their outcome
 * entirely.
 */
package com.fenlemex.funmoney.activity;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import com.fenlemex.funmoney.R;
import com.fenlemex.funmoney.api.ApiService;
import com.fenlemex.funmoney.api.ResultCallback;
import com.fenlemex.funmoney.bean.EffectType;
import com.fenlemex.funmoney.bean.EffectTypesManager;
import com.fenlemex.funmoney.bean.ErrorMessage;
import com.fenlemex.funmoney.bean.InCome;
import com.fenlemex.funmoney.bean.MissionDetail;
import com.fenlemex.funmoney.bean.Missions;
import com.fenlemex.funmoney.bean.User;

import java.util.List;

public class ApitestActivity extends AppCompatActivity {

    /**
     * Each button field is assigned in onCreate and only used there to attach its click listener.
     */
    Button emailRegisterButton;
    Button emailLoginButton;
    Button facebookLoginButton;
    Button getUserInfoButton;
    Button forgetPasswordButton;
    Button getEffectTypeButton;
    Button getMissionsButton;
    Button getMissionsRecordsButton;
    Button getMissionsDetailButton;
    Button getUserInComeButton;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before any findViewById call below, otherwise the lookups find no
        // views and setOnClickListener fails on null.
        setContentView(R.layout.apitest);

        //注册
        emailRegisterButton = (Button) findViewById(R.id.btnEmailRegiste);
        // Each listener only forwards to a method below, so the request logic can be changed
        // without touching the view wiring.
        emailRegisterButton.setOnClickListener(new android.view.View.OnClickListener() {
            @Override
            public void onClick(View view) {
                registerByEmail();
            }

        });

        //facebook登录
        facebookLoginButton = (Button) findViewById(R.id.btnFacebookLogin);
        facebookLoginButton.setOnClickListener(new android.view.View.OnClickListener() {
            @Override
            public void onClick(View view) {
                loginByFacebook();
            }

        });

        //获取用户信息
        getUserInfoButton = (Button) findViewById(R.id.btnGetUserInfo);
        getUserInfoButton.setOnClickListener(new android.view.View.OnClickListener() {
            @Override
            public void onClick(View view) {
                getUserInfo();
            }

        });

        //邮箱登录
        emailLoginButton = (Button) findViewById(R.id.btnEmailLogin);
        emailLoginButton.setOnClickListener(new android.view.View.OnClickListener() {
            @Override
            public void onClick(View view) {
                loginByEmail();
            }

        });

        //获取效果类型
        getEffectTypeButton = (Button) findViewById(R.id.btnGetEffectType);
        getEffectTypeButton.setOnClickListener(new android.view.View.OnClickListener() {
            @Override
            public void onClick(View view) {
                logEffectTypes();
            }

        });

        //获取任务列表
        getMissionsButton = (Button) findViewById(R.id.btnGetMissions);
        getMissionsButton.setOnClickListener(new android.view.View.OnClickListener() {
            @Override
            public void onClick(View view) {
                getMissions();
            }

        });

        //获取任务记录
        getMissionsRecordsButton = (Button) findViewById(R.id.btnGetMissionsRecords);
        getMissionsRecordsButton.setOnClickListener(new android.view.View.OnClickListener() {
            @Override
            public void onClick(View view) {
                getMissionsRecords();
            }

        });

        //获取任务详情
        getMissionsDetailButton = (Button) findViewById(R.id.btnGetMissionsDetail);
        getMissionsDetailButton.setOnClickListener(new android.view.View.OnClickListener() {
            @Override
            public void onClick(View view) {
                getMissionsDetail();
            }

        });

        //获取赚钱
        getUserInComeButton = (Button) findViewById(R.id.btnGetUserInCome);
        getUserInComeButton.setOnClickListener(new android.view.View.OnClickListener() {
            @Override
            public void onClick(View view) {
                getUserInCome();
            }

        });


        //忘记密码
        forgetPasswordButton = (Button) findViewById(R.id.btnForGetPassWorld);
        forgetPasswordButton.setOnClickListener(new android.view.View.OnClickListener() {
            @Override
            public void onClick(View view) {
                forgetPassword();
            }

        });

    }

    //邮箱注册
    public void registerByEmail() {
        // Signs up with fixed credentials and an empty third argument; success is expected to
        // carry a User whose id is toasted, and failure an ErrorMessage whose text is toasted.
        ApiService.getInstance(this).signUp("newuser@mail.example", "YOUR_PASSWORD", "",new ResultCallback() {
            @Override
            public void onSuccess(Object t) {
                // The cast assumes ApiService hands a User to onSuccess; any other type would
                // throw ClassCastException inside the callback.
                User user = (User) t;
                Toast.makeText(ApitestActivity.this, user.getUser_id(), Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onError(Object t) {
                // Failures are expected to arrive as ErrorMessage, the same shape the other error
                // handlers here cast to.
                ErrorMessage errorMessage = (ErrorMessage) t;
                Toast.makeText(ApitestActivity.this, errorMessage.getMessage(), Toast.LENGTH_SHORT).show();
            }
        });
    }

    //邮箱登录
    public void loginByEmail() {
        // Both callback bodies are empty, so the outcome of this login shows nowhere on this
        // screen.
        ApiService.getInstance(this).login("tester@mail.example", "YOUR_PASSWORD", new ResultCallback() {
            @Override
            public void onSuccess(Object t) {
            }

            @Override
            public void onError(Object t) {
            }
        });
    }

    //获取用户信息
    public void getUserInfo() {
        ApiService.getInstance(this).fetchUserInfo(new ResultCallback() {
            @Override
            public void onSuccess(Object t) {
                User user = (User) t;
                // Shows the address field of the fetched user, which exercises fetchUserInfo
                // without needing any arguments from the screen.
                Toast.makeText(ApitestActivity.this, user.getAddr(), Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onError(Object t) {
                ErrorMessage errorMessage = (ErrorMessage) t;
                Toast.makeText(ApitestActivity.this, errorMessage.getMessage(), Toast.LENGTH_SHORT).show();
            }
        });
    }

    //facebook登录
    public void loginByFacebook() {
        // Calls the Facebook login endpoint with three empty strings, so only the request path is
        // exercised; the result is dropped.
        ApiService.getInstance(this).loginWithFacebook("", "", "", new ResultCallback() {
            @Override
            public void onSuccess(Object t) {
            }

            @Override
            public void onError(Object t) {
            }
        });
    }


    //获取效果类型
    public void logEffectTypes() {
        // Effect types come through EffectTypesManager rather than ApiService; success delivers a
        // List of EffectType.
        EffectTypesManager.getInstance(this).getEffectType(new ResultCallback() {
            @Override
            public void onSuccess(Object t) {
                List<EffectType> effectTypes = (List<EffectType>) t;

                // Logs getTask_effect_name_hk of each effect type, one verbose line per entry; an
                // empty list logs nothing.
                for (int i = 0; i < effectTypes.size(); i++) {
                    Log.v("FUNMONEY", effectTypes.get(i).getTask_effect_name_hk());
                }

            }

            @Override
            public void onError(Object t) {
            }
        });
    }

    //获取任务列表
    public void getMissions() {
        // Requests the first page of the mission wall in system order, all types, and discards it.
        ApiService.getInstance(this).loadMissions("0", null, 1, new ResultCallback() {
            @Override
            public void onSuccess(Object t) {
                // The list is cast and then dropped, so this button only confirms that the request
                // completes.
                List<Missions> missions = (List<Missions>) t;
            }

            @Override
            public void onError(Object t) {
            }
        });
    }

    //获取任务记录
    public void getMissionsRecords() {
        // Requests mission history with the arguments 0 and 1 and logs each record's start time.
        ApiService.getInstance(this).loadMissionHistory(0, 1, new ResultCallback() {
            @Override
            public void onSuccess(Object t) {
                List<Missions> missions = (List<Missions>) t;

                // An empty history list runs the loop zero times, so nothing is logged.
                for (int i = 0; i < missions.size(); i++) {
                    Log.v("FUNMONEY", missions.get(i).getStartTime());
                }

            }

            @Override
            public void onError(Object t) {
            }
        });

    }


    //获取任务详细
    public void getMissionsDetail() {
        // Requests the detail of a fixed mission id and logs its name under tag FUNMONEY.
        Missions mission = new Missions();
        // Only the task id is set on this otherwise empty Missions object, so loadMissionDetail is
        // expected to need nothing else from it.
        mission.setTask_id(101);
        ApiService.getInstance(this).loadMissionDetail(mission, new ResultCallback() {
            @Override
            public void onSuccess(Object t) {
                MissionDetail detail = (MissionDetail) t;
                Log.v("FUNMONEY", detail.getProgram_name());
            }

            @Override
            public void onError(Object t) {
            }
        });
    }

    //获取赚赚钱
    public void getUserInCome() {
        // Note the argument order 1, 0 here, the reverse of the 0, 1 passed to loadMissionHistory
        // above.
        ApiService.getInstance(this).loadIncomeRecords(1, 0, new ResultCallback() {
            @Override
            public void onSuccess(Object t) {
                List<InCome> records = (List<InCome>) t;

                // Logs the task title of every income record under FUNMONEY.
                for (int i = 0; i < records.size(); i++) {
                    Log.v("FUNMONEY", records.get(i).getTask_title());
                }
            }

            @Override
            public void onError(Object t) {
            }
        });
    }

    //忘记密码
    public void forgetPassword() {
        // Sends a password reset mail to a fixed address; both callbacks ignore the response.
        ApiService.getInstance(this).sendResetEmail("tester@mail.example", new ResultCallback() {
            @Override
            public void onSuccess(Object t) {

            }

            @Override
            public void onError(Object t) {

            }
        });
    }


}
