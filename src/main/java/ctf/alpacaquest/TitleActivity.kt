/*
 * Shows a title screen whose two buttons open MainActivity, passing "jp" or "en" as the "lang"
 * extra that picks its texts.
 */
package ctf.alpacaquest

import android.content.Intent
import android.os.Bundle
import android.widget.Button
import androidx.appcompat.app.AppCompatActivity

class TitleActivity : AppCompatActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_title)

        findViewById<Button>(R.id.btn_start_jp).setOnClickListener {
            startGame("jp")
        }
        
        findViewById<Button>(R.id.btn_start_en).setOnClickListener {
            startGame("en")
        }
    }

    /**
     * Each tap opens a new MainActivity on top of this screen, and finishing that activity returns
     * here.
     */
    private fun startGame(lang: String) {
        val intent = Intent(this, MainActivity::class.java)
        intent.putExtra("lang", lang)
        startActivity(intent)
    }
}
