/*
 * Login screen offering two ways in: a username and password, or a QR code whose scan the server
 * reports before a verification code is typed here. A QR session is fetched on start, and once its
 * bitmap is shown a 2 s timer polls the session status. On "scanned" the screen switches to the
 * code-entry panel, and on "expired" it fetches a fresh code. A successful login stores the token
 * and user fields through InitApp, connects MessagePusher, posts a login event on RxBus and closes
 * the screen. A 60 s idle timer, restarted on each touch, logs out and closes the screen, and
 * onDestroy cancels both timers and disposes the pending QR requests.
 */
package com.milelix.recovery;

import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.os.CountDownTimer;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import androidx.lifecycle.ViewModelProviders;

import com.milelix.recovery.api.Api;
import com.milelix.recovery.api.BaseObserverPrize;
import com.milelix.recovery.api.ResultPrize;
import com.milelix.recovery.base.BaseActivity;
import com.milelix.recovery.bean.LoginDataBean;
import com.milelix.recovery.bean.QRSessionBean;
import com.milelix.recovery.bean.RxBusBean;
import com.milelix.recovery.bean.StatusBean;
import com.milelix.recovery.databinding.ActivityLoginBinding;
import com.milelix.recovery.utils.DialogUtils;
import com.milelix.recovery.utils.GetAndroidUniqueMark;
import com.milelix.recovery.utils.KeyboardUtil;
import com.milelix.recovery.utils.QRCodeUtil;
import com.milelix.recovery.utils.RxBus;
import com.milelix.recovery.viewModel.MainViewModel;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.util.List;

/**
 * Screen that owns the two timers, the current QR session and the in-flight QR requests; all of
 * its callbacks run on the main thread because every request observes on
 * AndroidSchedulers.mainThread().
 */
public class LoginActivity extends BaseActivity<MainViewModel, ActivityLoginBinding> {
    private boolean isQrScanned = false;
    /**
     * Set only after both fields pass validation, so an empty field never leaves the login button
     * locked; cleared again in both login callbacks.
     */
    private boolean isLoginInProgress = false;
    /**
     * qrSessionId is written by each successful generateQRCode and read by both the poll and the
     * verify request, so a fresh code replaces the session they use; it is null until the first QR
     * reply arrives.
     */
    private String qrSessionId, qrPayload;
    /**
     * With a 120 s timeout and a 2 s interval, the poll timer issues roughly one request every two
     * seconds, about 60 in all per QR code.
     */
    private static final long SCAN_POLL_INTERVAL_MS = 2_000L;
    private static final long SCAN_POLL_TIMEOUT_MS = 120_000L;
    /**
     * Idle window after which the screen logs out and closes; each touch, login tap or expired QR
     * code restarts it from the full 60 s.
     */
    private static final long TIMEOUT_MS = 60000; // 60秒
    private static final long TICK_MS = 1000;    // 每秒更新
    private CountDownTimer idleTimer;
    private CountDownTimer scanPollTimer;
    /**
     * The QR and poll requests in flight, disposed in onDestroy so that no reply reaches a
     * destroyed screen.
     */
    private final CompositeDisposable qrRequests = new CompositeDisposable();

    /**
     * Returns true only when the top activity of the first running task has a class name
     * containing "LoginActivity". It returns false when the service is missing, the task list is
     * null or empty, or no top activity is reported.
     */
    private boolean isActivityTop(){
        ActivityManager am = (ActivityManager) getSystemService(ACTIVITY_SERVICE);
        if (am == null) {
            return false;
        }
        List<ActivityManager.RunningTaskInfo> runningTasks = am.getRunningTasks(1);
        if(runningTasks!=null && !runningTasks.isEmpty()){
            ActivityManager.RunningTaskInfo taskInfo = runningTasks.get(0);
            ComponentName topActivity = taskInfo.topActivity;
            if(topActivity!=null && topActivity.getClassName().contains("LoginActivity")){
                return true;
            }
        }
        return false;
    }

    /**
     * Suppresses server and timer messages while another screen covers this one, so late replies
     * do not pop a toast over unrelated UI.
     */
    private void showToastIfTop(String title,String msg){
       if(isActivityTop()){
           DialogUtils.INSTANCE.showMsgToast(LoginActivity.this, title,msg);
       }
    }

    /**
     * Any running idle timer is cancelled first, so at most one countdown is ever active and each
     * restart begins a full 60 s. The per-second tick does nothing; only onFinish acts.
     */
    private void startIdleTimer() {
        if (idleTimer != null) {
            idleTimer.cancel();
        }
        idleTimer = new CountDownTimer(TIMEOUT_MS, TICK_MS) {
            @Override
            public void onTick(long millisUntilFinished) {
            }
            @Override
            public void onFinish() {
                // Expiry removes the stored token and login flag, tells listeners through RxBus
                // that the user is logged out, stops QR polling and closes the screen.
                InitApp.deleteKey("access_token");
                InitApp.deleteKey("logging_status");
                RxBus.getInstance().post(new RxBusBean(RxBusBean.TYPE_USER_LOGOUT));
                stopScanPollTimer();
                finish();
            }
        }.start();
    }

    /**
     * Restarting is the whole reset, because startIdleTimer cancels the old countdown before
     * creating a new one.
     */
    private void resetIdleTimer() {
        startIdleTimer();
    }
    // 开始轮询扫描状态
    private void startScanPollTimer() {
        // Cancelling first keeps a single poll loop even though this method is called from both
        // the QR tab click and every successful generateQRCode.
        if (scanPollTimer != null) {
            scanPollTimer.cancel();
        }

        isQrScanned = false;
        scanPollTimer = new CountDownTimer(SCAN_POLL_TIMEOUT_MS, SCAN_POLL_INTERVAL_MS) {
            @Override
            public void onTick(long millisUntilFinished) {
                // 每 2 秒调用一次 scanStatus()，直到二维码过期（2分钟）
                scanStatus(); // ← 每次 tick 都发起请求
            }

            // The expiry toast appears only when this screen is on top, and no new code is
            // requested here; a fresh code comes from an "expired" poll reply or from a new QR
            // request.
            @Override
            public void onFinish() {
                // 2分钟后停止轮询，提示二维码过期
                showToastIfTop("\u4fe1\u606f\u63d0\u793a","\u4e8c\u7dad\u78bc\u5df2\u904e\u671f\uff0c\u8acb\u91cd\u65b0\u6383\u63cf");
            }
        }.start();
    }

    /**
     * Nulling the field makes later calls do nothing, since login success, the idle finish, the
     * account tab, a poll error and onDestroy can all call it.
     */
    private void stopScanPollTimer() {
        if (scanPollTimer != null) {
            scanPollTimer.cancel();
            scanPollTimer = null;
        }
    }

    @Override
    protected int initLayout() {
        return R.layout.activity_login;
    }

    @Override
    protected void initView() {
        try {
            // The first version lookup feeds the top bar with a "V" prefix, so versionName "1.2.0"
            // shows as "V1.2.0". A lookup failure here is rethrown unchecked, while the second
            // lookup below only logs it.
            PackageInfo packageInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
            String versionName = packageInfo.versionName;
            dataBinding.topVv.tvVersion.setText("V" + versionName);
        } catch (PackageManager.NameNotFoundException e) {

            throw new RuntimeException(e);
        }
        startIdleTimer();
        // 获取版本号
        try {
            PackageInfo pInfo = this.getPackageManager().getPackageInfo(this.getPackageName(), 0);
            String versionName = pInfo.versionName;

            dataBinding.tvVersionCode.setText("\u7248\u672c\uff1a"+versionName);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        dataBinding.topVv.topLyF.setBackgroundResource(R.color.transparent);
        dataBinding.topVv.backButton.setOnClickListener(v -> finish());
        // The QR tab shows the QR panel, hides the account and auth-code panels, and gives the
        // active label 48 sp against 55 sp for the other. It then restarts polling for the current
        // session; the account tab mirrors this and stops polling.
        dataBinding.llTabQrCode.setOnClickListener(v -> {
            dataBinding.ivInputBoxBg.setImageResource(R.mipmap.ic_input_box_bg);
            dataBinding.llAccount.setVisibility(View.GONE);
            dataBinding.rlQrCode.setVisibility(View.VISIBLE);
            dataBinding.rlAuthCode.setVisibility(View.GONE);
            dataBinding.tvQrCode.setTextSize(TypedValue.COMPLEX_UNIT_SP,48.0f);
            dataBinding.tvAccount.setTextSize(TypedValue.COMPLEX_UNIT_SP,55f);
            startScanPollTimer();
            dataBinding.vQrCode.setVisibility(View.VISIBLE);
            dataBinding.vAccount.setVisibility(View.GONE);
        });
        dataBinding.llTabAccount.setOnClickListener(v -> {
            dataBinding.ivInputBoxBg.setImageResource(R.mipmap.ic_input_box_bg_one);
            dataBinding.llAccount.setVisibility(View.VISIBLE);
            dataBinding.rlQrCode.setVisibility(View.GONE);
            dataBinding.rlAuthCode.setVisibility(View.GONE);
            dataBinding.tvQrCode.setTextSize(TypedValue.COMPLEX_UNIT_SP,55f);
            dataBinding.tvAccount.setTextSize(TypedValue.COMPLEX_UNIT_SP,48.0f);
            stopScanPollTimer();
            dataBinding.vQrCode.setVisibility(View.GONE);
            dataBinding.vAccount.setVisibility(View.VISIBLE);
        });
        // The first QR code is requested as soon as the view is built, whichever tab is showing,
        // and its success starts polling.
        generateQRCode();
        // 登录按钮点击事件
        dataBinding.rlLogin.setOnClickListener(v -> {
            // A second tap while a request is pending is ignored, so only one login call can be
            // outstanding from this button.
            if (isLoginInProgress) return; // 防止重复点击
            resetIdleTimer();
            String username = dataBinding.etUsername.getText().toString().trim();
            String password = dataBinding.etPassword.getText().toString().trim();

            if (username.isEmpty()) {
                dataBinding.etUsername.setError("\u8acb\u8f38\u5165\u6a5f\u5668\u5e33\u865f");
                return;
            }
            if (password.isEmpty()) {
                dataBinding.etPassword.setError("\u8acb\u8f38\u5165\u5bc6\u78bc");
                return;
            }

            // 标记正在登录，并禁用按钮
            isLoginInProgress = true;
            dataBinding.rlLogin.setEnabled(false);

            // The request runs on the io scheduler, and its result is handled on the main thread
            // so the callbacks can touch views and timers.
            Api.getInstance().login(
                    GetAndroidUniqueMark.getUniqueId(InitApp.getAppContext()),
                    username,
                    password
            ).subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new BaseObserverPrize<ResultPrize<LoginDataBean>>() {
                        @Override
                        public void onSuccess(ResultPrize<LoginDataBean> data) {
                            InitApp.saveBoolean("logging_status", true);
                            // The token is stored with a "Bearer " prefix ready for use as an
                            // Authorization header value, and the score is stored as text, for
                            // example 120 becomes "120".
                            InitApp.saveString("access_token", "Bearer " + data.data.getAccess_token());
                            InitApp.saveString("score", String.valueOf(data.data.getUser().getScore()));
                            InitApp.saveString("phone", data.data.getUser().getPhone());
                            InitApp.saveInt("userId", data.data.getUser().getId());
                            // The user channel is subscribed only inside the connect callback, so
                            // it never runs on a connection that is not yet up; returning null
                            // satisfies the Kotlin function type that expects Unit.
                            MessagePusher.Companion.getInstance(LoginActivity.this).ensureConnected(() -> {
                                MessagePusher.Companion.getInstance(LoginActivity.this).subscribeUserChannel();
                                return null;
                            });
                            RxBus.getInstance().post(new RxBusBean(RxBusBean.LOGIN_SUCCESSFULLY));
                            stopScanPollTimer();
                            finish();

                            // 成功后可重置状态（虽然页面会关闭，但逻辑仍需准确）
                            isLoginInProgress = false;
                            dataBinding.rlLogin.setEnabled(true);
                        }

                        // Clearing the flag and re-enabling the button lets the user retry; the
                        // server message is shown only if this screen is still on top.
                        @Override
                        public void onError(int errorCode, String errorMsg) {
                            // 异常/失败：必须重置状态！

                            isLoginInProgress = false;
                            dataBinding.rlLogin.setEnabled(true);
                            showToastIfTop("\u4fe1\u606f\u63d0\u793a",errorMsg);
                        }
                    });
        });
        // Fires once the code view reports a complete code, and sends it with the device id and
        // the current QR session. On success it stores the same fields as the password login and
        // then closes the screen.
        dataBinding.codeInputView.setOnCodeCompleteListener(code -> {
            Api.getInstance().qr_verify(
                            GetAndroidUniqueMark.getUniqueId(InitApp.getAppContext()),
                            qrSessionId,
                            code)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new BaseObserverPrize<ResultPrize<LoginDataBean>>() {
                        @Override
                        public void onSuccess(ResultPrize<LoginDataBean> data) {
                            InitApp.saveBoolean("logging_status", true);
                            InitApp.saveString("access_token", "Bearer " + data.data.getAccess_token());
                            InitApp.saveString("score", String.valueOf(data.data.getUser().getScore()));
                            InitApp.saveString("phone", data.data.getUser().getPhone());
                            InitApp.saveInt("userId", data.data.getUser().getId());
                            MessagePusher.Companion.getInstance(LoginActivity.this).ensureConnected(() -> {
                                MessagePusher.Companion.getInstance(LoginActivity.this).subscribeUserChannel();
                                return null;
                            });
                            RxBus.getInstance().post(new RxBusBean(RxBusBean.LOGIN_SUCCESSFULLY));
                            stopScanPollTimer();
                            finish();
                        }

                        @Override
                        public void onError(int errorCode, String errorMsg) {
                            showToastIfTop("\u4fe1\u606f\u63d0\u793a",errorMsg);
                        }
                    });
        });
    }

    /**
     * 每 2 秒调用一次，查询是否已扫码
     */
    private void scanStatus() {
        // Each tick sends the device id and the current session id. The disposable joins
        // qrRequests so onDestroy can cancel any reply still pending.
        Api.getInstance().qr_poll(
                        GetAndroidUniqueMark.getUniqueId(InitApp.getAppContext()),
                        qrSessionId)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new BaseObserverPrize<ResultPrize<StatusBean>>() {
                    @Override
                    public void onSubscribe(Disposable d) {
                        qrRequests.add(d);
                    }

                    @Override
                    public void onSuccess(ResultPrize<StatusBean> data) {
                     // On "scanned" the auth-code panel replaces both others, and polling keeps
                     // running. Any status other than "scanned" or "expired" changes nothing.
                     if (data.data.getStatus().equals("scanned")) {
                         dataBinding.llAccount.setVisibility(View.GONE);
                         dataBinding.rlQrCode.setVisibility(View.GONE);
                         dataBinding.rlAuthCode.setVisibility(View.VISIBLE);
                         // 继续轮询等待用户输入并调用 verify
                     } else if (data.data.getStatus().equals("expired") ) {
                         // 二维码过期，重新请求二维码
                         generateQRCode();
                         dataBinding.llAccount.setVisibility(View.GONE);
                         dataBinding.rlQrCode.setVisibility(View.VISIBLE);
                         dataBinding.rlAuthCode.setVisibility(View.GONE);
                         dataBinding.codeInputView.clearCode();
                         resetIdleTimer();
                         KeyboardUtil.hideKeyboard(LoginActivity.this);
                     }

                    }

                    @Override
                    public void onError(int errorCode, String errorMsg) {
                        // Any poll failure ends polling for this session; it resumes only on a QR
                        // tab click or a new code.
                        stopScanPollTimer();
                    }
                });
    }

    /**
     * 生成并显示二维码
     */
    private void generateQRCode() {
        // 请求二维码
        Api.getInstance().get_qr(
                        GetAndroidUniqueMark.getUniqueId(InitApp.getAppContext()),
                        1)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new BaseObserverPrize<ResultPrize<QRSessionBean>>() {
                    @Override
                    public void onSubscribe(Disposable d) {
                        qrRequests.add(d);
                    }

                    @Override
                    public void onSuccess(ResultPrize<QRSessionBean> data) {

                        qrSessionId = data.data.getQrSessionId();
                        qrPayload = data.data.getQrPayload();
                        // The QR image is 498 density-independent pixels square, converted to
                        // pixels and truncated. For example, density 2.0 gives 996 px and density
                        // 1.5 gives 747 px.
                        int sizePx = (int) (498 * getResources().getDisplayMetrics().density);
                        // 生成二维码 Bitmap
                        Bitmap bitmap = QRCodeUtil.generateQRCode(qrPayload, sizePx, sizePx);
                        // Polling starts only when a bitmap was produced, so a failed render shows
                        // a message and leaves the old poll state untouched.
                        if (bitmap != null) {
                            dataBinding.ivQrCode.setImageBitmap(bitmap);
                            startScanPollTimer();
                        } else {
                            showToastIfTop("\u4fe1\u606f\u63d0\u793a","\u4e8c\u7dad\u78bc\u751f\u6210\u5931\u6557");
                        }
                    }
                    @Override
                    public void onError(int errorCode, String errorMsg) {
                        showToastIfTop("\u4fe1\u606f\u63d0\u793a",errorMsg);
                    }
                });
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        // Only ACTION_DOWN counts as activity, so one gesture restarts the idle timer once rather
        // than on every move event.
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            // 用户有点击操作 → 重置倒计时
            resetIdleTimer();

            // 点击输入框以外区域时隐藏键盘
            View view = getCurrentFocus();
            if (view instanceof EditText) {
                // The focused field's bounds are taken in window coordinates and compared with the
                // touch point. A touch exactly on an edge counts as inside and keeps the keyboard
                // open.
                int[] location = {0, 0};
                view.getLocationInWindow(location);
                int left = location[0], top = location[1];
                int right = left + view.getWidth(), bottom = top + view.getHeight();

                if (event.getX() < left || event.getX() > right
                        || event.getY() < top || event.getY() > bottom) {
                    InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                    if (imm != null) {
                        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
                    }
                    view.clearFocus();
                }
            }
        }

        // The event is always passed on, so hiding the keyboard never blocks the tap from reaching
        // the view under it.
        return super.dispatchTouchEvent(event);
    }

    @Override
    protected void onDestroy() {
        // Both timers are cancelled and the QR requests disposed, so neither the idle finish nor a
        // poll or its reply runs after destruction.
        super.onDestroy();
        // The idle timer is cancelled here explicitly because stopScanPollTimer covers only the
        // poll timer.
        if (idleTimer != null) {
            idleTimer.cancel();
            idleTimer = null;
        }
        stopScanPollTimer();
        qrRequests.dispose();
    }

    @Override
    protected MainViewModel initViewModel() {
        // The view model is scoped to this activity through ViewModelProviders, so it survives
        // configuration changes of the screen.
        return ViewModelProviders.of(this).get(MainViewModel.class);
    }



    @Override
    protected void initData() {

    }

    @Override
    protected void showError(Object errorMsg) {

    }
}
