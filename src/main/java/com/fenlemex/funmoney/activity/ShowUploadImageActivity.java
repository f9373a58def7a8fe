/*
 * Shows a preview of one image file, then uploads it as a multipart form together with the effect,
 * module and program ids taken from the launching intent. Clicking the upload text first checks
 * the file's extension and size. It then posts the file and hands the reply to UploadCallback.
 * That callback swaps the wait dialog for a progress dialog and reports progress. On success it
 * notifies MissionDetailActivity and closes, and on error it shows a message and stays open so the
 * user can retry.
 */
package com.fenlemex.funmoney.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.fenlemex.funmoney.R;
import com.fenlemex.funmoney.api.ApiClient;
import com.fenlemex.funmoney.api.ApiUrls;
import com.fenlemex.funmoney.application.MyApplication;
import com.fenlemex.funmoney.util.DialogManager;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.builder.PostFormBuilder;
import com.zhy.http.okhttp.callback.StringCallback;

import java.io.File;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Request;

public class ShowUploadImageActivity extends Activity {
    private ImageView returnBtn;
    private TextView uploadBtn;
    private ImageView imageView;
    /**
     * Path read from the intent once in initData and used by both loadPreview and uploadImage.
     */
    private String imagePath;

    private String effectId;
    private String effectModuleCode;
    private String programId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_showuploadimage);

        // initViews must run before initData, because loadPreview writes into imageView.
        initViews();
        initData();
        initListeners();
    }

    private void initViews() {
        returnBtn = (ImageView) findViewById(R.id.iv_return);
        imageView = (ImageView) findViewById(R.id.iv);
        uploadBtn = (TextView) findViewById(R.id.tv_upload);
    }

    private void initData() {
        Intent intent = getIntent();
        // The key is read exactly as spelled. If it is absent, imagePath is null and new
        // File(null) in loadPreview throws NullPointerException.
        imagePath = intent.getStringExtra("imaePath");
        effectId = intent.getStringExtra("effect_id");
        effectModuleCode = intent.getStringExtra("effect_module_code");
        programId = intent.getStringExtra("program_id");

        loadPreview(imagePath);
    }

    private void initListeners() {
        // 返回按钮
        returnBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // 上传按钮
        uploadBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                uploadImage();
            }
        });
    }

    private void loadPreview(String imagePath) {
        // The whole image is decoded at full size. decodeFile returns null for a missing or
        // undecodable file, and setImageBitmap(null) then just leaves the view empty.
        Bitmap bm = BitmapFactory.decodeFile(imagePath);
        imageView.setImageBitmap(bm);

        File file = new File(imagePath);
        System.out.println("====名字:" + file.getName());
        System.out.println("====大小:" + file.length());
    }

    // 上传图片
    private void uploadImage() {
        File file = new File(imagePath);
        String fileName = file.getName().trim();
        // Locale.ROOT keeps the lowercasing independent of the device language. For example,
        // "IMG_01.JPG" becomes "img_01.jpg" and passes the check below.
        String lowerName = fileName.toLowerCase(Locale.ROOT);

        // 验证文件格式
        if (!lowerName.endsWith(".jpg") && !lowerName.endsWith(".jpeg") && !lowerName.endsWith(".png")) {
            Toast.makeText(MyApplication.getAppContext(), "圖片格式必須為JPG或PNG", Toast.LENGTH_SHORT).show();
            return;
        }

        // 验证文件大小
        if (file.length() > 1024 * 3 * 1024) {
            Toast.makeText(MyApplication.getAppContext(), "圖片大小必須為3M以內", Toast.LENGTH_SHORT).show();
            return;
        }

        // This wait dialog covers the time before the request starts; onBefore replaces it with
        // the upload dialog.
        DialogManager.showAnimationWaitDialog(this);
        Map<String, String> map = new HashMap<>();
        map.put("effect_id", effectId);
        map.put("effect_module_code", effectModuleCode);
        map.put("program_id", programId);
        // Shared request parameters are merged into the three ids, and the returned map becomes
        // the form fields.
        Map<String, String> data = ApiClient.getInstance(MyApplication.getAppContext()).addCommonParams(map);
        PostFormBuilder builder = OkHttpUtils.post().url(ApiUrls.submitUploadImgUrl);
        // The file goes in the part named "file" under its trimmed name.
        builder.params(data).addFile("file", fileName, file).build().execute(new UploadCallback());
    }

    /**
     * Drives the dialogs for one upload request, from start through progress to success or
     * failure.
     */
    public class UploadCallback extends StringCallback {
        @Override
        public void onBefore(Request request, int id) {
            DialogManager.dismissDialog();
            DialogManager.showUploadDialog(ShowUploadImageActivity.this);
        }

        @Override
        public void inProgress(float progress, long total, int id) {
            // progress is a fraction from 0 to 1, so it is scaled to a percent. For example, 0.375
            // becomes 37 after the long cast.
            DialogManager.updateProgress((long) (100 * progress));
        }

        @Override
        public void onError(Call call, Exception e, int id) {
            e.printStackTrace();
            DialogManager.dismissDialog();
            // The activity stays open after an error, so tapping upload again retries with the
            // same file.
            DialogManager.showMessageDialog(ShowUploadImageActivity.this, "Error:" + e.getMessage(), "已了解",
                    new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            DialogManager.dismissDialog();
                        }
                    });
        }

        @Override
        public void onResponse(String response, int id) {
            onUploadSuccess(response, id);
        }

        /**
         * The response body is ignored. MissionDetailActivity.instance must be set at this point,
         * or this line throws before finish runs.
         */
        public void onUploadSuccess(String response, int id) {
            DialogManager.dismissDialog();
            MissionDetailActivity.instance.onImageUploaded();
            finish();
        }

        /**
         * Left empty because onResponse and onError already close their dialogs.
         */
        @Override
        public void onAfter(int id) {
        }
    }
}
