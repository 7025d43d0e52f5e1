/*
 * Sets up the app's dependency graph with Koin. One shared Retrofit instance, using Gson and a
 * base URL that can be overridden by a system property, produces six API interface singletons.
 * UserRepo and BrsParser are also singletons. The view models are built through the viewModel DSL,
 * with each constructor argument resolved from these definitions.
 */
package com.example.saprmarks

import android.content.Context

import com.example.saprmarks.net.ApiGetMarks
import com.example.saprmarks.net.ApiGroupMarks
import com.example.saprmarks.net.ApiLogin
import com.example.saprmarks.net.ApiSchedule
import com.example.saprmarks.net.ApiSchedulePre
import com.example.saprmarks.net.ApiSync
import com.example.saprmarks.net.parse.BrsParser
import com.example.saprmarks.repositories.UserRepo
import com.example.saprmarks.ui.group_marks.GroupMarksViewModel
import com.example.saprmarks.ui.login.LoginViewModel
import com.example.saprmarks.ui.main.MainViewModel
import com.example.saprmarks.ui.rating.RatingsViewModel
import com.example.saprmarks.ui.schedule.ScheduleViewModel
import com.example.saprmarks.ui.settings.SettingsViewModel
import com.example.saprmarks.ui.subject_details.SubjectDetailsViewModel
import com.example.saprmarks.view_models.AppViewModel

import org.koin.androidx.viewmodel.dsl.viewModel
import org.koin.dsl.module

import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

val appModule = module {
    // Retrofit requires the base URL, including any value from the saprmarks.server property, to
    // end with a slash, or build throws.
    single<Retrofit> {
        Retrofit.Builder()
            .baseUrl(System.getProperty("saprmarks.server", "https://marks-server.example:8000/"))
            .addConverterFactory(GsonConverterFactory.create())
            .build()
    }

    // Each service proxy comes from the single Retrofit, so all of them share one base URL and
    // converter.
    single <ApiLogin>{get<Retrofit>().create(ApiLogin::class.java)}
    single <ApiSync>{get<Retrofit>().create(ApiSync::class.java)}
    single <ApiGetMarks>{get<Retrofit>().create(ApiGetMarks::class.java)}
    single <ApiGroupMarks>{get<Retrofit>().create(ApiGroupMarks::class.java)}
    single <ApiSchedulePre>{get<Retrofit>().create(ApiSchedulePre::class.java)}
    single <ApiSchedule>{get<Retrofit>().create(ApiSchedule::class.java)}

    // get<Context>() resolves only if an Android context was registered when Koin was started.
    single { UserRepo(get<Context>()) }
    single { BrsParser() }

    // Each get() is matched by parameter type, so a constructor parameter with no definition here
    // fails at runtime.
    viewModel { AppViewModel(get()) }
    viewModel { LoginViewModel(get(), get()) }
    viewModel { MainViewModel(get(), get(), get(), get()) }
    viewModel { SubjectDetailsViewModel(get(), get()) }
    viewModel { GroupMarksViewModel(get(), get(), get()) }
    viewModel { RatingsViewModel(get()) }
    viewModel { ScheduleViewModel(get(), get(), get()) }
    viewModel { SettingsViewModel(get()) }
}
