/*
 * Carries one bonus value string; reading it before assignment throws.
 */
package com.veltalix.demorestaurant.data.network.response

class PersonalBonus {
    lateinit var value: String
}
