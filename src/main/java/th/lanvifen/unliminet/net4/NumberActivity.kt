/*
 * Shows a phone-number entry screen themed for the provider saved in default preferences, and
 * hands the caller either a typed ten-character number or a contact request. onCreate sets the
 * theme before it inflates the layout, wires the text watcher and the contact button, and then
 * fetches analytics. onPostCreate builds a custom action bar and applies fonts, so it depends on
 * provider and fontService that onCreate has already set. Each exit finishes with a result code:
 * 18 with the number as the Intent action, or 11 with no data.
 */
package th.lanvifen.unliminet.net4

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.preference.PreferenceManager
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.view.WindowManager
import android.view.inputmethod.InputMethodManager
import android.widget.Button
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.app.ActionBar
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import th.lanvifen.unliminet.gms.WrapperAnalytics
import th.lanvifen.unliminet.net4.favourite.FontApplier
import th.lanvifen.unliminet.net4.model.Provider

class NumberActivity : AppCompatActivity() {

    private lateinit var provider: Provider
    private lateinit var fontService: FontApplier
    private var analytics: WrapperAnalytics? = null
    /**
     * The getter runs findViewById on every access instead of caching the view, so it only works
     * after setContentView.
     */
    private val et_phone get() = findViewById<EditText>(R.id.et_phone)
    private val bt_contact get() = findViewById<Button>(R.id.bt_contact)

    /**
     * The safe call means any event sent before initAnalytics has run is dropped silently.
     */
    fun trackEvent(category: String, action: String, label: String, value: Long) {
        analytics?.sendEvent(category, action, label, value)
    }

    fun initAnalytics() {
        analytics = (application as MyApplication).analytics
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Falls back to "ais" when no provider has been saved.
        val providerName = PreferenceManager.getDefaultSharedPreferences(this).getString("provider", "ais") ?: return
        provider = Provider(providerName)
        // The theme has to be applied before setContentView, or the layout is inflated with the
        // default theme.
        setTheme(provider.getThemeId())
        setContentView(R.layout.activity_number)
        fontService = FontApplier(this)

        window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE)
        val handler = Handler()
        et_phone.addTextChangedListener( object : TextWatcher  {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
            }

            override fun afterTextChanged(txt: Editable?) {
                // Fires only when the length is exactly 10, for example on typing the tenth digit;
                // an eleventh character does not trigger it.
                if ( txt?.length == 10 ) {
                    // The Intent(String) constructor stores the number as the Intent's action, and
                    // the caller reads it together with result code 18 after the 250 ms delay.
                    handler.postDelayed( {
                        val intent = Intent( txt.toString() )
                        setResult(18, intent)
                        finish()
                    }, 250)

                val imm = getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
                imm.hideSoftInputFromWindow(et_phone.windowToken, 0)
                    trackEvent( "Number pad", "Type number", "", 1)
                }
            }
        } )
        bt_contact.setOnClickListener {
            // Result code 11 carries no Intent, which lets the caller tell this exit apart from a
            // typed number.
            setResult( 11 )
            finish()
            trackEvent(  "Number pad", "Get contact", "", 1)
        }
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
            // Inside this block findViewById resolves to the activity's own method, which then
            // finds views in the custom title view that was just set.
            customView = layoutInflater.inflate(R.layout.top_title_layout, null)
            val logo = findViewById<ImageView>(R.id.logo)
            logo.setImageResource(provider.getLogoId())
            // The logo is loaded from the provider and then hidden at once, so it never shows.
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

        // Applies fonts to the content container after the action-bar children.
        fontService.applyFont(findViewById<LinearLayout>(R.id.container))
    }

    override fun onResume() {
        super.onResume()
        supportActionBar ?.run {
            setDisplayHomeAsUpEnabled(true)
        }
    }
}
