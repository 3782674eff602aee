/*
 * Turns a SoundInfo word list into one WAV file with the shared TextToSpeech engine.
 * startGeneration installs a progress listener and queues, for each word, a normal-rate and a
 * slow-rate primary-language clip in the cache directory. When the last slow clip is done, the
 * listener queues the translations in the secondary language; when the last translation is done,
 * combineAndSave joins all clips with silent gaps into the app's sounds directory. stopWithStatus
 * sets the stopped flag that every later step checks, and the static running flag is shared by all
 * instances.
 */
package app.sounds;

import android.content.Context;
import android.os.Bundle;
import android.speech.tts.TextToSpeech;
import android.speech.tts.UtteranceProgressListener;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

import app.base.AdScaffold;
import app.catalog.DatabaseHelper;
import app.listeners.Logger;
import app.listeners.TtsHelper;
import app.listeners.TtsHelper.TtsStatus;

public class SpeechExporter {

	interface ExportCallback {
		void onStarted();

		void onProgress(int progress);

		void onFinished();

		void onError(TtsStatus status, String state);

		void onSaved(SoundInfo list);
	}

	private static boolean running;

	private SoundInfo playlist;

	private final Context context;
	private final ExportCallback callback;
	private final String primaryLanguage;
	private final String secondaryLanguage;

	private boolean stopped = true;

	SpeechExporter(Context context, ExportCallback callback) {
		this.context = context;
		this.callback = callback;
		primaryLanguage = AdScaffold.getAdConfig().getPrimaryLanguage().getCode();
		secondaryLanguage = AdScaffold.getAdConfig().getSelectedLanguage().getCode();

		TextToSpeech tts = TtsHelper.getEngine();

		// The primary language is set last, so the engine is left on it.
		if (tts != null) {
			tts.setLanguage(TtsHelper.findLocale(secondaryLanguage));
			tts.setLanguage(TtsHelper.findLocale(primaryLanguage));
		}
	}

	/**
	 * Writes the clips in word order as normal, slow, translation, each without its 44-byte header
	 * and followed by zero bytes: 25000 after normal and slow clips, 120000 after a translation.
	 * The first pass sums these sizes, because the single header written before the first clip
	 * needs the total. Example: two words with 10044-byte clips give 35000 + 35000 + 130000 per
	 * word, so 400000 data bytes.
	 */
	private boolean combineWavFiles(int size, String primaryLanguage, String secondaryLanguage, String filename) {
		final int headerLength = 44;

		final String resultFilename = context.getFilesDir() + "/sounds/" + filename + ".wav";
		final File cacheDir = context.getCacheDir();

		try {
			DataOutputStream result = new DataOutputStream(new BufferedOutputStream(new FileOutputStream(resultFilename)));
			long length = 0;
			int totalFiles = 3 * size;
			String txt = primaryLanguage;

			long len[] = new long[totalFiles];

			for (int i = 0; i < size; i++) {
				len[3 * i] = new File(cacheDir,  primaryLanguage   + i + ".wav").length();
				len[3 * i + 1] = new File(cacheDir,  primaryLanguage+ "s" + i + ".wav").length();
				len[3 * i + 2] = new File(cacheDir, secondaryLanguage      + i + ".wav").length();
				// audio data of every clip plus the silence written after it
				length += (len[3 * i] - headerLength + 25000);;
				length += (len[3 * i + 1] - headerLength + 25000);;
				length += (len[3 * i + 2] - headerLength + 4 * 30000);;
			}

			for (int i = 0; i < totalFiles; i ++) {
				if (i % 3 == 0) {
					txt = primaryLanguage;
				} else if (i % 3 == 1) {
					txt = primaryLanguage + "s";
				} else {
					txt = secondaryLanguage;
				}

				// Each clip is read whole into memory, so its length must fit in an int and be at
				// least 44 bytes.
				byte[] data = new byte[(int)len[i]];

				DataInputStream record = new DataInputStream(new BufferedInputStream(
						new FileInputStream(cacheDir + "/" + txt + (i / 3) + ".wav")));

				record.readFully(data);

				record.close();

				// Bytes 24 to 27 of a WAV header are the little-endian sample rate; the first
				// clip's rate is used for the whole file, so every clip must share it.
				if (i == 0) {
					result.write(buildWavHeader(length, ByteBuffer.wrap(new byte[]{data[24], data[25], data[26], data[27]})
							.order(ByteOrder.LITTLE_ENDIAN).getInt()));
				}

				result.write(data, headerLength, data.length - headerLength);

				// Zero bytes are silent 16-bit samples; at a 22050 Hz mono rate (44100 bytes per
				// second) 25000 bytes last about 0.57 seconds.
				result.write(new byte[i % 3 == 2 ? 4 * 30000 : 25000]);
			}

			result.close();

			return true;
		} catch (FileNotFoundException fnf) {
			Logger.logError("combineWavFiles2", fnf);
		} catch (IOException ioe) {
			Logger.logError("combineWavFiles3", ioe);
		}

		return false;
	}

	/**
	 * Queues two clips per word with the same text; each utterance ID equals its file's base name,
	 * for example "de3" and "des3" for word 3 with primary "de", which onDone parses back into a
	 * word index.
	 */
	private void synthesizePrimary(TextToSpeech tts) {
		int result = tts.setLanguage(TtsHelper.findLocale(primaryLanguage));

		if (TextToSpeech.LANG_MISSING_DATA == result) {
			stopWithStatus(TtsStatus.LANG_MISSING_DATA, primaryLanguage);
			return;
		}

		if (TextToSpeech.LANG_NOT_SUPPORTED == result) {
			stopWithStatus(TtsStatus.LANG_NOT_SUPPORTED, primaryLanguage);
			return;
		}

		for (int i = 0; i < playlist.getWords().size(); i++) {
			if (stopped) return;

			String str = playlist.getWords().get(i).getText();

			// For German, the article found by DatabaseHelper is put in front of the word; if none
			// is found the word is spoken alone.
			if ("de".equals(primaryLanguage)) {
				String article = DatabaseHelper.getDeArticle(context, str);

				if (article != null) {
					str = article + str;
				}
			}

			tts.setSpeechRate(0.9f);

			File file = new File(context.getCacheDir(), primaryLanguage + i + ".wav");

			Bundle bundle = new Bundle();
			bundle.putCharSequence(TextToSpeech.Engine.KEY_PARAM_UTTERANCE_ID, primaryLanguage + i);

			int result2 = tts.synthesizeToFile(str,
					bundle,
					file, primaryLanguage + i);;

			if (result2 == TextToSpeech.ERROR) {
				stopWithStatus(TtsStatus.ERROR, "");
				break;
			}


			// Speech rate is set per clip, so the normal clip uses 0.9 and the slow clip 0.3.
			tts.setSpeechRate(0.3f);

			file = new File(context.getCacheDir(), primaryLanguage + "s" + i + ".wav");

			bundle = new Bundle();
			bundle.putCharSequence(TextToSpeech.Engine.KEY_PARAM_UTTERANCE_ID, primaryLanguage + "s" + i);

			result2 = tts.synthesizeToFile(str,
					bundle,
					file, primaryLanguage + "s" + i);;

			if (result2 == TextToSpeech.ERROR) {
				stopWithStatus(TtsStatus.ERROR, "");
				break;
			}
		}
	}

	/**
	 * Runs only from onDone after the last slow clip, so the engine switches language once;
	 * translations are spoken at rate 1.0 into files named secondary language plus index.
	 */
	private void synthesizeSecondary(TextToSpeech tts) {
		int result = tts.setLanguage(TtsHelper.findLocale(secondaryLanguage));

		if (TextToSpeech.LANG_MISSING_DATA == result) {
			stopWithStatus(TtsStatus.LANG_MISSING_DATA, secondaryLanguage);
			return;
		}

		if (TextToSpeech.LANG_NOT_SUPPORTED == result) {
			stopWithStatus(TtsStatus.LANG_NOT_SUPPORTED, secondaryLanguage);
			return;
		}

		tts.setSpeechRate(1.0f);

		for (int i = 0; i < playlist.getWords().size(); i++) {
			if (stopped) return;

			String str = playlist.getWords().get(i).getTranslation();

			File file = new File(context.getCacheDir(), secondaryLanguage + i + ".wav");

			Bundle bundle = new Bundle();
			bundle.putCharSequence(TextToSpeech.Engine.KEY_PARAM_UTTERANCE_ID, secondaryLanguage + i);

			int result2 = tts.synthesizeToFile(str,
					bundle,
					file, secondaryLanguage + i);;

			if (result2 == TextToSpeech.ERROR) {
				stopWithStatus(TtsStatus.ERROR, "");
				break;
			}
		}
	}

	/**
	 * Builds a 44-byte RIFF header for mono 16-bit PCM, all fields little-endian; the RIFF size is
	 * data length plus 36. For 22050 Hz, byte rate is 16 * 1 * 22050 / 8 = 44100 and block align
	 * is 2.
	 */
	private byte[] buildWavHeader(long totalAudioLen, long sampleRate) {
		long totalDataLen = totalAudioLen + 36;
		int channels = 1;
		int bitRate = 16;
		long byteRate = bitRate * channels * sampleRate/8;

		return new byte[]{
				'R', 'I', 'F', 'F',
				(byte) (totalDataLen & 0xff),
				(byte) ((totalDataLen >> 8) & 0xff),
				(byte) ((totalDataLen >> 16) & 0xff),
				(byte) ((totalDataLen >> 24) & 0xff),
				'W', 'A', 'V', 'E',
				'f', 'm', 't', ' ',
				16, 0, 0, 0,
				1, 0,
				(byte) channels, 0,
				(byte) (sampleRate & 0xff),
				(byte) ((sampleRate >> 8) & 0xff),
				(byte) ((sampleRate >> 16) & 0xff),
				(byte) ((sampleRate >> 24) & 0xff),
				(byte) (byteRate & 0xff),
				(byte) ((byteRate >> 8) & 0xff),
				(byte) ((byteRate >> 16) & 0xff),
				(byte) ((byteRate >> 24) & 0xff),
				(byte) (((channels * bitRate) / 8) & 0xff),
				((channels * bitRate) / 8) > 0xff ? (byte) (((channels * bitRate) / 8) >> 8 & 0xff) : 0,
				(byte) bitRate, 0,
				'd', 'a', 't', 'a',
				(byte) (totalAudioLen & 0xff),
				(byte) ((totalAudioLen >> 8) & 0xff),
				(byte) ((totalAudioLen >> 16) & 0xff),
				(byte) ((totalAudioLen >> 24) & 0xff)
		};
	}

	public static boolean isRunning() {
		return running;
	}

	/**
	 * Setting stopped makes the synthesis loops return, and makes onDone report finished instead
	 * of progress.
	 */
	private void stopWithStatus(TtsStatus status, String str) {
		stopped = true;
		running = false;

		callback.onError(status, str);
	}

	/**
	 * running is cleared first, so isRunning reads false even when an earlier stop skips the save.
	 */
	private void combineAndSave() {
		running = false;

		if (stopped) return;

		if (combineWavFiles(playlist.getWords().size(), primaryLanguage, secondaryLanguage,
				playlist.getName())) {

			callback.onSaved(playlist);

			Logger.logEvent(context, "AU_generated");

		} else {
			stopWithStatus(TtsStatus.ERROR, "");
		}

	}

	/**
	 * Generation starts only when the engine exists and its state equals 1; otherwise the error is
	 * NOT_OPENED if any engine is present, else NOT_INSTALL.
	 */
	void startGeneration(SoundInfo list) {
		this.playlist = list;

		TextToSpeech tts = TtsHelper.getEngine();

		if ((tts == null) || (TtsHelper.getState() != 1)) {
			stopWithStatus(TtsHelper.hasEngines() ?
					TtsStatus.NOT_OPENED : TtsStatus.NOT_INSTALL, primaryLanguage);
			return;
		}

		stopped = false;
		running = true;

		callback.onStarted();

		tts.setOnUtteranceProgressListener(new UtteranceProgressListener() {
			@Override
			public void onDone(String utteranceId) {
				if (stopped) {
					running = false;
					callback.onFinished();
					return;
				}

				int i = 0;

				// The slow-clip prefix is tested before the plain primary prefix, because an ID
				// like "des3" also starts with "de".
				if (utteranceId.startsWith(primaryLanguage + "s")) {
					try { i = Integer.parseInt(utteranceId.replace(primaryLanguage + "s", ""))*2 + 2;

						if ((primaryLanguage + "s" + (playlist.getWords().size() - 1)).equals(utteranceId)) {
							synthesizeSecondary(tts);
						}

					} catch (NumberFormatException nfe) {
						Logger.logError("setOnUtteranceProgressListener.onDone1", nfe);
					}
				} else if (utteranceId.startsWith(primaryLanguage)) {

					// Progress positions are 2k+1 for normal clip k, 2k+2 for slow clip k and
					// 2n+k+1 for translation k of n words; with n = 4, slow clip 3 gives 8, so 100
					// * 8 / 12 = 66 percent, and the last translation gives 12, so 100.
					try { i = Integer.parseInt(utteranceId.replace(primaryLanguage, ""))*2 + 1;
					} catch (NumberFormatException nfe) {
						Logger.logError("setOnUtteranceProgressListener.onDone2", nfe);
					}

				} else if (utteranceId.startsWith(secondaryLanguage)) {

					try { i = 2*playlist.getWords().size() +
							Integer.parseInt(utteranceId.replace(secondaryLanguage, "")) + 1;
					} catch (NumberFormatException nfe) {
						Logger.logError("setOnUtteranceProgressListener.onDone3", nfe);
					}
				}

				// three clips per item: normal, slow and translation
				float ii = i;
				ii = 100*ii;
				ii /= (3*playlist.getWords().size());

				callback.onProgress((int)ii);

				// Only the last translation's completion triggers the save, after every earlier
				// clip has been queued and finished in order.
				if (utteranceId.equals(secondaryLanguage + (playlist.getWords().size() - 1))) {
					combineAndSave();
				}
			}

			@Override
			public void onError(String utteranceId) {}

			@Override
			public void onStart(String utteranceId) {}

			@Override
			public void onError(String utteranceId, int errorCode) {
				// An engine error with a code stops the whole generation and reports ERROR with an
				// empty state.
				stopWithStatus(TtsStatus.ERROR, "");

				Logger.logError("BGListeningPagePanel.saveAsFile",
						new Throwable(utteranceId + " # " + errorCode));
				super.onError(utteranceId, errorCode);
			}
		});

		synthesizePrimary(tts);
	}
}
