/*
 * Turns a payment-app notification into a Parsed record of amount in sen, direction, payer and
 * reference, or null. parse first filters on the package name and category, then joins title and
 * body into one single-line blob. It infers direction from receipt and payment wording, and only
 * then calls extractSen and extractPayer on that same blob. The reference is the first hit of the
 * reference patterns. The object holds only fixed word lists and regexes, so calls share no
 * changing state.
 */
package space.zenlelin.terminal.notify

import java.math.BigDecimal
import java.math.RoundingMode

/**
 * Parser for Touch 'n Go eWallet (Malaysia) payment notifications.
 *
 * The matcher is defensive: it handles English/Bahasa text, "RM"/"MYR" currency markers, and
 * payment-vs-receipt variants without treating TNG promos as completed payments.
 */
object TngParser {
    const val PARSER_VERSION = 4

    /**
     * Matched with startsWith in isTng and handed out unchanged by knownPackagePrefixes.
     */
    private val TNG_PACKAGE_PREFIXES = listOf(
        "my.com.tngdigital",
        "com.tngdigital",
        "com.mybinar",
        "com.touchngo",
        "com.ebs.tng",
    )
    private val TNG_PACKAGES = setOf(
        "my.com.tngdigital.ewallet",
        "com.mybinar.tngd",
        "com.mybinar.tngd.ewallet",
        "com.mybinar.mytng",
        "com.mybinar.tngdigitalwallet",
    )

    /**
     * Each entry is tested as a plain substring of the lowercased blob, not as a whole word, and
     * only when no kaching or to-you marker is present.
     */
    private val IN_WORDS = listOf(
        "received", "you receive", "you've received", "you have received", "you have successfully received",
        "receiving", "incoming", "credited", "has been credited", "terima", "diterima",
        "masuk", "berhasil menerima",
        "kaching", "ka-ching", "transferred to you",
        "transferred to your", "transferred to ur", "pindahan kepada anda", "dikreditkan ke", "kepada anda",
    )
    // Explicit "this RM X moved/arrived" phrasing — checked before the generic amount patterns.
    private val ANCHORED_AMOUNT = Regex(
        """\b(?:received|receive|transferred|credited|terima|diterima|memindahkan)\s+(?:rm|myr)\s*([0-9][0-9,]*(?:\.[0-9]{1,2})?)""",
        RegexOption.IGNORE_CASE,
    )
    /**
     * Substring tests like IN_WORDS, but this list is checked first in parse, so when both lists
     * hit, the wording counts as outgoing unless a receipt marker vetoes it.
     */
    private val OUT_WORDS = listOf(
        "you paid", "you have paid", "you have successfully paid", "paid to", "payment to", "sent to",
        "you sent", "you have sent", "outgoing", "debited", "bayar kepada", "menghantar",
        "you transferred", "you have transferred", "you've transferred", "you have successfully transferred",
        "successfully transferred", "berjaya memindahkan", "telah dipindahkan kepada", "telah dihantar", "telah dipindahkan",
        "memindahkan kepada",
    )

    // RM / MYR immediately before the number ("RM 5.00", "RM58.98", "MYR 250"), or MYR after it.
    private val AMOUNT_PATTERNS = listOf(
        Regex("\\bRM\\s*[:.-]?\\s*([0-9][0-9,]*(?:\\.[0-9]{1,2})?)\\b", RegexOption.IGNORE_CASE),
        Regex("\\bMYR\\s*[:.-]?\\s*([0-9][0-9,]*(?:\\.[0-9]{1,2})?)\\b", RegexOption.IGNORE_CASE),
        Regex("\\b([0-9][0-9,]*(?:\\.[0-9]{1,2})?)\\s*MYR\\b", RegexOption.IGNORE_CASE),
    )

    /**
     * Tried in order: a reference keyword followed by six or more id characters, then a
     * case-sensitive run of two or more capitals and six or more digits.
     */
    private val REF_PATTERNS = listOf(
        Regex("\\b(?:reference|rujukan|ref|id)\\s*[:#-]?\\s*([A-Za-z0-9-]{6,})", RegexOption.IGNORE_CASE),
        Regex("\\b([A-Z]{2,}[0-9]{6,})\\b"),
    )

    /**
     * Inclusive bounds in sen; 10_000_000 sen is RM 100,000.00, and a zero amount such as "RM
     * 0.00" is rejected.
     */
    const val MIN_SEN = 1
    const val MAX_SEN = 10_000_000

    /** Extracts a payment amount in sen from a TNG notification blob, or null if no plausible
     *  amount is found. Returns the first match within [MIN_SEN]..[MAX_SEN]. */
    fun extractSen(blob: String): Int? {
        // Prefer a directional, anchored amount ("received RM 1.00", "memindahkan RM 5.20").
        ANCHORED_AMOUNT.find(blob)?.groupValues?.getOrNull(1)?.let { raw ->
            val sen = toSen(raw)
            // An anchored amount outside the range falls through to the generic patterns rather
            // than ending the search.
            if (sen != null) return sen
        }
        // Pattern order sets precedence: RM before the number, then MYR before it, then MYR after
        // it. Only the first hit of each pattern is tried, so an out-of-range first hit skips to
        // the next pattern, not to the next hit.
        for (re in AMOUNT_PATTERNS) {
            val m = re.find(blob) ?: continue
            val raw = m.groupValues.getOrNull(1) ?: continue
            val sen = toSen(raw)
            if (sen != null) return sen
        }
        return null
    }

    private fun toSen(raw: String): Int? {
        // Example: "1,234.5" becomes 1234.5, times 100 gives 123450 sen. The regexes allow at most
        // two decimals, so HALF_UP never changes a value that reaches here.
        val amount = raw.replace(",", "").trim().toBigDecimalOrNull() ?: return null
        val sen = amount.multiply(BigDecimal(100)).setScale(0, RoundingMode.HALF_UP)
        if (sen > BigDecimal(MAX_SEN) || sen < BigDecimal(MIN_SEN)) return null
        return sen.toInt()
    }

    fun isTng(packageName: String): Boolean =
        packageName in TNG_PACKAGES || TNG_PACKAGE_PREFIXES.any(packageName::startsWith)

    fun knownPackagePrefixes(): List<String> = TNG_PACKAGE_PREFIXES

    fun parse(packageName: String, title: String, body: String, category: String?): Parsed? {
        if (!isTng(packageName)) return null
        val upperCategory = category.orEmpty().uppercase()
        // Matched case-insensitively as substrings, so any category naming a promotion or
        // recommendation is dropped before the text is read.
        if ("PROMO" in upperCategory || "RECOMMENDATION" in upperCategory) return null

        // Newlines become spaces so the ^ and $ anchors in extractPayer see one line.
        val blob = listOfNotNull(title, body).joinToString(" ").replace('\n', ' ').trim()
        if (blob.isBlank()) return null
        val lower = blob.lowercase()
        val hasKachingWord = lower.contains("kaching") || lower.contains("ka-ching")
        val hasToYouTransfer = (lower.contains("transferred") || lower.contains("memindahkan") || lower.contains("pindahan")) &&
            (lower.contains("to you") || lower.contains("to your") || Regex("""\bto ur\b""").containsMatchIn(lower) ||
                lower.contains("kepada anda") || lower.contains("ke ewallet anda") || lower.contains("ke akaun anda"))
        // The negative lookahead keeps "transferred RM5.00 to Ali" as another recipient while
        // "transferred to you" does not match.
        val hasOtherRecipientTransfer = Regex(
            """\btransferred(?:\s+rm[0-9.,\s]+)?\s+to\s+(?!you\b|your\b|ur\b)""",
            RegexOption.IGNORE_CASE,
        ).containsMatchIn(lower) || Regex(
            """\b(?:memindahkan|dipindahkan)\s+kepada\s+(?!anda\b)""",
            RegexOption.IGNORE_CASE,
        ).containsMatchIn(lower)

        // Receipt markers ("kaching", "transferred ... to you") override outgoing wording.
        val looksOut = (OUT_WORDS.any(lower::contains) || hasOtherRecipientTransfer) &&
            !hasKachingWord && !hasToYouTransfer
        // looksOut is already false whenever a receipt marker exists, so the when below sends
        // marker texts to "in" even though the out branch comes first.
        val looksIn = (!hasKachingWord && !hasToYouTransfer) && IN_WORDS.any(lower::contains)
        val direction: String = when {
            looksOut -> "out"
            hasKachingWord || hasToYouTransfer -> "in"
            looksIn -> "in"
            else -> return null // could not infer direction; not enough signal for a clean capture
        }

        // Known direction without an amount still yields null.
        val amountSen = extractSen(blob) ?: return null
        val payer = extractPayer(title, body, blob)
        val ref: String? = REF_PATTERNS
            .firstNotNullOfOrNull { it.find(blob)?.groupValues?.getOrNull(1) }
        return Parsed(amountSen, direction, payer, ref, title, body)
    }

    /**
     * Tries body, then the whole blob, each with three patterns in turn: "X transferred RM", then
     * from/daripada, then by/oleh. After those it falls back to the text after the first amount.
     * Every result is capped at 60 characters.
     */
    fun extractPayer(title: String, body: String, blob: String): String? {
        for (source in listOf(body, blob)) {
            if (source.isBlank()) continue
            val transferPayer = Regex(
                """(?:^|!\s*|\.\s*|:\s*)([A-Za-z0-9\s/'.@-]+?)\s+(?:has\s+)?(?:transferred|memindahkan)\s+RM""",
                RegexOption.IGNORE_CASE,
            ).find(source)?.groupValues?.getOrNull(1)?.let(::cleanPayerCandidate)
            // Rejects "you" and "anda" so the sender's own "You have transferred RM" wording is
            // not taken as a payer.
            if (!transferPayer.isNullOrBlank() && !transferPayer.equals("you", true) && !transferPayer.equals("anda", true)) {
                return transferPayer.take(60)
            }
            val fromMatch = Regex("""\b(?:from|daripada)\s+([A-Za-z0-9\s/'.@-]+?)(?:\s+(?:has been|has|is|credited|ke|to|ref|rujukan)\b|[.,;]|$)""", RegexOption.IGNORE_CASE)
                .find(source)?.groupValues?.getOrNull(1)?.let(::cleanPayerCandidate)
            if (!fromMatch.isNullOrBlank()) return fromMatch.take(60)
            val byMatch = Regex("""\b(?:by|oleh)\s+([A-Za-z0-9\s/'.@-]+?)(?:\s+(?:has been|ref|rujukan)\b|[.,;]|$)""", RegexOption.IGNORE_CASE)
                .find(source)?.groupValues?.getOrNull(1)?.let(::cleanPayerCandidate)
            if (!byMatch.isNullOrBlank()) return byMatch.take(60)
        }

        // Fall back to whatever text follows the amount.
        val textAfterAmount = AMOUNT_PATTERNS.firstNotNullOfOrNull { re ->
            val m = re.find(blob) ?: return@firstNotNullOfOrNull null
            // Everything after the matched amount, e.g. "RM 5.00 from Ali" leaves "from Ali" for
            // cleaning.
            blob.substring(m.range.last + 1).trim()
        }
        val candidate = cleanPayerCandidate(textAfterAmount ?: "")
        if (candidate.isNotBlank() && !candidate.equals("to you", true) && !candidate.equals("you", true) &&
            !candidate.equals("to your ewallet", true)
        ) {
            return candidate.take(60)
        }
        return null
    }

    /**
     * Strips a leading heading phrase, then deletes connector words wherever they stand as whole
     * words. It then collapses repeated spaces and trims edge punctuation, so "from Ali." becomes
     * "Ali".
     */
    private fun cleanPayerCandidate(raw: String): String {
        val cleaned = raw
            .replace(Regex("""^(kaching|ka-ching|head|touch 'n go ewallet|touch 'n go|ewallet|you've received money|you have received money|received money)\s*[:!.-]*\s*""", RegexOption.IGNORE_CASE), "")
            .replace(Regex("""\b(from|daripada|to your ewallet|to you|to|kepada|by|oleh|has been credited|has been|credited|received|paid|sent|ke akaun anda)\b""", RegexOption.IGNORE_CASE), "")
            .replace(Regex("""\s{2,}"""), " ")
        return cleaned.trim(' ', '.', ',', '-', '–', '·', ':', '!', ';')
    }

    /**
     * text carries the body as passed to parse, while amountSen is always within MIN_SEN..MAX_SEN.
     */
    data class Parsed(
        val amountSen: Int,
        /** "in" or "out", from the wording. */
        val direction: String,
        val payer: String?,
        val reference: String?,
        val title: String,
        val text: String,
    )
}
