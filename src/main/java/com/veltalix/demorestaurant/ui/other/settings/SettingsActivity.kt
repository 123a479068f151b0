/*
 * Settings screen where the user edits the tenant id, API key and app id, and picks a map type, a
 * language, a colour theme and a city; all of these are backed by the Moxy presenter's profile.
 * onCreate wires the toolbar, the text fields and the Save and city handlers, then calls
 * presenter.init(). initVars is the SettingsView callback that fills the fields and rebuilds the
 * radio groups from presenter.profile and preferences. The map and language radio listeners only
 * stage their choice in the map and lang fields until Save writes them into the profile. The theme
 * listener applies its choice at once. Results reach the screen through showScreenState, and a
 * successful update sets isProfileUpdated, which changes what back navigation does.
 */
package com.veltalix.demorestaurant.ui.other.settings

import android.annotation.SuppressLint
import android.content.Intent
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.MenuItem
import android.view.MotionEvent
import android.view.View
import android.view.inputmethod.EditorInfo
import android.widget.FrameLayout
import android.widget.RadioButton
import android.widget.RadioGroup
import androidx.activity.result.contract.ActivityResultContracts
import androidx.appcompat.view.ContextThemeWrapper
import androidx.appcompat.widget.Toolbar
import androidx.core.widget.NestedScrollView
import com.veltalix.demorestaurant.AppParams
import com.veltalix.demorestaurant.ClientApp
import com.veltalix.demorestaurant.R
import com.veltalix.demorestaurant.data.const_.AppConstants
import com.veltalix.demorestaurant.data.state.ScreenState
import com.veltalix.demorestaurant.ui.base.MvpLocalizedCompatActivity
import com.veltalix.demorestaurant.ui.choose_city.ChooseCityActivity
import com.veltalix.demorestaurant.util.business.BusinessUtils
import com.veltalix.demorestaurant.util.ui.DebouncingOnClickListener
import com.veltalix.demorestaurant.util.ui.UiUtils
import com.veltalix.demorestaurant.util.ui.getColorFromAttr
import com.veltalix.demorestaurant.util.ui.hide
import com.veltalix.demorestaurant.util.ui.show
import kotlinx.android.synthetic.main.activity_settings.*
import moxy.ktx.moxyPresenter
import org.koin.android.ext.android.get
import java.util.Locale

class SettingsActivity : MvpLocalizedCompatActivity(R.layout.activity_settings), SettingsView {

    /**
     * The presenter comes from Koin through moxyPresenter, so Moxy owns its lifetime rather than
     * this activity instance.
     */
    val presenter by moxyPresenter { get<SettingsPresenter>() }

    /**
     * Becomes true only when showScreenState gets a plain state with action 1. After that,
     * onBackPressed opens the main screen instead of just closing this one.
     */
    var isProfileUpdated = false

    /**
     * Holds the chosen map type, which is the ALL_MAPS value stored in the button tag and not a
     * list position. It is seeded from profile.map in initVars and copied back into the profile
     * only on Save.
     */
    var map = 0
    /**
     * Holds the chosen language tag. It is seeded from the "lang" preference and not from
     * profile.language, and it is persisted only when Save is pressed.
     */
    var lang = ""

    /**
     * Each radio listener detaches itself while it unchecks every child and checks the tapped one,
     * so these programmatic isChecked changes cannot fire it again. It reattaches itself at the
     * end.
     */
    private val schemeCheckedListener: RadioGroup.OnCheckedChangeListener by lazy {
        RadioGroup.OnCheckedChangeListener { radioGroup, checkedId ->
            radioGroup.setOnCheckedChangeListener(null)
            for (j in 0 until radioGroup.childCount)
                (radioGroup.getChildAt(j) as RadioButton).isChecked = false
            // The child position doubles as the THEMES index because initScheme adds one button
            // per THEMES entry in order; the third button, for example, maps to THEMES[2].
            val index = radioGroup.indexOfChild(rg_scheme.findViewById(checkedId))
            (radioGroup.getChildAt(index) as RadioButton).isChecked = true

            // Unlike map and language, the theme is applied without Save: the profile is updated,
            // the "theme" preference is written and the activity is recreated so the new theme
            // takes effect.
            presenter.updateProfileTheme(AppParams.THEMES[index])
            preferencesHelper.saveText("theme", AppParams.THEMES[index].toString())
            recreate()

            radioGroup.setOnCheckedChangeListener(schemeCheckedListener)
        }
    }

    private val languageCheckedListener: RadioGroup.OnCheckedChangeListener by lazy {
        RadioGroup.OnCheckedChangeListener { radioGroup, checkedId ->
            radioGroup.setOnCheckedChangeListener(null)
            for (j in 0 until radioGroup.childCount)
                (radioGroup.getChildAt(j) as RadioButton).isChecked = false

            // The language is read from the button's tag, which holds its AppParams.LANGUAGES
            // index, because initLang skips languages missing from SUPPORT_LANG and the child
            // index may not line up with LANGUAGES.
            val index = radioGroup.indexOfChild(rg_language.findViewById(checkedId))
            lang = AppParams.LANGUAGES[rg_language.findViewById<RadioButton>(checkedId).tag as Int]
            (radioGroup.getChildAt(index) as RadioButton).isChecked = true

            radioGroup.setOnCheckedChangeListener(languageCheckedListener)
        }
    }

    /**
     * The map button's tag is the map type value itself, so the value is read straight from the
     * tag with no index lookup.
     */
    private val mapsCheckedListener: RadioGroup.OnCheckedChangeListener by lazy {
        RadioGroup.OnCheckedChangeListener { radioGroup, checkedId ->
            radioGroup.setOnCheckedChangeListener(null)
            for (j in 0 until radioGroup.childCount)
                (radioGroup.getChildAt(j) as RadioButton).isChecked = false

            map = (rg_maps.findViewById<RadioButton>(checkedId).tag as Int)
            (radioGroup.getChildAt(radioGroup.indexOfChild(rg_maps.findViewById(checkedId))) as RadioButton).isChecked = true

            radioGroup.setOnCheckedChangeListener(mapsCheckedListener)
        }
    }

    /**
     * Registered as a field initializer so the launcher exists before the activity starts. Only
     * RESULT_OK from the city chooser refreshes the shown city through setCity.
     */
    private val resultLauncher =
            registerForActivityResult(ActivityResultContracts.StartActivityForResult()) { result ->
                if (result.resultCode == RESULT_OK)
                    setCity()
            }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setTitle(R.string.menu_options_title)

        setSupportActionBar(toolbar as Toolbar)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)

        // The toolbar gets elevation once the content has scrolled more than 10 pixels, and it
        // lies flat again near the top.
        content.setOnScrollChangeListener { _: NestedScrollView, _, _, _, _ ->
            if (content.scrollY > 10)
                toolbar.elevation = resources.getDimension(R.dimen.space_small_ms)
            else
                toolbar.elevation = 0F
        }

        setupViews()

        btn_save.setOnClickListener(object : DebouncingOnClickListener() {
            override fun doClick(v: View) {
                // Save runs in this order: store lang, copy lang and map into the profile, send
                // the update, then switch the locale only if the current language tag (for example
                // "en") differs from lang.
                preferencesHelper.saveText("lang", lang)

                val profile = presenter.profile
                profile.language = lang
                profile.map = map
                presenter.updateProfile(profile)
                if (getCurrentLanguage().toLanguageTag() != lang) {
                    (application as ClientApp).setDefaultLanguage(Locale(lang))
                    setLanguage(Locale(lang))
                }

                // The credential fields are trimmed before comparison, so " abc " typed over a
                // stored "abc" counts as unchanged.
                val tenantId = et_tenant_id.text.toString().trim()
                val apiKey = et_api.text.toString().trim()
                val appId = et_app.text.toString().trim()

                // Unchanged credentials just show the success snackbar. Any changed value goes to
                // getTenantCityRequest, whose outcome arrives through showScreenState.
                if (profile.tenantId == tenantId &&
                        profile.apiKey == apiKey &&
                        profile.appId == appId)
                    UiUtils.showSnackBar(getString(R.string.saved_successfully), this@SettingsActivity)
                else
                    presenter.getTenantCityRequest(tenantId, apiKey, appId)
            }
        })

        // The city row is visible only when the "PREF_FIRST_SCREEN" preference is "shop" and there
        // is more than one city; with a single city it stays hidden.
        layout_city.visibility = if (preferencesHelper.getText("PREF_FIRST_SCREEN") != "shop" || presenter.getCitiesCount() <= 1) View.GONE else View.VISIBLE
        layout_city.setOnClickListener(object : DebouncingOnClickListener() {
            override fun doClick(v: View) {
                // The chooser is told back navigation is allowed, and its result is handled by
                // resultLauncher.
                resultLauncher.launch(
                    Intent(this@SettingsActivity, ChooseCityActivity::class.java)
                        .putExtra("arg_allow_back_action", true)
                )
            }
        })

        // init is called last, after every view handler is in place.
        presenter.init()
    }

    /**
     * The three credential fields are chained: Next on tenant id moves to the API key with its
     * text selected, Next there moves to the app id, and Done on the app id hides the keyboard.
     * Each field shows a required-input error when emptied. The lint suppression covers touch
     * listeners that never call performClick.
     */
    @SuppressLint("ClickableViewAccessibility")
    private fun setupViews() {
        layout_tenant.show()
        layout_scheme.show()

        et_tenant_id.setOnEditorActionListener { v, actionId, event ->
            if (actionId == EditorInfo.IME_ACTION_NEXT) {
                et_api.requestFocus()
                et_api.selectAll()
                return@setOnEditorActionListener true
            }
            false
        }
        et_tenant_id.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}

            override fun afterTextChanged(s: Editable?) {
                if (s.toString().isEmpty()) {
                    et_tenant_id.error = getString(R.string.error_input_required)
                }
            }
        })
        // A tap on the end drawable clears the field
        et_tenant_id.setOnTouchListener { _, event ->
            val drawableRight = 2
            if (event.action == MotionEvent.ACTION_DOWN) {
                // Index 2 of compoundDrawables is the right drawable. A press counts as a clear
                // tap when rawX is at least the view's right edge minus twice the drawable width;
                // with right 1000 and a 48-wide icon, that is x from 952 onward. Returning false
                // still lets the field handle the touch normally.
                if ((event.rawX) >= (et_tenant_id.right - et_tenant_id.compoundDrawables[drawableRight].bounds.width() * 2)) {
                    et_tenant_id.text?.clear()
                }
            }
            false
        }

        et_api.setOnEditorActionListener { v, actionId, event ->
            if (actionId == EditorInfo.IME_ACTION_NEXT) {
                et_app.requestFocus()
                et_app.selectAll()
                return@setOnEditorActionListener true
            }
            false
        }
        et_api.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}

            override fun afterTextChanged(s: Editable?) {
                if (s.toString().isEmpty()) {
                    et_api.error = getString(R.string.error_input_required)
                }
            }
        })
        et_api.setOnTouchListener { _, event ->
            val drawableRight = 2
            if (event.action == MotionEvent.ACTION_DOWN) {
                if ((event.rawX) >= (et_api.right - et_api.compoundDrawables[drawableRight].bounds.width() * 2)) {
                    et_api.text?.clear()
                }
            }
            false
        }

        et_app.setOnEditorActionListener { v, actionId, event ->
            if (actionId == EditorInfo.IME_ACTION_DONE) {
                UiUtils.hideKeyboard(this, et_app)
                et_app.clearFocus()
                return@setOnEditorActionListener true
            }
            false
        }
        et_app.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}

            override fun afterTextChanged(s: Editable?) {
                if (s.toString().isEmpty()) {
                    et_app.error = getString(R.string.error_input_required)
                }
            }
        })
        et_app.setOnTouchListener { _, event ->
            val drawableRight = 2
            if (event.action == MotionEvent.ACTION_DOWN) {
                if ((event.rawX) >= (et_app.right - et_app.compoundDrawables[drawableRight].bounds.width() * 2)) {
                    et_app.text?.clear()
                }
            }
            false
        }

    }

    /**
     * Each group is emptied before rebuilding, so repeated initVars calls do not duplicate
     * buttons. Buttons follow ALL_MAPS order and take their label from NAMES_MAPS at the same
     * index. The section is hidden when only one map is offered.
     */
    private fun initMaps() {
        rg_maps.clearCheck()
        rg_maps.removeAllViews()
        if (AppParams.MAPS.size > 1) {
            AppParams.ALL_MAPS.forEachIndexed { index, type ->
                if (AppParams.MAPS.contains(type))
                    rg_maps.addView(generateRadioButton(getString(AppConstants.NAMES_MAPS[index]), type, presenter.profile.map == type))
            }
        } else layout_maps.hide()
        rg_maps.setOnCheckedChangeListener(mapsCheckedListener)
    }

    /**
     * Each language button's tag is its LANGUAGES index. A button is added only when SUPPORT_LANG
     * contains the language, and it is pre-checked when it matches the current locale's language
     * tag.
     */
    private fun initLang() {
        rg_language.clearCheck()
        rg_language.removeAllViews()
        if (AppParams.SUPPORT_LANG.size > 1) {
            AppParams.LANGUAGES.forEachIndexed { index, type ->
                if (AppParams.SUPPORT_LANG.contains(type))
                    rg_language.addView(generateRadioButton(BusinessUtils.getLanguageLabel(this, type), index, getCurrentLanguage().toLanguageTag() == type))
            }
        } else layout_language.hide()
        rg_language.setOnCheckedChangeListener(languageCheckedListener)
    }

    /**
     * Theme buttons are labelled 1, 2, 3 and so on by position and pre-checked against
     * profile.themeId. With a single theme the group stays empty.
     */
    private fun initScheme() {
        rg_scheme.clearCheck()
        rg_scheme.removeAllViews()
        if (AppParams.THEMES.size > 1) {
            AppParams.THEMES.forEachIndexed { index, type ->
                rg_scheme.addView(generateRadioButton((index + 1).toString(), type, presenter.profile.themeId == type))
            }
        }
        rg_scheme.setOnCheckedChangeListener(schemeCheckedListener)
    }

    /**
     * Styled through a ContextThemeWrapper. The standard radio circle and background are removed,
     * and selector_radiobutton is drawn as the end drawable instead. Padding is 15 pixels top and
     * bottom. isChecked is set only when true.
     */
    private fun generateRadioButton(name: String, tag: Int, isChecked: Boolean): RadioButton {
        val radioButton = RadioButton(ContextThemeWrapper(this, R.style.CheckBoxStyle))
        radioButton.text = name
        radioButton.setTextSize(16F)
        radioButton.setTextColor(getColorFromAttr(R.attr.content_text))
        radioButton.tag = tag
        radioButton.setButtonDrawable(null)
        radioButton.background = null
        radioButton.layoutParams = FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.WRAP_CONTENT
        )
        radioButton.setCompoundDrawablesRelativeWithIntrinsicBounds(0, 0, R.drawable.selector_radiobutton, 0);
        radioButton.setPadding(0, 15, 0, 15)
        if (isChecked) radioButton.isChecked = true
        return radioButton
    }

    /**
     * The current city's id is copied into presenter.profile so it goes out with the next
     * updateProfile call. Nothing changes when the presenter has no current city.
     */
    private fun setCity() {
        presenter.getCurrentCity()?.let { city ->
            presenter.profile.cityId = city.cityId
            tv_city.text = city.cityName
        }
    }

    /**
     * Fills every field from presenter.profile and preferences, then rebuilds the three radio
     * groups from that state.
     */
    override fun initVars() {
        val profile = presenter.profile
        map = profile.map
        lang = preferencesHelper.getText("lang")

        setCity()
        et_tenant_id.setText(profile.tenantId)
        et_api.setText(profile.apiKey)
        et_app.setText(profile.appId)
        initMaps()
        initLang()
        initScheme()
    }

    /**
     * Content is hidden only while loading. Warning shows a snackbar and Error shows the
     * full-screen warning. Any other state hides the dialog, and its action decides the message: 1
     * means the save succeeded and marks the profile updated, while any other action shows the
     * account-change error.
     */
    override fun showScreenState(screenState: ScreenState) {
        content.visibility = if (screenState is ScreenState.Loading) View.GONE else View.VISIBLE
        if (screenState is ScreenState.Loading) {
            UiUtils.hideKeyboard(this, null)
            UiUtils.changeFullscreenDialogState(fullscreen_dialog, "LOADING", null, null)
        } else if (screenState is ScreenState.Warning) {
            UiUtils.changeFullscreenDialogState(fullscreen_dialog, "HIDDEN", null, null)
            UiUtils.showSnackBar(getString(R.string.error_while_account_changing), this)
        } else if (screenState is ScreenState.Error) {
            UiUtils.changeFullscreenDialogState(fullscreen_dialog, "WARNING", null, getString(R.string.error))
        } else {
            UiUtils.changeFullscreenDialogState(fullscreen_dialog, "HIDDEN", null, null)
            when (screenState.action) {
                1 -> {
                    isProfileUpdated = true
                    UiUtils.showSnackBar(getString(R.string.saved_successfully), this)
                }
                else -> UiUtils.showSnackBar(getString(R.string.error_while_account_changing), this)
            }
        }
    }

    /**
     * The up arrow goes through onBackPressed, so it follows the same updated-profile rule as the
     * back key.
     */
    override fun onSupportNavigateUp(): Boolean {
        onBackPressed()
        return true
    }

    /**
     * After a successful update the main screen is started and this one finished, with
     * order-status checking switched off. addFlags(0) adds no flags.
     */
    override fun onBackPressed() {
        if (isProfileUpdated) {
            startActivity(BusinessUtils.getMainScreenIntent(this)
                    .addFlags(0)
                    .putExtra("arg_checking_order_status_required", false))
            finish()
        } else super.onBackPressed()
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean = when (item.itemId) {
        R.id.home -> {
            onBackPressed()
            true
        }
        else -> super.onOptionsItemSelected(item)
    }
}
