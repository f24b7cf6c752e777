package com.belnenex.update;

import static com.belnenex.update.UpdateUtils.formatString;
import static com.belnenex.update.UpdateUtils.installApk;
import static com.belnenex.update.UpdateUtils.requestInstallPermission;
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
                    if (requestInstallPermission(UpdateActivity.this)) {
                        updateInfo.setFilePath(file.getAbsolutePath());
                        return;
                    } else if (!installApk(getApplicationContext(), file)) {
                        showToast(getApplicationContext(), R.string.install_error_message);
                    }
                }
                Intent intent = new Intent();
                intent.setData(Uri.fromFile(file));
                setResult(RESULT_OK, intent);
                finish();
            }

            @Override
            public void onError(DownloadError e) {
                showError(getApplicationContext(), R.string.download_error_message, e.getMessage());
                setResult(RESULT_CANCELED);
                finish();
            }
        });
    }

    private void bindViews() {
        contentContainer = findViewById(R.id.content_container);
        progressContainer = findViewById(R.id.progress_container);
        descriptionText = findViewById(R.id.description_text);
        versionText = findViewById(R.id.version_text);
        progressText = findViewById(R.id.progress_text);
        progressBar = findViewById(R.id.progress_bar);
        downloadButton = findViewById(R.id.download_button);
        cancelButton = findViewById(R.id.cancel_button);
        hideButton = findViewById(R.id.hide_button);
    }

    private int getLayoutResId() {
        return R.layout.update_activity;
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
        descriptionText.setText(getString(R.string.description_format, updateInfo.getDescription()));
        versionText.setText(getString(R.string.version_format, updateInfo.getVersion(), updateInfo.getSize(), updateInfo.getDate()));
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
                showToast(getApplicationContext(), R.string.install_error_message);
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
        if (id == R.id.download_button) {
            startDownload();
        } else if (id == R.id.cancel_button) {
            setResult(RESULT_CANCELED);
            finish();
        } else if (id == R.id.hide_button) {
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
