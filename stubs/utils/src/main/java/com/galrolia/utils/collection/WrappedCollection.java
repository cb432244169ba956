// Stand-in for the maker's com.galrolia.utils library: only the members the graph library calls.
package com.galrolia.utils.collection;

import java.util.AbstractCollection;
import java.util.Collection;
import java.util.Iterator;
import java.util.function.Function;

/**
 * A live read-only view of a collection, each element mapped through a function when read.
 */
public class WrappedCollection<S, T> extends AbstractCollection<T> {
	private final Collection<? extends S> source;
	private final Function<? super S, ? extends T> mapper;

	public WrappedCollection(Collection<? extends S> source, Function<? super S, ? extends T> mapper) {
		this.source = source;
		this.mapper = mapper;
	}

	@Override
	public Iterator<T> iterator() {
		Iterator<? extends S> iterator = source.iterator();
		return new Iterator<T>() {
			@Override
			public boolean hasNext() {
				return iterator.hasNext();
			}

			@Override
			public T next() {
				return mapper.apply(iterator.next());
			}
		};
	}

	@Override
	public int size() {
		return source.size();
	}
}
