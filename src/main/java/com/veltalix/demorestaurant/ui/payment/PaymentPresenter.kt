/*
 * Drives the payment-method screen. It loads the profile and payment list from ProfileRepository,
 * pushes them to the Moxy view state, and handles card binding checks, card listing, adding and
 * deleting cards, balance refresh and payment selection. Most network calls report through
 * RequestCallbackListener, usually showing Loading before the request and a Warning on error. The
 * balance request instead runs as a coroutine on the IO dispatcher and switches to Main for view
 * calls. The presenter keeps profile and paymentList as its working state, so init must run before
 * any method that reads profile, or the lateinit access throws.
 */
package com.veltalix.demorestaurant.ui.payment

import android.content.Context

import com.veltalix.demorestaurant.R
import com.veltalix.demorestaurant.data.PreferencesHelper
import com.veltalix.demorestaurant.data.model.PaymentType
import com.veltalix.demorestaurant.data.model.Profile
import com.veltalix.demorestaurant.data.model.tariff.Tariff
import com.veltalix.demorestaurant.data.model.tariff.TariffOption
import com.veltalix.demorestaurant.data.network.RequestCallbackListener
import com.veltalix.demorestaurant.data.network.RequestResult
import com.veltalix.demorestaurant.data.network.response.tenant.tariff.TariffResponse
import com.veltalix.demorestaurant.data.repository.profile.ProfileRepository
import com.veltalix.demorestaurant.data.repository.tenant.TenantRepository
import com.veltalix.demorestaurant.data.state.ScreenState
import com.veltalix.demorestaurant.data.storage.mappers.tariff.TariffOptionToOptionMapper
import com.veltalix.demorestaurant.data.storage.mappers.tariff.TariffResponseToTariffMapper
import com.veltalix.demorestaurant.util.CollectionHelper.checkedListTypeOf
import com.veltalix.demorestaurant.util.ErrorUtils

import com.google.firebase.crashlytics.FirebaseCrashlytics

import io.reactivex.disposables.Disposable

import java.util.Date

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

import moxy.MvpPresenter
import moxy.presenterScope

class PaymentPresenter(
    val context: Context,
    private val profileRepository: ProfileRepository,
    private val tenantRepository: TenantRepository,
    private val preferencesHelper: PreferencesHelper,
    private val tariffResponseToTariffMapper: TariffResponseToTariffMapper,
    private val tariffOptionToOptionMapper: TariffOptionToOptionMapper
) : MvpPresenter<PaymentView>() {

    /**
     * Working copy of the profile; init sets it, the balance refresh and payment selection replace
     * it, and updateProfile writes it back.
     */
    lateinit var profile: Profile

    /**
     * Last payment list loaded or rebuilt; it is a read-only List, so the += below builds a new
     * list instead of changing the old one.
     */
    var paymentList: List<PaymentType> = emptyList()

    var operationId: String? = null

    fun init() {
        // Loaded first because the bonus display two lines below reads it.
        profile = profileRepository.getProfile()

        paymentList = profileRepository.getPaymentList()

        viewState.showPaymentList(paymentList)
        viewState.showBonusData(parseBonusValue(profile.bonusValue))
        // The view is told true when the repository finds an entry of type CARD, false when the
        // lookup returns null.
        viewState.isContainCardPayment(profileRepository.getPaymentByType("CARD") != null)
    }

    /**
     * The view gets Loading, then either Success carrying the integer result from the repository
     * or a Warning built from the error.
     */
    fun checkCardBinding(orderId: String) {
        profileRepository.checkCardBinding(profile, orderId, object : RequestCallbackListener {
            override fun onPreExecute(disposable: Disposable) {
                viewState.showScreenState(ScreenState.Loading)
            }

            override fun onError(err: Throwable) {
                // A failed check clears the stored operation id before the warning is shown.
                operationId = null

                viewState.showScreenState(ScreenState.Warning(context.getString(ErrorUtils.getErrorDescription(err))))
            }

            override fun onSuccess(result: Int) {
                viewState.showScreenState(ScreenState.Success(result))
            }

            override fun onPostExecute() {}
        })
    }

    fun requestClientBalance() {
        // Unauthorized profiles get an auth-required warning and no request is sent.
        if (!profile.authorized) {
            viewState.showScreenState(ScreenState.Warning(context.getString(R.string.auth_required)))
            return
        }

        viewState.showScreenState(ScreenState.Loading)

        // The request and the repository writes run off the main thread; every view call below is
        // wrapped in withContext(Dispatchers.Main).
        presenterScope.launch(Dispatchers.IO) {

            when (val result = profileRepository.getClientBalance(profile, null)) {
                is RequestResult.Success -> {
                    // handleBalanceResult returns the new payment list, and profile is then reread
                    // from the repository, so the bonus shown comes from the stored copy, not the
                    // old in-memory object.
                    paymentList =
                        profileRepository.handleBalanceResult(profile, null, result.data)
                    profile = profileRepository.getProfile()
                    withContext(Dispatchers.Main) {
                        viewState.showBonusData(parseBonusValue(profile.bonusValue))
                        viewState.showPaymentList(paymentList)
                        viewState.showScreenState(ScreenState.Success())
                    }
                }
                is RequestResult.Error -> {
                    withContext(Dispatchers.Main) {
                        viewState.showScreenState(ScreenState.Error(context.getString(ErrorUtils.getErrorDescription(result.throwable))))
                        // Only the Error branch is sent to Crashlytics; a Warning carries
                        // result.info and is only shown to the user.
                        FirebaseCrashlytics.getInstance().recordException(result.throwable)
                    }

                }
                is RequestResult.Warning -> {
                    withContext(Dispatchers.Main) {
                        viewState.showScreenState(ScreenState.Warning(context.getString(ErrorUtils.getErrorDescription(result.info))))
                    }

                }
            }
        }
    }

    fun setAllowBonusPayment(allow: Boolean) {
        // The flag is stored as 1 or 0 and persisted directly; profile already holds this object,
        // so updateProfile is not needed.
        profile.paymentBonus = if (allow) 1 else 0
        profileRepository.updateProfile(profile)
    }

    fun editCardMode(isEditMode: Boolean) {
        var list = mutableListOf<PaymentType>()
        // In edit mode only CARD entries are shown; otherwise the full stored list. paymentList
        // itself is left unchanged either way.
        if (isEditMode) {

            for (paymentType in profileRepository.getPaymentList())
                if (paymentType.paymentType == "CARD")
                    list.add(paymentType)
        } else {
            list = profileRepository.getPaymentList().toMutableList()
        }

        viewState.showPaymentList(list)
    }

    fun requestCardList() {
        // Replaces all stored card entries with the server's card list, then rebuilds the selected
        // payment from it.
        profileRepository.getCardList(
            profile,
            object : RequestCallbackListener {
                override fun onPreExecute(disposable: Disposable) {
                    viewState.showScreenState(ScreenState.Loading)
                }

                override fun onError(err: Throwable) {
                    viewState.showScreenState(ScreenState.Warning(context.getString(ErrorUtils.getErrorDescription(err))))
                }

                override fun onSuccess(result: List<Any>) {
                    val list = result.checkedListTypeOf<String>()!!
                    viewState.enableBindCheckingProcess(false)

                    //"Стираем" все имеющиеся данные об оплате картой, оставляем НАЛИЧНЫЙ расчет
                    profileRepository.deletePaymentCardList()
                    // After the card entries are wiped, a CASH entry is added so cash stays in the
                    // stored list.
                    profileRepository.addPaymentType(
                        "CASH",
                        "CASH",
                        null,
                        null,
                        null
                    )

                    // Called with the profile's own current values, so pan, company and type are
                    // written back unchanged. Because old and new type are then equal, the tariff
                    // refresh runs only when the current type is CORP_BALANCE; clientType is also
                    // reset.
                    saveProfilePayment(
                        profile,
                        profile.paymentType,
                        profile.company,
                        profile.pan
                    )

                    // Read before the cards are inserted, so it holds the non-card entries; the
                    // new cards are appended from paymentTypeList further down.
                    paymentList = profileRepository.getPaymentList()
                    val paymentTypeList = mutableListOf<PaymentType>()
                    if (list.isNotEmpty()) {
                        for (card in list) {
                            profileRepository.addPaymentType(
                                card,
                                "CARD",
                                null,
                                null,
                                null
                            )
                            paymentTypeList.add(PaymentType(card, "CARD"))
                        }
                        // With cards present, the last card in the server list becomes the
                        // selected one; for ["a","b"] the pan is "b".
                        profile.paymentType = "CARD"
                        profile.pan = list[list.size - 1]
                    } else if (profile.paymentType == "CARD") {
                        profile.pan = ""
                        profile.paymentType = "CASH"
                    }


                    paymentList += paymentTypeList

                    if (paymentList.isEmpty()) {
                        // Reached only if the repository returned no entries even after the CASH
                        // insert; the type string is kept exactly as written.
                        profile.paymentType = "INDEFINED"
                    }
                    updateProfile(profile)
                    viewState.showPaymentList(paymentList)

                    viewState.showScreenState(ScreenState.Success())
                }

                override fun onPostExecute() {}
            }
        )
    }

    fun requestDeleteCard(pan: String) {
        profileRepository.deleteCard(
            profile,
            pan,
            object : RequestCallbackListener {
                override fun onPreExecute(disposable: Disposable) {
                    viewState.showScreenState(ScreenState.Loading)
                }

                override fun onError(err: Throwable) {
                    viewState.showScreenState(ScreenState.Warning(context.getString(ErrorUtils.getErrorDescription(err))))
                }

                override fun onSuccess(result: Boolean) {
                    // A false result means the server did not remove the card; only a warning is
                    // shown and nothing local changes.
                    if (result) {
                        viewState.showSnackBar(context.getString(R.string.payment_removing_card_success))
                        profileRepository.deletePayment(pan)
                        paymentList = profileRepository.getPaymentList()


                        //Проверка наличия выбраннного способа оплаты в списке
                        var typeExists = false
                        // Searches the remaining entries for the current selection, skipping the
                        // deleted pan. A CARD selection must also match the pan; other types match
                        // on type alone. Example: selected CARD "x" and deleted "x" gives no
                        // match, so a fallback follows.
                        for (paymentType in paymentList)
                            if (paymentType.paymentId != pan)
                                if (profile.paymentType == paymentType.paymentType)
                                    if (profile.paymentType == "CARD") {
                                        if (profile.pan == paymentType.paymentId) {
                                            typeExists = true
                                            break
                                        }
                                    } else {
                                        typeExists = true
                                        break
                                    }

                        //Если способ оплаты, который был выбран ранее, отсутствует,
                        //устанавливаем другой способ оплаты
                        if (!typeExists && paymentList.isNotEmpty()) {
                            // The fallback is the first entry: a card sets pan, CORP_BALANCE sets
                            // company, and any other type clears both. The card branch keeps the
                            // old company value.
                            val paymentType = paymentList[0]
                            if (paymentType.paymentType == "CARD") {
                                profile.pan = paymentType.paymentId
                                profile.paymentType = "CARD"
                            } else if (paymentType.paymentType == "CORP_BALANCE") {
                                profile.company = paymentType.paymentId
                                profile.paymentType = "CORP_BALANCE"
                            } else {
                                profile.pan = ""
                                profile.company = ""
                                profile.paymentType = paymentType.paymentType
                            }
                        }

                        updateProfile(profile)
                        viewState.showPaymentList(paymentList)

                        // The final balance refresh reloads the list and bonus and ends the
                        // loading state with Success, Error or Warning.
                        requestClientBalance()
                    } else
                        viewState.showScreenState(ScreenState.Warning(context.getString(R.string.payment_removing_card_error)))
                }

                override fun onPostExecute() {}
            }
        )
    }

    /**
     * Writes the given values, then, when switching to or from CORP_BALANCE, starts an
     * asynchronous tariff reload. The clientType change and profile save at the end run right
     * away, not after the tariff callback.
     */
    private fun saveProfilePayment(
        profile: Profile,
        currentPaymentType: String,
        currentCompany: String,
        currentPan: String
    ) {

        profile.pan = currentPan
        profile.company = currentCompany
        val oldPayment = profile.paymentType
        profile.paymentType = currentPaymentType

        if ("CORP_BALANCE" == oldPayment || "CORP_BALANCE" == currentPaymentType) {
            //получаем все имеющиеся тарифы для корпоративного клиента

            tenantRepository.getTariffList(
                profile,
                object : RequestCallbackListener {
                    override fun onPreExecute(disposable: Disposable) {}

                    override fun onError(err: Throwable) {
                        viewState.showScreenState(ScreenState.Warning(context.getString(ErrorUtils.getErrorDescription(err))))
                    }

                    override fun onSuccess(result: List<Any>) {
                        // Records the reload time as epoch milliseconds under "save_tariff".
                        preferencesHelper.saveText("save_tariff", Date().time.toString())

                        //перезаписываем тарифы в базе
                        tenantRepository.deleteTariffList()
                        tenantRepository.deleteTariffOptions()
                        tenantRepository.deleteBonusDataList()

                        for (tariffResponse in result.checkedListTypeOf<TariffResponse>()!!) {
                            //пропускаем тарифы с quantitativeInfo
                            if (tariffResponse.quantitativeInfo != null)
                                // Skipped tariffs are not stored at all, and neither are their
                                // options.
                                continue

                            val tariff =
                                tariffResponseToTariffMapper.responseToCached(tariffResponse)
                            val optionList = mutableListOf<TariffOption>()
                            // Each option is stored on its own and also attached to the tariff
                            // before the tariff is inserted.
                            for (tariffOptionResponse in tariffResponse.additionalOptions) {
                                val option =
                                    tariffOptionToOptionMapper.responseToCached(tariffOptionResponse)

                                tenantRepository.insertTariffOption(option)

                                optionList.add(option)
                            }
                            tariff.optionList = optionList

                            tenantRepository.insertTariff(tariff)

                            //Записываем полученные из ответа бонусы, если таковые имеются
                            if (tariff.bonusData == null)
                                // Bonus data is stored only for tariffs that carry it.
                                continue

                            tenantRepository.insertBonusData(tariff.bonusData!!)
                        }

                        var flag = true

                        val tariffs: MutableList<Pair<Boolean, Tariff>> = mutableListOf()

                        for (cTariff in tenantRepository.getTariffListFull()) {
                            tariffs.add(Pair(flag, cTariff))
                            if (flag)
                                flag = false
                        }
                    }

                    override fun onPostExecute() {}
                }
            )
        }

        profile.clientType =
            if (currentPaymentType == "CORP_BALANCE") "company" else "base"
        updateProfile(profile)
    }

    fun parseBonusValue(value: String): Double {
        val parsedValue = value.replace("[^\\d-.]".toRegex(), "")
        return if (parsedValue.isNotEmpty()) parsedValue.toDouble() else 0.0
    }

    /**
     * Replaces the working copy and persists it; every profile change in this presenter except the
     * bonus flag goes through here.
     */
    fun updateProfile(profile: Profile) {
        this.profile = profile
        profileRepository.updateProfile(profile)
    }

    fun addCard() {
        // The view is only notified by the callbacks below; a successful response opens the web
        // screen for binding the card.
        profileRepository.createCardRequest(
            profile, object : RequestCallbackListener {
                override fun onPreExecute(disposable: Disposable) {
                    viewState.showScreenState(ScreenState.Loading)
                }

                override fun onError(err: Throwable) {
                    viewState.showScreenState(ScreenState.Warning(context.getString(ErrorUtils.getErrorDescription(err))))
                }

                override fun onSuccess(orderId: String?, html: String?) {
                    // Only &lt; and &gt; are unescaped; other entities stay as they are. The web
                    // screen opens only when both the order id and the HTML are present, and
                    // nothing is shown otherwise.
                    val h = html?.replace("&lt;", "<")?.replace("&gt;", ">")
                    if (orderId != null && h != null) {
                        viewState.showWebScreen(orderId, h)
                    }
                }

                override fun onPostExecute() {}
            }
        )
    }

    fun onPaymentSelected(paymentType: PaymentType) {
        // The repository returns the updated profile, which replaces the working copy; the list is
        // then reread and redrawn.
        profile = profileRepository.selectProfilePayment(profile, paymentType)

        viewState.showPaymentList(profileRepository.getPaymentList())
    }
}
