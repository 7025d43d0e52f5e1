package com.example.saprmarks.ui.main

import android.net.Uri
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.height
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.DrawerValue
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.ModalNavigationDrawer
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.material3.rememberDrawerState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalUriHandler
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.navigation.compose.NavHost
import androidx.navigation.compose.composable
import androidx.navigation.compose.currentBackStackEntryAsState
import androidx.navigation.compose.rememberNavController
import com.example.saprmarks.BuildConfig
import com.example.saprmarks.R
import com.example.saprmarks.ui.group_marks.GroupMarksScreen
import com.example.saprmarks.ui.group_marks.GroupMarksViewModel
import com.example.saprmarks.ui.rating.RatingsScreen
import com.example.saprmarks.ui.rating.RatingsViewModel
import com.example.saprmarks.ui.schedule.ScheduleScreen
import com.example.saprmarks.ui.schedule.ScheduleViewModel
import com.example.saprmarks.ui.settings.SettingsScreen
import com.example.saprmarks.ui.settings.SettingsViewModel
import com.example.saprmarks.ui.subject_details.SubjectDetailsScreen
import kotlinx.coroutines.launch
import org.koin.androidx.compose.koinViewModel
import org.koin.core.parameter.parametersOf

/**
 * Host for the signed-in part of the app. It owns the side drawer, the inner navigation graph
 * whose start is "main", and two dialogs that float above both of them.
 */
@Composable
fun HomeFlow(
    onLogout: () -> Unit,
    mainViewModel: MainViewModel = koinViewModel() // Главная ViewModel
) {
    // Состояние бокового меню (открыто оно или закрыто)
    val drawerState = rememberDrawerState(initialValue = DrawerValue.Closed)
    // Область для асинхронных действий (например, для окрытия меню)
    val scope = rememberCoroutineScope()

    // Локальные состояния для отображения диалоговых окон (открыто окно ввода данных или окно о приложении в данный момент)
    var showCredentialsDialog by remember { mutableStateOf(false) }
    // Both dialog flags live in remember, not in the view model, so they are lost on configuration
    // change and the dialogs close when that happens.
    var showAboutDialog by remember { mutableStateOf(false) }

    // Подписываемся на потоки данных из ViewModel: идет ли парсинг и кто текущий вошедший студент
    val isParsing by mainViewModel.isParsing.collectAsState()
    // Until a user is loaded this is null; the drawer then shows a default name and the
    // credentials dialog shows a placeholder for login and password.
    val user by mainViewModel.user.collectAsState()

    // Инструмент для открытия внешних ссылок в браузере или телеграме
    val uriHandler = LocalUriHandler.current

    // Внутренний контроллер для переключения экранов внутри главной оболочки (между вкладками)
    val innerNavController = rememberNavController()
    // Observing the back stack as state recomposes the drawer whenever the destination changes,
    // which keeps the highlighted item in step with the visible screen.
    val navBackStackEntry by innerNavController.currentBackStackEntryAsState()
    // Узнаем, какой экран сейчас на виду
    val currentRoute = navBackStackEntry?.destination?.route ?: "main"

    // Сам слой бокового меню, который выезжает поверх всех экранов
    ModalNavigationDrawer(
        drawerContent = {
            // "Распаковываем" имя из профиля в простую переменную для удобной передачи в интерфейс
            val studentName = user?.name ?: stringResource(R.string.default_student)

            // Передаем сформированный контент, задавая команды для нажатий
            AppDrawerContent(
                userName = studentName,
                isParsing = isParsing,
                currentRoute = currentRoute,
                onCloseDrawer = remember(scope, drawerState) {
                    { scope.launch { drawerState.close() } }
                },
                onNavigate = remember(currentRoute, innerNavController) {
                    { route: String ->
                        if (route != currentRoute) {
                            // Nothing is navigated when the tapped route is already on screen, so
                            // a repeated tap does not stack a second copy of the same destination.
                            innerNavController.navigate(route) {
                                // Popping back to "main" keeps the back stack at most two levels
                                // deep from the drawer; saveState stores the state of the screens
                                // being removed so they can be brought back later.
                                popUpTo("main") { saveState = true }
                                launchSingleTop = true
                                // restoreState brings back the state saved by popUpTo when the
                                // user returns to a tab, and launchSingleTop stops a duplicate
                                // entry of the same route.
                                restoreState = true
                            }
                        }
                    }
                },
                onAction = remember(mainViewModel) {
                    { action: String ->
                        when (action) {
                            "parse_marks" -> mainViewModel.startParsing()
                            "credentials" -> showCredentialsDialog = true
                            "about" -> showAboutDialog = true
                        }
                    }
                },
                onLogout = remember(mainViewModel, onLogout) {
                    {
                        // The view model is logged out first and the outer callback runs second,
                        // so the session's clear has started before the caller leaves this flow.
                        mainViewModel.logout()
                        onLogout()
                    }
                }
            )
        },
        drawerState = drawerState
    ) {
            // Внутренний контроллер навигации (как подменный экран)
            NavHost(
                navController = innerNavController, startDestination = "main"
            ) {
                // Композируем главный экран (при запуске)
                composable("main") {
                    // Subject names can contain spaces, slashes and other characters that break a
                    // route path, so the name is %-encoded each time it becomes part of a route;
                    // navigation decodes the argument again before handing it over.
                    MainScreen(openDrawer = remember(scope, drawerState) {
                        { scope.launch { drawerState.open() } }
                    }, navigateToDetails = { subjectName ->
                        innerNavController.navigate("details/${Uri.encode(subjectName)}")
                    })
                }
                // Композируем экран деталей по кнопке
                composable("details/{subjectName}") { backStackEntry ->
                    // Извлекаем название предмета из пути (навигация уже раскодировала его)
                    val rawSubjectName = backStackEntry.arguments?.getString("subjectName") ?: ""

                    // Отображаем сам экран детального изучения предмета по названию
                    SubjectDetailsScreen(
                        subjectName = rawSubjectName,
                        onBackClick = remember(innerNavController) { { innerNavController.popBackStack() } },
                        onGroupClick = remember(
                            innerNavController,
                            rawSubjectName
                        ) { { innerNavController.navigate("group_marks/${Uri.encode(rawSubjectName)}") } }
                    )
                }

                // Экран оценок группы по предмету
                composable("group_marks/{subjectName}") { backStackEntry ->
                    // The details screen encodes the name again and navigation decodes it, so the
                    // argument is the plain name. A missing argument becomes an empty string.
                    val rawSubjectName = backStackEntry.arguments?.getString("subjectName") ?: ""

                    // Получаем ViewModel, передавая ей название предмета
                    val viewModel: GroupMarksViewModel = koinViewModel(parameters = { parametersOf(rawSubjectName) })
                    // The group screen is only composed after loading ends, so it always gets
                    // finished lists and never a half-filled state.
                    val isLoading by viewModel.isLoading.collectAsState()
                    val groupStudents by viewModel.studentsList.collectAsState()
                    val checkpointsName by viewModel.checkpoints.collectAsState()


                    if (isLoading) {
                        // Индикатор загрузки, пока данные не готовы
                        Box(Modifier.fillMaxSize(), contentAlignment = Alignment.Center) {
                            CircularProgressIndicator()
                        }
                    } else {
                        // Отображаем экран, передавая ему готовые данные
                        GroupMarksScreen(
                            subjectName = rawSubjectName,
                            studentsList = groupStudents,
                            checkpoints = checkpointsName,
                            onBackClick = remember(innerNavController) { { innerNavController.popBackStack() } }
                        )
                    }
                }

                // Экран рейтинга
                composable("ratings") {
                    // Every tab gets its view model from Koin inside its own composable, so each
                    // instance is tied to that back stack entry rather than to the whole flow.
                    val ratingsViewModel: RatingsViewModel = koinViewModel()

                    // Подписываемся на данные рейтинга из ViewModel
                    val ratingGroup by ratingsViewModel.ratingGroup.collectAsState()
                    val ratingInstitute by ratingsViewModel.ratingInstitute.collectAsState()

                    RatingsScreen(openDrawer = remember(scope, drawerState) {
                        { scope.launch { drawerState.open() } }
                    }, ratingGroup = ratingGroup, ratingInstitute = ratingInstitute)
                }
                // Экран расписания
                composable("schedule") {
                    val scheduleViewModel: ScheduleViewModel = koinViewModel()
                    ScheduleScreen(
                        viewModel = scheduleViewModel,
                        // Передаем функцию для открытия меню из гамбургера
                        openDrawer = remember(scope, drawerState) {
                            { scope.launch { drawerState.open() } }
                        }
                    )
                }
                // Экран настроек
                composable("settings") {
                    // Settings changes go straight to the view model; this screen only passes the
                    // collected values down and forwards user actions.
                    val settingsVM: SettingsViewModel = koinViewModel()
                    val settingsState by settingsVM.showEmptyLessons.collectAsState()
                    val currentTheme by settingsVM.currentTheme.collectAsState()

                    SettingsScreen(
                        showEmptyLessons = settingsState,
                        onToggleShowEmptyLessons = remember(settingsVM) {
                            { isShow -> settingsVM.toggleShowEmptyLessons(isShow) }
                        },
                        selectedTheme = currentTheme,
                        onThemeSelected = remember(settingsVM) {
                            { appTheme -> settingsVM.setTheme(appTheme) }
                        },
                        openDrawer = remember(scope, drawerState) {
                            { scope.launch { drawerState.open() } }
                        }
                    )
                }
            }

    }

    // Логика всплывашки с логином и паролем, когда нажимаем на кнопку "Данные для входа"
    if (showCredentialsDialog) {
        // The dismiss lambda is remembered so AlertDialog receives the same instance on every
        // recomposition.
        val onDismissCredentials = remember { { showCredentialsDialog = false } }

        AlertDialog(
            onDismissRequest = onDismissCredentials,
            confirmButton = {
                TextButton(onClick = { showCredentialsDialog = false }) { Text(stringResource(R.string.btn_understood)) }
            },
            title = { Text(stringResource(R.string.dialog_credentials_title)) },
            text = {
                Column(
                    verticalArrangement = Arrangement.Top, // Прижимаем текст к самому верху контейнера
                    horizontalAlignment = Alignment.Start  // На всякий случай уточняем выравнивание по левому краю
                ) {
                    // Описание
                    Text(stringResource(R.string.dialog_credentials_desc))

                    Spacer(modifier = Modifier.height(16.dp))

                    // Логин
                    Text(
                        text = stringResource(R.string.dialog_login, user?.login ?: stringResource(R.string.default_unknown)),
                        fontWeight = FontWeight.Bold
                    )

                    // Пароль
                    Text(
                        text = stringResource(R.string.dialog_password, user?.password ?: stringResource(R.string.default_unknown)),
                        fontWeight = FontWeight.Bold
                    )
                }
            }
        )
    }

    // Логика окна информации о приложении
    if (showAboutDialog) {
        // Either a tap outside or the OK button sets the same flag back to false, so the two ways
        // of closing behave the same.
        val onDismissAbout = remember { { showAboutDialog = false } }

        AlertDialog(
            onDismissRequest = onDismissAbout,
            confirmButton = {
                TextButton(onClick = { showAboutDialog = false }) { Text(stringResource(R.string.btn_close)) }
            },
            title = { Text(stringResource(R.string.dialog_about_title)) },
            text = {
                Column(
                    verticalArrangement = Arrangement.Top, // Прижимаем текст к самому верху контейнера
                    horizontalAlignment = Alignment.Start  // На всякий случай уточняем выравнивание по левому краю
                ) {
                    // Заголовок (название приложения)
                    Text(
                        text = stringResource(R.string.app_name),
                        fontWeight = FontWeight.Bold,
                        style = MaterialTheme.typography.titleMedium
                    )
                    // Версия приложения
                    Text(
                        text = stringResource(R.string.app_version, BuildConfig.VERSION_NAME)
                    )

                    Spacer(modifier = Modifier.height(16.dp))

                    // Телеграм-канал

                    val onOpenTelegram = remember(uriHandler) { { uriHandler.openUri("https://t.me/telegram") } }
                    // Zero content padding lines the link text up with the text above it instead
                    // of indenting it.
                    TextButton(
                        onClick = onOpenTelegram,
                        contentPadding = PaddingValues(0.dp)
                    ) {
                        Text(stringResource(R.string.support_telegram))
                    }
                    // Сайт университета

                    val onOpenSite = remember(uriHandler) { { uriHandler.openUri("https://portal.example/") } }
                    TextButton(
                        onClick = onOpenSite,
                        contentPadding = PaddingValues(0.dp) // Убираем лишние отступы кнопки
                    ) {
                        Text(stringResource(R.string.site))
                    }
                }
            }
        )
    }
}
