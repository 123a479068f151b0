/*
 * Empty listener type that BaseDialog accepts through its nullable listener field.
 */
package com.veltalix.demorestaurant.ui.dialog

interface BaseDialogListener
