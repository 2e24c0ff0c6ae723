/*
 * Application subclass that configures the Droplet SDK at startup. After multidex is installed in
 * attachBaseContext, onCreate passes the licence key, the explorer flag and the like and
 * super-like quotas from AppConfig to Configuration. It then sets CustomUser as the user type and
 * hands the three subscription product IDs to StoreService.
 */
package com.raltario.Salam

import android.content.Context
import androidx.multidex.MultiDex
import com.alvovia.dropletsdk.Configuration
import com.alvovia.dropletsdk.DropletBaseApp
import com.alvovia.dropletsdk.Services.StoreService
import com.raltario.Salam.Model.CustomUser

class MainApplication : DropletBaseApp() {

    init {
        instance = this
    }

    override fun attachBaseContext(base: Context?) {
        super.attachBaseContext(base)
        // Installed here, before onCreate runs, so classes in secondary dex files can be loaded
        // during startup.
        MultiDex.install(this)
    }

    override fun onCreate() {
        super.onCreate()

        val licenceKey = getString(R.string.DROPLET_LICENSE_KEY)
        Configuration.configureLicenceKey(licenceKey)
        Configuration.configureExplorer(AppConfig.explorerEnabled)
        Configuration.configureLikeLimit(
            AppConfig.likeLimit,
            AppConfig.likeLimitReset,
            AppConfig.likeLimitDuration
        )
        Configuration.configureSuperLikeLimit(
            AppConfig.superLikeLimit,
            AppConfig.superLikeLimitCount,
            AppConfig.superLikeLimitDuration
        )

        Configuration.userType = CustomUser::class

        // Store
        val monthlyID = getString(R.string.IAP_PRODUCT_ID_MONTHLY)
        val biannualID = getString(R.string.IAP_PRODUCT_ID_BIANNUALLY)
        val annualID = getString(R.string.IAP_PRODUCT_ID_ANNUALLY)
        // The three IDs come from string resources and are passed in monthly, biannual, annual
        // order.
        StoreService.setProductIDs(monthlyID, biannualID, annualID)
    }

    companion object ApplicationContextProvider {
        lateinit var instance: MainApplication
            private set

        fun getAppContext(): Context {
            // Throws UninitializedPropertyAccessException if called before the application object is
            // constructed.
            return instance.applicationContext
        }
    }

}
