/*
 * Loads and publishes the settings of one mini app, chosen by the app id passed in. Building the
 * model opens the shared-preferences store and looks up the MiniApp. The init block then calls
 * loadSettings, which either reuses a recent cached copy or enqueues an HTTP fetch whose callback
 * caches and assigns the result. Outcomes reach observers as SettingsState values on
 * stateLiveData. Callers should read settings only after it has been assigned.
 */
package app.miniapp.ui.main

import android.content.Context
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import app.miniapp.model.MiniAppSettings
import app.miniapp.model.MiniAppStatus
import app.miniapp.model.toMutable
import app.miniapp.network.HttpClientHolder
import app.miniapp.network.SettingsCallback
import app.miniapp.network.SettingsFetchCallback
import app.miniapp.network.SettingsRepository
import app.storage.AppStorage
import app.storage.SharedPrefsStorage
import com.garmevia.sdk.Garmevia
import com.garmevia.sdk.MiniApp
import okhttp3.Request
import java.net.SocketTimeoutException
import java.net.UnknownHostException

internal class MiniAppViewModel(val context: Context, val appId: String) : ViewModel() {
    val settingsRepository = SettingsRepository()
    val settingsCache: AppStorage by lazy { SharedPrefsStorage(context) }
    val stateLiveData: LiveData<SettingsState> = MutableLiveData()
    val messageLiveData: LiveData<String> = MutableLiveData()
    var lastFetchTime: Long = 0
    val guid = settingsCache.getGuid()
    /**
     * messageLiveData must be declared above this line, because the fallback writes to it while
     * the object is still being built; the placeholder keeps miniApp non-null.
     */
    val miniApp: MiniApp = Garmevia.getMiniApp(appId) ?: run {
        messageLiveData.toMutable().value = "MiniApp is null"
        MiniApp(appId, "", "")
    }
    var settingsLoaded = false
    lateinit var settings: MiniAppSettings

    /**
     * Prefers settings assigned in this instance, then the cached copy for the app, and yields an
     * empty string when neither exists.
     */
    fun getMiniAppGuid(): String {
        return when {
            ::settings.isInitialized -> settings.miniAppInfo.guid
            else -> settingsCache.getMiniAppSettings(miniApp.appId)?.miniAppInfo?.guid ?: ""
        }
    }

    /**
     * Answers true until settings have been assigned, and afterwards only when minVersion equals
     * 1.
     */
    fun isAvailable(): Boolean {
        return if (::settings.isInitialized) settings.minVersion == 1
        else true
    }

    /**
     * Sits below every property declaration, so all fields are initialized before loadSettings
     * reads or writes them.
     */
    init {
        miniApp.onDestroy = {
            messageLiveData.toMutable().value = "destroy MiniApp"
        }
        loadSettings()
    }

    override fun onCleared() {
        miniApp.close()
        super.onCleared()
    }

    fun loadSettings(forceReload: Boolean = false) {
        stateLiveData.toMutable().value = SettingsState.LOADING_MINIAPP_SETTINGS
        val cached = settingsCache.getMiniAppSettings(appId)
        val savedTime = settingsCache.getMiniAppSettingsSavedTime(appId)
        // cached settings are reused for one day
        if (!forceReload && cached != null && System.currentTimeMillis() - savedTime < 86400000L) {
            settings = cached
            // A cached copy that is not verified keeps reporting NOT_AVAILABLE_ERROR until it
            // expires or a forced reload runs.
            if (cached.status == MiniAppStatus.VERIFIED) {
                stateLiveData.toMutable().value = SettingsState.SUCCESS
            } else {
                stateLiveData.toMutable().value = SettingsState.NOT_AVAILABLE_ERROR
            }
        } else {
            val callback = object : SettingsCallback {
                override fun onSuccess(data: Any?) {
                    // The cast lets data.status be read below without another check, and the
                    // result is cached before the state is published.
                    settings = data as MiniAppSettings
                    settingsCache.saveMiniAppSettings(miniApp.appId, settings)
                    if (data.status == MiniAppStatus.VERIFIED) {
                        stateLiveData.toMutable().value = SettingsState.SUCCESS
                    } else {
                        stateLiveData.toMutable().value = SettingsState.NOT_AVAILABLE_ERROR
                    }
                }

                override fun onError(e: Exception) {
                    Garmevia.logger.error(e)
                    // Unknown-host and timeout exceptions count as connectivity problems; any
                    // other exception becomes DEFAULT_ERROR.
                    if (e is UnknownHostException || e is SocketTimeoutException) {
                        stateLiveData.toMutable().value = SettingsState.INTERNET_ERROR
                    } else {
                        stateLiveData.toMutable().value = SettingsState.DEFAULT_ERROR
                    }
                }
            }
            val request = Request.Builder()
                .url(Garmevia.config.host + "/api/v1/miniapps/" + miniApp.appId
                        + "/settings/?client_id=" + Garmevia.config.clientId)
                .build()
            // The call is enqueued asynchronously, so loadSettings returns while stateLiveData
            // still holds LOADING_MINIAPP_SETTINGS.
            HttpClientHolder.client.newCall(request).enqueue(SettingsFetchCallback(settingsRepository, callback))
        }
    }
}
