/*
 * Hosts one mini app. onCreate restores or creates the ViewModelStore, gets MiniAppViewModel for
 * the app id in the intent, and wires the retry and menu buttons. It also builds the bridge
 * controllers, which share one evaluateJs callback and the same view model. The page reaches them
 * through WebAppInterface, registered as GarmeViaWebAppBridge, while the state and message
 * LiveData decide which view is shown. Results from started screens and permission prompts arrive
 * here and are forwarded to ActivityResultHandler and PermissionRequester, which
 * LocationController relies on. onDestroy removes the observers and clears the store only when the
 * screen goes for good.
 */
package com.garmevia.ui.main

import android.app.Activity
import android.app.AlertDialog
import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.view.View
import android.webkit.WebView
import android.widget.Toast
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.ViewModelStore
import androidx.lifecycle.ViewModelStoreOwner
import app.activity.ActivityResultHandler
import app.location.LocationController
import app.location.WebAppBridge
import app.miniapp.core.model.bindView
import app.miniapp.core.model.setVisible
import app.miniapp.ui.main.ClearWebCacheAction
import app.miniapp.ui.main.EvaluateJsCallback
import app.miniapp.ui.main.MiniAppViewModel
import app.miniapp.ui.main.MiniAppViewModelFactory
import app.miniapp.ui.main.MinimizeCallback
import app.miniapp.ui.main.OpenAboutAction
import app.miniapp.ui.main.OpenSettingsAction
import app.miniapp.ui.main.RefreshAndRecreateAction
import app.miniapp.ui.main.ReloadSettingsAction
import app.miniapp.ui.main.SettingsState
import app.miniapp.ui.main.ShowMenuCallback
import app.permissions.PermissionRequester
import app.storage.PermissionStorage
import app.webbridge.MessageController
import app.webbridge.PermissionController
import app.webbridge.StorageController
import app.webbridge.WebAppInterface
import app.webbridge.tasks.MessageEventsHolder
import app.webbridge.tasks.NavigationEventsHolder
import app.webbridge.tasks.PermissionEventsHolder
import app.webbridge.tasks.SessionEventsHolder
import app.webbridge.tasks.StorageEventsHolder
import com.garmevia.garmevia.R

/**
 * The mini app's screen: loads its settings through the view model, shows the page in the WebView
 * once they allow it, or the error view of the state, and answers the page through the bridge.
 */
class GarmeviaActivity : Activity(), ViewModelStoreOwner {

    /**
     * This is set in onCreate before ViewModelProvider reads it, because the activity itself is
     * the ViewModelStoreOwner.
     */
    override lateinit var viewModelStore: ViewModelStore
    internal lateinit var viewModel: MiniAppViewModel
    /**
     * These views are looked up lazily on first access, so none may be touched before
     * setContentView.
     */
    val webView: WebView by bindView(R.id.web_view)
    private val progressView: View by bindView(R.id.progress)
    private val notAvailableView: View by bindView(R.id.not_available_error)
    private val internetErrorView: View by bindView(R.id.internet_error)
    private val defaultErrorView: View by bindView(R.id.default_error)
    /**
     * Both helpers are created in onCreate and shared with LocationController, so the results
     * forwarded below reach the callbacks it registered.
     */
    private lateinit var permissionRequester: PermissionRequester
    private lateinit var resultHandler: ActivityResultHandler
    private lateinit var location: LocationController

    /**
     * The observers are kept as fields so that onDestroy removes exactly the instances added with
     * observeForever.
     */
    private val stateObserver = Observer<SettingsState> { showState(it) }
    /**
     * The exact text destroy MiniApp closes the screen, and any other message is shown as a toast.
     */
    private val messageObserver = Observer<String> { message ->
        if (message == "destroy MiniApp") finish()
        else Toast.makeText(this, message, Toast.LENGTH_SHORT).show()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // This must come before any bindView or requireViewById use.
        setContentView(R.layout.garmevia_activity_main)
        // The store, and so the view model, outlives a recreate.
        viewModelStore = lastNonConfigurationInstance as? ViewModelStore ?: ViewModelStore()
        val appId = intent.getStringExtra("garmevia_app_id")
        // After a recreate, the provider returns the view model already held in the restored store
        // instead of creating a new one.
        viewModel = ViewModelProvider(this, MiniAppViewModelFactory(application, appId))[MiniAppViewModel::class.java]

        // One reload action serves the retry buttons of all three error views.
        val reload = ReloadSettingsAction(ReloadHandler(this))
        for (retryButton in listOf(R.id.not_available_retry_btn, R.id.internet_retry_btn, R.id.default_retry_btn)) {
            requireViewById<View>(retryButton).setOnClickListener { reload() }
        }
        requireViewById<View>(R.id.menu_btn).setOnClickListener(ShowMenuCallback(this))
        requireViewById<View>(R.id.minimize_btn).setOnClickListener(MinimizeCallback(this))

        // Both helpers must exist before LocationController is built, since it takes both of them.
        permissionRequester = PermissionRequester(this)
        resultHandler = ActivityResultHandler(this)
        val permissionStorage = PermissionStorage(this)
        val evaluateJs = EvaluateJsCallback(this)
        // The bridge serves the session and navigation holders as well as the direct session calls
        // in WebAppInterface.
        val bridge = WebAppBridge(this, viewModel, viewModel.settingsCache, evaluateJs)
        location = LocationController(this, viewModel, permissionStorage, permissionRequester, resultHandler, evaluateJs)
        val storage = StorageController(this, viewModel.appId, evaluateJs)
        val permissions = PermissionController(this, viewModel, permissionStorage, evaluateJs)
        val messages = MessageController(this, viewModel.miniApp, evaluateJs)
        // JavaScript is enabled so the page can call GarmeViaWebAppBridge.postEvent.
        webView.settings.javaScriptEnabled = true
        webView.addJavascriptInterface(
            WebAppInterface(
                SessionEventsHolder(this, bridge), NavigationEventsHolder(this, bridge), StorageEventsHolder(this, storage),
                PermissionEventsHolder(this, permissions), MessageEventsHolder(this, messages), bridge, location,
                evaluateJs
            ), "GarmeViaWebAppBridge"
        )

        // observeForever isn't tied to a lifecycle, hence the explicit removal in onDestroy. If a
        // state is already set, it is delivered at once.
        viewModel.stateLiveData.observeForever(stateObserver)
        viewModel.messageLiveData.observeForever(messageObserver)
    }

    private fun showState(state: SettingsState) {
        // The page shows only when loading succeeded and the view model reports the app as
        // available.
        val showPage = state == SettingsState.SUCCESS && viewModel.isAvailable()
        progressView.setVisible(state == SettingsState.LOADING_MINIAPP_SETTINGS)
        webView.setVisible(showPage)
        // && binds tighter than ||, so this reads NOT_AVAILABLE_ERROR, or SUCCESS with the page
        // not shown.
        notAvailableView.setVisible(state == SettingsState.NOT_AVAILABLE_ERROR || state == SettingsState.SUCCESS && !showPage)
        internetErrorView.setVisible(state == SettingsState.INTERNET_ERROR)
        defaultErrorView.setVisible(state == SettingsState.DEFAULT_ERROR)
        if (showPage) {
            // parseColor accepts #RRGGBB, #AARRGGBB or a known color name and throws
            // IllegalArgumentException for anything else.
            window.statusBarColor = Color.parseColor(viewModel.settings.statusBarBackground)
            // Every SUCCESS delivery loads the URL, including the redelivery to a new observer
            // after a recreate.
            webView.loadUrl(viewModel.settings.miniAppInfo.url)
        }
    }

    /**
     * This hands the store to the next instance, which reads it back through
     * lastNonConfigurationInstance in onCreate.
     */
    override fun onRetainNonConfigurationInstance(): Any = viewModelStore

    override fun onDestroy() {
        viewModel.stateLiveData.removeObserver(stateObserver)
        viewModel.messageLiveData.removeObserver(messageObserver)
        // location.release runs on every destroy, a recreate included.
        location.release()
        // Cleared only when the screen goes for good, which closes the MiniApp.
        if (!isChangingConfigurations) viewModelStore.clear()
        super.onDestroy()
    }

    @Deprecated("Deprecated in Java")
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Request codes 1 to 4 belong to ActivityResultHandler, and its when ignores any other
        // code.
        resultHandler.onActivityResult(requestCode, resultCode, data)
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // requestCode is not checked, so every permission result goes to PermissionRequester's
        // single pending callback.
        permissionRequester.onRequestPermissionsResult(grantResults)
    }

    /**
     * Gives the retry buttons' reload actions the activity whose view model they reload.
     */
    class ReloadHandler(val activity: GarmeviaActivity)

    companion object {
        /**
         * No result callback is passed, so the script's return value is dropped. WebView calls
         * must happen on the UI thread.
         */
        fun evaluateJavascript(activity: GarmeviaActivity, script: String) {
            activity.webView.evaluateJavascript(script, null)
        }

        /**
         * This sends the whole task to the background instead of finishing it, and flags the
         * MiniApp as minimized.
         */
        fun minimizeActivity(activity: GarmeviaActivity) {
            activity.moveTaskToBack(true)
            activity.viewModel.miniApp.isMinimized = true
        }

        fun showMenu(activity: GarmeviaActivity) {
            // The order must match garmevia_menu_items, because the selected item's index picks
            // the action from this list.
            val actions = listOf(
                OpenAboutAction(activity), OpenSettingsAction(activity),
                ClearWebCacheAction(activity), RefreshAndRecreateAction(activity)
            )
            AlertDialog.Builder(activity)
                .setItems(R.array.garmevia_menu_items) { _, which -> actions[which]() }
                .show()
        }
    }
}
