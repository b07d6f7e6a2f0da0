/*
 * Holds an ordered list of connection filters and one cursor for walking them: reset rewinds the
 * cursor, and hasNext and next advance it. Insert and replace indexes that are negative or greater
 * than the list size append the filter to the end instead.
 */
package com.baidu.diting.net.filter;

import java.util.LinkedList;

/**
 * 管理连接收发过程中的过滤器
 */
public class ConnectionFilterChain {
	
    private LinkedList<IConnectionFilter> filters;
    /**
     * Cursor shared by hasNext and next; adding or removing filters does not move it.
     */
    private int index;
    
    public ConnectionFilterChain() {
        filters = new LinkedList<IConnectionFilter>();
    }

    
    public void addFilter(IConnectionFilter filter) {
        filters.add(filter);
    }
    
    public void insertFilter(int index, IConnectionFilter filter) {
        if(index < 0 || index > filters.size()) {
            filters.add(filter);
        } else {
            filters.add(index, filter);
        }
    }
    
    public void replaceFilter(int index, IConnectionFilter filter) {
        if(index < 0 || index > filters.size()) {
            filters.add(filter);
        } else {
            filters.set(index, filter);
        }
    }
    
    public void removeFilter(int index) {
        filters.remove(index);
    }
    
    public void removeFilter(IConnectionFilter filter) {
        filters.remove(filter);
    }
    
    public void reset() {
    	index = 0;
    }
    
    public boolean hasNext() {
        return (index < filters.size());
    }
    
    public IConnectionFilter next() {
        IConnectionFilter result = null;
        if (index < filters.size()) {
            result = filters.get(index);
            index++;
        }
        // Returns null once the cursor has passed the last filter.
        return result;
    }
}
