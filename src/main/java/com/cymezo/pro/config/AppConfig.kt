/*
 * Fixed web addresses for three agreement and policy pages.
 */
package com.cymezo.pro.config

object AppConfig {
    const val userAgreementUrl = "http://www.service-host.example/agreement"
    const val privacyUrl = "http://www.service-host.example/privacy"
    const val insuranceServiceUrl = "http://www.service-host.example/recharge-agreement"
}
