/*
 * Chooses the native library name and checks that the loaded library fits these bindings. It
 * checks the contract version first and then every API checksum, throwing RuntimeException at the
 * first mismatch.
 */
package com.fenvonix.intershare_sdk

/**
 * The native library's name for JNA; the system property
 * uniffi.component.<componentName>.libraryOverride names another one.
 */
internal fun findLibraryName(componentName: String): String =
    System.getProperty("uniffi.component.$componentName.libraryOverride") ?: componentName

/**
 * The calling conventions these bindings were written for.
 */
internal fun uniffiCheckContractApiVersion(lib: UniffiLib) {
    val bindingsContractVersion = 26
    // The library reports its own contract version, which must equal the constant above.
    val scaffoldingContractVersion = lib.ffi_intershare_sdk_ffi_uniffi_contract_version()
    if (bindingsContractVersion != scaffoldingContractVersion) {
        throw RuntimeException("UniFFI contract version mismatch: try cleaning and rebuilding your project")
    }
}

/**
 * Asks every checksum function that UniffiLib declares. Each checksum is the hash of the API
 * item it names, so a library built for another API fails here.
 */
internal fun uniffiCheckApiChecksums(lib: UniffiLib) {
    val prefix = "uniffi_intershare_sdk_ffi_checksum_"
    // Reflection finds each matching method on UniffiLib and invokes it with no arguments. The
    // result is compared with the Java String.hashCode of the name after the prefix, truncated to
    // Short.
    UniffiLib::class.java.methods.filter { it.name.startsWith(prefix) }.forEach {
        if (it.invoke(lib) != it.name.removePrefix(prefix).hashCode().toShort()) {
            throw RuntimeException("UniFFI API checksum mismatch: try cleaning and rebuilding your project")
        }
    }
}
