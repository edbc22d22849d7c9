/*
 * Builds MiniAppViewModel from the application and the first vararg, which must be the String app
 * id; any other class goes to the default no-argument factory.
 */
package app.miniapp.ui.main

import android.app.Application
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider

internal class MiniAppViewModelFactory(
    val application: Application,
    vararg val params: Any?
) : ViewModelProvider.NewInstanceFactory() {
    override fun <T : ViewModel> create(modelClass: Class<T>): T {
        return if (modelClass == MiniAppViewModel::class.java) {
            MiniAppViewModel(application, params[0] as String)
        } else {
            super.create(modelClass)
        } as T
    }
}
