/*
 * Gets an image Uri for an Activity from the camera or the gallery through a three-button dialog.
 * The constructor builds the dialog once and registers this object as the click listener for all
 * three buttons. show opens the dialog, and onClick starts the chosen Intent with
 * startActivityForResult on the host Activity. The host must forward its own onActivityResult to
 * this object's onActivityResult, which matches the private request codes and passes a Uri to the
 * given callback, or nothing if no image is found. startCrop's result comes back under the
 * caller's own code.
 */
package com.fenlemex.funmoney.util;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Toast;

import com.fenlemex.funmoney.R;

import java.io.File;

public class ImagePicker implements View.OnClickListener {

    private Dialog dialog;

    private Activity activity;

    /**
     * Matched in onActivityResult; the host's other request codes must differ from these two to
     * avoid being taken as picker results.
     */
    private final int pickRequestCode = 0x1001;
    private final int captureRequestCode = 0x1002;

    private static final String cloudDir = Environment.getExternalStorageDirectory() + File.separator + "cloud";
    /**
     * The camera writes its output here, and deliverTempFile reads it back when the result Intent
     * carries no image.
     */
    public static String tempImagePath = cloudDir + File.separator + "tmp.jpg";

    private CancelListener cancelCallback;

    public void setCancelCallback(CancelListener cancelCallback) {
        this.cancelCallback = cancelCallback;
    }

    public interface CancelListener {
        void onCancel();
    }

    public ImagePicker(Activity activity) {
        this.activity = activity;

        dialog = new Dialog(activity, R.style.DialogStyle);
        View view = LayoutInflater.from(activity).inflate(R.layout.select_img, null);
        view.findViewById(R.id.ll_take_photo).setOnClickListener(this);
        view.findViewById(R.id.ll_album_photo).setOnClickListener(this);
        view.findViewById(R.id.cancel).setOnClickListener(this);
        // Not cancelable, so only the three buttons close it, and cancelCallback fires only from
        // the cancel button.
        dialog.setCancelable(false);
        dialog.setContentView(view);
    }

    public void show() {
        dialog.show();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ll_take_photo:
                takePhoto();
                break;
            case R.id.ll_album_photo:
                pickAlbumPhoto();
                break;
            case R.id.cancel:
                if (cancelCallback != null) {
                    cancelCallback.onCancel();
                }
                break;
        }
        // Every click dismisses the dialog, after the chosen Intent has been started.
        dialog.dismiss();
    }

    /**
     * 调用相机拍摄
     */
    private void takePhoto() {
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            // Creates the folder if it is missing, so the file passed as EXTRA_OUTPUT has a parent
            // directory.
            new File(cloudDir).mkdirs();
            File tempFile = new File(tempImagePath);
            // An earlier capture's file must not pass for this one if the camera writes nothing.
            tempFile.delete();
            Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(tempFile));
            activity.startActivityForResult(intent, captureRequestCode);
        } else {
            // With no mounted external storage nothing is started, and onClick still closes the
            // dialog.
            Toast.makeText(activity, "请确认已经插入SD卡", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * 从图库图片 取得相片
     */
    private void pickAlbumPhoto() {
        Intent intent = new Intent(Intent.ACTION_PICK, null);
        intent.setType("image/*");
        activity.startActivityForResult(intent, pickRequestCode);
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data, ResultCallback resultCallback) {
        if (resultCode == Activity.RESULT_OK) {
            if (requestCode == pickRequestCode) {
                // Nothing is delivered if the gallery returns no Uri.
                if (data.getData() != null) {
                    resultCallback.onResult(data.getData());
                }
            } else if (requestCode == captureRequestCode) {
                // Camera apps given EXTRA_OUTPUT may return a null Intent. The branches below try
                // a content Uri first, then a thumbnail bitmap in the "data" extra, then the temp
                // file.
                if (data != null) {
                    if (data.getData() != null) {
                        resultCallback.onResult(data.getData());
                    } else if (data.hasExtra("data")) {
                        Bitmap bitmap = data.getParcelableExtra("data");
                        // save to album
                        try {
                            // insertImage copies the bitmap into the media store and returns its
                            // Uri string. A null return makes Uri.parse throw, which lands in the
                            // catch and falls back to the temp file.
                            Uri img = Uri.parse(MediaStore.Images.Media.insertImage(
                                    activity.getContentResolver(), bitmap, null, null));
                            resultCallback.onResult(img);
                        } catch (Exception e) {
                            e.printStackTrace();
                            deliverTempFile(resultCallback);
                        }
                    } else {
                        deliverTempFile(resultCallback);
                    }
                } else {
                    deliverTempFile(resultCallback);
                }
            }
        }
    }

    private void deliverTempFile(ResultCallback resultCallback) {
        File tempFile = new File(tempImagePath);
        // If the camera wrote nothing, the file was already deleted in takePhoto, so no callback
        // is made.
        if (tempFile != null && tempFile.exists()) {
            resultCallback.onResult(Uri.fromFile(tempFile));
        }
    }

    public interface ResultCallback {
        void onResult(Uri data);
    }

    // 调用系统裁剪，输出图片的大小固定
    public void startCrop(Activity context, Uri uri, int width, int height, int code) {
        // Aspect ratio and output size both use width and height, so the crop keeps that ratio at
        // exactly that many pixels. return-data asks for the cropped bitmap in the result Intent,
        // delivered under code to the caller.
        Intent intent = new Intent("com.android.camera.action.CROP");
        intent.setDataAndType(uri, "image/*");
        intent.putExtra("crop", "true");
        intent.putExtra("aspectX", width);
        intent.putExtra("aspectY", height);
        intent.putExtra("outputX", width);
        intent.putExtra("outputY", height);
        intent.putExtra("outputFormat", "JPEG");// 图片格式
        intent.putExtra("noFaceDetection", true);// 取消人脸识别
        intent.putExtra("return-data", true);
        context.startActivityForResult(intent, code);
    }
}
