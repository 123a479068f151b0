/*
 * Runs the chat for one order: it sends messages, loads the order's chat history from the order
 * repository, and shows the results in a Moxy ChatView. init must be called before any send or
 * load, because it sets the profile that every request uses and gives the order id to the mapper.
 * Requests run on the IO dispatcher, and view updates switch back to Main. A successful send
 * reloads page "1" and adds only the messages that are not already in the list.
 */
package com.veltalix.demorestaurant.ui.dialog.chat

import android.content.Context
import com.veltalix.demorestaurant.data.model.Profile
import com.veltalix.demorestaurant.data.model.base.IHasId
import com.veltalix.demorestaurant.data.network.RequestResult
import com.veltalix.demorestaurant.data.network.response.order.chat.OrderChatListResponse
import com.veltalix.demorestaurant.data.network.response.order.chat.SendOrderChatMessageResponse
import com.veltalix.demorestaurant.data.repository.order.OrderRepository
import com.veltalix.demorestaurant.data.repository.profile.ProfileRepository
import com.veltalix.demorestaurant.data.state.ScreenState
import com.veltalix.demorestaurant.data.storage.mappers.order.OrderChatListMapper
import com.veltalix.demorestaurant.util.ErrorUtils
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import moxy.MvpPresenter
import moxy.presenterScope

class ChatPresenter(
    val context: Context,
    private val profileRepository: ProfileRepository,
    private val orderRepository: OrderRepository,
    private val orderChatListMapper: OrderChatListMapper,
    private var orderId: String
) : MvpPresenter<ChatView>() {

    /**
     * Every request reads this, so calling sendMessage or requestChatList before init throws an
     * UninitializedPropertyAccessException.
     */
    lateinit var profile: Profile
    /**
     * Set true when a load starts and cleared on every result branch; the presenter only writes
     * it, never reads it.
     */
    var isLoading = false

    /**
     * page is the page a normal load asks for, and nothing here advances it; maxPage takes the
     * reply's lastPage, or falls back to page when the meta is missing.
     */
    var page = 1
    var maxPage = 1

    /**
     * Holds messages across loads: normal loads append at the end, and unread refreshes put new
     * items at the front.
     */
    var messageList: MutableList<IHasId> = mutableListOf()

    fun init() {
        profile = profileRepository.getProfile()
        orderChatListMapper.orderId = orderId
    }

    fun sendMessage(text: String) {
        presenterScope.launch {
            // Every outcome below replaces this Loading state with Success, Error or Warning.
            viewState.showScreenState(ScreenState.Loading)

            withContext(Dispatchers.IO) {
                val response = orderRepository.sendOrderChatMessage(
                    profile,
                    orderId,
                    text
                )
                // Error describes the throwable and Warning describes the info; both go through
                // ErrorUtils to a string resource id for context.getString.
                when (response) {
                    is RequestResult.Error -> withContext(Dispatchers.Main) { viewState.showScreenState(
                        ScreenState.Error(context.getString(
                            ErrorUtils.getErrorDescription(
                                response.throwable
                            )))
                    ) }
                    is RequestResult.Warning -> withContext(Dispatchers.Main) { viewState.showScreenState(
                        ScreenState.Warning(context.getString(
                            ErrorUtils.getErrorDescription(
                                response.info)
                            ))
                    ) }
                    is RequestResult.Success -> {
                        // Assumes the send call returns a SendOrderChatMessageResponse; any other
                        // type throws a ClassCastException here.
                        val chatResponse = (response.data as SendOrderChatMessageResponse).result
                        // A message that was not sent (isSent false or missing) is shown as a
                        // warning with the reply's info.
                        if(chatResponse?.isSent == true) {
                            withContext(Dispatchers.Main) {
                                // Suspends without blocking the main thread, so Success appears
                                // about 500 ms after the reply.
                                delay(500)
                                viewState.showScreenState(ScreenState.Success())
                            }
                            // Starts its own coroutine with addOnlyUnread, so the new message is
                            // merged in from page "1" without clearing the list.
                            requestChatList(true)
                        } else withContext(Dispatchers.Main) { viewState.showScreenState(
                            ScreenState.Warning(context.getString(
                                ErrorUtils.getErrorDescription(
                                    response.data.info)
                                ))
                        ) }
                    }
                }
            }
        }
    }



    fun requestChatList(addOnlyUnread: Boolean = false, addNextPage: Boolean = false) {
        presenterScope.launch {
            isLoading = true

            // Only next-page loads show this loader; list loads never show the full Loading state.
            if(addNextPage) viewState.showMessageListLoader()

            withContext(Dispatchers.IO) {
                // An unread refresh always asks for page "1" and ignores page.
                val response = orderRepository.getOrderChatList(
                    profile,
                    if(addOnlyUnread) "1" else page.toString(),
                    orderId
                )

                when (response) {
                    is RequestResult.Error -> withContext(Dispatchers.Main) {
                        isLoading = false
                        viewState.showScreenState(
                        ScreenState.Error(context.getString(
                            ErrorUtils.getErrorDescription(
                                response.throwable
                            )))
                    ) }
                    is RequestResult.Warning -> {
                        // Clears isLoading on failure, as the Error branch does.
                        isLoading = false
                        withContext(Dispatchers.Main) { viewState.showScreenState(
                            ScreenState.Warning(context.getString(
                                ErrorUtils.getErrorDescription(
                                    response.info)
                            ))
                        ) }
                    }
                    is RequestResult.Success -> {
                        val chatListResponse = (response.data as OrderChatListResponse).result

                        maxPage = chatListResponse?.meta?.lastPage?.toInt() ?: page

                        val messages = chatListResponse?.messages
                        // A null message list becomes an empty one, so a reply with no messages
                        // leaves messageList as it was.
                        val cachedList = orderChatListMapper
                            .responseToCachedList(messages ?: emptyList())

                        when {
                            addOnlyUnread -> {
                                val list = mutableListOf<IHasId>()
                                cachedList.forEach {
                                    // Uses equals on the mapped items, so an item that compares
                                    // equal to one already held is skipped.
                                    if(!messageList.contains(it)) {
                                        list.add(it)
                                    }
                                }
                                // If messageList holds A,B and page 1 maps to C,A, only C is new
                                // and the result is C,A,B.
                                messageList = (list + messageList).toMutableList()
                            }
                            else -> messageList.addAll(cachedList)
                        }

                        isLoading = false

                        withContext(Dispatchers.Main) {
                            viewState.showScreenState(ScreenState.Success())
                            // Passes the messageList instance itself, so after a normal load the
                            // view holds the same list that later appends change.
                            viewState.showMessageList(messageList)
                        }
                    }
                }
            }
        }
    }
}
