package com.fenlemex.funmoney.util;

import com.google.android.gms.analytics.d;
import com.google.android.gms.analytics.h;
import com.fenlemex.funmoney.application.MyApplication;


/**
 * Each method gets the shared tracker on first use and builds an action string ending in
 * "_Android". It then hands tracker.a a new d.b_2 chain of three strings and eventValue.
 */
public class AnalyticsTracker {
    /**
     * Cached after the first call and reused by every method afterwards.
     */
    private static h tracker;
    static final String trackingId = "UA-00000000-0";
    /**
     * Every event carries this value of 1.
     */
    static final Long eventValue = Long.valueOf(1L);

    //WalkThrough
    public static void trackWalkThroughSkip(){
        // Each method repeats this check because any of them may be the first one called.
        if(tracker == null){
            // The application context must be a MyApplication, or this cast throws
            // ClassCastException.
            MyApplication application = (MyApplication) MyApplication.getAppContext().getApplicationContext();
            tracker = application.getTracker();
        }
        String action = "點擊”略過”鍵_Android";
        tracker.a(new d.b_2()
                .a("Walk Through")
                .b("略過WalkThrough")
                .c(action)
                .a(eventValue)
                .a());
    }

    public static void trackWalkThroughFinish(){
        if(tracker == null){
            MyApplication application = (MyApplication) MyApplication.getAppContext().getApplicationContext();
            tracker = application.getTracker();
        }
        String action = "點擊”開始”鍵_Android";
        tracker.a(new d.b_2()
                .a("Walk Through")
                .b("完成WalkThrough")
                .c(action)
                .a(eventValue)
                .a());
    }


    //Facebook登入
    public static void trackFacebookLogin(){
        if(tracker == null){
            MyApplication application = (MyApplication) MyApplication.getAppContext().getApplicationContext();
            tracker = application.getTracker();
        }
        String action = "點擊 Facebook登入_Android";
        tracker.a(new d.b_2()
                .a("註冊頁")
                .b("Facebook登入")
                .c(action)
                .a(eventValue)
                .a());
    }

    //註冊頁註冊新帳號
    public static void trackRegisterNewAccount(){
        if(tracker == null){
            MyApplication application = (MyApplication) MyApplication.getAppContext().getApplicationContext();
            tracker = application.getTracker();
        }
        String action = "點擊 註冊新帳號_Android";
        tracker.a(new d.b_2()
                .a("註冊頁")
                .b("註冊頁註冊新帳號")
                .c(action)
                .a(eventValue)
                .a());
    }

    //註冊頁立即登入
    public static void trackRegisterNow(){
        if(tracker == null){
            MyApplication application = (MyApplication) MyApplication.getAppContext().getApplicationContext();
            tracker = application.getTracker();
        }
        String action = "點擊 立即登入_Android";
        tracker.a(new d.b_2()
                .a("註冊頁")
                .b("註冊頁註冊新帳號")
                .c(action)
                .a(eventValue)
                .a());
    }

    //註冊／帳戶電郵註冊
    public static void trackElectronicRegister(){
        if(tracker == null){
            MyApplication application = (MyApplication) MyApplication.getAppContext().getApplicationContext();
            tracker = application.getTracker();
        }
        String action = "使用電郵註冊_Android";
        tracker.a(new d.b_2()
                .a("註冊頁／帳戶")
                .b("電郵註冊")
                .c(action)
                .a(eventValue)
                .a());
    }

    //任務分類選項
    public static void trackTaskCategory(){
        if(tracker == null){
            MyApplication application = (MyApplication) MyApplication.getAppContext().getApplicationContext();
            tracker = application.getTracker();
        }
        String action = "用戶點擊選擇分類_Android";
        tracker.a(new d.b_2()
                .a("任務")
                .b("分類選項")
                .c(action)
                .a(eventValue)
                .a());
    }

    //任務排序選項
    public static void trackTaskSort(){
        if(tracker == null){
            MyApplication application = (MyApplication) MyApplication.getAppContext().getApplicationContext();
            tracker = application.getTracker();
        }
        String action = "用戶點擊選擇排序_Android";
        tracker.a(new d.b_2()
                .a("任務")
                .b("排序選項")
                .c(action)
                .a(eventValue)
                .a());
    }

    //任務顯示模式
    public static void trackDisplayMode(Boolean isImageMode){
        if(tracker == null){
            MyApplication application = (MyApplication) MyApplication.getAppContext().getApplicationContext();
            tracker = application.getTracker();
        }

        String action;
        // isImageMode must not be null: comparing it to false unboxes it and throws
        // NullPointerException.
        if(isImageMode == false){
            action = "列表模式_Android";
            tracker.a(new d.b_2()
                    .a("任務")
                    .b("顯示模式")
                    .c(action)
                    .a(eventValue)
                    .a());
        }else{
            // Only action differs between the two branches; the other strings and eventValue are
            // the same.
            action = "图片模式_Android";
            tracker.a(new d.b_2()
                    .a("任務")
                    .b("顯示模式")
                    .c(action)
                    .a(eventValue)
                    .a());
        }

    }

    //任務詳細點擊任務流程
    public static void trackTaskDetailStart(){
        if(tracker == null){
            MyApplication application = (MyApplication) MyApplication.getAppContext().getApplicationContext();
            tracker = application.getTracker();
        }
        String action = "點擊任務流程進行任務_Android";
        tracker.a(new d.b_2()
                .a("任務詳細")
                .b("任務詳細點擊任務流程")
                .c(action)
                .a(eventValue)
                .a());
    }

    //任務詳細點擊行動鍵
    public static void trackTaskDetailAction(){
        if(tracker == null){
            MyApplication application = (MyApplication) MyApplication.getAppContext().getApplicationContext();
            tracker = application.getTracker();
        }
        String action = "點擊行動鍵進行任務_Android";
        tracker.a(new d.b_2()
                .a("任務詳細")
                .b("任務詳細點擊行動鍵")
                .c(action)
                .a(eventValue)
                .a());
    }

    //各分類的選擇
    public static void trackSelectedCategory(String categoryName){
        if(tracker == null){
            MyApplication application = (MyApplication) MyApplication.getAppContext().getApplicationContext();
            tracker = application.getTracker();
        }
        // Example: "Food" gives "各分類的選擇_Food_Android"; a null name is written as "null".
        String action = "各分類的選擇_" + categoryName + "_Android";
        tracker.a(new d.b_2()
                .a("記錄")
                .b("記錄")
                .c(action)
                .a(eventValue)
                .a());
    }

    //通過記錄詳細進入任務
    public static void trackRecordDetail(){
        if(tracker == null){
            MyApplication application = (MyApplication) MyApplication.getAppContext().getApplicationContext();
            tracker = application.getTracker();
        }

        String action = "通過記錄詳細進入任務_Android";
        tracker.a(new d.b_2()
                .a("記錄詳細")
                .b("通過記錄詳細進入任務")
                .c(action)
                .a(eventValue)
                .a());
    }

    //Banner 進入活動
    public static void trackBannerActivity(){
        if(tracker == null){
            MyApplication application = (MyApplication) MyApplication.getAppContext().getApplicationContext();
            tracker = application.getTracker();
        }

        String action = "點擊 Banner 進入活動_Android";
        tracker.a(new d.b_2()
                .a("首頁")
                .b("Banner 進入活動")
                .c(action)
                .a(eventValue)
                .a());
    }

    //首頁進入 FUN享CODE
    public static void trackHomeFunCode(){
        if(tracker == null){
            MyApplication application = (MyApplication) MyApplication.getAppContext().getApplicationContext();
            tracker = application.getTracker();
        }

        String action = "點擊 Banner 進入 FUN享CODE_Android";
        tracker.a(new d.b_2()
                .a("首頁")
                .b("首頁進入 FUN享CODE")
                .c(action)
                .a(eventValue)
                .a());
    }

    //帳戶進入 FUN享CODE
    public static void trackAccountFunCode(){
        if(tracker == null){
            MyApplication application = (MyApplication) MyApplication.getAppContext().getApplicationContext();
            tracker = application.getTracker();
        }

        String action = "點擊按鍵進入 FUN享CODE_Android";
        tracker.a(new d.b_2()
                .a("帳戶")
                .b("帳戶進入 FUN享CODE")
                .c(action)
                .a(eventValue)
                .a());
    }

    //分享FUN享CODE按鍵
    public static void trackShareFunCode(){
        if(tracker == null){
            MyApplication application = (MyApplication) MyApplication.getAppContext().getApplicationContext();
            tracker = application.getTracker();
        }

        String action = "點擊 FUN享CODE 按鍵_Android";
        tracker.a(new d.b_2()
                .a("FUN享CODE")
                .b("使用 FUN享CODE 的分享功能")
                .c(action)
                .a(eventValue)
                .a());
    }

    //點擊任務
    public static void trackTaskList(String label){
        if(tracker == null){
            MyApplication application = (MyApplication) MyApplication.getAppContext().getApplicationContext();
            tracker = application.getTracker();
        }

        // Example: label "abc" gives "abc_Android".
        String action = label + "_Android";
        tracker.a(new d.b_2()
                .a("点击任务")
                .b("任务列表")
                .c(action)
                .a(eventValue)
                .a());
    }


    public static void trackShareFunMoney(){
        if(tracker == null){
            MyApplication application = (MyApplication) MyApplication.getAppContext().getApplicationContext();
            tracker = application.getTracker();
        }

        String action = "分享FUN錢_Android";
        tracker.a(new d.b_2()
                .a("分享FunMoney")
                .b("分享FunMoney_moewView")
                .c(action)
                .a(eventValue)
                .a());
    }


    public static void trackScreen(String name){
        if(tracker == null){
            MyApplication application = (MyApplication) MyApplication.getAppContext().getApplicationContext();
            tracker = application.getTracker();
        }

        // name goes to tracker.b before tracker.a gets a d.b_2 chain with no strings or
        // eventValue, unlike in the event methods.
        tracker.b(name);
        tracker.a(new d.b_2().a());
    }


}
