package com.velnevik.icolleague.portal.recorder;

/**
 * Told the loudness of the sound being recorded, 0-100, several times a second.
 */
public interface SpeexListener {
	void recordingVolume(int volume);
}
