package com.jalvidor.base.ui.moment;

/**
 * Common type of the presenters that page a moment's lists (comments, likes) into their views.
 * Each keeps its own list and paging cursor.
 */
public abstract class BaseListAdapter<T> {
}
