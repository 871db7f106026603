/*
 * Shows the welcome tour as swipeable pages and reports back to the caller how it was left. Four
 * fixed pages feed a CustomPagerAdapter, the page indicator follows the ViewPager, and a page
 * listener shows the skip button only on the last page. The skip button returns RESULT_OK. The
 * close button and back return RESULT_CANCELED.
 */
package com.vellavel

import adapter.CustomPagerAdapter
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.support.v4.view.ViewPager
import android.support.v7.app.AppCompatActivity
import android.view.View
import com.ToxicBakery.viewpager.transforms.ZoomOutSlideTransformer
import kotlinx.android.synthetic.main.activity_welcome_tour.*
import model.WelcomeTour
import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper

class WelcomeTourActivity : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.activity_welcome_tour)

        // The close button appears only when the caller passes "from_settings", so first-run users
        // can leave the tour only through skip or back.
        if (intent.hasExtra("from_settings")){
            IvClose.visibility = View.VISIBLE
        }

        val list = ArrayList<WelcomeTour>()

        // Each entry holds an image name, a title and a subtitle, in that order. Their line breaks
        // are part of the displayed text.
        list.add(WelcomeTour("ic_welcome1","Feeling confused\nabout what movie to watch?\n","Not being able to pick a movie that\n suits your mood can be a hassle?"))
        list.add(WelcomeTour("ic_welcome2","Let us help you !!\nFind your mood\n","With the use of a questionnaire \nor via face detection"))
        list.add(WelcomeTour("ic_welcome3","Mood detected !!\nA movie suggestion will show\n","If you are not happy with the result\n you can select your mood manually"))
        list.add(WelcomeTour("ic_welcome4","Voila, Here you go!\nThis movie should suit you well\n","You have an option to choose a new movie suggestion"))


        val customPagerAdapter = CustomPagerAdapter(this, list)
        viewpager?.adapter = customPagerAdapter

        viewpager?.addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
            override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {}

            override fun onPageSelected(position: Int) {
                // With four pages, only position 3 shows the skip button. Every other page hides
                // it.
                if (position == list.size -1)
                    txtSkip.visibility = View.VISIBLE
                else txtSkip.visibility = View.GONE
            }

            override fun onPageScrollStateChanged(state: Int) {}
        })

        // This is the only exit that reports RESULT_OK.
        txtSkip.setOnClickListener{
            val returnIntent = Intent()
            setResult(Activity.RESULT_OK, returnIntent)
            finish()
        }

        IvClose.setOnClickListener{
            val returnIntent = Intent()
            setResult(Activity.RESULT_CANCELED, returnIntent)
            finish()
        }

        viewpager?.setPageTransformer(true, ZoomOutSlideTransformer())
        indicator?.setViewPager(viewpager)

        // The indicator observes the adapter's data so its dots follow any change in page count.
        // The code assumes the layout contains the indicator view.
        customPagerAdapter.registerDataSetObserver(indicator!!.dataSetObserver)
    }

    /**
     * The result is set before super.onBackPressed(), which finishes the activity, so the caller
     * receives RESULT_CANCELED.
     */
    override fun onBackPressed() {
        val returnIntent = Intent()
        setResult(Activity.RESULT_CANCELED, returnIntent)
        super.onBackPressed()
    }

    /**
     * Calligraphy's wrapper is applied to the base context so the activity's views use its font
     * settings.
     */
    override fun attachBaseContext(newBase: Context) {
        super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase))
    }

}
