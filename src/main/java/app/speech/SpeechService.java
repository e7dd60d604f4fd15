/*
 * Process-wide wrapper around the platform text-to-speech engine. start creates the engine through
 * init and attaches a progress listener that reports finished utterances to the current
 * SpeechCallback. speak reads the volume preference and plays text on the music stream, replacing
 * anything pending. stop shuts the engine down and drops the callback; after that, speak only logs
 * and init can build a new engine. The stream parameters are static and shared by all calls.
 */
package app.speech;

import android.content.Context;
import android.media.AudioManager;
import android.os.Build;
import android.os.Bundle;
import android.speech.tts.TextToSpeech;
import android.speech.tts.UtteranceProgressListener;

import app.di.AppComponentHolder;

import app.ui.settings.MapPreferences;

import java.util.HashMap;
import java.util.Locale;

import javax.inject.Inject;
import javax.inject.Named;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * This is a helper class to sync Android default text-to-speech engine.
 */
public class SpeechService {

	public static final Logger logger = LoggerFactory.getLogger(SpeechService.class);

	/**
	 * Volatile, so the double-checked locking in getInstance publishes a fully constructed
	 * instance.
	 */
	public static volatile SpeechService instance;

	//for lower than lollipop APIs
	public static HashMap<String, String> legacyStreamParams;

	//for lollipop and greater APIs
	public static Bundle streamParams;

	static {
		// Exactly one of the two parameter holders is created, depending on API level. speak makes
		// the same check, so it uses only the non-null holder.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			streamParams = new Bundle();
			streamParams.putInt(TextToSpeech.Engine.KEY_PARAM_STREAM, AudioManager.STREAM_MUSIC);
			legacyStreamParams = null;
		} else {
			legacyStreamParams = new HashMap<>(1);
			legacyStreamParams.put(TextToSpeech.Engine.KEY_PARAM_STREAM, String.valueOf(AudioManager.STREAM_MUSIC));
			streamParams = null;
		}
	}

	/**
	 * Null before init and after stop; speak, start and stop each test it first.
	 */
	public TextToSpeech tts;

	@Inject
	@Named("remote")
	public MapPreferences preferences;

	public SpeechService() {
		AppComponentHolder.INSTANCE.main().inject(this);
	}

	public static SpeechCallback getCallback(SpeechService speechService) {
		return speechService.callback;
	}

	public static SpeechService getInstance() {
		if (instance == null) {
			synchronized (SpeechService.class) {
				if (instance == null) {
					instance = new SpeechService();
				}
			}
		}
		return instance;
	}

	public SpeechCallback callback;


	/**
	 * Requests to tts engine to vocalize passed text
	 */
	public void speak(String text) {

		if (tts == null) {
			logger.warn("Can't speak text: '{}', TTS is shutdown.", text);
			return;
		}

		logger.trace("Next text to speak: '{}'", text);

		// The preference is a percentage scaled to the engine's 0 to 1 range: 75 gives 0.75, and a
		// missing value gives 1.0.
		final float volume = (float) preferences.getInt("preference_sound_app_volume", 100) / 100;


		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			streamParams.putFloat(TextToSpeech.Engine.KEY_PARAM_VOLUME, volume);

			// QUEUE_FLUSH drops any text still waiting. The fixed utterance id lets the progress
			// listener receive events for each utterance.
			tts.speak(text, TextToSpeech.QUEUE_FLUSH, streamParams, "speech");
		} else {
			legacyStreamParams.put(TextToSpeech.Engine.KEY_PARAM_VOLUME, String.valueOf(volume));
			legacyStreamParams.put(TextToSpeech.Engine.KEY_PARAM_UTTERANCE_ID, "speech");
			tts.speak(text, TextToSpeech.QUEUE_FLUSH, legacyStreamParams);
		}
	}

	/**
	 * Initiates TTS engine
	 */
	public void init(final Context context) {
		if (tts != null) {
			logger.trace("TTS already initialized.");
			return;
		}

		// The engine starts asynchronously and this listener runs later, so it rechecks tts in
		// case stop has already cleared it.
		tts = new TextToSpeech(context, status -> {
			if (status != TextToSpeech.SUCCESS) {
				return;
			}

			if (tts == null) {
				return;
			}

			Locale locale = Locale.getDefault();

			try {
				int ttsStatusCode = tts.isLanguageAvailable(locale);

				if (ttsStatusCode == TextToSpeech.LANG_MISSING_DATA || ttsStatusCode == TextToSpeech.LANG_NOT_SUPPORTED) {
					//Not supported language
					logger.warn("This Language is not supported");
					return;
				}

				// Any available result, exact or by country or variant, sets the locale.
				if (ttsStatusCode >= TextToSpeech.LANG_AVAILABLE) {
					tts.setLanguage(locale);
				}
			} catch (Exception e) {
				logger.warn("Failed to set TTS language {}: {}", locale, e);
				return;
			}
		});

		// Logged right after construction, before the engine reports whether it started.
		logger.trace("TTS started.");
	}

	/**
	 * Starts TTS engine and sets callback of speech engine
	 */
	public void start(final Context context, SpeechCallback speechCallback) {
		init(context);

		callback = speechCallback;

		if (tts == null) {
			return;
		}

		//speak listener
		tts.setOnUtteranceProgressListener(new UtteranceProgressListener() {
			@Override
			public void onStart(String utteranceId) {

			}

			@Override
			public void onDone(String utteranceId) {
				// The callback is read when speech finishes, so a callback replaced by a later
				// start, or cleared by stop, is respected.
				if (getCallback(SpeechService.this) != null) {
					getCallback(SpeechService.this).onSpeechDone();
				}
			}

			@Override
			public void onError(String utteranceId) {

			}
		});
	}

	public void stop() {
		if (tts == null) {
			return;
		}

		tts.stop();
		// shutdown frees the engine; clearing tts lets a later init create a new one.
		tts.shutdown();
		tts = null;
		callback = null;
		logger.trace("TTS stopped.");
	}

	public interface SpeechCallback {
		void onSpeechDone();
	}
}
