/*
 * Collects a 13-character ID number on a screen themed for the saved provider, and returns it to
 * the caller only after IdCardValidator accepts it. The text watcher gates the submit button on
 * length, and the click handler runs the validator. A rejected number shows an alert and keeps the
 * screen open. An accepted one finishes with result code 7841 and the number as the Intent action.
 * Action-bar setup, fonts and transitions follow the same steps as NumberActivity, and they rely
 * on provider and fontService being set in onCreate.
 */
package th.lanvifen.unliminet.net4

import android.content.Intent
import android.os.Bundle
import android.preference.PreferenceManager
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.appcompat.app.ActionBar
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import th.lanvifen.unliminet.gms.WrapperAnalytics
import th.lanvifen.unliminet.net4.favourite.FontApplier
import th.lanvifen.unliminet.net4.favourite.IdCardValidator
import th.lanvifen.unliminet.net4.model.Provider

class ThaiCardActivity : AppCompatActivity() {

    private lateinit var fontService: FontApplier
    private var analytics: WrapperAnalytics? = null
    private val et_thai_id get() = findViewById<EditText>(R.id.et_thai_id)
    private lateinit var provider: Provider

    /**
     * The body is empty, so the messages passed to it at both call sites have no effect.
     */
    private fun handleMessage(s: String) {
        // Intentionally left empty.
    }

    fun trackEvent(category: String, action: String, label: String, value: Long) {
        analytics?.sendEvent(category, action, label, value)
    }

    fun initAnalytics() {
        analytics = (application as MyApplication).analytics
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // A missing preference falls back to "ais"; the theme taken from it must be set before
        // setContentView below.
        val providerName = PreferenceManager.getDefaultSharedPreferences(this).getString("provider", "ais") ?: return
        provider = Provider(providerName)
        setTheme(provider.getThemeId())
        setContentView(R.layout.activity_thaicard)
        fontService = FontApplier(this)

        et_thai_id.addTextChangedListener( object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
            }

            override fun afterTextChanged(s: Editable?) {
                val button = findViewById<Button>(R.id.bt_submit)
                // Re-evaluated on every edit: the button is enabled only when the length is
                // exactly 13, so 12 or 14 characters disable it.
                button.isEnabled = s?.length == 13
            }
        } )

        findViewById<Button>(R.id.bt_submit).setOnClickListener {
            // Reads the field again by id instead of through et_thai_id; both look up the same
            // view.
            findViewById<EditText>(R.id.et_thai_id).text.toString().let { txt ->
                if (!IdCardValidator.instance.isValid(txt)) {
                    handleMessage("Invalid ID $txt")
                    // On failure the rejected text itself becomes the event label with value 0,
                    // unlike the success event.
                    trackEvent("Thai ID", "Error: ", txt,0)
                    val dlg = AlertDialog.Builder(this)
                    with(dlg) {
                        setTitle(R.string.thai_id_is_wrong)
                        setPositiveButton(android.R.string.ok, null)
                    }

                    dlg.create().show()
                    // Returns only from the click lambda, which leaves the activity open with no
                    // result so the user can correct the number.
                    return@setOnClickListener
                }

                // Intent(String) places the ID in the action field, and the caller receives it
                // together with result code 7841.
                val intent = Intent( txt )
                setResult( 7841, intent)
                finish()
                // Still runs after finish, because finish only schedules the close and does not
                // stop this lambda.
                trackEvent( "Thai ID", "Type number", "", 1)
                handleMessage("Type " + txt)
            }
        }
        // Analytics is attached last; the events come from later edits and clicks, so they
        // normally arrive after it has been set.
        initAnalytics()
    }

    override fun onPause() {
        super.onPause()
        overridePendingTransition( R.anim.anim_slide_in_right, R.anim.anim_slide_out_right)
    }

    override fun onPostCreate(savedInstanceState: Bundle?) {
        super.onPostCreate(savedInstanceState)
        supportActionBar ?.run {
            setDisplayShowCustomEnabled(true)
            displayOptions = ActionBar.DISPLAY_SHOW_CUSTOM
            customView = layoutInflater.inflate(R.layout.top_title_layout, null)
            val logo = findViewById<ImageView>(R.id.logo)
            // As in NumberActivity, the provider logo is loaded and then hidden straight away.
            logo.setImageResource(provider.getLogoId())
            findViewById<ImageView>(R.id.logo).visibility = View.GONE

            intent.getStringExtra("title")?.let { title ->
                findViewById<TextView>(R.id.top_title).text = title
            }

            findViewById<Toolbar>(R.id.action_bar)?.run {
                (0 until childCount).forEach { i ->
                    fontService.applyFont(getChildAt(i))
                }
            }
        }

        // Applies fonts to the form container after the action-bar children.
        fontService.applyFont(findViewById<RelativeLayout>(R.id.container))
    }

    override fun onResume() {
        super.onResume()
        supportActionBar ?.run {
            setDisplayHomeAsUpEnabled(true)
        }
    }
}
