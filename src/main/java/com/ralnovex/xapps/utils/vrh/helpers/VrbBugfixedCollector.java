package com.ralnovex.xapps.utils.vrh.helpers;

import java.util.HashMap;
import java.util.Map;
import java.util.function.Function;
import java.util.stream.Collector;

/**
 * Collectors that work around limits of java.util.stream.Collectors
 */
public class VrbBugfixedCollector {

	/**
	 * Like Collectors.toMap, but accepts null values (Collectors.toMap throws on them); a duplicate
	 * key still throws an IllegalStateException.
	 */
	public static <T, K, U> Collector<T, ?, Map<K, U>> toMap(Function<? super T, ? extends K> keyMapper, Function<? super T, ? extends U> valueMapper) {
		// Parallel parts are merged through put as well, so a key repeated across parts also
		// throws.
		return Collector.of(HashMap::new, (map, element) -> put(map, keyMapper.apply(element), valueMapper.apply(element)), (left, right) -> {
			right.forEach((key, value) -> put(left, key, value));
			return left;
		});
	}

	private static <K, U> void put(Map<K, U> map, K key, U value) {
		// containsKey, not get() != null, so a key already mapped to null still counts as a
		// duplicate.
		if (map.containsKey(key)) {
			throw new IllegalStateException("Duplicate key " + key);
		}
		map.put(key, value);
	}
}
