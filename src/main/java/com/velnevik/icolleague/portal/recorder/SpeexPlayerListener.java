package com.velnevik.icolleague.portal.recorder;

/**
 * Told when a voice message stops playing (finished or stopped).
 */
public interface SpeexPlayerListener {
	void stopPlay();
}
