/*
 * Hosts a VK ID authorization that is started for a result with request code RC_VK_LOGIN, showing
 * a loading state while the VK flow runs. On success the caller receives the user id and token as
 * the extras "uid" and "token". A cancel ends the activity through the base class's cancel helper,
 * and any other failure ends it through the fail helper with the failure description.
 */
package com.torrora.android.sdk.thirdlogin

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.util.Log
import androidx.fragment.app.FragmentActivity
import com.torrora.android.sdk.R
import com.torrora.android.sdk.base.BaseActivity
import com.vk.id.AccessToken
import com.vk.id.VKID
import com.vk.id.VKIDAuthFail

class VKLoginHelper : BaseActivity() {
    companion object Launcher{
        /**
         * Callers compare this code in onActivityResult to pick out the VK login result.
         */
        const val RC_VK_LOGIN = 20231211
        @JvmStatic
        fun start(context: Activity) {
            context.startActivityForResult(Intent(context, VKLoginHelper::class.java), RC_VK_LOGIN)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.qg_activity_main)
        showLoading("")
        startVkLogin(this)
    }

    fun startVkLogin(activity: FragmentActivity){
        val vkidAuthCallback = object : VKID.AuthCallback {
            override fun onSuccess(accessToken: AccessToken) {
                // User logged in successfully.
                val userId=accessToken.userID
                val token=accessToken.token
                Log.d("QGVKLogin","onSuccess userId=$userId")
                finishWithOK(Intent().apply {
                    putExtra("uid", userId)
                    putExtra("token", token)
                })
            }

            override fun onFail(fail: VKIDAuthFail) {
                // User didn't log in, or an error occurred.
                if(fail is VKIDAuthFail.Canceled){
                    Log.d("QGVKLogin","cancel")
                    finishWithCancel()
                }else {
                    Log.w("QGVKLogin","error "+fail.description)
                    finishWithFail(fail.description)
                }
            }
        }

        // Authorization starts from onCreate, so each time the activity is created a new VK flow
        // is started.
        VKID(activity).authorize(activity, vkidAuthCallback)
    }
}
