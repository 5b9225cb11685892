package com.dranebex.core.adapters.moshi

import com.squareup.moshi.JsonQualifier

/**
 * An ISO-8601 date read as epoch milliseconds (KusDateJsonAdapter).
 */
@Retention(AnnotationRetention.RUNTIME)
@JsonQualifier
annotation class KusDate

/**
 * An optional ISO-8601 date read as epoch milliseconds (KusOptionalDateJsonAdapter).
 */
@Retention(AnnotationRetention.RUNTIME)
@JsonQualifier
annotation class KusOptionalDate

/**
 * A conversation preview read from its text (KusConvoPreviewJsonAdapter).
 */
@Retention(AnnotationRetention.RUNTIME)
@JsonQualifier
annotation class KusConvoPreview
