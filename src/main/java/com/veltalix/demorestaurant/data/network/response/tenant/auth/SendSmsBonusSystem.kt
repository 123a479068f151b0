package com.veltalix.demorestaurant.data.network.response.tenant.auth

/**
 * Процесс получения SMS пароля. Ответы сервера
 */

data class SendSmsBonusSystem (
    val name: String? = null,
    val active: Int? = null,
    val id: Int? = null
)
