package com.velnevik.icolleague2.emotion;

/**
 * Where emotions are drawn, which sets their size: the new-message tip above the input bar, the
 * conversation list (and the input box), and the chat bubbles.
 */
public enum EmotionType {
	MESSAGE_TIP(16),
	CHAT_LIST(20),
	MESSAGE_LIST(24);

	private final int sizeDp;

	EmotionType(int sizeDp) {
		this.sizeDp = sizeDp;
	}

	/** The edge length of an emotion image, in dp. */
	public int getSizeDp() {
		return sizeDp;
	}
}
