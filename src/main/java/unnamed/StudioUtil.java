/*
 * Gathers static helpers for an Android app, grouped by the state and call order they share. Every
 * server call (locatePart, fetchQuota, fetchSheet, fetchSheets, fetchVoice) passes through
 * postStudioRequest, which posts one JSON envelope and publishes its connection in
 * activeConnection while the request runs. installProfile and writeInstallTime share a marker file
 * that holds the package's lastUpdateTime as one long, so a later run can skip the install.
 * decodeAudioSamples hands each PCM buffer to resampleInto, passing holders that keep
 * interpolation state across buffers. The rest covers font XML parsing, coroutine context helpers
 * and small collection, search and clamping utilities.
 */
package unnamed;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.AssetManager;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.content.res.XmlResourceParser;
import android.graphics.Typeface;
import android.media.MediaCodec;
import android.media.MediaExtractor;
import android.media.MediaFormat;
import android.net.Uri;
import android.os.Build;
import android.provider.FontRequest;
import android.provider.Settings;
import android.util.AttributeSet;
import android.util.Base64;
import android.util.Log;
import android.util.TypedValue;
import android.util.Xml;
import android.view.View;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.Reader;
import java.io.StringWriter;
import java.lang.reflect.Method;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.ShortBuffer;
import java.nio.charset.Charset;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.NoSuchElementException;
import java.util.Objects;
import java.util.Set;
import java.util.concurrent.Executor;

import com.google.common.base.Predicate;

import kotlin.Pair;
import kotlin.Triple;
import kotlin.Unit;
import kotlin.collections.ArraysKt;
import kotlin.collections.CollectionsKt;
import kotlin.collections.IntIterator;
import kotlin.collections.MapsKt;
import kotlin.coroutines.ContinuationInterceptor;
import kotlin.coroutines.CoroutineContext;
import kotlin.coroutines.intrinsics.IntrinsicsKt;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.EmptyCoroutineContext;
import kotlin.coroutines.jvm.internal.ContinuationImpl;
import kotlin.coroutines.jvm.internal.CoroutineStackFrame;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.functions.Function2;
import kotlin.jvm.internal.Ref;
import kotlin.ranges.IntRange;
import kotlin.text.Charsets;
import kotlin.text.StringsKt;
import kotlinx.coroutines.CancellableContinuationImpl;
import kotlinx.coroutines.CoroutineDispatcher;
import kotlinx.coroutines.CoroutineScope;
import kotlinx.coroutines.CoroutineStart;
import kotlinx.coroutines.DefaultExecutor;
import kotlinx.coroutines.Delay;
import kotlinx.coroutines.DispatchedCoroutine;
import kotlinx.coroutines.Dispatchers;
import kotlinx.coroutines.Job;
import kotlinx.coroutines.UndispatchedCoroutine;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public abstract class StudioUtil
	implements ResultContract
{
	/**
	 * Holds the connection of the request now in flight; postStudioRequest sets it before sending
	 * and clears it afterwards only if it still points to that same connection.
	 */
	public static volatile HttpURLConnection activeConnection;
	public static volatile int generation;
	public static final int[] EMPTY_INT_ARRAY = new int[0];
	public static final Object[] EMPTY_OBJECT_ARRAY = new Object[0];
	public static final VoiceService SILENT_DIAGNOSTICS = new VoiceService(16);
	public static final VoiceService SERVICE_27 = new VoiceService(27);

	public static List singletonListOf( final Object element )
		{ return Collections.singletonList(element); }

	/**
	 * Sends the image as one unwrapped Base64 line with the given key and part, using the long
	 * 120-second read timeout; any result that is not a JSON object, such as an array, gives null
	 * instead of a cast failure.
	 */
	public static JSONObject locatePart(
		Context ctx, String geminiKey, byte[] imageBytes, String part)
		throws PackageManager.NameNotFoundException, IOException, NoSuchAlgorithmException, JSONException
	{
		final JSONObject args =
			new JSONObject()
				.put("gemini_key", geminiKey)
				.put("part", part)
				.put("image", Base64.encodeToString(imageBytes, Base64.NO_WRAP));
		final Object result =
			StudioUtil.postStudioRequest(ctx, "free", "locate", args, 120_000);
		return result instanceof JSONObject ? (JSONObject)result : null;
	}

	/*
		Records the package's last-update time in a small marker
		file so a later run can tell whether the profile was
		already written for this install.
	*/
	public static void writeInstallTime( PackageInfo packageInfo, File filesDir )
	{
		// This file name must match the one installProfile reads, or the skip check never finds
		// the marker.
		final File markerFile = new File(filesDir, "profileinstaller_profileWrittenFor_lastUpdateTime.dat");
		// Write failures are ignored, so the only effect of a failed write is that the next
		// non-main run installs the profile again.
		try (DataOutputStream output  = new DataOutputStream(new FileOutputStream(markerFile))) {
			output.writeLong(packageInfo.lastUpdateTime);
		} catch (IOException e) {}
	}

	/**
	 * Advances to the first start tag, so leading whitespace or comments are skipped; a document
	 * with no element at all throws.
	 */
	public static FontFamilyResult parseFontFamily( final XmlResourceParser parser, final Resources res ) throws IOException, XmlPullParserException
	{
		int type;
		do {
			type = parser.next();
		} while (type != XmlPullParser.START_TAG &&
			type != XmlPullParser.END_DOCUMENT);
		if (type != XmlPullParser.START_TAG)
			throw new XmlPullParserException(
			"No start tag found");
		parser.require(
			XmlPullParser.START_TAG, null, "font-family");
		// require above already throws for any other tag, so in practice only a font-family root
		// gets past here.
		if (parser.getName().equals("font-family") == false) {
			StudioUtil.skipElement(parser);
			return null;
		}
		final TypedArray familyAttrs =
			res.obtainAttributes(
				Xml.asAttributeSet(parser), FontFamilyStyleables.FAMILY_ATTRS);
		final String authority =
			familyAttrs.getString(0);
		final String providerPackage =
			familyAttrs.getString(4);
		final String query =
			familyAttrs.getString(5);
		final int certificatesResId =
			familyAttrs.getResourceId(1, 0);
		final int fetchStrategy =
			familyAttrs.getInteger(2, 1);
		final int fetchTimeout =
			familyAttrs.getInteger(3, 500);
		final String systemFontFamilyName =
			familyAttrs.getString(6);
		familyAttrs.recycle();
		// All three provider attributes present selects a downloadable family: the children are
		// skipped and certificates come from the referenced array resource, with fetchStrategy
		// defaulting to 1 and fetchTimeout to 500.
		if (authority != null && providerPackage != null && query != null) {
			while (parser.next() != XmlPullParser.END_TAG)
				StudioUtil.skipElement(parser);
			final List certs =
				StudioUtil.decodeBase64Arrays(res, certificatesResId);
			return
				new ProviderFontFamily(new FontRequest(authority, providerPackage, query, certs), fetchStrategy, fetchTimeout, systemFontFamilyName);
		}
		final ArrayList<FontFileEntry> fonts =
			new ArrayList<>();
		// Otherwise each font child becomes one entry, and any other child element is skipped
		// whole with skipElement.
		while (parser.next() != XmlPullParser.END_TAG) {
			if (parser.getEventType() != XmlPullParser.START_TAG)
				continue;
			if (parser.getName().equals("font")) {
				final TypedArray fontAttrs =
					res.obtainAttributes(Xml.asAttributeSet(parser), FontFamilyStyleables.FONT_ATTRS);
				// Each attribute has two possible indices: the first is used when set, else the
				// second. Weight defaults to 400, and italic is true only when the value is
				// exactly 1.
				final int weight =
					fontAttrs.getInt(fontAttrs.hasValue(8) ? 8 : 1, 400);
				final boolean italic =
					1 == fontAttrs.getInt(fontAttrs.hasValue(6) ? 6 : 2, 0);
				final int ttcIndexAttr = fontAttrs.hasValue(9) ? 9 : 3;
				final int variationAttr = fontAttrs.hasValue(7) ? 7 : 4;
				final String variationSettings =
					fontAttrs.getString(variationAttr);
				final int ttcIndex =
					fontAttrs.getInt(ttcIndexAttr, 0);
				final int fontAttr = fontAttrs.hasValue(5) ? 5 : 0;
				final int resourceId =
					fontAttrs.getResourceId(fontAttr, 0);
				final String fileName =
					fontAttrs.getString(fontAttr);
				// Recycles the TypedArray before reading on, because it must not be used once
				// returned to the pool.
				fontAttrs.recycle();
				while (parser.next() != XmlPullParser.END_TAG)
					StudioUtil.skipElement(parser);
				fonts.add(
					new FontFileEntry(fileName, weight, italic, variationSettings, ttcIndex, resourceId));
				continue;
			}
			StudioUtil.skipElement(parser);
		}
		// A family with no font children gives null rather than an empty family.
		if (fonts.isEmpty()) return null;
		return
			new FontFilesFamily(fonts.toArray(new FontFileEntry[0]));
	}

	public static JSONObject fetchQuota( final Context ctx )
		throws PackageManager.NameNotFoundException, IOException, NoSuchAlgorithmException, JSONException
	{
		// The cast assumes the server's result for this op is a JSON object; any other type throws
		// ClassCastException.
		return (JSONObject)StudioUtil.postStudioRequest(ctx, "free", "quota", new JSONObject(), 30_000);
	}

	/**
	 * Returns one list of decoded byte arrays per certificate set. Resource id 0 or an empty array
	 * gives an empty list, and the TypedArray is recycled in finally on every path, early returns
	 * included.
	 */
	public static List<List<byte[]>> decodeBase64Arrays( final Resources res, int arrayResId )
	{
		if (arrayResId == 0)
			return Collections.emptyList();
		List<List<byte[]>> resultList = null;
		final TypedArray typedArray;
		typedArray = res.obtainTypedArray(arrayResId);
		try {
			if (typedArray.length() == 0)
				return Collections.emptyList();
			resultList = new ArrayList<>();
			// TYPE_REFERENCE means the array holds references to further string arrays.
			if (
				typedArray.getType(0) == TypedValue.TYPE_REFERENCE) {
				// Example: an array of two references to string arrays gives two lists. A slot
				// whose resource id is 0 is skipped instead of adding an empty list.
				for (int i = 0; i <
					typedArray.length(); i++) {
					final int resId = typedArray.getResourceId(i, 0);
					if (resId != 0) {
						final String[] array =
							res.getStringArray(resId);
						final List<byte[]> certs =
							new ArrayList<>();
						for (final String cert : array)
						certs.add(Base64.decode(cert, Base64.DEFAULT));
						resultList.add(certs);
					}
				}
			} else {
				// Any other first entry means the resource is itself a flat string array, which
				// becomes one single list.
				final String[] array =
					res.getStringArray(arrayResId);
				final List<byte[]> certs =
					new ArrayList<>();
				for (final String cert : array)
				certs.add(Base64.decode(cert, Base64.DEFAULT));
				resultList.add(certs);
			}
		} finally {
			typedArray.recycle();
		}
		return resultList;
	}

	/**
	 * Reads in 8192-char chunks until read returns -1 and leaves the reader open, so closing it is
	 * the caller's job.
	 */
	public static final String readFully( final Reader reader )
		throws IOException
	{
		final StringWriter
			sw = new StringWriter();
		final char[] buf =
			new char[8192];
		int count;
		while ((count = reader.read(buf)) >= 0)
			sw.write(buf, 0, count);
		return sw.toString();
	}

	public static Set singletonSetOf( final Object element )
		{ return Collections.singleton(element); }

	/**
	 * Zero elements give the shared empty set and one gives a singleton. Otherwise a LinkedHashSet
	 * keeps first-seen order and drops duplicates: setOf(a, b, a) gives [a, b].
	 */
	public static Set setOf( final Object... elements )
		{ switch (elements.length) {
			case 0: return Collections.emptySet();
			case 1: return singletonSetOf(elements[0]);
			default:
				final Set<Object> linked =
					(new LinkedHashSet<Object>(MapsKt.mapCapacity(elements.length) ));
				for (final Object element : elements)
					linked.add(element);
				return linked;
	}
	}

	/**
	 * Requests one sheet with a 120-second read timeout. getString throws JSONException if name,
	 * type or data is missing, and data is Base64-decoded into the loader's bytes.
	 */
	public static Triple fetchSheet( final Context ctx, final String sheetId )
		throws PackageManager.NameNotFoundException, IOException, NoSuchAlgorithmException, JSONException
	{
		final JSONObject args =
			new JSONObject().put("id", sheetId);
		final JSONObject result =
				(JSONObject)
			StudioUtil.postStudioRequest(ctx, "free", "sheet", args, 120_000);
		return
			new Triple(
				Objects.requireNonNull(result.getString("name") ),
				Objects.requireNonNull(result.getString("type") ),
				Objects.requireNonNull(
					Base64.decode(result.getString("data"), Base64.DEFAULT) ));
	}

	public static ArrayList fetchSheets( final Context ctx )
		throws PackageManager.NameNotFoundException, IOException, NoSuchAlgorithmException, JSONException
	{
		final JSONArray arrayResult =
				(JSONArray)
			StudioUtil.postStudioRequest(ctx, "free", "sheets", new JSONObject(), 60_000);
		// Walks the index range 0 to length-1 through the IntIterator's hasNext and
		// nextInt; an empty array returns the presized empty list at once.
		final IntRange range =
			StudioUtil.intRangeOf(0, arrayResult.length());
		final ArrayList<VoiceService> result =
			new ArrayList<VoiceService>(CollectionsKt.collectionSizeOrDefault(range, 10) );
		final IntIterator indexIterator =
			range.iterator();
		while (true)
		{
			if (!indexIterator.hasNext())
				return result;
			final JSONObject sheet =
				arrayResult.getJSONObject(indexIterator.nextInt() );
			// getString throws JSONException when id or label is missing, so one malformed entry
			// fails the whole call.
			sheet.getString("id");
			sheet.getString("label");
			Base64.decode(sheet.optString("thumb"), Base64.DEFAULT);
			result.add(new VoiceService(23));
		}
	}

	/**
	 * Must be called with the parser on a START_TAG; it returns on that element's matching
	 * END_TAG. Example: at <a> in <a><b/></a>, <b> raises depth to 2, </b> lowers it to 1 and </a>
	 * lowers it to 0.
	 */
	public static void skipElement( XmlPullParser parser )
		throws IOException, XmlPullParserException
	{
		int depth = 1;
		while (depth > 0)
			switch (parser.next()) {
				case XmlPullParser.END_TAG: --depth; break;
				case XmlPullParser.START_TAG: ++depth; break;
			}
	}

	/**
	 * Works from the tail so removals never shift indices still to be visited. Items after end are
	 * removed only where the predicate matches, then every item from end-1 down to start is
	 * removed unconditionally.
	 */
	public static void removeMatchingInRange(
		final List<?> list, final Predicate predicate, final int start, final int end )
	{
		int index =
			list.size() - 1;
		while (index > end)
			{ if (predicate.apply(list.get(index) )) list.remove(index);
				--index; }

		index = end - 1;

		while (index >= start)
			{ list.remove(index); --index; }
	}

	public static final Pair pairOf( final Integer first, final Integer second )
		{ return new Pair(first, second); }

	/**
	 * Builds an inclusive range from start to end-1 with step 1. An exclusive end of Integer.MIN_VALUE
	 * would underflow on end-1, so it maps to the empty range instead.
	 */
	public static IntRange intRangeOf( final int start, final int end )
		{
		return end <= Integer.MIN_VALUE
			? IntRange.Companion.getEMPTY()
			: new IntRange(start, end - 1);
	}

	/**
	 * Acts only when the continuation is a CallerFrame and the context carries the
	 * UndispatchedMarker key; otherwise it returns null without walking.
	 */
	public static final UndispatchedCoroutine updateUndispatchedCompletion( final Continuation continuation, final CoroutineContext context, final Object oldValue )
	{
		UndispatchedCoroutine completion = null;
		if (continuation instanceof CoroutineStackFrame && context.get(UndispatchedMarker.KEY) != null)
		{
			CoroutineStackFrame frame = (CoroutineStackFrame)continuation;
			// Walk up the caller frames; a dispatched frame ends the search.
			while (!(frame instanceof DispatchedCoroutine)) {
				frame = frame.getCallerFrame();
				if (frame == null)
					break;
				if (frame instanceof UndispatchedCoroutine) {
					completion = (UndispatchedCoroutine)frame;
					break;
				}
			}
			if (completion != null)
				completion.saveThreadContext(context, oldValue);
			return completion;
		}
		return completion;
	}

	/**
	 * Every exit reports a code to the callback and records installed state through
	 * ProfileStateStore. Early failures record false; success records true only when isMainInit is
	 * set.
	 */
	public static void installProfile( Context ctx, final Executor executor, final DiagnosticsCallback callback, final boolean isMainInit )
	{
		final Context appContext	=	ctx.getApplicationContext();
		final String packageName =	appContext.getPackageName();
		final ApplicationInfo info =	appContext.getApplicationInfo();
		final AssetManager assets =	appContext.getAssets();
		final String apkName	=	(new File(info.sourceDir) ).getName();
		final PackageManager pm =	ctx.getPackageManager();
		PackageInfo	packageInfo;
		try {
			packageInfo =
				pm.getPackageInfo(packageName, 0);
		} catch (final PackageManager.NameNotFoundException e) {
			// Without package info there is no lastUpdateTime to compare or store, so the run
			// stops here.
			callback.onResultReceived(7, e);
			ProfileStateStore.setInstalled(ctx, false);
			return;
		}
		final File filesDir  =	ctx.getFilesDir();
		// The marker check runs only for non-main calls; a main init always rewrites the profile.
		if (isMainInit == false) {
			final File markerFile = new File(filesDir, "profileinstaller_profileWrittenFor_lastUpdateTime.dat");
			boolean alreadyInstalled = false;
			if (markerFile.exists()) {
				try (final DataInputStream inputStream = new DataInputStream(new FileInputStream(markerFile))) {
					// The profile counts as installed only when the stored long equals the current
					// lastUpdateTime, so any app update invalidates the marker. A short or
					// unreadable file counts as not installed.
					alreadyInstalled =
						inputStream.readLong() == packageInfo.lastUpdateTime;
				} catch (final IOException e) { alreadyInstalled = false; }
				if (alreadyInstalled) callback.onResultReceived(2, null);
			}
			if (alreadyInstalled) {
				Log.d("ProfileInstaller", "Skipping profile installation for " + ctx.getPackageName());
				ProfileStateStore.setInstalled(ctx, false);
				return;
			}
		}
		Log.d("ProfileInstaller", "Installing profile for " + ctx.getPackageName());
		final byte[] expectedMagic = JsonNumbers.FLATBUFFER_MAGIC;
		final File sourceProfileFile =
			new File(
				new File("/data/misc/profiles/cur/0",
				packageName), "primary.prof");
		ProfileSession session =
			new ProfileSession(assets, executor, callback, apkName, sourceProfileFile);
		final byte[] header = session.header;
		// A null session header stops the run, and the SDK level is reported along with code 3.
		if (header == null) {
			session.reportCode(3, Build.VERSION.SDK_INT);
			ProfileStateStore.setInstalled(ctx, false);
			return;
		}
		// An existing profile file must be writable, and a missing one must be creatable; either
		// failure reports code 4 and stops.
		if (sourceProfileFile.exists()) {
			if (!sourceProfileFile.canWrite()) {
				session.reportCode(4, null);
				ProfileStateStore.setInstalled(ctx, false);
				return;
			}
		} else {
			try {
				sourceProfileFile.createNewFile();
			} catch (final IOException e) {
				session.reportCode(4, null);
				ProfileStateStore.setInstalled(ctx, false);
				return;
			}
		}
		session.aotEnabled = true;
		FileInputStream expectedProfileStream;
		try {
			expectedProfileStream =
				session.openAsset(assets, "dexopt/baseline.prof");
		} catch (final FileNotFoundException e) {
			callback.onResultReceived(6, e);
			expectedProfileStream = null;
		} catch (final IOException e) {
			callback.onResultReceived(7, e);
			expectedProfileStream = null;
		}
		if (expectedProfileStream != null) {
			DexProfile[] expectedProfiles;
			// The asset must begin with the 4-byte expected magic; the next 4 bytes are passed to
			// readProfile together with the session's section limits.
			try {
				if (! Arrays.equals(expectedMagic, StreamUtil.readBytes(expectedProfileStream, 4)) )
					throw new IllegalStateException("Invalid magic");
				expectedProfiles =
					JsonNumbers.readProfile(expectedProfileStream, StreamUtil.readBytes(expectedProfileStream, 4), session.sectionLimits);
			} catch (final IOException ioException) {
				callback.onResultReceived(7, ioException);
				expectedProfiles = null;
			}
			catch (final IllegalStateException ise) {
				callback.onResultReceived(8, ise);
				expectedProfiles = null;
			}
			finally { try { expectedProfileStream.close(); }
				catch (IOException e)
					{ callback.onResultReceived(7, e); }
			}
			session.profiles = expectedProfiles;
		}
		final DexProfile[] profiles = session.profiles;
		if (profiles != null) {
			final int sdk = Build.VERSION.SDK_INT;
			// Only SDK levels 31 to 34 merge the optional metadata asset into the profiles; every
			// other level keeps the profiles read above.
			if (sdk <= 34) {
				switch (sdk) {
					case 31:
					case 32:
					case 33:
					case 34:
					{
						ProfileSession metadataSession;
						try (FileInputStream metadataStream = session.openAsset(assets, "dexopt/baseline.profm")) {
							if (metadataStream != null) {
								if (! Arrays.equals(JsonNumbers.METADATA_MAGIC, StreamUtil.readBytes(metadataStream, 4)) )
									throw new IllegalStateException("Invalid magic");
								session.profiles =
									JsonNumbers.readMetadataProfile(metadataStream, StreamUtil.readBytes(metadataStream, 4), header, profiles);
								metadataSession = session;
							} else {
								metadataSession = null;
							}
						} catch (final FileNotFoundException e) {
							callback.onResultReceived(9, e);
							metadataSession = null;
						} catch (final IOException e) {
							callback.onResultReceived(7, e);
							metadataSession = null;
						} catch (final IllegalStateException ise) {
							// A metadata file with a bad magic clears the profiles, so nothing is
							// compiled or written in this run.
							session.profiles = null;
							callback.onResultReceived(8, ise);
							metadataSession = null;
						}
						if (metadataSession != null)
							session = metadataSession;
						break;
					}
					default:
						break;
				}
			}
		}
		final DiagnosticsCallback sessionCallback = session.callback;
		final DexProfile[] sessionProfiles  = session.profiles;
		final byte[] sessionHeader  = session.header;
		if (sessionProfiles != null && sessionHeader != null) {
			if (! session.aotEnabled) {
				Fail.throwStateError("This device doesn't support aot. Did you call deviceSupportsAotProfile()?");
				return;
			}
			// The compiled bytes are the expected magic, then the session header, then the
			// serialized profiles; a false return from writeProfile reports code 5 and leaves
			// compiled null.
			try (final ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream() )
			{
				byteArrayOutputStream.write(expectedMagic);
				byteArrayOutputStream.write(sessionHeader );
				if (JsonNumbers.writeProfile(byteArrayOutputStream, sessionHeader , sessionProfiles ) )
					session.compiled = byteArrayOutputStream.toByteArray();
				else
					sessionCallback.onResultReceived(5, null);
			}
			catch (final IOException ioException)
				{ sessionCallback.onResultReceived(7, ioException); }
			catch (final IllegalStateException ise)
				{ sessionCallback.onResultReceived(8, ise); }
			// Profiles are dropped once serialized, so only the compiled bytes carry on to the
			// write step.
			session.profiles = null;
		}
		boolean written = false;
		final byte[] compiledProfile = session.compiled;
		if (compiledProfile != null)
		{ if (!session.aotEnabled) {
				Fail.throwStateError("This device doesn't support aot. Did you call deviceSupportsAotProfile()?");
				return;
			}
			try (
				final InputStream inputStream  = new ByteArrayInputStream(compiledProfile);
				final OutputStream outputStream = new FileOutputStream(session.destination))
			{
				final byte[] buffer = new byte[512];
				// Copies in 512-byte chunks until read returns -1; the finally block clears
				// compiled and profiles whether or not the write succeeds.
				for (;;) {
					final int read =
						inputStream.read(buffer);
					if (read <= 0) break;
					outputStream.write(buffer, 0, read);
				}
				session.reportCode(1, null);
				written = true;
			} catch (final FileNotFoundException e) {
				session.reportCode(6, e);
				written = false;
			} catch (final IOException e) {
				session.reportCode(7, e);
				written = false;
			}
			finally {
				session.compiled = null;
				session.profiles = null;
			}
		}
		// The marker is written only after a successful copy, so a failed run is tried again next
		// time.
		if (written)
			StudioUtil.writeInstallTime(packageInfo, filesDir);
		ProfileStateStore.setInstalled(ctx, written && isMainInit);
	}

	/**
	 * Stops at the first element the predicate accepts and returns whether any did; an empty
	 * iterable gives false.
	 */
	public static boolean anyMatch( final Iterable<?> iterable, final Predicate predicate )
	{
		int match = -1;
		int i = 0;
		for (final Iterator<?> iterator = iterable.iterator(); iterator.hasNext();
			i++)
		{
			final Object element = iterator.next();
			if (predicate.apply(element) )
			{ match = i; break; }
		}
		return match != -1;
	}

	/**
	 * Wraps op and args in an envelope with the key, a machine id and device info, posts it, and
	 * returns the response's result when ok is true. Other outcomes throw NetworkException,
	 * RuntimeException or LicenceException.
	 */
	public static Object postStudioRequest(
		Context ctx, String licenseKey, String op, JSONObject args, int readTimeoutMs )
		throws PackageManager.NameNotFoundException, IOException, NoSuchAlgorithmException, JSONException
	{
		final JSONObject root =
			new JSONObject().put("key", licenseKey);
		String androidId = Settings.Secure.getString(ctx.getContentResolver(), Settings.Secure.ANDROID_ID);
		// A device with no ANDROID_ID hashes a fixed fallback string instead, so every such device
		// shares one machine id.
		if (androidId == null) androidId = "phone";
		final Charset charset = Charsets.UTF_8;
		// The machine id is a hash of the device id, never the raw id.
		final byte[] sha256 =
			MessageDigest.getInstance("SHA-256").digest(("bsm:" + androidId).getBytes(charset));
		// Only the first 12 bytes of the 32-byte SHA-256 digest go into the id, each formatted by
		// ByteFormatter and joined with no separator.
		final List first =
			ArraysKt.take(sha256, 12);
		final String machineId =
			"A-" + CollectionsKt.joinToString(first, "", "", "", -1, "...", (Function1<Byte, CharSequence>) b -> String.format("%02x", b));
		final JSONObject body =
			root.put("machine", machineId).put("op", op).put("args", args);
		final ActivityManager.MemoryInfo memInfo =
			new ActivityManager.MemoryInfo();
		((ActivityManager)ctx.getSystemService(Context.ACTIVITY_SERVICE)).getMemoryInfo(memInfo);
		// From Android S onward the chip is the trimmed SoC maker and model; a blank result falls
		// back to Build.HARDWARE below.
		final String soc = Build.VERSION.SDK_INT >= Build.VERSION_CODES.S
			? StringsKt.trim(Build.SOC_MANUFACTURER + " " + Build.SOC_MODEL).toString()
			: Build.HARDWARE;
		final PackageInfo info =
			ctx.getPackageManager().getPackageInfo(ctx.getPackageName(), 0);
		final String versionName = info.versionName;
		final JSONObject deviceInfo =
			new JSONObject()
				.put("brand", Build.MANUFACTURER)
				.put("model", Build.MODEL)
				.put("android", Build.VERSION.RELEASE)
				.put("ram", String.format("%.0f GB", Math.ceil(memInfo.totalMem / 1_073_741_824d) ))
				.put("chip", StringsKt.isBlank(soc) ? Build.HARDWARE : soc)
				.put("app", "v" + (versionName == null ? "" : versionName));
		final JSONObject deviceJson =
			body.put("device", deviceInfo);
		final URL url =
			new URL("https://studio.example/bsm/mobile");
		final HttpURLConnection connection =
			(HttpURLConnection) url.openConnection();
		// The connection is published before any I/O, and finally clears the field only if another
		// request has not replaced it meanwhile.
		activeConnection = connection;
		final int statusCode;
		String responseText = "";
		// Both the connect timeout and the caller's read timeout are in milliseconds.
		try { try {
				connection.setRequestMethod("POST");
				connection.setConnectTimeout(20_000);
				connection.setReadTimeout(readTimeoutMs);
				connection.setDoOutput(true);
				connection.setRequestProperty("Content-Type", "application/json");
				final OutputStream os = connection.getOutputStream();
				try {
					final String payload =
						deviceJson.toString();
					os.write(payload.getBytes(charset));
				}
				catch (final Throwable t) { FilmHelpers.closeFinally(os, t); throw t; }
				os.close();
				statusCode = connection.getResponseCode();
				// A 2xx status reads the normal stream and anything else reads the error stream,
				// so server error bodies still reach the JSON parsing below; a null error stream
				// leaves the text empty.
				final InputStream responseStream =
					statusCode >= HttpURLConnection.HTTP_OK && statusCode < 300
						? connection.getInputStream()
						: connection.getErrorStream();
				if (responseStream != null)
				{ final BufferedReader reader = new BufferedReader(new InputStreamReader(responseStream, charset), 8192);
					try {
						responseText = StudioUtil.readFully(reader);
					} catch (final Throwable t) {
						FilmHelpers.closeFinally(reader, t);
						throw t;
					}
					reader.close();
				}
			} catch (final IOException ioException) {
				// Every I/O failure, timeouts included, is turned into one user-facing
				// NetworkException.
				throw new NetworkException("The studio server could not be reached. Check your internet and try again.");
			}
		}
		finally {
			if (activeConnection == connection) activeConnection = null;
			connection.disconnect();
		}
		JSONObject response;
		try {
			// A body that is empty or not JSON gives an error message that carries the HTTP
			// status.
			response = new JSONObject(responseText);
		} catch (final Exception e) {
			throw new RuntimeException(
				"The studio server sent no answer (" + statusCode + "). Try again.");
		}
		if (response.optBoolean("ok") )
			return response.get("result");
		String err = response.optString("error");
		if (err.length() == 0) err = "The studio server refused (" + statusCode + ").";
		// Either a refused flag or status 401, 402 or 403 makes the error a LicenceException; all
		// other failures throw a plain RuntimeException with the server's message or a
		// status-based one.
		if (!response.optBoolean("refused")
			&& !Arrays.asList(new Integer[]{401, 402, 403}).contains(statusCode)) throw new RuntimeException(err);
		throw new LicenceException(err);
	}

	/**
	 * Loads from the fonts folder of the assets; any failure, such as a missing or unreadable
	 * file, returns the fallback.
	 */
	public static Typeface createTypefaceOrDefault( final Context ctx, final String assetPath, final Typeface fallback )
	{
		try {
			return
				Typeface.createFromAsset(
					ctx.getAssets(), "fonts/" + assetPath);
		}
		catch (final Exception e)
			{ return fallback; }
	}

	/**
	 * Searches the first valueCount sorted entries and returns the match index, or ~insertion
	 * point when absent. Example: [2,5,9] for 6 checks index 1 (5<6, low=2), then index 2 (9>6,
	 * high=1), and returns ~2 = -3.
	 */
	public static int binarySearchInts( final int valueCount, final int targetValue, final int[] values )
	{
		int high = valueCount - 1;
		int low = 0;
		while (low <= high) {
			// + binds tighter than >>>, so this is (low+high)>>>1, and the unsigned shift keeps
			// the midpoint correct even if the sum overflows.
			final int index =
				low + high >>> 1;
			final int value =
				values[index];
			if (value < targetValue) low = index + 1;
			else if (value > targetValue) high = index - 1;
			else return index;
		}
		return  ~low;
	}

	/**
	 * Same contract as binarySearchInts for longs, with Long.compare choosing the direction; the
	 * value array comes first here.
	 */
	public static int binarySearchLongs( final long[] values, final int valueCount, final long targetValue )
	{
		int high = valueCount - 1;
		int low = 0;
		while (low <= high)
		{
			final int index =
				low + high >>> 1;
			final int rel =
				Long.compare(values[index], targetValue);
			if (rel < 0)
				low = index + 1;
			else if (rel > 0)
				high = index - 1;
			else
				return index;
		}
		return  ~low;
	}

	/**
	 * Checks only the first count slots and names the first null index in the message.
	 */
	public static void requireNonNullElements( final Object[] elements, final int count )
	{
		for (int i = 0; i < count; i++)
			if (elements[i] == null)
				throw new NullPointerException("at index " + i);
	}

	/**
	 * number >> 8 is zero only for 0 to 255, so negatives and larger values fail the check.
	 * Example: 200 passes and becomes the signed byte -56.
	 */
	public static byte toByteExact( final long number )
		{ FilmHelpers.checkArgumentLong(number >> 8 == 0L, "out of range: %s", number); return (byte)(number & 0xFF); }

	/**
	 * Clamps to [lower, 1.0], so the second argument is the lower bound; a bound
	 * above 1.0 throws.
	 */
	public static float coerceInUnit( final float number, final float lower )
		{ if (lower > 1.0F)
			throw new IllegalArgumentException("Cannot coerce value to an empty range: maximum 1.0 is less than minimum " + lower + ".");
		else return number < lower ? lower : number > 1.0F ? 1.0F : number; }

	/**
	 * Example: 15 with range 0 to 10 gives 10 and -3 gives 0; lower greater than upper throws.
	 */
	public static int coerceInRange( final int number, final int lower, final int upper )
		{ if (lower > upper)
			throw new IllegalArgumentException("Cannot coerce value to an empty range: maximum " + upper + " is less than minimum " + lower + ".");
		else return number < lower ? lower : number > upper ? upper : number; }

	/**
	 * A non-positive delay returns Unit at once with no suspension.
	 * Long.MAX_VALUE creates the continuation but schedules nothing, so it resumes only by other
	 * means.
	 */
	public static final Object delayFor( final long timeMillis, final ContinuationImpl cont )
	{
		final Unit result =
			Unit.INSTANCE;
		if (timeMillis > 0L)
		{ final CancellableContinuationImpl cancellableContinuationImpl =
			new CancellableContinuationImpl(IntrinsicsKt.intercepted(cont), 1);
			cancellableContinuationImpl.initCancellability();
			if (timeMillis < Long.MAX_VALUE)
				StudioUtil.findDispatcher(cancellableContinuationImpl.getContext())
					.scheduleResumeAfterDelay(timeMillis, cancellableContinuationImpl);
			// Returns COROUTINE_SUSPENDED when the continuation has not completed yet, otherwise
			// the fixed result below.
			final Object state =
				cancellableContinuationImpl.getResult();
			if (state ==
				IntrinsicsKt.getCOROUTINE_SUSPENDED())
				return state;
		}
		return result;
	}

	/**
	 * t is clamped to [0,1] first. Example: 0.5 gives u = 0.5 and 1 - 0.125 = 0.875, so the curve
	 * rises fast and then flattens.
	 */
	public static double easeOutCubic( final double t )
	{
		final double u =
			1.0 - Math.max(0.0, Math.min(1.0, t));
		return 1.0 - u * u * u;
	}

	public static final void addRoundedValue( final ArrayList<String> command, final String key, final double value )
	{
		// Negative values become 0, then the value is rounded to three decimals: 1.23456 gives
		// 1.235.
		final double rounded = Math.round(Math.max(0.0, value) * 1000.0) / 1000.0;
		command.add(key + rounded);
	}

	/*
		Decodes the first audio track to mono float samples resampled
		to the requested rate.
	*/
	public static float[] decodeAudioSamples(
		Context ctx, Uri uri, final int targetSampleRate )
		throws IOException
	{
		// The extractor is released on the normal paths and before failing for a missing audio
		// track; an exception thrown while decoding skips the release calls.
		final MediaExtractor extractor = new MediaExtractor();
		extractor.setDataSource(ctx, uri, null);
		int audioTrack = -1;
		final int numTracks =
			extractor.getTrackCount();
		for (int i = 0; i < numTracks; i++) {
			final String mime =
				extractor.getTrackFormat(i).getString(MediaFormat.KEY_MIME);
			if (mime != null && mime.startsWith("audio/"))
			{ audioTrack = i; break; }
		}
		// Fail.throwStateError comes before the return; null is the result only if that call does
		// not throw.
		if (audioTrack < 0) { extractor.release(); Fail.throwStateError("the video has no audio"); return null; }
		extractor.selectTrack(audioTrack);
		final MediaFormat format =
			extractor.getTrackFormat(audioTrack);
		final String mime =
			format.getString(MediaFormat.KEY_MIME);
		Ref.IntRef
			sampleRate = new Ref.IntRef(),
			channels = new Ref.IntRef();
		sampleRate.element =
			format.getInteger(MediaFormat.KEY_SAMPLE_RATE);
		channels.element =
			format.getInteger(MediaFormat.KEY_CHANNEL_COUNT);
		Ref.ObjectRef out = new Ref.ObjectRef();
		// The output starts at 1,048,576 samples and doubles inside resampleInto when full, then
		// is trimmed to outCount at the end.
		out.element = new float[1048576];
		Ref.IntRef outCount  = new Ref.IntRef();
		Ref.DoubleRef srcPos = new Ref.DoubleRef();
		Ref.LongRef srcIdx = new Ref.LongRef();
		Ref.FloatRef previous = new Ref.FloatRef();
		Ref.ObjectRef s16  = new Ref.ObjectRef();
		s16.element = new short[8192];

		// Raw PCM is read straight from the extractor as little-endian 16-bit samples; the buffer
		// holds at least 256 KiB or the track's max input size, whichever is larger.
		if (mime.equals(MediaFormat.MIMETYPE_AUDIO_RAW))
		{ final int inSize = format.containsKey(MediaFormat.KEY_MAX_INPUT_SIZE)
				? format.getInteger(MediaFormat.KEY_MAX_INPUT_SIZE) : 0;
			final ByteBuffer buf =
				ByteBuffer.allocateDirect(Math.max(inSize, 256 * 1024))
					.order(ByteOrder.LITTLE_ENDIAN);
			while (true) {
				((Buffer)buf).clear();
				final int size = extractor.readSampleData(buf, 0);
				// A negative count means the track has ended.
				if (size < 0) break;
				((Buffer)buf).position(0);
				((Buffer)buf).limit(size);
				resampleInto(channels, s16, sampleRate, targetSampleRate, srcPos, srcIdx, outCount, out, previous, buf);
				extractor.advance();
			}
			extractor.release();
		}
		else
		{ final MediaCodec codec =
				MediaCodec.createDecoderByType(mime);
			codec.configure(format, null, null, 0);
			codec.start();
			final MediaCodec.BufferInfo info =
				new MediaCodec.BufferInfo();
			boolean
				inputDone = false,
				outputDone = false;
			// Input and output advance in one loop with 10 ms dequeue timeouts; input ends with an
			// empty end-of-stream buffer, and the loop runs until the decoder emits the matching
			// flag.
			while (!outputDone)
			{ if (!inputDone) {
					final int inIndex = codec.dequeueInputBuffer(10_000L);
					if (inIndex >= 0) {
						final ByteBuffer inputBuffer = codec.getInputBuffer(inIndex);
						final int inSize = extractor.readSampleData(inputBuffer, 0);
						if (inSize < 0) {
							codec.queueInputBuffer(inIndex, 0, 0, 0L, MediaCodec.BUFFER_FLAG_END_OF_STREAM);
							inputDone = true;
						} else { codec.queueInputBuffer(inIndex, 0, inSize, extractor.getSampleTime(), 0); extractor.advance(); }
					}
				}
				final int outIndex =
					codec.dequeueOutputBuffer(info, 10_000L);
				// The decoder can report a rate or channel count different from the container's,
				// and later buffers use the new values through the shared holders.
				if (outIndex == MediaCodec.INFO_OUTPUT_FORMAT_CHANGED)
				{ final MediaFormat outputFormat =
						codec.getOutputFormat();
					sampleRate.element = outputFormat.getInteger(MediaFormat.KEY_SAMPLE_RATE);
					channels.element = outputFormat.getInteger(MediaFormat.KEY_CHANNEL_COUNT); }
				else if (outIndex >= 0) {
					final ByteBuffer outputBuffer = codec.getOutputBuffer(outIndex);
					// The decoder output is read in native byte order, limited to the region given
					// by info.offset and info.size.
					final ByteBuffer pcm = outputBuffer.order(ByteOrder.nativeOrder());
					((Buffer)pcm).position(info.offset);
					((Buffer)pcm).limit(info.offset + info.size);
					resampleInto(channels, s16, sampleRate, targetSampleRate, srcPos, srcIdx, outCount, out, previous, pcm);
					codec.releaseOutputBuffer(outIndex, false);
					if ((info.flags & MediaCodec.BUFFER_FLAG_END_OF_STREAM) != 0) outputDone = true;
				} }
			codec.stop();
			codec.release();
			extractor.release();
		}
		return Arrays.copyOf((float[])out.element, outCount.element);
	}

	// Downmixes 16-bit PCM to mono and linearly interpolates it onto the target rate.
	public static final void resampleInto(
		final Ref.IntRef channels, Ref.ObjectRef s16, final Ref.IntRef sampleRate, final int targetSampleRate, final Ref.DoubleRef srcPos, final Ref.LongRef srcIdx, Ref.IntRef outCount, Ref.ObjectRef out, final Ref.FloatRef previous, final ByteBuffer buffer )
	{
		final int inFrames =
			buffer.remaining() / 2 / channels.element;
		// The scratch array grows only when a buffer holds more samples than it can, and is reused
		// otherwise.
		if (((short[])s16.element).length < channels.element * inFrames) s16.element = new short[channels.element * inFrames];
		final ShortBuffer shorts = buffer.asShortBuffer();
		shorts.get(((short[])s16.element), 0, channels.element * inFrames);
		// Input frames per output sample: 48000 to 16000 gives 3, so one output for every three
		// input frames.
		final double step =
			(double)sampleRate.element / targetSampleRate;
		// Averaging the channels and dividing by 32768 maps each mono frame into [-1, 1).
		final float scale =
			1.0F / (channels.element * 32768.0F);
		for (int f = 0; f < inFrames; ++f)
		{ final int frameStart = f * channels.element;
			float sample =
				0.0F;
			for (int c = 0; c < channels.element; ++c)
				sample += ((short[])s16.element)[frameStart + c];
			sample *= scale;
			// srcPos is the fractional input position of the next output and srcIdx the index of
			// the current frame. Each output lying between the previous frame and this one is
			// interpolated linearly: srcPos 2.5 at srcIdx 3 gives fraction 0.5, the midpoint.
			while (srcPos.element <= srcIdx.element)
			{ final float fraction = (float)(srcPos.element - (srcIdx.element - 1L));
				if (outCount.element == ((float[])out.element).length) out.element = Arrays.copyOf((float[])out.element, ((float[])out.element).length * 2);
				((float[])out.element)[outCount.element++] = coerceInUnit(fraction, 0.0F) * (sample - previous.element) + previous.element;
				srcPos.element += step; }
			// previous and srcIdx live in holders so interpolation carries on across buffer
			// boundaries.
			previous.element = sample;
			srcIdx.element += 1L; }
	}

	public static final CoroutineContext mergeContexts( CoroutineContext parent, CoroutineContext context, final boolean handleElementCollisions )
	{
		// Both contexts are folded with the same Combiner; when neither fold gives true, the
		// contexts are simply joined with plus.
		boolean parentHasCopyable =
			((Boolean)parent.fold(Boolean.FALSE, new Combiner(2) ) ).booleanValue();
		boolean contextHasCopyable =
			((Boolean)context.fold(Boolean.FALSE, new Combiner(2) ) ).booleanValue();
		if (!parentHasCopyable && !contextHasCopyable ) { return parent.plus(context); }
		// Otherwise the parent is refolded with Combiner(3), and the child is refolded with
		// Combiner(4) only if its own check was true.
		final CoroutineContext result = (( CoroutineContext)parent.fold(EmptyCoroutineContext.INSTANCE, new Combiner(3) ))
			.plus((contextHasCopyable ? (( CoroutineContext)context.fold(
				EmptyCoroutineContext.INSTANCE, new Combiner(4) )) : context));
		return result;
	}

	public static JSONObject fetchVoice( final Context ctx, final String voice )
		throws PackageManager.NameNotFoundException, IOException, NoSuchAlgorithmException, JSONException
	{
		// Requests the given voice with a 30-second read timeout and casts the result to a JSON
		// object.
		final JSONObject args =
			new JSONObject().put("voice", voice);
		final Object result;
		result =
			postStudioRequest(ctx, "free", "free_voice", args, 30_000);
		return (JSONObject)result;
	}

	public static Job createAndStart( final CoroutineScope scope, final Function2 block )
	{
		final CoroutineContext mergedContext =
			StudioUtil.mergeContexts(scope.getCoroutineContext(), EmptyCoroutineContext.INSTANCE, true);
		final CoroutineDispatcher dispatcher =
			Dispatchers.getDefault();
		// Adds the default dispatcher only when the merged context is not the dispatcher itself
		// and has no element under the ContinuationInterceptor key, so an existing dispatcher is
		// kept.
		final CoroutineContext newContext =
			mergedContext != dispatcher && mergedContext.get(ContinuationInterceptor.Key) == null
				? mergedContext.plus(dispatcher)
				: mergedContext;
		final Coroutine newCoroutine =
			new Coroutine(newContext);
		// The coroutine is its own receiver, and the caller gets its job handle.
		newCoroutine.start(CoroutineStart.DEFAULT, newCoroutine, block);
		return newCoroutine;
	}

	public static final Delay findDispatcher( final CoroutineContext context )
	{
		Delay delay;
		CoroutineContext.Element contextElement =
			context.get(ContinuationInterceptor.Key);
		// An element of any other type under that key is ignored, and DefaultExecutor.INSTANCE is used
		// instead.
		if (!(contextElement instanceof Delay))
			contextElement = null;
		delay = (Delay)contextElement;
		return delay != null ? delay : DefaultExecutor.INSTANCE;
	}

	/**
	 * Found through reflection, so a platform without the class or method returns an empty set
	 * instead of failing.
	 */
	public static Set loadEmojiConsistencySet()
	{
		try {
			final Class<?> clazz =
				Class.forName("android.text.EmojiConsistency");
			final Method getSetMethod =
				clazz.getMethod("getEmojiConsistencySet");
			final Object result =
				getSetMethod.invoke(null);
			if (result == null)
				return Collections.emptySet();
			final Set<?> set =
				(Set) result;
			// If any element is not an int[], the whole set is dropped as unusable.
			for (final Object element : set) if (!(element instanceof int[])) return Collections.emptySet();
			return set;
		} catch (final Throwable e) { return Collections.emptySet(); }
	}

	public static Object firstOrDefault( final Iterable<?> elements, final Object defaultValue )
	{
		final Iterator<?> iterator =
			elements.iterator();
		return !iterator.hasNext() ? defaultValue : iterator.next();
	}

	/**
	 * An empty List throws NoSuchElementException here; an empty non-List iterable throws it from
	 * iterator.next().
	 */
	public static Object lastElement( final Iterable<?> iterable )
	{
		if (iterable instanceof List<?>)
		{ if (((List<?>)iterable).isEmpty() ) throw new NoSuchElementException();
			return ((List<?>)iterable).get(((List<?>)iterable).size() - 1); }
		final Iterator<?> iterator =
			iterable.iterator();
		Object lastElement;
		do { lastElement = iterator.next(); } while(iterator.hasNext());
		return lastElement;
	}

	/**
	 * Parses each object into a Look, recursing into a nested hosts array. Missing id or label
	 * throws; pictures defaults to true, clips to false, and absent hosts give the shared empty
	 * list.
	 */
	public static ArrayList parseLooks( final JSONArray array )
		throws JSONException
	{
		final IntRange range =
			intRangeOf(0, array.length() );
		final ArrayList<Look> result =
			new ArrayList<Look>(CollectionsKt.collectionSizeOrDefault(range, 10) );
		final IntIterator indexIterator =
			 range.iterator();
		while (true)
		{
			if (!indexIterator.hasNext())
				return result;
			final JSONObject entry =
				array.getJSONObject(indexIterator.nextInt() );
			final String id =
				entry.getString("id");
			final String name =
				entry.getString("label");
			final boolean pictures =
				entry.optBoolean("pictures", true);
			final JSONArray nested =
				entry.optJSONArray("hosts");
			final List hosts =
				nested != null ? StudioUtil.parseLooks(nested) : Collections.emptyList();
			final String cast =
				entry.optString("cast");
			final boolean clips =
				entry.optBoolean("clips");
			result.add(new Look(id, name, pictures, hosts, cast, clips));
		}
	}

	/**
	 * Returns no synchronous result for any input; subclasses can override to supply one.
	 */
	public SynchronousResult fallback( Context context, final Object input )
	{
		return null;
	}

	/**
	 * Saves the attributes a view was styled with for the layout inspector; the platform keeps them
	 * from API 29, and below that there is nothing to do.
	 */
	public static void saveAttributeDataForStyleable( final View view, final Context context, final int[] styleable, final AttributeSet attrs, final TypedArray array, final int defStyleAttr )
	{
		if (Build.VERSION.SDK_INT >= 29)
			view.saveAttributeDataForStyleable(context, styleable, attrs, array, defStyleAttr, 0);
	}

	/**
	 * Subclasses turn a result's request code and data intent into their own result object.
	 */
	public abstract Object onActivityResult( int requestCode, Intent intentData );

	/**
	 * Subclasses build the intent that starts the request for the given context and input.
	 */
	public abstract Intent buildIntent( Context context, Object input );
}
