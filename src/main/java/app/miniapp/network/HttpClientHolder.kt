package app.miniapp.network

import okhttp3.OkHttpClient

/**
 * One OkHttpClient for the whole SDK, so its connection pool and threads are shared.
 */
object HttpClientHolder {
    val client = OkHttpClient()
}
