/*
 * Shows the app to install for a download mission: promo picture, icon, name and size. It
 * downloads the APK to external storage and then starts the install. bindDetail must be called
 * before the view is created, because bindData and loadPicture read the fields it fills. A click
 * runs an OkHttp file request with a progress dialog anchored on MissionDetailActivity.instance.
 * The isDownloading and isDownloadFinished flags carry state across lifecycle calls. When the
 * fragment starts again after a finished download, onStart checks whether the package is installed
 * and submits the mission effect through MissionEffectHandler.
 */
package com.fenlemex.funmoney.fragment;

import android.os.Bundle;
import android.os.Environment;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.fenlemex.funmoney.R;
import com.fenlemex.funmoney.activity.MissionDetailActivity;
import com.fenlemex.funmoney.api.MissionEffectHandler;
import com.fenlemex.funmoney.application.MyApplication;
import com.fenlemex.funmoney.bean.MissionEffectsDetail;
import com.fenlemex.funmoney.util.DialogUtil;
import com.fenlemex.funmoney.util.Logger;
import com.fenlemex.funmoney.util.StringUtils;
import com.fenlemex.funmoney.util.SystemUtils;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.FileCallBack;
import com.zhy.http.okhttp.request.RequestCall;

import java.io.File;

import okhttp3.Call;

/**
 * A simple {@link Fragment} subclass.
 */
public class Mission_DownloadFragment extends Fragment {

    private View rootView;

    private ImageView picView;
    private ImageView iconView;
    private TextView nameView;
    private TextView sizeView;
    private Button downloadButton;

    private String picUrl;
    private String appName;
    private String appSize;
    private String iconUrl;
    private String packageName;
    private String downloadUrl;

    /**
     * Reset to true in onCreateView, so the promo picture loads once for each created view.
     */
    private boolean firstStart = true;
    /**
     * Set when a request starts or reports progress. Cleared on error or completion, and used to
     * block a second request.
     */
    private boolean isDownloading = false;
    /**
     * Set only after the file arrives and the install starts. Cleared once onStart finds the
     * package installed.
     */
    private boolean isDownloadFinished = false;

    /**
     * Kept so that onDestroyView can cancel a running download.
     */
    private RequestCall downloadCall;

    public Mission_DownloadFragment() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Inflated against the application context with no parent, so the root's layout_
        // attributes are ignored.
        rootView = View.inflate(MyApplication.getAppContext(), R.layout.fragment_download, null);
        firstStart = true;

        initViews();
        bindData();
        bindListeners();

        return rootView;
    }

    private void initViews() {
        picView = (ImageView) rootView.findViewById(R.id.iv_pic);
        iconView = (ImageView) rootView.findViewById(R.id.iv_app);
        nameView = (TextView) rootView.findViewById(R.id.tv_app_name);
        sizeView = (TextView) rootView.findViewById(R.id.tv_app_size);
        downloadButton = (Button) rootView.findViewById(R.id.btn_download);
    }

    /**
     * The icon, name and size are filled as soon as the view exists, while the large picture waits
     * for onStart.
     */
    private void bindData() {
        Glide.with(MyApplication.getAppContext())
                .load(iconUrl)
                .placeholder(R.mipmap.home_mission1)
                .error(R.mipmap.home_mission1)
                .into(iconView);

        nameView.setText(appName);
        sizeView.setText(appSize);
    }

    private void bindListeners() {
        downloadButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                startDownload();
            }
        });
    }

    // Fragment的生命周期：
    // onAttach -> onCreate -> onCreateView -> onActivityCreated -> onStart -> onResume
    //      -> onPause -> onStop -> onDestroyView -> onDestroy -> onDetach

    //---------------------
    // Basic life cycle events apply.
    @Override
    public void onStart() {
        super.onStart();

        if (firstStart) {
            loadPicture();
            firstStart = false;
        }

        // Runs each time the fragment starts after a finished download, for example on return from
        // the installer. If the package is installed, the flag is cleared so the effect is
        // submitted only once. If not, the flag stays set and the next onStart checks again.
        if (!isDownloading && isDownloadFinished) {
            // If is not downloading now, and finished downloading before.

            Logger.printBanner("!isDownLoading:" + (!isDownloading)
                    + "   isDownLoadEnding:" + isDownloadFinished);

            // check if we have the package
            if (SystemUtils.isPackageInstalled(packageName)) {
                Logger.printBanner("" + SystemUtils.isPackageInstalled(packageName));
                isDownloadFinished = false;
                MissionEffectHandler.getInstance().submitEffect();
            }

        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        // Cancels the request when the view is torn down.
        if (downloadCall != null) {
            downloadCall.cancel();
            downloadCall = null;
        }
    }

    //---------------------
    // Public methods apply.
    public void bindDetail(MissionEffectsDetail detail, String picUrl) {
        this.picUrl = picUrl;
        appName = detail.getApp_name();
        appSize = detail.getApp_size();
        iconUrl = detail.getApp_icon();
        packageName = detail.getApp_package();
        downloadUrl = detail.getApp_url();
    }

    //---------------------
    // Private methods apply.
    private void loadPicture() {
        Glide.with(MyApplication.getAppContext())
                .load(picUrl)
                .placeholder(R.mipmap.home_mission1)
                .error(R.mipmap.home_mission1)
                .into(picView);
    }

    private void startDownload() {

        // A tap during a download reopens the progress dialog instead of starting a second
        // request.
        if (isDownloading) {
            //show loading dialog
            DialogUtil.showDownloadDialog(MissionDetailActivity.instance);
        } else if (!downloadUrl.trim().startsWith("http") || !downloadUrl.trim().endsWith("apk")) {
            //show no apk dialog
            DialogUtil.showMessageDialog(
                    MissionDetailActivity.instance,
                    StringUtils.getResString(R.string.no_apk),
                    StringUtils.getResString(R.string.confirm),
                    new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            DialogUtil.dismissDialog();
                        }
                    });
        } else if (downloadUrl.trim().endsWith("apk")) {
            // do download process

            DialogUtil.showDownloadDialog(MissionDetailActivity.instance);
            // Set before the request is sent, so a fast second tap takes the dialog-only branch.
            isDownloading = true;
            downloadCall = OkHttpUtils.get().url(downloadUrl).build();
            // Saves to the root of external storage as packageName + ".apk", overwriting any
            // earlier file with that name.
            downloadCall.execute(new FileCallBack(Environment.getExternalStorageDirectory().getAbsolutePath(), packageName + ".apk") {
                @Override
                public void onResponse(File response, int id) {
                    onFileDownloaded(response, id);
                }

                @Override
                public void inProgress(float progress, long total, int id) {
                    super.inProgress(progress, total, id);

                    // Progress is treated as a fraction and scaled to percent. For example, 0.42
                    // becomes 42 out of 100.
                    DialogUtil.updateProgress((long) (progress * 100), 100);

                    isDownloading = true;
                }

                @Override
                public void onError(Call call, Exception e, int id) {
                    Logger.printBanner("Error:" + e.getMessage());
                    // Cleared so the next tap retries the download from the start.
                    isDownloading = false;
                    DialogUtil.showMessageDialog(
                            MissionDetailActivity.instance,
                            "Error:" + e.getMessage(),
                            StringUtils.getResString(R.string.confirm),
                            new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    DialogUtil.dismissDialog();
                                }
                            });
                }

                public void onFileDownloaded(File file, int id) {
                    Logger.printBanner(file.getAbsolutePath());

                    isDownloading = false;
                    // Marks the download as finished, so a later onStart can detect the installed
                    // package and submit the effect.
                    isDownloadFinished = true;
                    DialogUtil.dismissDialog();
                    SystemUtils.installApk(file.getAbsolutePath());

                }
            });
        }
    }
}
