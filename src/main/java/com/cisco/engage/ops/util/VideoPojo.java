package com.cisco.engage.ops.util;

/**
 * One row of the video list: the video's URL and its thumbnail's URL.
 */
public class VideoPojo {

	private String videoUrl;
	private String imageUrl;

	public VideoPojo() {
	}

	public VideoPojo(String videoUrl, String imageUrl) {
		this.videoUrl = videoUrl;
		this.imageUrl = imageUrl;
	}

	public String getVideoUrl() {
		return videoUrl;
	}

	public void setVideoUrl(String videoUrl) {
		this.videoUrl = videoUrl;
	}

	public String getImageUrl() {
		return imageUrl;
	}

	public void setImageUrl(String imageUrl) {
		this.imageUrl = imageUrl;
	}
}
