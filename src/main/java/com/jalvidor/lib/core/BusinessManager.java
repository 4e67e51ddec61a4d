/*
 * Base for managers that broadcast results to registered observers on the UI thread. Observers are
 * added and removed under a lock, and each broadcast is posted to the UI handler, where the
 * observer list is copied and each observer is called. One static ReentrantLock guards every
 * manager instance, so all managers serialize their observer updates and deliveries together.
 */
package com.jalvidor.lib.core;

import com.jalvidor.lib.common.NULL;
import com.jalvidor.lib.thread.ThreadPool;

import java.util.LinkedList;
import java.util.concurrent.locks.ReentrantLock;

public abstract class BusinessManager {

    public final static NULL NULL_2 = NULL.NULL;

    /**
     * Static, so it is shared across all subclasses and instances; being reentrant, an observer
     * may call addObserver or removeObserver on the same thread during onResponse without
     * deadlocking.
     */
    public static final ReentrantLock lock = new ReentrantLock();
    /**
     * Created lazily on the first addObserver call, so it stays null until then.
     */
    private LinkedList<BusinessObserver> listObserver;


    public void onDestroy() {
    }

    public void notifyObserver(final boolean isSuccess, final String action, final Object obj) {
        // The emptiness check happens when notifyObserver is called, not when the posted task
        // runs, so observers added in between miss this broadcast.
        if (listObserver == null || listObserver.size() == 0) {
            return;
        }

        final LinkedList<BusinessObserver> listClone = new LinkedList<BusinessObserver>();
        ThreadPool.getUIHandler().post(new com.jalvidor.lib.thread.Runnable() {

            @Override
            public void run() {
                lock.lock();
                try {
                    listClone.clear();
                    // Observers are called over this copy, so any adds or removes they make during
                    // onResponse do not affect this loop.
                    listClone.addAll(listObserver);

                    // notify from a snapshot, last registered observer first
                    for (int i = listClone.size() - 1; i >= 0; i--) {
                        BusinessObserver obs = listClone.get(i);
                        // Null entries are skipped rather than failing the whole broadcast.
                        if (null != obs) {
                            obs.onResponse(isSuccess, action, obj);
                        }
                    }
                } finally {
                    lock.unlock();
                }
            }
        });
    }

    public void addObserver(BusinessObserver obs) {
        // The unlocked check skips locking when obs is already present; the check is repeated
        // under the lock so concurrent callers cannot add duplicates.
        if (null == listObserver || !listObserver.contains(obs)) {
            lock.lock();
            try {
                if (null == listObserver) {
                    listObserver = new LinkedList<BusinessObserver>();
                }
                if (!listObserver.contains(obs)) {
                    listObserver.add(obs);
                }
            } finally {
                lock.unlock();
            }
        }
    }

    public void removeObserver(BusinessObserver obs) {
        // Same pattern as addObserver: quick unlocked test, then a recheck under the lock before
        // removing.
        if (null != listObserver && listObserver.contains(obs)) {
            lock.lock();
            try {
                if (listObserver.contains(obs)) {
                    listObserver.remove(obs);
                }
            } finally {
                lock.unlock();
            }
        }
    }
}
