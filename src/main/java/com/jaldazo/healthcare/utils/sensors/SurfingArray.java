/*
 * Fixed-size ring buffer over a caller-supplied array: head is the oldest item and tail the next
 * free slot. One slot always stays empty, so an array of n holds n-1 items, and add() on a full
 * buffer drops the oldest.
 */
package com.jaldazo.healthcare.utils.sensors;

public class SurfingArray<T> {

	private T[] array;

	int head;
	int tail;

	public SurfingArray(final T[] array) {
		this.array = array;
		clear();
	}

	public int size() {
		int difference = tail - head;
		// Wraps around: length 1000, head 990, tail 5 gives 15.
		difference = difference < 0 ? difference + array.length : difference;
		return difference;
	}

	public boolean containsAtLeastTwoMembers() {
		return size() >= 2;
	}

	private int promote(final int index, final int shift) {
		return ( index + shift ) % array.length;
	}

	public void add(final T item) {
		array[ tail ] = item;
		tail = promote(tail, 1);
		if (tail == head) {
			head = promote(head, 1);
		}
	}

	public boolean skip() {
		// With a single item, skip() returns false and keeps it.
		final int newHead = promote(head, 1);
		boolean result = newHead != tail;
		if (result) {
			head = newHead;
		}
		return result;
	}

	public T get(final int offset) {
		final int index = promote(head, offset);
		return array[ index ];
	}

	public boolean set(final int offset, final T item) {
		final int index = promote(head, offset);
		if (head > index && index > tail) {
			return false;
		}
		array[ index ] = item;
		return true;
	}

	public void clear() {
		tail = 0;
		head = 0;
	}
}
