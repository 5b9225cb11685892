/*
 * Carries the four navigation arguments of the chat history screen and converts them both ways
 * between a Bundle and a SavedStateHandle. toBundle and toSavedStateHandle write their keys under
 * the same names that fromBundle and fromSavedStateHandle read. Null values are written as keys
 * too, so an instance survives a round trip through either form. Each conversion repeats the same
 * runtime check on KusInitialMessage and KusDescribeAttributes, trying Parcelable first and
 * Serializable second. openNewConversationWithDefaultMessage is the only required key: reading
 * fails when the key is absent, although its stored value may be null.
 */
package com.dranebex.ui.ui.chathistory

import android.os.Bundle
import android.os.Parcelable
import androidx.lifecycle.SavedStateHandle
import androidx.navigation.NavArgs
import com.dranebex.core.models.KusInitialMessage
import com.dranebex.ui.model.KusDescribeAttributes
import java.io.Serializable
import kotlin.jvm.JvmStatic

/**
 * openConversationWithId falls back to "-1" when neither the caller nor the incoming state
 * supplies one. The description and title default to null.
 */
data class KusChatHistoryFragmentArgs(
    val openNewConversationWithDefaultMessage: KusInitialMessage?,
    val openConversationWithId: String = "-1",
    val openNewConversationWithDescription: KusDescribeAttributes? = null,
    val openNewConversationWithTitle: String? = null
) : NavArgs {
    /**
     * Builds a fresh Bundle that includes keys whose values are null. This matters because
     * fromBundle treats the presence of "openNewConversationWithDefaultMessage" as required.
     */
    fun toBundle(): Bundle {
        val result = Bundle()
        result.putString("openConversationWithId", this.openConversationWithId)
        // The check looks at the class, not the value, so a null message takes the same branch and
        // is stored as a null Parcelable or Serializable.
        if (Parcelable::class.java.isAssignableFrom(KusInitialMessage::class.java)) {
            result.putParcelable("openNewConversationWithDefaultMessage", this.openNewConversationWithDefaultMessage as Parcelable?)
        } else {
            // A message type that is neither Parcelable nor Serializable cannot be stored, so the
            // whole conversion fails here instead of producing a bundle that fromBundle would
            // reject.
            if (!Serializable::class.java.isAssignableFrom(KusInitialMessage::class.java)) {
                throw UnsupportedOperationException(KusInitialMessage::class.java.name + " must implement Parcelable or Serializable or must be an Enum.")
            }

            result.putSerializable("openNewConversationWithDefaultMessage", this.openNewConversationWithDefaultMessage as Serializable?)
        }

        // Unlike the message, a description type that fits neither interface gets no key at all,
        // and fromBundle then reads it back as null.
        if (Parcelable::class.java.isAssignableFrom(KusDescribeAttributes::class.java)) {
            result.putParcelable("openNewConversationWithDescription", this.openNewConversationWithDescription as Parcelable?)
        } else if (Serializable::class.java.isAssignableFrom(KusDescribeAttributes::class.java)) {
            result.putSerializable("openNewConversationWithDescription", this.openNewConversationWithDescription as Serializable?)
        }

        // Written even when null, so fromBundle finds the key and restores a null title.
        result.putString("openNewConversationWithTitle", this.openNewConversationWithTitle)
        return result
    }

    /**
     * Mirrors toBundle key for key, but writes into a new SavedStateHandle through its indexed
     * setter.
     */
    fun toSavedStateHandle(): SavedStateHandle {
        val result = SavedStateHandle()
        result["openConversationWithId"] = this.openConversationWithId
        if (Parcelable::class.java.isAssignableFrom(KusInitialMessage::class.java)) {
            result["openNewConversationWithDefaultMessage"] = this.openNewConversationWithDefaultMessage as Parcelable?
        } else {
            if (!Serializable::class.java.isAssignableFrom(KusInitialMessage::class.java)) {
                throw UnsupportedOperationException(KusInitialMessage::class.java.name + " must implement Parcelable or Serializable or must be an Enum.")
            }

            result["openNewConversationWithDefaultMessage"] = this.openNewConversationWithDefaultMessage as Serializable?
        }

        // As in toBundle, a description type that fits neither interface is left out rather than
        // rejected.
        if (Parcelable::class.java.isAssignableFrom(KusDescribeAttributes::class.java)) {
            result["openNewConversationWithDescription"] = this.openNewConversationWithDescription as Parcelable?
        } else if (Serializable::class.java.isAssignableFrom(KusDescribeAttributes::class.java)) {
            result["openNewConversationWithDescription"] = this.openNewConversationWithDescription as Serializable?
        }

        result["openNewConversationWithTitle"] = this.openNewConversationWithTitle
        return result
    }

    companion object {
        @JvmStatic
        fun fromBundle(bundle: Bundle): KusChatHistoryFragmentArgs {
            val openNewConversationWithDefaultMessage: KusInitialMessage?
            var openNewConversationWithDescription: KusDescribeAttributes?
            var openConversationWithId: String?
            bundle.classLoader = KusChatHistoryFragmentArgs::class.java.classLoader
            // A missing key falls back to "-1", but a key that is present with a null value is
            // rejected because the field is non-null.
            if (bundle.containsKey("openConversationWithId")) {
                openConversationWithId = bundle.getString("openConversationWithId")
                if (openConversationWithId == null) {
                    throw IllegalArgumentException("Argument \"openConversationWithId\" is marked as non-null but was passed a null value.")
                }
            } else {
                openConversationWithId = "-1"
            }

            // Only the key's presence is required; its value may still be null because the field
            // is nullable.
            if (!bundle.containsKey("openNewConversationWithDefaultMessage")) {
                throw IllegalArgumentException("Required argument \"openNewConversationWithDefaultMessage\" is missing and does not have an android:defaultValue")
            } else {
                // This check depends only on the types, so when KusInitialMessage fits neither
                // interface it fails the same way for every bundle.
                if (!Parcelable::class.java.isAssignableFrom(KusInitialMessage::class.java) && !Serializable::class.java.isAssignableFrom(KusInitialMessage::class.java)) {
                    throw UnsupportedOperationException(KusInitialMessage::class.java.name + " must implement Parcelable or Serializable or must be an Enum.")
                }

                // The untyped get result is cast back to the model type; a stored value of another
                // type would throw ClassCastException here.
                openNewConversationWithDefaultMessage = bundle.get("openNewConversationWithDefaultMessage") as KusInitialMessage?
                val hasDescription = bundle.containsKey("openNewConversationWithDescription")
                if (hasDescription) {
                    if (!Parcelable::class.java.isAssignableFrom(KusDescribeAttributes::class.java) && !Serializable::class.java.isAssignableFrom(KusDescribeAttributes::class.java)) {
                        throw UnsupportedOperationException(KusDescribeAttributes::class.java.name + " must implement Parcelable or Serializable or must be an Enum.")
                    }

                    // Reached only when the key exists, so a stored null and a missing key both
                    // leave the description null.
                    openNewConversationWithDescription = bundle.get("openNewConversationWithDescription") as KusDescribeAttributes?
                } else {
                    openNewConversationWithDescription = null
                }

                // The title has no type check, and a missing key and a stored null both end as a
                // null title.
                if (bundle.containsKey("openNewConversationWithTitle")) {
                    return KusChatHistoryFragmentArgs(openNewConversationWithDefaultMessage, openConversationWithId, openNewConversationWithDescription, bundle.getString("openNewConversationWithTitle"))
                } else {
                    return KusChatHistoryFragmentArgs(openNewConversationWithDefaultMessage, openConversationWithId, openNewConversationWithDescription, null)
                }
            }
        }

        /**
         * Applies the same rules as fromBundle to a SavedStateHandle, using typed get calls and no
         * class loader step.
         */
        @JvmStatic
        fun fromSavedStateHandle(savedStateHandle: SavedStateHandle): KusChatHistoryFragmentArgs {
            val openNewConversationWithDefaultMessage: KusInitialMessage?
            var openConversationWithId: String?
            if (savedStateHandle.contains("openConversationWithId")) {
                // Same fallback as fromBundle: an absent id becomes "-1", and a stored null
                // throws.
                openConversationWithId = savedStateHandle.get<String>("openConversationWithId")
                if (openConversationWithId == null) {
                    throw IllegalArgumentException("Argument \"openConversationWithId\" is marked as non-null but was passed a null value")
                }
            } else {
                openConversationWithId = "-1"
            }

            // Presence of the key is what counts, so a handle built by toSavedStateHandle with a
            // null message still passes.
            if (!savedStateHandle.contains("openNewConversationWithDefaultMessage")) {
                throw IllegalArgumentException("Required argument \"openNewConversationWithDefaultMessage\" is missing and does not have an android:defaultValue")
            } else {
                if (!Parcelable::class.java.isAssignableFrom(KusInitialMessage::class.java) && !Serializable::class.java.isAssignableFrom(KusInitialMessage::class.java)) {
                    throw UnsupportedOperationException(KusInitialMessage::class.java.name + " must implement Parcelable or Serializable or must be an Enum.")
                }

                openNewConversationWithDefaultMessage = savedStateHandle.get<KusInitialMessage>("openNewConversationWithDefaultMessage")
                val hasDescription = savedStateHandle.contains("openNewConversationWithDescription")
                val openNewConversationWithDescription: KusDescribeAttributes?
                if (hasDescription) {
                    if (!Parcelable::class.java.isAssignableFrom(KusDescribeAttributes::class.java) && !Serializable::class.java.isAssignableFrom(KusDescribeAttributes::class.java)) {
                        throw UnsupportedOperationException(KusDescribeAttributes::class.java.name + " must implement Parcelable or Serializable or must be an Enum.")
                    }

                    openNewConversationWithDescription = savedStateHandle.get<KusDescribeAttributes>("openNewConversationWithDescription")
                } else {
                    openNewConversationWithDescription = null
                }

                // As in fromBundle, a missing title key and a stored null both produce a null
                // title.
                if (savedStateHandle.contains("openNewConversationWithTitle")) {
                    return KusChatHistoryFragmentArgs(openNewConversationWithDefaultMessage, openConversationWithId, openNewConversationWithDescription, savedStateHandle.get<String>("openNewConversationWithTitle"))
                } else {
                    return KusChatHistoryFragmentArgs(openNewConversationWithDefaultMessage, openConversationWithId, openNewConversationWithDescription, null)
                }
            }
        }
    }
}
