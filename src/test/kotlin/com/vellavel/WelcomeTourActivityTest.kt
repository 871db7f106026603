package com.vellavel

import android.app.Activity
import android.content.Intent
import android.support.v4.view.ViewPager
import android.view.View
import android.widget.ImageView
import me.relex.circleindicator.CircleIndicator
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class WelcomeTourActivityTest {

    @Test
    fun fourPagesThenSkipOnLastPageReturnsOk() {
        val tour = Robolectric.buildActivity(WelcomeTourActivity::class.java).setup().get()
        val pager = tour.findViewById<ViewPager>(R.id.viewpager)
        val skip = tour.findViewById<View>(R.id.txtSkip)
        assertEquals(4, pager.adapter!!.count)
        assertEquals(4, tour.findViewById<CircleIndicator>(R.id.indicator).childCount)
        assertEquals(View.GONE, tour.findViewById<View>(R.id.IvClose).visibility)

        val images = HashSet<Int>()
        for (page in 0 until 4) {
            assertEquals(View.GONE, skip.visibility)
            pager.currentItem = page
            for (i in 0 until pager.childCount) {
                images.add(shadowOf(pager.getChildAt(i).findViewById<ImageView>(R.id.imgWelcome).drawable).createdFromResId)
            }
        }
        assertEquals(setOf(R.drawable.ic_welcome1, R.drawable.ic_welcome2, R.drawable.ic_welcome3, R.drawable.ic_welcome4), images)
        assertTrue(Host.texts(pager).contains("Voila, Here you go! This movie should suit you well "))
        assertEquals(View.VISIBLE, skip.visibility)

        skip.performClick()
        assertEquals(Activity.RESULT_OK, shadowOf(tour).resultCode)
        assertTrue(tour.isFinishing)
    }

    @Test
    fun closeShowsOnlyFromSettingsAndCloseOrBackCancel() {
        val fromSettings = Intent().putExtra("from_settings", "1")
        val tour = Robolectric.buildActivity(WelcomeTourActivity::class.java, fromSettings).setup().get()
        val close = tour.findViewById<View>(R.id.IvClose)
        assertEquals(View.VISIBLE, close.visibility)
        close.performClick()
        assertEquals(Activity.RESULT_CANCELED, shadowOf(tour).resultCode)
        assertTrue(tour.isFinishing)

        val firstRun = Robolectric.buildActivity(WelcomeTourActivity::class.java).setup().get()
        firstRun.onBackPressed()
        assertEquals(Activity.RESULT_CANCELED, shadowOf(firstRun).resultCode)
        assertTrue(firstRun.isFinishing)
    }
}
