package cz.o2.o2tv.config

import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** The parental-PIN gate compares the MD5 hex of what the user types with the stored hash. */
@RunWith(RobolectricTestRunner::class)
class HashUtilsTest {
    @Test
    fun md5HexIsLowercaseAndKeepsLeadingZeroNibbles() {
        assertEquals("827ccb0eea8a706c4c34a16891f84e7b", HashUtils.INSTANCE.md5Hex("12345"))
        assertEquals("d41d8cd98f00b204e9800998ecf8427e", HashUtils.INSTANCE.md5Hex(""))
    }
}
