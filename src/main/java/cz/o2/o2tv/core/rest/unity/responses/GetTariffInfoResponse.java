/*
 * Typed list response of TariffInfo items; @Keep stops shrinking tools from removing it.
 */
package cz.o2.o2tv.core.rest.unity.responses;

import androidx.annotation.Keep;

import cz.o2.o2tv.core.models.unity.TariffInfo;

@Keep
public final class GetTariffInfoResponse extends ListResponse<TariffInfo> {

}
