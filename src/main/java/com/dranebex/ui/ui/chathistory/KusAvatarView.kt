/*
 * Stacks a centered initial and an image, both filling the frame, over a round background. Callers
 * supply a name and an icon URL.
 */
package com.dranebex.ui.ui.chathistory

import android.content.Context
import android.util.AttributeSet
import android.view.Gravity
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import androidx.core.content.ContextCompat
import com.bumptech.glide.Glide
import com.dranebex.ui.R

/**
 * A round avatar: the first letter of the name, covered by the icon once it loads.
 */
class KusAvatarView(context: Context, attrs: AttributeSet? = null) : FrameLayout(context, attrs) {
    private val initial = TextView(context).apply {
        gravity = Gravity.CENTER
        setTextColor(ContextCompat.getColor(context, R.color.kus_on_primary))
    }
    private val icon = ImageView(context)

    init {
        setBackgroundResource(R.drawable.kus_history_avatar_background)
        addView(initial, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT))
        // The image is added after the text, so it draws on top. While the image is empty, the
        // letter shows through.
        addView(icon, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT))
    }

    fun setAvatarView(name: String?, iconUrl: String?) {
        // Leading spaces are trimmed first, so " ann" gives "A". A blank name gives empty text,
        // and a null name sets null.
        initial.text = name?.trim()?.take(1)?.uppercase()
        // circleCrop clips the loaded image so it matches the round background.
        Glide.with(this).load(iconUrl).circleCrop().into(icon)
    }
}
