package com.mx.renmera.sierrapdv

import com.mx.renmera.sierrapdv.ui.splash_screen.SplashScreenActivity
import org.junit.Assert.assertNotNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLooper

@RunWith(RobolectricTestRunner::class)
class SmokeTest {
    @Test
    fun splashStarts() {
        val server = stubserver.StubServer.start(0)
        val activity = Robolectric.buildActivity(SplashScreenActivity::class.java).setup().get()
        ShadowLooper.idleMainLooper()
        println("next: " + shadowOf(activity).nextStartedActivity)
        server.stop()
    }
}
