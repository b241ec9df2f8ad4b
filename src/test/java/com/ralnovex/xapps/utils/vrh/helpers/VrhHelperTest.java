/*
 * Checks VrhHelper's case-insensitive map and vector functions, and that the vector functions
 * leave their input vector unchanged.
 */
package com.ralnovex.xapps.utils.vrh.helpers;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;
import java.util.Map;
import java.util.Vector;

import org.junit.jupiter.api.Test;

class VrhHelperTest {

	@Test
	void mapFunctionsIgnoreCase() {
		Map<String, Integer> map = Map.of("Visits", 3);
		assertTrue(VrhHelper.mapHasKeyIgnoreCase(map, "VISITS"));
		assertEquals(3, VrhHelper.mapGetValueIgnoreCase(map, "visits"));
		assertEquals("Visits", VrhHelper.mapGetKeyIgnoreCase(map, "visits"));
		assertNull(VrhHelper.mapGetValueIgnoreCase(map, "name"));
	}

	@Test
	void vectorFunctionsIgnoreCase() {
		Vector<String> vector = new Vector<String>(List.of(" Abc ", "def", "DEF"));
		assertTrue(VrhHelper.vectorContainsCaseInsensitive(vector, "abc"));
		// With the third argument true, the padded " Abc " no longer matches "abc".
		assertFalse(VrhHelper.vectorContainsCaseInsensitive(vector, "abc", true));
		assertEquals(1, VrhHelper.vectorIndexOfCaseInsensitive(vector, "Def"));
		assertEquals(-1, VrhHelper.vectorIndexOfCaseInsensitive(vector, "abc"));
		// Both case variants of "def" give way to the single value "Def".
		assertEquals(List.of(" Abc ", "Def"), VrhHelper.vectorAddCaseInsensitive(vector, "Def"));
		assertEquals(List.of(" Abc "), VrhHelper.vectorRemoveAllCaseInsensitive(vector, "dEF"));
		assertEquals(List.of("Abc"), VrhHelper.vectorTrimValues(vector));
		// The input vector is unchanged, so the functions above return new vectors.
		assertEquals(List.of(" Abc "), vector);
	}
}
