/*
 * View contract for the web page screen; it declares no commands.
 */
package com.veltalix.demorestaurant.ui.other.web_page

import moxy.MvpView

interface WebPageView : MvpView {
}
