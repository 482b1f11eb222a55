/*
 * Callback table holding the L2CAP connection opener and then the free hook, laid out in the
 * listed order.
 */
package com.fenvonix.intershare_sdk

import com.sun.jna.Structure

@Structure.FieldOrder("openL2capConnection", "uniffiFree")
internal class UniffiVTableCallbackInterfaceL2CapDelegate(
    @JvmField internal var openL2capConnection: UniffiCallbackInterfaceL2CapDelegateMethod0,
    @JvmField internal var uniffiFree: UniffiCallbackInterfaceFree,
) : Structure() {
}
