/*
 * A priority queue that holds at most maxCapacity elements and keeps the ones the comparator ranks
 * highest. When it is full, a new element replaces the head, which is the lowest, only if it ranks
 * above it. The byte-overload constructor also rejects elements already present.
 */
package com.solrefen.db.util;

import java.util.Comparator;
import java.util.PriorityQueue;

public class BoundedPriorityQueue<E> extends PriorityQueue<E> {
	private static final long serialVersionUID = -8606646118462594194L;
	private final int maxCapacity;
	private boolean noDuplicates;
	
	public BoundedPriorityQueue( int maxCapacity, Comparator<E> comparator ) {
		super( maxCapacity, comparator );
		this.maxCapacity = maxCapacity;
	}
	
	// The byte parameter only selects this overload, which rejects duplicates
	public BoundedPriorityQueue( int maxCapacity, Comparator<E> comparator, byte noDuplicates ) {
		super( maxCapacity, comparator );
		this.maxCapacity = maxCapacity;
		this.noDuplicates = true;
	}
	
	/**
	 * Routing add through offer makes the bound apply to both.
	 */
	public boolean add( E element ) {
		return offer( element );
	}
	public boolean offer( E element ) {
		if ( size() == maxCapacity ) {
			// For example, with capacity 3 holding 2, 5 and 7 in natural order, offering 2 fails,
			// while offering 4 evicts 2.
			if ( comparator().compare( element, peek() ) <= 0 ) {
				return false;
			} 
			if ( noDuplicates && contains( element ) ) {
				return false;
			}
			
			// Evicts the head before inserting, so the size never exceeds maxCapacity.
			super.remove();
		} else if ( noDuplicates && contains( element ) ) {
			return false;
		}
		super.offer( element );
		return true;
	}
}
