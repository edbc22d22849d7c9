/*
 * Keeps one process-wide registry of mini app instances keyed by app id, plus the shared config,
 * logger and Application. init must run before logout, which reads the lateinit application.
 * getMiniApp creates an entry once and updates it in place afterwards, and MiniApp.close removes
 * it through destroy.
 */
package com.garmevia.sdk

import android.app.Application
import android.content.Context
import android.webkit.CookieManager
import android.webkit.WebStorage
import com.garmevia.log.DefaultLogger
import com.garmevia.log.Logger
import java.io.File

object Garmevia {

    /**
     * Holds at most one MiniApp per appId, and an entry stays until destroy removes it.
     */
    private val miniApps = HashMap<String, MiniApp>()

    private lateinit var application: Application
    private var _config: Config = Config.Builder().build()
    private var _logger: Logger = DefaultLogger(false)

    val config: Config
        get() = _config
    val logger: Logger
        get() = _logger

    fun init(application: Application): Garmevia {
        Garmevia.application = application
        return this
    }

    fun setConfig(config: Config): Garmevia {
        _config = config
        return this
    }

    fun setLogger(logger: Logger): Garmevia {
        _logger = logger
        return this
    }


    @Deprecated(message = "Use Garmevia.getMiniApp(appId, authPayload) instead.", level = DeprecationLevel.WARNING, replaceWith = ReplaceWith("getMiniApp(appId, authPayload)"))
    fun createMiniApp(appId: String, authPayload: String) :MiniApp {
        return getMiniApp(appId, authPayload)
    }

    /**
     * Reuses the cached instance: a second call for "a1" returns the same object with payload and
     * data overwritten, so earlier references see the new values.
     */
    fun getMiniApp(appId: String, authPayload: String, data: String) : MiniApp {
        var result = miniApps[appId]
        if (result == null) {
            result = MiniApp(
                appId,
                authPayload,
                data
            )
            miniApps[appId] = result
        } else {
            result.payload = authPayload;
            result.data = data
        }

        return result
    }

    fun getMiniApp(appId: String, authPayload: String) : MiniApp {
        return getMiniApp(appId, authPayload, "")
    }

    /**
     * Returns null for an id that was never created or has been closed.
     */
    fun getMiniApp(appId: String) : MiniApp? {
        return miniApps[appId]
    }

    fun logout() {
        val sharedPrefsDir = File(application.applicationInfo.dataDir, "shared_prefs")
        // listFiles yields null when the directory is missing, so a missing and an empty directory
        // both end logout at the check below.
        val sharedPrefsFiles: Array<out File>? = sharedPrefsDir.listFiles()

        if (sharedPrefsFiles.isNullOrEmpty())
            return

        for (file in sharedPrefsFiles) {
            val sharedPrefName = file.name
            if (sharedPrefName.startsWith("GarmeviaSDK_")) {
                // getSharedPreferences takes the name without extension, so "GarmeviaSDK_x.xml"
                // becomes "GarmeviaSDK_x"; the file is emptied rather than deleted, and apply
                // writes asynchronously.
                val name = sharedPrefName.removeSuffix(".xml")
                application.getSharedPreferences(name, Context.MODE_PRIVATE)
                    .edit().clear().apply()
            }
        }

        WebStorage.getInstance().deleteAllData()
        val cookieManager = CookieManager.getInstance()
        // With a null callback, completion is not reported; flush then persists the removal.
        cookieManager.removeAllCookies(null)
        cookieManager.flush()
    }

    internal fun destroy(appId: String) {
        miniApps.remove(appId)
    }
}
