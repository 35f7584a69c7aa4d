/*
 * Plays one sound: call init once to load it into the single-stream SoundPool, then start plays
 * it.
 */
package com.braranex.dynoscan;

import android.content.Context;
import android.media.AudioManager;
import android.media.SoundPool;

public class Beep 
{
	static SoundPool m_sound = new SoundPool(1, AudioManager.STREAM_MUSIC, 0);
	static int m_id = -1;

	public static void init(Context context) 
	{
		m_id = m_sound.load(context, R.raw.ding, 1);
	}
	
	public static void start() 
	{
		m_sound.play(m_id, 1, 1, 1, 0, 1);
	}
}
