/*
 * Keeps the shared list of chosen contacts and tells registered Observers when it changes;
 * getInstance lazily creates one instance under the class lock.
 */
package com.jalvidor.base.ui.contacts;

import java.util.ArrayList;
import java.util.List;
import java.util.Observable;
import java.util.Observer;

public class SelectedContactManager extends Observable {
	private static SelectedContactManager instance;
	private List<ContactEn> selected = null;

	public SelectedContactManager() {
		selected = new ArrayList<ContactEn>();
	}

	public synchronized static SelectedContactManager getInstance() {
		if (instance == null) {
			instance = new SelectedContactManager();
		}
		return instance;
	}

	/**
	 * Clearing does not notify observers.
	 */
	public void clear() {
		selected.clear();
	}

	public void add(ContactEn item) {
		// Duplicates are judged by ContactEn.equals, that is by user_id, and observers hear only
		// of a real addition.
		if (!selected.contains(item)) {
			selected.add(item);
			notifyChanged();
		}
	}

	public void addAll(List<ContactEn> selects) {
		// Unlike add, no duplicate check is made; observers are notified once after the loop.
		for (int i = 0; i < selects.size(); i++) {
			selected.add(selects.get(i));
		}
		notifyChanged();
	}

	public void remove(ContactEn item) {
		selected.remove(item);
		notifyChanged();
	}

	public boolean contains(ContactEn item) {
		return selected.contains(item);
	}

	public List<ContactEn> getSelected() {
		// Returns the live list, so changes made through it reach no observer.
		return selected;
	}

	public boolean isEmpty() {
		return selected.isEmpty();
	}

	private void notifyChanged() {
		this.setChanged();
		this.notifyObservers();
	}

	public void registerObserver(Observer observer) {
		this.addObserver(observer);
	}

	public void unregisterObserver(Observer observer) {
        this.deleteObserver(observer);
    }

}
