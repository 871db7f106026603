/*
 * Shows a list of items in a RecyclerView, binding Mood entries to a text row, and narrows that
 * list by a typed query. Binding, counting and clicks all read mArrayList. The Filter always
 * searches initialItems and publishes its result by swapping mArrayList, so every later bind and
 * click sees the filtered list. Row clicks come back through onClick, which finds the holder from
 * the view's tag and passes the item at that position to the registered OnItemClickListener.
 */
package adapter

import android.content.Context
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Filter
import android.widget.Filterable
import android.widget.LinearLayout
import android.widget.TextView

import com.vellavel.R

import model.Mood

class SearchDialogItemAdapter(private val context: Context, private var mArrayList: ArrayList<Any>)
    : RecyclerView.Adapter<RecyclerView.ViewHolder>(), View.OnClickListener, Filterable {

    private var onItemClickListener: OnItemClickListener? = null
    private var itemsFiltered = ArrayList<Any>()
    private var initialItems = ArrayList<Any>()

    init {
        // initialItems points to the same list object as mArrayList, not a copy. It stays the
        // unfiltered source while mArrayList is replaced by filter results.
        this.initialItems = mArrayList
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val view = LayoutInflater.from(context)
                .inflate(R.layout.row_item_dialog, parent, false)
        return ItemViewHolder(view)
    }

    override fun onBindViewHolder(viewHolder: RecyclerView.ViewHolder, position: Int) {
        viewHolder as ItemViewHolder
        val `object` = mArrayList.get(position)
        when (`object`) {
            is Mood -> {
                viewHolder.topTxtview.text =  `object`.name
            }
        }

        viewHolder.rootlinear.setOnClickListener(this)
        // The holder is stored as the row's tag so onClick can recover it from the clicked view.
        viewHolder.rootlinear.tag = viewHolder
    }

    override fun getItemCount(): Int {
        return mArrayList.size
    }

    override fun getFilter(): Filter {

        return object : Filter() {
            override fun performFiltering(charSequence: CharSequence): Filter.FilterResults {
                val charString = charSequence.toString()

                // An empty query restores the full list, including any items that are not Mood.
                if (charString.isEmpty()) {
                    itemsFiltered = initialItems
                } else {
                    val filteredList = ArrayList<Any>()
                    for (`object` in initialItems) {
                        when (`object`) {
                            is Mood -> {
                                // This is a case-insensitive substring match: the query "hap"
                                // keeps a Mood named "Happy". A Mood with a null name throws
                                // rather than being skipped, and non-Mood items are never added.
                                if(`object`.name?.toLowerCase()?.contains(charString.toLowerCase()) ?: throw NullPointerException()) {
                                    filteredList.add(`object`)
                                }
                            }
                        }
                    }
                    itemsFiltered = filteredList
                }

                val filterResults = FilterResults()
                filterResults.values = itemsFiltered
                return filterResults
            }

            override fun publishResults(charSequence: CharSequence, filterResults: Filter.FilterResults) {
                // Replacing mArrayList changes what getItemCount, onBindViewHolder and onClick
                // read until the next filter run.
                mArrayList = filterResults.values as ArrayList<Any>
                notifyDataSetChanged()
            }
        }
    }

    override fun onClick(v: View) {
        when (v.id) {
            R.id.rootlinear -> {
                val holder = v.tag as ItemViewHolder
                if (onItemClickListener != null) {
                    // adapterPosition indexes the current list, which may be the filtered one, so
                    // the item passed on is the one shown in that row.
                    val `object`: Any? = mArrayList.get(holder.adapterPosition)
                    `object`?.let { onItemClickListener!!.onRowClick(holder, it) }
                }
            }
            else -> {
            }
        }
    }


    fun setOnItemClickListener(_onItemClickListener: OnItemClickListener) {
        this.onItemClickListener = _onItemClickListener
    }


    class ItemViewHolder(view: View) : RecyclerView.ViewHolder(view) {

        var topTxtview: TextView = view.findViewById(R.id.topTxtview) as TextView
        var bottomTxtview: TextView = view.findViewById(R.id.bottomTxtview) as TextView
        var rootlinear: LinearLayout = view.findViewById(R.id.rootlinear) as LinearLayout

    }
    interface OnItemClickListener {
        fun onRowClick(v: ItemViewHolder, `object`: Any)
    }
}
