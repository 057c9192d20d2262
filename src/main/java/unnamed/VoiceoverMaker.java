/*
 * Runs one of two background voice jobs as a suspend lambda, chosen by label. Label 0 takes an
 * audio file and writes a 16-bit mono 44100 Hz WAV whose pitch and speed come from options. Label
 * 1 asks the studio server for a voice plan, makes or reuses one MP3 per script piece from either
 * the free voice or a keyed service, and merges them into one result file. invoke builds a fresh
 * copy through create, which stores the scope it is given, and then calls invokeSuspend, which
 * dispatches on label. Both jobs read directories, script and keys from the shared activity and
 * report progress back to it.
 */
package unnamed;

import android.net.Uri;
import android.util.Log;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.concurrent.CancellationException;

import online.belderio.stickfilm.StudioActivity;

import org.json.JSONArray;
import org.json.JSONObject;

import kotlin.Pair;
import kotlin.ResultKt;
import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.io.ByteStreamsKt;
import kotlin.io.CloseableKt;
import kotlin.io.FilesKt;
import kotlin.jvm.functions.Function2;
import kotlin.jvm.internal.Intrinsics;
import kotlin.text.Charsets;
import kotlin.text.StringsKt;
import kotlinx.coroutines.CoroutineScope;
import kotlinx.coroutines.CoroutineScopeKt;

public final class VoiceoverMaker extends LambdaBase implements Function2 {
   /**
    * Set by create to the first argument of invoke; both jobs cast it to CoroutineScope to test
    * for cancellation.
    */
   public Object scope;

   /**
    * 0 selects the WAV kit job and its File input; any other value selects the voiceover job and
    * its String voice input.
    */
   public final int label;

   public final StudioActivity activity;

   /**
    * A File when label is 0 and a voice name String otherwise; create casts it to match, so a
    * mismatched pair fails there with a ClassCastException.
    */
   public final Object input;

   /**
    * Caller-supplied settings: pitch and speed for the kit, and vb_rate, wording overrides and
    * own_keys for the voiceover.
    */
   public final JSONObject options;

   public VoiceoverMaker(StudioActivity activity, Object input, JSONObject options, Continuation continuation, int label) {
      super(2, continuation);
      this.label = label;
      this.activity = activity;
      this.input = input;
      this.options = options;
   }

   /**
    * Both branches do the same thing: copy this lambda with the scope and continuation, then
    * run it once with Unit.INSTANCE as the resumed value.
    */
   @Override
   public final Object invoke(final Object scope, final Object continuation) {
      switch (this.label) {
         case 0: return ((VoiceoverMaker) create(scope, (Continuation) continuation)).invokeSuspend(Unit.INSTANCE);
         default: return ((VoiceoverMaker) create(scope, (Continuation) continuation)).invokeSuspend(Unit.INSTANCE);
      }
   }

   /**
    * Each invocation gets its own instance, so scope is never shared between runs of the same
    * lambda.
    */
   @Override
   public final Continuation create(Object scope, Continuation continuation) {
      switch (this.label) {
         case 0: {
            VoiceoverMaker voiceoverMaker = new VoiceoverMaker(activity, (File) (this.input), this.options, continuation, 0);
            voiceoverMaker.scope = scope;
            return voiceoverMaker;
         }
         default: {
            VoiceoverMaker voiceoverMaker = new VoiceoverMaker(activity, (String) (this.input), this.options, continuation, 1);
            voiceoverMaker.scope = scope;
            return voiceoverMaker;
         }
      }
   }

   /**
    * Decodes the input file to float samples at 44100 Hz, converts them in 8192-sample chunks to
    * 16-bit shorts, pushes them through AudioEncoder, and streams its output straight into the
    * file after a 44-byte gap. The header is filled in last, once the sample count is known, and
    * the finished file is returned.
    */
   private final Object makeVoiceKit(Object $result) {
      try {
         CoroutineScope coroutineScope = (CoroutineScope) this.scope;
         // Rethrows if the resumed value carries a failure, before any file is touched.
         ResultKt.throwOnFailure($result);
         File input = (File) this.input;
         StudioActivity activity = this.activity;
         File voiceDir = activity.dir;
         // Both throwUninitializedPropertyAccessException calls are followed by throw null, so a missing directory always ends the job
         // here.
         if (voiceDir == null) {
            Intrinsics.throwUninitializedPropertyAccessException("dir");
            throw null;
         }
         // Default 1.36 when the option is absent. The two locals are logged under these same
         // names at the end.
         float pitch = (float) this.options.optDouble("pitch", 1.36d);
         final float speed = (float) this.options.optDouble("speed", 1.25d);
         Uri uri = Uri.fromFile(input);
         // The whole input is held in memory as one float array, so long inputs cost four bytes
         // per sample.
         final float[] pcm = StudioUtil.decodeAudioSamples(activity, uri, 44100);
         AudioEncoder enc = new AudioEncoder();
         enc.setPitch(pitch);
         enc.setSpeed(speed);
         enc.configureInput(new AudioProcessing.Format(44100, 1, 2));
         enc.setOutputFormat(AudioProcessing.Mode.DEFAULT);
         // The same fixed name is used each run, so a new kit overwrites the previous one.
         File outWav = new File(voiceDir, "voiceover_kit.wav");
         RandomAccessFile raf = new RandomAccessFile(outWav, "rw");
         long sampleCount;
         try {
            // Truncating first keeps stale bytes from an earlier, longer kit from trailing the new
            // data.
            raf.setLength(0L);
            // room for the WAV header, written once the length is known
            raf.write(new byte[44]);
            // 16384 bytes hold exactly one 8192-sample chunk of shorts. Native order is used
            // because the buffer goes to the encoder, not to disk.
            ByteBuffer buffer = ByteBuffer.allocateDirect(16384).order(ByteOrder.nativeOrder());
            sampleCount = 0L;
            int chunkSize;
            for (int pos = 0; pos < pcm.length; pos += chunkSize) {
               // Cancellation is checked once per chunk, so a cancelled job stops within one chunk
               // of the point at which it was cancelled.
               if (!CoroutineScopeKt.isActive(coroutineScope)) {
                  throw new CancellationException("cancelled");
               }
               ((Buffer) buffer).clear();
               // The last chunk is shorter. For example, 20000 samples give chunks of 8192, 8192
               // and 3616.
               chunkSize = Math.min(8192, pcm.length - pos);
               for (int i = 0; i < chunkSize; i++) {
                  // Each sample is limited by coerceInUnit with -1.0 as the lower bound, then
                  // scaled, so 0.5 becomes 16383.
                  buffer.putShort((short) (StudioUtil.coerceInUnit(pcm[pos + i], -1.0F) * 32767.0F));
               }
               ((Buffer) buffer).flip();
               // queueInput is called again for as long as the encoder leaves input in the buffer,
               // draining output after each call so the encoder never stalls for lack of space.
               while (buffer.hasRemaining()) {
                  enc.queueInput(buffer);
                  while (true) {
                     ByteBuffer output = enc.getOutput();
                     if (!output.hasRemaining()) {
                        break;
                     }
                     int remaining = output.remaining();
                     byte[] outBytes = new byte[remaining];
                     output.get(outBytes);
                     raf.write(outBytes);
                     // Counts 16-bit samples, not bytes: 4096 output bytes add 2048.
                     sampleCount += remaining / 2;
                  }
               }
            }
            // finish tells the encoder no more input is coming, so it can release what it still
            // holds.
            enc.finish();
            // drain what is left, giving up after 1000 empty reads
            int emptyReads = 0;
            while (true) {
               ByteBuffer output = enc.getOutput();
               if (output.hasRemaining()) {
                  int remaining = output.remaining();
                  byte[] outBytes = new byte[remaining];
                  output.get(outBytes);
                  raf.write(outBytes);
                  sampleCount += remaining / 2;
                  continue;
               }
               if (enc.isEnded() || ++emptyReads >= 1000) {
                  break;
               }
            }
            // The standard 44-byte PCM WAV header: mono, 16 bits, 44100 Hz, so a byte rate of
            // 88200 and a block align of 2.
            ByteBuffer header = ByteBuffer.allocate(44).order(ByteOrder.LITTLE_ENDIAN);
            Charset charset = Charsets.UTF_8;
            header.put("RIFF".getBytes(charset));
            // Converts the sample count back to bytes. For 44100 samples this gives 88200, and the
            // RIFF size becomes 36 + 88200 = 88236.
            long dataLength = 2L * sampleCount;
            header.putInt((int) (36L + dataLength))
                  .put("WAVEfmt ".getBytes(charset)).putInt(16).putShort((short) 1).putShort((short) 1)
                  .putInt(44100).putInt(88200).putShort((short) 2).putShort((short) 16);
            header.put("data".getBytes(charset)).putInt((int) dataLength);
            // The header overwrites the zero gap reserved at the start; the audio after it is left
            // in place.
            raf.seek(0L);
            raf.write(header.array());
         } catch (Throwable e) {
            try {
               throw e;
            } finally {
               CloseableKt.closeFinally(raf, e);
            }
         }
         // Reached only on success. On failure, raf and the error go to CloseableKt.closeFinally and the error
         // propagates.
         raf.close();
         enc.reset();
         // Durations come from sample counts at 44100 per second, so 88200 samples are logged as
         // 2000 ms.
         Log.i("SFM", "ui: VOICE KIT pitch " + pitch + " speed " + speed + ": " + pcm.length * 1000L / 44100L + " ms -> " + sampleCount * 1000L / 44100L + " ms");
         return outWav;
      } catch (Throwable thrown) {
         throw sneakyThrow(thrown);
      }
   }

   /**
    * Label 0 returns the kit file. Any other label runs the voiceover: fetch a plan, build each
    * piece with caching and retries, merge, then mark the activity's voice state.
    */
   @Override
   public final Object invokeSuspend(Object $result) {
      try {
         switch (this.label) {
            case 0: {
               return this.makeVoiceKit($result);
            }
            default: break;
         }
         CoroutineScope scope = (CoroutineScope) this.scope;
         ResultKt.throwOnFailure($result);
         StudioActivity activity = this.activity;
         // Progress -1 is shown until the plan arrives and the per-piece percentages begin.
         activity.setProgress(-1, activity.localizedText("making", "Making your voiceover"));
         String script = activity.script;
         String voice = (String) this.input;
         // The activity's rate value, read from rateSetting.getSecond(), takes precedence. The vb_rate
         // option, default 0.5, applies only when rateSetting is null.
         Pair rateSetting = activity.rate;
         JSONObject options = this.options;
         double rate;
         if (rateSetting != null) {
            rate = ((Number) rateSetting.getSecond()).doubleValue();
         } else {
            rate = options.optDouble("vb_rate", 0.5D);
         }

         JSONObject bodyPlan = (new JSONObject()).put("script", script).put("voice", voice).put("vb_rate", rate);
         // The server splits the script into pieces and picks the service. The call has a 60000 ms
         // timeout.
         JSONObject plan = (JSONObject) StudioUtil.postStudioRequest(activity, "free", "voice_plan", bodyPlan, 60000);
         Log.i("SFM", "ui: VOICE PLAN " + plan.getJSONArray("pieces").length() + " piece(s), " + plan.optInt("chars") + " characters, about " + plan.optInt("credits") + " credits, model " + plan.optString("model"));
         String service = plan.optString("service");
         // The key matches the planned service: one getter for "el", another for "ai33", and a
         // third for anything else, including an empty service.
         String keyUsed = Intrinsics.areEqual(service, "el") ? activity.elevenLabsKey() : (Intrinsics.areEqual(service, "ai33") ? activity.ai33Key() : activity.voxboloKey());
         File root = activity.rootDir;
         if (root == null) {
            Intrinsics.throwUninitializedPropertyAccessException("root");
            throw null;
         }

         File voiceDir = activity.dir;
         if (voiceDir == null) {
            Intrinsics.throwUninitializedPropertyAccessException("dir");
            throw null;
         }

         // One cancellation test built on the scope, passed to every step that may block so all of
         // them stop on the same signal.
         CancelCheck keepGoing = new CancelCheck(scope, 1);
         File result;
         // The free branch synthesizes pieces through FreeVoiceClient using the plan's edge
         // details. The other branch calls a keyed service with base, voice, model and settings.
         if (plan.optBoolean("free")) {
            JSONObject details = plan.getJSONObject("edge");
            // Records when the edge details were obtained, so their age can be compared with
            // good_for.
            long plannedMs = System.currentTimeMillis();
            JSONArray pieces = plan.getJSONArray("pieces");
            File cache = new File(root, "voice_cache");
            cache.mkdirs();
            File[] cached = cache.listFiles();
            if (cached != null) {
               // cached pieces older than three days are removed
               for (File cachedFile : cached) {
                  if (System.currentTimeMillis() - cachedFile.lastModified() > 259200000L) {
                     cachedFile.delete();
                  }
               }
            }

            // Progress text comes from options when present, otherwise this default.
            String making = VoiceService.wordOrDefault(options, "free_making", "Making your voiceover (free voice)");
            ArrayList<File> paths = new ArrayList<>();
            int length = pieces.length();
            int made = 0;
            for (int index = 0; index < length; index++) {
               // Checked before each piece, so cancellation never starts a new download.
               VoiceService.checkCancelled(keepGoing);
               String pieceText = pieces.getJSONObject(index).getString("text");
               String part;
               if (pieces.length() > 1) {
                  part = " (part " + (index + 1) + " of " + pieces.length() + ")";
               } else {
                  part = "";
               }
               String progress = making.concat(part);
               // Each piece reports its starting share. With 3 pieces the values are 0, 33 and 66,
               // then 100 once the loop ends.
               int percent = index * 100 / pieces.length();
               activity.setProgress(percent, progress);
               // The cache name hashes the voice name, rate, pitch and text. The same text in the
               // same voice reuses its file even across different scripts.
               String cacheName = VoiceService.sha1Hex("edge|" + details.optString("name") + "|" + details.optString("rate") + "|" + details.optString("pitch") + "|" + pieceText).concat(".mp3");
               File pieceFile = new File(cache, cacheName);
               // A file under 512 bytes is treated as unusable and is made again.
               if (!pieceFile.isFile() || pieceFile.length() < 512L) {
                  // Default 3 tries. After a failed try the wait grows as 1500, 3000 and 4500 ms,
                  // and it also follows the last failure.
                  int attempts = plan.optInt("attempts", 3);
                  Throwable error = null;
                  int attempt = 0;
                  while (attempt < attempts) {
                     // The edge details are refreshed when the last try failed with
                     // VoiceTokenException, or when they are older than good_for seconds (default
                     // 240, that is 240000 ms).
                     try {
                        // the voice details are fetched again when stale or rejected
                        if (error instanceof VoiceTokenException
                              || System.currentTimeMillis() - plannedMs > details.optInt("good_for", 240) * 1000L) {
                           details = StudioUtil.fetchVoice(activity, voice);
                           plannedMs = System.currentTimeMillis();
                        }
                        // On success, error is cleared so the check after the loop passes.
                        FreeVoiceClient.synthesizeToFile(details, pieceText, pieceFile, keepGoing);
                        error = null;
                        break;
                     } catch (Exception e) {
                        // Cancellation escapes at once. Any other exception is kept and the piece
                        // is retried.
                        if (e instanceof CancellationException) {
                           throw e;
                        }
                        error = e;
                     }
                     Log.i("SFM", "ui: free voice piece try failed (" + error.getMessage() + ")");
                     attempt++;
                     VoiceService.sleepCancellable(attempt * 1500L, keepGoing);
                  }

                  // error is still set only when every try failed. Its message, or "no answer"
                  // when it has none, fills the %s of the failure wording.
                  if (error != null) {
                     String failed = VoiceService.wordOrDefault(options, "free_failed", "The free voice could not be made: %s");
                     String message = error.getMessage();
                     String text = StringsKt.replace(failed, "%s", message == null ? "no answer" : message, false);
                     throw new VoiceServiceException(text);
                  }
                  // Counts pieces synthesized in this run; cache hits are not counted.
                  made++;
               }

               // Touching the file on every use, including cache hits, keeps pieces in use from
               // being purged after three days.
               pieceFile.setLastModified(System.currentTimeMillis());
               paths.add(pieceFile);
            }

            Log.i("SFM", "ui: VOICE FREE " + paths.size() + " piece(s), " + made + " made now");
            activity.setProgress(100, making);
            // The pieces array is passed along with the files, so the merge gets both in the same
            // order.
            result = VoiceService.mergeWavFiles(activity, paths, pieces, voiceDir, keepGoing);
         } else {
            // Defaults to "vb" when the plan names no service.
            String serviceName = plan.optString("service", "vb");
            JSONObject ownKeys = options.optJSONObject("own_keys");
            JSONObject ownKey;
            // ownKey stays only when own_keys has an entry for this service: "eleven" for "el",
            // "ai33" for every other service name. For "vb" it is always dropped.
            if (ownKeys == null
                  || (ownKey = ownKeys.optJSONObject(Intrinsics.areEqual(serviceName, "el") ? "eleven" : "ai33")) == null
                  || Intrinsics.areEqual(serviceName, "vb")) {
               ownKey = null;
            }
            // The merged wording is used below for error texts, such as the "net" message.
            JSONObject overrides = VoiceService.mergeWordOverrides(options, ownKey);
            String base = plan.getString("base");
            String voiceId = plan.getString("voice");
            String model = plan.optString("model");
            JSONObject settings = plan.optJSONObject("settings");
            if (settings == null) {
               settings = new JSONObject();
            }
            JSONArray pieces = plan.getJSONArray("pieces");
            File cache = new File(root, "voice_cache");
            cache.mkdirs();
            File[] cached = cache.listFiles();
            if (cached != null) {
               // cached pieces older than three days are removed
               for (File cachedFile : cached) {
                  if (System.currentTimeMillis() - cachedFile.lastModified() > 259200000L) {
                     cachedFile.delete();
                  }
               }
            }

            String making = VoiceService.wordOrDefault(options, "making", "Making your voiceover");
            ArrayList<File> paths = new ArrayList<>();
            int length = pieces.length();
            int made = 0;
            long credits = 0L;
            for (int index = 0; index < length; index++) {
               VoiceService.checkCancelled(keepGoing);
               String pieceText = pieces.getJSONObject(index).getString("text");
               String part;
               if (pieces.length() > 1) {
                  part = " (part " + (index + 1) + " of " + pieces.length() + ")";
               } else {
                  part = "";
               }
               String progress = making.concat(part);
               int percent = index * 100 / pieces.length();
               activity.setProgress(percent, progress);
               // "vb" pieces use no prefix, so they hash without a service name; other services
               // use "name|", which keeps their cache entries apart.
               String prefix = Intrinsics.areEqual(serviceName, "vb") ? "" : serviceName + "|";
               // The settings object's JSON text is part of the hash, so any change to it makes a
               // new file.
               String cacheName = VoiceService.sha1Hex(new StringBuilder(prefix).append(voiceId).append("|").append(model)
                     .append("|").append(settings).append("|").append(pieceText).toString())
                     .concat(".mp3");
               File pieceFile = new File(cache, cacheName);
               // Keyed pieces need at least 1024 bytes to count as cached, stricter than the 512
               // bytes of the free branch.
               if (!pieceFile.isFile() || pieceFile.length() < 1024L) {
                  long paid;
                  pieceRequest: {
                     // Only "el" is requested directly here. Every other keyed service goes to
                     // VoiceService.makeVoiceClip below.
                     if (Intrinsics.areEqual(serviceName, "el")) {
                        if (!base.equals("https://api.voxbolo.com")
                              && !base.equals("https://api.ai33.pro")
                              && !base.equals("https://api.elevenlabs.io")) {
                           throw new VoiceServiceException("The voice service's address is not known to this app. Update the app.");
                        }
                        // Default 3 tries. Each try opens a new connection and waits 2000 ms after
                        // a retryable failure.
                        int attempts = plan.optInt("attempts", 3);
                        Throwable error = null;
                        int attempt = 0;
                        while (attempt < attempts) {
                           VoiceService.checkCancelled(keepGoing);
                           // The voice id is URL-encoded because it becomes a path segment.
                           String encodedVoice = URLEncoder.encode(voiceId, "UTF-8");
                           String address = new StringBuilder(base).append("/v1/text-to-speech/")
                                 .append(encodedVoice).append("?output_format=mp3_44100_128").toString();
                           HttpURLConnection connection = (HttpURLConnection) new URL(address).openConnection();
                           try {
                              connection.setRequestMethod("POST");
                              connection.setConnectTimeout(20000);
                              // The read timeout comes from the plan in seconds (default 300, that
                              // is 300000 ms). The connect timeout is fixed at 20 s.
                              connection.setReadTimeout(plan.optInt("timeout", 300) * 1000);
                              connection.setRequestProperty("xi-api-key", keyUsed);
                              connection.setRequestProperty("User-Agent", "StickFilmStudio-Android");
                              connection.setRequestProperty("Content-Type", "application/json");
                              connection.setRequestProperty("Accept", "audio/mpeg");
                              connection.setDoOutput(true);
                              // voice_settings is sent only when the plan gave a non-empty
                              // settings object.
                              JSONObject requestBody = new JSONObject().put("text", pieceText).put("model_id", model);
                              if (settings.length() > 0) {
                                 requestBody.put("voice_settings", settings);
                              }
                              OutputStream outputStream = connection.getOutputStream();
                              Charset charset;
                              try {
                                 charset = Charsets.UTF_8;
                                 outputStream.write(requestBody.toString().getBytes(charset));
                              } catch (Throwable t) {
                                 try {
                                    throw t;
                                 } finally {
                                    CloseableKt.closeFinally(outputStream, t);
                                 }
                              }
                              outputStream.close();
                              // Any status other than 200 becomes an API error, and the error body
                              // is read instead of the audio.
                              int code = connection.getResponseCode();
                              if (code != 200) {
                                 // getErrorStream may give null, in which case the body is treated
                                 // as empty text and then as an empty JSON object.
                                 InputStream errorStream = connection.getErrorStream();
                                 String data;
                                 if (errorStream != null) {
                                    BufferedReader reader = new BufferedReader(new InputStreamReader(errorStream, charset), 8192);
                                    try {
                                       data = StudioUtil.readFully(reader);
                                    } catch (Throwable t) {
                                       try {
                                          throw t;
                                       } finally {
                                          CloseableKt.closeFinally(reader, t);
                                       }
                                    }
                                    reader.close();
                                 } else {
                                    data = "";
                                 }
                                 JSONObject errorBody;
                                 try {
                                    errorBody = new JSONObject(data);
                                 } catch (Exception parseError) {
                                    errorBody = new JSONObject();
                                 }
                                 JSONObject detail = errorBody.optJSONObject("detail");
                                 String message;
                                 // optString never returns null, so the plain detail text is used
                                 // only when detail is not an object. An object without a message
                                 // yields an empty message.
                                 if (detail == null || (message = detail.optString("message")) == null) {
                                    message = errorBody.optString("detail");
                                 }
                                 // Status and message are wrapped for VoiceService.throwApiError,
                                 // which words them using the merged overrides.
                                 ApiResponse response = new ApiResponse(code, new JSONObject().put("message", message));
                                 VoiceService.throwApiError(overrides, response);
                                 throw null;
                              }
                              // Downloading into a separate .part file means pieceFile only ever
                              // appears complete, so a broken download never passes the cache
                              // check.
                              File partFile = new File(pieceFile.getPath() + ".part");
                              InputStream responseStream = connection.getInputStream();
                              try {
                                 FileOutputStream stream = new FileOutputStream(partFile);
                                 try {
                                    ByteStreamsKt.copyTo(responseStream, stream, 8192);
                                 } catch (Throwable t) {
                                    try {
                                       throw t;
                                    } finally {
                                       CloseableKt.closeFinally(stream, t);
                                    }
                                 }
                                 stream.close();
                              } catch (Throwable t) {
                                 try {
                                    throw t;
                                 } finally {
                                    CloseableKt.closeFinally(responseStream, t);
                                 }
                              }
                              responseStream.close();
                              // Under 512 bytes the download counts as empty; the IOException goes
                              // to the catch below and is retried.
                              if (partFile.length() < 512L) {
                                 partFile.delete();
                                 throw new IOException("the audio came back empty");
                              }
                              // When renaming fails, the piece is copied and the part file
                              // removed, so the result is the same.
                              if (!partFile.renameTo(pieceFile)) {
                                 FilesKt.copyTo(partFile, pieceFile, true, 8192);
                                 partFile.delete();
                              }
                              // The credit cost of a piece is its character count.
                              paid = pieceText.length();
                              break pieceRequest;
                           } catch (Exception e) {
                              // service errors and cancellation end the piece at once, the rest are retried
                              if (e instanceof VoiceServiceException || e instanceof CancellationException) {
                                 throw e;
                              }
                              error = e;
                              Log.i("SFM", "ui: voice piece try failed (" + e.getMessage() + ")");
                              // The sleep is cancellable, so cancelling during the wait ends the
                              // loop without another request.
                              VoiceService.sleepCancellable(2000L, keepGoing);
                              attempt++;
                           } finally {
                              // Runs after every try, including successful ones and rethrown
                              // errors.
                              connection.disconnect();
                           }
                        }

                        String message;
                        // After all tries fail, the last error's message is used, or the "net"
                        // wording when there is none.
                        if (error == null || (message = error.getMessage()) == null) {
                           message = VoiceService.wordOrDefault(overrides, "net", "The voice service could not be reached.");
                        }
                        throw new VoiceServiceException(message);
                     }
                     // The other keyed services report their own credit cost for the piece.
                     paid = VoiceService.makeVoiceClip(overrides, base, keyUsed, voiceId, model, settings, pieceText, pieceFile, plan, keepGoing);
                  }
                  // credits adds up only pieces made now, so a run served fully from cache logs 0.
                  credits += paid;
                  made++;
               }

               pieceFile.setLastModified(System.currentTimeMillis());
               paths.add(pieceFile);
            }

            Log.i("SFM", "ui: VOICE " + paths.size() + " piece(s), " + made + " made now, " + credits + " credits");
            activity.setProgress(100, making);
            // Same merge as the free branch, writing into voiceDir.
            result = VoiceService.mergeWavFiles(activity, paths, pieces, voiceDir, keepGoing);
         }

         // Reached only when every piece exists: the notice is cleared and voiceState set to 1
         // before the UI is told on its own thread.
         activity.voiceNotice = "";
         activity.voiceState = 1;
         activity.runOnUiThread(new UiRunnable(24, activity));
         return result;
      } catch (Throwable thrown) {
         throw sneakyThrow(thrown);
      }
   }

   // lets checked exceptions pass through unchanged
   @SuppressWarnings("unchecked")
   private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
      // The unchecked cast to T lets a checked Throwable leave without wrapping. It never returns,
      // so callers write throw sneakyThrow(e) to satisfy the compiler.
      throw (T) thrown;
   }
}
