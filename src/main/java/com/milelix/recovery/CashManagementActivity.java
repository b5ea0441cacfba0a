/*
 * Runs a cash kiosk screen where a logged-in member can feed notes into an acceptor or have their
 * balance paid out as 1000-unit notes. Tapping insert posts a login event on RxBus, and the
 * acceptor's ACTIVATE event then opens the CopyDialog. Payout calls machine_setting to check
 * stock, then score_down to open an order, then posts a dispense event on RxBus. The dispense
 * result comes back as another RxBus event and is reported with score_down_result under the stored
 * order_no. The fields score, order_no, score_time and the dialog references are shared between
 * these callbacks. A 60 second idle timer, restarted by touches and by most device events, clears
 * the stored login keys and closes open dialogs.
 */
package com.milelix.recovery;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.CountDownTimer;
import android.text.TextUtils;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;

import com.bumptech.glide.Glide;
import com.milelix.recovery.CashDispenserServise.RsCashDispenserServise;
import com.milelix.recovery.MoneyServise.MoneyDeviceService;
import com.milelix.recovery.api.Api;
import com.milelix.recovery.api.BaseObserverPrize;
import com.milelix.recovery.api.ResultPrize;
import com.milelix.recovery.base.BaseActivity;
import com.milelix.recovery.bean.MachineBean;
import com.milelix.recovery.bean.MemberInfoBean;
import com.milelix.recovery.bean.RxBusBean;
import com.milelix.recovery.bean.ScoreOrderResultBean;
import com.milelix.recovery.bean.VersionUpdateBean;
import com.milelix.recovery.databinding.ActivityCashManagementBinding;
import com.milelix.recovery.dialog.CashDispensingDialog;
import com.milelix.recovery.dialog.ConfirmExchangeDialog;
import com.milelix.recovery.dialog.CopyDialog;
import com.milelix.recovery.dialog.DownloadDialog;
import com.milelix.recovery.utils.DialogUtils;
import com.milelix.recovery.utils.GetAndroidUniqueMark;
import com.milelix.recovery.utils.RxBus;
import com.milelix.recovery.viewModel.MainViewModel;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import rx.subscriptions.CompositeSubscription;

/**
 * Extends BaseActivity, which supplies dataBinding, context and the showDialog/dismissDialog pair
 * used here for the "please wait" progress dialogs.
 */
public class CashManagementActivity extends BaseActivity<MainViewModel, ActivityCashManagementBinding> {

    /**
     * Holds the note acceptor dialog while one is open. ACTIVATE_THE_CASH_MACHINE builds a new
     * dialog only when this is null, so the insert button and the dialog's submit both set it back
     * to null. The idle timeout dismisses the dialog but keeps the reference.
     */
    private CopyDialog currentCopyDialog = null;
    /**
     * RxJava 1 container for the two RxBus subscriptions made in initView; onDestroy unsubscribes
     * it.
     */
    private CompositeSubscription mEventSubscription = new CompositeSubscription();
    
    // 閒置定時器相關
    private CountDownTimer idleTimer;
    /**
     * The countdown length is the whole idle window; because onTick does nothing, the 1 second
     * tick only sets how often CountDownTimer wakes up.
     */
    private static final long IDLE_TIMEOUT_MS = 60_000L; // 60秒閒置超時
    private static final long IDLE_TICK_MS = 1_000L;     // 1秒 tick
    /**
     * Order number from the last successful score_down. Every later dispense report sends whatever
     * value is stored here.
     */
    private String order_no;
    private int cash_dispensing_score;
    /**
     * Balance used to gate payout. It starts at 0, so payout is refused until get_member_info or a
     * PUSHER_BALANCE event has set it.
     */
    private double score;
    private CashDispensingDialog cashDispensingDialog;
    /**
     * Date string from the score_down response, passed to CashDispensingDialog when the result
     * event arrives.
     */
    private String score_time;
    private int amount_sheets;
    /**
     * Logout confirmation dialog from the back button. Only the idle timeout dismisses it and sets
     * it to null.
     */
    private ConfirmExchangeDialog confirmExchangeDialog;

    
    /**
     * 開始/重置登入後的閒置定時器
     * 閒置 1 分鐘後會登出並關閉相關視窗
     */
    private void startIdleTimer() {
        // Cancelling first keeps a single countdown alive. Without it, every touch would add
        // another timer, and the oldest one would log the user out 60 s after the first touch
        // however active they were.
        if (idleTimer != null) {
            idleTimer.cancel();
        }

        // startIdleTimer is only called from the main thread, so onFinish also runs there and can
        // change views directly.
        idleTimer = new CountDownTimer(IDLE_TIMEOUT_MS, IDLE_TICK_MS) {
            @Override
            public void onTick(long millisUntilFinished) {
                // 不需要逐秒顯示，這裡留空
            }

            @Override
            public void onFinish() {
                // 只清除登入相關狀態
                InitApp.deleteKey("logging_status");

                // These are the same four keys cleared on back-button logout, on token expiry and
                // in onDestroy. Together they make up the stored login session.
                InitApp.deleteKey("access_token");
                InitApp.deleteKey("score");
                InitApp.deleteKey("phone");

                // This is the same event the CopyDialog submit posts to shut the acceptor. The
                // subscription in this class has no branch for it, so it only reaches other
                // listeners.
                RxBus.getInstance().post(new RxBusBean(RxBusBean.TYPE_USER_LOGOUT));
                
                // 更新頂部欄顯示
                dataBinding.topVv.llIntegral.setVisibility(View.GONE);
                dataBinding.topVv.ivIntegral.setVisibility(View.GONE);
                dataBinding.topVv.ivId.setVisibility(View.GONE);
                dataBinding.topVv.llId.setVisibility(View.GONE);
                dataBinding.topVv.backButton.setVisibility(View.GONE);
                dataBinding.topVv.tvLogOut.setVisibility(View.VISIBLE);

                // Drops the per-user push channel, so PUSHER_BALANCE events for this account are
                // no longer expected.
                MessagePusher.Companion.getInstance(CashManagementActivity.this).unsubscribeUserChannel();

                if (currentCopyDialog != null) {
                    currentCopyDialog.dismiss();
                }
                if (confirmExchangeDialog != null) {
                    confirmExchangeDialog.dismiss();
                    confirmExchangeDialog = null;
                }
                if (cashDispensingDialog != null) {
                    cashDispensingDialog.dismiss();
                    cashDispensingDialog = null;
                }
                // Closes any progress dialog still open, such as the payout wait. The timer is not
                // restarted here, so the next touch or event starts a new one.
                dismissDialog();

            }
        }.start();
    }

    /**
     * 重置閒置定時器（用戶有任何觸控操作時調用）
     */
    private void resetIdleTimer() {
        // Every reset is a full restart. A touch at second 59 gives the user another full 60 s.
        startIdleTimer();
    }
    
    /**
     * 攔截所有觸控事件，重置閒置定時器
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Only ACTION_DOWN counts, so one drag or long press resets the timer once. The event is
        // always passed on to super so the views still receive it.
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            resetIdleTimer();
        }
        return super.dispatchTouchEvent(ev);
    }

    @Override
    protected int initLayout() {
        return R.layout.activity_cash_management;
    }

    @Override
    protected void initView() {
        dataBinding.topVv.backButton.setOnClickListener(view -> finish());
        dataBinding.topVv.topLyF.setBackgroundResource(R.color.transparent);
        Glide.with(this)
                .load(R.mipmap.ic_banknote_animation)
                .into(dataBinding.ivBanknoteAnimation);
        try {
            String versionName = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
            dataBinding.topVv.tvVersion.setText("V" + versionName);
        } catch (PackageManager.NameNotFoundException e) {
            // Looking up the package info for this app's own package name is not expected to fail;
            // if it does, the RuntimeException stops the screen.
            throw new RuntimeException(e);
        }
        // The header is shown from the stored login flag alone, before any server call. onResume
        // repeats the same switch.
        if (InitApp.getBoolean("logging_status", false)) {
            dataBinding.topVv.llIntegral.setVisibility(View.VISIBLE);
            dataBinding.topVv.llId.setVisibility(View.VISIBLE);
            dataBinding.topVv.ivIntegral.setVisibility(View.VISIBLE);
            dataBinding.topVv.ivId.setVisibility(View.VISIBLE);
            dataBinding.topVv.backButton.setVisibility(View.VISIBLE);
            dataBinding.topVv.tvLogOut.setVisibility(View.GONE);
            dataBinding.topVv.tvIntegral.setText(InitApp.getString("score","0"));
            dataBinding.topVv.tvId.setText("" + InitApp.getString("phone",""));
        } else {
            dataBinding.topVv.llIntegral.setVisibility(View.GONE);
            dataBinding.topVv.llId.setVisibility(View.GONE);
            dataBinding.topVv.ivIntegral.setVisibility(View.GONE);
            dataBinding.topVv.ivId.setVisibility(View.GONE);
            dataBinding.topVv.backButton.setVisibility(View.GONE);
            dataBinding.topVv.tvLogOut.setVisibility(View.VISIBLE);
        }

        // A stored value of 1, or no value at all, shows the insert button; any other number hides
        // it. openScreOut controls the payout button the same way.
        int openScreIn = InitApp.getInt("openScreIn", 1);
        if (openScreIn == 1) {
            dataBinding.tvInsertCash.setVisibility(View.VISIBLE);
        } else {
            dataBinding.tvInsertCash.setVisibility(View.GONE);
        }
        int openScreOut = InitApp.getInt("openScreOut", 1);
        if (openScreOut == 1) {
            dataBinding.tvCashDispensing.setVisibility(View.VISIBLE);
        } else {
            dataBinding.tvCashDispensing.setVisibility(View.GONE);
        }
        // Asks for confirmation before logging out. On confirm it opens LoginActivity first and
        // then clears the session keys. This activity is not finished and its header is not hidden
        // here; onResume redraws the header when the user comes back.
        dataBinding.topVv.backButton.setOnClickListener(view -> {
            confirmExchangeDialog = new ConfirmExchangeDialog(this,"是否退出登錄","取消","確定");
            confirmExchangeDialog.setOnToActionListener(new ConfirmExchangeDialog.OnToActionListener() {
                @Override
                public void toSumbit() {
                    Intent intent = new Intent(CashManagementActivity.this, LoginActivity.class);
                    startActivity(intent);
                    InitApp.deleteKey("logging_status");
                    InitApp.deleteKey("access_token");
                    InitApp.deleteKey("score");
                    InitApp.deleteKey("phone");
                    RxBus.getInstance().post(new RxBusBean(RxBusBean.TYPE_USER_LOGOUT));
                    MessagePusher.Companion.getInstance(CashManagementActivity.this).unsubscribeUserChannel();
                }
                @Override
                public void toCancel() {

                }
            });
            confirmExchangeDialog.show();
                });
        // tvLogOut is only visible while logged out and just opens the login screen.
        dataBinding.topVv.tvLogOut.setOnClickListener(v -> {
            Intent intent = new Intent(this, LoginActivity.class);
            startActivity(intent);
        });
        // When logged in and the acceptor service is connected, the progress dialog stays up until
        // the ACTIVATE_THE_CASH_MACHINE event dismisses it. Setting currentCopyDialog to null
        // first lets that event build a fresh dialog. When not logged in, the user is sent to
        // login instead.
        dataBinding.tvInsertCash.setOnClickListener(view -> {
            if (InitApp.getBoolean("logging_status", false)) {
                if (MoneyDeviceService.getInstance() != null && MoneyDeviceService.getInstance().isConnected()) {
                    currentCopyDialog = null;
                    showDialog("進鈔機啟動中，請稍後");
                    RxBus.getInstance().post(new RxBusBean(RxBusBean.TYPE_USER_LOGIN));
                } else {
                    DialogUtils.INSTANCE.showMsgToast(this, "信息提示", "進鈔機未連接");
                }

            }else {
                Intent intent = new Intent(this, LoginActivity.class);
                startActivity(intent);
            }

        });
        // Payout checks, in order, the login flag, the dispenser USB link and a balance of at
        // least 1000. Only then does it make the two server calls. The physical result arrives
        // later as a CASH_DISPENSING_* event.
        dataBinding.tvCashDispensing.setOnClickListener(view -> {
            if (InitApp.getBoolean("logging_status", false)) {
                if (RsCashDispenserServise.isConnected()) {
                    // A balance of 999 is refused here with a toast, before any network call.
                    if (score >= 1000) {
                        // The second argument is 1, the same as in the other Api calls in this
                        // file. The banknote_num in the response is compared with the number of
                        // whole notes the balance covers.
                        Api.getInstance().machine_setting(GetAndroidUniqueMark.getUniqueId(InitApp.getAppContext()),1)
                                .subscribeOn(Schedulers.io())
                                .observeOn(AndroidSchedulers.mainThread())
                                .subscribe(new BaseObserverPrize<ResultPrize<MachineBean>>() {
                                    @Override
                                    public void onSuccess(ResultPrize<MachineBean> resultPrize) {
                                        // With a score of 3500 the machine has to report at least
                                        // the 3 whole notes paid out. The cast truncates before the
                                        // multiply, so amount_sheets becomes 3 * 1000 = 3000 and any
                                        // remainder below 1000 stays on the account.
                                        if (resultPrize.data.getBanknote_num() >= (int) (score /1000)) {
                                            amount_sheets = (int) (score / 1000)  * 1000;
                                            // This wait dialog stays open until a dispensing
                                            // result, a malfunction event, a score_down error or
                                            // the idle timeout dismisses it.
                                            showDialog("正在出鈔，請稍候...");
                                            Api.getInstance().score_down(GetAndroidUniqueMark.getUniqueId(InitApp.getAppContext()),amount_sheets)
                                                    .subscribeOn(Schedulers.io())
                                                    .observeOn(AndroidSchedulers.mainThread())
                                                    .subscribe(new BaseObserverPrize<ResultPrize<ScoreOrderResultBean>>() {
                                                        @Override
                                                        public void onSuccess(ResultPrize<ScoreOrderResultBean> resultPrize) {
                                                            // The order fields are stored before the dispense
                                                            // event is posted, so the result handlers have the
                                                            // right order_no and score_time when they report.
                                                            order_no =resultPrize.data.getOrder_no();
                                                            cash_dispensing_score = resultPrize.data.getScore();
                                                            score_time = resultPrize.data.getDate_time();
                                                            // The event carries the note count: an amount_sheets
                                                            // of 3000 sends 3.
                                                            RxBus.getInstance().post(new RxBusBean(RxBusBean.TYPE_DISPENSE_BY_AMOUNT, amount_sheets / 1000));
                                                            // Re-reads the balance after the server has taken
                                                            // the deduction, so the header and score match the
                                                            // new total.
                                                            get_member_info();
                                                        }

                                                        @Override
                                                        public void onError(int code, String message) {
                                                            DialogUtils.INSTANCE.showMsgToast(CashManagementActivity.this, "信息提示", message);
                                                            dismissDialog();
                                                        }
                                                    });
                                        } else {
                                            // The stock check failed, so no wait dialog was opened
                                            // and none needs closing.
                                            DialogUtils.INSTANCE.showMsgToast(CashManagementActivity.this, "信息提示", "出鈔機鈔票不足，請聯繫管理人員");
                                        }
                                    }

                                    @Override
                                    public void onError(int code, String message) {
                                        // machine_setting failures only toast; score_down has not
                                        // been called, so no order exists.
                                        DialogUtils.INSTANCE.showMsgToast(CashManagementActivity.this, "信息提示", message);
                                    }
                                });

                    } else {
                        DialogUtils.INSTANCE.showMsgToast(this, "信息提示", "餘額不足1000，無法出鈔");
                    }
                } else {
                    DialogUtils.INSTANCE.showMsgToast(this, "错误提示", "出鈔機未連接，請檢查 USB 連接");
                }
            }else {
                Intent intent = new Intent(this, LoginActivity.class);
                startActivity(intent);
            }

        });


        // Tapping the points icon or its row refreshes the balance from the server.
        dataBinding.topVv.ivIntegral.setOnClickListener(view -> {
            get_member_info();
        });
        dataBinding.topVv.llIntegral.setOnClickListener(view -> {
            get_member_info();
        });

        //rx接收到的数据
        mEventSubscription.add(RxBus.getInstance().toObservable(RxBusBean.class)
                .subscribeOn(rx.schedulers.Schedulers.io())
                .unsubscribeOn(rx.schedulers.Schedulers.io())
                .subscribe(rxBusBean -> {
                    try {
                        // A successful login elsewhere starts the idle countdown for the new
                        // session.
                        if (rxBusBean.rxBusType == RxBusBean.LOGIN_SUCCESSFULLY) {
                            // 啟動登入後的閒置定時器
                            runOnUiThread(() -> {
                                resetIdleTimer();
                            });

                        } else if (rxBusBean.rxBusType == RxBusBean.TYPE_MONEY_SUCCESS) {

                                // 切回UI线程显示Toast
                            runOnUiThread(() -> {
                                DialogUtils.INSTANCE.showMsgToast(this, "信息提示", "入帳成功");
                                // 复位定时器
                                resetIdleTimer();
                                // Adds the accepted amount to the running total of the open
                                // acceptor dialog, if there is one.
                                if (currentCopyDialog != null) currentCopyDialog.addAmount(rxBusBean.getTotalAmount());
                            }); 

                        } else if (rxBusBean.rxBusType == RxBusBean.PUSHER_BALANCE) {
                            runOnUiThread(() -> {
                                // Only positive balances are applied. A pushed 0 leaves both the
                                // header and score at their old values until get_member_info runs.
                                if (rxBusBean.score > 0) {
                                    // 更新餘額顯示
                                    dataBinding.topVv.tvIntegral.setText("" + rxBusBean.score);
                                    score = rxBusBean.score;
                                }
                            });
                        } else if (rxBusBean.rxBusType == RxBusBean.TYPE_GRID_BOARD_CONNECTED) {
                             // 格子板連接成功，只記錄日誌
                            Log.d("TAG", "格子板连接成功");
                        } else if (rxBusBean.rxBusType == RxBusBean.TYPE_GRID_BOARD_ERROR) {
                            // 格子板连接错误 - 提醒用户
                            Log.e("TAG", "格子板连接错误");
                            // Grid board errors and heartbeat losses only warn with a toast and do
                            // not change any state here.
                            runOnUiThread(() -> {
                                DialogUtils.INSTANCE.showMsgToast(this, "信息提示", "格子板連接錯誤");
                            });
                        } else if (rxBusBean.rxBusType == RxBusBean.TYPE_GRID_BOARD_HEARTBEAT_DISCONNECTED) {

                            // 格子板心跳断开，正在重新连接 - 重要状态提醒
                            Log.e("TAG", "格子板心跳断开，正在尝试重新连接...");
                            runOnUiThread(() -> {
                                DialogUtils.INSTANCE.showMsgToast(this, "信息提示", "格子板連接斷開，正在嘗試重新連接...");
                            });
                        }else if (rxBusBean.rxBusType == RxBusBean.TYPE_ACCOUNT_FAILURE) {
                            // The two posts are queued to the main thread in order, so the toast
                            // appears before the timer restarts.
                            runOnUiThread(() -> {
                                DialogUtils.INSTANCE.showMsgToast(this, "信息提示", "入帳失敗");
                            });
                            runOnUiThread(() -> {
                                resetIdleTimer();
                            });

                        } else if (rxBusBean.rxBusType == RxBusBean.TYPE_OPEN_ALL_GRIDS_SUCCESS) {
                            runOnUiThread(() -> {
                                DialogUtils.INSTANCE.showMsgToast(this, "信息提示", "所有格子已打開完成");
                            });
                            runOnUiThread(() -> {
                                resetIdleTimer();
                            });
                        }else if (rxBusBean.rxBusType == RxBusBean.TOKEN_LOCE_EFFICACY) {
                            // A token-expired event runs the full forced logout and opens the
                            // login screen.
                            runOnUiThread(() -> {
                                tokenLoseEfficacy("您的賬號已下線，請重新登錄。");
                            });
                            runOnUiThread(() -> {
                                resetIdleTimer();
                            });
                        } else if (rxBusBean.rxBusType == RxBusBean.CASH_DISPENSING_SUCCESSFUL) {
                            // Full payout reports state 1 with the dispenser's text and note
                            // count. The receipt dialog shows banknote_num * 1000, so 3 notes show
                            // as 3000.
                            runOnUiThread(() -> {
                                DialogUtils.INSTANCE.showMsgToast(this, "信息提示", rxBusBean.logText);
                                dismissDialog();
                                cash_dispensing_status(1, rxBusBean.logText,rxBusBean.banknote_num);
                                resetIdleTimer();
                                cashDispensingDialog = new CashDispensingDialog(this, rxBusBean.banknote_num * 1000, score_time);
                                cashDispensingDialog.show();
                            });
                        }else if (rxBusBean.rxBusType == RxBusBean.PARTIAL_CASH_DISPENSING) {
                            // A partial payout is reported as state -1 with the notes actually
                            // paid out, and the receipt shows only that amount.
                            runOnUiThread(() -> {
                                dismissDialog();
                                cash_dispensing_status(-1, rxBusBean.logText,rxBusBean.banknote_num);
                                resetIdleTimer();
                                cashDispensingDialog = new CashDispensingDialog(this, rxBusBean.banknote_num * 1000, score_time);
                                cashDispensingDialog.show();
                            });
                        }else if (rxBusBean.rxBusType == RxBusBean.CASH_DISPENSING_FAILED) {
                            // A failure is reported as -1 with 0 notes only when the event carries
                            // text. With empty text, the server hears nothing for this order_no.
                            runOnUiThread(() -> {
                                dismissDialog();
                                resetIdleTimer();
                                if (rxBusBean.logText != null && !"".equals(rxBusBean.logText)) {
                                    cash_dispensing_status(-1, rxBusBean.logText,0);
                                }
                            });
                        } else if (rxBusBean.rxBusType == RxBusBean.ACTIVATE_THE_CASH_MACHINE) {
                                // 啟用進鈔機
                            runOnUiThread(() -> {
                                // Closes the "acceptor starting" wait dialog. A second ACTIVATE
                                // while a dialog is still referenced shows nothing new.
                                dismissDialog();
                                if (currentCopyDialog == null) {
                                    currentCopyDialog = new CopyDialog(this);
                                    currentCopyDialog.setOnToActionListener(new CopyDialog.OnToActionListener() {
                                        @Override
                                        public void toSumbit() {
                                            // Shows a closing-in-progress dialog and then posts the
                                            // same event used on logout. DISABLE_THE_CASH_MACHINE
                                            // later dismisses that dialog.
                                            showDialog("進鈔機關閉中，請稍後");
                                            // The closing wait dialog opened just before this line
                                            // stays open until DISABLE_THE_CASH_MACHINE arrives.
                                            RxBus.getInstance().post(new RxBusBean(RxBusBean.TYPE_USER_LOGOUT));
                                            currentCopyDialog = null;
                                        }
                                    });
                                    // resetAmount runs before show. TYPE_MONEY_SUCCESS then adds
                                    // each accepted amount through addAmount.
                                    currentCopyDialog.resetAmount();
                                    currentCopyDialog.show();
                                }
                            });
                        } else if (rxBusBean.rxBusType == RxBusBean.DISABLE_THE_CASH_MACHINE) {
                            // Closes the "acceptor closing" wait dialog shown by the CopyDialog
                            // submit.
                            runOnUiThread(() -> {
                                     // 停用進鈔機
                                dismissDialog();
                            });
                        }else if (rxBusBean.rxBusType == RxBusBean.CSCH_COLLECTION_MACHINE_MALFUNCTIONING) {
                            // An acceptor fault shows the device's own text and clears any wait
                            // dialog.
                            runOnUiThread(() -> {
                                // 收鈔機故障
                                DialogUtils.INSTANCE.showMsgToast(this, "信息提示", rxBusBean.logText);
                                dismissDialog();
                            });
                        }
                    }catch (Exception e){
                        Log.e("TAG", "RxBus处理消息异常: " + e.getMessage(), e);
                    }
                }, throwable -> {
                    Log.e("TAG", "RxBus订阅异常: " + throwable.getMessage(), throwable);
                }));
        
        // 监听关闭页面事件
        mEventSubscription.add(RxBus.getInstance().toObservable(Integer.class)
                .subscribeOn(rx.schedulers.Schedulers.io())
                .unsubscribeOn(rx.schedulers.Schedulers.io())
                .subscribe(event -> {
                    try {
                        if (event == 444) {
                            // 接收到关闭事件，结束当前 Activity
                            // 先检查 Activity 是否已在结束中
                            if (!isFinishing()) {
                                runOnUiThread(() -> {
                                    finish();
                                });
                            }
                        }
                    } catch (Exception e) {
                        Log.e("TAG", "RxBus Integer处理异常: " + e.getMessage(), e);
                    }
                }, throwable -> {
                    Log.e("TAG", "RxBus Integer订阅异常: " + throwable.getMessage(), throwable);
                }));
        
        // 啟動閒置定時器
        startIdleTimer();
        // Starts the balance fetch and the update check once the listeners and timer are in place.
        get_member_info();
        check_for_updates();
    }

    //檢查版本
    private void check_for_updates() {
        // A dialog is shown only when the response code is 1, the server version is higher than
        // the installed versionCode and the APK URL is non-empty. For example, server 12 against
        // installed 11 opens the download dialog, and 11 against 11 does nothing.
        Api.getInstance().version_update(GetAndroidUniqueMark.getUniqueId(InitApp.getAppContext()), 1)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new BaseObserverPrize<ResultPrize<VersionUpdateBean>>() {
                    @Override
                    public void onSuccess(ResultPrize<VersionUpdateBean> resultPrize) {
                        try {
                            int versionCode = getPackageManager().getPackageInfo(getPackageName(), 0).versionCode;
                            if (resultPrize.code == 1 && resultPrize.data.getVersion() > versionCode && !TextUtils.isEmpty(resultPrize.data.getApkUrl())) {
                                    String apkUrl = resultPrize.data.getApkUrl();
                                    if (apkUrl != null && !"".equals(apkUrl)) {
                                        // context comes from BaseActivity and is cast to Activity
                                        // for DownloadDialog.show.
                                        DownloadDialog.getInstance(context).show((Activity) context, apkUrl);
                                    } else {
                                        DialogUtils.INSTANCE.showMsgToast(context, "信息提示", "下載地址為空，請聯繫管理員");
                                    }
                            }
                        } catch (PackageManager.NameNotFoundException e) {
                            throw new RuntimeException(e);
                        }
                    }

                    @Override
                    public void onError(int code, String message) {
                        // Update-check failures are shown to the user as a toast.
                        DialogUtils.INSTANCE.showMsgToast(context,"信息提示",message);
                    }
                });
    }

    /**
     * Does nothing while logged out. On success it overwrites score and the header with the
     * server's values. Errors and a null data body are ignored, so the previous score stays in
     * use.
     */
    private void get_member_info() {
        if (!InitApp.getBoolean("logging_status", false)) return;
        Api.getInstance().get_user_info(GetAndroidUniqueMark.getUniqueId(InitApp.getAppContext()),1)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new BaseObserverPrize<ResultPrize<MemberInfoBean>>() {
                    @Override
                    public void onSuccess(ResultPrize<MemberInfoBean> resultPrize) {
                        // 成功時的處理
                        MemberInfoBean memberInfo = resultPrize.data;
                        if (memberInfo != null) {
                            // 更新餘額顯示
                            score = memberInfo.getScore();
                            dataBinding.topVv.tvIntegral.setText("" + score);
                            dataBinding.topVv.tvId.setText("" + memberInfo.getPhone());
                        }
                    }

                    @Override
                    public void onError(int code, String message) {
                    }
                });
    }
    /**
     * Reports a payout result for the stored order_no. Callers pass 1 for full and -1 for partial
     * or failed. Both outcomes of the call are ignored, so a failed report is not retried.
     */
    private void cash_dispensing_status(int state,String status_details,int banknote_num) {
        Api.getInstance().score_down_result(GetAndroidUniqueMark.getUniqueId(InitApp.getAppContext()),state, order_no, status_details, banknote_num)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new BaseObserverPrize<ResultPrize>() {
                    @Override
                    public void onSuccess(ResultPrize resultPrize) {

                    }

                    @Override
                    public void onError(int code, String message) {
                    }
                });
    }
    /**
     * Performs the same session clearing and header reset as the idle timeout, then opens the
     * login screen. FLAG_ACTIVITY_NEW_TASK is added because the Intent is built from the
     * application context. Open dialogs are left as they are.
     */
    private void tokenLoseEfficacy(String message) {
        InitApp.deleteKey("logging_status");
        InitApp.deleteKey("access_token");
        InitApp.deleteKey("score");
        InitApp.deleteKey("phone");
        RxBus.getInstance().post(new RxBusBean(RxBusBean.TYPE_USER_LOGOUT));
        
        dataBinding.topVv.llIntegral.setVisibility(View.GONE);
        dataBinding.topVv.ivIntegral.setVisibility(View.GONE);
        dataBinding.topVv.ivId.setVisibility(View.GONE);
        dataBinding.topVv.llId.setVisibility(View.GONE);
        dataBinding.topVv.backButton.setVisibility(View.GONE);
        dataBinding.topVv.tvLogOut.setVisibility(View.VISIBLE);
        
        DialogUtils.INSTANCE.showMsgToast(this, "信息提示", message);
        Intent intent = new Intent(InitApp.getAppContext(), LoginActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);
        MessagePusher.Companion.getInstance(this).unsubscribeUserChannel();
    }

    @Override
    protected void initData() {

    }

    @Override
    protected void showError(Object errorMsg) {

    }

    @Override
    protected MainViewModel initViewModel() {
        // This screen calls Api directly and supplies no view model.
        return null;
    }
    
    @Override
    protected void onResume() {
        // Login state may have changed while another screen was on top, so the header is rebuilt
        // from the stored keys. It first shows the stored score string, which get_member_info then
        // replaces with the server value.
        super.onResume();
        
        if (InitApp.getBoolean("logging_status", false)) {
            dataBinding.topVv.llIntegral.setVisibility(View.VISIBLE);
            dataBinding.topVv.llId.setVisibility(View.VISIBLE);
            dataBinding.topVv.ivIntegral.setVisibility(View.VISIBLE);
            dataBinding.topVv.ivId.setVisibility(View.VISIBLE);
            dataBinding.topVv.tvLogOut.setVisibility(View.GONE);
            //登錄時更新一次頭部的信息
            dataBinding.topVv.tvIntegral.setText(InitApp.getString("score","0"));
            dataBinding.topVv.tvId.setText("" + InitApp.getString("phone","賬號:"));
            dataBinding.topVv.backButton.setVisibility(View.VISIBLE);
        } else {
            dataBinding.topVv.llIntegral.setVisibility(View.GONE);
            dataBinding.topVv.llId.setVisibility(View.GONE);
            dataBinding.topVv.ivIntegral.setVisibility(View.GONE);
            dataBinding.topVv.ivId.setVisibility(View.GONE);
            dataBinding.topVv.backButton.setVisibility(View.GONE);
            dataBinding.topVv.tvLogOut.setVisibility(View.VISIBLE);
        }

        // Coming back to the screen counts as activity and restarts the full 60 s window.
        startIdleTimer();
        get_member_info();
    }

    /**
     * The timer is cancelled so onFinish cannot run against a destroyed view. Clearing the four
     * session keys means leaving this screen always ends the login, and the push helper is
     * destroyed along with it.
     */
    @Override
    protected void onDestroy() {
        // 清理定時器和RxBus订阅，防止内存泄漏
        if (idleTimer != null) {
            idleTimer.cancel();
            idleTimer = null;
        }
        if (mEventSubscription != null && !mEventSubscription.isUnsubscribed()) {
            mEventSubscription.unsubscribe();
        }
        InitApp.deleteKey("logging_status");
        InitApp.deleteKey("access_token");
        InitApp.deleteKey("score");
        InitApp.deleteKey("phone");
        MessagePusher.Companion.getInstance(this).destroy();
        super.onDestroy();
    }
}
