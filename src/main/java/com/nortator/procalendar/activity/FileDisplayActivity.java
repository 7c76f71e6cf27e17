/*
 * Shows a remote document inside SuperFileView2 after saving it under KETI_download on external
 * storage. The URL, base name and suffix arrive as intent extras. The view's get-file-path
 * listener calls showFile, or, when storage permissions are missing, sets pendingDownload so that
 * onResume calls showFile once they are granted. showFile reuses a non-empty local copy, otherwise
 * downloads with HttpRequest.download and falls back to downloadTask when that fails. The
 * system-browser callback opens the same URL outside the app.
 */
package com.nortator.procalendar.activity;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import cn.finalteam.okhttpfinal.FileDownloadCallback;
import cn.finalteam.okhttpfinal.HttpRequest;

import com.nortator.procalendar.R;
import com.nortator.procalendar.customview.SuperFileView2;
import com.nortator.procalendar.dialog.DefaultProgressDialog;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import pub.devrel.easypermissions.EasyPermissions;

/**
 * 文件浏览，文件先下载到本地，再由SuperFileView2显示
 */
public class FileDisplayActivity extends BaseToolBarActivity {

    // 文档下载链接
    public static final String EXTRA_DOWNLOAD_URL = "download_file_url";

    // 保存的文件的名字
    public static final String EXTRA_FILE_NAME = "superFileName";

    // 后缀名
    public static final String EXTRA_SUFFIX_NAME = "suffix_name";

    // 文档浏览
    private SuperFileView2 fileView;

    // 下载地址
    private String fileUrl;

    // 本地文件名
    private String fileName;

    // 文件后缀名
    private String suffixName;

    // 下载保存的本地文件
    private File localFile;

    // 因缺少存储权限而等待下载的标志
    private boolean pendingDownload;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        titleView.setText("文件浏览");
        // The shared menu button is hidden on this screen.
        menuButton.setVisibility(View.GONE);

        initFileView();
    }

    @Override
    public View createContentView(LayoutInflater inflater, ViewGroup parent) {
        return inflater.inflate(R.layout.activity_file_display, parent, false);
    }

    @Override
    protected void onResume() {
        super.onResume();

        // 有存储权限时显示文档
        if (pendingDownload && EasyPermissions.hasPermissions(this, new String[]{
                Manifest.permission.READ_EXTERNAL_STORAGE
                , Manifest.permission.WRITE_EXTERNAL_STORAGE})) {
            // Clears the flag first so that later resumes do not load again. The check runs on
            // every resume but acts only after a deferred request.
            pendingDownload = false;
            showFile(routeIfRefreshNeeded(), refreshBindInfo(), getSuffixName(), fileView);
        }
    }

    private void initFileView() {
        fileView = (SuperFileView2) findViewById(R.id.base_center);

        // 获取文件路径时，下载文件
        fileView.setOnGetFilePathListener(view -> {
            // 下载文档，申请存储权限
            String[] needPermissions = new String[]{
                    Manifest.permission.READ_EXTERNAL_STORAGE
                    , Manifest.permission.WRITE_EXTERNAL_STORAGE
            };

            // Runtime permissions exist only from Android M. On older versions they are granted at
            // install, so the file is shown at once.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && !EasyPermissions.hasPermissions(this, needPermissions)) {
                // Remembers the request so that onResume can retry it once the permissions are
                // held.
                pendingDownload = true;
                showAuthorizedDialog();
            } else {
                try {
                    showFile(routeIfRefreshNeeded(), refreshBindInfo(), getSuffixName(), view);

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

        // 调用外部浏览器
        fileView.setOnLoadBySysBrowser(() -> {
            Intent intent = new Intent();
            intent.setAction(Intent.ACTION_VIEW);
            // Hands the same download URL to whichever app handles ACTION_VIEW.
            intent.setData(Uri.parse(routeIfRefreshNeeded()));
            startActivity(intent);
        });

        String downloadUrl = getIntent().getStringExtra(EXTRA_DOWNLOAD_URL);
        String superFileName = getIntent().getStringExtra(EXTRA_FILE_NAME);
        String fileSuffixName = getIntent().getStringExtra(EXTRA_SUFFIX_NAME);

        // Each extra is stored only when it is non-empty. A missing extra leaves its field null,
        // and showFile then does nothing.
        if (!TextUtils.isEmpty(downloadUrl)) {
            showBindPhoneTip(downloadUrl);
        }

        if (!TextUtils.isEmpty(superFileName)) {
            setFileName(superFileName);
        }

        if (!TextUtils.isEmpty(fileSuffixName)) {
            setSuffixName(fileSuffixName);
        }

        fileView.show();
    }

    /**
     * 显示文档，本地没有时先下载，下载完成后再显示
     *
     * @param fileUrl    文档网络地址
     * @param fileName   文件名，下载保存到本地使用
     * @param suffixName 后缀名
     */
    private void showFile(String fileUrl, String fileName, String suffixName, SuperFileView2 fileView) {

        // All three values are required. If any is null or empty, nothing is shown and no message
        // appears.
        if (TextUtils.isEmpty(fileUrl) | TextUtils.isEmpty(fileName) | TextUtils.isEmpty(suffixName)) {
            return;
        }

        // 本地保存的文件名
        fileName += suffixName;

        // The suffix is appended exactly as given: name "report" with suffix ".pdf" is stored as
        // KETI_download/report.pdf, while a suffix of "pdf" would give "reportpdf". getLocalFile
        // returns null for names that resolve outside that folder.
        File file = getLocalFile(fileName); // 本地文件
        if (file == null) {
            return;
        }

        // 根据文件名去本地sd卡读取，读到说明已经下载过这个文档
        if (file.exists()) {
            // An empty file is deleted and nothing is shown on this call. The next call finds no
            // file and downloads it again.
            if (file.length() <= 0) {
                file.delete();
                return;
            }

            this.fileView.displayFile(file); // 显示文件

        } else { // 读取不到，从网络下载

            // Uses the same name that passed the folder check above, so the result is not null.
            localFile = getLocalFile(fileName);

            // Creates the folder on first use so that the download can open the target file.
            if (!localFile.getParentFile().exists()) {
                localFile.getParentFile().mkdirs();
            }

            final DefaultProgressDialog dialogHolder = new DefaultProgressDialog();
            dialogHolder.setMessage("正在下载中...");
            showDialog(dialogHolder);

            HttpRequest.download(fileUrl, localFile,
                    new FileDownloadCallback() {
                        @Override
                        public void onDone() { //下载完成
                            super.onDone();

                            dismissDialog();

                            // The view may already be gone when the callback arrives, so it is
                            // checked before display.
                            if (FileDisplayActivity.this.fileView != null) {
                                FileDisplayActivity.this.fileView.displayFile(localFile);
                            }
                        }

                        @Override
                        public void onFailure() { //下载失败，改用备用任务下载
                            super.onFailure();

                            dismissDialog();

                            DefaultProgressDialog retryDialog = new DefaultProgressDialog();
                            retryDialog.setMessage("正在下载中...");
                            showDialog(retryDialog);

                            // The fallback reuses the same URL and target file, and shows its
                            // result through handleResult.
                            downloadTask.execute(fileUrl, localFile);
                        }
                    });
        }
    }

    /**
     * 备用下载任务，直接通过HttpURLConnection下载文件
     */
    @SuppressLint("StaticFieldLeak")
    AsyncTask<Object, Void, File> downloadTask = new AsyncTask<Object, Void, File>() {
        @Override
        protected File doInBackground(Object[] params) {
            // Parameters are positional: the URL string first, then the target file, matching the
            // execute call in showFile.
            String url = (String) params[0];
            File file = (File) params[1];
            try {
                URL httpUrl = new URL(url);
                HttpURLConnection conn = (HttpURLConnection) httpUrl.openConnection();
                conn.setDoInput(true);
                conn.setDoOutput(false);

                if (!file.getParentFile().exists()) {
                    file.getParentFile().mkdirs();
                }

                InputStream inputStream = conn.getInputStream();
                BufferedInputStream bufferedInputStream = new BufferedInputStream(inputStream);

                OutputStream outputStream = new FileOutputStream(file);

                int len = -1;
                // Copies in 1 KB chunks, writing only the len bytes that each read returned.
                byte[] data = new byte[1024]; // 缓冲字节
                while ((len = bufferedInputStream.read(data)) != -1) {
                    outputStream.write(data, 0, len);
                }

                outputStream.close();
                bufferedInputStream.close();
                inputStream.close();

                return file;
            } catch (IOException e) {
                e.printStackTrace();

                // Removes a partial file; otherwise showFile would later find it non-empty and
                // display it as if complete.
                if (file.exists()) {
                    file.delete();
                }
                return null;
            }
        }

        @Override
        protected void onPostExecute(File file) {
            handleResult(file);
        }

        protected void handleResult(File result) {
            dismissDialog();

            // A null result means the fallback download also failed, so the screen closes after
            // the toast.
            if (result == null) {
                showToast("下载出错");
                finish();
                return;
            }

            if (fileView != null) {
                fileView.displayFile(result);
            }
        }
    };

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (fileView != null) {
            try {
                // Stops the viewer when the screen is destroyed. Any exception is only logged, so
                // destruction continues.
                fileView.stopDisplay();

            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    private File getLocalFile(String fileName) {
        // Resolves the name inside KETI_download. It returns null when the canonical path leaves
        // that folder, for example with "../x.pdf". The trailing separator in basePath also
        // rejects sibling folders such as "KETI_download2". An IOException during resolution
        // yields null as well.
        File baseDir = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/KETI_download/");
        File file = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/KETI_download/" + fileName);
        try {
            String basePath = baseDir.getCanonicalPath() + File.separator;
            if (!file.getCanonicalPath().startsWith(basePath)) {
                return null;
            }
        } catch (IOException e) {
            return null;
        }
        return file;
    }

    /**
     * @return 下载地址
     */
    public String routeIfRefreshNeeded() {
        return fileUrl;
    }

    /**
     * Stores the download URL that routeIfRefreshNeeded returns.
     */
    public void showBindPhoneTip(String fileUrl) {
        this.fileUrl = fileUrl;
    }

    /**
     * Returns the base file name, without the suffix, as set by setFileName.
     */
    public String refreshBindInfo() {
        return fileName;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public String getSuffixName() {
        return suffixName;
    }

    public void setSuffixName(String suffixName) {
        this.suffixName = suffixName;
    }
}
