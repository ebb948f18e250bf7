package pl.renbelio.ilawskie_guide.utils

import androidx.core.text.HtmlCompat

/**
 * The plain text of an HTML fragment, e.g. "<p>Lake <b>Jeziorak</b></p>" gives "Lake Jeziorak";
 * null gives "".
 */
fun String?.html2text(): String {
    return if (this == null) "" else HtmlCompat.fromHtml(this, HtmlCompat.FROM_HTML_MODE_LEGACY).toString().trim()
}

@JvmName("html2textOf")
fun html2text(html: String): String = html.html2text()
