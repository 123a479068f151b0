/*
 * Shows a paged list of news from NewsPresenter, which shares its page, maxPage, isLoading and
 * newsList with this screen. Pull-to-refresh resets the page to 1 and reloads. Scrolling near the
 * end raises the page and requests more. Tapping a News item opens NewsReaderDialog with its id.
 * The presenter sends results back through showNewsList and showScreenState.
 */
package com.veltalix.demorestaurant.ui.other.news

import android.graphics.Canvas
import android.graphics.Rect
import android.graphics.drawable.Drawable
import android.os.Bundle
import android.view.View
import androidx.appcompat.widget.Toolbar
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.veltalix.demorestaurant.R
import com.veltalix.demorestaurant.data.model.base.IHasId
import com.veltalix.demorestaurant.data.model.shop.News
import com.veltalix.demorestaurant.data.state.ScreenState
import com.veltalix.demorestaurant.ui.base.MvpLocalizedCompatActivity
import com.veltalix.demorestaurant.ui.base.recyclerview.BaseItemsAdapter
import com.veltalix.demorestaurant.ui.base.recyclerview.OnItemClickListener
import com.veltalix.demorestaurant.ui.dialog.news_read.NewsReaderDialog
import com.veltalix.demorestaurant.util.isNotShowing
import com.veltalix.demorestaurant.util.show
import com.veltalix.demorestaurant.util.ui.UiUtils
import kotlinx.android.synthetic.main.activity_news.*
import moxy.ktx.moxyPresenter
import org.koin.android.ext.android.getKoin

class NewsActivity : MvpLocalizedCompatActivity(), NewsView {

    /**
     * The presenter instance is taken from Koin's root scope inside moxyPresenter, not built here.
     */
    val presenter by moxyPresenter {
        getKoin().scopeRegistry.rootScope.get<NewsPresenter>()
    }

    /**
     * Holds the last opened reader, so the click handler can check it before opening another one.
     */
    private var dialogNews: NewsReaderDialog? = null

    private var newsAdapter: BaseItemsAdapter? = null

    override fun onCreate(savedInstanceState : Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.activity_news)

        initToolbar()

        swipe.setOnRefreshListener {
            // The page is reset before the request so the reload starts from the first page. The
            // true flag is what sets this call apart from the paging call's false.
            presenter.page = 1
            presenter.requestNewsList(true)
        }

        // The adapter starts from a copy of whatever list the presenter already holds. Later lists
        // replace it through showNewsList.
        newsAdapter = BaseItemsAdapter(presenter.newsList.toMutableList(), object : OnItemClickListener {
            override fun onItemClick(item: IHasId) {
                // Only News items open the reader. Any other IHasId item in the list is ignored on
                // tap.
                if (dialogNews.isNotShowing() && item is News) {
                    dialogNews = NewsReaderDialog()
                    dialogNews?.arguments = Bundle().apply {
                        putString("news_id", item.newsId)
                    }

                    dialogNews?.show(supportFragmentManager)
                }
            }
        })

        rv_news.adapter = newsAdapter

        rv_news.addItemDecoration(object : RecyclerView.ItemDecoration() {

            override fun getItemOffsets(
                outRect: Rect,
                view: View,
                parent: RecyclerView,
                state: RecyclerView.State
            ) {
                // The same offset is used above and below each item, so two neighbouring items are
                // two space_small_l apart.
                outRect.top = resources.getDimensionPixelSize(R.dimen.space_small_l)
                outRect.bottom = resources.getDimensionPixelSize(R.dimen.space_small_l)
            }

            override fun onDraw(c: Canvas, parent: RecyclerView, state: RecyclerView.State) {
                val divider: Drawable = ContextCompat.getDrawable(parent.context, R.drawable.divider)
                    ?: return

                val left = parent.paddingLeft
                val right = parent.width - parent.paddingRight

                val count = parent.childCount
                // No divider is drawn under the last attached child. Each divider starts one
                // offset below its child. For example, a child bottom of 400 with a 16px offset
                // gives a divider from 416 to 416 plus intrinsicHeight.
                for (i in 0 until count - 1) {
                    val child: View = parent.getChildAt(i)

                    val top: Int = child.bottom + resources.getDimensionPixelSize(R.dimen.space_small_l)
                    val bottom: Int = top + divider.intrinsicHeight

                    divider.setBounds(left, top, right, bottom)
                    divider.draw(c)
                }
            }
        })

        val listener = object : RecyclerView.OnScrollListener() {
            // -1 marks that no scroll callback has run yet, so the first one can never load a
            // page.
            private var lastVisibleItemPosition = -1

            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                if (dy != 0) {
                    val elevationDimen = resources.getDimension(R.dimen.space_small_ms)

                    // The toolbar is raised whenever the list is not at its top, or once scrolling
                    // has stopped. It drops to 0 only during a scroll at the top.
                    val elevationValue = if (rv_news.canScrollVertically(-1) || recyclerView.scrollState == RecyclerView.SCROLL_STATE_IDLE) {
                        elevationDimen
                    } else {
                        0f
                    }
                    toolbar.elevation = elevationValue
                }

                val adapter = recyclerView.adapter ?: return
                val layoutManager = recyclerView.layoutManager as LinearLayoutManager
                val currentLastCompletelyVisibleItemPosition: Int = layoutManager.findLastCompletelyVisibleItemPosition()

                // Load the next page when the list is scrolled close to its end
                if (currentLastCompletelyVisibleItemPosition >= adapter.itemCount - 5) {
                    // All four checks must pass: the list is non-empty, pages remain, this is not
                    // the first callback, and nothing is loading. With 20 items, a last fully
                    // visible position of 15 passes the threshold of 15.
                    if (adapter.itemCount > 0) {
                        if (presenter.page < presenter.maxPage) {
                            if (lastVisibleItemPosition != -1) {
                                if (!presenter.isLoading) {
                                    // The page is raised before the request, so the presenter
                                    // fetches the next page. The isLoading check keeps repeated
                                    // scroll events from requesting it twice.
                                    presenter.page++
                                    presenter.requestNewsList(false)
                                }
                            }
                        }
                    }
                }

                // Recorded on every callback, including those that did not load.
                lastVisibleItemPosition = currentLastCompletelyVisibleItemPosition
            }
        }

        rv_news.addOnScrollListener(listener)

        // Called last so the adapter and listeners exist before the presenter pushes its first
        // state. A retained presenter that already holds loaded news keeps its pages.
        if (presenter.newsList.none { it is News && !it.isFake }) {
            presenter.init()
        }
    }

    private fun initToolbar() {
        setSupportActionBar(toolbar as Toolbar)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        supportActionBar?.title = getString(R.string.news_and_promotions)
    }

    override fun showNewsList(newsList: List<IHasId>) {
        newsAdapter?.setItem(newsList)
    }

    override fun showScreenState(screenState: ScreenState) {
        // The refresh spinner stops on any state, so it never stays on after a reply.
        swipe.isRefreshing = false

        // Only Loading shows the overlay. Every other state hides it.
        val state = if (screenState is ScreenState.Loading) "LOADING" else "HIDDEN"

        UiUtils.changeFullscreenDialogState(fullscreen_dialog, state, null, null)

        if (state == "LOADING") {
            UiUtils.hideKeyboard(this, null)
        }
    }

    override fun onSupportNavigateUp(): Boolean {
        // Up navigation behaves exactly like the back button.
        onBackPressed()
        return true
    }
}
