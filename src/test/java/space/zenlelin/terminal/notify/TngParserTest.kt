package space.zenlelin.terminal.notify

import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test

class TngParserTest {
    private val tng = "my.com.tngdigital.ewallet"
    private fun parse(title: String, body: String, category: String? = null, pkg: String = tng) =
        TngParser.parse(pkg, title, body, category)

    @Test fun amountsInAllTheirForms() {
        // Amounts come out in sen: RM 5.00 is 500, RM1,250.50 is 125050, MYR 5.2 is 520, and a
        // trailing "250 MYR" is 25000.
        assertEquals(500, TngParser.extractSen("You've received RM 5.00 from Ali."))
        assertEquals(5898, TngParser.extractSen("Payment RM58.98"))
        assertEquals(125050, TngParser.extractSen("received RM1,250.50"))
        assertEquals(520, TngParser.extractSen("MYR 5.2 credited"))
        assertEquals(25000, TngParser.extractSen("250 MYR masuk"))
        // "RM" is taken before an earlier "MYR"; RM 0.00 and amounts above RM 100,000 are rejected.
        assertEquals(300, TngParser.extractSen("MYR 9.00 then RM 3.00"))
        assertNull(TngParser.extractSen("RM 0.00"))
        assertNull(TngParser.extractSen("RM 100000.01"))
    }

    @Test fun directionPayerAndReference() {
        parse("Touch 'n Go eWallet", "You've received RM 5.00 from Ali.")!!.run {
            assertEquals(listOf<Any?>(500, "in", "Ali"), listOf(amountSen, direction, payer))
        }
        parse("Ka-ching!", "Siti Aminah transferred RM12.50 to you.")!!.run {
            assertEquals(listOf<Any?>(1250, "in", "Siti Aminah"), listOf(amountSen, direction, payer))
        }
        assertEquals("in", parse("TNG", "Ali has transferred RM3.00 to ur eWallet")!!.direction)
        assertEquals("out", parse("TNG", "You paid RM 8.00 to Kedai ABC")!!.direction)
        assertEquals("out", parse("TNG", "Berjaya memindahkan RM 4.00 kepada Ahmad")!!.direction)
        // Mended slips: "to Urban Cafe" is not "to ur", and "Reference" is read whole.
        assertEquals("out", parse("Transfer", "You have transferred RM5.00 to Urban Cafe")!!.direction)
        assertEquals("ABC123456", parse("TNG", "You've received RM 2.00. Reference: ABC123456")!!.reference)
        // A reference is also picked up as a bare token, with no "Reference:" label.
        assertEquals("TNG20240001", parse("TNG", "You've received RM 2.00 TNG20240001")!!.reference)
    }

    @Test fun promosOtherAppsAndVagueTextAreRejected() {
        assertNull(parse("Promo", "You've received RM 5.00 cashback!", category = "promo"))
        assertNull(parse("Recommended", "received RM 5.00", category = "RECOMMENDATION"))
        // An amount with no received or sent wording is not treated as a payment.
        assertNull(parse("Deal", "Get RM 5.00 off your next reload!"))
        assertNull(parse("Bank", "You've received RM 5.00", pkg = "com.example.bank"))
        // Receiving wording with no amount is rejected.
        assertNull(parse("TNG", "You've received money"))
        // This second package is accepted as a source alongside the main one.
        assertEquals("in", parse("TNG", "You've received RM 1.00", pkg = "com.mybinar.tngd")!!.direction)
    }
}
