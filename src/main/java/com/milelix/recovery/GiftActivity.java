/*
 * Runs a kiosk screen that shows a grid of gift cabinets, the signed-in member's balance, and
 * buttons that drive a cash-in machine and a cash-out machine. initView wires the buttons and two
 * RxBus subscriptions, and onResume reloads the cabinet list and the member balance each time the
 * screen returns. getCabintList picks a layout mode from the machine category, and renderGiftItems
 * builds the grid from the per-mode tables. The score field is shared by the balance display and
 * the cash-out flow. A one-minute idle timer, restarted on every touch and on bus events, logs the
 * member out and closes open dialogs.
 */
package com.milelix.recovery;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.CountDownTimer;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.lifecycle.ViewModelProviders;

import com.bumptech.glide.Glide;
import com.milelix.recovery.CashDispenserServise.RsCashDispenserServise;
import com.milelix.recovery.MoneyServise.MoneyDeviceService;
import com.milelix.recovery.OpenCabinetServise.GridBoardService;
import com.milelix.recovery.api.Api;
import com.milelix.recovery.api.BaseObserverPrize;
import com.milelix.recovery.api.ResultPrize;
import com.milelix.recovery.base.BaseActivity;
import com.milelix.recovery.bean.CabinetBean;
import com.milelix.recovery.bean.CabinetListDataBean;
import com.milelix.recovery.bean.MachineBean;
import com.milelix.recovery.bean.MemberInfoBean;
import com.milelix.recovery.bean.RxBusBean;
import com.milelix.recovery.bean.ScoreOrderResultBean;
import com.milelix.recovery.bean.VersionUpdateBean;
import com.milelix.recovery.databinding.ActivityGiftBinding;
import com.milelix.recovery.dialog.CashDispensingDialog;
import com.milelix.recovery.dialog.ChongZhiNewDialog;
import com.milelix.recovery.dialog.ConfirmExchangeDialog;
import com.milelix.recovery.dialog.CopyDialog;
import com.milelix.recovery.dialog.DownloadDialog;
import com.milelix.recovery.utils.DialogUtil;
import com.milelix.recovery.utils.DialogUtils;
import com.milelix.recovery.utils.GetAndroidUniqueMark;
import com.milelix.recovery.utils.RxBus;
import com.milelix.recovery.view.CircleImageView;
import com.milelix.recovery.viewModel.MainViewModel;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;

import rx.subscriptions.CompositeSubscription;

public class GiftActivity extends BaseActivity<MainViewModel, ActivityGiftBinding> {
    /**
     * Idle period before an automatic logout: 60 × 1000 = 60000 ms.
     */
    private static final long IDLE_TIMEOUT_MS = 60 * 1000;
    /**
     * Tick interval for the countdown; onTick does nothing, so this value only sets how often the
     * timer wakes up.
     */
    private static final long IDLE_TICK_MS = 1000;
    /**
     * The single live countdown; startIdleTimer cancels it before creating a new one, and onPause
     * and onDestroy cancel it.
     */
    private CountDownTimer idleTimer;
    /**
     * Cabinets shown in the grid, already sorted and cut to the current mode's slot count;
     * renderGiftItems reads it by slot index.
     */
    private ArrayList<CabinetBean> cabinetBeans = new ArrayList<>();
    /**
     * RxJava 1 subscriptions to the event bus, kept apart from the RxJava 2 cabinetRequests and
     * unsubscribed in onDestroy.
     */
    private CompositeSubscription mEventSubscription = new CompositeSubscription();
    /**
     * The cabinet list requests in flight, disposed in onDestroy so that no reply renders on a
     * destroyed screen.
     */
    private final CompositeDisposable cabinetRequests = new CompositeDisposable();
    /**
     * Open cash-in dialog. While non-null, TYPE_MONEY_SUCCESS amounts are added to it and
     * ACTIVATE_THE_CASH_MACHINE does not open a second one.
     */
    private CopyDialog currentCopyDialog = null;
    /**
     * Amount sent to score_down: whole thousands of score, e.g. 3999 gives 3000.
     */
    private int amount_sheets;
    /**
     * Order number from the score_down reply, later sent back with each dispensing result.
     */
    private String order_no;
    /**
     * Member balance as last set by get_member_info or a PUSHER_BALANCE event; the cash-out button
     * checks it.
     */
    private double score;
    private int cash_dispensing_score;
    /**
     * Time stamp from the score_down reply, shown in the dispensing result dialog.
     */
    private String score_time;
    private ChongZhiNewDialog chongZhiDialog;
    private ConfirmExchangeDialog confirmExchangeDialog;
    private CashDispensingDialog cashDispensingDialog;
    
    /**
     * 启动空闲计时器（1分钟超时）
     */
    private void startIdleTimer() {
        // A previous countdown is cancelled first so that only one timer can fire a logout; each
        // call restarts the full 60 seconds.
        if (idleTimer != null) {
            idleTimer.cancel();
        }

        idleTimer = new CountDownTimer(IDLE_TIMEOUT_MS, IDLE_TICK_MS) {
            @Override
            public void onTick(long millisUntilFinished) {
            }

            @Override
            public void onFinish() {
                // 1分钟无操作，执行登出
                InitApp.deleteKey("logging_status");
                // Clears the stored login state so that initView, onResume and get_member_info all
                // treat the member as signed out.
                InitApp.deleteKey("access_token");
                InitApp.deleteKey("score");
                InitApp.deleteKey("phone");
                // Other parts of the app learn of the logout through this bus event.
                RxBus.getInstance().post(new RxBusBean(RxBusBean.TYPE_USER_LOGOUT));
                // Hides the balance, the member id and the logout button, and shows the login
                // entry, matching the signed-out branch in initView.
                dataBinding.topVv.llIntegral.setVisibility(View.GONE);
                dataBinding.topVv.ivIntegral.setVisibility(View.GONE);
                dataBinding.topVv.ivId.setVisibility(View.GONE);
                dataBinding.topVv.llId.setVisibility(View.GONE);
                dataBinding.topVv.backButton.setVisibility(View.GONE);
                dataBinding.topVv.tvLogOut.setVisibility(View.VISIBLE);
                // 取消订阅用户推送频道
                MessagePusher.Companion.getInstance(GiftActivity.this).unsubscribeUserChannel();


                // Each dialog is dismissed and its field set to null, so later null checks see no
                // open dialog.
                if (currentCopyDialog != null) {
                    currentCopyDialog.dismiss();
                    currentCopyDialog = null;
                }
                if (confirmExchangeDialog != null) {
                    confirmExchangeDialog.dismiss();
                    confirmExchangeDialog = null;
                }
                if (cashDispensingDialog != null) {
                    cashDispensingDialog.dismiss();
                    cashDispensingDialog = null;
                }
                if (chongZhiDialog != null) {
                    chongZhiDialog.dismiss();
                    chongZhiDialog = null;
                }
                // Closes the progress dialog opened with showDialog, for example during dispensing
                // or cash-in start-up.
                dismissDialog();
            }
        }.start();
    }
    /**
     * Called on touches and on bus events; restarting the countdown is how activity extends the
     * session.
     */
    private void resetIdleTimer() {
        startIdleTimer();
    }
    /**
     * Number of cabinet slots per layout mode, indexed by currentLayoutMode; each value equals the
     * sum of that mode's row counts in LAYOUT_CONFIGS (2+3+3+4+4 = 16, 3+7+7+4+4 = 25, 2+7+4+3 =
     * 16).
     */
    private static final int[] LAYOUT_MAX_ITEMS = {16, 25, 16};
    /**
     * Items per row for each mode. Every other per-row table must have the same row count for that
     * mode, 5, 5 and 4, or renderGiftItems reads past an array end.
     */
    private static final int[][] LAYOUT_CONFIGS = {
        {2, 3, 3, 4, 4},
        {3, 7, 7, 4, 4},
        {2, 7, 4, 3}
    };
    /**
     * Item width in dp for each row; every item in a row shares it.
     */
    private static final int[][] LAYOUT_ROW_WIDTHS = {
        {500, 337, 337, 240, 240},
        {335, 128, 128, 240, 240},
        {505, 128, 240, 336}
    };
    /**
     * Item height in dp for each row.
     */
    private static final int[][] LAYOUT_ROW_HEIGHTS = {
        {350, 322, 325, 237, 237},
        {320, 320, 325, 237, 237},
        {410, 365, 300, 410}
    };
    /**
     * Top margin in dp applied to each item of the row, which sets the vertical offset of that
     * row.
     */
    private static final int[][] LAYOUT_ROW_MARGIN_TOPS = {
        {135, 4, 30, 32, 6},
        {125, 29, 32, 30, 8},
        {133, 1, 29, 21}
    };
    /**
     * Bottom margin in dp for each item of the row.
     */
    private static final int[][] LAYOUT_ROW_MARGIN_BOTTOMS = {
        {0, 0, 0, 0, 0},
        {5, 1, 0, 0, 0},
        {0, 1, 0, 0}
    };
    /**
     * Space in dp between neighbouring items, split into half on the left and half on the right of
     * every item.
     */
    private static final int[][] LAYOUT_ROW_GAPS = {
        {0, 1, 1, 12, 12},
        {1, 17, 17, 12, 12},
        {1, 16, 8, 1}
    };
    /**
     * Extra left margin in dp added only to the first item of a row.
     */
    private static final int[][] LAYOUT_ROW_PADDING_LEFTS = {
            {0, 1, 1, 0, 0},
            {1, 0, 0, 0, 0},
            {0, 0, 0, 1}
        };
    /**
     * Top margin in dp for the cash-in and cash-out buttons in each mode, applied by
     * applyLayoutMode.
     */
    private static final int[] LAYOUT_SCRE_MARGIN_TOPS = { 80, 65, 70 };
    /**
     * Index into every LAYOUT_ tables array; only getCabintList changes it, always to 0, 1 or 2,
     * and it keeps its last value when a reply carries no machine category.
     */
    private int currentLayoutMode = 0;
    @Override
    protected int initLayout() {
        return R.layout.activity_gift;
    }

    @Override
    protected MainViewModel initViewModel() {
        return ViewModelProviders.of(this).get(MainViewModel.class);
    }

    @Override
    protected void initView() {
        // Sets up the header, the cash buttons, the bus handlers and the grid buttons, then starts
        // the idle timer and the first balance and update checks. Our own package always exists,
        // so the lookup failure is just rethrown unchecked.
        try {
            String versionName = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
            dataBinding.topVv.tvVersion.setText("V"+versionName);
        } catch (PackageManager.NameNotFoundException e) {
            throw new RuntimeException(e);
        }
        // The header background is made transparent so the screen's own background shows through.
        dataBinding.topVv.backButton.setOnClickListener(view -> finish());
        dataBinding.topVv.topLyF.setBackgroundResource(R.color.transparent);
        // 根据登录状态显示/隐藏信息
        if (InitApp.getBoolean("logging_status", false)) {
            // Signed in: shows balance and id from the stored values, with "0" as the balance
            // default.
            dataBinding.topVv.llIntegral.setVisibility(View.VISIBLE);
            dataBinding.topVv.llId.setVisibility(View.VISIBLE);
            dataBinding.topVv.ivIntegral.setVisibility(View.VISIBLE);
            dataBinding.topVv.ivId.setVisibility(View.VISIBLE);
            dataBinding.topVv.backButton.setVisibility(View.VISIBLE);
            dataBinding.topVv.tvLogOut.setVisibility(View.GONE);
            dataBinding.topVv.tvIntegral.setText(""+InitApp.getString("score","0"));
            dataBinding.topVv.tvId.setText(""+InitApp.getString("phone",""));
        } else {
            // 未登录：隐藏用户信息，显示登录入口
            dataBinding.topVv.llIntegral.setVisibility(View.GONE);
            // Signed out: only the login entry stays visible.
            dataBinding.topVv.llId.setVisibility(View.GONE);
            dataBinding.topVv.ivIntegral.setVisibility(View.GONE);
            dataBinding.topVv.ivId.setVisibility(View.GONE);
            dataBinding.topVv.backButton.setVisibility(View.GONE);
            dataBinding.topVv.tvLogOut.setVisibility(View.VISIBLE);
        }
        // The cash-in button is shown only when the stored openScreIn flag is exactly 1; any other
        // value, including the default 0, hides it.
        int openScreIn = InitApp.getInt("openScreIn", 0);
        if (openScreIn == 1) {
            dataBinding.tvScreIn.setVisibility(View.VISIBLE);
        } else {
            dataBinding.tvScreIn.setVisibility(View.GONE);
        }

        // The cash-out button follows the openScreOut flag in the same way.
        int openScreOut = InitApp.getInt("openScreOut", 0);
        if (openScreOut == 1) {
            dataBinding.tvScreOut.setVisibility(View.VISIBLE);
        } else {
            dataBinding.tvScreOut.setVisibility(View.GONE);
        }
        // A view keeps one click listener, so this one replaces the one set above, and a tap on
        // the button first asks for confirmation.
        dataBinding.topVv.backButton.setOnClickListener(view -> {
            confirmExchangeDialog = new ConfirmExchangeDialog(GiftActivity.this, "是否退出登錄", "取消", "確定");
            confirmExchangeDialog.setOnToActionListener(new ConfirmExchangeDialog.OnToActionListener() {
                @Override
                public void toSumbit() {
                    // Opens the login screen and clears the stored login state; this screen is not
                    // finished.
                    startActivity(new Intent(GiftActivity.this, LoginActivity.class));
                    InitApp.deleteKey("logging_status");
                    InitApp.deleteKey("access_token");
                    InitApp.deleteKey("score");
                    InitApp.deleteKey("phone");
                    RxBus.getInstance().post(new RxBusBean(RxBusBean.TYPE_USER_LOGOUT));
                    // 取消订阅用户推送频道
                    MessagePusher.Companion.getInstance(GiftActivity.this).unsubscribeUserChannel();
                }

                @Override
                public void toCancel() {

                }
            });
            confirmExchangeDialog.show();
        });
        // The login entry only opens the login screen; the state is refreshed in onResume when the
        // member comes back.
        dataBinding.topVv.tvLogOut.setOnClickListener(view -> {
            startActivity(new Intent(GiftActivity.this, LoginActivity.class));
        });
        // Cash-out goes in order: sign-in check, machine connection, a balance of at least 1000,
        // the machine's note count, then the score_down debit. The notes are paid out later
        // through a bus event.
        dataBinding.tvScreOut.setOnClickListener(view -> {
            if (InitApp.getBoolean("logging_status", false)) {
                if (RsCashDispenserServise.isConnected()) {
                    // Balances under 1000 stop here, since fewer than one note could be paid.
                    if (score < 1000){
                        DialogUtils.INSTANCE.showMsgToast(GiftActivity.this, "信息提示", "餘額不足1000，無法出鈔");
                    }else {
                        String unique_id = GetAndroidUniqueMark.getUniqueId(InitApp.getAppContext());
                        // Reads the machine settings first so the banknote count can be compared
                        // with the notes needed.
                        Api.getInstance().machine_setting(unique_id, 1)
                                .subscribeOn(Schedulers.io())
                                .observeOn(AndroidSchedulers.mainThread())
                                .subscribe(new BaseObserverPrize<ResultPrize<MachineBean>>() {
                                    @Override
                                    public void onSuccess(ResultPrize<MachineBean> resultPrize) {
                                        // The note count is compared against the whole notes that
                                        // are paid out. For a score of 2750 the machine must report
                                        // at least 2 notes.
                                        if (resultPrize.data.getBanknote_num() < (int) (score /1000)) {
                                            DialogUtils.INSTANCE.showMsgToast(GiftActivity.this, "信息提示", "出鈔機鈔票不足，請聯繫管理人員");
                                        }else {
                                            // Rounds the balance down to whole thousands: 3999
                                            // gives 3 × 1000 = 3000, and the 999 stays on the
                                            // balance.
                                            amount_sheets = ((int)(score /1000)) * 1000;
                                            // The progress dialog stays open after a successful
                                            // debit; the dispensing result events close it.
                                            showDialog("正在出鈔，請稍候...");
                                            Api.getInstance().score_down(GetAndroidUniqueMark.getUniqueId(InitApp.getAppContext()), amount_sheets)
                                                    .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                                                    .subscribe(new BaseObserverPrize<ResultPrize<ScoreOrderResultBean>>() {
                                                        @Override
                                                        public void onSuccess(ResultPrize<ScoreOrderResultBean> resultPrize) {
                                                            // These values are kept for the later report:
                                                            // cash_dispensing_status sends order_no, and the
                                                            // result dialog shows score_time.
                                                            order_no = resultPrize.data.getOrder_no();
                                                            cash_dispensing_score = resultPrize.data.getScore();
                                                            score_time = resultPrize.data.getDate_time();
                                                            // Asks the dispenser for a note count of
                                                            // amount_sheets / 1000, e.g. 3000 gives 3 notes.
                                                            RxBus.getInstance().post(new RxBusBean(RxBusBean.TYPE_DISPENSE_BY_AMOUNT, (amount_sheets / 1000)));
                                                            // Reloads the balance, which now reflects the debit.
                                                            get_member_info();
                                                        }
                                                        @Override
                                                        public void onError(int errorCode, String errorMessage) {
                                                            DialogUtils.INSTANCE.showMsgToast(GiftActivity.this, "信息提示", errorMessage);
                                                            // On a failed debit no dispense event follows, so
                                                            // the progress dialog is closed here.
                                                            dismissDialog();
                                                        }
                                                    });
                                        }
                                    }
                                    @Override
                                    public void onError(int errorCode, String errorMessage) {
                                        DialogUtils.INSTANCE.showMsgToast(GiftActivity.this, "信息提示", errorMessage);
                                    }
                                });
                    }
                } else {
                    DialogUtils.INSTANCE.showMsgToast(GiftActivity.this, "错误提示", "出鈔機未連接，請檢查 USB 連接");
                }
            } else {
                startActivity(new Intent(GiftActivity.this, LoginActivity.class));
            }
        });
        // Cash-in: a signed-in member with a connected cash-in device starts it by posting
        // TYPE_USER_LOGIN. The dialog that counts inserted money opens only when
        // ACTIVATE_THE_CASH_MACHINE comes back.
        dataBinding.tvScreIn.setOnClickListener(view -> {
            if (InitApp.getBoolean("logging_status", false)) {
                if (MoneyDeviceService.getInstance() != null && MoneyDeviceService.getInstance().isConnected()) {
                    // Clearing the field first lets the activation event create a fresh dialog.
                    currentCopyDialog = null;
                    showDialog("進鈔機啟動中，請稍後");
                    RxBus.getInstance().post(new RxBusBean(RxBusBean.TYPE_USER_LOGIN));
                } else {
                    DialogUtils.INSTANCE.showMsgToast(GiftActivity.this, "信息提示", "進鈔機未連接");
                }
            } else {
                startActivity(new Intent(GiftActivity.this, LoginActivity.class));
            }

        });
        // There is no observeOn, so events arrive on an I/O thread, and every branch that touches
        // views or dialogs goes through runOnUiThread. The try only covers this dispatch; an
        // exception inside a posted UI block is not caught here.
        mEventSubscription.add(RxBus.getInstance()
                .toObservable(RxBusBean.class)
                .subscribeOn(rx.schedulers.Schedulers.io())
                .unsubscribeOn(rx.schedulers.Schedulers.io())
                .subscribe(new rx.functions.Action1<RxBusBean>() {
                    @Override
                    public void call(RxBusBean bus) {
                        try {
                            // A successful login restarts the full idle period.
                            if (bus.rxBusType == RxBusBean.LOGIN_SUCCESSFULLY) {
                                GiftActivity.this.runOnUiThread(() -> {
                                    resetIdleTimer();
                                });
                            } else if(bus.rxBusType == RxBusBean.TYPE_MONEY_SUCCESS){
                                GiftActivity.this.runOnUiThread(() -> {
                                    DialogUtils.INSTANCE.showMsgToast(GiftActivity.this, "信息提示", "入帳成功");
                                    resetIdleTimer();
                                    // Adds the accepted amount to the open cash-in dialog; if none
                                    // is open, only the toast and timer reset happen.
                                    if (currentCopyDialog != null) currentCopyDialog.addAmount(bus.getTotalAmount());
                                });
                            } else if (bus.rxBusType == RxBusBean.PUSHER_BALANCE) {
                                GiftActivity.this.runOnUiThread(() -> {
                                    // A pushed balance of 0 or below is ignored, so the display
                                    // and score keep their previous value.
                                    if (bus.score > 0) {
                                        dataBinding.topVv.tvIntegral.setText("" + bus.score);
                                        score = bus.score;
                                    }
                                });

                            } else if (bus.rxBusType == RxBusBean.TYPE_GRID_BOARD_CONNECTED) {
                                Log.d("TAG", "格子板连接成功");
                            } else if (bus.rxBusType == RxBusBean.TYPE_GRID_BOARD_ERROR) {
                                Log.e("TAG", "格子板连接错误");
                                GiftActivity.this.runOnUiThread(() -> {
                                    DialogUtils.INSTANCE.showMsgToast(GiftActivity.this, "信息提示", "格子板連接錯誤");
                                });

                            } else if (bus.rxBusType == RxBusBean.TYPE_GRID_BOARD_HEARTBEAT_DISCONNECTED) {
                                Log.e("TAG", "格子板心跳断开，正在尝试重新连接...");
                                GiftActivity.this.runOnUiThread(() -> {
                                    DialogUtils.INSTANCE.showMsgToast(GiftActivity.this, "信息提示", "格子板連接斷開，正在嘗試重新連接...");
                                });

                            } else if (bus.rxBusType == RxBusBean.TYPE_ACCOUNT_FAILURE) {
                                // Failed cash-in is shown and the idle period restarts; the
                                // cash-in dialog is left open.
                                GiftActivity.this.runOnUiThread(() -> {
                                    DialogUtils.INSTANCE.showMsgToast(GiftActivity.this, "信息提示", "入帳失敗");
                                });
                                GiftActivity.this.runOnUiThread(() -> {
                                    resetIdleTimer();
                                   
                                });
                            } else if (bus.rxBusType == RxBusBean.TYPE_OPEN_ALL_GRIDS_SUCCESS) {
                                GiftActivity.this.runOnUiThread(() -> {
                                    DialogUtils.INSTANCE.showMsgToast(GiftActivity.this, "信息提示", "所有格子已打開完成");
                                });
                                GiftActivity.this.runOnUiThread(() -> {
                                    resetIdleTimer();
                                    
                                });
                            } else if (bus.rxBusType == RxBusBean.TOKEN_LOCE_EFFICACY) {
                                GiftActivity.this.runOnUiThread(() -> {
                                   // Clears the session, tells the member, and opens the login
                                   // screen.
                                   tokenLoseEfficacy("您的賬號已下線，請重新登錄。");
                                });
                                GiftActivity.this.runOnUiThread(() -> {
                                    resetIdleTimer();

                                });
                            }else if (bus.rxBusType == RxBusBean.CASH_DISPENSING_SUCCESSFUL){
                                // Full dispense: reports status 1 with the note count to the
                                // server, then shows the paid amount, notes × 1000, e.g. 3 notes
                                // show 3000.
                                GiftActivity.this.runOnUiThread(() -> {
                                    DialogUtils.INSTANCE.showMsgToast(GiftActivity.this, "信息提示", bus.logText);
                                    dismissDialog();
                                    cash_dispensing_status(1, bus.logText, bus.banknote_num);
                                    resetIdleTimer();
                                    cashDispensingDialog = new CashDispensingDialog(GiftActivity.this, (bus.banknote_num)*1000, score_time);
                                    cashDispensingDialog.show();
                                });
                            }else if (bus.rxBusType == RxBusBean.PARTIAL_CASH_DISPENSING){
                                // A partial dispense is reported with status -1, like a failure,
                                // but the dialog still shows the notes actually paid, e.g. 2 of 3
                                // notes show 2000.
                                GiftActivity.this.runOnUiThread(() -> {
                                    dismissDialog();
                                    cash_dispensing_status(-1, bus.logText, bus.banknote_num);
                                    resetIdleTimer();
                                    cashDispensingDialog = new CashDispensingDialog(GiftActivity.this, (bus.banknote_num)*1000, score_time);
                                    cashDispensingDialog.show();
                                });
                            }else if (bus.rxBusType == RxBusBean.CASH_DISPENSING_FAILED){
                                GiftActivity.this.runOnUiThread(() -> {
                                    dismissDialog();
                                    resetIdleTimer();
                                    // A failure is reported only when it carries log text; a null
                                    // or empty text sends no report, and only the progress dialog
                                    // closes.
                                    if (!(bus.logText == null) && !"".equals(bus.logText)){
                                        cash_dispensing_status(-1, bus.logText, 0);
                                    }
                                });
                            }else if (bus.rxBusType == RxBusBean.ACTIVATE_THE_CASH_MACHINE){
                                GiftActivity.this.runOnUiThread(() -> {
                                    dismissDialog();
                                    // Only one cash-in dialog is created; repeated activation
                                    // events while it is open do nothing more.
                                    if (currentCopyDialog == null) {
                                        currentCopyDialog = new CopyDialog(GiftActivity.this);
                                        currentCopyDialog.setOnToActionListener(new CopyDialog.OnToActionListener() {
                                            @Override
                                            public void toSumbit() {
                                                // Confirming the dialog shuts the cash-in device by
                                                // posting TYPE_USER_LOGOUT, the same event a logout
                                                // posts, and shows a closing progress dialog that
                                                // DISABLE_THE_CASH_MACHINE later dismisses.
                                                showDialog("進鈔機關閉中，請稍後");
                                                RxBus.getInstance().post(new RxBusBean(RxBusBean.TYPE_USER_LOGOUT));
                                                currentCopyDialog = null;
                                            }
                                        });
                                        // Resets the running amount kept on the CopyDialog class
                                        // before showing, so each cash-in session starts from
                                        // zero.
                                        CopyDialog.resetAmount();
                                        currentCopyDialog.show();
                                    }
                                });
                            }else if (bus.rxBusType == RxBusBean.DISABLE_THE_CASH_MACHINE){
                                GiftActivity.this.runOnUiThread(() -> {
                                    dismissDialog();
                                });
                            }else if (bus.rxBusType == RxBusBean.CSCH_COLLECTION_MACHINE_MALFUNCTIONING){
                                GiftActivity.this.runOnUiThread(() -> {
                                    DialogUtils.INSTANCE.showMsgToast(GiftActivity.this, "信息提示", bus.logText);
                                    dismissDialog();
                                });
                            }else if (bus.rxBusType == RxBusBean.TYPE_OPEN_DOOR){
                                GiftActivity.this.runOnUiThread(() -> {
                                    // The door event sends the same open-all-grids request to
                                    // GridBoardService as the btnOpenAllGrids button.
                                    resetIdleTimer();
                                    Intent serviceIntent = new Intent(GiftActivity.this, GridBoardService.class);
                                    serviceIntent.setAction("com.example.wanding.ACTION_OPEN_ALL_GRIDS");
                                    startService(serviceIntent);
                                });
                            }
                        } catch (Exception e) {
                            Log.e("TAG", "RxBus处理消息异常: " + e.getMessage(), e);
                        }
                    }
                }, new rx.functions.Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        Log.e("TAG", "RxBus订阅异常: " + throwable.getMessage(), throwable);
                    }
                }));
        // Second bus stream for plain Integer events. The isFinishing check stops a repeated 444
        // from finishing the screen twice.
        mEventSubscription.add(RxBus.getInstance()
                .toObservable(Integer.class)
                .subscribeOn(rx.schedulers.Schedulers.io())
                .unsubscribeOn(rx.schedulers.Schedulers.io())
                .subscribe(new rx.functions.Action1<Integer>() {
                    @Override
                    public void call(Integer value) {
                        try {
                            // 收到 444 时关闭当前页面
                            if (value == 444 && !isFinishing()) {
                                runOnUiThread(() -> {
                                    finish();
                                });
                            }
                        } catch (Exception e) {
                            Log.e("TAG", "RxBus Integer处理异常: " + e.getMessage(), e);
                        }
                    }
                }, new rx.functions.Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        Log.e("TAG", "RxBus Integer订阅异常: " + throwable.getMessage(), throwable);
                    }
                }));
        // Asks GridBoardService to open every grid; completion comes back as
        // TYPE_OPEN_ALL_GRIDS_SUCCESS.
        dataBinding.btnOpenAllGrids.setOnClickListener(view -> {
            Intent serviceIntent = new Intent(GiftActivity.this, GridBoardService.class);
            serviceIntent.setAction("com.example.wanding.ACTION_OPEN_ALL_GRIDS");
            startService(serviceIntent);
        });
        // Tapping the balance icon or its row reloads the balance from the server.
        dataBinding.topVv.ivIntegral.setOnClickListener(view -> {
            get_member_info();
        });
        dataBinding.topVv.llIntegral.setOnClickListener(view -> {
            get_member_info();
        });
        startIdleTimer();
        get_member_info();
        check_for_updates();
    }
    /**
     * Compares the server's version number with the installed versionCode. A download dialog opens
     * only when the reply code is 1, the server version is higher and an APK address is given.
     */
    private void check_for_updates(){
        String unique_id = GetAndroidUniqueMark.getUniqueId(InitApp.getAppContext());
        Api.getInstance().version_update(unique_id, 1)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new BaseObserverPrize<ResultPrize<VersionUpdateBean>>() {
                    @Override
                    public void onSuccess(ResultPrize<VersionUpdateBean> resultPrize) {
                        try {
                            // Our own package always exists, so a lookup failure is rethrown
                            // unchecked.
                            int appVersionCode = getPackageManager().getPackageInfo(getPackageName(), 0).versionCode;
                            if (resultPrize.code == 1 && resultPrize.data.getVersion() > appVersionCode && !TextUtils.isEmpty(resultPrize.data.getApkUrl())){
                                String apkUrl = resultPrize.data.getApkUrl();
                                if (!(apkUrl == null) && !"".equals(apkUrl)) {
                                    DownloadDialog.getInstance(context).show((Activity) context, apkUrl);
                                }else {
                                    DialogUtils.INSTANCE.showMsgToast(context, "信息提示", "下載地址為空，請聯繫管理員");
                                }
                            }
                        } catch (PackageManager.NameNotFoundException e) {
                            throw new RuntimeException(e);
                        }
                    }
                    @Override
                    public void onError(int errorCode, String errorMessage) {
                        DialogUtils.INSTANCE.showMsgToast(context, "信息提示", errorMessage);
                    }
                });
    }
    /**
     * Switches the background image and the cash button positions to match currentLayoutMode: mode
     * 1 uses ic_cell_layout2, mode 2 uses ic_cell_layout3, and mode 0 or any other value uses
     * ic_cell.
     */
    private void applyLayoutMode() {
        int bgResId;
        switch (currentLayoutMode) {
            case 1:
                bgResId = R.mipmap.ic_cell_layout2;
                break;
            case 2:
                bgResId = R.mipmap.ic_cell_layout3;
                break;
            case 0:
            default:
                bgResId = R.mipmap.ic_cell;
                break;
        }
        dataBinding.bgLayout.setImageResource(bgResId);
        // Top margin for both cash buttons, e.g. mode 1 uses 65 dp.
        int screenTopDp = LAYOUT_SCRE_MARGIN_TOPS[currentLayoutMode];
        int screenTopPx = dpToPx(screenTopDp);
        // The margin is changed only when the button sits in a RelativeLayout; otherwise the
        // button keeps its place.
        if (dataBinding.tvScreIn.getLayoutParams() instanceof RelativeLayout.LayoutParams) {
            RelativeLayout.LayoutParams rlp = (RelativeLayout.LayoutParams) dataBinding.tvScreIn.getLayoutParams();
            rlp.topMargin = screenTopPx;
            dataBinding.tvScreIn.setLayoutParams(rlp);
        }
        if (dataBinding.tvScreOut.getLayoutParams() instanceof RelativeLayout.LayoutParams) {
            RelativeLayout.LayoutParams rlp2 = (RelativeLayout.LayoutParams) dataBinding.tvScreOut.getLayoutParams();
            rlp2.topMargin = screenTopPx;
            dataBinding.tvScreOut.setLayoutParams(rlp2);
        }
    }

    @Override
    protected void onResume() {
        // Runs on the first display and on each return, e.g. from GiftInfoActivity, so redeemed
        // cabinets and the balance are reloaded.
        super.onResume();
        getCabintList();
        // 根据登录状态显示/隐藏信息
        if (InitApp.getBoolean("logging_status", false)) {
            dataBinding.topVv.llIntegral.setVisibility(View.VISIBLE);
            dataBinding.topVv.llId.setVisibility(View.VISIBLE);
            dataBinding.topVv.ivIntegral.setVisibility(View.VISIBLE);
            dataBinding.topVv.ivId.setVisibility(View.VISIBLE);
            dataBinding.topVv.tvLogOut.setVisibility(View.GONE);
            dataBinding.topVv.tvIntegral.setText(""+InitApp.getString("score","0"));
            dataBinding.topVv.tvId.setText(""+InitApp.getString("phone","賬號:"));
            dataBinding.topVv.backButton.setVisibility(View.VISIBLE);
        } else {
            // 未登录：隐藏用户信息，显示登录入口
            dataBinding.topVv.llIntegral.setVisibility(View.GONE);
            dataBinding.topVv.llId.setVisibility(View.GONE);
            dataBinding.topVv.ivIntegral.setVisibility(View.GONE);
            dataBinding.topVv.ivId.setVisibility(View.GONE);
            dataBinding.topVv.backButton.setVisibility(View.GONE);
            dataBinding.topVv.tvLogOut.setVisibility(View.VISIBLE);
        }
        // Restarts the countdown that onPause cancelled.
        startIdleTimer();
        get_member_info();
    }

    @Override
    protected void onPause() {
        // The countdown is stopped while the screen is hidden, so no logout fires in the
        // background; onResume starts a fresh 60 seconds.
        super.onPause();
        // Activity 暂停时取消计时器
        // 重新显示时会在 onResume 中重新启动计时器
        if (idleTimer != null) {
            idleTimer.cancel();
        }
    }

    @Override
    protected void showError(Object o) {

    }

    @Override
    protected void initData() {

    }
    /**
     * Loads the cabinet list and re-renders the grid. The subscription is added to cabinetRequests
     * so onDestroy can drop a reply still in flight.
     */
    private void getCabintList() {
        // Sends the stored token only when signed in; otherwise an empty string is sent.
        String accessToken =  InitApp.getBoolean("logging_status", false)? InitApp.getString("access_token",""):"";
        String unique_id = GetAndroidUniqueMark.getUniqueId(InitApp.getAppContext());
        Api.getInstance().gift_cabinet_list(accessToken, unique_id, 1)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new BaseObserverPrize<ResultPrize<CabinetListDataBean>>() {
                    @Override
                    public void onSubscribe(Disposable d) {
                        cabinetRequests.add(d);
                    }

                    @Override
                    public void onSuccess(ResultPrize<CabinetListDataBean> resultPrize) {
                        // No data, no list or an empty list all clear the grid and show the empty
                        // view.
                        if ((resultPrize.data == null) || resultPrize.data.getList() == null || resultPrize.data.getList().size() <=0 ) {
                            cabinetBeans.clear();
                            dataBinding.giftContainer.removeAllViews();
                            dataBinding.emptyView.setVisibility(View.VISIBLE);
                        } else {
                            // The reply's list is copied into a new list before
                            // CabinetBean.listSorting orders it.
                            cabinetBeans = new ArrayList<>(resultPrize.data.getList());
                            cabinetBeans = CabinetBean.listSorting(cabinetBeans);
                            // Category name to mode: "16A" gives 0, "25" gives 1, "16B" gives 2,
                            // and any other name gives 0. Without a category the previous mode and
                            // background stay.
                            if (resultPrize.data.getMachine_cate() != null && resultPrize.data.getMachine_cate().getName() != null) {
                                String cateName = resultPrize.data.getMachine_cate().getName();
                                switch (cateName) {
                                    case "25":
                                        currentLayoutMode = 1;
                                        break;
                                    case "16A":
                                        currentLayoutMode = 0;
                                        break;
                                    case "16B":
                                        currentLayoutMode = 2;
                                        break;
                                    default:
                                        currentLayoutMode = 0;
                                        break;
                                }
                                applyLayoutMode();
                            }
                            // Extra cabinets are dropped: 20 cabinets in mode 0 keep the first 16
                            // after sorting.
                            int maxItems = LAYOUT_MAX_ITEMS[currentLayoutMode];
                            if (cabinetBeans.size() > maxItems) {
                                cabinetBeans = new ArrayList<>(cabinetBeans.subList(0, maxItems));
                            }
                            renderGiftItems();
                            dataBinding.emptyView.setVisibility(View.GONE);
                        }
                    }
                    @Override
                    public void onError(int errorCode, String errorMessage) {
                        DialogUtils.INSTANCE.showMsgToast(GiftActivity.this, "信息提示", errorMessage);
                    }
                });
    }
    /**
     * Picks the item layout by how many items the row holds: up to 2 uses list_gift_row1, 3 uses
     * list_gift_row23, 4 uses list_gift_row45, and more uses list_gift_row7, so mode 1's 7-item
     * rows get the narrow layout.
     */
    private int getLayoutForRow(int rowIdx) {
        int itemsInRow = LAYOUT_CONFIGS[currentLayoutMode][rowIdx];
        if (itemsInRow <= 2) {
            return R.layout.list_gift_row1;
        } else if (itemsInRow <= 3) {
            return R.layout.list_gift_row23;
        } else if (itemsInRow <= 4) {
            return R.layout.list_gift_row45;
        } else {
            return R.layout.list_gift_row7;
        }
    }
    /**
     * Rebuilds the grid from scratch, one horizontal LinearLayout per row. index runs across all
     * slots in row order and maps slot n to cabinetBeans[n]. With 10 cabinets in mode 0, rows of
     * 2, 3 and 3 take 8, the fourth row holds 2 cabinets and 2 empty slots, and the fifth row is
     * all empty.
     */
    private void renderGiftItems() {
        dataBinding.giftContainer.removeAllViews();
        LayoutInflater inflater = LayoutInflater.from(this);
        int[] rows = LAYOUT_CONFIGS[currentLayoutMode];
        int[] rowWidths = LAYOUT_ROW_WIDTHS[currentLayoutMode];
        int[] rowHeights = LAYOUT_ROW_HEIGHTS[currentLayoutMode];
        int[] rowMarginTops = LAYOUT_ROW_MARGIN_TOPS[currentLayoutMode];
        int[] rowMarginBottoms = LAYOUT_ROW_MARGIN_BOTTOMS[currentLayoutMode];
        int[] rowGaps = LAYOUT_ROW_GAPS[currentLayoutMode];
        int[] rowPaddingLefts = LAYOUT_ROW_PADDING_LEFTS[currentLayoutMode];
        int index = 0;
        for (int rowIdx = 0; rowIdx < rows.length; rowIdx++) {
            int itemsInRow = rows[rowIdx];
            int layoutId = getLayoutForRow(rowIdx);
            LinearLayout rowLayout = new LinearLayout(this);
            rowLayout.setOrientation(LinearLayout.HORIZONTAL);

            for (int i = 0; i < itemsInRow; i++) {
                // The row's dp values are turned into pixels for each item; all items in a row get
                // the same size.
                int widthPx = dpToPx(rowWidths[rowIdx]);
                int heightPx = dpToPx(rowHeights[rowIdx]);
                int gapPx = dpToPx(rowGaps[rowIdx]);
                int paddingLeftPx = dpToPx(rowPaddingLefts[rowIdx]);

                if (index < cabinetBeans.size()) {
                    CabinetBean bean = cabinetBeans.get(index);
                    View itemView = inflater.inflate(layoutId, rowLayout, false);
                    LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(widthPx, heightPx);
                    // Half the gap on each side, using integer division: a 12 dp gap at density 1
                    // gives 6 px each side, 12 px between neighbours.
                    int marginPerSide = gapPx / 2;
                    // Only the first item gets the row's extra left padding, e.g. 1 dp in the
                    // second and third rows of mode 0.
                    int firstItemPadding = (i == 0) ? paddingLeftPx : 0;
                    layoutParams.leftMargin = marginPerSide + firstItemPadding;
                    layoutParams.rightMargin = marginPerSide;
                    layoutParams.topMargin = dpToPx(rowMarginTops[rowIdx]);
                    layoutParams.bottomMargin = dpToPx(rowMarginBottoms[rowIdx]);
                    itemView.setLayoutParams(layoutParams);
                    TextView itemNo = itemView.findViewById(R.id.item_no);
                    itemNo.setText(bean.getCode());
                    View yishouIv = itemView.findViewById(R.id.yishou_iv);
                    // The sold marker is hidden on every item; status is handled by the click
                    // checks instead.
                    yishouIv.setVisibility(View.GONE);
                    CircleImageView itemIv = itemView.findViewById(R.id.item_iv);
                    // Every item starts as an empty cabinet with blank texts, and a gift then
                    // overwrites them; a cabinet without a gift keeps this look.
                    itemIv.setImageResource(R.mipmap.null_cabinet_img);
                    TextView giftNameTv = itemView.findViewById(R.id.gift_name_tv);
                    giftNameTv.setText("");
                    TextView jiazhijifenTv = itemView.findViewById(R.id.jiazhijifen_tv);
                    jiazhijifenTv.setText("");
                    if (bean.getGift() != null) {
                        // The gift banner is loaded with index_item as both placeholder and error
                        // image.
                        Glide.with(this)
                                .load(bean.getGift().getBanner())
                                .placeholder(R.mipmap.index_item)
                                .error(R.mipmap.index_item)
                                .into(itemIv);
                        giftNameTv.setText(bean.getGift().getName());
                        jiazhijifenTv.setText("" + bean.getGift().getPrice());
                    }
                    // Tap rules, checked in order: no gift shows a "nothing to exchange" dialog,
                    // status 1 or 3 shows an "already exchanged" dialog, and anything else opens
                    // GiftInfoActivity with the cabinet.
                    itemView.setOnClickListener(v -> {
                        if (bean.getGift() == null) {
                            chongZhiDialog = new ChongZhiNewDialog(GiftActivity.this, "提示", "沒有可兌換商品");
                            chongZhiDialog.show();
                            DialogUtil.hideNavigationBar(chongZhiDialog.getWindow());
                            DialogUtil.clearFocusNotAle(chongZhiDialog.getWindow());
                            return;
                        }
                        // Status values 1 and 3 both block opening the detail screen.
                        if (bean.getStatus() == 1 || bean.getStatus() == 3) {
                            chongZhiDialog = new ChongZhiNewDialog(GiftActivity.this, "提示", "商品已被兌換");
                            chongZhiDialog.show();
                            DialogUtil.hideNavigationBar(chongZhiDialog.getWindow());
                            DialogUtil.clearFocusNotAle(chongZhiDialog.getWindow());
                            return;
                        }
                        Intent intent = new Intent(GiftActivity.this, GiftInfoActivity.class);
                        intent.putExtra("bean", bean);
                        startActivity(intent);
                    });
                    rowLayout.addView(itemView);
                } else {
                    View itemView = inflater.inflate(layoutId, rowLayout, false);
                    LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(widthPx, heightPx);
                    int marginPerSide = gapPx / 2;
                    int firstItemPadding = (i == 0) ? paddingLeftPx : 0;
                    layoutParams.leftMargin = marginPerSide + firstItemPadding;
                    layoutParams.rightMargin = marginPerSide;
                    layoutParams.topMargin = dpToPx(rowMarginTops[rowIdx]);
                    layoutParams.bottomMargin = dpToPx(rowMarginBottoms[rowIdx]);
                    itemView.setLayoutParams(layoutParams);
                    View yishouIv = itemView.findViewById(R.id.yishou_iv);
                    yishouIv.setVisibility(View.GONE);
                    CircleImageView itemIv = itemView.findViewById(R.id.item_iv);
                    itemIv.setImageResource(R.mipmap.null_cabinet_img);
                    TextView giftNameTv = itemView.findViewById(R.id.gift_name_tv);
                    giftNameTv.setText("");
                    TextView jiazhijifenTv = itemView.findViewById(R.id.jiazhijifen_tv);
                    jiazhijifenTv.setText("");
                    rowLayout.addView(itemView);
                }
                index++;
            }
            dataBinding.giftContainer.addView(rowLayout);
        }

    }
    /**
     * Converts dp to pixels, rounding to the nearest pixel: 125 dp at density 1.5 is 187.5 + 0.5 =
     * 188 px.
     */
    private int dpToPx(int dp) {
        return (int) (dp * getResources().getDisplayMetrics().density + 0.5f);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        // Only the first finger-down of a gesture restarts the idle countdown; moves and lifts do
        // not.
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            resetIdleTimer();
        }
        return super.dispatchTouchEvent(event);
    }

    @Override
    protected void onDestroy() {

        // Stops the timer and drops pending cabinet replies and bus subscriptions before the views
        // go away, so no callback updates a destroyed screen.
        if (idleTimer != null) {
            idleTimer.cancel();
            idleTimer = null;
        }
        cabinetRequests.dispose();
        if (mEventSubscription != null && !mEventSubscription.isUnsubscribed()) {
            mEventSubscription.unsubscribe();
        }
        // The login state is cleared whenever this screen is destroyed, so the next start shows
        // the signed-out header.
        InitApp.deleteKey("logging_status");
        InitApp.deleteKey("access_token");
        InitApp.deleteKey("score");
        InitApp.deleteKey("phone");
        // 销毁MessagePusher单例
        MessagePusher.Companion.getInstance(this).destroy();
        super.onDestroy();
    }
    /**
     * Does nothing when signed out. Otherwise it loads balance and phone from the server, and the
     * balance becomes score for the cash-out checks. A failed request leaves the current score
     * unchanged.
     */
    private void get_member_info(){
        if (!(InitApp.getBoolean("logging_status",false))) {
            return;
        }
        String unique_id = GetAndroidUniqueMark.getUniqueId(InitApp.getAppContext());
        Api.getInstance().get_user_info(unique_id, 1)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new BaseObserverPrize<ResultPrize<MemberInfoBean>>() {
                    @Override
                    public void onSuccess(ResultPrize<MemberInfoBean> resultPrize) {
                        MemberInfoBean bean = resultPrize.data;
                        if (bean == null) return;
                        score = bean.getScore();
                        dataBinding.topVv.tvIntegral.setText(""+score);
                        dataBinding.topVv.tvId.setText(""+bean.getPhone());
                    }
                    @Override
                    public void onError(int errorCode, String errorMessage) {

                    }
                });
    }

    /**
     * Sends a dispensing result to the server against the order_no saved from score_down, with
     * status 1 for full and -1 for partial or failed, plus the log text and note count. The reply
     * is not used.
     */
    private void cash_dispensing_status(int cash_dispensing_status, String logText, int banknoteNum){
        String unique_id = GetAndroidUniqueMark.getUniqueId(InitApp.getAppContext());
        Api.getInstance().score_down_result(unique_id, cash_dispensing_status, order_no, logText, banknoteNum)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new BaseObserverPrize<ResultPrize>() {

                    @Override
                    public void onError(int errorCode, String errorMessage) {
                    }

                    @Override
                    public void onSuccess(ResultPrize resultPrize) {

                    }
                });
    }
    /**
     * Signs the member out after the server reports the account offline: clears stored login keys,
     * tells the rest of the app, resets the header to its signed-out look, shows the message and
     * opens the login screen. The intent is built on the application context and carries
     * FLAG_ACTIVITY_NEW_TASK.
     */
    private void tokenLoseEfficacy(String tokenLoseEfficacy){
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
        DialogUtils.INSTANCE.showMsgToast(GiftActivity.this, "信息提示", tokenLoseEfficacy);
        Intent intent = new Intent(InitApp.getAppContext(), LoginActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);
        MessagePusher.Companion.getInstance(GiftActivity.this).unsubscribeUserChannel();
    }
}
