/*
 * Lets the user pick a city and saves it to the profile. onCreate lists only tenant cities whose
 * ids also appear in the app configuration. Choosing one writes its id to the profile, returns
 * RESULT_OK and closes the screen. The intent's back-allowed extra controls both the up arrow and
 * whether back or up can leave without a choice.
 */
package com.veltalix.demorestaurant.ui.choose_city

import android.app.Activity
import android.os.Bundle
import android.view.View
import androidx.appcompat.widget.Toolbar
import androidx.recyclerview.widget.RecyclerView
import com.veltalix.demorestaurant.R
import com.veltalix.demorestaurant.data.model.tenant.City
import com.veltalix.demorestaurant.data.repository.profile.ProfileRepository
import com.veltalix.demorestaurant.data.repository.tenant.TenantRepository
import com.veltalix.demorestaurant.ui.base.MvpLocalizedCompatActivity
import com.veltalix.demorestaurant.ui.view.recyclerview.DividerItemDecorator
import com.veltalix.demorestaurant.util.ui.UiUtils
import org.koin.android.ext.android.inject

class ChooseCityActivity : MvpLocalizedCompatActivity(R.layout.activity_choose_city) {

    private val tenantRepository: TenantRepository by inject()
    private val profileRepository: ProfileRepository by inject()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setTitle(R.string.select_city)

        setSupportActionBar(findViewById<View>(R.id.toolbar) as Toolbar)
        supportActionBar?.setDisplayHomeAsUpEnabled(intent.getBooleanExtra("arg_allow_back_action", false))


        // The list is an intersection by id. With configured ids A and B and tenant cities A and
        // C, only A is shown. A missing configuration gives an empty id list, so no cities appear.
        val appCityIdList: List<String> = tenantRepository.getAppConfiguration()?.cityList.orEmpty().map { it.cityId }
        val cities = tenantRepository.getTenantCityList()
            .filter { city -> city.cityId in appCityIdList }

        findViewById<RecyclerView>(R.id.choose_city_rv).adapter = ChooseCityAdapter(cities, object : ChooseCityAdapter.OnChooseCityClick {
            override fun onItemClick(city: City) {
                val profile = profileRepository.getProfile()
                profile.cityId = city.cityId
                profileRepository.updateProfile(profile)
                setResult(Activity.RESULT_OK)
                finish()
            }
        })

        findViewById<RecyclerView>(R.id.choose_city_rv).addItemDecoration(DividerItemDecorator(this, false, false, null, null, false))
    }

    override fun onBackPressed() {
        // Without the extra, leaving is refused and a snackbar repeats the prompt, so the screen
        // closes only through a city choice.
        if (intent.getBooleanExtra("arg_allow_back_action", false)) {
            super.onBackPressed()
        } else {
            UiUtils.showSnackBar(getString(R.string.select_city), this)
        }
    }

    override fun onSupportNavigateUp(): Boolean {
        // Routing up through onBackPressed applies the same rule to the toolbar arrow.
        onBackPressed()
        return true
    }
}
