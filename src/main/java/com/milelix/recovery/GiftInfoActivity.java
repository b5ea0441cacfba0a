/*
 * Shows the gift in one cabinet cell and sells it for a QR-code payment. initView reads the cell
 * from the intent and draws it at once; initData then fetches fresher details and redraws when the
 * server returns a gift. Confirming the dialog calls createOrder, which stores orderNo, puts the
 * payment QR code where the exchange button was and schedules pollOrder. pollOrder queries the
 * order every two seconds on the main-thread handler until its status is 1, then finishes;
 * onDestroy drops any queued poll.
 */
package com.milelix.recovery;

import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.lifecycle.ViewModelProviders;

import com.bumptech.glide.Glide;
import com.milelix.recovery.api.Api;
import com.milelix.recovery.api.BaseObserverPrize;
import com.milelix.recovery.api.ResultPrize;
import com.milelix.recovery.base.BaseActivity;
import com.milelix.recovery.bean.CabinetBean;
import com.milelix.recovery.bean.CabinetOrderBean;
import com.milelix.recovery.bean.CreateCabinetOrderBean;
import com.milelix.recovery.bean.GiftBean;
import com.milelix.recovery.databinding.ActivityGiftInfoBinding;
import com.milelix.recovery.dialog.ConfirmExchangeDialog;
import com.milelix.recovery.utils.DensityUtil;
import com.milelix.recovery.utils.DialogUtils;
import com.milelix.recovery.utils.GetAndroidUniqueMark;
import com.milelix.recovery.utils.QRCodeUtil;
import com.milelix.recovery.viewModel.MainViewModel;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

/**
 * Gift detail of one cabinet cell (extra "bean"). Exchanging creates an order, shows its payment
 * QR code and polls the order until the member has paid on the phone, then closes; GiftActivity
 * reloads the grid when it comes back.
 */
public class GiftInfoActivity extends BaseActivity<MainViewModel, ActivityGiftInfoBinding> {
    /**
     * The wait before the first status query after the order is created, and between each later
     * query.
     */
    private static final long ORDER_POLL_MS = 2000;
    /**
     * Tied to the main looper, so each pollOrder starts on the UI thread; onDestroy empties its
     * queue.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    /**
     * The cell on show. initData replaces it with the server's copy when that copy carries a gift.
     */
    private CabinetBean bean;
    /**
     * Set by createOrder and sent with every pollOrder query; null until an order exists.
     */
    private String orderNo;

    @Override
    protected int initLayout() {
        return R.layout.activity_gift_info;
    }

    @Override
    protected MainViewModel initViewModel() {
        return ViewModelProviders.of(this).get(MainViewModel.class);
    }

    @Override
    protected void initView() {
        // The extra must be present, because bean.getGift() below and bean.getId() in initData are
        // used without a null check.
        bean = getIntent().getParcelableExtra("bean");
        dataBinding.topVv.titleTv.setText("商品詳情");
        dataBinding.topVv.tvLogOut.setVisibility(View.GONE);
        dataBinding.topVv.backButton.setOnClickListener(view -> finish());
        // Draws the intent's data straight away, so the screen is filled while initData's request
        // is in flight.
        showGift(bean.getGift());
        // Only toSumbit creates an order; cancelling leaves the screen unchanged.
        dataBinding.tvExchange.setOnClickListener(view -> {
            ConfirmExchangeDialog dialog = new ConfirmExchangeDialog(this, "是否兌換 " + bean.getGift().getName(), "取消", "確定");
            dialog.setOnToActionListener(new ConfirmExchangeDialog.OnToActionListener() {
                @Override
                public void toSumbit() {
                    createOrder();
                }

                @Override
                public void toCancel() {
                }
            });
            dialog.show();
        });
    }

    @Override
    protected void initData() {
        // The request runs on the io scheduler and reports on the main thread, so showGift touches
        // views only on the UI thread.
        Api.getInstance().get_gift_info1(InitApp.getString("access_token", ""), GetAndroidUniqueMark.getUniqueId(InitApp.getAppContext()), bean.getId())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new BaseObserverPrize<ResultPrize<CabinetBean>>() {
                    @Override
                    public void onSuccess(ResultPrize<CabinetBean> resultPrize) {
                        // A reply without a gift keeps the intent's data rather than blanking the
                        // screen.
                        if (resultPrize.data != null && resultPrize.data.getGift() != null) {
                            bean = resultPrize.data;
                            showGift(bean.getGift());
                        }
                    }

                    @Override
                    public void onError(int code, String msg) {
                        DialogUtils.INSTANCE.showMsgToast(GiftInfoActivity.this, "信息提示", msg);
                    }
                });
    }

    /**
     * Rebuilds the whole image strip, banner first and then each image URL in list order.
     * removeAllViews comes first so a second call from initData does not append a second set. The
     * code line reads the field bean, so bean must be set before any call.
     */
    private void showGift(GiftBean gift) {
        dataBinding.tvCode.setText("編號：" + bean.getCode());
        dataBinding.tvName.setText(gift.getName());
        dataBinding.tvPrice.setText("價值積分：" + gift.getPrice());
        dataBinding.tvIntroduce.setText(gift.getIntroduce());
        dataBinding.llImages.removeAllViews();
        // Each image is a 120 dp square, converted to pixels for this screen's density.
        int size = DensityUtil.dip2px(this, 120);
        addImage(gift.getBanner(), size);
        if (gift.getImage() != null) {
            for (String url : gift.getImage()) {
                addImage(url, size);
            }
        }
    }

    private void addImage(String url, int size) {
        ImageView image = new ImageView(this);
        dataBinding.llImages.addView(image, new LinearLayout.LayoutParams(size, size));
        // The same placeholder shows while loading and after a failed load, so a bad URL leaves a
        // fixed-size tile rather than a gap.
        Glide.with(this).load(url).placeholder(R.mipmap.index_item).error(R.mipmap.index_item).into(image);
    }

    private void createOrder() {
        Api.getInstance().create_cabinet_order(GetAndroidUniqueMark.getUniqueId(InitApp.getAppContext()), bean.getId())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new BaseObserverPrize<ResultPrize<CreateCabinetOrderBean>>() {
                    @Override
                    public void onSuccess(ResultPrize<CreateCabinetOrderBean> resultPrize) {
                        // Stored before the first poll is posted, because pollOrder sends it with
                        // each query.
                        orderNo = resultPrize.data.getOrder_no();
                        int sizePx = DensityUtil.dip2px(GiftInfoActivity.this, 160);
                        Bitmap qr = QRCodeUtil.generateQRCode(resultPrize.data.getPay_qr(), sizePx, sizePx);
                        dataBinding.ivPayQr.setImageBitmap(qr);
                        dataBinding.ivPayQr.setVisibility(View.VISIBLE);
                        // With the button hidden, a second order cannot be started while this one
                        // waits for payment.
                        dataBinding.tvExchange.setVisibility(View.GONE);
                        DialogUtils.INSTANCE.showMsgToast(GiftInfoActivity.this, "信息提示", "請用手機掃碼支付");
                        // Polling starts only once the order exists, and the first status query
                        // goes out two seconds later.
                        handler.postDelayed(GiftInfoActivity.this::pollOrder, ORDER_POLL_MS);
                    }

                    @Override
                    public void onError(int code, String msg) {
                        DialogUtils.INSTANCE.showMsgToast(GiftInfoActivity.this, "信息提示", msg);
                    }
                });
    }

    private void pollOrder() {
        Api.getInstance().cabinetOrder(GetAndroidUniqueMark.getUniqueId(InitApp.getAppContext()), orderNo)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new BaseObserverPrize<ResultPrize<CabinetOrderBean>>() {
                    @Override
                    public void onSuccess(ResultPrize<CabinetOrderBean> resultPrize) {
                        // Status 1 is the only value that ends polling. Any other status posts
                        // another query two seconds later.
                        if (resultPrize.data.getStatus() == 1) {
                            DialogUtils.INSTANCE.showMsgToast(GiftInfoActivity.this, "信息提示", "支付成功，請取走商品");
                            finish();
                        } else if (!isFinishing()) {
                            handler.postDelayed(GiftInfoActivity.this::pollOrder, ORDER_POLL_MS);
                        }
                    }

                    @Override
                    public void onError(int code, String msg) {
                        // An error shows the message and posts no further query, so polling ends
                        // at the first failed query.
                        DialogUtils.INSTANCE.showMsgToast(GiftInfoActivity.this, "信息提示", msg);
                    }
                });
    }

    @Override
    protected void showError(Object errorMsg) {
    }

    @Override
    protected void onDestroy() {
        // Removes every queued pollOrder, so no new status query starts after the screen is
        // destroyed.
        handler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }
}
