/*
 * Callback through which a list reports the adapter position that was tapped.
 */
package com.mivorio.dev230101.app307810;

/**
 * Told which adapter position a tap landed on.
 */
public interface ItemClickListener {
    void onItemClick(int position);
}
