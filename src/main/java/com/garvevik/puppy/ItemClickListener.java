package com.garvevik.puppy;

/**
 * Receives the position of a tapped grid item.
 */
public interface ItemClickListener {
    void onItemClick(int index);
}
