/*
 * Shows a progress dialog while a background task downloads one file from a URL into a downloads
 * directory, resuming from an existing partial file with an HTTP Range header and handing the
 * finished file to an installer. show() stores the URL, takes the file name from its last path
 * segment and registers a network callback. Below Android 10 it first needs the storage
 * permission; once allowed, it builds the dialog and queues a DownloadTask on a single-thread
 * executor. The main thread, the network callback thread and the worker share volatile flags
 * (isNetworkConnected, isDownloading and the task's isPaused/isCancelled), which the read loop
 * polls between 8 KB chunks. Progress is posted to the main looper, and a stored "isDownloads"
 * flag records whether the last run reached the full size.
 */
package com.milelix.recovery.dialog;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.net.NetworkRequest;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.milelix.recovery.InitApp;
import com.milelix.recovery.R;
import com.milelix.recovery.utils.ApkInstallHelper;
import com.milelix.recovery.utils.DialogUtils;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.RejectedExecutionException;
import java.util.concurrent.TimeUnit;

/**
 * 文件下载进度对话框,支持断点续传和自动重试
 */
public class DownloadDialog {
    private static final String TAG = "DownloadDialog";
    // 权限请求码
    private static final int REQUEST_PERMISSION = 1001;
    /**
     * Holds the application context passed in by getInstance. It is used for system services,
     * inflation, toasts and the download directory, while each Dialog is built from the Activity
     * passed to show.
     */
    private Context context;
    private Dialog dialog;
    private TextView cancelButton;
    private TextView restartButton;
    private ProgressBar progressBar;
    private TextView progressText;
    private TextView sizeText;
    private ImageView pauseButton;
    private ImageView iv_close;
    /**
     * Current task. It is replaced on each start that is not skipped and set to null on cancel and
     * restart, and startDownload reads its isPaused flag to avoid running two tasks at once.
     */
    private DownloadTask downloadTask;
    /**
     * Both strings stay empty until show runs, and onRequestPermissionsResult refuses to start
     * while either is still empty.
     */
    private String downloadUrl = "";
    private String fileName = "";
    private ConnectivityManager connectivityManager;
    private ConnectivityManager.NetworkCallback networkCallback;
    /**
     * Starts true so a download can begin before any callback fires. It is written on the callback
     * thread and read by the worker loop.
     */
    private volatile boolean isNetworkConnected = true;
    /**
     * Set true by the worker once a 200 or 206 response is accepted and cleared by pause and
     * cancel. onLost leaves it alone so onAvailable can tell that the user still wants the
     * download.
     */
    private volatile boolean isDownloading = false;
    // 下载线程池，关闭后可重新创建
    private ExecutorService executorService;
    /**
     * Guards creating, resetting and replacing executorService across the main, callback and
     * worker threads.
     */
    private final Object executorLock = new Object(); // 用于同步线程池操作

    /**
     * Volatile so the double-checked locking in getInstance publishes a fully built object.
     */
    private static volatile DownloadDialog instance;

    // 私有构造函数，防止外部实例化
    private DownloadDialog(Context context) {
        this.context = context;
    }

    /**
     * 获取单例实例
     *
     * @param context 上下文
     * @return DownloadDialog实例
     */
    public static DownloadDialog getInstance(Context context) {
        // The first check skips locking once the instance exists, and the second, inside the lock,
        // stops two threads from each creating one. Later calls ignore their context argument and
        // return the first instance.
        if (instance == null) {
            synchronized (DownloadDialog.class) {
                if (instance == null) {
                    instance = new DownloadDialog(context.getApplicationContext());
                }
            }
        }
        return instance;
    }

    /**
     * 获取或创建线程池
     * 确保在使用前线程池可用
     */
    private ExecutorService getExecutorService() {
        // Reuses the executor unless it is null or shut down. Being single-threaded, it runs
        // queued tasks one after another, so a new task waits until a paused one finishes its
        // current read.
        synchronized (executorLock) {
            if (executorService == null || executorService.isShutdown() || executorService.isTerminated()) {
                // 创建单线程池
                executorService = Executors.newSingleThreadExecutor();
                Log.d(TAG, "创建新的线程池");
            }
            return executorService;
        }
    }

    /**
     * 显示下载进度对话框
     *  @param activity    调用者的Activity
     * @param downloadUrl 下载链接
     */
    public void show(Activity activity, String downloadUrl) {
        // 确保线程池在使用前是可用的
        resetExecutorIfNeeded();

        this.downloadUrl = downloadUrl;
        // Keeps the text after the last '/'. For example, "files/app/v2.apk" gives "v2.apk", and a
        // URL without '/' gives the whole string, because lastIndexOf returns -1 and the substring
        // starts at 0.
        this.fileName = downloadUrl.substring(downloadUrl.lastIndexOf("/") + 1);

        // 初始化网络监听
        initNetworkListener();

        // Below Android 10 nothing starts unless WRITE_EXTERNAL_STORAGE is already granted.
        // Otherwise checkPermission asks for it, and the flow continues in
        // onRequestPermissionsResult.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
            if (checkPermission(activity)) {
                initDialog(activity);
                dialog.show();
                startDownload();
            }
        } else {
            // Android 10及以上不需要权限
            initDialog(activity);
            dialog.show();
            startDownload();
        }
    }

    /**
     * 如果需要，重置已关闭的线程池
     */
    private void resetExecutorIfNeeded() {
        // Setting the field to null makes the next getExecutorService call build a new executor
        // instead of handing out one that would reject tasks.
        synchronized (executorLock) {
            if (executorService != null && (executorService.isShutdown() || executorService.isTerminated())) {
                executorService = null;
                Log.d(TAG, "重置已关闭的线程池");
            }
        }
    }

    /**
     * 初始化网络状态监听
     */
    private void initNetworkListener() {
        // The callback is registered once and stays registered until onDestroy unregisters it and
        // sets it to null. ConnectivityManager rejects registering the same callback object twice.
        if (networkCallback != null) {
            return; // 已注册，不重复注册
        }
        connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Several transport types in one request are alternatives, so this matches any Wi-Fi or
        // cellular network that has internet capability.
        NetworkRequest networkRequest = new NetworkRequest.Builder()
                .addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)
                .addTransportType(NetworkCapabilities.TRANSPORT_WIFI)  // 添加WiFi传输类型
                .addTransportType(NetworkCapabilities.TRANSPORT_CELLULAR)  // 添加移动网络传输类型
                .build();

        networkCallback = new ConnectivityManager.NetworkCallback() {
            @Override
            public void onAvailable(Network network) {
                super.onAvailable(network);
                Log.d(TAG, "网络已连接");

                // Resumes only when the state changes from offline to online and the user has not
                // paused or cancelled, because those actions clear isDownloading. The posted check
                // on isPaused keeps a running task from being duplicated.
                if (!isNetworkConnected && isDownloading) {
                    // 网络从断开到连接，自动开始下载
                    isNetworkConnected = true;

                    // 在主线程中执行
                    new Handler(Looper.getMainLooper()).post(() -> {
                        if (downloadTask != null && downloadTask.isPaused) {
                            startDownload();
                        }
                    });
                } else {
                    isNetworkConnected = true;
                }
            }

            @Override
            public void onLost(Network network) {
                super.onLost(network);
                Log.d(TAG, "网络已断开");
                // Set before pausing so the worker loop also sees the offline state on its next
                // pass, and in its IOException handler it pauses instead of retrying.
                isNetworkConnected = false;

                // 网络断开，自动暂停下载；isDownloading 保持不变，网络恢复时据此续传
                if (isDownloading && downloadTask != null) {
                    // Only sets a flag, so the worker stops after its current read returns, which
                    // can take up to the 30-second read timeout.
                    downloadTask.pause();
                }
            }

            @Override
            public void onCapabilitiesChanged(Network network, NetworkCapabilities capabilities) {
                super.onCapabilitiesChanged(network, capabilities);
                boolean connected = capabilities.hasCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET);
                // Acts only on a change. Regaining internet capability while isDownloading is true
                // calls startDownload, which does nothing if the current task is still running and
                // not paused.
                if (connected != isNetworkConnected) {
                    isNetworkConnected = connected;
                    if (connected && isDownloading) {
                        startDownload();
                    }
                }
            }
        };

        connectivityManager.registerNetworkCallback(networkRequest, networkCallback);
    }

    /**
     * Returns true only when the permission is already held. Otherwise it fires the system request
     * with REQUEST_PERMISSION and returns false, so callers wait for the result.
     */
    private boolean checkPermission(Activity activity) {
        if (ContextCompat.checkSelfPermission(activity, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(activity,
                    new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                    REQUEST_PERMISSION);
            return false;
        }
        return true;
    }

    private void initDialog(Activity activity) {
        // Each call creates a new Dialog and rebinds the view fields, so progress updates posted
        // by the worker go to the most recently built views.
        dialog = new Dialog(activity);
        View view = LayoutInflater.from(context).inflate(R.layout.dialog_download_progress_1, null);
        dialog.setContentView(view);
        // Back presses and outside touches do not close the dialog, so only the buttons below
        // dismiss it.
        dialog.setCancelable(false);
        // 设置背景透明
        Window window = dialog.getWindow();
        if (window != null) {
            window.setBackgroundDrawableResource(android.R.color.transparent);
            WindowManager.LayoutParams lp = window.getAttributes();
            // Width is a fixed 900 pixels, and y moves the centred window 84 pixels off centre.
            lp.width = 900;
            lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
            lp.gravity = Gravity.CENTER;
            lp.y = 84;
            window.setAttributes(lp);
        }

        progressBar = view.findViewById(R.id.dialogProgressBar);
        progressText = view.findViewById(R.id.tvProgressText);
        sizeText = view.findViewById(R.id.tvSizeText);
        // The view with id tv_close works as the pause control. Like iv_close, it keeps the
        // partial file and dismisses the dialog.
        pauseButton = view.findViewById(R.id.tv_close);
        cancelButton = view.findViewById(R.id.tv_cancel_download);
        restartButton = view.findViewById(R.id.tv_re_download);
        iv_close = view.findViewById(R.id.iv_close);

        // Failures are caught and logged so that dismiss still runs afterwards.
        pauseButton.setOnClickListener(v -> {
            try {
                pauseDownload();
            } catch (Exception e) {
                Log.e(TAG, "暂停下载失败", e);
            }
            dialog.dismiss();
        });

        iv_close.setOnClickListener(v -> {
            try {
                pauseDownload();
            } catch (Exception e) {
                Log.e(TAG, "暂停下载失败", e);
            }
            dialog.dismiss();

        });
        // Cancel deletes the partial file and resets the bars before dismissing, so the next show
        // starts from byte zero.
        cancelButton.setOnClickListener(v -> {
            try {
                cancelDownload();
            } catch (Exception e) {
                Log.e(TAG, "取消下载失败", e);
            }
            dialog.dismiss();
        });

        // Restart leaves the dialog open and, unlike cancel, leaves isDownloading unchanged.
        restartButton.setOnClickListener(v -> restartDownload());
    }

    public boolean isShowing() {
        return dialog != null && dialog.isShowing();
    }

    private void startDownload() {
        // 确保线程池可用
        ExecutorService executor = getExecutorService();

        // 再次检查线程池状态
        if (executor.isShutdown() || executor.isTerminated()) {
            // Logs and returns instead of submitting to an executor that would reject the task.
            Log.e(TAG, "线程池已关闭，无法开始下载");
            return;
        }

        //如果已下载,则取消之前的下载任务
        if (InitApp.getBoolean("isDownloads", false)) {
            // When the last run stored a complete download, the old task is cancelled, which also
            // deletes the file at the current path. The new task then starts from zero instead of
            // sending a Range that begins past the end of the file.
            if (downloadTask != null) {
                downloadTask.cancel();
                downloadTask = null;
            }
        }

        // 如果已经在下载中，不重复启动
        if (downloadTask != null && !downloadTask.isPaused) {
            // A paused task is not resumed. A new task replaces it and picks up from the file's
            // length on disk.
            return;
        }

        downloadTask = new DownloadTask();

        try {
            // 尝试执行任务
            executor.execute(downloadTask);
            Log.d(TAG, "开始下载: " + downloadUrl);
        } catch (RejectedExecutionException e) {
            // On rejection the executor is replaced and the task is submitted once more. A second
            // failure is only logged.
            Log.e(TAG, "线程池拒绝执行任务: " + e.getMessage(), e);

            // 尝试重新创建线程池
            synchronized (executorLock) {
                executorService = Executors.newSingleThreadExecutor();
            }

            // 再次尝试执行
            try {
                getExecutorService().execute(downloadTask);
                Log.d(TAG, "重新创建线程池后开始下载");
            } catch (Exception ex) {
                Log.e(TAG, "重新创建线程池后仍然失败: " + ex.getMessage(), ex);
            }
        }
    }

    private void pauseDownload() {
        // Clearing isDownloading means that a network coming back will not restart the task. The
        // partial file stays on disk.
        isDownloading = false;
        if (downloadTask != null) {
            // 确保任务只是暂停而不是取消
            downloadTask.pause();
        }
        Log.d(TAG, "暂停下载");
    }

    private void cancelDownload() {
        // Cancelling the task deletes the partial file, and setting the field to null makes
        // startDownload build a fresh task.
        isDownloading = false;
        if (downloadTask != null) {
            downloadTask.cancel();
            downloadTask = null; // 确保旧的任务被清空
        }

        // 重置进度显示，而不是关闭对话框
        progressBar.setProgress(0);
        progressText.setText("下载进度：0%");
        sizeText.setText("0MB / 0MB");

        Log.d(TAG, "取消下载");
    }

    /**
     * Same reset as cancel, followed by starting at once. The old task's cancel deletes the file,
     * so the download begins from byte zero.
     */
    private void restartDownload() {
        // 取消之前的下载任务
        if (downloadTask != null) {
            downloadTask.cancel();
            downloadTask = null; // 确保旧的任务被清空
        }

        // 重置进度显示
        progressBar.setProgress(0);
        progressText.setText("下载进度：0%");
        sizeText.setText("0MB / 0MB");

        startDownload();
        Log.d(TAG, "重新下载: " + downloadUrl);
    }

    private String getDownloadPath() {
        File dir;
        // From Android 10 the app-specific external Downloads directory is used, with the public
        // one as a fallback when it returns null. The path depends only on fileName, so cancel()
        // and run() act on the same file.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            // Android 10及以上使用应用专属目录
            dir = context.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS);
            if (dir == null) {
                // 如果应用专属目录不可用,使用公共下载目录
                dir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);
            }
        } else {
            dir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);
        }
        return dir.getAbsolutePath() + "/" + fileName;
    }

    public void onRequestPermissionsResult(Activity activity, int requestCode, String[] permissions, int[] grantResults) {
        // The host Activity must forward its permission result here. Only the first grant result
        // is checked, and the download starts only if show has already stored a URL and name.
        if (requestCode == REQUEST_PERMISSION && grantResults.length > 0
                && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            // 权限已获取,检查downloadUrl和fileName是否有效
            if (!downloadUrl.isEmpty() && !fileName.isEmpty()) {
                initDialog(activity);
                dialog.show();
                startDownload();
            }
        }
    }

    /**
     * 生命周期方法：当Activity暂停时调用
     */
    public void onPause() {
        // 暂停下载，保留已下载的部分
        pauseDownload();

        // 隐藏对话框
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
    }

    /**
     * 生命周期方法：当Activity销毁时调用
     */
    public void onDestroy() {
        // 暂停下载任务，使其在当前读取后结束，保留已下载的部分
        pauseDownload();

        // 关闭对话框
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }

        // 关闭线程池
        synchronized (executorLock) {
            if (executorService != null) {
                try {
                    executorService.shutdown();
                    // 等待任务完成，但不要无限等待
                    if (!executorService.awaitTermination(5, TimeUnit.SECONDS)) {
                        executorService.shutdownNow();
                    }
                    Log.d(TAG, "线程池已关闭");
                } catch (InterruptedException e) {
                    executorService.shutdownNow();
                    Thread.currentThread().interrupt();
                    Log.e(TAG, "线程池关闭被中断", e);
                }
            }
            // A null field makes getExecutorService build a new executor on the next show.
            executorService = null; // 设置为null，下次需要时会重新创建
        }

        // 取消网络监听
        try {
            if (networkCallback != null && connectivityManager != null) {
                connectivityManager.unregisterNetworkCallback(networkCallback);
            }
        } catch (Exception e) {
            Log.e(TAG, "注销网络监听失败", e);
        }
        // Cleared so the next show registers a fresh callback.
        networkCallback = null;
    }


    /**
     * One download attempt. Its flags are volatile because the main and network threads write them
     * while the worker thread reads them.
     */
    private class DownloadTask implements Runnable {
        volatile boolean isPaused = false;
        volatile boolean isCancelled = false;
        /**
         * Byte count in the file. It is also the write offset and the start of the Range request.
         */
        volatile long downloadedSize = 0;
        volatile long totalSize = 0;
        /**
         * MAX_RETRY limits consecutive failed reads, because retryCount is reset after each chunk
         * that is written successfully.
         */
        private static final int MAX_RETRY = 3;
        private int retryCount = 0;

        void pause() {
            isPaused = true;
        }

        void cancel() {
            // Sets the flag the read loop polls and deletes the file at the download path, so any
            // later task starts from zero.
            isCancelled = true;
            // 取消时删除部分下载的文件
            File file = new File(getDownloadPath());
            if (file.exists()) {
                file.delete();
            }
        }

        @Override
        public void run() {
            HttpURLConnection connection = null;
            InputStream input = null;
            RandomAccessFile output = null;

            try {
                URL url = new URL(downloadUrl);
                connection = (HttpURLConnection) url.openConnection();
                Log.d("DownloadTask", "创建连接: " + downloadUrl);
                // Connect and read timeouts are 30 seconds. A stalled read surfaces as an
                // IOException in the loop below, which counts as a retry.
                connection.setConnectTimeout(30000);
                connection.setReadTimeout(30000);

                // 检查是否有部分下载的文件
                File file = new File(getDownloadPath());
                // The resume offset is the existing file length. For example, 5242880 bytes on
                // disk sends "Range: bytes=5242880-", while an empty file sends no Range.
                if (file.exists()) {
                    downloadedSize = file.length();
                    if (downloadedSize > 0) {
                        // 设置断点续传
                        connection.setRequestProperty("Range", "bytes=" + downloadedSize + "-");
                        Log.d("DownloadTask", "已存在部分文件，大小: " + downloadedSize + " 字节，将从断点续传");
                    }
                }

                connection.connect();
                int responseCode = connection.getResponseCode();
                Log.d("DownloadTask", "连接已建立，响应码: " + responseCode);

                // 处理服务器返回的416错误
                if (responseCode == 416) {
                    // 删除部分下载的文件，从头开始下载
                    Log.d("DownloadTask", "服务器返回416，Range请求无效，删除旧文件重新开始");
                    // A 416 response means the range start is not valid for the server's copy. The
                    // file is emptied, and a second request without a Range header fetches
                    // everything, and its code goes through the checks below.
                    if (file.exists()) {
                        file.delete();
                    }
                    file.createNewFile();
                    downloadedSize = 0;
                    connection.disconnect();
                    
                    // 重新连接
                    connection = (HttpURLConnection) url.openConnection();
                    connection.setConnectTimeout(30000);
                    connection.setReadTimeout(30000);
                    connection.connect();
                    responseCode = connection.getResponseCode();
                    Log.d("DownloadTask", "重新连接，响应码: " + responseCode);
                }

                // 200 表示返回完整内容
                // 206 表示服务器支持部分内容请求
                if (responseCode == 200 || responseCode == 206) {
                    // 如果是断点续传，需要加上已下载的大小
                    if (responseCode == 206) {
                        // For example, "bytes 5242880-10485759/10485760" split on "/" gives a
                        // total of 10485760. Without the header or the slash, the total is the
                        // remaining length plus the bytes already held.
                        String contentRange = connection.getHeaderField("Content-Range");
                        Log.d("DownloadTask", "Content-Range: " + contentRange);
                        if (contentRange != null) {
                            String[] ranges = contentRange.split("/");
                            if (ranges.length > 1) {
                                totalSize = Long.parseLong(ranges[1]);
                            } else {
                                totalSize = connection.getContentLength() + downloadedSize;
                            }
                        } else {
                            totalSize = connection.getContentLength() + downloadedSize;
                        }
                    } else {
                        // A 200 response carries the whole body. getContentLength returns -1 when
                        // unknown, leaving totalSize non-positive, which the code below treats as
                        // an unknown total.
                        totalSize = connection.getContentLength();
                        // 如果服务器不支持断点续传但我们已下载了部分文件，需要重新开始
                        if (downloadedSize > 0) {
                            Log.d("DownloadTask", "服务器不支持断点续传，删除旧文件重新开始下载");
                            // 响应中已是完整内容，从文件开头重新写入
                            file.delete();
                            file.createNewFile();
                            downloadedSize = 0;
                        }
                    }

                    Log.d("DownloadTask", "文件总大小: " + totalSize + " 字节，已下载: " + downloadedSize + " 字节");

                    input = connection.getInputStream();
                    output = new RandomAccessFile(file, "rw");

                    // 移动到已下载位置，准备继续写入
                    output.seek(downloadedSize);

                    Log.d("DownloadTask", "开始下载，保存路径: " + getDownloadPath());
                    // Set only once a response is accepted, so network callbacks pause and resume
                    // the download only from this point on.
                    isDownloading = true;

                    byte[] buffer = new byte[8192];

                    // The flags are polled between 8192-byte reads, so pause and cancel take
                    // effect after the current read returns.
                    while (!isCancelled && !isPaused) {
                        try {
                            // 检查网络状态
                            if (!isNetworkConnected) {
                                Log.d("DownloadTask", "网络已断开，暂停下载");
                                isPaused = true;
                                break;
                            }

                            int count = input != null ? input.read(buffer) : -1;
                            if (count == -1) {
                                break;
                            }

                            output.write(buffer, 0, count);
                            downloadedSize += count;

                            // 计算进度
                            final int progress = totalSize > 0 ? (int) (downloadedSize * 100 / totalSize) : 0;

                            // 每下载1MB数据记录一次日志
                            if (downloadedSize % (1024 * 1024) < count) {
                                Log.d("DownloadTask", "下载进度: " + progress + "%，已下载: " + (downloadedSize / (1024 * 1024)) + "MB，总大小: " +
                                        (totalSize > 0 ? (totalSize / (1024 * 1024)) : "未知") + "MB");
                            }

                            // 更新UI
                            new Handler(Looper.getMainLooper()).post(() -> {
                                progressBar.setProgress(progress);
                                progressText.setText("下载进度：" + progress + "%");
                                String totalSizeStr = totalSize > 0 ? (totalSize / (1024 * 1024)) + "MB" : "未知";
                                sizeText.setText((downloadedSize / (1024 * 1024)) + "MB / " + totalSizeStr);
                            });

                            // 重置重试次数，因为下载成功了
                            retryCount = 0;
                        } catch (IOException e) {
                            Log.e("DownloadTask", "IO异常: " + e.getMessage(), e);
                            // An IOException while offline pauses instead of retrying. onAvailable
                            // then starts a new task if the user has not paused or cancelled.
                            if (!isNetworkConnected) {
                                Log.d("DownloadTask", "网络断开导致IO异常，暂停下载");
                                isPaused = true;
                                break;
                            }

                            // After MAX_RETRY failed reconnect rounds the user is told, and
                            // pauseDownload clears isDownloading so the network callbacks do not
                            // restart it. The partial file is kept.
                            if (retryCount >= MAX_RETRY) {
                                Log.e("DownloadTask", "重试次数已达上限，下载失败");
                                new Handler(Looper.getMainLooper()).post(() ->
                                        Toast.makeText(context, "下载失败，请检查网络后重试", Toast.LENGTH_SHORT).show());
                                pauseDownload();
                                if (dialog != null) {
                                    dialog.dismiss();
                                }
                                break;
                            }

                            // 自动重试
                            retryCount++;
                            // The wait grows linearly: 2, 4 and then 6 seconds for retries 1 to 3.
                            Log.d("DownloadTask", "第 " + retryCount + " 次重试，等待 " + (retryCount * 2) + " 秒");
                            try {
                                Thread.sleep(retryCount * 2000L); // 等待时间随重试次数递增
                            } catch (InterruptedException ie) {
                                Thread.currentThread().interrupt();
                            }

                            // Reconnects from downloadedSize. If this throws, input can still be
                            // the closed stream, so the next read fails again and uses up another
                            // retry.
                            try {
                                if (input != null) {
                                    input.close();
                                }
                                if (connection != null) {
                                    connection.disconnect();
                                }
                                // 重新建立连接，从已下载位置继续
                                connection = (HttpURLConnection) url.openConnection();
                                connection.setConnectTimeout(30000);
                                connection.setReadTimeout(30000);

                                if (downloadedSize > 0) {
                                    connection.setRequestProperty("Range", "bytes=" + downloadedSize + "-");
                                }

                                connection.connect();
                                input = connection.getInputStream();
                                // 服务器忽略Range、返回完整内容时，从文件开头重新写入
                                if (connection.getResponseCode() == 200) {
                                    downloadedSize = 0;
                                    output.setLength(0);
                                }
                            } catch (Exception ex) {
                                // 继续尝试下一次重试
                                Log.e("DownloadTask", "重试连接失败: " + ex.getMessage(), ex);
                            }
                        }
                    }

                    // Only a run that was neither cancelled nor paused is checked for completion,
                    // and only a completed run installs the file, on the main thread after the
                    // dialog is dismissed.
                    if (isCancelled) {
                        Log.d("DownloadTask", "下载已取消");
                    } else if (isPaused) {
                        Log.d("DownloadTask", "下载已暂停，已下载: " + downloadedSize + " 字节");
                    } else if ((totalSize > 0 && downloadedSize >= totalSize)
                            || (totalSize <= 0 && !isCancelled && !isPaused)) {
                        Log.d("DownloadTask", "下载完成，总大小: " + totalSize + " 字节，已下载: " + downloadedSize + " 字节");
                        // 下载完成，安装文件
                        File apkFile = new File(getDownloadPath());
                        new Handler(Looper.getMainLooper()).post(() -> {
                            if (dialog != null) {
                                dialog.dismiss();
                            }
                            if (apkFile.exists()) {
                                ApkInstallHelper.installApk(context, apkFile);
                            }
                        });
                    }
                } else {
                    // 提示用户服务器返回错误

                    DialogUtils.INSTANCE.showMsgToast(context, "信息提示", "下載更新檔返回錯誤碼" + responseCode);
                    dialog.dismiss();

                    throw new IOException("服务器返回错误码: " + responseCode);
                }
            } catch (Exception e) {
                Log.e("DownloadTask", "Error: " + e.getMessage(), e);
                // 显示一个Toast，告诉用户下载失败
                new Handler(Looper.getMainLooper()).post(() -> {
                    Toast.makeText(context, "下载异常,请重试", Toast.LENGTH_SHORT).show();
                });
            } finally {
                try {
                    // 判断是否已下载完成
                    boolean isAllDownloadCompleted = totalSize > 0 && downloadedSize >= totalSize;
                    InitApp.saveBoolean("isDownloads", isAllDownloadCompleted);

                    if (input != null) {
                        input.close();
                    }
                    if (output != null) {
                        output.close();
                    }
                    if (connection != null) {
                        connection.disconnect();
                    }
                    Log.d("DownloadTask", "资源已释放");
                } catch (Exception e) {
                    Log.e("DownloadTask", "Error closing resources: " + e.getMessage(), e);
                }
            }
        }
    }
}
