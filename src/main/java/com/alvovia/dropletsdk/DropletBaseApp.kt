/*
 * Application base class that keeps a static reference to itself, so SDK code can reach the
 * application context, and starts the connection listener in onCreate.
 */
package com.alvovia.dropletsdk

import android.app.Application
import android.content.Context
import com.alvovia.dropletsdk.Services.ConnectionService

open class DropletBaseApp : Application() {

    companion object {
        lateinit var instance: DropletBaseApp
            private set

        fun getAppContext(): Context {
            return instance.applicationContext
        }
    }

    init {
        DropletBaseApp.instance = this
    }

    override fun onCreate() {
        super.onCreate()
        ConnectionService.setupConnectionListener()
    }
}
