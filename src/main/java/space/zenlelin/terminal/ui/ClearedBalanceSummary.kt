package space.zenlelin.terminal.ui

import java.text.NumberFormat
import java.util.Locale

/**
 * Balance summary mapping to `Cleared Balance` account display metrics.
 */
data class ClearedBalanceSummary(
    val netBaseSen: Long,
    val grossCollectedSen: Long,
    val platformOffsetFeesSen: Long
) {
    val formattedNetBase: String
        get() = formatCurrencySen(netBaseSen)

    val formattedGross: String
        get() = formatCurrencySen(grossCollectedSen)

    val formattedOffsetFees: String
        get() = formatCurrencySen(platformOffsetFeesSen)

    companion object {
        // Long division truncates toward zero, so -12345 sen gives major -123 and minor 45,
        // formatted as "RM -123.45" with the sign carried by the major part.
        fun formatCurrencySen(amountSen: Long): String {
            val majorUnits = amountSen / 100
            // The remainder keeps the dividend's sign, so abs is taken to print minor digits
            // without a second minus.
            val minorUnits = Math.abs(amountSen % 100)
            val formattedMajor = NumberFormat.getNumberInstance(Locale.US).format(majorUnits)
            // A zero major part carries no sign, so negative amounts below one ringgit need it added
            val sign = if (amountSen < 0 && majorUnits == 0L) "-" else ""
            return "RM $sign$formattedMajor.${minorUnits.toString().padStart(2, '0')}"
        }
    }
}
