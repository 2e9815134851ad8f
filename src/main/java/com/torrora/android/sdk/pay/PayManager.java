/*
 * Holds payment state for the whole process in one lazily created instance. It stores the pay
 * types parsed from JSON, an H5 pay URL, another pay type, a close callback and a feature flag
 * read from the SDK config. startPayment runs the base payment logic and then opens
 * PayStartActivity. Several hooks, such as onPreparePay and onActivityResult, currently do
 * nothing.
 */
package com.torrora.android.sdk.pay;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.torrora.android.sdk.QGSdkManager;
import com.torrora.android.sdk.bean.QGOrderInfo;
import com.torrora.android.sdk.bean.QGRoleInfo;
import com.torrora.android.sdk.http.bean.PayType;
import com.torrora.android.sdk.listener.PayCloseCallback;
import com.torrora.android.sdk.pay.activity.PayStartActivity;

import login.PaymentLauncher;

import java.util.ArrayList;
import java.util.List;

import util.FeatureUtils;

import org.json.JSONObject;

public class PayManager extends BasePayManager {
    public String h5PayUrl = "";
    public String otherPayType = "";
    /**
     * Marked volatile so that a thread passing the unlocked null check sees a fully built
     * instance.
     */
    private static volatile PayManager instance = null;
    public PayCloseCallback payCloseCallback;
    public List<PayType> payTypes = new ArrayList<>();
    public boolean cardWithUnitEnabled = false;
    private PayManager() {
        // Read only once, when the singleton is built, so a later change to the SDK config does
        // not update this flag.
        cardWithUnitEnabled = FeatureUtils.isEnabled(QGSdkManager.getInstance().getConfig(), "CardWithUnit");
    }

    public static PayManager getInstance() {
        if (instance == null) {
            synchronized (PayManager.class) {
                // This second check inside the lock stops two threads that both saw null from each
                // creating an instance.
                if (instance == null) {
                    instance = new PayManager();
                }
            }
        }
        return instance;
    }

    public void onPreparePay(Activity activity) {
    }

    public void restorePurchase(Activity activity) {
        // When the feature is off for this activity, restorePurchase does nothing.
        if(FeatureUtils.isEnabled(activity, "GarveVioRestorePurchase")) {
            PaymentLauncher.Companion.restorePurchase(activity);
        }
    }

    public void setPayTypes(String payTypeListString) {
        // A null or empty string keeps the previous list, while "[]" replaces it with an empty
        // one.
        if (!TextUtils.isEmpty(payTypeListString)) {
            payTypes = new Gson().fromJson(payTypeListString,
                    new TypeToken<List<PayType>>() {}.getType());
        }
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }

    @Override
    public void startPayment(Activity activity, QGOrderInfo orderInfo, QGRoleInfo roleInfo) {
        // The base class runs first, so its payment setup is in place before the pay screen opens.
        super.startPayment(activity, orderInfo, roleInfo);
        Log.d("QGPayManager", "payment start");
        PayStartActivity.start(activity);
    }

    public void setPayCloseCallback(PayCloseCallback payCloseCallback) {
        this.payCloseCallback = payCloseCallback;
    }

    public void handleUserCenterAction(String action, Activity context, View view, JSONObject extra) {
        // A switch on a null string throws NullPointerException, and any action other than the
        // listed one is ignored.
        switch (action) {
            case "user_center_custom_btn1":
                handleCustomButton(context, view);
                break;
        }
    }

    private void handleCustomButton(Activity context, View view) {
    }

}
