/*
 * Checks that a number stored as a long reads back as an int default's type and vice versa, and
 * that the true and false stores keep keys apart.
 */
package com.galvozo.base.vstore;

import static org.junit.Assert.assertEquals;

import com.galvozo.netcapsule.AppTestCase;

import org.junit.Test;

public class VstoreManagerTest extends AppTestCase {

    @Test
    public void numbersReadBackAsIntOrLongAndStoresAreApart() {
        VstoreManager store = VstoreManager.getInstance(app);
        store.encode(true, "count", 0L);
        store.encode(true, "capacity", 7);
        assertEquals(0, store.decode(true, "count", 5));
        assertEquals(7L, store.decode(true, "capacity", 0L));
        // The false store never got count, so both defaults come back.
        assertEquals("none", store.decode(false, "count", "none"));
        assertEquals(3, store.decode(false, "count", 3));
    }
}
