package app.miniapp.network

import android.os.Handler
import android.os.Looper
import okhttp3.Call
import okhttp3.Callback
import okhttp3.Response
import java.io.IOException

/**
 * Parses the settings response on OkHttp's thread and hands the result to the callback on the main
 * thread; a failure, a non-2xx answer or a body that isn't settings ends in onError.
 */
class SettingsFetchCallback(
    private val repository: SettingsRepository,
    private val callback: SettingsCallback
) : Callback {
    private val mainHandler = Handler(Looper.getMainLooper())

    override fun onFailure(call: Call, e: IOException) {
        mainHandler.post { callback.onError(e) }
    }

    override fun onResponse(call: Call, response: Response) {
        val result = try {
            response.use {
                if (!it.isSuccessful) throw IOException("HTTP ${it.code()}")
                repository.parse(it.body()!!.string())
            }
        } catch (e: Exception) {
            e
        }
        mainHandler.post {
            if (result is Exception) callback.onError(result) else callback.onSuccess(result)
        }
    }
}
