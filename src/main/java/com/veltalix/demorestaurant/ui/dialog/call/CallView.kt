/*
 * Marks the call dialog as a Moxy view declaring no commands.
 */
package com.veltalix.demorestaurant.ui.dialog.call

import moxy.MvpView

interface CallView : MvpView
