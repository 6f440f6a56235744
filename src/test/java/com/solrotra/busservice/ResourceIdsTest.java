/*
 * Checks under Robolectric that two ids in the bus module's R class equal fixed numbers, and that
 * those numbers still resolve to the 班车 string, the bus_trumpet01 entry name and a loadable
 * drawable.
 */
package com.solrotra.busservice;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The generated com.solrotra.busservice.R keeps the numbers of the committed R.java. */
@RunWith(RobolectricTestRunner.class)
public class ResourceIdsTest {

    @Test
    public void committedNumbersReadTheirResources() {
        assertEquals(0x7f0b03af, R.string.tab_bus);
        assertEquals(0x7f0201a6, R.drawable.bus_trumpet01);
        Context context = RuntimeEnvironment.getApplication();
        // Reading through the context proves the number maps to the resource and is not just a
        // matching field.
        assertEquals("班车", context.getString(R.string.tab_bus));
        assertEquals("bus_trumpet01", context.getResources().getResourceEntryName(R.drawable.bus_trumpet01));
        assertNotNull(context.getResources().getDrawable(R.drawable.bus_trumpet01, null));
    }
}
