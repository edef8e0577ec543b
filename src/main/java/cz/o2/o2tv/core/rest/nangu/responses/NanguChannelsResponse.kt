/*
 * A response class with no members, kept by the Keep annotation when code is shrunk.
 */
package cz.o2.o2tv.core.rest.nangu.responses

import androidx.annotation.Keep

@Keep
class NanguChannelsResponse
