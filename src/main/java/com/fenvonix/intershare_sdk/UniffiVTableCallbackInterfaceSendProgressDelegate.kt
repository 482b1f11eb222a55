/*
 * Callback table for send progress: the progress-changed handler, then the free hook, in the
 * listed field order.
 */
package com.fenvonix.intershare_sdk

import com.sun.jna.Structure

@Structure.FieldOrder("progressChanged", "uniffiFree")
internal class UniffiVTableCallbackInterfaceSendProgressDelegate(
    @JvmField internal var progressChanged: UniffiCallbackInterfaceSendProgressDelegateMethod0,
    @JvmField internal var uniffiFree: UniffiCallbackInterfaceFree,
) : Structure() {
}
