/*
 * Robolectric tests that drive the title screen and the battle screen through their buttons and
 * check the shown texts, the HP bar and how a fight ends. The title's two language buttons start
 * MainActivity with a "lang" extra, which the battle reads to choose Japanese or English labels. A
 * persuade press can end in a counter, so single-hit tests set the private hp field by reflection
 * and rebuild the battle until a press goes through without one.
 */
package ctf.alpacaquest

import android.content.Intent
import android.view.View
import android.widget.Button
import android.widget.ProgressBar
import android.widget.TextView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class GameTest {
    /**
     * Full log text after a counter; the leading newline is part of it, so comparisons must match
     * it exactly.
     */
    private val counter = "\nAlpaca became extremely upset!\nYou took a powerful kick!\nYou lost consciousness..."
    private val win = "The Alpaca fled in satisfaction!"

    /** Clicks [button] on the title screen and returns the intent it starts. */
    private fun startFrom(button: Int): Intent {
        val title = Robolectric.buildActivity(TitleActivity::class.java).setup().get()
        title.findViewById<Button>(button).performClick()
        return shadowOf(title).nextStartedActivity
    }

    /**
     * Defaults to an English battle, built from the intent that the title's English button
     * actually starts.
     */
    private fun battle(intent: Intent = startFrom(R.id.btn_start_en)) =
        Robolectric.buildActivity(MainActivity::class.java, intent).setup().get()

    private fun MainActivity.text(id: Int) = findViewById<TextView>(id).text.toString()
    private fun MainActivity.hpBar() = findViewById<ProgressBar>(R.id.hp_bar).progress
    private fun MainActivity.button(id: Int) = findViewById<Button>(id)

    /** An English battle starting at [hp], pressed once without a counter: a counter starts it anew. */
    private fun hitOnce(hp: Int = 100): MainActivity {
        while (true) {
            val battle = battle()
            // Sets the private hp field before the first press, so hp = 1 lets a single chip of 1
            // end the fight at 0.
            MainActivity::class.java.getDeclaredField("hp").apply { isAccessible = true }.setInt(battle, hp)
            battle.button(R.id.attack_button).performClick()
            // Any other log means the press landed; on a counter the loop drops this battle and
            // builds a fresh one, so the call returns only after a non-counter press.
            if (battle.text(R.id.log_text) != counter) return battle
        }
    }

    /**
     * A fight counts as over when the log shows the closing text, persuading is disabled and the
     * back button is shown.
     */
    private fun assertFightOver(battle: MainActivity, log: String) {
        assertEquals(log, battle.text(R.id.log_text))
        assertFalse(battle.button(R.id.attack_button).isEnabled)
        assertEquals(View.VISIBLE, battle.button(R.id.back_button).visibility)
    }

    @Test
    fun launcherOpensTitleWithBothButtons() {
        val app = RuntimeEnvironment.getApplication()
        // The !! makes the test fail if the package declares no launcher activity.
        val launch = app.packageManager.getLaunchIntentForPackage(app.packageName)!!
        assertEquals(TitleActivity::class.java.name, launch.component!!.className)
        val title = Robolectric.buildActivity(TitleActivity::class.java, launch).setup().get()
        assertEquals("日本語", title.findViewById<Button>(R.id.btn_start_jp).text)
        assertEquals("English", title.findViewById<Button>(R.id.btn_start_en).text)
    }

    private fun assertTexts(battle: MainActivity, vararg texts: String) =
        assertEquals(texts.toList(), listOf(R.id.boss_name, R.id.attack_button, R.id.back_button, R.id.log_text).map { battle.text(it) })

    @Test
    fun japaneseButtonAndMissingLangShowJapanese() {
        val intent = startFrom(R.id.btn_start_jp)
        assertEquals(MainActivity::class.java.name, intent.component!!.className)
        assertEquals("jp", intent.getStringExtra("lang"))
        // A battle started with no "lang" extra at all must show the same Japanese texts as one
        // started from the Japanese button.
        for (battle in listOf(battle(intent), battle(Intent(RuntimeEnvironment.getApplication(), MainActivity::class.java))))
            assertTexts(battle, "アルパカ", "説得する", "戻る", "アルパカが立ちはだかっている！\n「フラグは渡さないパカ！」")
    }

    @Test
    fun englishButtonShowsEnglish() {
        val intent = startFrom(R.id.btn_start_en)
        assertEquals("en", intent.getStringExtra("lang"))
        assertTexts(battle(intent), "Alpaca", "PERSUADE", "BACK", "An Alpaca stands in your way!\n\"I won't give you the flag-paca!\"")
    }

    @Test
    fun persuadeChipsOneHp() {
        val battle = hitOnce()
        assertEquals(99, battle.hpBar())
        assertEquals("Chipped away 1 of Alpaca's heart wall!", battle.text(R.id.log_text))
    }

    @Test
    fun counterEndsTheFightEarly() {
        val battle = battle()
        // Presses until the button turns off or HP reaches 0; starting from 100 HP, a counter has
        // to come first, which the final check requires.
        while (battle.button(R.id.attack_button).isEnabled && battle.hpBar() > 0) battle.button(R.id.attack_button).performClick()
        assertFightOver(battle, counter)
        assertTrue(battle.hpBar() > 0)
    }

    @Test
    fun lastHitWinsAndFurtherPressesDoNothing() {
        val battle = hitOnce(hp = 1)
        assertFightOver(battle, win)
        assertEquals(0, battle.hpBar())
        // After the win every press is ignored: the log stays on the win text and the bar stays at
        // 0.
        repeat(100) {
            battle.button(R.id.attack_button).performClick()
            assertEquals(win, battle.text(R.id.log_text))
        }
        assertEquals(0, battle.hpBar())
    }

    @Test
    fun backFinishesTheBattle() {
        val battle = battle()
        battle.button(R.id.back_button).performClick()
        // Back ends the battle activity itself, so it is left finishing.
        assertTrue(battle.isFinishing)
    }
}
