package ir.jalnomex.xinsta.downloader

/**
 * The Videos tab: FragmentImages' list over the rows of type 'video'.
 */
class FragmentVideos : FragmentImages("video")
