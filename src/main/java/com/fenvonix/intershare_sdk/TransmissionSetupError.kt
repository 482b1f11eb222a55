/*
 * Defines an exception for transfer setup failure. Its one case reports the native error text as
 * its message.
 */
package com.fenvonix.intershare_sdk

sealed class TransmissionSetupError : kotlin.Exception() {
    class UnableToStartTcpServer(val `error`: String) : TransmissionSetupError() {
        override val message get() = "error=$error"
    }
}
