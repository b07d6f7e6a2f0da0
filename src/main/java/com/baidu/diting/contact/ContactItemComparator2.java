package com.baidu.diting.contact;

import com.baidu.contact.widget.ContactItemInterface;

import java.text.Collator;
import java.util.Comparator;
import java.util.Locale;

/**
 * A Comparator capable of comparing two Contact objects and define how the list
 * in the application is sorted
 */
public class ContactItemComparator2 implements Comparator {
    /** Comparator unicode collator */
    private Comparator collator = Collator.getInstance(Locale.CHINA);

    /**
     * Compares two Object and see which one should be sorted first.
     *
     * @param lhs the left object
     * @param rhs the right object
     * @return a negative result if lhs should be before rhs and a positive result otherwise
     */
    @Override
    public int compare(Object lhs, Object rhs) {
        // Both arguments must be ContactItemInterface, or the casts throw ClassCastException.
        return compareItems((ContactItemInterface) lhs, (ContactItemInterface) rhs);
    }

    /**
     * Compares two ContactItemInterface and see which one should be sorted
     * first. It orders by group order, then by item order, then by the
     * Chinese collation of the sort text.
     *
     * @param lhs Left contact
     * @param rhs Right contact
     * @return a negative number if lhs should come first, or a positive
     *         number if rhs should come first
     */
    public int compareItems(ContactItemInterface lhs, ContactItemInterface rhs) {
        int left = lhs.getGroupOrder();
        int right = rhs.getGroupOrder();

        if (left != right) {
            // Only the sign is kept, so group and item differences always return exactly 1 or -1.
            int result = (left - right) > 0 ? 1 : -1;
            return result;
        }

        left = lhs.getItemOrder();
        right = rhs.getItemOrder();
        if (left != right) {
            int result = (left - right) > 0 ? 1 : -1;
            return result;
        }
        // Only items with equal group and item order reach the locale-aware collator. Equal sort
        // text returns 0.
        int result = collator.compare(lhs.getSortText(),
                rhs.getSortText());
        return result;
    }
}
