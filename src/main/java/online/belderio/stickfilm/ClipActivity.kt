/*
 * Turns the chosen pictures into short clips on the clip page (Google Flow) in a WebView. The
 * "dir" extra names the project folder, whose clips.json holds model, cost, shape and one entry
 * per clip shot with its number, picture and prompt. Each picture goes onto the page as the prompt's ingredient, the prompt is
 * written and generated, and the new video is downloaded to clips/clip_NNN.mp4 beside clips.json.
 * The studio gets a JSON result in the "result" extra (StudioResultHandler action 3). The page is
 * read and driven through the __sfm helper that this activity puts into it.
 */
package online.belderio.stickfilm

import android.app.Activity
import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.os.SystemClock
import android.util.Base64
import android.util.Log
import android.view.ViewGroup
import android.view.WindowManager
import android.webkit.CookieManager
import android.webkit.WebChromeClient
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.LinearLayout
import android.widget.TextView
import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.cancel
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.suspendCancellableCoroutine
import kotlinx.coroutines.withContext
import kotlinx.coroutines.withTimeout
import org.json.JSONArray
import org.json.JSONObject
import unnamed.ReadCreditsContinuation
import unnamed.FetchStringListContinuation
import unnamed.CountElementsContinuation
import unnamed.ClipRunner
import unnamed.ClipStateCheck
import unnamed.DownloadMediaCoroutine
import unnamed.IngredientSelector
import java.io.File
import java.net.HttpURLConnection
import java.net.URL
import kotlin.coroutines.Continuation
import kotlin.coroutines.intrinsics.COROUTINE_SUSPENDED
import kotlin.coroutines.intrinsics.suspendCoroutineUninterceptedOrReturn
import kotlin.coroutines.resume
import kotlin.jvm.internal.Ref

class ClipActivity : Activity() {
    companion object {
        const val FLOW_URL = "https://labs.google/fx/tools/flow"

        // The addresses of the videos on the page, to tell a new clip from the earlier ones.
        const val VIDEO_SOURCES = "Array.prototype.map.call(document.querySelectorAll('video'), function(v){ return v.src; })"

        // The page helper, put into the page before each script (once per page).
        const val HELPER = """window.__sfm || (window.__sfm = (function(){
  function seen(e){ var r = e.getBoundingClientRect(); return r.width > 0 && r.height > 0; }
  function words(e){ return ((e.innerText || '') + ' ' + (e.getAttribute('aria-label') || '') + ' ' + (e.getAttribute('alt') || '')).replace(/\s+/g, ' ').trim(); }
  function all(sel, text){ var t = (text || '').toLowerCase(); return Array.prototype.filter.call(document.querySelectorAll(sel), function(e){ return seen(e) && words(e).toLowerCase().indexOf(t) >= 0; }); }
  // clear: a tap at the middle reaches the element; off: disabled; on: checked or selected
  function info(e){
    var r = e.getBoundingClientRect(), x = r.left + r.width / 2, y = r.top + r.height / 2, hit = document.elementFromPoint(x, y);
    return {text: words(e), x: x, y: y, clear: !!hit && (e.contains(hit) || hit.contains(e)),
      off: !!e.disabled || e.getAttribute('aria-disabled') === 'true',
      on: e.getAttribute('aria-checked') === 'true' || e.getAttribute('aria-selected') === 'true' || !!e.checked};
  }
  return {
    find: function(sel, text){ var e = all(sel, text)[0]; return e ? info(e) : null; },
    count: function(sel, text){ return all(sel, text).length; },
    tap: function(x, y){
      var e = document.elementFromPoint(x, y); if (!e) return false;
      ['pointerdown', 'mousedown', 'pointerup', 'mouseup', 'click'].forEach(function(k){
        var o = {bubbles: true, cancelable: true, clientX: x, clientY: y, view: window};
        e.dispatchEvent(k.indexOf('pointer') === 0 ? new PointerEvent(k, o) : new MouseEvent(k, o));
      });
      return true;
    },
    state: function(){ return {project: location.pathname.indexOf('/project/') >= 0, box: all('textarea', '').length > 0, edit: location.pathname.indexOf('/edit/') >= 0}; },
    credits: function(){ var m = /(\d[\d,]*)\s+(ai\s+)?credits/i.exec(document.body ? document.body.innerText : ''); return m ? parseInt(m[1].replace(/,/g, ''), 10) : -1; },
    news: function(){ var d = all('[role=dialog]', '')[0], b = d && (d.querySelector('button[aria-label*=lose]') || d.querySelector('button')); return b ? info(b) : null; },
    video: function(known){ var v = all('video', '').filter(function(e){ return e.src && known.indexOf(e.src) < 0; })[0]; if (!v) return null; var o = info(v); o.src = v.src; return o; },
    scroll: function(y){ window.scrollTo(0, y); if (document.scrollingElement) document.scrollingElement.scrollTop = y; return y; },
    attach: function(b64, name, type){
      var input = document.querySelector('input[type=file]'); if (!input) return 0;
      var bin = atob(b64), u = new Uint8Array(bin.length);
      for (var i = 0; i < bin.length; i++) u[i] = bin.charCodeAt(i);
      var dt = new DataTransfer(); dt.items.add(new File([u], name, {type: type}));
      input.files = dt.files; input.dispatchEvent(new Event('change', {bubbles: true}));
      return input.files.length;
    },
    write: function(text){
      var t = all('textarea', '')[0]; if (!t) return false;
      Object.getOwnPropertyDescriptor(HTMLTextAreaElement.prototype, 'value').set.call(t, text);
      t.dispatchEvent(new Event('input', {bubbles: true}));
      return true;
    }
  };
})());
"""
    }

    private val scope = MainScope()
    lateinit var webView: WebView
    lateinit var banner: TextView
    lateinit var clipsFile: File

    // The page's load progress, 0 to 100.
    @JvmField var progress = 0
    var credits = -1
    var made = 0
    var finished = false
    var clips: JSONArray? = null
    private var download: CompletableDeferred<String>? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
        clipsFile = File(intent.getStringExtra("dir") ?: (getExternalFilesDir(null) ?: filesDir).path, "clips.json")

        banner = TextView(this)
        banner.setTextColor(Color.WHITE)
        banner.setPadding(32, 24, 32, 24)
        banner.text = "Making your clips. If the page asks, sign in to your Google account once."
        webView = WebView(this)
        val box = LinearLayout(this)
        box.orientation = LinearLayout.VERTICAL
        box.setBackgroundColor(0xFF0A0D10.toInt())
        box.addView(banner)
        box.addView(webView, LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1.0f))
        setContentView(box)

        webView.settings.javaScriptEnabled = true
        webView.settings.domStorageEnabled = true
        CookieManager.getInstance().setAcceptCookie(true)
        CookieManager.getInstance().setAcceptThirdPartyCookies(webView, true)
        webView.webViewClient = WebViewClient()
        webView.webChromeClient = object : WebChromeClient() {
            override fun onProgressChanged(view: WebView, newProgress: Int) {
                progress = newProgress
            }
        }
        // The page's "Download media" hands the clip's address here.
        webView.setDownloadListener { url, _, _, _, _ -> download?.complete(url) }
        webView.loadUrl(FLOW_URL)
        scope.launch { ClipRunner(0, this@ClipActivity).invokeSuspend() }
    }

    override fun onDestroy() {
        scope.cancel()
        webView.destroy()
        super.onDestroy()
    }

    // Makes every clip of clips.json that is not there yet, then reports to the studio.
    suspend fun runClips() {
        val config = JSONObject(clipsFile.readText())
        val clips = config.getJSONArray("clips")
        this.clips = clips
        val dir = clipsFile.parentFile
        waitForPage()
        // A news or change-log dialog is closed first.
        poll(10000L, 700L) {
            val clear = ClipStateCheck(this, 2).check()
            if (!clear) evaluateObject("__sfm.news()")?.let { clickElement(it) }
            clear
        }
        credits = readCredits()
        Log.i("SFM", "clips: " + clips.length() + " to make at " + config.optInt("cost") + " credits each, " + credits + " credits on the page")
        // The clips still to make must fit in the credits the page shows.
        val needed = config.optInt("cost") * (0 until clips.length()).count { File(dir, String.format("clips/clip_%03d.mp4", clips.getJSONObject(it).getInt("n"))).length() == 0L }
        if (credits in 0 until needed) throw RuntimeException("Your Google account has " + credits + " credits left on the clip page; the clips need " + needed + ".")
        if (!ClipStateCheck(this, 4).check()) {
            findElement("button", "New project")?.let { clickElement(it) }
            waitUntil(60000L, "The clip page opened no project - sign in to your Google account on the page.") { ClipStateCheck(this, 4).check() }
        }
        chooseSettings(config.optString("model"), config.optString("shape"))
        for (i in 0 until clips.length()) {
            val clip = clips.getJSONObject(i)
            val out = File(dir, String.format("clips/clip_%03d.mp4", clip.getInt("n")))
            if (out.length() > 0) {
                made++
                continue
            }
            banner.text = "Making clip " + (i + 1) + " of " + clips.length() + ". Keep the app open."
            makeClip(File(dir, clip.getString("picture")), clip.getString("prompt"), out)
            made++
        }
        reportResult("")
    }

    // One clip: the picture as ingredient, the prompt, Generate, then the new video downloaded.
    private suspend fun makeClip(picture: File, prompt: String, out: File) {
        val b64 = Base64.encodeToString(picture.readBytes(), Base64.NO_WRAP)
        val type = if (picture.name.endsWith(".png")) "image/png" else "image/jpeg"
        evaluateScript("__sfm.attach(" + JSONObject.quote(b64) + ", " + JSONObject.quote(picture.name) + ", '" + type + "')")
        waitUntil(120000L, "The clip page did not take the picture " + picture.name + ".") { IngredientSelector(0, this, picture.name).invokeSuspend() == true }
        waitUntil(30000L, "The picture " + picture.name + " could not be added to the prompt.") { IngredientSelector(1, this, picture.name).invokeSuspend() == true }
        val known = fetchStringList(VIDEO_SOURCES)
        evaluateScript("__sfm.write(" + JSONObject.quote(prompt) + ")")
        val generate = findElement("button[aria-label=\"Generate\"]", "")?.takeIf { it.optBoolean("clear") && !it.optBoolean("off") }
            ?: throw RuntimeException("The clip page shows no Generate button.")
        clickElement(generate)
        val found = Ref.ObjectRef<JSONObject?>()
        waitUntil(600000L, "The clip was not made within 10 minutes.", 3000L) { DownloadMediaCoroutine(found, this, known).run() }
        Log.i("SFM", "clips: made " + found.element?.optString("src"))
        // The clip opens in its own view, where it can be downloaded.
        clickElement(found.element!!)
        waitUntil(30000L, "The clip did not open.") { ClipStateCheck(this, 7).check() }
        val attempts = Ref.IntRef()
        waitUntil(30000L, "The clip page shows no Download media.", 700L) { DownloadMediaCoroutine(found, this, attempts).runMenu() }
        val asked = CompletableDeferred<String>()
        download = asked
        clickElement(found.element!!)
        val url = withTimeout(120000L) { asked.await() }
        withContext(Dispatchers.IO) { save(url, out) }
        Log.i("SFM", "clips: " + out.name + " " + out.length() + " bytes")
        evaluateScript("history.back()")
        waitUntil(30000L, "The clip page did not go back to the project.") { ClipStateCheck(this, 0).check() }
    }

    // Picks the model and the shape from the settings and asks for clips without sound (the
    // film has its own voice). A page without these settings keeps its own.
    private suspend fun chooseSettings(model: String, shape: String) {
        val settings = findElement("button[aria-label=\"Settings\"]", "") ?: return
        clickElement(settings)
        if (!poll(5000L, 500L) { ClipStateCheck(this, 8).check() || ClipStateCheck(this, 6).check() }) return
        for (wanted in listOf(model, shape)) {
            if (wanted.isEmpty()) continue
            findElement("[role=radio]", wanted)?.takeIf { !it.optBoolean("on") }?.let { clickElement(it); delay(300L) }
        }
        if (ClipStateCheck(this, 5).check()) {
            findElement("button[role=switch][name=\"return-silent-videos\"]", "")?.takeIf { !it.optBoolean("on") }?.let { clickElement(it) }
        }
        clickElement(settings)
    }

    // Saves the clip the page hands over; the page's cookies go with the request.
    private fun save(url: String, out: File) {
        val connection = URL(url).openConnection() as HttpURLConnection
        CookieManager.getInstance().getCookie(url)?.let { connection.setRequestProperty("Cookie", it) }
        if (connection.responseCode != 200) throw RuntimeException("The clip could not be downloaded (HTTP " + connection.responseCode + ").")
        out.parentFile?.mkdirs()
        val part = File(out.path + ".part")
        connection.inputStream.use { input -> part.outputStream().use { input.copyTo(it) } }
        if (!part.renameTo(out)) throw RuntimeException("The clip could not be saved.")
    }

    // Asks test every pause ms for up to ms; true once it holds.
    private suspend fun poll(ms: Long, pause: Long, test: suspend () -> Boolean): Boolean {
        val end = SystemClock.elapsedRealtime() + ms
        while (!test()) {
            if (SystemClock.elapsedRealtime() > end) return false
            delay(pause)
        }
        return true
    }

    private suspend fun waitUntil(ms: Long, what: String, pause: Long = 500L, test: suspend () -> Boolean) {
        if (!poll(ms, pause, test)) throw RuntimeException(what)
    }

    suspend fun waitForPage() {
        waitUntil(60000L, "The clip page did not load.") { ClipStateCheck(this, 3, 99).check() }
    }

    // Runs js on the page after the helper; its answer, as JSON text, resumes continuation.
    private fun runScript(js: String, continuation: Continuation<String?>): Any? {
        webView.evaluateJavascript(HELPER + js) { continuation.resume(it) }
        return COROUTINE_SUSPENDED
    }

    suspend fun evaluateScript(js: String): String? = suspendCancellableCoroutine { runScript(js, it) }

    suspend fun evaluateObject(js: String): JSONObject? = evaluateScript(js)?.takeIf { it.startsWith("{") }?.let { JSONObject(it) }

    suspend fun evaluateNumber(js: String): Number = evaluateScript(js)?.toDoubleOrNull() ?: -1.0

    suspend fun findElement(selector: String, text: String): JSONObject? =
        evaluateObject("__sfm.find(" + JSONObject.quote(selector) + ", " + JSONObject.quote(text) + ")")

    // Taps the middle of an element that findElement gave.
    suspend fun clickElement(element: JSONObject) {
        evaluateScript("__sfm.tap(" + element.optDouble("x") + ", " + element.optDouble("y") + ")")
    }

    // The three members below resume through continuation classes of their own,
    // written as the compiler writes a suspend function: the step in the continuation's state,
    // its sign bit set on resumption.
    suspend fun fetchStringList(js: String?): List<String> = suspendCoroutineUninterceptedOrReturn { completion ->
        val frame = if (completion is FetchStringListContinuation && completion.state and Int.MIN_VALUE != 0) {
            completion.also { it.state -= Int.MIN_VALUE }
        } else {
            FetchStringListContinuation(this, completion)
        }
        if (frame.state == 0) {
            frame.state = 1
            return@suspendCoroutineUninterceptedOrReturn runScript(js!!, frame)
        }
        val list = JSONArray(frame.pendingValue as String? ?: "[]")
        List(list.length()) { list.optString(it) }
    }

    suspend fun countElements(selector: String?, text: String?): Int = suspendCoroutineUninterceptedOrReturn { completion ->
        val frame = if (completion is CountElementsContinuation && completion.state and Int.MIN_VALUE != 0) {
            completion.also { it.state -= Int.MIN_VALUE }
        } else {
            CountElementsContinuation(this, completion)
        }
        if (frame.state == 0) {
            frame.state = 1
            return@suspendCoroutineUninterceptedOrReturn runScript("__sfm.count(" + JSONObject.quote(selector) + ", " + JSONObject.quote(text) + ")", frame)
        }
        (frame.pendingValue as String?)?.toDoubleOrNull()?.toInt() ?: 0
    }

    // The credits the page shows, asked up to ten times a second apart; -1 when it shows none.
    suspend fun readCredits(): Int = suspendCoroutineUninterceptedOrReturn { completion ->
        val frame = if (completion is ReadCreditsContinuation && completion.state and Int.MIN_VALUE != 0) {
            completion.also { it.state -= Int.MIN_VALUE }
        } else {
            ReadCreditsContinuation(this, completion).also { it.maxTries = 10 }
        }
        if (frame.state == 1) {
            val found = (frame.pendingValue as String?)?.toDoubleOrNull()?.toInt() ?: -1
            if (found >= 0 || ++frame.tries >= frame.maxTries) return@suspendCoroutineUninterceptedOrReturn found
            frame.state = 2
            webView.postDelayed({ frame.resume(Unit) }, 1000L)
            return@suspendCoroutineUninterceptedOrReturn COROUTINE_SUSPENDED
        }
        frame.state = 1
        runScript("__sfm.credits()", frame)
    }

    // Shows why the clips stopped and hands that to the studio.
    fun showError(message: String) {
        banner.text = message
        reportResult(message)
    }

    private fun reportResult(error: String) {
        if (finished) return
        finished = true
        val clips = clips ?: JSONArray()
        val missing = JSONArray()
        for (i in 0 until clips.length()) {
            val number = clips.getJSONObject(i).getInt("n")
            if (File(clipsFile.parentFile, String.format("clips/clip_%03d.mp4", number)).length() == 0L) missing.put(number)
        }
        val result = JSONObject().put("ok", error.isEmpty() && missing.length() == 0).put("clips", made).put("missing", missing).put("credits", credits)
        if (error.isNotEmpty()) result.put("error", error)
        Log.i("SFM", "CLIPRESULT $result")
        setResult(RESULT_OK, Intent().putExtra("result", result.toString()))
        finish()
    }
}
