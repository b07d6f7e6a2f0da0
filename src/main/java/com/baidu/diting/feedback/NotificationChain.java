/*
 * Runs a message through a set of display filters in priority order until one of them claims it.
 * Filters are kept in a priority queue ordered by FilterComparator, highest priority first.
 * Because a queue's iteration order is not sorted, dispatch copies the filters into an array and
 * sorts that array before calling them. A filter that returns true from accept ends the pass, so
 * filters with lower priority never see that message.
 */
package com.baidu.diting.feedback;

import com.baidu.android.push.PushMessage;

import java.util.Arrays;
import java.util.Comparator;
import java.util.Iterator;
import java.util.PriorityQueue;

public class NotificationChain {
    private PriorityQueue<ShowFilter> filters;

    /**
     * One instance serves both the queue ordering and the sort in dispatch, so both use the same
     * order.
     */
    private FilterComparator comparator = new FilterComparator();

    public static final int RESULT_STOP = 1;
    public static final int RESULT_CONTINUE = 0;

    public NotificationChain()  {
        filters = new PriorityQueue<ShowFilter>(2, comparator);
    }


    private class FilterComparator implements Comparator {
        @Override
        public int compare(Object lhs, Object rhs) {
            return compareFilters((ShowFilter)lhs, (ShowFilter)rhs);
        }

        public int compareFilters(ShowFilter lhs, ShowFilter rhs) {
            //优先级大的放前面
            int lPro = lhs.getPriority();
            int rPro = rhs.getPriority();
            // The order is reversed so the larger priority sorts first: compare(5, 2) returns -1,
            // which puts the priority-5 filter ahead of the priority-2 one. Equal priorities
            // compare as 0 and have no defined order between them.
            if (lPro < rPro) {
                return 1;
            } else if (lPro > rPro) {
                return -1;
            } else {
                return 0;
            }
        }
    };

    public interface ShowFilter {
        public boolean accept(PushMessage message);
        public int getPriority();
    }

    public void dispatch(PushMessage message) {
        // Snapshot the queue so that filters added or removed while a message is running do not
        // disturb this pass.
        ShowFilter[] sorted = filters.toArray(new ShowFilter[filters.size()]);
        Arrays.sort(sorted, comparator);
        Iterator<ShowFilter> iterator = Arrays.asList(sorted).iterator();
        while (iterator.hasNext()) {
            boolean stop = iterator.next().accept(message);
            if (stop) {
                break;
            }
        }
    }

    public NotificationChain addFilter(ShowFilter filter) {
        // The same filter can be added more than once, and it is then called once per entry;
        // remove takes out one matching entry.
        filters.add(filter);
        return this;
    }

    public NotificationChain removeFilter(ShowFilter filter) {
        filters.remove(filter);
        return this;
    }
}
