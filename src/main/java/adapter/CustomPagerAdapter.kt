/*
 * Supplies the welcome tour pages to a ViewPager, one page per WelcomeTour entry. instantiateItem
 * inflates a page, fills its image and two texts, adds it to the container and returns the view
 * itself as the page key. isViewFromObject then matches by identity, and destroyItem removes that
 * same view.
 */
package adapter

import android.content.Context
import android.support.v4.view.PagerAdapter
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import com.vellavel.R

import model.WelcomeTour

class CustomPagerAdapter(private val mContext: Context, private val mArrayList: java.util.ArrayList<WelcomeTour>) : PagerAdapter() {

    override fun instantiateItem(collection: ViewGroup, position: Int): Any {

        val tour = mArrayList[position]
        val inflater = LayoutInflater.from(mContext)
        val layout = inflater.inflate(R.layout.row_welcome_tour, collection, false) as ViewGroup

        val imageView: ImageView = layout.findViewById(R.id.imgWelcome) as ImageView
        val headerTextView: TextView = layout.findViewById(R.id.txtTop) as TextView
        val descriptionTextView: TextView = layout.findViewById(R.id.txtBottom) as TextView

        // The drawable is looked up by resource name in this app's package at runtime, so
        // drawableName must name an existing drawable.
        imageView.setImageResource(mContext.resources.getIdentifier(tour.drawableName, "drawable", mContext.packageName))
        headerTextView.text = tour.topTitle
        descriptionTextView.text = tour.bottomTitle

        collection.addView(layout)
        return layout
    }

    override fun destroyItem(collection: ViewGroup, position: Int, view: Any) {
        collection.removeView(view as View)
    }


    override fun getCount(): Int {
        return mArrayList.size
    }


    override fun isViewFromObject(view: View, obj: Any): Boolean {

        return view === obj
    }

}
