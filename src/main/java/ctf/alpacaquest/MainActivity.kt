/*
 * Runs a one-button battle: each tap on the attack button flashes the boss, then either ends the
 * fight with a counter attack (10% chance) or removes one point of hp and updates the bar. The
 * on-screen texts come from the STRINGS table entry chosen by the "lang" extra. hp is the only
 * state kept between taps. After a win or a counter, attack is disabled and the back button closes
 * the activity.
 */
package ctf.alpacaquest

import android.os.Bundle
import android.view.View
import android.view.animation.AlphaAnimation
import android.view.animation.Animation
import android.view.animation.TranslateAnimation
import android.widget.Button
import android.widget.ProgressBar
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import kotlin.random.Random

class MainActivity : AppCompatActivity() {

    // HP 100
    private var hp = 100

    // 言語リソース
    private val STRINGS = mapOf(
        "jp" to mapOf(
            "boss_name" to "アルパカ",
            "attack" to "説得する",
            "back" to "戻る",
            "log_start" to "アルパカが立ちはだかっている！\n「フラグは渡さないパカ！」",
            "log_damage" to "アルパカの心の壁を %d 削った！",
            "log_counter" to "\nアルパカが激しく動揺した！\nあなたは強烈なキックを浴びた！\n意識が遠のく...",
            "log_win" to "アルパカは満足して逃げ出した！"
        ),
        "en" to mapOf(
            "boss_name" to "Alpaca",
            "attack" to "PERSUADE",
            "back" to "BACK",
            "log_start" to "An Alpaca stands in your way!\n\"I won't give you the flag-paca!\"",
            "log_damage" to "Chipped away %d of Alpaca's heart wall!",
            "log_counter" to "\nAlpaca became extremely upset!\nYou took a powerful kick!\nYou lost consciousness...",
            "log_win" to "The Alpaca fled in satisfaction!"
        )
    )
    
    /**
     * Replaced in onCreate by the intent extra, falling back to "jp" when the extra is absent.
     */
    private var lang = "jp"

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_main)

        // 言語を受け取る
        lang = intent.getStringExtra("lang") ?: "jp"
        // The !! throws when the extra names any language other than "jp" or "en", because the map
        // has no entry for it.
        val s = STRINGS[lang]!!

        val hpBar = findViewById<ProgressBar>(R.id.hp_bar)
        val logText = findViewById<TextView>(R.id.log_text)
        val attackButton = findViewById<Button>(R.id.attack_button)
        val backButton = findViewById<Button>(R.id.back_button)
        val bossName = findViewById<TextView>(R.id.boss_name)
        val bossEmoji = findViewById<TextView>(R.id.boss_emoji)
        val mainLayout = findViewById<View>(R.id.main_layout)
        val flagText = findViewById<TextView>(R.id.flag_text)
        
        // This fixed text is assigned on every creation; whether it is visible is left to the
        // layout.
        flagText.text = "Alpaca{h0w_d1d_y0u_b34t_th3_4lp4c4}"

        // Initial Text Setup
        bossName.text = s["boss_name"]
        attackButton.text = s["attack"]
        backButton.text = s["back"]
        logText.text = s["log_start"]

        attackButton.setOnClickListener {
            // Ignores taps after a win, on top of the button being disabled.
            if (hp <= 0) return@setOnClickListener

            // Hit Effect (Flash)
            val flash = AlphaAnimation(1.0f, 0.2f)
            flash.duration = 50
            flash.repeatCount = 3
            flash.repeatMode = Animation.REVERSE
            bossEmoji.startAnimation(flash)

            // 10% Counter Logic
            if (Random.nextInt(100) < 10) {
                // Counter Attack!
                logText.text = s["log_counter"] ?: ""
                
                // Disable attack, show back
                attackButton.isEnabled = false
                // Attack stays disabled after a counter and hp is left unchanged, so the fight
                // cannot continue in this activity instance.
                backButton.visibility = View.VISIBLE
                
                // Vibration effect (shake UI)
                val shake = TranslateAnimation(0f, 10f, 0f, 10f)
                shake.duration = 50
                shake.repeatCount = 5
                shake.repeatMode = Animation.REVERSE
                mainLayout.startAnimation(shake)
                
            } else {
                // Normal Hit
                val damage = 1
                // Starting from 100 with one point per hit, a win needs 100 normal hits in a row,
                // each with chance 0.9: 0.9^100 is about 0.00003.
                hp -= damage
                // Keeps hp at 0 or above even if damage exceeds what remains.
                if (hp < 0) hp = 0
                hpBar.progress = hp
                
                // Fills the %d placeholder with damage, so a damage of 1 shows the number 1. Falls
                // back to empty text if the key is missing.
                logText.text = s["log_damage"]?.let { String.format(it, damage) } ?: ""

                if (hp <= 0) {
                    // Replaces the damage message that was just set.
                    logText.text = s["log_win"]
                    attackButton.isEnabled = false
                    backButton.visibility = View.VISIBLE
                }
            }
        }

        backButton.setOnClickListener {
            // Closes this screen and returns to the one below it, such as the title screen.
            finish()
        }
    }
}
