package com.dranebex.core.models.chat

/**
 * A file the customer attaches, read into memory before upload.
 */
class KusUploadAttachment(
    val name: String,
    val contentLength: Int,
    val contentType: String,
    val localFileUri: String?,
    val fileBytes: ByteArray
)
