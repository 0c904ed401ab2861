/*
 * Static helpers for building ordered, read-only maps from key–value pairs and for mapping lists;
 * the constructor throws AssertionError, so the class is not meant to be instantiated.
 */
package com.quavatro.inke.base.track.utils;

import android.util.Pair;

import com.google.gson.internal.$Gson$Preconditions;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import rx.functions.Func1;

public class CollectionUtils {

	/**
	 * 不需要的构造
	 */
	public CollectionUtils() {
		throw new AssertionError();
	}


	@SafeVarargs
	public static <K, V> Map<K, V> dict(Pair<K, V>... pairs) {
		LinkedHashMap<K, V> map = new LinkedHashMap<>();
		for (Pair<K, V> pair : pairs) {
			// Keys are checked for null but values are not; a repeated key overwrites the earlier
			// value yet keeps its first insertion position, and the returned map cannot be
			// modified.
			map.put($Gson$Preconditions.checkNotNull(pair.first), pair.second);
		}
		return Collections.unmodifiableMap(map);
	}

	public static <V> boolean isEmpty(Collection<V> c) {
		return c == null || c.isEmpty();
	}

	public static <F, T> List<T> map(List<F> list, Func1<? super F, T> f) {
		// The result keeps the input order; a null list throws NullPointerException here.
		List<T> result = new ArrayList<>(list.size());
		for (F o : list) {
			result.add(f.call(o));
		}
		return result;
	}

	public static <K, V> Pair<K, V> pair(K k, V v) {
		return Pair.create($Gson$Preconditions.checkNotNull(k), v);
	}
}
