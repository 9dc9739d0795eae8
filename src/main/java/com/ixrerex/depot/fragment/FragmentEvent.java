package com.ixrerex.depot.fragment;

/**
 * Holds the listener type that list adapters take for the events of their rows.
 */
public class FragmentEvent {
    public interface OnEventListener {
    }
}
