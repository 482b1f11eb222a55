/*
 * Callback table holding the handler for a received connection request, then the free hook, laid
 * out in the listed order.
 */
package com.fenvonix.intershare_sdk

import com.sun.jna.Structure

@Structure.FieldOrder("receivedConnectionRequest", "uniffiFree")
internal class UniffiVTableCallbackInterfaceNearbyConnectionDelegate(
    @JvmField internal var receivedConnectionRequest: UniffiCallbackInterfaceNearbyConnectionDelegateMethod0,
    @JvmField internal var uniffiFree: UniffiCallbackInterfaceFree,
) : Structure() {
}
