/*
 * Drives the SDK's React Native module inside Robolectric the way a host app would. It waits for
 * the app's startup to subscribe to realtime, builds the module from the package, then replays
 * calls.txt line by line. Each line becomes a reflective call on a @ReactMethod, an agent action
 * against standIn, or a customer action on the current screen. After every line, report() lets
 * background and main-looper work run, opens any KusMainActivity that was started, prints login
 * and server state and saves a PNG. The screen field is the state shared by show(), customer() and
 * report().
 */
package example

import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.TextView
import com.dranebex.core.DranebexCore
import com.dranebex.core.models.KusResult
import com.dranebex.testing.StandInApplication
import com.dranebex.testing.jwt
import com.dranebex.testing.waitUntil
import com.dranebex.ui.R
import com.dranebex.ui.activities.KusMainActivity
import com.facebook.react.bridge.JavaOnlyMap
import com.facebook.react.bridge.Promise
import com.facebook.react.bridge.PromiseImpl
import com.facebook.react.bridge.ReactApplicationContext
import com.facebook.react.bridge.ReactMethod
import com.facebook.react.bridge.ReadableMap
import com.tornenor.kyte.dranebex.DranebexSDKModule
import com.tornenor.kyte.dranebex.DranebexSDKPackage
import kotlinx.coroutines.runBlocking
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import java.io.File
import java.time.Duration

/**
 * The host's part of the React Native app, for trying it here: the app starts as Android starts it
 * (its Application, against the stand-in), React Native's context is made, the module is taken from
 * the app's package and its methods are called with the values of target/example/calls.txt, one call
 * a line ("method value value …"; a ReadableMap value is "key=value,key=value"; login takes a JWT or
 * an email to make one from). "agent reply <text>", "agent typing", "agent end" and "agent csat" act
 * as an agent on the latest conversation; "send <text>" and "tap <text>" are the customer's own
 * actions on the screen. Not a test: example/run.sh starts it.
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = StandInApplication::class, qualifiers = "w411dp-h891dp")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class HostExample {
    private val app = RuntimeEnvironment.getApplication() as StandInApplication
    private val standIn = app.standIn
    /**
     * Created on the first agent command and then reused, so every reply and typing event comes
     * from the same agent id.
     */
    private val agentId by lazy { standIn.createAgent("Sam from Support") }
    /**
     * Controller of the latest KusMainActivity that report() saw started; null until then, and
     * customer() and report() do nothing on the screen while it is null.
     */
    private var screen: ActivityController<out Activity>? = null
    /**
     * calls.txt is read from this directory and the PNGs are written into it; mkdirs runs when the
     * object is built.
     */
    private val out = File("target/example").apply { mkdirs() }

    @Test
    fun run() {
        // The finally block shuts standIn down even when a call throws, for example when no
        // @ReactMethod matches a line.
        try {
            // Calls start only after the app's startup has opened at least one realtime
            // subscription, so agent events made later can reach it.
            waitUntil { standIn.subscriptions.isNotEmpty() }
            // getChatSettings is a suspend function, so it runs blocking here; token holds the
            // KusResult of the chat settings.
            val token = DranebexCore.instance.kusChatProvider().let { runBlocking { it.getChatSettings() } }
            // On Success the team name is printed; an Error or Loading result is printed as it is.
            println("start: chat settings ${if (token is KusResult.Success) "loaded (team ${token.data.teamName})" else token}, " +
                "customers ${standIn.customers.map { it.id }}, realtime subscribed to ${standIn.subscriptions.values.flatten()}")
            // single() throws unless the package creates exactly one native module.
            val module = DranebexSDKPackage().createNativeModules(ReactApplicationContext(app)).single() as DranebexSDKModule
            File(out, "calls.txt").takeIf { it.exists() }?.readLines().orEmpty().filter { it.isNotBlank() }
                .forEachIndexed { index, line -> call(module, line.trim()); report(index + 1, line.trim()) }
        } finally {
            standIn.shutdown()
        }
    }

    private fun call(module: DranebexSDKModule, line: String) {
        // Splits on single spaces, so two spaces in a row produce an empty word that is passed on
        // as an empty value.
        val words = line.split(" ")
        // agent() returns Unit, so returning its result ends this call.
        if (words[0] == "agent") return agent(words.drop(1))
        // The rest of the line is joined back with spaces, so "send hi there" sends "hi there".
        if (words[0] == "send" || words[0] == "tap") return customer(words[0], words.drop(1).joinToString(" "))
        // Matches by name and the @ReactMethod annotation; single() throws when no method or more
        // than one method fits.
        val method = DranebexSDKModule::class.java.methods
            .single { it.name == words[0] && it.isAnnotationPresent(ReactMethod::class.java) }
        // For a method without parameters, any extra words on the line are ignored.
        val values = if (method.parameterCount == 0) emptyList() else words.drop(1)
        // Parameters take words in order; a parameter with no word left gets "" and is then
        // converted like any other value.
        val args = method.parameterTypes.mapIndexed { i, type ->
            val value = values.getOrElse(i) { "" }
            when {
                // "a=1,b=2" becomes {a: "1", b: "2"}. Pieces without "=" are dropped, the key ends
                // at the first "=" (so "k=v=w" gives k: "v=w"), and every value is a string.
                type == ReadableMap::class.java -> JavaOnlyMap().apply {
                    value.split(",").filter { "=" in it }.forEach { putString(it.substringBefore("="), it.substringAfter("=")) }
                }
                // Instead of passing the outcome to JavaScript, the promise prints it with the
                // method name, e.g. "  login: resolved …".
                type == Promise::class.java -> object : PromiseImpl(null, null) {
                    override fun resolve(value: Any?) = println("  ${words[0]}: resolved $value")
                    override fun reject(code: String?, message: String?, e: Throwable?) = println("  ${words[0]}: rejected $code ($message)")
                }
                // Only the first argument of a login method that contains "@" becomes a JWT built
                // from that email; any other value is passed as given.
                method.name.startsWith("login") && i == 0 && "@" in value -> jwt(mapOf("email" to value))
                else -> value
            }
        }
        // The spread turns the list into the method's positional arguments.
        method.invoke(module, *args.toTypedArray())
    }

    /**
     * Acts on the conversation created most recently on standIn. A missing or unknown sub-command
     * does nothing.
     */
    private fun agent(words: List<String>) {
        // When standIn has no conversation yet, this only prints a line and returns.
        val conversation = standIn.conversations.maxByOrNull { it.createdAt } ?: return println("agent: no conversation yet")
        when (words.firstOrNull()) {
            "reply" -> standIn.agentReply(conversation.id, words.drop(1).joinToString(" "), agentId)
            "typing" -> standIn.agentTyping(conversation.id, agentId, started = true)
            "end" -> standIn.endConversation(conversation.id)
            "csat" -> standIn.requestSatisfaction(conversation.id)
        }
    }

    /** What the customer does on the screen: sends a text in the chat, or taps what shows a text. */
    private fun customer(action: String, text: String) {
        // Needs a screen opened by an earlier line's report().
        val activity = screen?.get() ?: return println("$action: no screen")
        if (action == "send") {
            // Typing into the input and then clicking send goes through the screen's own send
            // handling.
            activity.findViewById<EditText>(R.id.message_input).setText(text)
            activity.findViewById<View>(R.id.send).performClick()
        } else {
            // Takes the first TextView in pre-order whose whole text equals the given text
            // exactly.
            var view: View? = views(activity.window.decorView).firstOrNull { it is TextView && it.text.toString() == text }
            // Climbs to the nearest clickable ancestor, because the row or button holding a text
            // is often the clickable view. It stops with null past the root, whose parent is not a
            // View.
            while (view != null && !view.isClickable) view = view.parent as? View
            // Prints when no view shows the text or when none of its ancestors is clickable.
            view?.performClick() ?: println("tap: nothing shows \"$text\"")
        }
    }

    /**
     * Flattens the tree in pre-order: each parent comes before its children, and children keep
     * their index order.
     */
    private fun views(view: View): List<View> =
        listOf(view) + if (view is ViewGroup) (0 until view.childCount).flatMap { views(view.getChildAt(it)) } else emptyList()

    /** Lets the calls' background work finish, shows a started screen as Android would, prints and saves it. */
    private fun report(index: Int, line: String) {
        // 40 rounds of 50 ms of main-looper time plus 50 ms of real sleep give background threads
        // about two seconds. Each round checks for a newly started activity.
        repeat(40) {
            // nextStartedActivity consumes the recorded intent, so each start is shown once.
            shadowOf(app).nextStartedActivity?.let { show(it) }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50))
            Thread.sleep(50)
        }
        // The saved tracking token tells who the SDK now treats as the customer.
        val customer = DranebexCore.instance.kusTrackingTokenRepository().getToken()
        // Falls back from email to externalId, then to anonymous when there is no token.
        println("\n$line: logged in as ${customer?.email ?: customer?.externalId ?: "an anonymous customer"}" +
            " (verified ${customer?.verified}); customers on the server: " +
            standIn.customers.joinToString { "${it.id} ${it.emails} ${it.phones}" } +
            "; conversations: " + standIn.conversations.joinToString { c -> "${c.title} (${standIn.messages(c.id).size} messages)" })
        // Without a screen nothing is drawn and no PNG is written for this line.
        val activity = screen?.get() ?: return println("  screen: none")
        val root = activity.window.decorView
        println("  screen: ${activity.javaClass.simpleName} showing ${texts(root).take(12)}")
        // Width and height are at least 1 because createBitmap rejects zero sizes, which a decor
        // view has before layout.
        val bitmap = Bitmap.createBitmap(root.width.coerceAtLeast(1), root.height.coerceAtLeast(1), Bitmap.Config.ARGB_8888)
        root.draw(Canvas(bitmap))
        // Two-digit index plus the line's first word, e.g. "%02d-%s" with 7 and "agent" gives
        // 07-agent.png.
        val png = File(out, "%02d-%s.png".format(index, line.substringBefore(" ")))
        // PNG is lossless, so the quality argument of 100 has no effect on the output.
        png.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        println("  png: ${png.absolutePath}")
    }

    /**
     * Only KusMainActivity is opened; intents for other activities are dropped.
     */
    private fun show(intent: Intent) {
        if (intent.component?.className != KusMainActivity::class.java.name) return
        // The previous screen is paused and stopped before the new one resumes, as when Android
        // covers it.
        screen?.pause()?.stop()
        // setup() runs create, start, resume and makes the activity visible, so its views are laid
        // out for drawing.
        screen = Robolectric.buildActivity(KusMainActivity::class.java, intent).setup()
    }

    /**
     * Only shown, non-blank texts, in pre-order; report prints the first 12.
     */
    private fun texts(view: View): List<String> =
        views(view).filter { it is TextView && it.isShown }.mapNotNull { (it as TextView).text?.toString()?.takeIf(String::isNotBlank) }
}
