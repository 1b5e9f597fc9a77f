/*
 * Checks that Robolectric started the app as LockerApplication and that its onCreate ran. It does
 * this by using PrefHelper and the image loader, which both need that setup.
 */
package com.brinedor.locker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.brinedor.locker.prefs.PrefHelper;
import com.nostra13.universalimageloader.core.ImageLoader;

import org.junit.Test;

public class LockerApplicationTest extends AdTestBase {

    @Test
    public void startRunsOnCreate() {
        assertTrue(app instanceof LockerApplication);
        // Would throw NullPointerException if PrefHelper.init had not run.
        PrefHelper.putLong("started", 42L);
        assertEquals(42L, PrefHelper.getLong("started", 0L));
        assertTrue(ImageLoader.getInstance().isInited());
    }
}
