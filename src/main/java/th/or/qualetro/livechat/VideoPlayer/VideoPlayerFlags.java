/*
 * Intent extra keys that the video player activity reads for title and controller.
 */
package th.or.qualetro.livechat.VideoPlayer;

public class VideoPlayerFlags {
	public static final String INTENT_VIDEO_TITLE = "player_video_title";
	public static final String INTENT_VIDEO_CONTROLLER_ENABLE = "player_video_controller_enable";
}
