package com.contrarywind.listener;

/**
 * Stand-in for the WheelView library's listener, which no reachable registry serves: told the
 * current item when a drag of the wheel ends.
 */
public interface OnItemSelectedListener {

    void onItemSelected(int index);
}
