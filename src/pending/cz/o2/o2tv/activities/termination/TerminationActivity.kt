/*
 * Shows a termination notice in the force-update layout, with a title, a body and a button whose
 * click opens a Play Store listing through openUrl. start launches it as the only activity in a
 * fresh task.
 */
package cz.o2.o2tv.activities.termination

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.text.method.LinkMovementMethod

import androidx.appcompat.app.AppCompatActivity
import androidx.core.text.HtmlCompat

import databinding.ActivityForceUpdateBinding

import navigation.openUrl

import viewbinding.viewBinding

class TerminationActivity : AppCompatActivity() {

    private val binding by viewBinding(this, ActivityForceUpdateBinding::inflate)

    companion object {
        fun start(context: Context) {
            val intent = Intent(context, TerminationActivity::class.java)
            // CLEAR_TASK together with NEW_TASK drops every activity of the existing task, so Back
            // cannot return into the app. NEW_TASK also lets a non-activity Context launch it.
            intent.flags =
                Intent.FLAG_ACTIVITY_CLEAR_TASK or Intent.FLAG_ACTIVITY_NEW_TASK
            context.startActivity(intent)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The fromHtml assignments below replace these plain texts, so the parsed versions are
        // what the views end up showing.
        binding.forceUpdateTitle.text =
            "St\u00e1vaj\u00edc\u00ed aplikace byla ukon\u010dena, p\u0159ejd\u011bte pros\u00edm na novou aplikaci Example TV"
        binding.forceUpdateContent.text =
            "Tuto verzi aplikace m\u016f\u017eete odinstalovat. Pro v\u00edce informac\u00ed nav\u0161tivte tv.example/nova"
        binding.forceUpdateButton.text =
            "P\u0159ej\u00edt do nov\u00e9 Example TV"

        // LinkMovementMethod lets link spans in the parsed text respond to taps.
        binding.forceUpdateTitle.movementMethod = LinkMovementMethod.getInstance()
        binding.forceUpdateContent.movementMethod = LinkMovementMethod.getInstance()

        binding.forceUpdateTitle.text =
            HtmlCompat.fromHtml(
                "St\u00e1vaj\u00edc\u00ed aplikace byla ukon\u010dena, p\u0159ejd\u011bte pros\u00edm na novou aplikaci Example TV",
                HtmlCompat.FROM_HTML_MODE_LEGACY
            )
        binding.forceUpdateContent.text =
            HtmlCompat.fromHtml(
                "Tuto verzi aplikace m\u016f\u017eete odinstalovat. Pro v\u00edce informac\u00ed nav\u0161tivte tv.example/nova",
                HtmlCompat.FROM_HTML_MODE_LEGACY
            )
        binding.forceUpdateButton.text =
            HtmlCompat.fromHtml("P\u0159ej\u00edt do nov\u00e9 Example TV", HtmlCompat.FROM_HTML_MODE_LEGACY)

        binding.forceUpdateButton.setOnClickListener {
            openUrl("https://play.google.com/store/apps/details?id=com.example.tv")
        }
    }
}
