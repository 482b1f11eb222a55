package com.fenvonix.intershare_sdk

/**
 * What a sender offers: the file's name when there is one file, the total size in bytes and the
 * number of files.
 */
data class FileTransferIntent(
    var `fileName`: String?,
    var `fileSize`: ULong,
    var `fileCount`: ULong,
)
