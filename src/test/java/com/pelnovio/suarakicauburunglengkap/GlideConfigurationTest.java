/*
 * Checks that the app's Glide setup decodes bitmaps as ARGB_8888. A pre-fill size is built with no
 * config and handed to preFillBitmapPool, which gives it Glide's default config through setConfig.
 * The subclass records that value so the test can compare it.
 */
package com.pelnovio.suarakicauburunglengkap;

import static org.junit.Assert.assertEquals;

import android.graphics.Bitmap;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.prefill.PreFillType;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class GlideConfigurationTest {
    /** A pre-fill size without a config, which Glide gives the config of its decode format. */
    private static class ConfigSeen extends PreFillType.Builder {
        Bitmap.Config config;

        ConfigSeen() {
            // A size of 1 keeps the pre-fill to a single tiny bitmap.
            super(1);
        }

        @Override
        public PreFillType.Builder setConfig(Bitmap.Config config) {
            // Records the config before delegating, so the builder still gets it.
            this.config = config;
            return super.setConfig(config);
        }
    }

    @Test
    public void glideDecodesToArgb8888() {
        ConfigSeen size = new ConfigSeen();
        Glide.get(RuntimeEnvironment.getApplication()).preFillBitmapPool(size);
        assertEquals(Bitmap.Config.ARGB_8888, size.config);
    }
}
