// Stand-in for the maker's com.galrolia.utils library: only the members the graph library calls.
package com.galrolia.utils.collection;

import java.util.AbstractList;
import java.util.List;
import java.util.function.Function;

/**
 * A live read-only view of a list, each element mapped through a function when read.
 */
public class WrappedList<S, T> extends AbstractList<T> {
	private final List<? extends S> source;
	private final Function<? super S, ? extends T> mapper;

	public WrappedList(List<? extends S> source, Function<? super S, ? extends T> mapper) {
		this.source = source;
		this.mapper = mapper;
	}

	@Override
	public T get(int index) {
		return mapper.apply(source.get(index));
	}

	@Override
	public int size() {
		return source.size();
	}
}
