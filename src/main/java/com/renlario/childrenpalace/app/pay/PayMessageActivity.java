/*
 * Shows the payment screen for one order and lets the user pay by account balance, WeChat, Alipay
 * or UnionPay. initData reads the order details from Intent extras and fills the views. It also
 * starts a balance lookup unless the order type is "2", in which case the balance row is hidden.
 * Each payment row click sends a BusinessApi request whose callback shows and cancels the shared
 * wait dialog. WeChat results arrive through a registered broadcast that triggers a server-side
 * order query, while UnionPay results arrive through onActivityResult. Confirmed success paths set
 * result -1 and finish.
 */
package com.renlario.childrenpalace.app.pay;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.unionpay.UPPayAssistEx;
import com.renlario.childrenpalace.R;
import com.renlario.childrenpalace.app.api.BusinessApi;
import com.renlario.childrenpalace.app.api.ErrorCode;
import com.renlario.childrenpalace.app.api.PanLvApi;
import com.renlario.childrenpalace.app.common.Logger;
import com.renlario.childrenpalace.app.common.NetworkUtils;
import com.renlario.childrenpalace.app.common.PeibanApplication;
import com.renlario.childrenpalace.app.ui.BaseActivity;
import com.renlario.childrenpalace.app.vo.CardBagVo;
import com.renlario.childrenpalace.app.vo.UserInfoVo;
import com.renlario.childrenpalace.app.vo.WeiXinPayVo;

import net.tsz.afinal.annotation.view.ViewInject;

/**
 * 支付activity
 */
public class PayMessageActivity extends BaseActivity {
    /**
     * Order text and amount taken from the Intent extras. price is a decimal string that is shown
     * after a yuan sign and parsed as a float for the balance check.
     */
    private String subject;
    private String body;
    private String price;
    /**
     * Order id sent with every payment request. After a WeChat unified order it may be replaced by
     * the out_trade_no the server returns, and the later WeChat query then uses the new value.
     */
    private String orderConId;
    @ViewInject(id = R.id.product_orderConId)
    private TextView orderConIdTextView;
    @ViewInject(id = R.id.product_price)
    private TextView priceTextView;
    @ViewInject(id = R.id.phone)
    private TextView phone;

    /**
     * The default "1" is overwritten in initData by the extra, which may be absent. Only the value
     * "2" changes behaviour on this screen (top-up mode). The value is also forwarded to the
     * WeChat unified order request.
     */
    private String orderType = "1";

    /**
     * 用户信息vo
     */
    private UserInfoVo userInfoVo;
    /**
     * application
     */
    private PeibanApplication application;

    /**
     * 行为接口 支付宝服务端回调接口
     */
    private String alipayrenmsgurl;

    // 余额支付
    @ViewInject(id = R.id.xxxpaylayout)
    private RelativeLayout xxxpaylayout;
    @ViewInject(id = R.id.xxxpay)
    private TextView xxxpay;
    // 微信支付
    @ViewInject(id = R.id.weixinpaylayout)
    private RelativeLayout weixinpaylayout;
    // 支付宝支付
    @ViewInject(id = R.id.alipaylayout)
    private RelativeLayout alipaylayout;
    // 银联支付
    @ViewInject(id = R.id.unionpaylayout)
    private RelativeLayout unionpaylayout;

    /**
     * Balance data filled in asynchronously by GetCardBag. It stays null until that lookup
     * succeeds with non-empty data, and it is always null in top-up mode. While it is null, XXXPay
     * skips its local balance check.
     */
    private CardBagVo cardbagVo;

    /**
     * Set only when the WeChat unified order returns an order number different from orderConId,
     * and cleared to null otherwise. The broadcast receiver reads it to decide whether to close
     * the screen after a failed or cancelled WeChat payment.
     */
    private String newOrderCode;

    /**
     * setContentView runs before baseInit so the layout exists first. initData then reads the
     * Intent and fills the views, and addLisener wires the four payment rows.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.pay_main);
        super.baseInit();
        initData();
        addLisener();
    }

    @Override
    protected void initTitle() {
        super.initTitle();
        setTitleBack();
        // This is the default caption. initData replaces it with the top-up caption when orderType
        // is "2".
        SetTitleName("支付信息");
    }

    /**
     * 初始化数据
     */
    private void initData() {
        application = (PeibanApplication) getApplication();
        userInfoVo = application.getUserInfoVo();
        Intent intent = getIntent();
        subject = intent.getStringExtra("subject");
        body = intent.getStringExtra("body");
        price = intent.getStringExtra("price");
        orderConId = intent.getStringExtra("orderConId");
        alipayrenmsgurl = intent.getStringExtra("alipayrenmsgurl");

        orderType = intent.getStringExtra("orderType");

        // In top-up mode the balance row is hidden and GetCardBag is never called, so cardbagVo
        // stays null for the life of the screen.
        if (!TextUtils.isEmpty(orderType) && orderType.equals("2")) {
            SetTitleName("账户充值");
            // 禁止用户使用余额支付
            xxxpaylayout.setVisibility(View.GONE);
        } else {
            GetCardBag();
        }

        priceTextView.setText("￥" + price);
        orderConIdTextView.setText(orderConId);

        //注册广播
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.renlario.childrenpalace.action.ACTION_MESSAGE_WEIXINPAY");
        registerReceiver(weixinPayReceiver, filter);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with the registration in initData. The wait dialog is also cancelled so it does
        // not stay up once the activity is destroyed.
        unregisterReceiver(weixinPayReceiver);

        if (getWaitDialog().isShowing())
            getWaitDialog().cancel();

    }

    /**
     * 监听器
     */
    private void addLisener() {
        // 余额支付
        xxxpaylayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Logger.v("xdyLog.Show", "选择了余额支付");
                XXXPay();
            }
        });

        // 微信支付
        weixinpaylayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Logger.v("xdyLog.Show", "选择了微信支付");
                WeiXinPay();
            }
        });

        // 支付宝支付
        alipaylayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Logger.v("xdyLog.Show", "选择了支付宝支付");
                // The Alipay row shows the wait dialog itself and hands the order data and the
                // server callback URL to AliPay.alipay. Unlike the other rows, it makes no network
                // check and no server request here.
                getWaitDialog().setMessage("处理中,请稍候...");
                getWaitDialog().show();
                AliPay.alipay(PayMessageActivity.this, subject, body, price,
                        orderConId, alipayrenmsgurl);

            }
        });
        // 银联支付
        unionpaylayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Logger.v("xdyLog.Show", "选择了银联支付");
                unionpayOrder();
            }
        });

    }

    // 余额支付
    public void XXXPay() {
        // Local pre-check before any request is sent. For example, remaining "12.50" against price
        // "20.00" gives 12.5 < 20.0, so the shortage toast is shown and the method returns. When
        // cardbagVo is null the check is skipped and the server alone decides.
        if (cardbagVo != null) {
            String remain = cardbagVo.getRemainSum();
            float fremain = Float.parseFloat(remain);
            float fprice = Float.parseFloat(price);

            if (fremain < fprice) {
                showToast("余额不足");
                return;
            }
        }

        if (!NetworkUtils.isConnected(PayMessageActivity.this)) {
            showToast(getResources().getString(R.string.toast_network));
        } else {
            BusinessApi busA = new BusinessApi();
            busA.accountBalancePayAction(this, userInfoVo.getUserId(), price,
                    orderConId, new PanLvApi.ClientAjaxCallback() {
                        @Override
                        public void onStart() {
                            super.onStart();
                            getWaitDialog().setMessage("处理中,请稍候...");
                            getWaitDialog().setCanceledOnTouchOutside(false);
                            getWaitDialog().show();
                        }

                        @Override
                        public void onSuccess(String t) {
                            super.onSuccess(t);
                            getWaitDialog().cancel();
                            // An error response leaves the screen open. Any user message is left
                            // to ErrorCode.isError, which is given this activity as context.
                            if (ErrorCode.isError(PayMessageActivity.this, t)) {

                            } else {
                                showToast("支付成功!");
                                // -1 is Activity.RESULT_OK, the result every success path in this
                                // screen returns to the caller.
                                setResult(-1);
                                finish();
                            }
                        }

                        @Override
                        public void onFailure(Throwable t, String strMsg) {
                            super.onFailure(t, strMsg);
                            getWaitDialog().cancel();
                            showToast("网络堵车，请稍后再试!");
                        }
                    });
        }
    }

    // 微信支付下单
    public void WeiXinPay() {
        if (!NetworkUtils.isConnected(PayMessageActivity.this)) {
            showToast(getResources().getString(R.string.toast_network));
        } else {
            BusinessApi busA = new BusinessApi();
            // The device's local IP address is sent with the unified order request, together with
            // the order id and orderType.
            String ipString = NetworkUtils.getLocalIpAddress();
            busA.unifiedOrderAction(this, userInfoVo.getUserId(), ipString,
                    orderConId, orderType, new PanLvApi.ClientAjaxCallback() {
                        @Override
                        public void onStart() {
                            super.onStart();
                            getWaitDialog().setMessage("处理中,请稍候...");
                            Logger.v("xdyLog.Send", "获取微信统一下单结果...");
                            getWaitDialog().setCanceledOnTouchOutside(false);
                            getWaitDialog().show();
                        }

                        @Override
                        public void onSuccess(String t) {
                            super.onSuccess(t);
                            // The response is processed only while the wait dialog is still
                            // showing. If the dialog was cancelled in the meantime, the response
                            // is dropped.
                            if (getWaitDialog().isShowing()) {
                                if (ErrorCode.isError(PayMessageActivity.this,
                                        t)) {
                                    getWaitDialog().cancel();
                                } else {
                                    String revString = ErrorCode.getData(
                                            getBaseContext(), t);

                                    // Empty data only closes the dialog, with no toast. Inside the
                                    // else branch the repeated emptiness test always passes, so
                                    // only "[]" and "0" reach the busy-network toast.
                                    if (TextUtils.isEmpty(revString)) {
                                        getWaitDialog().cancel();
                                    } else {
                                        if (!TextUtils.isEmpty(revString)
                                                && !revString.equals("[]")
                                                && !revString.equals("0")) {
                                            try {
                                                WeiXinPayVo weixinvo = new WeiXinPayVo();
                                                // The data must parse into a WeiXinPayVo. Any
                                                // exception while parsing or launching the WeChat
                                                // payment ends with the dialog cancelled and the
                                                // busy-network toast.
                                                weixinvo = JSON.parseObject(
                                                        revString,
                                                        WeiXinPayVo.class);
                                                // 微信订单号
                                                newOrderCode = weixinvo
                                                        .getOut_trade_no();

                                                // If the server issues a different out_trade_no (for
                                                // example old "A100", new "A100-2"), orderConId is
                                                // switched to it so WeiXinOrderQuery asks about that
                                                // number, and WeixinPay gets true. Otherwise
                                                // newOrderCode is cleared and false is passed. In
                                                // both cases the wait dialog is left showing for the
                                                // receiver or the query to close.
                                                if (!TextUtils
                                                        .isEmpty(newOrderCode)
                                                        && !newOrderCode
                                                        .equals(orderConId)) {
                                                    Logger.v("xdyLog.Show",
                                                            "订单号修改old:"
                                                                    + orderConId
                                                                    + " new:"
                                                                    + newOrderCode);
                                                    orderConId = newOrderCode;

                                                    WeixinPay.weixinpay(
                                                            PayMessageActivity.this,
                                                            weixinvo, true);
                                                } else {
                                                    newOrderCode = null;

                                                    WeixinPay.weixinpay(
                                                            PayMessageActivity.this,
                                                            weixinvo, false);
                                                }
                                            } catch (Exception e) {
                                                e.printStackTrace();
                                                getWaitDialog().cancel();
                                                showToast("网络堵车，请稍后再试!");
                                            }
                                        } else {
                                            getWaitDialog().cancel();
                                            showToast("网络堵车，请稍后再试!");
                                        }
                                    }
                                }
                            }
                        }

                        @Override
                        public void onFailure(Throwable t, String strMsg) {
                            super.onFailure(t, strMsg);
                            getWaitDialog().cancel();
                            showToast("网络堵车，请稍后再试!");
                            Logger.v("xdyLog.Rev", "获取微信统一下单结果失败");
                        }
                    });
        }
    }

    // 微信支付 交易结果查询
    public void WeiXinOrderQuery() {
        if (!NetworkUtils.isConnected(PayMessageActivity.this)) {
            showToast("网络异常，请到订单查询结果!");
            setResult(-1);
            finish();
        } else {
            BusinessApi busA = new BusinessApi();
            busA.weixinOrderQueryAction(this, userInfoVo.getUserId(),
                    orderConId, new PanLvApi.ClientAjaxCallback() {
                        @Override
                        public void onStart() {
                            super.onStart();
                            getWaitDialog().setMessage("处理中,请稍候...");
                            getWaitDialog().show();
                        }

                        @Override
                        public void onSuccess(String t) {
                            super.onSuccess(t);
                            // As in WeiXinPay, a response is handled only while the dialog is
                            // showing, and the dialog is cancelled before the data is examined.
                            if (getWaitDialog().isShowing()) {
                                getWaitDialog().cancel();

                                if (ErrorCode.isError(null, t)) {
                                    showToast("网络异常，请到订单查询结果!");
                                    setResult(-1);
                                    finish();
                                } else {
                                    String revString = ErrorCode
                                            .getData(null, t);
									/*
									 * 1 成功 0 不成功 没传值 表示异常
									 */
                                    if (TextUtils.isEmpty(revString)
                                            || revString.equals("[]")) {
                                        showToast("网络异常，请到订单查询结果!");
                                        setResult(-1);
                                        finish();
                                    } else {
                                        // The server encodes the result as "1" for paid and "0"
                                        // for not paid. Any other non-empty value is handled like
                                        // an exception.
                                        if (revString.equals("1")) {
                                            showToast("支付成功!");
                                            setResult(-1);
                                            finish();
                                        } else if (revString.equals("0")) {
                                            showToast("支付失败!");
                                        } else {
                                            showToast("网络异常，请到订单查询结果!");
                                            setResult(-1);
                                            finish();
                                        }
                                    }
                                }
                            }
                        }

                        @Override
                        public void onFailure(Throwable t, String strMsg) {
                            super.onFailure(t, strMsg);
                            showToast("网络异常，请到订单查询结果!");
                            setResult(-1);
                            finish();
                        }
                    });
        }
    }

    // 微信支付广播
    private BroadcastReceiver weixinPayReceiver = new BroadcastReceiver() {
        // Handles the WeChat outcome broadcast. true hands the final decision to WeiXinOrderQuery,
        // which shows the dialog again, instead of finishing here. false cancels the dialog and
        // closes the screen with -1 only when newOrderCode was set by the unified order; otherwise
        // the user stays on the screen.
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if ("com.renlario.childrenpalace.action.ACTION_MESSAGE_WEIXINPAY".equals(action)) {
                // A missing extra defaults to false, so it is handled like an unpaid result.
                boolean data = intent.getBooleanExtra("data", false);
                Logger.v("xdyLog.Rev", "收到支付结果：" + data);
                if (data) {
                    WeiXinOrderQuery();
                } else {
                    if (getWaitDialog().isShowing())
                        getWaitDialog().cancel();
                    if (!TextUtils.isEmpty(newOrderCode)) {
                        PayMessageActivity.this.setResult(-1);
                        PayMessageActivity.this.finish();
                    }
                }
            }
        }
    };

    // 银联支付下单
    public void unionpayOrder() {
        if (!NetworkUtils.isConnected(PayMessageActivity.this)) {
            showToast(getResources().getString(R.string.toast_network));
        } else {
            BusinessApi busA = new BusinessApi();
            busA.unionpayOrderAction(this, userInfoVo.getUserId(), orderConId,
                    new PanLvApi.ClientAjaxCallback() {
                        @Override
                        public void onStart() {
                            super.onStart();
                            getWaitDialog().setMessage("处理中,请稍候...");
                            Logger.v("xdyLog.Send", "获取银联下单支付结果...");
                            getWaitDialog().setCanceledOnTouchOutside(false);
                            getWaitDialog().show();
                        }

                        @Override
                        public void onSuccess(String t) {
                            super.onSuccess(t);
                            // The dialog is cancelled as soon as a response is accepted. A later
                            // cancel on the error branch acts on an already cancelled dialog.
                            if (getWaitDialog().isShowing()) {
                                getWaitDialog().cancel();
                                if (ErrorCode.isError(PayMessageActivity.this,
                                        t)) {
                                    getWaitDialog().cancel();
                                } else {
                                    String revString = ErrorCode.getData(
                                            getBaseContext(), t);

                                    // "[]" and "0" count as failures here, the same as empty data,
                                    // and each shows the busy-network toast without launching
                                    // UnionPay.
                                    if (TextUtils.isEmpty(revString)
                                            || revString.equals("[]")
                                            || revString.equals("0")) {
                                        showToast("网络堵车，请稍后再试!");
                                    } else {
                                        try {
                                            // The data must be a JSON object carrying a non-empty
                                            // tn field. That value is passed to
                                            // UPPayAssistEx.startPay with mode string "00", and
                                            // the payment result comes back through
                                            // onActivityResult.
                                            String tn = JSON
                                                    .parseObject(revString)
                                                    .getString("tn");
                                            if (!TextUtils.isEmpty(tn)) {
                                                UPPayAssistEx.startPay(PayMessageActivity.this, null, null, tn,
                                                        "00");
                                            } else {
                                                showToast("网络堵车，请稍后再试!");
                                            }
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                            getWaitDialog().cancel();
                                            showToast("网络堵车，请稍后再试!");
                                        }
                                    }
                                }
                            }
                        }

                        @Override
                        public void onFailure(Throwable t, String strMsg) {
                            super.onFailure(t, strMsg);
                            getWaitDialog().cancel();
                            showToast("网络堵车，请稍后再试!");
                            Logger.v("xdyLog.Rev", "获取银联下单支付结果失败");
                        }
                    });
        }
    }

    /**
     * Fetches the user's card bag in the background at startup, except in top-up mode. On success
     * it stores the data in cardbagVo and shows the remaining sum on the balance row. For example,
     * remainSum "35.5" displays as 余额支付（剩余35.5元）. Error responses and empty data leave cardbagVo
     * null and the row text unchanged.
     */
    private void GetCardBag() {
        BusinessApi api = new BusinessApi();
        api.myCardBagAction(PayMessageActivity.this, userInfoVo.getUserId(),
                new PanLvApi.ClientAjaxCallback() {
                    @Override
                    public void onStart() {
                        super.onStart();
                    }

                    @Override
                    public void onSuccess(String t) {
                        super.onSuccess(t);
                        // The dialog is cancelled even though this request's onStart does not show
                        // one.
                        getWaitDialog().cancel();
                        if (ErrorCode.isError(PayMessageActivity.this, t)) {
                        } else {
                            String data = ErrorCode
                                    .getData(PayMessageActivity.this, t);

                            if (!TextUtils.isEmpty(data)) {
                                cardbagVo = JSON.parseObject(data,
                                        CardBagVo.class);
                                xxxpay.setText("余额支付（剩余" + cardbagVo.getRemainSum()
                                        + "元）");
                            }
                        }
                    }

                    @Override
                    public void onFailure(Throwable t, String strMsg) {
                        super.onFailure(t, strMsg);
                        // A failed lookup only cancels the dialog. The balance row keeps its
                        // layout text and XXXPay then runs without a local balance check.
                        getWaitDialog().cancel();
                    }
                });
    }

    /**
     * Reads the UnionPay result from the returned Intent. pay_result "success" closes the screen
     * with -1, while "fail" and "cancel" only show a toast and keep it open. Other values and a
     * null Intent are ignored. requestCode is not checked, so any activity returning data is read
     * the same way.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (data != null) {
            String str = data.getExtras().getString("pay_result");
            if (str.equalsIgnoreCase("success")) {
                showToast("支付成功!");
                setResult(-1);
                finish();
            } else if (str.equalsIgnoreCase("fail")) {
                showToast("支付失败!");
            } else if (str.equalsIgnoreCase("cancel")) {
                showToast("用户取消了支付!");
            }
        }
    }

}
