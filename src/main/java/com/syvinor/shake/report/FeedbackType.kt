package com.syvinor.shake.report

import androidx.annotation.DrawableRes
import androidx.annotation.Keep
import androidx.annotation.StringRes
import com.syvinor.shake.R

@Keep
class FeedbackType {

    var icon: Int = R.drawable.shake_sdk_ic_feedback_type_other
    var title: String? = null

    @StringRes
    var titleRes: Int = 0

    var tag: String = ""
    /**
     * Set once from hashCode() at construction and left out of equals and hashCode, so it does not
     * follow later changes to the mutable fields.
     */
    var id = 0

    /**
     * Creates [FeedbackType] with given title and tag.
     * Default icon is [R.drawable.shake_sdk_ic_feedback_type_other].
     *
     * @param title Title to be shown in feedback type selection screen
     * @param tag   String tag to be assigned to report
     */
    constructor(title: String?, tag: String) {
        this.title = title
        this.tag = tag
        // Runs after title and tag are set because hashCode() reads them. An id taken before that
        // would hash default values.
        this.id = hashCode()
    }

    /**
     * Creates [FeedbackType] with given title resource and tag.
     * Default icon is [R.drawable.shake_sdk_ic_feedback_type_other].
     *
     * @param titleRes Resource id for title to be shown in feedback type selection
     *                 screen
     * @param tag      String tag to be assigned to report
     */
    constructor(@StringRes titleRes: Int, tag: String) {
        this.titleRes = titleRes
        this.tag = tag
        this.id = hashCode()
    }

    /**
     * Creates [FeedbackType] with given icon, title and tag.
     *
     * @param icon  Resource id for icon to be shown in feedback type selection
     *              screen
     * @param title Title to be shown in feedback type selection screen
     * @param tag   String tag to be assigned to report
     */
    constructor(@DrawableRes icon: Int, title: String?, tag: String) {
        this.icon = icon
        this.title = title
        this.tag = tag
        this.id = hashCode()
    }

    /**
     * Creates [FeedbackType] with given icon, title resource and tag.
     *
     * @param icon     Resource id for icon to be shown in feedback type selection
     *                 screen
     * @param titleRes Resource id for title to be shown in feedback type selection
     *                 screen
     * @param tag      String tag to be assigned to report
     */
    constructor(@DrawableRes icon: Int, @StringRes titleRes: Int, tag: String) {
        this.icon = icon
        this.titleRes = titleRes
        this.tag = tag
        this.id = hashCode()
    }

    /**
     * Two instances are equal when icon, title, titleRes and tag all match. id is not compared.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        // Comparing exact runtime classes also makes a null or a different type unequal.
        if (javaClass != other?.javaClass) return false

        other as FeedbackType
        if (icon != other.icon) return false
        if (title != other.title) return false
        if (titleRes != other.titleRes) return false
        if (tag != other.tag) return false
        return true
    }

    /**
     * Uses the same fields as equals. A null title counts as 0 and overflow wraps. Example: icon
     * 1, null title, titleRes 0, tag "" gives 1*31*31*31 = 29791.
     */
    override fun hashCode(): Int {
        var result = icon
        result = 31 * result + (title?.hashCode() ?: 0)
        result = 31 * result + titleRes
        result = 31 * result + tag.hashCode()
        return result
    }
}
