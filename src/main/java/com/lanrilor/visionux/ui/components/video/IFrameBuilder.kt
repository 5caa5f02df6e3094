package com.lanrilor.visionux.ui.components.video

/**
 * Builds the page that shows a video URL in an iframe; a height of 0 or less fills the view.
 */
internal class IFrameBuilder {
    fun build(url: String, height: Int): String {
        // A height of 240 gives "240px"; 0 or -5 gives "100%". The width is always 100%.
        val frameHeight = if (height > 0) "${height}px" else "100%"
        return "<html><body style=\"margin:0\"><iframe width=\"100%\" height=\"$frameHeight\" src=\"$url\"" +
            " frameborder=\"0\" allowfullscreen></iframe></body></html>"
    }
}
