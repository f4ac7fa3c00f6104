/*
 * Extracts the name-order field from the format flags with a mask, so other flag bits never change
 * the order; 0x0D, for example, gives 12, which ContactUtils.formatDisplayName treats as the
 * default order.
 */
package com.jallaren.antivirus.contact.vcard;

/**
 * The format flags that ContactStruct is made with; bits 2 and 3 give the order of the name parts.
 */
public final class ContactConfig {
    public static final int NAME_ORDER_MASK = 0x0C;

    private ContactConfig() {
    }

    /**
     * 0 for the default order (given name first), 4 for the European order, 8 for family name
     * first.
     */
    public static int getNameOrder(int flags) {
        return flags & NAME_ORDER_MASK;
    }
}
