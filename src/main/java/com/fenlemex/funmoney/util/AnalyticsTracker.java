/*
 * Sends Google Analytics event hits for user actions, from static methods callable anywhere
 * without setup. All methods share one Tracker in a static field, fetched from the application
 * object by whichever call first finds it null. The event methods all pass the same constant value
 * and a label ending in "_Android"; two of them build the label from a caller string. trackScreen
 * sets a screen name on the shared tracker and then sends an event with no fields. The application
 * context must already be reachable when the first method runs.
 */
package com.fenlemex.funmoney.util;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.fenlemex.funmoney.application.MyApplication;


/**
 * Each method gets the shared tracker on first use and builds a label string ending in
 * "_Android". It then hands tracker.send a new EventBuilder chain of three strings and eventValue.
 */
public class AnalyticsTracker {
    /**
     * Shared by every method and filled in by the first call that finds it null. Nothing here
     * resets it, so all later hits go through the same Tracker instance.
     */
    private static Tracker tracker;
    static final String trackingId = "UA-00000000-0";
    /**
     * This boxed Long is passed to setValue on each event, so every event counts as one.
     * trackScreen is the one method that does not send it.
     */
    static final Long eventValue = Long.valueOf(1L);

    //WalkThrough
    public static void trackWalkThroughSkip(){
        // Lazy fetch: only the first tracked action pays for the lookup; later calls go straight
        // to building the hit.
        if(tracker == null){
            // The cast throws ClassCastException if the application object is not a MyApplication.
            MyApplication application = (MyApplication) MyApplication.getAppContext().getApplicationContext();
            // Whatever getTracker returns is cached. If it returns null, the send below throws
            // NullPointerException, and the next call repeats the lookup because the field is
            // still null.
            tracker = application.getTracker();
        }
        // The label is fixed, so each call sends an identical hit; repeated taps are counted once
        // per call.
        String label = "點擊”略過”鍵_Android";
        // build() turns the chain into the hit's parameter map, which send hands to the shared
        // tracker.
        tracker.send(new HitBuilders.EventBuilder()
                .setCategory("Walk Through")
                .setAction("略過WalkThrough")
                .setLabel(label)
                .setValue(eventValue)
                .build());
    }

    /**
     * Same category as the skip event above; only the action and label tell a finished walkthrough
     * from a skipped one.
     */
    public static void trackWalkThroughFinish(){
        if(tracker == null){
            MyApplication application = (MyApplication) MyApplication.getAppContext().getApplicationContext();
            tracker = application.getTracker();
        }
        String label = "點擊”開始”鍵_Android";
        tracker.send(new HitBuilders.EventBuilder()
                .setCategory("Walk Through")
                .setAction("完成WalkThrough")
                .setLabel(label)
                .setValue(eventValue)
                .build());
    }


    //Facebook登入
    public static void trackFacebookLogin(){
        // This category string is shared with the two registration events below, so the three hits
        // can be grouped by category.
        if(tracker == null){
            MyApplication application = (MyApplication) MyApplication.getAppContext().getApplicationContext();
            tracker = application.getTracker();
        }
        String label = "點擊 Facebook登入_Android";
        tracker.send(new HitBuilders.EventBuilder()
                .setCategory("註冊頁")
                .setAction("Facebook登入")
                .setLabel(label)
                .setValue(eventValue)
                .build());
    }

    //註冊頁註冊新帳號
    public static void trackRegisterNewAccount(){
        // Same lazy tracker fetch as every other method. Each method repeats it because any of
        // them may be the first to run.
        if(tracker == null){
            MyApplication application = (MyApplication) MyApplication.getAppContext().getApplicationContext();
            tracker = application.getTracker();
        }
        String label = "點擊 註冊新帳號_Android";
        tracker.send(new HitBuilders.EventBuilder()
                .setCategory("註冊頁")
                .setAction("註冊頁註冊新帳號")
                .setLabel(label)
                .setValue(eventValue)
                .build());
    }

    //註冊頁立即登入
    public static void trackRegisterNow(){
        // The action text differs from trackRegisterNewAccount's, although both use the same
        // category.
        if(tracker == null){
            MyApplication application = (MyApplication) MyApplication.getAppContext().getApplicationContext();
            tracker = application.getTracker();
        }
        String label = "點擊 立即登入_Android";
        tracker.send(new HitBuilders.EventBuilder()
                .setCategory("註冊頁")
                .setAction("註冊頁立即登入")
                .setLabel(label)
                .setValue(eventValue)
                .build());
    }

    //註冊／帳戶電郵註冊
    public static void trackElectronicRegister(){
        // The category string contains a full-width slash. Because it differs from "註冊頁", these
        // hits form their own category.
        if(tracker == null){
            MyApplication application = (MyApplication) MyApplication.getAppContext().getApplicationContext();
            tracker = application.getTracker();
        }
        String label = "使用電郵註冊_Android";
        tracker.send(new HitBuilders.EventBuilder()
                .setCategory("註冊頁／帳戶")
                .setAction("電郵註冊")
                .setLabel(label)
                .setValue(eventValue)
                .build());
    }

    //任務分類選項
    public static void trackTaskCategory(){
        // Takes no argument, so this records only that the category chooser was used, not which
        // category. trackSelectedCategory records the chosen name.
        if(tracker == null){
            MyApplication application = (MyApplication) MyApplication.getAppContext().getApplicationContext();
            tracker = application.getTracker();
        }
        String label = "用戶點擊選擇分類_Android";
        tracker.send(new HitBuilders.EventBuilder()
                .setCategory("任務")
                .setAction("分類選項")
                .setLabel(label)
                .setValue(eventValue)
                .build());
    }

    //任務排序選項
    public static void trackTaskSort(){
        // Like trackTaskCategory, this records only that the sort chooser was opened, not the sort
        // that was picked.
        if(tracker == null){
            MyApplication application = (MyApplication) MyApplication.getAppContext().getApplicationContext();
            tracker = application.getTracker();
        }
        String label = "用戶點擊選擇排序_Android";
        tracker.send(new HitBuilders.EventBuilder()
                .setCategory("任務")
                .setAction("排序選項")
                .setLabel(label)
                .setValue(eventValue)
                .build());
    }

    //任務顯示模式
    public static void trackDisplayMode(Boolean isImageMode){
        if(tracker == null){
            MyApplication application = (MyApplication) MyApplication.getAppContext().getApplicationContext();
            tracker = application.getTracker();
        }

        String label;
        // Comparing with false unboxes isImageMode, so a null argument throws NullPointerException
        // before any hit is sent. false selects the list-mode label and true the image-mode label.
        if(isImageMode == false){
            label = "列表模式_Android";
            tracker.send(new HitBuilders.EventBuilder()
                    .setCategory("任務")
                    .setAction("顯示模式")
                    .setLabel(label)
                    .setValue(eventValue)
                    .build());
        }else{
            // Only the label differs between the two branches; the other strings and eventValue are
            // the same.
            label = "图片模式_Android";
            tracker.send(new HitBuilders.EventBuilder()
                    .setCategory("任務")
                    .setAction("顯示模式")
                    .setLabel(label)
                    .setValue(eventValue)
                    .build());
        }

    }

    //任務詳細點擊任務流程
    public static void trackTaskDetailStart(){
        // This and trackTaskDetailAction share the "任務詳細" category and differ only in action and
        // label.
        if(tracker == null){
            MyApplication application = (MyApplication) MyApplication.getAppContext().getApplicationContext();
            tracker = application.getTracker();
        }
        String label = "點擊任務流程進行任務_Android";
        tracker.send(new HitBuilders.EventBuilder()
                .setCategory("任務詳細")
                .setAction("任務詳細點擊任務流程")
                .setLabel(label)
                .setValue(eventValue)
                .build());
    }

    //任務詳細點擊行動鍵
    public static void trackTaskDetailAction(){
        // Same category as the task-flow event; the action names the action-button tap instead.
        if(tracker == null){
            MyApplication application = (MyApplication) MyApplication.getAppContext().getApplicationContext();
            tracker = application.getTracker();
        }
        String label = "點擊行動鍵進行任務_Android";
        tracker.send(new HitBuilders.EventBuilder()
                .setCategory("任務詳細")
                .setAction("任務詳細點擊行動鍵")
                .setLabel(label)
                .setValue(eventValue)
                .build());
    }

    //各分類的選擇
    public static void trackSelectedCategory(String categoryName){
        if(tracker == null){
            MyApplication application = (MyApplication) MyApplication.getAppContext().getApplicationContext();
            tracker = application.getTracker();
        }
        // Example: categoryName "Food" gives "各分類的選擇_Food_Android". A null name is concatenated as
        // the text "null".
        String label = "各分類的選擇_" + categoryName + "_Android";
        tracker.send(new HitBuilders.EventBuilder()
                .setCategory("記錄")
                .setAction("記錄")
                .setLabel(label)
                .setValue(eventValue)
                .build());
    }

    //通過記錄詳細進入任務
    public static void trackRecordDetail(){
        // This event's category is "記錄詳細", which differs from the "記錄" category used by
        // trackSelectedCategory.
        if(tracker == null){
            MyApplication application = (MyApplication) MyApplication.getAppContext().getApplicationContext();
            tracker = application.getTracker();
        }

        String label = "通過記錄詳細進入任務_Android";
        tracker.send(new HitBuilders.EventBuilder()
                .setCategory("記錄詳細")
                .setAction("通過記錄詳細進入任務")
                .setLabel(label)
                .setValue(eventValue)
                .build());
    }

    //Banner 進入活動
    public static void trackBannerActivity(){
        // This and trackHomeFunCode share the "首頁" category and differ in action and label.
        if(tracker == null){
            MyApplication application = (MyApplication) MyApplication.getAppContext().getApplicationContext();
            tracker = application.getTracker();
        }

        String label = "點擊 Banner 進入活動_Android";
        tracker.send(new HitBuilders.EventBuilder()
                .setCategory("首頁")
                .setAction("Banner 進入活動")
                .setLabel(label)
                .setValue(eventValue)
                .build());
    }

    //首頁進入 FUN享CODE
    public static void trackHomeFunCode(){
        if(tracker == null){
            MyApplication application = (MyApplication) MyApplication.getAppContext().getApplicationContext();
            tracker = application.getTracker();
        }

        // The label repeats the banner wording of trackBannerActivity, while the action names the
        // FUN享CODE entry.
        String label = "點擊 Banner 進入 FUN享CODE_Android";
        tracker.send(new HitBuilders.EventBuilder()
                .setCategory("首頁")
                .setAction("首頁進入 FUN享CODE")
                .setLabel(label)
                .setValue(eventValue)
                .build());
    }

    //帳戶進入 FUN享CODE
    public static void trackAccountFunCode(){
        // Sends the same kind of entry event as trackHomeFunCode, under the "帳戶" category instead.
        if(tracker == null){
            MyApplication application = (MyApplication) MyApplication.getAppContext().getApplicationContext();
            tracker = application.getTracker();
        }

        String label = "點擊按鍵進入 FUN享CODE_Android";
        tracker.send(new HitBuilders.EventBuilder()
                .setCategory("帳戶")
                .setAction("帳戶進入 FUN享CODE")
                .setLabel(label)
                .setValue(eventValue)
                .build());
    }

    //分享FUN享CODE按鍵
    public static void trackShareFunCode(){
        // This category string is used by no other method, so share taps stand apart from the two
        // entry events above.
        if(tracker == null){
            MyApplication application = (MyApplication) MyApplication.getAppContext().getApplicationContext();
            tracker = application.getTracker();
        }

        String label = "點擊 FUN享CODE 按鍵_Android";
        tracker.send(new HitBuilders.EventBuilder()
                .setCategory("FUN享CODE")
                .setAction("使用 FUN享CODE 的分享功能")
                .setLabel(label)
                .setValue(eventValue)
                .build());
    }

    //點擊任務
    public static void trackTaskList(String taskTitle){
        if(tracker == null){
            MyApplication application = (MyApplication) MyApplication.getAppContext().getApplicationContext();
            tracker = application.getTracker();
        }

        // Example: task title "abc" gives "abc_Android".
        String label = taskTitle + "_Android";
        // The label is the only part of this hit that depends on input; a null taskTitle is sent
        // as "null_Android".
        tracker.send(new HitBuilders.EventBuilder()
                .setCategory("点击任务")
                .setAction("任务列表")
                .setLabel(label)
                .setValue(eventValue)
                .build());
    }


    /**
     * Takes no argument; every call sends the same fixed category, action and label.
     */
    public static void trackShareFunMoney(){
        if(tracker == null){
            MyApplication application = (MyApplication) MyApplication.getAppContext().getApplicationContext();
            tracker = application.getTracker();
        }

        String label = "分享FUN錢_Android";
        tracker.send(new HitBuilders.EventBuilder()
                .setCategory("分享FunMoney")
                .setAction("分享FunMoney_moewView")
                .setLabel(label)
                .setValue(eventValue)
                .build());
    }


    public static void trackScreen(String name){
        if(tracker == null){
            MyApplication application = (MyApplication) MyApplication.getAppContext().getApplicationContext();
            tracker = application.getTracker();
        }

        // name goes to setScreenName before send gets an EventBuilder chain with no strings or
        // eventValue, unlike in the event methods.
        tracker.setScreenName(name);
        // The screen name stays set on the shared tracker after this call. Event hits sent later
        // by the other methods also carry it, until trackScreen runs again.
        tracker.send(new HitBuilders.EventBuilder().build());
    }


}
