package com.alvovia.dropletsdk

import android.app.Application
import android.content.Context

open class DropletBaseApp : Application() {

    companion object {
        private var instance: DropletBaseApp? = null

        fun getAppContext(): Context {
            return instance!!.applicationContext
        }
    }

    /**
     * Set in the constructor so getAppContext() works even before onCreate. Until an instance
     * exists, getAppContext() throws.
     */
    init {
        DropletBaseApp.instance = this
    }

    override fun onCreate() {
        super.onCreate()
        DropletBaseApp.getAppContext()
    }
}
