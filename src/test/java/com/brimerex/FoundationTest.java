package com.brimerex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.brimerex.lock.SPUtils;
import com.brimerex.utils.FileUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class FoundationTest {
    @Test
    public void preferencesPersistWithTheirDefaults() {
        assertEquals(SPUtils.sSlideUnlock, SPUtils.get().getInt(SPUtils.SPKey.pass_type.name(), SPUtils.sSlideUnlock));
        assertNull(SPUtils.get().getString(SPUtils.SPKey.pass_string.name()));
        SPUtils.get().setInt(SPUtils.SPKey.pass_type.name(), SPUtils.sPassUnlock);
        SPUtils.get().setString(SPUtils.SPKey.pass_string.name(), "1234");
        assertEquals(SPUtils.sPassUnlock, SPUtils.get().getInt(SPUtils.SPKey.pass_type.name(), SPUtils.sSlideUnlock));
        assertEquals("1234", SPUtils.get().getString(SPUtils.SPKey.pass_string.name()));
        SPUtils.get().remove(SPUtils.SPKey.pass_string.name());
        assertNull(SPUtils.get().getString(SPUtils.SPKey.pass_string.name()));
    }

    @Test
    public void savedObjectsComeBackAndMissingOnesAreNull() {
        assertNull(FileUtils.getObject("nothing", String.class));
        FileUtils.saveObject("init_check", "s");
        assertEquals("s", FileUtils.getObject("init_check", String.class));
        assertNull(FileUtils.getObject("init_check", Integer.class));
    }
}
