/*
 * Starts Koin when the application is created, registering the application context and appModule
 * so later code can resolve dependencies.
 */
package com.example.saprmarks

import android.app.Application
import org.koin.android.ext.koin.androidContext
import org.koin.core.context.startKoin

class MainApplication : Application() {
    override fun onCreate() {
        super.onCreate()
        startKoin {
            androidContext(this@MainApplication)
            modules(appModule)
        }
    }
}
