package com.elrotec.android.zzangcomic.utils

import android.app.NotificationManager
import android.content.Context
import android.os.Build

import androidx.core.app.NotificationManagerCompat

object KotlinUtil {
    @JvmStatic
    fun checkOSAlrim(context: Context): Boolean {
        // Channels exist only from API 26; earlier versions have just the app-wide switch.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            //android 8.0 이상
            //isnotificationEnabled 설정 여부
            if (!NotificationManagerCompat.from(context).areNotificationsEnabled()) {
                return false
            }
            val channels = NotificationManagerCompat.from(context).notificationChannels
            for (channel in channels) {
                val name = channel.name
                // Only the channel whose display name is exactly "알림" is checked; any other
                // channel setup falls through to true.
                if (name.toString() == "알림") {
                    //isnotificationEnabled인 상태에서
                    //중요도가 없음이면 false
                    return channel.importance != NotificationManager.IMPORTANCE_NONE
                }
            }
            // With notifications enabled and no such channel, this counts as allowed.
            return true
        } else {
            // Android 오레오 버전 그 미만 버전
            return if (!NotificationManagerCompat.from(context).areNotificationsEnabled()) {
                // 푸시가 꺼져 있는 경우
                false
            } else {
                // 푸시가 켜져 있는 경우
                true
            }
        }
    }
}
