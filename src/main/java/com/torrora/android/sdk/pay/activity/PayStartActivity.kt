/*
 * Shows a loading state, asks the presenter to start payment, and then either forwards straight to
 * a payment screen or reveals a list of payment methods. PayManager's otherPayType decides whether
 * the official button is visible and, once the presenter reports success, whether the list is
 * skipped. Each choice opens Pay469Activity or HWPayActivity and finishes this screen. A back
 * press reports cancellation and a presenter failure reports failure to the SDK pay callback, both
 * using the current productOrderId.
 */
package com.torrora.android.sdk.pay.activity

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.util.Log
import android.view.View
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.TextView
import com.torrora.android.sdk.QGSdkManager
import com.torrora.android.sdk.R
import com.torrora.android.sdk.activity.HWPayActivity
import com.torrora.android.sdk.mvp.MvpBaseActivity
import com.torrora.android.sdk.pay.PayManager
import util.DialogHelper
import org.json.JSONObject
import pay.presenter.PayStartPresenter

class PayStartActivity : MvpBaseActivity<PayStartPresenter>(), PayStartPresenter.PayStartView {
    //选择支付方式
    companion object Launcher {
        @JvmStatic
        fun start(activity: Activity) {
            activity.startActivity(
                Intent(
                    activity,
                    PayStartActivity::class.java
                )
            )
        }
    }

    private var layoutDiscount: LinearLayout? = null
    private var rootLayout: FrameLayout? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.hw_activity_paymentmethod)
        showLoading("")
        initViews()
        presenter.startPayment()
    }

    override fun onDestroy() {
        super.onDestroy()
    }

    private fun initViews() {
        rootLayout = this.findViewById(R.id.fl_root)
        val officialBtn = findViewById<TextView>(R.id.tv_official_pay)
        val otherPaymentBtn = findViewById<TextView>(R.id.tv_otherPayment)

        // The root stays hidden behind the loading state until onPaymentStarted decides to show
        // the method list.
        rootLayout?.visibility = View.INVISIBLE

        layoutDiscount = this.findViewById(R.id.tv_discountPayment)
        layoutDiscount?.visibility = View.VISIBLE

        val otherPayType = PayManager.getInstance().otherPayType
        // For "3" the official button is shown and for "4" it is hidden; any other value keeps the
        // layout's own visibility.
        if (otherPayType == "3") {
            officialBtn.visibility = View.VISIBLE
        } else if (otherPayType == "4") {
            officialBtn.visibility = View.GONE
        }

        officialBtn.setOnClickListener {
            Pay469Activity.start(this)
            finish()
        }
        otherPaymentBtn.setOnClickListener {
            HWPayActivity.start(this, "")
            finish()
        }
        // The exit button goes through onBackPressed, so it also reports a cancel to the pay
        // callback.
        this.findViewById<View>(R.id.ib_exit).setOnClickListener {
            onBackPressed()
        }
    }

    override fun onBackPressed() {
        super.onBackPressed()
        // Reported after super has started finishing; this path uses requirePayCallback, whereas
        // onPaymentFailed only reports when payCallback is non-null.
        val callback = QGSdkManager.getInstance().requirePayCallback()
        val orderId = PayManager.getInstance().orderInfo.productOrderId
        callback.onPayCancel(orderId, "", "user cancel")
    }

    override fun createPresenter(): PayStartPresenter {
        return PayStartPresenter(this)
    }

    override fun onPaymentStarted(data: JSONObject) {
        dismissLoading()

        // "4" opens HWPayActivity and "2" opens Pay469Activity directly; otherwise the method list is shown
        val otherPayType = PayManager.getInstance().otherPayType
        if(otherPayType == "4"){
            HWPayActivity.start(this, "")
            finish()
            return
        }else if (otherPayType == "2") {
            Pay469Activity.start(this)
            finish()
            return
        }

        addPaymentMethods()
        // Reached for any otherPayType other than "4" or "2", including "3", after the discount
        // rows have been added.
        rootLayout?.visibility = View.VISIBLE
    }

    override fun onPaymentFailed(message: String) {
        Log.w("QGPayStartActivity", "get payment error:$message")
        DialogHelper.showError(this, message)
        QGSdkManager.getInstance().payCallback?.let {
            val orderId = PayManager.getInstance().orderInfo.productOrderId
            it.onPayFailed(orderId, "", message)
        }
        finish()
    }

    private fun addPaymentMethods() {
        val payMethods = PayManager.getInstance().payTypes
        // Each entry is destructured as title then payType, so one row is added per pair in
        // iteration order; a null list adds nothing and leaves the section empty.
        payMethods?.forEach { (title, payType) ->
            addDiscountItem(title, payType)
        }
    }

    //增加 discount 的支付方式
    private fun addDiscountItem(title: String, payType: String) {
        val inflater = layoutInflater
        // With a null root the item's own root layout attributes are not applied, and addView
        // later gives it the container's default parameters.
        val view = inflater.inflate(R.layout.hw_activity_paymentmethod_item_discount, null)
        val itemTextView = view.findViewById<TextView>(R.id.tv_item_discount)
        itemTextView.text = title
        itemTextView.setOnClickListener {
            this.onPaymentItemClick(payType)
        }

        layoutDiscount?.addView(view)
    }

    private fun onPaymentItemClick(payType: String) {
        // The row's payType is passed to HWPayActivity, while the fixed other-payment button
        // passes an empty string.
        Log.d("QGPayStartActivity", "payType=$payType")
        //use this payType to switch payment method
        HWPayActivity.start(this, payType)
        finish()
    }
}
