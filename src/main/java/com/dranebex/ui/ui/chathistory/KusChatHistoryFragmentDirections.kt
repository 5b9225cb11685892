/*
 * Builds the two navigation actions that leave the chat history screen for a conversation. Callers
 * use the companion factories, which wrap their parameters in private data classes and return them
 * only as NavDirections. The Navigation library therefore sees just an action id and an argument
 * Bundle. Both actions carry the same four values under the keys conversationId,
 * conversationTitle, defaultMessage and describeAttributes, and they differ only in the action id
 * they report.
 */
package com.dranebex.ui.ui.chathistory

import android.os.Bundle
import android.os.Parcelable
import androidx.navigation.NavDirections
import com.dranebex.core.models.KusInitialMessage
import com.dranebex.ui.R
import com.dranebex.ui.model.KusDescribeAttributes
import java.io.Serializable

/**
 * The private constructor means the class is never instantiated; it only groups the factories in
 * its companion.
 */
class KusChatHistoryFragmentDirections private constructor() {
    /**
     * As a data class, two actions with equal arguments compare equal. Here conversationId
     * defaults to "1" when the caller omits it.
     */
    private data class ActionOpenConversation(
        val describeAttributes: KusDescribeAttributes?,
        val conversationId: String? = "1",
        val conversationTitle: String? = null,
        val defaultMessage: com.dranebex.core.models.KusInitialMessage? = null
    ) : NavDirections {
        override fun getActionId(): Int = R.id.action_open_conversation

        /**
         * Id and title are written as strings even when null, so the destination always receives
         * both keys.
         */
        override fun getArguments(): Bundle {
                val result = Bundle()
                result.putString("conversationId", this.conversationId)
                result.putString("conversationTitle", this.conversationTitle)
                // A message type that fits neither interface is silently left out of the bundle.
                if (Parcelable::class.java.isAssignableFrom(com.dranebex.core.models.KusInitialMessage::class.java)) {
                    result.putParcelable("defaultMessage", this.defaultMessage as Parcelable?)
                } else if (Serializable::class.java.isAssignableFrom(com.dranebex.core.models.KusInitialMessage::class.java)) {
                    result.putSerializable("defaultMessage", this.defaultMessage as Serializable?)
                }

                // The description is handled strictly: an unsupported type makes getArguments
                // throw even when describeAttributes is null, because the check looks at the
                // class.
                if (Parcelable::class.java.isAssignableFrom(KusDescribeAttributes::class.java)) {
                    result.putParcelable("describeAttributes", this.describeAttributes as Parcelable?)
                } else {
                    if (!Serializable::class.java.isAssignableFrom(KusDescribeAttributes::class.java)) {
                        throw UnsupportedOperationException(KusDescribeAttributes::class.java.name + " must implement Parcelable or Serializable or must be an Enum.")
                    }

                    result.putSerializable("describeAttributes", this.describeAttributes as Serializable?)
                }

                return result
            }
    }

    /**
     * Same arguments and bundle rules as ActionOpenConversation; only getActionId differs.
     */
    private data class ShowConversation(
        val describeAttributes: KusDescribeAttributes?,
        val conversationId: String? = "1",
        val conversationTitle: String? = null,
        val defaultMessage: com.dranebex.core.models.KusInitialMessage? = null
    ) : NavDirections {
        override fun getActionId(): Int = R.id.show_conversation

        override fun getArguments(): Bundle {
                val result = Bundle()
                result.putString("conversationId", this.conversationId)
                result.putString("conversationTitle", this.conversationTitle)
                if (Parcelable::class.java.isAssignableFrom(com.dranebex.core.models.KusInitialMessage::class.java)) {
                    result.putParcelable("defaultMessage", this.defaultMessage as Parcelable?)
                } else if (Serializable::class.java.isAssignableFrom(com.dranebex.core.models.KusInitialMessage::class.java)) {
                    result.putSerializable("defaultMessage", this.defaultMessage as Serializable?)
                }

                if (Parcelable::class.java.isAssignableFrom(KusDescribeAttributes::class.java)) {
                    result.putParcelable("describeAttributes", this.describeAttributes as Parcelable?)
                } else {
                    if (!Serializable::class.java.isAssignableFrom(KusDescribeAttributes::class.java)) {
                        throw UnsupportedOperationException(KusDescribeAttributes::class.java.name + " must implement Parcelable or Serializable or must be an Enum.")
                    }

                    result.putSerializable("describeAttributes", this.describeAttributes as Serializable?)
                }

                return result
            }
    }

    companion object {
        /**
         * describeAttributes has no default and must be passed, though it may be null, while the
         * other three can be omitted.
         */
        fun actionOpenConversation(describeAttributes: KusDescribeAttributes?, conversationId: String? = "1", conversationTitle: String? = null, defaultMessage: com.dranebex.core.models.KusInitialMessage? = null): NavDirections {
            return ActionOpenConversation(describeAttributes, conversationId, conversationTitle, defaultMessage)
        }

        /**
         * Same parameters as actionOpenConversation, but the result navigates through
         * R.id.show_conversation.
         */
        fun showConversation(describeAttributes: KusDescribeAttributes?, conversationId: String? = "1", conversationTitle: String? = null, defaultMessage: com.dranebex.core.models.KusInitialMessage? = null): NavDirections {
            return ShowConversation(describeAttributes, conversationId, conversationTitle, defaultMessage)
        }
    }
}
