/*
 * Runs one payment as an activity. On creation it shows a loading indicator and asks the presenter
 * to create an order from the order and role info held by PayManager. When the order is created,
 * the new id is written back into PayManager's order info and PaymentLauncher is started, with
 * this activity as its PaymentCallback. Completion reports the order and notifies success, cancel
 * notifies cancel, and any error shows a dialog and notifies failure. Each of these paths ends by
 * dismissing loading and finishing the activity, and all of them read the order data shared
 * through PayManager.
 */
package com.torrora.android.sdk.pay.activity

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.util.Log
import com.garvevio.opensdk.common.PaymentCallback
import com.torrora.android.sdk.QGSdkManager
import com.torrora.android.sdk.bean.QGOrderInfo
import com.torrora.android.sdk.mvp.MvpBaseActivity
import com.torrora.android.sdk.pay.PayManager
import report.PayEventReporter
import util.DialogHelper
import login.PaymentLauncher
import pay.presenter.CreateOrderPresenter

/**
 * 469款式支付界面
 */
class Pay469Activity : MvpBaseActivity<CreateOrderPresenter>(), CreateOrderPresenter.CreateOrderView,
    PaymentCallback {
    /**
     * 上报支付回调数据
     */
    private fun uploadPayInfo(qgOrderInfo: QGOrderInfo?) {
        Log.d("QGPay469Activity", "uploadPayInfo")
        // A null order means nothing is reported and no stored order record is removed.
        if (qgOrderInfo == null) {
            return
        }
        // The finally block removes the stored order record even when reporting throws; a failure
        // during removal is only logged.
        try {
            try {
                PayEventReporter.reportPay(
                    qgOrderInfo.amount.toString(),
                    qgOrderInfo.productOrderId,
                    qgOrderInfo.qkOrderNo,
                    qgOrderInfo.goodsId,
                    qgOrderInfo.orderSubject,
                    qgOrderInfo.suggestCurrency,
                    null
                )
            } catch (e: Exception) {
                Log.e("QGPay469Activity", "DataEventReport paySuccess exception: " + e.message)
                e.printStackTrace()
            }
        } finally {
            try {
                PayManager.getInstance().removeOrderInfo(qgOrderInfo.qkOrderNo)
            } catch (e: Exception) {
                Log.w("QGPay469Activity", "rm sp orderInfo " + e.message)
            }
        }
    }

    private fun handlePayError(error: String) {
        DialogHelper.showError(this, error)
        Log.d("QGPay469Activity", "pay error: $error")
        val payCallback = QGSdkManager.getInstance().payCallback
        if (payCallback != null) {
            // The ids come from PayManager's shared order info, not from the error, so they
            // reflect whatever order is current there.
            val orderId: String = PayManager.getInstance().orderInfo.productOrderId
            val qkOrderNo = PayManager.getInstance().orderInfo.qkOrderNo
            payCallback.onPayFailed(orderId, qkOrderNo, error)
        }
        dismissAndFinish()
    }

    private fun cancelPay() {
        if (QGSdkManager.getInstance().payCallback != null) {
            val orderId: String = PayManager.getInstance().orderInfo.productOrderId
            val qkOrderNo = PayManager.getInstance().orderInfo.qkOrderNo
            QGSdkManager.getInstance().payCallback.onPayCancel(orderId, qkOrderNo, "1")
        }
        dismissAndFinish()
    }

    private fun dismissAndFinish() {
        // A failing dismissLoading is caught so that finish() still runs.
        try {
            dismissLoading()
        } catch (e: Exception) {
            e.printStackTrace()
        }
        finish()
    }

    /**
     * 支付成功
     */
    private fun notifyPaySuccess(qgOrderInfo: QGOrderInfo) {
        // 成功回调
        val payCallback = QGSdkManager.getInstance().payCallback
        if (payCallback != null) {
            payCallback.onPaySuccess(
                qgOrderInfo.productOrderId,
                qgOrderInfo.qkOrderNo,
                qgOrderInfo.goodsId,
                qgOrderInfo.extrasParams
            )
        }
    }

    override fun onOrderFailed(error: String) {
        Log.d("QGPay469Activity", "createOrderFailed $error")
        dismissLoading()
        handlePayError(error)
    }

    override fun createPresenter(): CreateOrderPresenter {
        return CreateOrderPresenter(this)
    }

    override fun onOrderCreated(orderId: String) {
        Log.d("QGPay469Activity", "createOrderSuccess $orderId")
        // The new id is stored both as PayManager's orderId and as the order info's qkOrderNo, so
        // the qkOrderNo passed to PaymentLauncher below equals orderId.
        PayManager.getInstance().orderId = orderId
        PayManager.getInstance().orderInfo.qkOrderNo = orderId
        val qgOrderInfo = PayManager.getInstance().orderInfo
        dismissLoading()
        PaymentLauncher.launch(this, qgOrderInfo.goodsId, orderId, qgOrderInfo.qkOrderNo, this)
    }

    override fun onCancel() {
        cancelPay()
    }

    override fun onComplete(json: String) {
        val qgOrderInfo: QGOrderInfo = PayManager.getInstance().orderInfo
        // Reporting runs before the success callback, and its finally block has already removed
        // the stored order record by then.
        uploadPayInfo(qgOrderInfo)
        // The success callback is posted to the UI thread while dismissAndFinish runs right away,
        // so if onComplete arrives off the UI thread, finish can run before onPaySuccess does.
        runOnUiThread(Runnable { notifyPaySuccess(qgOrderInfo) })
        dismissAndFinish()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        showLoading("")
        // The result comes back through onOrderCreated on success or onOrderFailed on failure.
        presenter.createOrder(PayManager.getInstance().orderInfo, PayManager.getInstance().roleInfo)
    }

    override fun onDestroy() {
        super.onDestroy()
    }

    override fun onError(error: String) {
        handlePayError(error)
    }

    companion object {
        @JvmStatic
        fun start(activity: Activity) {
            // The intent carries no extras because the activity reads all order data from
            // PayManager.
            val intent = Intent(activity, Pay469Activity::class.java)
            activity.startActivity(intent)
        }
    }
}
