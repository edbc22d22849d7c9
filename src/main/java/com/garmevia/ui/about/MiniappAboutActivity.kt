/*
 * Shows the about screen for one mini app by reading the app id extra and looking up that app's
 * stored settings. The back button is wired before any lookup, so it still works when the id or
 * settings are missing. In those cases onCreate stops early and the layout keeps its
 * defaults. Only the logo, name and description are filled from the stored info, and each appears
 * only when its text is not blank.
 */
package com.garmevia.ui.about

import android.app.Activity
import android.graphics.Color
import android.os.Build
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import app.miniapp.core.model.bindView
import app.miniapp.core.model.setVisible
import app.storage.SharedPrefsStorage
import app.storage.AppStorage
import app.miniapp.image.CornerTransform
import com.garmevia.garmevia.R
import com.squareup.picasso.Picasso

class MiniappAboutActivity : Activity() {

    /**
     * Lazy, so the storage is created on first access in onCreate rather than while the activity
     * is being constructed.
     */
    private val storage: AppStorage by lazy { SharedPrefsStorage(this) }

    private val backButton: View by bindView(R.id.back_btn)
    private val logoView: ImageView by bindView(R.id.logo)
    private val miniappNameTextView: TextView by bindView(R.id.miniapp_name_text)
    private val miniappNameView: View by bindView(R.id.miniapp_name)
    private val descriptionTextView: TextView by bindView(R.id.description_text)
    private val descriptionView: View by bindView(R.id.description)
    private val companyNameTextView: View by bindView(R.id.company_name_text)
    private val companyNameView: View by bindView(R.id.company_name)
    private val companyWebsiteTextView: View by bindView(R.id.company_website_text)
    private val companyWebsiteView: View by bindView(R.id.company_website)
    private val privacyPolicyTextView: View by bindView(R.id.privacy_policy_text)
    private val privacyPolicyView: View by bindView(R.id.privacy_policy)
    private val reportButton: View by bindView(R.id.report_miniapp)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // The light status bar flag needs API 23, so older versions fall back to a fixed status
        // bar color.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            window.decorView.systemUiVisibility = View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR
        } else {
            window.statusBarColor = Color.parseColor("#aaaaaa")
        }

        setContentView(R.layout.garmevia_activity_about)

        backButton.setOnClickListener {
            finish()
        }

        // Each missing piece returns quietly, leaving the screen with only the working back
        // button.
        val miniAppId = intent.getStringExtra("garmevia_app_id") ?: return
        val miniAppSettings = storage.getMiniAppSettings(miniAppId) ?: return
        val miniAppInfo = miniAppSettings.miniAppInfo

        // A blank URL skips loading and leaves the logo view untouched.
        if (miniAppInfo.logoUrl.isNotBlank()) {
            // The transform is built from the garmevia_logo_corner dimension, converted to pixels.
            val corner = CornerTransform(resources.getDimensionPixelSize(R.dimen.garmevia_logo_corner),
                0
            )

            Picasso.get().load(miniAppInfo.logoUrl)
                .transform(corner)
                .into(logoView)
        }

        miniappNameView.setVisible(miniAppInfo.name.isNotBlank())
        // The text is assigned even when blank, and only the row's visibility depends on it.
        miniappNameTextView.text = miniAppInfo.name

        descriptionView.setVisible(miniAppInfo.description.isNotBlank())
        descriptionTextView.text = miniAppInfo.description


    }

}
