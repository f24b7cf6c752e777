package com.belnenex.update;

import static com.belnenex.update.UpdateUtils.formatString;
import static com.belnenex.update.UpdateUtils.installApk;
import static com.belnenex.update.UpdateUtils.isInstallerAvailable;
import static com.belnenex.update.UpdateUtils.log;
import static com.belnenex.update.UpdateUtils.setupActivity;
import static com.belnenex.update.UpdateUtils.showError;
import static com.belnenex.update.UpdateUtils.showToast;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.text.format.Formatter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import java.io.File;

import updatelib.DownloadListener;
import updatelib.Ids;
import updatelib.Layouts;
import updatelib.Strings;

public class UpdateActivity extends AppCompatActivity implements View.OnClickListener {
    private boolean autoOpen;
    private UpdateManager updateManager;
    private UpdateInfo updateInfo;
    private ViewGroup contentContainer;
    private ViewGroup progressContainer;
    private TextView descriptionText;
    private TextView versionText;
    private TextView progressText;
    private ProgressBar progressBar;
    private Button downloadButton;
    private Button cancelButton;
    private Button hideButton;

    private void startDownload() {
        updateManager.download(this, updateInfo, new DownloadListener() {
            @Override
            public void onProgress(int finished, int total) {
                updateProgress(finished, total);
            }

            @Override
            public void onSuccess(File file) {
                log("downloadSuccess, file = " + file);
                if (autoOpen) {
                    // 安装新版本
                    if (isInstallerAvailable(UpdateActivity.this)) {
                        updateInfo.setFilePath(file.getAbsolutePath());
                        return;
                    } else if (!installApk(getApplicationContext(), file)) {
                        showToast(getApplicationContext(), Strings.INSTALL_ERROR_MESSAGE);
                    }
                }
                Intent intent = new Intent();
                intent.setData(Uri.fromFile(file));
                setResult(RESULT_OK, intent);
                finish();
            }

            @Override
            public void onError(DownloadError e) {
                showError(getApplicationContext(), Strings.DOWNLOAD_ERROR_MESSAGE, e.getMessage());
                setResult(RESULT_CANCELED);
                finish();
            }
        });
    }

    private void bindViews() {
        contentContainer = findViewById(Ids.CONTENT_CONTAINER);
        progressContainer = findViewById(Ids.PROGRESS_CONTAINER);
        descriptionText = findViewById(Ids.DESCRIPTION_TEXT);
        versionText = findViewById(Ids.VERSION_TEXT);
        progressText = findViewById(Ids.PROGRESS_TEXT);
        progressBar = findViewById(Ids.PROGRESS_BAR);
        downloadButton = findViewById(Ids.DOWNLOAD_BUTTON);
        cancelButton = findViewById(Ids.CANCEL_BUTTON);
        hideButton = findViewById(Ids.HIDE_BUTTON);
    }

    private int getLayoutResId() {
        return Layouts.UPDATE_ACTIVITY;
    }

    private void readIntentExtras() {
        updateManager = UpdateManager.getInstance();
        updateInfo = getIntent().getParcelableExtra("server_info");
        autoOpen = getIntent().getBooleanExtra("download_auto_open", true);
        log("onCreate, " + this + ", " + updateInfo + ", autoOpen = " + autoOpen);

        String title = getIntent().getStringExtra("update_title");
        setTitle(TextUtils.isEmpty(title) ? updateInfo.getTitle() : title);
        setFinishOnTouchOutside(false);
        setupActivity(this);
    }

    private void setUpContent() {
        downloadButton.setOnClickListener(this);
        cancelButton.setOnClickListener(this);
        hideButton.setOnClickListener(this);
        descriptionText.setText(getString(Strings.DESCRIPTION_FORMAT, updateInfo.getDescription()));
        versionText.setText(getString(Strings.VERSION_FORMAT, updateInfo.getVersion(), updateInfo.getSize(), updateInfo.getDate()));
        // 强制升级
        if (updateInfo.isForceUpdate()) {
            cancelButton.setVisibility(View.GONE);
        }
    }

    private void updateProgress(int finished, int total) {
        if (!progressContainer.isShown()) {
            contentContainer.setVisibility(View.GONE);
            progressContainer.setVisibility(View.VISIBLE);
            // 切换到下载进度显示
            downloadButton.setVisibility(View.GONE);
            cancelButton.setVisibility(View.GONE);
            // 进度框中显示隐藏按钮
            hideButton.setVisibility(View.VISIBLE);
            progressBar.setMax(total);
        }
        // formatFileSize:字节数转为 KB/MB
        String progress = formatString("%s / %s", Formatter.formatFileSize(this, finished),
                Formatter.formatFileSize(this, total));
        progressText.setText(progress);
        progressBar.setProgress(finished);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        String filePath = updateInfo.getFilePath();
        log("onActivityResult, requestCode = " + requestCode + ", resultCode = " + resultCode + ", file = " + filePath);
        if (requestCode == 1001) {
            if (!TextUtils.isEmpty(filePath) && !installApk(getApplicationContext(), new File(filePath))) {
                showToast(getApplicationContext(), Strings.INSTALL_ERROR_MESSAGE);
            }
            Intent intent = new Intent();
            intent.setData(Uri.fromFile(new File(filePath)));
            setResult(RESULT_OK, intent);
            finish();
        }
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id == Ids.DOWNLOAD_BUTTON) {
            startDownload();
        } else if (id == Ids.CANCEL_BUTTON) {
            setResult(RESULT_CANCELED);
            finish();
        } else if (id == Ids.HIDE_BUTTON) {
            moveTaskToBack(true);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(getLayoutResId());
        bindViews();
        readIntentExtras();
        setUpContent();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        log("onDestroy, " + this);
    }

    @Override
    protected void onStart() {
        super.onStart();
        log("onStart, " + this);
    }

    @Override
    protected void onStop() {
        super.onStop();
        log("onStop, " + this);
    }
}
