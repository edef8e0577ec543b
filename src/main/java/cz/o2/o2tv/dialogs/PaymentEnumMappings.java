/*
 * Holds lookup tables that map payment enum constants, by ordinal, to small case numbers so code
 * can switch on an int instead of the enum. Each array is sized to its enum's constant count and
 * filled in the static block. Constants not listed stay 0, which matches no case number.
 */
package cz.o2.o2tv.dialogs;

import cz.o2.o2tv.core.models.mediator.PaymentMethod;
import cz.o2.o2tv.core.rest.mediator.responses.PaymentResponse;

/**
 * Ordinal lookup tables used when switching over payment enums.
 */
public final class PaymentEnumMappings {
    /**
     * Only TELEPHONE_NUMBER gets a case number (1); inputParamTypesAlt holds the same mapping in a
     * separate array.
     */
    public static final int[] inputParamTypes = new int[PaymentMethod.ParamType.values().length];
    public static final int[] inputParamTypesAlt;
    public static final int[] responseStatuses;
    public static final int[] methodTypes;
    public static final int[] methodTypesAlt;

    static {
        PaymentMethod.ParamType telephoneNumber = PaymentMethod.ParamType.TELEPHONE_NUMBER;
        inputParamTypes[telephoneNumber.ordinal()] = 1;
        inputParamTypesAlt = new int[PaymentMethod.ParamType.values().length];
        inputParamTypesAlt[telephoneNumber.ordinal()] = 1;
        responseStatuses = new int[PaymentResponse.ResponseStatus.values().length];
        // ERROR, WAIT_FOR_SMS and SUCCESS map to case labels 1, 2 and 3.
        responseStatuses[PaymentResponse.ResponseStatus.ERROR.ordinal()] = 1;
        responseStatuses[PaymentResponse.ResponseStatus.WAIT_FOR_SMS.ordinal()] = 2;
        responseStatuses[PaymentResponse.ResponseStatus.SUCCESS.ordinal()] = 3;
        // Example: the slot at MARKETING_CODE's ordinal holds 3, and any other MethodType
        // constant's slot holds 0. methodTypesAlt repeats this mapping.
        methodTypes = new int[PaymentMethod.MethodType.values().length];
        PaymentMethod.MethodType invoice = PaymentMethod.MethodType.INVOICE;
        methodTypes[invoice.ordinal()] = 1;
        PaymentMethod.MethodType sms = PaymentMethod.MethodType.SMS;
        methodTypes[sms.ordinal()] = 2;
        PaymentMethod.MethodType marketingCode = PaymentMethod.MethodType.MARKETING_CODE;
        methodTypes[marketingCode.ordinal()] = 3;
        methodTypesAlt = new int[PaymentMethod.MethodType.values().length];
        methodTypesAlt[invoice.ordinal()] = 1;
        methodTypesAlt[sms.ordinal()] = 2;
        methodTypesAlt[marketingCode.ordinal()] = 3;
    }
}
