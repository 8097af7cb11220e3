package com.contrarywind.adapter;

/**
 * Stand-in for the WheelView library's adapter, which no reachable registry serves: the items
 * that a WheelView lists.
 */
public interface WheelAdapter<T> {

    int getItemsCount();

    T getItem(int index);

    int indexOf(T o);
}
