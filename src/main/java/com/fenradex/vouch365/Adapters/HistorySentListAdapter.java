package com.fenradex.vouch365.Adapters;

/**
 * Named as a field type by GenericOfferListFragment; it holds nothing.
 */
public class HistorySentListAdapter {
}
